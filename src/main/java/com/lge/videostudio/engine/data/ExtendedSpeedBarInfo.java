/*
 * Holds the speed-bar state of a clip: a list of speed areas (start, end, speed), a play position,
 * a view mode and a full-slow-motion flag. Areas are added, deleted or replaced as a whole.
 * writeToParcel writes play position, view mode, the area count, then each area's three ints, and
 * leaves out the full-slow-motion flag.
 */
package com.lge.videostudio.engine.data;

import android.os.Parcel;

import com.lge.videostudio.util.VLog;

import java.util.ArrayList;

public class ExtendedSpeedBarInfo {
    private static final String TAG = "ExtendedSpeedBarInfo";

    /**
     * Plain holder for one speed area; it has no equals, so areas are matched by their fields.
     */
    public static class SpeedInfo {
        public int start;
        public int end;
        public int speed;
    }

    /**
     * Set to null by clear; until setSpeedInfoArrayList recreates it, add and delete return false
     * and no speed area is reported.
     */
    ArrayList<SpeedInfo> mSpeedInfo;
    private int mPlay;
    private boolean mIsFullSlomo;
    private int mViewMode;

    public ExtendedSpeedBarInfo() {
        mSpeedInfo = new ArrayList<SpeedInfo>();
        mPlay = -1;
        mIsFullSlomo = false;
        mViewMode = -1;
    }

    /**
     * A null list is written as a count of 0, so the reader sees no areas.
     */
    public void writeToParcel(Parcel dest) {
        dest.writeInt(mPlay);
        dest.writeInt(mViewMode);

        int count = mSpeedInfo != null ? mSpeedInfo.size() : 0;
        dest.writeInt(count);
        for (int i = 0; i < count; ++i) {
            dest.writeInt(mSpeedInfo.get(i).start);
            dest.writeInt(mSpeedInfo.get(i).end);
            dest.writeInt(mSpeedInfo.get(i).speed);
        }
    }

    /**
     * Unlike the constructor, this leaves the list null, not empty, and keeps mIsFullSlomo as it
     * is.
     */
    public void clear() {
        mSpeedInfo.clear();
        mSpeedInfo = null;
        mPlay = -1;
        mViewMode = -1;
    }

    /**
     * Returns false without adding anything while the list is null.
     */
    public boolean addSpeedInfo(int start, int end, int speed) {
        if (mSpeedInfo != null) {
            SpeedInfo speedInfo = new SpeedInfo();
            speedInfo.start = start;
            speedInfo.end = end;
            speedInfo.speed = speed;
            return mSpeedInfo.add(speedInfo);
        }

        return false;
    }

    public boolean deleteSpeedInfo(int start, int end) {

        if (mSpeedInfo != null) {

            // SpeedInfo has no equals(), so match the area by its start and end
            for (int i = 0; i < mSpeedInfo.size(); ++i) {
                SpeedInfo speedInfo = mSpeedInfo.get(i);
                if (speedInfo != null && speedInfo.start == start && speedInfo.end == end) {
                    // Only the first area with matching start and end is removed; any duplicates
                    // stay.
                    mSpeedInfo.remove(i);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the list itself, so a caller's changes affect this object, and it may be null after
     * clear.
     */
    public ArrayList<SpeedInfo> getSpeedInfo() {
        return mSpeedInfo;
    }

    /**
     * Recreates the list if clear left it null, then replaces its contents with the given areas.
     */
    public void setSpeedInfoArrayList(ArrayList<SpeedInfo> speedInfoArrayList) {
        if (mSpeedInfo == null) {
            mSpeedInfo = new ArrayList<SpeedInfo>();
        }
        mSpeedInfo.clear();
        mSpeedInfo.addAll(speedInfoArrayList);
    }

    public void setFullSlomo(boolean isFullSlomo) {
        mIsFullSlomo = isFullSlomo;
    }

    public void setPlayPos(int playPos) {
        mPlay = playPos;
    }

    public void setViewMode(int viewMode) {
        mViewMode = viewMode;
    }

    public int getPlayPos() {
        return mPlay;
    }

    public boolean isFullSlomo() {
        return mIsFullSlomo;
    }

    public int getViewMode() {
        return mViewMode;
    }

    public boolean isSpeedAreaExist() {
        if (mSpeedInfo != null && mSpeedInfo.size() > 0) {
            VLog.d(TAG, "Speed area exist");
            return true;
        }

        VLog.d(TAG, "Speed area not exist");
        return false;
    }

    /**
     * Always false here.
     */
    public boolean isOnlyOneSpeedArea() {
        return false;
    }
}
