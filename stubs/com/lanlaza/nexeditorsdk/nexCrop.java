package com.lanlaza.nexeditorsdk;

import android.graphics.Rect;

/**
 * Stand-in for a clip's crop (Ken Burns start and end rectangles). The rectangles are kept; a
 * randomize call sets them from the clip's size and the mode. Crops are not rendered.
 */
public class nexCrop {
    public enum CropMode { FIT, FILL, PAN_RAND }

    private final nexClip mClip;
    private final Rect mStart = new Rect();
    private final Rect mEnd = new Rect();
    private CropMode mMode = CropMode.FIT;

    nexCrop(nexClip clip) {
        mClip = clip;
        mStart.set(0, 0, clip.getWidth(), clip.getHeight());
        mEnd.set(mStart);
    }

    void copyFrom(nexCrop o) {
        mStart.set(o.mStart);
        mEnd.set(o.mEnd);
        mMode = o.mMode;
    }

    public void setStartPosition(Rect rect) { mStart.set(rect); }

    public void setEndPosition(Rect rect) { mEnd.set(rect); }



    /**
     * FIT and FILL use the whole frame for both ends; PAN_RAND keeps the whole frame at the start
     * and a centred 80% at the end (a fixed pan, not random).
     */
    public void randomizeStartEndPosition(boolean faceDetect, CropMode mode) {
        mMode = mode;
        int w = mClip.getWidth();
        int h = mClip.getHeight();
        mStart.set(0, 0, w, h);
        if (mode == CropMode.PAN_RAND) {
            mEnd.set(w / 10, h / 10, w - w / 10, h - h / 10);
        } else {
            mEnd.set(mStart);
        }
    }
}
