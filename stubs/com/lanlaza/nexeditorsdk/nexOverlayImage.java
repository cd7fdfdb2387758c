package com.lanlaza.nexeditorsdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for an overlay image: an id and a source of its bitmap, either a maker the app supplies
 * (re-made when the maker's bitmap id changes) or an image file.
 */
public class nexOverlayImage {
    private static final int DEFAULT_DURATION = 6000;

    /** Supplies an overlay's bitmap when it is drawn. */
    public interface runTimeMakeBitMap {
        boolean isAniMate();

        int getBitmapID();

        Bitmap makeBitmap();
    }

    private final String mId;
    private final runTimeMakeBitMap mMaker;
    private final String mFile;
    private Bitmap mBitmap;
    private int mBitmapId = Integer.MIN_VALUE;

    public nexOverlayImage(String id, runTimeMakeBitMap maker) {
        mId = id;
        mMaker = maker;
        mFile = null;
    }

    nexOverlayImage(String id, String file) {
        mId = id;
        mMaker = null;
        mFile = file;
    }

    public String getId() {
        return mId;
    }

    public int getDefaultDuration() {
        return DEFAULT_DURATION;
    }

    /** The current bitmap (null when there is none). */
    Bitmap bitmap() {
        if (mMaker != null) {
            int id = mMaker.getBitmapID();
            if (mBitmap == null || id != mBitmapId || mMaker.isAniMate()) {
                mBitmap = mMaker.makeBitmap();
                mBitmapId = id;
            }
        } else if (mBitmap == null && mFile != null) {
            mBitmap = BitmapFactory.decodeFile(mFile);
        }
        return mBitmap;
    }
}
