/*
 * Describes one background-music entry in a list and adds path, ID, selection, HOT/NEW, asset and
 * expiry data to the type, name and section flag inherited from VEItem. Items cross component
 * boundaries through a Parcel, written and read in one fixed order. Two items are equal when both
 * their path and their preload path match, ignoring case.
 */
package com.lge.videostudio.bgm;

import android.os.Parcel;
import android.os.Parcelable;

import com.lge.videostudio.util.VLog;

public class VEBGMItem extends VEItem implements Parcelable {
    private static final String TAG = "VEBGMItem";

    /**
     * These are the values of mIsHOTNEW. Its default of -1 matches neither of them.
     */
    public static final int RECOMMENDED_HOT = 0;
    public static final int RECOMMENDED_NEW = 1;

    private boolean mIsThemeBgm;
    private String mBGMID;
    private boolean mIsSelected;
    private String mBgmPath;
    private String mPreloadBgmPath;
    private int mIsHOTNEW = -1;
    private int mBgmInternalDbId;
    private int mAssetIdx = -1;

    private boolean mIsExpired;
    private String mAssetId;

    public VEBGMItem() {

    }

    /**
     * Every item built here is a non-section entry and starts unselected.
     */
    public VEBGMItem(int type, String bgmName, boolean isThemeBgm, String bgmId, String bgmPath, String preloadPath,
            int internalDbId, int isHOTNEW, int assetIdx, boolean mIsExpired, String mAssetId) {
        mBgmType = type;
        mBgmName = bgmName;
        mIsThemeBgm = isThemeBgm;
        mBGMID = bgmId;
        mIsSelected = false;
        mBgmPath = bgmPath;
        mPreloadBgmPath = preloadPath;
        mBgmInternalDbId = internalDbId;
        mIsSection = false;
        mIsHOTNEW = isHOTNEW;
        mAssetIdx = assetIdx;
        this.mIsExpired = mIsExpired;
        this.mAssetId = mAssetId;

        VLog.d(TAG, "mBgmType:" + mBgmType + ",mBgmName:" + mBgmName + ",mIsThemeBgm:" + mIsThemeBgm + ",mBGMID:"
                + mBGMID + ",mBgmPath:" + mBgmPath + ", mPreloadBgmPath:" + mPreloadBgmPath + ",internal Id:" +
                mBgmInternalDbId + " , mIsHOTNEW : " + mIsHOTNEW + ", assetIdx:" + mAssetIdx + ", expired:" + mIsExpired);
    }

    public int getType() {
        return mBgmType;
    }

    public String getBGMID() {
        return mBGMID;
    }

    public void setSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public String getBgmPath() {
        return mBgmPath;
    }

    public String getPreloadBgmPath() {
        return mPreloadBgmPath;
    }

    public int getBgmInternalDbId() {
        return mBgmInternalDbId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The wire order must match the Parcel constructor exactly. Booleans travel as one byte
        // each: 1 for true, 0 for false.
        dest.writeInt(mBgmType);
        dest.writeString(mBgmName);
        dest.writeString(mBGMID);
        dest.writeString(mBgmPath);
        dest.writeString(mPreloadBgmPath);
        dest.writeInt(mBgmInternalDbId);
        dest.writeByte((byte) (mIsSection ? 1 : 0));
        dest.writeByte((byte) (mIsThemeBgm ? 1 : 0));
        dest.writeByte((byte) (mIsSelected ? 1 : 0));
        dest.writeInt(mIsHOTNEW);
        dest.writeInt(mAssetIdx);
        dest.writeByte((byte) (mIsExpired ? 1 : 0));
        dest.writeString(mAssetId);
    }

    public static final Parcelable.Creator<VEBGMItem> CREATOR = new Parcelable.Creator<VEBGMItem>() {
        public VEBGMItem createFromParcel(Parcel in) {
            return new VEBGMItem(in);
        }

        public VEBGMItem[] newArray(int size) {
            return new VEBGMItem[size];
        }
    };

    public VEBGMItem(Parcel in) {
        // Mirrors writeToParcel field for field. Any nonzero byte reads back as true.
        mBgmType = in.readInt();
        mBgmName = in.readString();
        mBGMID = in.readString();
        mBgmPath = in.readString();
        mPreloadBgmPath = in.readString();
        mBgmInternalDbId = in.readInt();
        mIsSection = in.readByte() != 0;
        mIsThemeBgm = in.readByte() != 0;
        mIsSelected = in.readByte() != 0;
        mIsHOTNEW = in.readInt();
        mAssetIdx = in.readInt();
        this.mIsExpired = in.readByte() != 0;
        this.mAssetId = in.readString();
    }

    public int getIsHOTNEW() {
        return mIsHOTNEW;
    }

    public int getAssetIdx() {
        return mAssetIdx;
    }

    public void setIsExpired(boolean mIsExpired) {
        this.mIsExpired = mIsExpired;
    }

    public boolean isExpired() {
        return mIsExpired;
    }

    public String getAssetId() {
        return mAssetId;
    }

    @Override
    public boolean equals(Object obj) {
        try {
            if (!(obj instanceof VEBGMItem)) {
                return false;
            }
            return (pathEquals(((VEBGMItem) obj).getBgmPath(), this.mBgmPath)
            	&& pathEquals(((VEBGMItem) obj).getPreloadBgmPath(), this.mPreloadBgmPath));
        } catch (Exception e) {
            VLog.e(TAG, "compare error");
            e.printStackTrace();
            return false;
        }
    }

    private static boolean pathEquals(String a, String b) {
        // A null path equals only another null. Otherwise equalsIgnoreCase compares the two
        // strings.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    @Override
    public int hashCode() {
        VLog.w(TAG, "hashCode not designed");
        return 42;
    }

}
