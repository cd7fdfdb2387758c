/*
 * Holds a text effect's type, name, ID, paired font ID, maximum length and asset ID. It can be
 * built from a Parcel or written to one in the same field order. The initializer and clear set
 * type 0, empty strings, length -1, and the theme-none constant as asset ID.
 */
package com.lge.videostudio.engine.data;

import android.os.Parcel;

public class TextEffectInfo {
    private static final String DEFAULT_THEME_ID = "com.lge.theme.none";

    private int mTextEffectType;
    private String mTextEffectName;
    private String mTextEffectID;
    private String mPairFontID;
    private int mMaxTextEffectLength;
    private String mAssetID;

    {
        // These defaults apply to the no-argument constructor. The Parcel constructor overwrites
        // every one of them.
        mTextEffectType = 0;
        mTextEffectName = "";
        mTextEffectID = "";
        mPairFontID = "";
        mMaxTextEffectLength = -1;
        mAssetID = DEFAULT_THEME_ID;
    }

    public TextEffectInfo(Parcel parcel) {
        // Fields are read as int, string, string, string, int, string, which matches the order
        // writeToParcel writes them in. Changing one method without the other would shift every
        // later field.
        mTextEffectType = parcel.readInt();
        mTextEffectName = parcel.readString();
        mTextEffectID = parcel.readString();
        mPairFontID = parcel.readString();
        mMaxTextEffectLength = parcel.readInt();
        mAssetID = parcel.readString();
    }

    public TextEffectInfo() {

    }

    public void writeToParcel(Parcel dest){
        // The order here must stay in step with the Parcel constructor above.
        dest.writeInt(mTextEffectType);
        dest.writeString(mTextEffectName);
        dest.writeString(mTextEffectID);
        dest.writeString(mPairFontID);
        dest.writeInt(mMaxTextEffectLength);
        dest.writeString(mAssetID);
    }

    public int getTextEffectType() {
        return mTextEffectType;
    }

    public void setTextEffectType(int textEffectType) {
        this.mTextEffectType = textEffectType;
    }

    public String getTextEffectName() {
        return mTextEffectName;
    }

    public void setTextEffectName(String textEffectName) {
        this.mTextEffectName = textEffectName;
    }

    public void setTextEffectID(String textEffectID) {
        this.mTextEffectID = textEffectID;
    }

    public String getTextEffectID() {
        return mTextEffectID;
    }

    public String getPairFontID() {
        return mPairFontID;
    }

    public void setPairFontID(String mPairFontID) {
        this.mPairFontID = mPairFontID;
    }

    public void setAssetID(String AssetID) {
        this.mAssetID = AssetID;
    }

    public String getAssetID() {
        return mAssetID;
    }

    public void clear(){
        mTextEffectType = 0;
        mTextEffectName = "";
        mTextEffectID = "";
        mPairFontID = "";
        mMaxTextEffectLength = -1;
        mAssetID = DEFAULT_THEME_ID;
    }

    public int getMaxTextEffectLength() {
        return mMaxTextEffectLength;
    }

    public void setMaxTextEffectLength(int maxTextEffectLength) {
        this.mMaxTextEffectLength = maxTextEffectLength;
    }
}
