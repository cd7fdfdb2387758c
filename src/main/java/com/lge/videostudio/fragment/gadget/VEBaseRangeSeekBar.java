/*
 * Base ImageView for range seek bars that maps between three scales: screen x inside the side
 * padding, a normalized 0..1 position, and an integer value between mAbsoluteMinValue and
 * mAbsoluteMaxValue. Every constructor runs init, which sets up the resources, the bitmap list and
 * the scaled touch slop. Subclasses add their decoded bitmaps to mBitmapArr so that doRecycle can
 * free them together.
 */
package com.lge.videostudio.fragment.gadget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import java.util.ArrayList;

public class VEBaseRangeSeekBar extends ImageView {

    protected int mAbsoluteMinValue;
    protected int mAbsoluteMaxValue;
    protected float mSidePadding;

    /**
     * Bitmaps owned by the view. doRecycle recycles each non-null entry that is not already
     * recycled.
     */
    protected ArrayList<Bitmap> mBitmapArr;

    protected Context mContext;
    protected Resources mResource;

    protected float mDownMotionX;
    protected float mPreviousSeekPosX;

    protected int mTouchScaleSlop;

    public VEBaseRangeSeekBar(Context context) {
        super(context);
        init(context, null);
    }

    public VEBaseRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VEBaseRangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        mContext = context;
        mResource = mContext.getResources();
        mBitmapArr = new ArrayList<>();

        mTouchScaleSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
    }

    public void setRange(int minValue, int maxValue) {
        mAbsoluteMinValue = minValue;
        mAbsoluteMaxValue = maxValue;
    }

    public void clear(int maxValue) {
        mAbsoluteMinValue = 0;
        mAbsoluteMaxValue = maxValue;
    }

    public void doRecycle() {
        for (Bitmap bitmap : mBitmapArr) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    protected double screenToNormalized(float screenCoord) {
        int width = getWidth();
        // When the view is no wider than both paddings, there is no track to divide by, so 0 is
        // returned.
        if (width <= 2 * mSidePadding) {
            return 0f;
        }
        else {
            // Example: with width 200 and padding 10, x=60 gives (60-10)/180 ≈ 0.278. x=5 would be
            // negative, so it is clamped to 0.
            double result = (screenCoord - mSidePadding) / (width - 2 * mSidePadding);
            return Math.min(1, Math.max(0, result));
        }
    }

    protected float normalizedToScreen(double normalizedCoord) {
        // Inverse of screenToNormalized, without clamping. With width 200 and padding 10, 0.5 maps
        // to 100.
        return (float) (mSidePadding + normalizedCoord * (getWidth() - 2 * mSidePadding));
    }

    // for background music seek bar
    protected float normalizedToScreenForBGM(double normalizedCoord) {
        // Starts at 1.2 × padding and spans width − 3 × padding. With width 200 and padding 10, 0
        // maps to 12 and 1 maps to 182.
        return (float) (mSidePadding * 1.2 + normalizedCoord * (getWidth() - 3 * mSidePadding));
    }

    protected double getValueToNormalize(int value) {
        // Requires max to differ from min, because the range is the divisor.
        return (double) (value - mAbsoluteMinValue) / (mAbsoluteMaxValue - mAbsoluteMinValue);
    }

    protected int normalizedToValue(double normalized) {
        // The cast truncates toward zero. With min 0 and max 1000, 0.278 gives 278.
        return (int) (mAbsoluteMinValue + normalized * (mAbsoluteMaxValue - mAbsoluteMinValue));
    }

    protected void attemptClaimDrag() {
        if (getParent() != null) {
            // Keeps the parent from intercepting the rest of this gesture while a thumb is being
            // dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    protected boolean isInThumbRange(float touchX, double normalizedThumbValue, float scaleFactor) {
        // The hit zone extends 2 × scaleFactor pixels on either side of the thumb's screen
        // position.
        return Math.abs(touchX - normalizedToScreen(normalizedThumbValue)) <= scaleFactor * 2.0f;
    }
}
