package com.lanlaza.scmbsdk;

/**
 * Stand-in for the slow-motion metadata entry: a speed (percent) over a time range of the clip.
 */
public class nxSCMBEntry {
    private final int mSpeed;
    private final long mStartMs;
    private final long mEndMs;

    public nxSCMBEntry(int speed, long startMs, long endMs) {
        mSpeed = speed;
        mStartMs = startMs;
        mEndMs = endMs;
    }

    public int getSpeed() {
        return mSpeed;
    }

    public long getStartMs() {
        return mStartMs;
    }

    public long getEndMs() {
        return mEndMs;
    }
}
