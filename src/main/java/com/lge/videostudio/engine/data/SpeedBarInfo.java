/*
 * Holds two speed areas, each with a start position, an end position and a speed, and writes them
 * to a Parcel. Positions start at -1 and speeds at 100, both in the initializer and after clear.
 * The position setters log only the tag before storing a value.
 */
package com.lge.videostudio.engine.data;

import android.os.Parcel;

import com.lge.videostudio.util.VLog;

public class SpeedBarInfo {
    private static final String TAG = "SpeedBarInfo";
    private int mStart1;
    private int mEnd1;
    private int mStart2;
    private int mEnd2;
    private int mSpeed1;
    private int mSpeed2;

    {
        // This initializer sets the defaults for every instance, so the constructor body stays
        // empty.
        mStart1 = -1;
        mEnd1 = -1;
        mStart2 = -1;
        mEnd2 = -1;
        mSpeed1 = 100;
        mSpeed2 = 100;
    }

    public SpeedBarInfo() {

    }

    public void writeToParcel(Parcel dest){
        // Six ints go out in this order: start1, end1, start2, end2, speed1, speed2. A reader must
        // use the same order.
        dest.writeInt(mStart1);
        dest.writeInt(mEnd1);
        dest.writeInt(mStart2);
        dest.writeInt(mEnd2);
        dest.writeInt(mSpeed1);
        dest.writeInt(mSpeed2);
    }


    public void clear(){
        mStart1 = -1;
        mEnd1 =-1;
        mStart2 = -1;
        mEnd2 = -1;
        mSpeed1 = 100;
        mSpeed2 = 100;
    }

    public void  setSpeed1StartPos(int firstStart) {
        VLog.d(TAG);
        this.mStart1 = firstStart;
    }

    public void  setSpeed1EndPos(int firstEnd) {
        VLog.d(TAG);
        this.mEnd1 = firstEnd;
    }

    public void  setSpeed2StartPos(int secondStart) {
        VLog.d(TAG);
        this.mStart2 = secondStart;
    }

    public void  setSpeed2EndPos(int secondEnd) {
        VLog.d(TAG);
        this.mEnd2 = secondEnd;
    }

    public void setSpeed1(int speed) {
        this.mSpeed1 = speed;
    }

    public void setSpeed2(int speed) {
        this.mSpeed2 = speed;
    }

    public int getSpeed1() {
        return mSpeed1;
    }

    public int getSpeed2() {
        return mSpeed2;
    }

    public int getSpeed1StartPos() {
        return mStart1;
    }

    public int getSpeed1EndPos() {
        return mEnd1;
    }

    public int getSpeed2StartPos() {
        return mStart2;
    }

    public int getSpeed2EndPos() {
        return mEnd2;
    }


}
