/*
 * Holds trim bar state for one clip: start, end and play positions, front and rear trim points, an
 * edited flag, the project time and a focused-area value. Positions start at -1 and trims at 0.
 * writeToParcel emits the eight fields in the order VEEditData(Parcel) reads them back.
 */
package com.lge.videostudio.videostudiointernal.engine.data;

import android.os.Parcel;

public class TrimBarInfo {

    private int mStart = -1;
    private int mEnd = -1;
    private int mPlay = -1;
    private int mFrontTrim = 0;
    private int mRearTrim = 0;
    /**
     * Stored inverted as a byte: 0 means edited, and 1, the default, means the original clip. Only
     * setIsClipTrimEdited and getIsClipEdited translate it.
     */
    private byte mIsClipTrimEdited = 1; // 0->clip edit, 1-> origin clip
    private int mProjectTime = -1;
    private int mFocusedArea = 0;

    public void writeToParcel(Parcel dest) {
        dest.writeInt(mStart);
        dest.writeInt(mEnd);
        dest.writeInt(mPlay);
        dest.writeInt(mFrontTrim);
        dest.writeInt(mRearTrim);
        dest.writeByte(mIsClipTrimEdited);
        dest.writeInt(mProjectTime);
        dest.writeInt(mFocusedArea);
    }

    /**
     * Resets only the three positions; trims, the edited flag, project time and focused area are
     * kept.
     */
    public void clear(){
        mStart = -1;
        mEnd = -1;
        mPlay = -1;
    }

    public void setTrimStartPos(int pos) {
        mStart = pos;
    }

    public void setTrimEndPos(int pos) {
        mEnd = pos;
    }

    public void setTrimPlayPos(int pos) {
        mPlay = pos;
    }

    public int getTrimStartPos() {
        return mStart;
    }

    public int getTrimEndPos() {
        return mEnd;
    }

    public int getTrimPlayPos() {
        return mPlay;
    }

    public void setTrim(int start,int end ) {
        mFrontTrim = start;
        mRearTrim = end;
    }

    public void setFrontTrim(int start) {
        mFrontTrim = start;
    }

    public void setRearTrim(int end) {
        mRearTrim = end;
    }

    public int getFrontTrimPos() {
        return mFrontTrim;
    }

    public int getRearTrimPos() {
        return mRearTrim;
    }

    public void setIsClipTrimEdited(boolean IsClipTrimEdited) {
        if(IsClipTrimEdited == true) {
            mIsClipTrimEdited = 0;
        }else {
            mIsClipTrimEdited = 1;
        }
    }

    public boolean getIsClipEdited(){
        if(mIsClipTrimEdited == 0) return true;
        else return false;
    }

    public void setProjectTime(int time) {
        mProjectTime = time;
    }

    public int getProjectTime() {
        return mProjectTime;
    }

    public int getFocusedArea() {
        return mFocusedArea;
    }

    public void setFocusedArea(int area) {
        mFocusedArea = area;
    }

    /**
     * The trims are not checked for order, so a rear trim before the front trim gives a negative
     * length. For example, 2000 and 9000 give 7000.
     */
    public int getTrimmedDuration(){
        return mRearTrim - mFrontTrim;
    }

    /**
     * Returns a new two-element array [front, rear] on each call, so callers can change it without
     * touching this object.
     */
    public int[] getTrimmedArea(){
        int[] trimmed_area= new int[2];
        trimmed_area[0] = mFrontTrim;
        trimmed_area[1] = mRearTrim;

        return trimmed_area;
    }
}
