/*
 * Holds the background-music settings of a project: type, file path, name, id, start, end and
 * total times, and two volumes. It can be reset to defaults, report whether it differs from them,
 * and be written to a Parcel in a fixed field order.
 */
package com.lge.videostudio.engine.data;

import android.os.Parcel;

public class BgmInfo {

    /**
     * 0 is the default type; any other value counts as an edit in isBGMEdited.
     */
    private int mBgmType;
    private String mBgmPath;
    private String mBGMName;
    private String mBgmId;
    /**
     * The three times use -1 to mean not set.
     */
    private int mBgmStartTime;
    private int mBgmEndTime;
    private int mBgmTotalTime;
    /**
     * Both volumes default to 100.
     */
    private int mRecordedVolume;
    private int mBgmVolume;

    public BgmInfo() {
        mBgmType = 0;
        mBgmPath = "";
        mBGMName = "";
        mBgmId = "";
        mBgmStartTime = -1;
        mBgmEndTime = -1;
        mBgmTotalTime = -1;
        mRecordedVolume = 100;
        mBgmVolume = 100;
    }

    /**
     * Only the type and the recorded volume are checked, so changing the path, times or music
     * volume alone does not count as an edit.
     */
    public boolean isBGMEdited() {
        return (mBgmType != 0) || (mRecordedVolume != 100);
    }

    /**
     * Total time is written last, after the volumes, so whatever reads this data back must use
     * exactly this order.
     */
    public void writeToParcel(Parcel dest) {
        dest.writeInt(mBgmType);
        dest.writeString(mBgmPath);
        dest.writeString(mBGMName);
        dest.writeString(mBgmId);
        dest.writeInt(mBgmStartTime);
        dest.writeInt(mBgmEndTime);
        dest.writeInt(mRecordedVolume);
        dest.writeInt(mBgmVolume);
        dest.writeInt(mBgmTotalTime);
    }

    /**
     * Resets every field except mBgmId, which keeps its value.
     */
    public void clear() {
        mBgmType = 0;
        mBgmPath = "";
        mBGMName = "";
        mBgmStartTime = -1;
        mBgmEndTime = -1;
        mRecordedVolume = 100;
        mBgmVolume = 100;
        mBgmTotalTime = -1;
    }

    public String getBgmName() {
        return mBGMName;
    }

    public void setBgmName(String bgmName) {
        mBGMName = bgmName;
    }

    public int getBgmType() {
        return mBgmType;
    }

    public void setBgmType(int bgmType) {
        mBgmType = bgmType;
    }

    public String getBgmPath() {
        return mBgmPath;
    }

    public void setBgmPath(String bgmPath) {
        mBgmPath = bgmPath;
    }

    public void setBgmStartTime(int bgmStartTime) {
        mBgmStartTime = bgmStartTime;
    }

    public int getBgmStartTime() {
        return mBgmStartTime;
    }

    public void setBgmEndTime(int bgmEndTime) {
        mBgmEndTime = bgmEndTime;
    }

    public int getBgmEndTime() {
        return mBgmEndTime;
    }

    public void setRecordedVolume(int recordedVolume) {
        this.mRecordedVolume = recordedVolume;
    }

    public int getRecordedVolume() {
        return mRecordedVolume;
    }

    public void setBgmVolume(int bgmVolume) {
        this.mBgmVolume = bgmVolume;
    }

    public int getBgmVolume() {
        return mBgmVolume;
    }

    public void setBgmId(String bgmId) {
        this.mBgmId = bgmId;
    }

    public String getBgmId() {
        return mBgmId;
    }

    public int getmBgmTotalTime() {
        return mBgmTotalTime;
    }

    public void setmBgmTotalTime(int mBgmTotalTime) {
        this.mBgmTotalTime = mBgmTotalTime;
    }
}
