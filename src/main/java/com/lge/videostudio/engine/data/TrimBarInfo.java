/*
 * Holds the trim, speed and export-resolution state of the clip being edited, and writes it to a
 * Parcel for VEEditData. Trim positions move through doTrim, which folds each new cut into the
 * running front and rear offsets. The two edited flags use the byte 0 for edited and 1 for not
 * edited. setSelectedResolution turns a resolution index plus the source width, height and bitrate
 * into target dimensions and a capped bitrate. Those three derived values are not written to the
 * Parcel, so the reader rebuilds them by calling setSelectedResolution again with the clip's size
 * and bitrate.
 */
package com.lge.videostudio.engine.data;

import android.os.Parcel;

import com.lge.videostudio.util.VLog;

public class TrimBarInfo {

    private static final String TAG = "TrimBarInfo";

    // The temp. playing position of trim(speed) edit
    private int mPlay = -1;

    // the offset if the clip will be cut from the front
    private int mFrontTrim = 0;

    // the end position of the clip when it will be cut
    private int mRearTrim = 0;

    // defines if the first clip is being trimmed (0 means edited)
    private byte mIsClipTrimEdited = 1;

    // defines if the first clip is being played in slow and fast motion (0 means edited)
    private byte mIsClipSpeedEdited = 1;

    // time of the final video once it is finished processing
    private int mProjectTime = -1;

    // a flag which indicates which window is currently focused
    private int mFocusedArea = 0;

    // the timeline for playing and seek position at the time of render
    private int mSelectedTime = -1;

    // index of the selected export resolution; 0 keeps the original
    private int mSelectedResolution = 0;

    /**
     * Target bitrate derived by setSelectedResolution from the source bitrate; it stays -1 until
     * an index other than 0 is chosen.
     */
    private int mSelectedResolutionBitrate = -1;

    /**
     * Target width and height derived by setSelectedResolution; both stay -1 until a non-zero
     * index is set, and keep their last values if the index is later set back to 0.
     */
    private int mSelectedResolutionWidth = -1;

    private int mSelectedResolutionHeight = -1;

    /**
     * Stored and parceled as given; nothing in this class derives or checks it.
     */
    private int mTotalTrimRange = -1;
    
    private int mClipType = 4;

    public TrimBarInfo() {
    }

    /**
     * Writes thirteen values in a fixed order that VEEditData's Parcel constructor reads back one
     * for one: start, end, play, front and rear trim, the two flag bytes, project time, focused
     * area, selected time, resolution index, total range and clip type. Adding or moving a field
     * needs the same change on the reading side.
     */
    public void writeToParcel(Parcel dest) {
        dest.writeInt(mStart);
        dest.writeInt(mEnd);
        dest.writeInt(mPlay);
        dest.writeInt(mFrontTrim);
        dest.writeInt(mRearTrim);
        dest.writeByte(mIsClipTrimEdited);
        dest.writeByte(mIsClipSpeedEdited);
        dest.writeInt(mProjectTime);
        dest.writeInt(mFocusedArea);
        dest.writeInt(mSelectedTime);
        // Only the index is written; the width, height and bitrate it yields are rebuilt when the
        // Parcel is read.
        dest.writeInt(mSelectedResolution);
        dest.writeInt(mTotalTrimRange);
        dest.writeInt(mClipType);
    }

    /**
     * Resets only the bar positions and the selected time to -1; the trims, edited flags, project
     * time, total range and selected resolution keep their values.
     */
    public void clear() {
        mStart = -1;
        mEnd = -1;
        mPlay = -1;
        mSelectedTime = -1;
    }

    /**
     * Start and end of the trim bar, -1 when unset or after clear.
     */
    private int mStart = -1;

    private int mEnd = -1;

    public void setTrimStartPos(int start) {
        mStart = start;
    }

    public void setTrimEndPos(int end) {
        mEnd = end;
    }

    public void setTrimPlayPos(int play) {
        mPlay = play;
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

    public int getTotalTrimRange() {
        return mTotalTrimRange;
    }

    public void setTotalTrimRange(int totalRange) {
        mTotalTrimRange = totalRange;
    }

    /**
     * Positions are taken relative to the already trimmed clip: startPos is added to the current
     * front offset, and the rear becomes that new front plus the kept length. For example, with
     * mFrontTrim at 1000, doTrim(500, 3000) gives a front of 1500 and a rear of 1500 + 2500 =
     * 4000.
     */
    public void doTrim(int startPos, int endPos) {
        mFrontTrim = mFrontTrim + startPos;
        mRearTrim = mFrontTrim + (endPos - startPos);
    }

    public void setFrontTrim(int frontTrim) {
        mFrontTrim = frontTrim;
    }

    public void setRearTrim(int rearTrim) {
        mRearTrim = rearTrim;
    }

    public int getFrontTrimPos() {
        return mFrontTrim;
    }

    public int getRearTrimPos() {
        return mRearTrim;
    }

    /**
     * Stores the inverted encoding: true is kept as 0 and false as 1, which is the byte written to
     * the Parcel.
     */
    public void setIsClipTrimEdited(boolean isClipEdited) {
        if (isClipEdited) {
            mIsClipTrimEdited = 0;
        } else {
            mIsClipTrimEdited = 1;
        }
    }

    public void setIsClipSpeedEdited(boolean isClipSpeedEdited) {
        if (isClipSpeedEdited) {
            mIsClipSpeedEdited = 0;
        } else {
            mIsClipSpeedEdited = 1;
        }
    }

    /**
     * Reports any edit: a trim, a speed change, or a resolution index other than 0 each makes it
     * true.
     */
    public boolean getIsClipEdited() {
        if (mIsClipTrimEdited == 0 || mIsClipSpeedEdited == 0 || mSelectedResolution != 0) {
            return true;
        } else {
            return false;
        }
    }

    public void setProjectTime(int projectTime) {
        mProjectTime = projectTime;
    }

    public int getProjectTime() {
        return mProjectTime;
    }

    /**
     * Reads only the speed flag, where 0 means edited.
     */
    public boolean getIsClipSpeedEdited() {
        if (mIsClipSpeedEdited == 0) {
            return true;
        } else {
            return false;
        }
    }

    public int getFocusedArea() {
        return mFocusedArea;
    }

    public void setFocusedArea(int area) {
        mFocusedArea = area;
    }

    public void setSelectedTime(int time) {
        mSelectedTime = time;
    }

    public int getSelectedTime() {
        return mSelectedTime;
    }

    /**
     * Index 0 only stores the index and leaves the earlier width, height and bitrate untouched.
     * Indexes 4, 3, 2 and 1 use short-side sizes 480, 720, 1080 and 2160. A square source gets n
     * by n, and a source whose long side is exactly twice its short side gets n by 2n. Any other
     * shape gets a fixed pair with the long side on the source's longer axis, e.g. 720 by 1280 for
     * a portrait source at index 3.
     */
    public void setSelectedResolution(int selectedResolution, int width, int height, int bitrate) {
        mSelectedResolution = selectedResolution;
        if (mSelectedResolution != 0) {
            int currentBitrate = 0;
            // This is computed in int, so a zero width or height makes the later division give
            // infinity. The int cast turns that into Integer.MAX_VALUE, which the per-index cap
            // then replaces.
            int currentPixelCount = width * height;
            if (mSelectedResolution == 4) {
                currentBitrate = 2097152;
                if (width == height) {
                    mSelectedResolutionHeight = 480;
                    mSelectedResolutionWidth = 480;
                } else if ((Math.min(width, height) * 2) == Math.max(width, height)) {
                    if (width > height) {
                        mSelectedResolutionHeight = 480;
                        mSelectedResolutionWidth = mSelectedResolutionHeight * 2;
                    } else {
                        mSelectedResolutionWidth = 480;
                        mSelectedResolutionHeight = mSelectedResolutionWidth * 2;
                    }
                } else {
                    if (width > height) {
                        mSelectedResolutionHeight = 480;
                        mSelectedResolutionWidth = 720;
                    } else {
                        mSelectedResolutionWidth = 480;
                        mSelectedResolutionHeight = 720;
                    }
                }
            } else if (mSelectedResolution == 3) {
                currentBitrate = 6291456;
                if (width == height) {
                    mSelectedResolutionHeight = 720;
                    mSelectedResolutionWidth = 720;
                } else if ((Math.min(width, height) * 2) == Math.max(width, height)) {
                    if (width > height) {
                        mSelectedResolutionHeight = 720;
                        mSelectedResolutionWidth = mSelectedResolutionHeight * 2;
                    } else {
                        mSelectedResolutionWidth = 720;
                        mSelectedResolutionHeight = mSelectedResolutionWidth * 2;
                    }
                } else {
                    if (width > height) {
                        mSelectedResolutionHeight = 720;
                        mSelectedResolutionWidth = 1280;
                    } else {
                        mSelectedResolutionWidth = 720;
                        mSelectedResolutionHeight = 1280;
                    }
                }
            } else if (mSelectedResolution == 2) {
                currentBitrate = 12582912;
                if (width == height) {
                    mSelectedResolutionHeight = 1080;
                    mSelectedResolutionWidth = 1080;
                } else if ((Math.min(width, height) * 2) == Math.max(width, height)) {
                    if (width > height) {
                        mSelectedResolutionHeight = 1080;
                        mSelectedResolutionWidth = mSelectedResolutionHeight * 2;
                    } else {
                        mSelectedResolutionWidth = 1080;
                        mSelectedResolutionHeight = mSelectedResolutionWidth * 2;
                    }
                } else {
                    if (width > height) {
                        mSelectedResolutionHeight = 1080;
                        mSelectedResolutionWidth = 1920;
                    } else {
                        mSelectedResolutionWidth = 1080;
                        mSelectedResolutionHeight = 1920;
                    }
                }
            } else if (mSelectedResolution == 1) {
                currentBitrate = android.R.raw.loaderror;
                if (width == height) {
                    mSelectedResolutionHeight = 2160;
                    mSelectedResolutionWidth = 2160;
                } else if ((Math.min(width, height) * 2) == Math.max(width, height)) {
                    if (width > height) {
                        mSelectedResolutionHeight = 2160;
                        mSelectedResolutionWidth = mSelectedResolutionHeight * 2;
                    } else {
                        mSelectedResolutionWidth = 2160;
                        mSelectedResolutionHeight = mSelectedResolutionWidth * 2;
                    }
                } else {
                    if (width > height) {
                        mSelectedResolutionHeight = 2160;
                        mSelectedResolutionWidth = 3840;
                    } else {
                        mSelectedResolutionWidth = 2160;
                        mSelectedResolutionHeight = 3840;
                    }
                }
            }

            // scale the source bitrate by the pixel ratio, capped per resolution
            double targetPixelCount = (double) mSelectedResolutionWidth * mSelectedResolutionHeight;
            // Example: a 1920 by 1080 source at 16,000,000 with index 3 targets 1280 by 720. The
            // factor is 921,600 / 2,073,600 ≈ 0.444, so the scaled 7,111,111 is cut to the 6291456
            // cap.
            double bitrateFactor = targetPixelCount / currentPixelCount;
            mSelectedResolutionBitrate = (int)(bitrate * bitrateFactor);
            mSelectedResolutionBitrate = Math.min(currentBitrate, mSelectedResolutionBitrate);

            VLog.d(TAG, "SelectedResolution:" + mSelectedResolution + ", Selected width:"
                    + mSelectedResolutionWidth + ", Selected Height:" + mSelectedResolutionHeight
                    + ", Selected bitrate:" + mSelectedResolutionBitrate);
        }
    }

    public int getSelectedResolution() {
        return mSelectedResolution;
    }

    public int getSelectedResolutionBitrate() {
        return mSelectedResolutionBitrate;
    }

    public int getSelectedResolutionWidth() {
        return mSelectedResolutionWidth;
    }

    public int getSelectedResolutionHeight() {
        return mSelectedResolutionHeight;
    }

    public void setClipType(int clipType) {
        mClipType = clipType;
    }
    
    public int getClipType() {
        return mClipType;
    }

    /**
     * Tests the trim flag alone, unlike getIsClipEdited, which also counts speed and resolution.
     */
    public boolean isTrimEdited() {
        return mIsClipTrimEdited == 0 ? true : false;
    }
}
