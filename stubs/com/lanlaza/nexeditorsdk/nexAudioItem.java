package com.lanlaza.nexeditorsdk;

/** Stand-in for an audio item of a project: its trim (start and duration, ms) is kept. */
public class nexAudioItem {
    private int mTrimStart;
    private int mTrimDuration = -1;

    public void setTrim(int start, int duration) {
        mTrimStart = start;
        mTrimDuration = duration;
    }

    public void removeTrim() {
        mTrimStart = 0;
        mTrimDuration = -1;
    }
}
