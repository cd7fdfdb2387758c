package com.lanlaza.nexvision;

import android.graphics.RectF;

/**
 * One region found by the detector or followed by the tracker: its rectangle in pixels of the
 * frame that was passed in, the detector's confidence and an id that stays with the region while
 * it is tracked.
 */
public class NexVisionResult {
    private final RectF mRect;
    private final float mScore;
    private final int mId;

    public NexVisionResult(RectF rect, float score, int id) {
        mRect = new RectF(rect);
        mScore = score;
        mId = id;
    }

    public RectF getRect() {
        return new RectF(mRect);
    }

    public float getScore() {
        return mScore;
    }

    public int getId() {
        return mId;
    }
}
