/*
 * A row of thumbnails along a time range: setThumbnails copies each usable bitmap and its time
 * into a private list, then adds a fixed number of empty ImageViews that share the width equally.
 * On every layout pass, each child's x position is turned into a 0..1 fraction of the width and
 * then into a time within the range from setRange. That child then shows the latest thumbnail
 * whose time is not after that point. The copied bitmaps belong to this view and are recycled
 * whenever removeAllViews runs, including at the start of each later setThumbnails call.
 */
package com.lge.videostudio.fragment.gadget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lge.videostudio.engine.VEThumbnailData;
import com.lge.videostudio.util.VLog;

import java.util.ArrayList;

public class VEThumbnailHolder extends LinearLayout {
    public static final String TAG = "VEThumbnailHolder";

    /**
     * Range bounds in the same units as the thumbnail times; both stay 0 until setRange is called.
     */
    private int mAbsoluteMinValue, mAbsoluteMaxValue;

    /**
     * Created on the first setThumbnails call; the forward scan in getBitmapIndexOnTime assumes
     * the entries are in ascending time order.
     */
    private ArrayList<VEThumbnailData> mThumbnailDataArray;
    //create Movie
    private boolean mIsCreateMovie = false;
    private Context mContext;

    public VEThumbnailHolder(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public VEThumbnailHolder(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public VEThumbnailHolder(final Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Only stores the bounds; children pick up the new mapping on the next layout pass.
     */
    public void setRange(final int minValue, final int maxValue) {
        VLog.d(TAG,"setRange:" + minValue + ", " + maxValue);
        mAbsoluteMinValue = minValue;
        mAbsoluteMaxValue = maxValue;
    }

    public void setThumbnails(final ArrayList<VEThumbnailData> srcArray) {
        VLog.d(TAG,"setThumbnails");

        // Later calls go through the overridden removeAllViews, which recycles the previous copies
        // and empties the list before new ones are added.
        if( mThumbnailDataArray != null ){
            removeAllViews();
        }else{
            mThumbnailDataArray = new ArrayList<VEThumbnailData>();
        }

        for(VEThumbnailData data : srcArray ){
            // Null entries and entries without a bitmap are skipped, so the list can be shorter
            // than srcArray.
            if( data == null || data.getThumbnailBitmap() == null ){
                continue;
            }

            final Bitmap bitmap = data.getThumbnailBitmap();
            // A mutable copy is kept so that recycling it later never touches the caller's bitmap;
            // getConfig can return null, and ARGB_8888 is then used instead.
            Bitmap newbitmap = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888  , true);

            final int thumbnailTime = data.getThumbnailTime();

            mThumbnailDataArray.add(new VEThumbnailData(thumbnailTime, newbitmap));
        }

        // The slot count does not depend on how many thumbnails exist: 17 by default, or 30 in
        // landscape on a screen not sized small when not creating a movie.
        int imageCount = 17;
        if (getContext().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE
                && (getContext().getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_SMALL
                && !mIsCreateMovie) {
            imageCount = 30;
        }

        // Width 0 with weight 1 gives every child an equal share; one params object is shared by
        // all children.
        LayoutParams parm = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        for (int i = 0; i < imageCount; ++i) {
            final ImageView imageView = new ImageView(mContext);
            addView(imageView, parm);
        }
    }

    /**
     * Example: width 1000, range 0..10000, child left edge at 588 gives 0.588, then 5880, then the
     * last thumbnail at or before 5880. prevIndex resumes the search where the previous child
     * ended, relying on children being in increasing x order.
     */
    private void setBitmapToImageView() {
        final int length = getChildCount();
        int prevIndex = 0;
        for( int i =0; i < length; ++i ){
            ImageView child = (ImageView) getChildAt(i);
            float centerWidth = child.getX();
            double interstitialTime = screenToNormalized(centerWidth);
            int refTime = normalizedToValue(interstitialTime);
            int index = getBitmapIndexOnTime( prevIndex, refTime );
            // -1 means there are no thumbnails, and the slot stays empty.
            if( index < 0 ){
                continue;
            }

            child.setImageBitmap(mThumbnailDataArray.get(index).getThumbnailBitmap());
            child.setScaleType(ImageView.ScaleType.CENTER_CROP);
            prevIndex = index;
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r,
            final int b) {
        // Children are positioned by super first, so getX and getWidth are current when the
        // bitmaps are assigned.
        super.onLayout(changed, l, t, r, b);

        setBitmapToImageView();
    }

    /**
     * Gets value of specified normalized value.
     *
     * @param normalized normalized value (0 -> 1)
     * @return value within the absolute range
     */
    private int normalizedToValue(final double normalized) {
        // Example: min 1000, max 5000, normalized 0.25 gives 2000; the cast truncates toward zero.
        return (int) (mAbsoluteMinValue + normalized * (mAbsoluteMaxValue - mAbsoluteMinValue));
    }

    private double screenToNormalized(final float screenCoord) {
        int width = getWidth();
        // Before the first layout the width is 0, so every child maps to the start of the range.
        if (width <= 0) {
            return 0d;
        } else {
            double result = screenCoord / width;
            result = Math.min(1d, result);
            result = Math.max(0d, result);
            return result;
        }
    }

    /**
     * Scans from index and returns the entry just before the first one whose time exceeds refTime,
     * clamped at 0. Example: times 0, 2000, 4000 and refTime 3000 from 0 give 1. If no entry
     * exceeds refTime, it returns the last index; if the list is null or empty, it returns -1.
     */
    private int getBitmapIndexOnTime(final int index, int refTime){
        if(mThumbnailDataArray != null && mThumbnailDataArray.size() > 0){
            for( int idx = index; idx < mThumbnailDataArray.size(); ++idx ){
                if( mThumbnailDataArray.get(idx).getThumbnailTime() > refTime ){
                    return Math.max( --idx, 0 );
                }
            }
            return (mThumbnailDataArray.size() - 1);
        }

        return -1;
    }

    private void releaseThumbnailBitmap(){
        VLog.d(TAG,"releaseThumbnailBitmap");
        if( mThumbnailDataArray != null ){
            for( VEThumbnailData data : mThumbnailDataArray ){
                if( data == null || data.getThumbnailBitmap() == null ){
                    continue;
                }

                final Bitmap bitmap = data.getThumbnailBitmap();
                if( !bitmap.isRecycled() ){
                    bitmap.recycle();
                }
            }

            // Cleared after recycling so no recycled bitmap can be handed to an ImageView later.
            mThumbnailDataArray.clear();
        }
    }

    @Override
    public void removeAllViews() {
        // Bitmaps are freed before the children go, so any full removal also releases this view's
        // copies.
        releaseThumbnailBitmap();
        super.removeAllViews();
    }

    /**
     * Read only by setThumbnails when choosing the slot count, so it must be set before that call.
     */
    public void setIsCreateMovie(boolean create) {
        this.mIsCreateMovie = create;
    }
}
