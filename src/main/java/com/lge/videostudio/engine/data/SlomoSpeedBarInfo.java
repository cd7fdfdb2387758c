/*
 * Holds up to five slow-motion speed areas, each with a start position, an end position and a
 * speed, plus a play position, a view mode and a full-slow-motion flag. Positions start at -1,
 * which isSpeedAreaExist treats as unset, and speeds start at 100. The setters store values one at
 * a time, and the position setters log each value. writeToParcel flattens the positions, speeds,
 * play position and view mode as ints. clear puts those values back to their starting defaults.
 */
package com.lge.videostudio.engine.data;

import android.os.Parcel;

import com.lge.videostudio.util.VLog;

public class SlomoSpeedBarInfo {
    private static final String TAG = "SlomoSpeedBarInfo";
    /**
     * Area N uses mStartN and mEndN for its range and mSpeedN for its speed, for N from 1 to 5.
     */
    private int mStart1;
    private int mEnd1;
    private int mStart2;
    private int mEnd2;
    private int mStart3;
    private int mEnd3;
    private int mStart4;
    private int mEnd4;
    private int mStart5;
    private int mEnd5;
    private int mSpeed1;
    private int mSpeed2;
    private int mSpeed3;
    private int mSpeed4;
    private int mSpeed5;
    private int mPlay;
    private boolean mIsFullSlomo;
    private int mViewMode;

    {
        mStart1 = -1;
        mEnd1 = -1;
        mStart2 = -1;
        mEnd2 = -1;
        mStart3 = -1;
        mEnd3 = -1;
        mStart4 = -1;
        mEnd4 = -1;
        mStart5 = -1;
        mEnd5 = -1;
        mSpeed1 = 100;
        mSpeed2 = 100;
        mSpeed3 = 100;
        mSpeed4 = 100;
        mSpeed5 = 100;
        mPlay = -1;
        mIsFullSlomo = false;
        mViewMode = -1;
    }

    public SlomoSpeedBarInfo() {

    }

    public void writeToParcel(Parcel dest){
        // Seventeen ints go out in this order: the start and end of areas 1 to 5 in turn, then
        // speeds 1 to 5, then the play position, then the view mode. A reader must use the same
        // order.
        dest.writeInt(mStart1);
        dest.writeInt(mEnd1);
        dest.writeInt(mStart2);
        dest.writeInt(mEnd2);
        dest.writeInt(mStart3);
        dest.writeInt(mEnd3);
        dest.writeInt(mStart4);
        dest.writeInt(mEnd4);
        dest.writeInt(mStart5);
        dest.writeInt(mEnd5);
        dest.writeInt(mSpeed1);
        dest.writeInt(mSpeed2);
        dest.writeInt(mSpeed3);
        dest.writeInt(mSpeed4);
        dest.writeInt(mSpeed5);
        dest.writeInt(mPlay);
        dest.writeInt(mViewMode);
    }


    public void clear(){
        mStart1 = -1;
        mEnd1 =-1;
        mStart2 = -1;
        mEnd2 = -1;
        mStart3 = -1;
        mEnd3 = -1;
        mStart4 = -1;
        mEnd4 = -1;
        mStart5 = -1;
        mEnd5 = -1;
        mSpeed1 = 100;
        mSpeed2 = 100;
        mSpeed3 = 100;
        mSpeed4 = 100;
        mSpeed5 = 100;
        mPlay = -1;
        mViewMode = -1;
    }

    public void  setSpeed1StartPos(int firstStart) {
        // Each position setter logs its value under TAG before storing it. The speed, play, view
        // and flag setters store their values without logging.
        VLog.d(TAG, "firstStart : " + firstStart);
        this.mStart1 = firstStart;
    }

    public void  setSpeed1EndPos(int firstEnd) {
        VLog.d(TAG, "firstEnd : "+ firstEnd);
        this.mEnd1 = firstEnd;
    }

    public void  setSpeed2StartPos(int secondStart) {
        VLog.d(TAG, "secondStart : " + secondStart);
        this.mStart2 = secondStart;
    }

    public void  setSpeed2EndPos(int secondEnd) {
        VLog.d(TAG, "secondEnd : " + secondEnd);
        this.mEnd2 = secondEnd;
    }

    public void  setSpeed3StartPos(int start) {
        VLog.d(TAG, " start : " + start);
        this.mStart3 = start;
    }

    public void  setSpeed3EndPos(int end) {
        VLog.d(TAG, "end : " + end);
        this.mEnd3 = end;
    }

    public void  setSpeed4StartPos(int start) {
        VLog.d(TAG, " start : " + start);
        this.mStart4 = start;
    }

    public void  setSpeed4EndPos(int end) {
        VLog.d(TAG, " end : " + end);
        this.mEnd4 = end;
    }

    public void  setSpeed5StartPos(int start) {
        VLog.d(TAG, "start : "+start);
        this.mStart5 = start;
    }

    public void  setSpeed5EndPos(int end) {
        VLog.d(TAG, "end : "+end);
        this.mEnd5 = end;
    }

    public void setFullSlomo(boolean isFullSlomo){
        this.mIsFullSlomo = isFullSlomo;
    }


    public void setSpeed1(int speed) {
        this.mSpeed1 = speed;
    }

    public void setSpeed2(int speed) {
        this.mSpeed2 = speed;
    }
    public void setSpeed3(int speed) {
        this.mSpeed3 = speed;
    }
    public void setSpeed4(int speed) {
        this.mSpeed4 = speed;
    }
    public void setSpeed5(int speed) {
        this.mSpeed5 = speed;
    }

    public void setPlayPos(int play) {
        this.mPlay = play;
    }

    public void setViewMode(int viewMode) {
        this.mViewMode = viewMode;
    }

    public int getSpeed1() {
        return mSpeed1;
    }

    public int getSpeed2() {
        return mSpeed2;
    }


    public int getSpeed3() {
        return mSpeed3;
    }

    public int getSpeed4() {
        return mSpeed4;
    }
    public int getSpeed5() {
        return mSpeed5;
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

    public int getSpeed3StartPos() {
        return mStart3;
    }

    public int getSpeed3EndPos() {
        return mEnd3;
    }

    public int getSpeed4StartPos() {
        return mStart4;
    }

    public int getSpeed4EndPos() {
        return mEnd4;
    }

    public int getSpeed5StartPos() {
        return mStart5;
    }

    public int getSpeed5EndPos() {
        return mEnd5;
    }

    public int getPlayPos() {
        return mPlay;
    }

    public boolean isFullSlomo(){
        return mIsFullSlomo;
    }

    public int getViewMode(){
        return mViewMode;
    }

    /**
     * Returns false only when all ten start and end positions are -1. Setting even one of them,
     * such as mEnd4 = 300, makes an area count as existing.
     */
    public boolean isSpeedAreaExist(){
        if(mStart1 == -1 && mStart2 == -1 && mStart3 == -1 && mStart4 == -1 && mStart5 == -1
           && mEnd1 == -1 && mEnd2 == -1 && mEnd3 == -1 && mEnd4 == -1 && mEnd5 == -1){
            VLog.d(TAG, "Speed area not exist");
            return false;
        } else {
            VLog.d(TAG, "Speed area exist");
            return true;
        }
    }
    /**
     * Only area 2 is checked. The result is true when both of its positions are -1, whatever areas
     * 1 and 3 to 5 hold. For example, with areas 1 and 3 set and area 2 unset, it still returns
     * true.
     */
    public boolean isOnlyOneSpeedArea(){
        if(mStart2 == -1 && mEnd2 == -1){
            VLog.d(TAG, "Speed area is only one");
            return true;
        } else {
            VLog.d(TAG, "Speed area are several");
            return false;
        }
    }
}
