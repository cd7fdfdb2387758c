/*
 * Builds one slow-motion segment strip: it inflates a layout holding a thumbnail holder and a trim
 * seek bar, sizes both for the current orientation, and hands every touch to the seek bar.
 * Thumbnail loading goes through SlomoControlListener: setTrimListener asks it to load the
 * constructor's range with this view as the callback, and onThumbnailLoaded or
 * onThumbnailLoadFailed receive the result. Two flags, one set by the first global layout and one
 * by a load that changed the holder, tell callers through isNeedThumbnailLoading whether a load is
 * still owed. The listener must be set before the first layout pass, because the layout callback
 * calls it.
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

public class VESlomoPinchScrollView extends RelativeLayout implements VEThumbnailsManager.onThumbnailLoadListener {

    public static final String TAG = "VESlomoPinchScrollView";

    private VESlomoThumbnailHolder mClipHolderLayout;
    private VESlomoControlSeekBar mTrimSeekBar;
    private Context mContext;
    /**
     * Portrait width is the dimension multiplied by VEUtils.getDensityScale(), while the landscape
     * width below is used without that factor.
     */
    private float mMomentSlomoWidthPort;
    private float mMomentSlomoWidthLand;
    private float mThumbnailBottomPadding;
    private float mWidth;

    /**
     * Set by the first global layout and never cleared, so onTrimThumbnailBarReadyToDraw fires at
     * most once for each view.
     */
    private boolean mIsReadyToDrawThumbnail = false;
    /**
     * True after a load that changed the holder; removeAllThumbnail clears it, but doRecycle does
     * not.
     */
    private boolean mIsSetThumbnail = false;

    private RelativeLayout mThumbnailLayout;
    private ViewGroup mRootViewGroup;

    private SlomoControlListener mListener;
    /**
     * Range of the last request; onThumbnailLoadFailed retries with these values.
     */
    private int mStartPos;
    private int mEndPos;
    /**
     * Segment index; it is passed to the seek bar and to every listener call, and a non-zero id
     * also gets a left margin in setmargin.
     */
    private int mId;

    public VESlomoPinchScrollView(Context context, final int id, int startPoint, int endPoint) {
        super(context);
        mId = id;
        // init runs before mStartPos and mEndPos are assigned; it depends only on mId, which is
        // set just above, for setIds.
        this.init(context);
        this.mStartPos = startPoint;
        this.mEndPos = endPoint;
        VLog.d(TAG, "create mId is " + mId);
    }

    public VESlomoPinchScrollView(Context context, final int id, int startPoint, int endPoint,
            boolean seekbarVisible) {
        this(context, id, startPoint, endPoint);
    }

    private void init(Context context) {

        mContext = context;
        mRootViewGroup = (ViewGroup) ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pinch_scroll_layout_slomo, null);

        mClipHolderLayout = (VESlomoThumbnailHolder) mRootViewGroup
                .findViewById(R.id.clip_holder);

        mTrimSeekBar = (VESlomoControlSeekBar) mRootViewGroup.findViewById(R.id.trim_seekbar);
        mTrimSeekBar.setEnabled(true);
        mTrimSeekBar.setIds(mId);

        mThumbnailLayout = (RelativeLayout) mRootViewGroup
                .findViewById(R.id.thumbnail_relative_layout);

        mThumbnailBottomPadding = mContext.getResources().getDimensionPixelOffset(
                R.dimen.slomo_thumbnail_clip_holder_margin_bottom);

        mMomentSlomoWidthPort = mContext.getResources().getDimension(
                R.dimen.slomo_thumbnail_holder_width_port) * VEUtils.getDensityScale();
        mMomentSlomoWidthLand = mContext.getResources().getDimension(
                R.dimen.slomo_thumbnail_holder_width_land);

        // The observer stays registered, and the flag limits the ready callback to the first
        // layout pass; mListener must already be set by then.
        mClipHolderLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        int width = mClipHolderLayout.getWidth();
                        if (!mIsReadyToDrawThumbnail) {
                            VLog.d(TAG, "width:" + width);
                            mIsReadyToDrawThumbnail = true;
                            mListener.onTrimThumbnailBarReadyToDraw();
                        }

                    }
                });

        // Moves the seek bar to the end of the root's child order, so it draws over its siblings.
        mRootViewGroup.bringChildToFront(mTrimSeekBar);

        // Inflating with a null parent leaves the root with no layout params, and addView gives it
        // default RelativeLayout params, so setmargin, which reads and edits them, must come after
        // this call.
        addView(mRootViewGroup);
        setmargin(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        VLog.d(TAG, "mTrimSeekBar");
        // Only the seek bar handles touches on this view; without it the event is not consumed.
        if (mTrimSeekBar != null) {
            return mTrimSeekBar.deliveryTouchEventFromParent(event);
        } else {
            return false;
        }
    }

    /**
     * True only between the first layout and a load that changed the holder, or again after
     * removeAllThumbnail.
     */
    public boolean isNeedThumbnailLoading() {
        return !mIsSetThumbnail && mIsReadyToDrawThumbnail;
    }

    /**
     * Landscape sizes apply only when needToReset is false, so passing true forces portrait sizes
     * in any orientation. Example: in landscape, setmargin(false) uses the land width and the land
     * dummy margin, while setmargin(true) uses the port ones. The segment with id 0 keeps its left
     * margin, and one width goes to both the thumbnail layout and the seek bar.
     */
    public void setmargin(boolean needToReset) {
        RelativeLayout.LayoutParams parms = (LayoutParams) mTrimSeekBar.getLayoutParams();
        ViewGroup.LayoutParams parms2 = (RelativeLayout.LayoutParams) mRootViewGroup
                .getLayoutParams();

        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && needToReset == false) {
            mWidth = mMomentSlomoWidthLand;
            if (mId != 0) {
                ((RelativeLayout.LayoutParams) parms2).leftMargin = (int) (mContext.getResources()
                        .getDimensionPixelSize(R.dimen.slomo_thumbnail_dummy_view_width_land) * VEUtils
                        .getDensityScale());
            }
        } else {
            mWidth = mMomentSlomoWidthPort;
            if (mId != 0) {
                ((RelativeLayout.LayoutParams) parms2).leftMargin = (int) (mContext.getResources()
                        .getDimensionPixelSize(R.dimen.slomo_thumbnail_dummy_view_width_port) * VEUtils
                        .getDensityScale());
            }
        }
        mThumbnailLayout.setPadding(0, 0, 0, (int) mThumbnailBottomPadding);
        ViewGroup.LayoutParams param = mThumbnailLayout.getLayoutParams();
        param.width = (int) mWidth;
        parms.width = (int) mWidth;
    }

    /**
     * Call this once after construction: it wires the seek bar to the listener and starts the
     * first load for the constructor's range.
     */
    public void setTrimListener(SlomoControlListener listener) {
        mListener = listener;
        mTrimSeekBar.setOnTrimSeekBarChangeListener(mListener);
        mListener.loadSlomoThumbnail(this, mStartPos, mEndPos, mId);
    }

    /**
     * The new range is stored, so a retry after a failure reloads this range.
     */
    public void reqeustThumbanil(int startPos, int endPos) {
        mStartPos = startPos;
        mEndPos = endPos;
        mListener.loadSlomoThumbnail(this, startPos, endPos, mId);

    }

    /**
     * The holder's removeAllViews also recycles its bitmap copy, and clearing the flag makes
     * isNeedThumbnailLoading true again once layout has run.
     */
    public void removeAllThumbnail() {
        VLog.d(TAG, "removeAllThumbnail");
        mClipHolderLayout.removeAllViews();
        mIsSetThumbnail = false;
    }

    /**
     * Unlike removeAllThumbnail, this leaves mIsSetThumbnail unchanged.
     */
    public void doRecycle() {
        mTrimSeekBar.doRecycle();
        mClipHolderLayout.removeAllViews();
    }

    public void setTrimBarEnabled(boolean enabled) {
        if (mTrimSeekBar != null) {
            mTrimSeekBar.setEnabled(enabled);
        }
    }

    public void setFocus(boolean onFocus) {
        mTrimSeekBar.setFocus(onFocus);
    }

    @Override
    public void onThumbnailLoaded(ArrayList<VEThumbnailData> thumbnails) {
        if (mClipHolderLayout != null) {
            // setThumbnails returns false when the first thumbnail's time equals the one already
            // held, so a repeated delivery of the same frame does not notify the listener again.
            if (mClipHolderLayout.setThumbnails(thumbnails)) {
                mIsSetThumbnail = true;
                mClipHolderLayout.setVisibility(View.VISIBLE);
                // Frees any drawing cache built from the previous image.
                mClipHolderLayout.destroyDrawingCache();
                mListener.onSlomoThumbnailLoadingDone(mId);
            } else {
                VLog.d(TAG, "Thumbnail no change!!");
            }
        }
    }

    @Override
    public void onThumbnailLoadFailed(VEThumbnailsManager mgr) {
        VLog.d(TAG, "mId :" + mId);
        // Retry once; a second failure is reported to the listener.
        mListener.loadSlomoThumbnail(new VEThumbnailsManager.onThumbnailLoadListener() {
            @Override
            public void onThumbnailLoaded(ArrayList<VEThumbnailData> thumbnails) {
                if (mClipHolderLayout != null) {
                    if (mClipHolderLayout.setThumbnails(thumbnails)) {
                        mIsSetThumbnail = true;
                        mClipHolderLayout.setVisibility(View.VISIBLE);
                        mClipHolderLayout.destroyDrawingCache();
                        VLog.d(TAG, "width : " + mClipHolderLayout.getWidth());
                        mListener.onSlomoThumbnailLoadingDone(mId);
                    } else {
                        VLog.d(TAG, "Thumbnail no change!!");
                    }
                }
            }

            @Override
            public void onThumbnailLoadFailed(VEThumbnailsManager mgr) {
                mListener.onSlomoThumbnailLoadFailed(mId);
            }
        }, mStartPos, mEndPos, mId);
    }

    /**
     * Hooks the owner implements; loadSlomoThumbnail receives the callback that gets the result,
     * which is this view for normal loads and an anonymous callback for the retry.
     */
    interface SlomoControlListener {
        void loadSlomoThumbnail(VEThumbnailsManager.onThumbnailLoadListener listener, int startTime, int endTime,
                int Id);

        void onTrimThumbnailBarReadyToDraw();

        void onSlomoThumbnailLoadingDone(int id);

        void onSlomoThumbnailLoadFailed(int id);

        void onSlomoSeekBarFocusChanged(int id);
    }
}
