/*
 * Shows a strip of video thumbnails as equally wide ImageViews. setRange sets the time span.
 * setThumbnails keeps its own copies of the supplied thumbnails and adds a fixed number of empty
 * child views. On each layout pass, every child's x position is turned into a fraction of the
 * strip width, then into a time within the range, and the thumbnail for that time is drawn.
 * removeAllViews is overridden to recycle the copied bitmaps before dropping the children, and
 * setThumbnails uses it to clear the previous set.
 */
package com.lge.videostudio.videostudiointernal.fragment.gadget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lge.videostudio.videostudiointernal.VInternalLog;
import com.lge.videostudio.videostudiointernal.engine.VEThumbnailData;
import com.lge.videostudio.videostudiointernal.iface.VEConstants;

import java.util.ArrayList;

public class VEThumbnailHolder extends LinearLayout {

    private Context mContext;
    /**
     * Holds only the copies made in setThumbnails. It stays null until the first call and is
     * emptied whenever the views are removed.
     */
    private ArrayList<VEThumbnailData> mThumbnailDataArray;

    /**
     * Both ends are 0 until setRange is called, and then every child maps to time 0. setRange
     * should therefore come before the first layout that shows thumbnails.
     */
    private int mAbsoluteMinValue;
    private int mAbsoluteMaxValue;

    public static final String TAG = "VEThumbnailHolder";

    public VEThumbnailHolder(Context context) {
        super(context);
        mContext = context;
    }

    public VEThumbnailHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public VEThumbnailHolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public void setRange(int min, int max) {
        mAbsoluteMinValue = min;
        mAbsoluteMaxValue = max;
    }

    public void setThumbnails(ArrayList<VEThumbnailData> thumbnailDataArray) {
        VInternalLog.d(TAG, "setThumbnails");
        // The first call only allocates the list. Later calls go through removeAllViews, which
        // recycles the old copies and empties the list before new ones are added. The caller's own
        // bitmaps are never recycled here.
        if (mThumbnailDataArray != null) {
            removeAllViews();
        } else {
            mThumbnailDataArray = new ArrayList<VEThumbnailData>();
        }

        // Keep deep copies, since removeAllViews() recycles the held bitmaps
        for (VEThumbnailData thumbData: thumbnailDataArray) {
            // Null entries and entries without a bitmap are dropped, so positions in the kept list
            // can differ from those in the argument.
            if (thumbData != null && thumbData.getThumbnailBitmap() != null) {
                Bitmap orig_bitmap = thumbData.getThumbnailBitmap();
                // getConfig may return null, so ARGB_8888 is the fallback. Passing false makes the
                // copy immutable.
                Bitmap bitmap = orig_bitmap.copy(orig_bitmap.getConfig() != null ? orig_bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
                int tIndex = thumbData.getThumbnailTime();
                VEThumbnailData deepCopiedThumbData = new VEThumbnailData(tIndex, bitmap);
                mThumbnailDataArray.add(deepCopiedThumbData);
            }
        }

        boolean landscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean normalScreen = (getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL;

        // There are 30 views only when the screen is both landscape and of normal size. A
        // landscape large screen or any portrait screen gets 17. The count does not depend on how
        // many thumbnails were given.
        int thubnailNum = (landscape && normalScreen ? VEConstants.TrimValue.THUMBNAIL_NUM_LANDSCAPE : VEConstants.TrimValue.THUMBNAIL_NUM_PORTRAIT);
        // A zero width with weight 1 splits the strip width evenly, so 17 children on a 1700-pixel
        // strip get 100 pixels each. The same params object is shared by every child.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);

        for (int i = 0; i < thubnailNum; i++) {
            ImageView itemImage = new ImageView(mContext.getApplicationContext());
            addView(itemImage, lp);
        }
    }

    private void setBitmapToImageView() {
        // The search resumes from the previous match instead of from 0. This assumes children run
        // left to right and thumbnail times ascend; otherwise a later child cannot pick an earlier
        // thumbnail.
        int prevIndex = 0;

        for (int i = 0; i < getChildCount(); i++) {
            ImageView iv = (ImageView)getChildAt(i);
            // Example: width 1700, a child at x 850, range 0 to 10000. The fraction is 0.5, so the
            // time is 5000.
            double normalizedValue = screenToNormalized(iv.getX());
            int timeValue = normalizedToValue(normalizedValue);
            int index = getBitmapIndexOnTime(prevIndex, timeValue);

            // No thumbnails loaded yet
            if (index < 0) {
                continue;
            }

            iv.setImageBitmap(mThumbnailDataArray.get(index).getThumbnailBitmap());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            prevIndex = index;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Bitmaps are assigned after super.onLayout so that every child already has its final x
        // position.
        setBitmapToImageView();
    }

    /**
     * Converts a normalized value to a Integer value of min/max range
     * @param normalized The normalized value
     * @return Returns the Integer real value
     */
    private int normalizedToValue(double normalized) {
        // Example: min 2000, max 12000, normalized 0.25 gives 2000 + 0.25 * 10000 = 4500. The cast
        // truncates any fraction toward zero.
        return (int) (mAbsoluteMinValue + normalized * (mAbsoluteMaxValue - mAbsoluteMinValue));
    }

    private double screenToNormalized(float screenCoord) {
        int width = getWidth();
        // Before the first layout the width is 0. Returning 0 avoids dividing by zero and maps
        // every child to the range start.
        if (width <= 0) {
            return 0d;
        } else {
            double d = screenCoord / width;
            return Math.min(1d, Math.max(0d, d));
        }
    }

    private int getBitmapIndexOnTime(int currentIndex, int time) {
        // A result of -1 tells setBitmapToImageView to leave that child empty.
        if (mThumbnailDataArray == null || mThumbnailDataArray.size() <= 0) {
            return -1;
        }
        int i = currentIndex;
        // Trace with times 0, 1000, 2000 and target 1500 starting at 0: at i = 2, 2000 > 1500, so
        // 1 is returned. For target 2500 no time is larger, so the loop ends and the last index,
        // 2, is returned.
        while (i < mThumbnailDataArray.size()) {
            if (mThumbnailDataArray.get(i).getThumbnailTime() > time) {
                return Math.max(i - 1, 0); //FIXME: sometimes 'i' becomes zero, because first data getThumbnailTime() is bigger then time
            }
            i++;
        }

        return mThumbnailDataArray.size()-1;
    }

    private void releaseThumbnailBitmap() {
        VInternalLog.d(TAG, "releaseThumbnailBitmap");

        if (mThumbnailDataArray != null) {
            for (VEThumbnailData thumbData: mThumbnailDataArray) {
                if (thumbData != null && thumbData.getThumbnailBitmap() != null) {
                    // Bitmaps that are already recycled are skipped, since recycling them again is
                    // not needed.
                    if(!thumbData.getThumbnailBitmap().isRecycled()) {
                        thumbData.getThumbnailBitmap().recycle();
                    }
                }
            }
            // Once the list is cleared, later layouts find no thumbnails and leave the children
            // without new bitmaps.
            mThumbnailDataArray.clear();
        }
    }

    @Override
    public void removeAllViews() {
        // Any caller that clears the children, setThumbnails included, also releases the copied
        // bitmaps. The list must not be read between this call and the next setThumbnails.
        releaseThumbnailBitmap();
        super.removeAllViews();
    }

}
