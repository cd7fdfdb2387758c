/*
 * Base for effect list entries holding a section flag, effect type and name, which subclasses fill
 * in and getters expose.
 */
package com.lge.videostudio.fragment.texteffect;

/**
 * Effect item base class
 */

public class VEItem {
    protected boolean mIsSection;

    protected int mTextEffectType;
    protected String mTextEffectName;

    //-----------get
    public boolean isSection(){ return mIsSection; }
    public int getTextEffectType() {return mTextEffectType;}
    public String getTextEffectName() {return mTextEffectName;}
}
