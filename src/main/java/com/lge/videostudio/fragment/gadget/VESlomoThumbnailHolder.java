/*
 * Shows one slow-motion segment thumbnail as a single weighted ImageView with rounded corners.
 * setThumbnails reads only the first list entry, keeps a private mutable copy of its bitmap in
 * mThumbnailData and the entry itself in mThumbnailData2, then adds the ImageView; the drawable is
 * attached later, on every layout pass. The holder owns the copy: removeAllViews recycles it
 * before removing children, so any path that clears the views also frees that bitmap.
 */
package com.lge.videostudio.fragment.gadget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lge.videostudio.R;
import com.lge.videostudio.engine.VEThumbnailData;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;

import java.util.ArrayList;

public class VESlomoThumbnailHolder extends LinearLayout {

    public static final String TAG = "VEThumbnailHolder";
    private Context mContext;
    private int mAbsoluteMinValue;
    private int mAbsoluteMaxValue;
    /**
     * Holder-owned copy; its time decides whether a new list counts as a change.
     */
    private VEThumbnailData mThumbnailData;
    /**
     * The caller's original entry, kept so setThumbnails() can make a fresh copy after the old one
     * is recycled; this class never recycles it.
     */
    private VEThumbnailData mThumbnailData2;

    public VESlomoThumbnailHolder(Context context) {
        super(context);
        this.mContext = context;
    }

    public VESlomoThumbnailHolder(Context context, AttributeSet attr) {
        super(context, attr);
        this.mContext = context;

    }

    public VESlomoThumbnailHolder(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        this.mContext = context;
    }

    public void setRange(int min, int max) {
        VLog.d(TAG, "setRange:" + min + ", " + max);
        mAbsoluteMinValue = min;
        mAbsoluteMaxValue = max;
    }

    /**
     * Only index 0 is read, and an empty list throws IndexOutOfBoundsException. Returns false,
     * leaving views and bitmap unchanged, when the new time equals the held one; otherwise returns
     * true, even when the new entry has no bitmap, in which case no view is added.
     */
    public boolean setThumbnails(ArrayList<VEThumbnailData> thumbnailArray) {
        VLog.d(TAG, "setThumbnails");

        if (mThumbnailData != null) {
            if (mThumbnailData.getThumbnailTime() == thumbnailArray.get(0).getThumbnailTime()) {
                return false;
            } else {
                // Recycles the old copy through the override below before a new one replaces it.
                removeAllViews();
            }
        }
        VEThumbnailData thumbnailData = thumbnailArray.get(0);
        if (thumbnailData != null && thumbnailData.getThumbnailBitmap() != null) {
            Bitmap tempBitmap = thumbnailData.getThumbnailBitmap();
            // getConfig() can return null, so ARGB_8888 is used then to give copy() a valid
            // config; the copy is made mutable.
            Bitmap.Config c = (tempBitmap.getConfig() != null) ? tempBitmap.getConfig()
                    : Bitmap.Config.ARGB_8888;
            Bitmap copyOfThumbnail = tempBitmap.copy(c, true);

            int thumbnailTime = thumbnailData.getThumbnailTime();
            mThumbnailData = new VEThumbnailData(thumbnailTime,
                    copyOfThumbnail);
        } else {
            mThumbnailData = null;
        }
        mThumbnailData2 = thumbnailArray.get(0);
        if (mThumbnailData == null) {
            return true;
        }

        // Width is the portrait holder width times the density scale, and weight 1 lets the view
        // share any spare space.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int) (mContext.getResources().getDimension(
                        R.dimen.slomo_thumbnail_holder_width_port) * VEUtils.getDensityScale()),
                LayoutParams.MATCH_PARENT, 1.0f);

        ImageView imgView = new ImageView(mContext);
        addView(imgView, params);

        return true;
    }

    /**
     * Rebuilds the single view from a new copy of mThumbnailData2, because removeAllViews recycles
     * the current copy; does nothing while no copy is held.
     */
    public void setThumbnails() {
        VLog.d(TAG, "setThumbnails");

        if (mThumbnailData != null) {
            removeAllViews();

            if (mThumbnailData2 != null && mThumbnailData2.getThumbnailBitmap() != null) {
                Bitmap tempBitmap = mThumbnailData2.getThumbnailBitmap();
                Bitmap.Config c = (tempBitmap.getConfig() != null) ? tempBitmap.getConfig()
                        : Bitmap.Config.ARGB_8888;
                Bitmap copyOfThumbnail = tempBitmap.copy(c, true);

                int thumbnailTime = mThumbnailData2.getThumbnailTime();
                mThumbnailData = new VEThumbnailData(thumbnailTime,
                        copyOfThumbnail);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(

                    (int) (mContext.getResources().getDimension(
                            R.dimen.slomo_thumbnail_holder_width_port) * VEUtils
                            .getDensityScale()),
                    LayoutParams.MATCH_PARENT, 1.0f);

            ImageView imgView = new ImageView(mContext);
            addView(imgView, params);

        }
    }

    /**
     * Each call creates a new rounded drawable for every child. The radius is the resource integer
     * minus the density scale when the scale is at least 1, and plus it otherwise: with 8 and
     * scale 3.0 the radius is 5.0, with scale 0.75 it is 8.75.
     */
    private void setBitmapToImageView() {
        for (int i = 0; i < getChildCount(); i++) {
            ImageView imgView = (ImageView) getChildAt(i);
            RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(
                    getResources(), mThumbnailData.getThumbnailBitmap());
            roundDrawable.setAntiAlias(true);
            roundDrawable.setDither(true);
            float adjust = VEUtils.getDensityScale();
            float radius = (float) mContext.getResources().getInteger(
                    R.integer.slomo_round_bound_radius)
                    + (adjust >= 1 ? -adjust : adjust);

            roundDrawable.setCornerRadius(radius);
            imgView.setImageDrawable(roundDrawable);
            imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    /**
     * Because the bitmap is attached here, views added by setThumbnails get their image on the
     * next layout pass.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setBitmapToImageView();
    }

    /**
     * Only the holder's copy is recycled, and the field still points to it afterwards, so its time
     * stays the value setThumbnails compares against.
     */
    private void releaseThumbnailBitmap() {
        VLog.d(TAG, "releaseThumbnailBitmap");
        if (mThumbnailData != null) {
            if (mThumbnailData != null && mThumbnailData.getThumbnailBitmap() != null) {
                if (!mThumbnailData.getThumbnailBitmap().isRecycled()) {
                    mThumbnailData.getThumbnailBitmap().recycle();
                }
            }
        }
    }

    @Override
    public void removeAllViews() {
        releaseThumbnailBitmap();
        super.removeAllViews();
    }
}
