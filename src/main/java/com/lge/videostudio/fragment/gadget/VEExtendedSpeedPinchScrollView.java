/*
 * Shows one speed section as a bar: a thumbnail strip with a seek bar drawn on top, sized for
 * portrait or landscape. Once the controller attaches its listener, the bar requests thumbnails
 * for its range and receives them through the load listener interface. It then reports completion
 * or failure back by its id. After a first load failure the bar retries once with the stored
 * range, and a second failure is reported. The bar also tells the listener once its thumbnail
 * holder has been laid out, and it forwards every touch to the seek bar.
 */
package com.lge.videostudio.fragment.gadget;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.lge.videostudio.R;
import com.lge.videostudio.engine.VEThumbnailData;
import com.lge.videostudio.engine.VEThumbnailsManager;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;

import java.util.ArrayList;

public class VEExtendedSpeedPinchScrollView extends RelativeLayout implements
        VEThumbnailsManager.onThumbnailLoadListener {
    public static final String TAG = "VEExtendedSpeedPinchScrollView";
    private ViewGroup mRootViewGroup;
    private RelativeLayout mThumbnailLayout;
    private VEExtendedSpeedControlSeekBar mTrimSeekBar;
    private VESlomoThumbnailHolder mClipHolderLayout;

    private float mMomentSlomoWidthPort;
    private float mMomentSlomoWidthLand;
    private float mWidth;
    private float mThumbnailBottomPadding;
    /**
     * Set on the first global layout of the holder and never cleared, so the ready signal fires
     * only once per bar.
     */
    private boolean mIsReadyToDrawThumbnail = false;
    /**
     * True while thumbnails from a load are shown; removeAllThumbnail clears it.
     */
    private boolean mIsSetThumbnail = false;
    private Context mContext;
    private int mId;
    private SlomoControlListener mListener;
    /**
     * Range of the most recent request, which the retry reuses after a failed load.
     */
    private int mStartPos;
    private int mEndPos;

    public VEExtendedSpeedPinchScrollView(Context context, int id, int start, int end) {
        super(context);
        mId = id;
        init(context);
        mStartPos = start;
        mEndPos = end;
        VLog.d(TAG,"create mId is "+mId);
    }

    public VEExtendedSpeedPinchScrollView(Context context, int id, int start, int end, boolean fullSlow) {
        this(context, id, start, end);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootViewGroup = (ViewGroup) li.inflate(R.layout.pinch_scroll_layout_extended_speed_control, null);

        mClipHolderLayout = (VESlomoThumbnailHolder) mRootViewGroup.findViewById(R.id.clip_holder);
        mTrimSeekBar = (VEExtendedSpeedControlSeekBar) mRootViewGroup.findViewById(R.id.trim_seekbar);
        mTrimSeekBar.setEnabled(true);
        // The constructor assigns mId before calling init, so the seek bar gets the real id here.
        mTrimSeekBar.setIds(mId);
        mThumbnailLayout = (RelativeLayout) mRootViewGroup.findViewById(R.id.thumbnail_relative_layout);
        mThumbnailBottomPadding = context.getResources().getDimensionPixelOffset(R.dimen.slomo_thumbnail_clip_holder_margin_bottom);
        

        // The portrait width is multiplied by the density scale, while the landscape width is used
        // as read.
        mMomentSlomoWidthPort = mContext.getResources().getDimension (R.dimen.slomo_thumbnail_holder_width_port) * VEUtils.getDensityScale();
        mMomentSlomoWidthLand = mContext.getResources().getDimension(R.dimen.slomo_thumbnail_holder_width_land);

        // The listener stays registered, but the flag lets only the first layout pass notify the
        // controller.
        mClipHolderLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = mClipHolderLayout.getWidth();
                if(!mIsReadyToDrawThumbnail) {
                    VLog.d(TAG, "width:" + width);
                    mIsReadyToDrawThumbnail = true;
                    mListener.onTrimThumbnailBarReadyToDraw();
                }
            }
        });

        // Keeps the seek bar drawn above the thumbnail strip.
        mRootViewGroup.bringChildToFront(mTrimSeekBar);
        addView(mRootViewGroup);
        // Passing false sizes the bar for the device's current orientation.
        setmargin(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        VLog.d(TAG,"mTrimSeekBar");
        if (mTrimSeekBar != null) {
            // Every touch on the bar goes to the seek bar, and its return value decides whether
            // the event is consumed.
            return mTrimSeekBar.deliveryTouchEventFromParent(ev);
        }

        return false;
    }

    public boolean isNeedThumbnailLoading() {
        // True when the holder has been laid out but no thumbnails have been set yet.
        return !mIsSetThumbnail && mIsReadyToDrawThumbnail;
    }

    public void setmargin(boolean isPortrait) {
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) mTrimSeekBar.getLayoutParams();
        RelativeLayout.LayoutParams totalParams = (RelativeLayout.LayoutParams) mRootViewGroup.getLayoutParams();
        // Landscape sizing is used only when the device is in landscape and the caller did not ask
        // for portrait; every other case uses portrait sizing.
        if (getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE && !isPortrait) {
            mWidth = mMomentSlomoWidthLand;
            // Only bars after the first get a left margin, which forms the gap between
            // neighbouring bars.
            if(mId != 0) {
                totalParams.leftMargin = (int) ( mContext.getResources().getDimensionPixelSize (R.dimen.slomo_thumbnail_dummy_view_width_land) * VEUtils.getDensityScale());
            }
        } else {
            mWidth = mMomentSlomoWidthPort;
            if(mId != 0) {
                totalParams.leftMargin =(int) ( mContext.getResources().getDimensionPixelSize (R.dimen.slomo_thumbnail_dummy_view_width_port) * VEUtils.getDensityScale());
            }
        }
        mThumbnailLayout.setPadding(0, 0, 0, (int) mThumbnailBottomPadding);

        ViewGroup.LayoutParams params = mThumbnailLayout.getLayoutParams();
        // The strip and the seek bar get the same width, so the seek bar spans the thumbnails.
        params.width = (int) mWidth;
        layoutParams.width = (int) mWidth;
    }

    public void setTrimListener(SlomoControlListener listener) {
        mListener = listener;

        // The seek bar reports to the same controller listener as the bar.
        mTrimSeekBar.setOnTrimSeekBarChangeListener(mListener);
        // Attaching the listener immediately starts the first thumbnail request for this bar's
        // range.
        mListener.loadSlomoThumbnail(this, mStartPos, mEndPos, mId);
    }

    public void reqeustThumbanil(int startPos, int endPos) {
        mStartPos = startPos;
        mEndPos = endPos;
        mListener.loadSlomoThumbnail(this,startPos,endPos, mId);
    }

    public void removeAllThumbnail() {
        VLog.d(TAG, "removeAllThumbnail");
        mClipHolderLayout.removeAllViews();
        // Lets isNeedThumbnailLoading return true again once the holder is laid out.
        mIsSetThumbnail = false;
    }

    public void doRecycle() {
        mTrimSeekBar.doRecycle();
        mClipHolderLayout.removeAllViews();
    }

    public void setTrimBarEnabled(boolean flag) {
        if (mTrimSeekBar != null) {
            mTrimSeekBar.setEnabled(flag);
        }
    }

    public void setFocus(boolean isFocus) {
        mTrimSeekBar.setFocus(isFocus);
    }

    @Override
    public void onThumbnailLoaded(ArrayList<VEThumbnailData> datas) {

        if (mClipHolderLayout != null) {

            // The holder returns false when the data changes nothing, and then no completion is
            // reported.
            if (mClipHolderLayout.setThumbnails(datas)) {
                VLog.d(TAG, "onThumbnailLoaded mid : " + mId);
                mIsSetThumbnail = true;
                mClipHolderLayout.setVisibility(View.VISIBLE);
                mClipHolderLayout.destroyDrawingCache();

                mListener.onSlomoThumbnailLoadingDone(mId);
            } else {
                VLog.d(TAG, "Thumbnail no change!!");
            }
        }
    }

    @Override
    public void onThumbnailLoadFailed(VEThumbnailsManager generator) {

        VLog.d(TAG, "mId :" + mId);

        // Retries once with the most recently requested range. A second failure is reported to
        // the controller instead of retrying
        // again.
        mListener.loadSlomoThumbnail(new VEThumbnailsManager.onThumbnailLoadListener() {

            // On success the retry follows the same steps as the first attempt, including
            // reporting completion by id.
            @Override
            public void onThumbnailLoaded(ArrayList<VEThumbnailData> datas) {
                if (mClipHolderLayout != null) {
                    if (mClipHolderLayout.setThumbnails(datas)) {
                        mIsSetThumbnail = true;
                        mClipHolderLayout.setVisibility(View.VISIBLE);
                        mClipHolderLayout.destroyDrawingCache();

                        VLog.d(TAG, "width : "
                                + mClipHolderLayout.getWidth());
                        mListener.onSlomoThumbnailLoadingDone(mId);
                    } else {
                        VLog.d(TAG, "Thumbnail no change!!");
                    }
                }
            }

            @Override
            public void onThumbnailLoadFailed(VEThumbnailsManager generator) {
                mListener.onSlomoThumbnailLoadFailed(mId);
            }
        }, mStartPos, mEndPos, mId);
    }

    /**
     * Implemented by the controller; each call carries the bar's id, which is its index in the
     * controller's list and in the speed section list.
     */
    interface SlomoControlListener {
        void loadSlomoThumbnail(VEThumbnailsManager.onThumbnailLoadListener listener, int startPos, int endPos, int id);

        void onSlomoThumbnailLoadingDone(int id);

        void onSlomoThumbnailLoadFailed(int id);

        void onTrimThumbnailBarReadyToDraw();

        void onSlomoSeekBarFocusChanged(int id);
    }
}
