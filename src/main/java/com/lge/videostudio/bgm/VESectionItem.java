/*
 * List entry marking a section header; isSection returns true regardless of the field.
 */
package com.lge.videostudio.bgm;

public class VESectionItem extends VEItem {
    public VESectionItem(String bgmName, int bgmType) {
        mBgmName = bgmName;
        mBgmType = bgmType;
        mIsSection = true;
    }

    @Override
    public boolean isSection() {
        return true;
    }

}
