/*
 * Holds a Parcelable record of an edit on a media item: its type, an item id, and a start and end
 * time as ints. writeToParcel writes type, id, start and end in that order, and the Parcel
 * constructor reads them back in the same order.
 */
package com.lge.videostudio.videostudiointernal.engine;

import android.os.Parcel;
import android.os.Parcelable;

public class VEItemData implements Parcelable{
    protected ItemType mType;
    protected int mItemId;

    protected int mStartTime;
    protected int mEndTime;

    public enum ItemType {
        ITEM_TRIM
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The type is stored as its ordinal, so reordering or inserting ItemType constants changes
        // how parcelled data decodes, and mType must not be null.
        out.writeInt(mType.ordinal());
        out.writeInt(mItemId);

        out.writeInt(mStartTime);
        out.writeInt(mEndTime);

    }

    public VEItemData(Parcel in) {
        int itemTypeIdx = in.readInt();
        // An index outside the enum range throws ArrayIndexOutOfBoundsException.
        mType = ItemType.values()[itemTypeIdx];

        mItemId = in.readInt();

        mStartTime = in.readInt();
        mEndTime = in.readInt();
    }

    public VEItemData(ItemType type, int itemid,
                      int startTime, int endTime) {
        mType = type;
        mItemId = itemid;

        mStartTime = startTime;
        mEndTime = endTime;
    }

    public void setStartTime(int startTime) {
        mStartTime = startTime;
    }

    public void setEndTime(int endTime) {
        mEndTime = endTime;
    }

    public int getStartTime() {
        return mStartTime;
    }

    public int getmEndTime() {
        return mEndTime;
    }

    public void setItemId(int itemid) {
        mItemId = itemid;
    }

    public int getItemId() {
        return mItemId;
    }

    public static final Creator<VEItemData> CREATOR = new Creator<VEItemData>() {
        @Override
        public VEItemData createFromParcel(Parcel in) {
            return new VEItemData(in);
        }

        @Override
        public VEItemData[] newArray(int size) {
            return null;
        }
    };
}
