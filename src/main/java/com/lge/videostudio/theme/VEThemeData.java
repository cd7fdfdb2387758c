/*
 * Parcelable record for one theme entry in the theme list. It holds the theme's id, name and icon,
 * its background music data and its list index. It also holds flags for delete-check, default,
 * selection and expiry, plus an item type and an asset id. The Parcel constructor reads the fields
 * in exactly the order writeToParcel writes them, so any field that is added or reordered must
 * change in both together. The icon Bitmap is not written, so a copy rebuilt from a Parcel has a
 * null icon.
 */
package com.lge.videostudio.theme;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holder class for theme list
 */
public class VEThemeData implements Parcelable {
    private String mThemeId;
    private String mThemeName;
    private Bitmap mThemeIcon;
    private String mBgmId;
    private String mBgmName;
    private String mBGMPath;
    private int mIndex;
    private boolean mIsDeleteChecked;
    private boolean mIsDefaultTheme;
    private boolean mIsSelected;

    /**
     * -1 when not set; HOT_ITEM and NEW_ITEM are the values the list adapter gives a label, and
     * any other value shows none.
     */
    private int mItemType = -1;
    private String mAssetID;

    private boolean mIsExpired;

    public static final int HOT_ITEM             = 0;
    public static final int NEW_ITEM             = 1;

    public static final Creator<VEThemeData> CREATOR = new Creator<VEThemeData>() {
        @Override
        public VEThemeData createFromParcel(Parcel in) {
            return new VEThemeData(in);
        }

        @Override
        public VEThemeData[] newArray(int size) {
            return new VEThemeData[size];
        }
    };

    public VEThemeData() {
    }

    /**
     * The themePath argument is stored as the BGM path that getBGMPath returns; the delete-check
     * and selection flags always start false here.
     */
    public VEThemeData (String id, String themeName, Bitmap bitmap, String BGM_ID, String bgmName,
                        String themePath, boolean isDefault, int index, int itemType, String assetID, boolean isExpired) {
        mThemeId = id;
        mThemeName = themeName;
        mThemeIcon = bitmap;
        mBgmId = BGM_ID;
        mBgmName = bgmName;
        mBGMPath = themePath;
        mIsDefaultTheme = isDefault;
        mIsDeleteChecked = false;
        mIndex = index;
        mIsSelected = false;
        mItemType = itemType;
        mAssetID = assetID;
        mIsExpired = isExpired;
    }

    public VEThemeData(Parcel in) {
        mThemeId = in.readString();
        mThemeName = in.readString();
        mBgmId = in.readString();
        mBgmName = in.readString();
        mBGMPath = in.readString();
        // Each boolean travels as one byte, 0x01 for true and 0x00 for false, and any non-zero
        // byte reads back as true.
        mIsDefaultTheme = in.readByte() != 0;
        mIsDeleteChecked = in.readByte() != 0;
        mIndex = in.readInt();
        mIsSelected = in.readByte() != 0;
        mItemType = in.readInt();
        mAssetID = in.readString();
        mIsExpired = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mThemeId);
        dest.writeString(mThemeName);
        dest.writeString(mBgmId);
        dest.writeString(mBgmName);
        dest.writeString(mBGMPath);
        dest.writeByte((byte) (mIsDefaultTheme ? 0x01 : 0x00));
        dest.writeByte((byte) (mIsDeleteChecked ? 0x01 : 0x00));
        dest.writeInt(mIndex);
        dest.writeByte((byte) (mIsSelected ? 0x01 : 0x00));
        dest.writeInt(mItemType);
        dest.writeString(mAssetID);
        dest.writeByte((byte) (mIsExpired ? 0x01 : 0x00));
    }

    public Bitmap getThemeIcon() {
        return mThemeIcon;
    }

    public String getThemeId() {
        return mThemeId;
    }

    public String getThemeName() {
        return mThemeName;
    }

    public String getBgmId(){
        return mBgmId;
    }

    public String getBgmName() {
        return mBgmName;
    }

    /**
     * getChecked and setChecked work on the delete-check flag, not on selection, which has its own
     * getIsSelected and setIsSelected.
     */
    public boolean getChecked() {
        return mIsDeleteChecked;
    }

    public void setChecked(boolean check) {
        mIsDeleteChecked = check;
    }

    public boolean getIsDefault() {
        return mIsDefaultTheme;
    }

    /**
     * Position index given at construction; VEDeleteThemeAsyncTask reports it back through
     * onDownAssetDeleted.
     */
    public int getIndex() {
        return mIndex;
    }

    public String getBGMPath() {
        return mBGMPath;
    }

    public boolean getIsSelected() {
        return mIsSelected;
    }

    public void setIsSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    public int getItemType() {
        return mItemType;
    }

    public String getAssetID() {
        return mAssetID;
    }

    public boolean isExpired() {
        return mIsExpired;
    }

    public void setExpired(boolean expired) {
        mIsExpired = expired;
    }
}
