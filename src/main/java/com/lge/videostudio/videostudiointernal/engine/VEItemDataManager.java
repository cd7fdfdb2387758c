/*
 * Holds at most one trim edit and makes it Parcelable by nesting a VEItemData. setTrimItemData
 * replaces any earlier trim, and clearAll and removeTrimItem both drop it.
 */
package com.lge.videostudio.videostudiointernal.engine;

import android.os.Parcel;
import android.os.Parcelable;

public class VEItemDataManager implements Parcelable{

    private VEItemData mTrimItemData;

    public VEItemDataManager() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // An absent trim is written as a null parcelable and reads back as null.
        out.writeParcelable(mTrimItemData, 0);
    }

    public VEItemDataManager(Parcel in) {
        // The class loader lets readParcelable find VEItemData's CREATOR.
        mTrimItemData = in.readParcelable(getClass().getClassLoader());
    }

    public static final Creator<VEItemDataManager> CREATOR = new Creator<VEItemDataManager>() {
        @Override
        public VEItemDataManager createFromParcel(Parcel in) {
            return new VEItemDataManager(in);
        }

        @Override
        public VEItemDataManager[] newArray(int size) {
            return null;
        }
    };

    public void setTrimItemData(int itemId, int trimStTime, int trimEndTime) {
        mTrimItemData = new VEItemData(VEItemData.ItemType.ITEM_TRIM, itemId, trimStTime, trimEndTime);
    }

    public void clearAll() {
        mTrimItemData = null;
    }

    /**
     * Returns a new two-element array of start then end, so a trim from 1000 to 5000 gives {1000,
     * 5000}, or null when no trim is set.
     */
    public int[] getTrimmedTime() {
        if(mTrimItemData != null){
            return new int[] { mTrimItemData.getStartTime(), mTrimItemData.getmEndTime() };
        } else{
            return null;
        }
    }

    public int getTrimItemId(){
        if(mTrimItemData != null) {
            return mTrimItemData.getItemId();
        } else{
            // -1 means no trim item is set.
            return -1;
        }
    }

    public void removeTrimItem() {
        mTrimItemData = null;
    }
}
