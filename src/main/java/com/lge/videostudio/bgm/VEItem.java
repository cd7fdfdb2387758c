/*
 * Base list entry holding a background-music name, a type code and whether it is a section header.
 */
package com.lge.videostudio.bgm;

public class VEItem {
    protected String mBgmName;
    protected int mBgmType;
    protected boolean mIsSection;

    public boolean isSection() {
        return mIsSection;
    }

    public int getBgmType() {
        return mBgmType;
    }

    public String getBgmName() {
        return mBgmName;
    }


}
