/*
 * Holds a video's style: title, signature, theme ID, theme name, a default-theme flag and an asset
 * ID. It reports whether the style differs from the empty default and writes all six values to a
 * Parcel. The initializer and clear both set an empty title, signature and theme name, the
 * constant theme ID for both IDs, and the flag to true.
 */
package com.lge.videostudio.engine.data;

import android.os.Parcel;

public class StyleInfo {
    private static final String DEFAULT_THEME_ID = "com.lge.theme.none";

    private String mTitle;
    private String mSignature;
    private String mThemeId;
    private String mThemeName;
    private boolean mIsDefaultTheme;
    private String mAssetID;

    {
        // This initializer runs before either constructor body. The five-argument constructor
        // therefore overwrites every field except mIsDefaultTheme, which stays true whatever theme
        // it is given.
        mTitle = "";
        mSignature = "";
        mThemeId = DEFAULT_THEME_ID;
        mThemeName = "";
        mIsDefaultTheme = true;
        mAssetID = DEFAULT_THEME_ID;
    }

    public StyleInfo(String title, String signature, String theme_id, String theme_name, String AssetID) {
        this.mTitle = title;
        this.mSignature = signature;
        this.mThemeId = theme_id;
        this.mThemeName = theme_name;
        this.mAssetID = AssetID;
    }

  public StyleInfo() {

    }

    public boolean isStyleEdited(){
        // True when the title or signature is non-empty, or the theme ID differs from the
        // constant, ignoring case. Theme name, asset ID and the flag are not checked. A null title
        // or signature counts as edited, because equalsIgnoreCase(null) returns false. For
        // example, empty strings with the theme ID in capitals give false.
        return !("".equalsIgnoreCase(mTitle)) || !("".equalsIgnoreCase(mSignature))
                || !(mThemeId.equalsIgnoreCase(DEFAULT_THEME_ID));
    }

    public void writeToParcel(Parcel dest){
        dest.writeString(mTitle);
        dest.writeString(mSignature);
        dest.writeString(mThemeId);
        dest.writeString(mThemeName);
        // The flag is written as one byte, 1 for true and 0 for false, between the theme name and
        // the asset ID.
        dest.writeByte(mIsDefaultTheme ? (byte)1 : (byte)0);
        dest.writeString(mAssetID);
    }

    public void clear(){
        mTitle = "";
        mSignature = "";
        mThemeId   = DEFAULT_THEME_ID;
        mThemeName = "";
        mIsDefaultTheme = true;
        mAssetID  = DEFAULT_THEME_ID;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getSignature() {
        return mSignature;
    }

    public void setSignature(String signature) {
        this.mSignature = signature;
    }

    public String getTheme_id() {
        return mThemeId;
    }

    public void setTheme_id(String theme_id) {
        this.mThemeId = theme_id;
    }

    public String getThemeName() {
        return mThemeName;
    }

    public void setThemeName(String theme_name) {
        this.mThemeName= theme_name;
    }

    public boolean getIsDefaultTheme() {
        return mIsDefaultTheme;
    }

    public void setIsDefaultTheme(boolean isDefaultTheme) {
        this.mIsDefaultTheme = isDefaultTheme;
    }

    public void setAssetID(String AssetID) {
        this.mAssetID = AssetID;
    }

    public String getAssetID() {
        return mAssetID;
    }

}
