package com.lanlaza.nexeditorsdk;

/** Stand-in for an overlay animation: an alpha fade (start, duration, from, to) is kept, not rendered. */
public class nexAnimate {
    private final int mStart;
    private final int mDuration;
    private final float mFrom;
    private final float mTo;

    private nexAnimate(int start, int duration, float from, float to) {
        mStart = start;
        mDuration = duration;
        mFrom = from;
        mTo = to;
    }

    public static nexAnimate getAlpha(int start, int duration, float from, float to) {
        return new nexAnimate(start, duration, from, to);
    }
}
