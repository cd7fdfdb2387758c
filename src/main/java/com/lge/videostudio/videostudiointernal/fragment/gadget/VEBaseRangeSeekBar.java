/*
 * Base view for a horizontal range seek bar that converts between three spaces: an integer value
 * range from mAbsoluteMinValue to mAbsoluteMaxValue, a normalized fraction from 0 to 1, and screen
 * x inside the view width minus mSidePadding on each side. Touch handling converts a touch x to a
 * fraction, hit-tests a thumb, and maps the fraction to a value. Every constructor calls init,
 * which creates the bitmap list that doRecycle walks. mSidePadding stays zero unless a subclass
 * sets it.
 */
package com.lge.videostudio.videostudiointernal.fragment.gadget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Iterator;

public class VEBaseRangeSeekBar extends ImageView {
    protected int mAbsoluteMaxValue;
    protected int mAbsoluteMinValue;
    protected ArrayList<Bitmap> mBitmapArr;
    protected Context mContext;
    protected float mDownMotionX;
    protected float mPreviousSeekPosX;
    protected Resources mResource;
    protected float mSidePadding;
    /**
     * Platform touch slop in pixels, read once in init.
     */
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

    public void setRange(int minValue, int maxValue) {
        this.mAbsoluteMinValue = minValue;
        this.mAbsoluteMaxValue = maxValue;
    }

    protected void init(Context context, AttributeSet attrs) {
        this.mContext = context;
        this.mResource = this.mContext.getResources();
        this.mBitmapArr = new ArrayList<>();
        this.mTouchScaleSlop = ViewConfiguration.get(this.mContext.getApplicationContext()).getScaledTouchSlop();
    }

    protected int normalizedToValue(double normalized) {
        // With min 0 and max 1000, 0.25 gives 250; the cast truncates, so 0.2509 also gives 250.
        return (int) (((double) this.mAbsoluteMinValue) + (((double) (this.mAbsoluteMaxValue - this.mAbsoluteMinValue)) * normalized));
    }

    protected void attemptClaimDrag() {
        if (getParent() != null) {
            // Stops ancestors such as scroll containers from taking over the gesture while a thumb
            // is dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    public void clear(int[] range) {
        // Same effect as setRange, reading min from index 0 and max from index 1.
        this.mAbsoluteMinValue = range[0];
        this.mAbsoluteMaxValue = range[1];
    }

    public void doRecycle() {
        Iterator<Bitmap> it = this.mBitmapArr.iterator();
        while (it.hasNext()) {
            Bitmap bm = it.next();
            // Skips nulls and bitmaps already recycled; the list keeps its entries afterwards.
            if (bm != null && !bm.isRecycled()) {
                bm.recycle();
            }
        }
    }

    protected double getValueToNormalize(int value) {
        // Inverse of normalizedToValue: 250 in 0 to 1000 gives 0.25. When min equals max, the
        // double division yields infinity or NaN.
        return ((double) (value - this.mAbsoluteMinValue)) / ((double) (this.mAbsoluteMaxValue - this.mAbsoluteMinValue));
    }

    protected boolean isInThumbRange(float touchX, double normalizedThumbValue, float thumbWidth) {
        // The hit area is generous: a thumb 20 wide centred at x 100 accepts touches from 60 to
        // 140.
        return ((double) Math.abs(touchX - normalizedToScreen(normalizedThumbValue))) <= ((double) (2.0f * thumbWidth));
    }

    protected float normalizedToScreen(double normalizedCords) {
        // With width 500 and padding 20, the fraction 0.5 maps to 20 + 0.5 * 460 = 250.
        return (float) (((double) this.mSidePadding) + (normalizedCords * ((double) (((float) getWidth()) - (this.mSidePadding * 2.0f)))));
    }

    protected double screenToNormalized(float screenCord) {
        int width = getWidth();
        // Avoids dividing by zero or a negative span before layout or when the view is narrower
        // than both paddings.
        if (((float) width) <= this.mSidePadding * 2.0f) {
            return 0.0d;
        }
        // The result is clamped: with width 500 and padding 20, x 10 gives 0 and x 250 gives 0.5.
        return Math.min(1.0d, Math.max(0.0d, (double) ((screenCord - this.mSidePadding) / (((float) width) - (this.mSidePadding * 2.0f)))));
    }
}
