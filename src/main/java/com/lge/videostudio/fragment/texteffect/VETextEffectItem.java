/*
 * A text effect list entry carrying its type, name, icon, paired font id, max text length, HOT/NEW
 * value, asset id and expiry, passable through a Parcel. writeToParcel and the Parcel constructor
 * must handle the same fields in the same order. The icon is not written, so an item rebuilt from
 * a Parcel has a null icon.
 */
package com.lge.videostudio.fragment.texteffect;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.lge.videostudio.util.VLog;

public class VETextEffectItem extends VEItem implements Parcelable {
    private static final String TAG = "VETextEffectItem";

    //-----------variables
    private String mTextEffectId;

    // icon
    private Bitmap mTextEffectIcon;

    //flag
    private boolean mIsSelected;
    private boolean mIsThemeTextEffect;

    private int mIdx;
    private String mPairFontID;

    //item option
    int mMaxTextLength = -1;
    /**
     * An int rather than a boolean; -1 until set by the constructor.
     */
    private int mIsHOTNEW = -1;

    //item store
    private String mAssetID;
    private boolean mIsExpired;

    //menu type
    public static final int TEXTEFFECT_RECOMMENDED_HOT = 0;
    public static final int TEXTEFFECT_RECOMMENDED_NEW = 1;

    /**
     * New items always start unselected and are never sections.
     */
    public VETextEffectItem(int effectType, String effectName, Bitmap effectIcon, boolean isThemetext,
                            String effectId, int idx, String pairFontID, int maxTextLength, int isHOTNEW, String assetID, boolean isExpired) {
        mTextEffectType = effectType;
        mTextEffectName = effectName;
        mTextEffectIcon = effectIcon;
        mIsThemeTextEffect = isThemetext;
        mTextEffectId = effectId;
        mIsSelected = false;
        mIsSection = false;
        mIdx = idx;
        mPairFontID = pairFontID;
        mMaxTextLength = maxTextLength;
        mIsHOTNEW = isHOTNEW;
        mAssetID = assetID;
        mIsExpired = isExpired;
        VLog.d(TAG, "mTextEffectType:" + mTextEffectType + ", mTextEffectName" + mTextEffectName + ", mIsthemeTextEffect: " + mIsThemeTextEffect + ", mTextEffectID: " + mTextEffectId + " mPairFontID : " + mPairFontID + " , mIsHOTNEW : " +  mIsHOTNEW + ", expired:" + mIsExpired);
    }

    /**
     * Must read in exactly the order writeToParcel writes; each boolean comes back from one byte,
     * where any nonzero value means true.
     */
    public VETextEffectItem(Parcel in) {
        mTextEffectType = in.readInt();
        mTextEffectName = in.readString();
        mTextEffectId = in.readString();
        mIsSection = in.readByte() != 0;
        mIsThemeTextEffect = in.readByte() != 0;
        mIsSelected = in.readByte() != 0;
        mIdx = in.readInt();
        mPairFontID = in.readString();
        mMaxTextLength = in.readInt();
        mIsHOTNEW = in.readInt();
        mAssetID = in.readString();
        mIsExpired = in.readByte() != 0;
    }

    /**
     * Required by Parcelable so the platform can rebuild items and arrays of them.
     */
    public static final Creator<VETextEffectItem> CREATOR = new Creator<VETextEffectItem>() {
        @Override
        public VETextEffectItem createFromParcel(Parcel in) {
            return new VETextEffectItem(in);
        }

        @Override
        public VETextEffectItem[] newArray(int size) {
            return new VETextEffectItem[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mTextEffectType);
        dest.writeString(mTextEffectName);
        dest.writeString(mTextEffectId);
        // Each boolean is stored as a single byte, 1 or 0.
        dest.writeByte((byte) (mIsSection ? 1 : 0));
        dest.writeByte((byte) (mIsThemeTextEffect ? 1 : 0));
        dest.writeByte((byte) (mIsSelected ? 1 : 0));
        dest.writeInt(mIdx);
        dest.writeString(mPairFontID);
        dest.writeInt(mMaxTextLength);
        dest.writeInt(mIsHOTNEW);
        dest.writeString(mAssetID);
        dest.writeByte((byte) (mIsExpired ? 1 : 0));
    }

    //-----------get
    public String getTextEffectID() {return mTextEffectId;}
    public int getIdx() {return mIdx;}
    public String getPairFontID() {return mPairFontID;}
    public int getMaxTextLength() {return mMaxTextLength;}
    public int getIsHOTNEW() {return mIsHOTNEW;}
    @Override
    public String getTextEffectName() {return super.getTextEffectName();}

    //-----------set
    public void setTextEffectID(String id) {mTextEffectId = id;}
    public void setAssetID(String id) {mAssetID = id;}
    public String getAssetID() {return mAssetID;}
    public Bitmap getTextEffectIcon() {return mTextEffectIcon;}

    /**
     * The guard makes repeated calls harmless; getTextEffectIcon still returns the recycled bitmap
     * afterward, and it can no longer be drawn.
     */
    public void recycleIcon() {
        if(mTextEffectIcon != null && !mTextEffectIcon.isRecycled()) {
            mTextEffectIcon.recycle();
        }
    }
    public boolean isExpired(){
        return mIsExpired;
    }
    public void setExpired(boolean isExpired){
        mIsExpired = isExpired;
    }
}
