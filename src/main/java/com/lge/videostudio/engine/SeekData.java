/*
 * Holds one seek request, made of a target time and an I-frame flag; only the flag can change
 * after construction.
 */
package com.lge.videostudio.engine;

public class SeekData {
    private boolean mIsIFrameSeek;
    private int mSeekTime;

    public SeekData(int seektime, boolean isiframeseek) {
        this.mSeekTime = seektime;
        this.mIsIFrameSeek = isiframeseek;
    }

    public int getSeekTime() {
        return this.mSeekTime;
    }

    public boolean isIframeSeek() {
        return this.mIsIFrameSeek;
    }

    public void setIframeSeek(boolean iframe) {
        this.mIsIFrameSeek = iframe;
    }
}
