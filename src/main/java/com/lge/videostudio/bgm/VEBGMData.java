/*
 * Holds one background-music selection (type, file path, name, ID, and start, end, play and total
 * times) and carries it between components through a Parcel. An instance can be built empty, read
 * back from a Parcel, copied from another instance, or filled from the engine's BgmInfo.
 * writeToParcel and the Parcel constructor must handle the fields in the same order for a round
 * trip to rebuild the same values.
 */
package com.lge.videostudio.bgm;

import android.os.Parcel;
import android.os.Parcelable;

import com.lge.videostudio.engine.data.BgmInfo;

public class VEBGMData implements Parcelable {
    private int mBgmType = 0;
    private String mBgmPath = "";
    private String mBGMName = "";
    /**
     * The time fields default to -1, and that is what the no-arg constructor and a copy from a
     * null source leave in place.
     */
    private int mBgmStartTime = -1;
    private int mBgmEndTime = -1;
    private int mBgmPlayTime = -1;
    private String mBGMID = "";
    private int mBgmTotalTime = -1;

    public VEBGMData() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: type, path, name, start, end, play, ID,
     * total. Reordering either side shifts every later value into the wrong field.
     */
    public VEBGMData(Parcel in) {
        this.mBgmType = in.readInt();
        this.mBgmPath = in.readString();
        this.mBGMName = in.readString();
        this.mBgmStartTime = in.readInt();
        this.mBgmEndTime = in.readInt();
        this.mBgmPlayTime = in.readInt();
        this.mBGMID = in.readString();
        this.mBgmTotalTime = in.readInt();
    }

    public VEBGMData(VEBGMData src) {
        // A null source is not an error: the new instance keeps the defaults of type 0, empty
        // strings and -1 times.
        if (src == null) {
            return;
        }
        this.mBgmType = src.getmBgmType();
        this.mBgmPath = src.getmBgmPath();
        this.mBGMName = src.getmBGMName();
        this.mBgmStartTime = src.getmBgmStartTime();
        this.mBgmEndTime = src.getmBgmEndTime();
        this.mBgmPlayTime = src.getmBgmPlayTime();
        this.mBGMID = src.getmBGMID();
        this.mBgmTotalTime = src.getmBgmTotalTime();
    }

    /**
     * The source must be non-null. Play time is seeded from the start time, so a BgmInfo with
     * start 3000 yields play time 3000 here and not the source's own value.
     */
    public VEBGMData(BgmInfo src) {
        this.mBgmType = src.getBgmType();
        this.mBgmPath = src.getBgmPath();
        this.mBGMName = src.getBgmName();
        this.mBgmStartTime = src.getBgmStartTime();
        this.mBgmEndTime = src.getBgmEndTime();
        this.mBgmPlayTime = mBgmStartTime;
        this.mBGMID = src.getBgmId();
        this.mBgmTotalTime = src.getmBgmTotalTime();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format that the Parcel constructor reads back, so any
        // new field must be added at the same point in both.
        dest.writeInt(mBgmType);
        dest.writeString(mBgmPath);
        dest.writeString(mBGMName);
        dest.writeInt(mBgmStartTime);
        dest.writeInt(mBgmEndTime);
        dest.writeInt(mBgmPlayTime);
        dest.writeString(mBGMID);
        dest.writeInt(mBgmTotalTime);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    /**
     * The Parcelable framework looks up this static field to rebuild instances and arrays on the
     * receiving side.
     */
    public static final Parcelable.Creator<VEBGMData> CREATOR = new Parcelable.Creator<VEBGMData>() {
        public VEBGMData createFromParcel(Parcel in) {
            return new VEBGMData(in);
        }

        public VEBGMData[] newArray(int size) {
            return new VEBGMData[size];
        }
    };

    public int getmBgmType() {
        return mBgmType;
    }

    public void setmBgmType(int mBgmType) {
        this.mBgmType = mBgmType;
    }

    public String getmBgmPath() {
        return mBgmPath;
    }

    public void setmBgmPath(String mBgmPath) {
        this.mBgmPath = mBgmPath;
    }

    public String getmBGMName() {
        return mBGMName;
    }

    public void setmBGMName(String mBGMName) {
        this.mBGMName = mBGMName;
    }

    public int getmBgmStartTime() {
        return mBgmStartTime;
    }

    public void setmBgmStartTime(int mBgmStartTime) {
        this.mBgmStartTime = mBgmStartTime;
    }

    public int getmBgmEndTime() {
        return mBgmEndTime;
    }

    public void setmBgmEndTime(int mBgmEndTime) {
        this.mBgmEndTime = mBgmEndTime;
    }

    public int getmBgmPlayTime() {
        return mBgmPlayTime;
    }

    public void setmBgmPlayTime(int mBgmPlayTime) {
        this.mBgmPlayTime = mBgmPlayTime;
    }

    public java.lang.String getmBGMID() {
        return mBGMID;
    }

    public void setmBGMID(String mBGMID) {
        this.mBGMID = mBGMID;
    }

    public int getmBgmTotalTime() {
        return mBgmTotalTime;
    }

    public void setmBgmTotalTime(int mBgmTotalTime) {
        this.mBgmTotalTime = mBgmTotalTime;
    }
}
