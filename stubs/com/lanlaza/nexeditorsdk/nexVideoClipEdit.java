package com.lanlaza.nexeditorsdk;

/**
 * Stand-in for a clip's trim and speed settings. Kept and used for the project's timing and the
 * export's cut points; speed is not rendered.
 */
public class nexVideoClipEdit {
    private final nexClip mClip;
    private int mTrimStart = 0;
    private int mTrimEnd = -1;
    private int mSpeed = 100;

    nexVideoClipEdit(nexClip clip) {
        mClip = clip;
    }

    void copyFrom(nexVideoClipEdit o) {
        mTrimStart = o.mTrimStart;
        mTrimEnd = o.mTrimEnd;
        mSpeed = o.mSpeed;
    }

    /** Trims the clip to [start, end) of the source, in ms, kept within the source. */
    public void setTrim(int startTime, int endTime) {
        int total = mClip.getTotalTime();
        int s = Math.max(0, Math.min(startTime, total));
        int e = Math.max(s, Math.min(endTime, total));
        mTrimStart = s;
        mTrimEnd = e;
    }

    public int getStartTrimTime() { return mTrimStart; }

    public int getEndTrimTime() { return mTrimEnd < 0 ? mClip.getTotalTime() : mTrimEnd; }

    /** Playback speed in percent (100 is normal). */
    public void setSpeedControl(int speed) { mSpeed = speed > 0 ? speed : 100; }

    public int getSpeedControl() { return mSpeed; }
}
