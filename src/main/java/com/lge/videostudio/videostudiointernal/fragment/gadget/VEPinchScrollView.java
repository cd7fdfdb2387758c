/*
 * Hosts a trim seek bar stacked over a strip of clip thumbnails, inflated from a layout, and keeps
 * the two aligned and animated together. Callers first set the trim listener, then configure
 * ranges through setupTrimBar or setTrimBarClear, which also fix the total duration that the zoom
 * math divides by. Once the thumbnail holder is laid out with a nonzero width, the listener is
 * told it can draw. Thumbnails handed back through setThumbnails are cross-faded in only after any
 * running trim animation has finished. A long press swaps the strip for a zoomed holder covering a
 * fixed-size window around the touch position, and every touch on this view is forwarded to the
 * seek bar.
 */
package com.lge.videostudio.videostudiointernal.fragment.gadget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lge.videostudio.R;
import com.lge.videostudio.videostudiointernal.VInternalLog;
import com.lge.videostudio.videostudiointernal.engine.VEThumbnailData;
import com.lge.videostudio.videostudiointernal.engine.data.VEEditData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VEPinchScrollView extends RelativeLayout {
    public static final String TAG = "VEPinchScrollView";

    public enum MODE {
        REDUCT, NORMAL, SPAN
    }

    /**
     * Normal thumbnail strip for the whole range. During a long press it is swapped for the zoomed
     * strip below, and during the trim animation it is hidden behind a bitmap snapshot.
     */
    private VEThumbnailHolder mClipHolderLayout;
    private VEThumbnailHolder mExpandClipHolderLayout;

    private ViewGroup mRootViewGroup;
    private Context mContext;
    private VETrimSeekBar mTrimSeekBar;
    private VETrimSeekBar.OnTrimSeekBarChangeListener mListener;

    /**
     * Length of the range, in the same units as positions. setExpand divides by it and returns
     * early when it is zero or negative. It is set by setTrimBarClear and setupTrimBar.
     */
    private int mTotalClipTime;
    private float mTrimBarPaddingLand;
    private float mTrimBarPaddingPort;
    private float mSideBarPadding;
    private float mThumbnailBottomPadding;
    /**
     * Pixel width of the left trim handle drawable. It is added to the side padding so the
     * thumbnails start where the handle ends.
     */
    private float mThumbImageWidth;

    /**
     * Snapshot of the thumbnail strip shown while the trim animation runs; the reference is
     * dropped in doTrimThumbnailChangeAnimation.
     */
    private Bitmap mThumbnailCapture;
    private ImageView mThumbnailCaptureImageView;
    /**
     * Set to true once the first global layout gives the clip holder a nonzero width; nothing here
     * sets it back to false.
     */
    private boolean mIsReadyToDrawThumbnail = false;
    /**
     * mIsSetThumbnail and mIsTrimAnimShowing form a handshake: the cross-fade to new thumbnails
     * runs from whichever comes last, setThumbnails or the end of the trim animation.
     */
    private boolean mIsSetThumbnail = false;
    private boolean isThumbnailExpanded = false;
    private boolean mIsTrimAnimShowing = false;

    private boolean mIsTrimming = false;
    private RelativeLayout mThumbnailLayout, mThumbnailsCaptureImageViewLayout;

    public VEPinchScrollView(Context context) {
        super(context);
        init(context);
    }

    public VEPinchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VEPinchScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint("InflateParams")
    private void init(Context context) {
        mContext = context;

        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and attached by addView below, so the inflater does not apply
        // the XML root's layout_ attributes.
        mRootViewGroup = (ViewGroup) layoutInflater.inflate(
                R.layout.pinch_scroll_layout_internal, null);

        mClipHolderLayout = (VEThumbnailHolder) mRootViewGroup
                .findViewById(R.id.clip_holder);
        mExpandClipHolderLayout = (VEThumbnailHolder) mRootViewGroup.findViewById(R.id.expand_clip_holder);


        mTrimSeekBar = (VETrimSeekBar) mRootViewGroup.findViewById(R.id.trim_seekbar);
        // Stays disabled until a caller enables it through setTrimBarEnabled.
        mTrimSeekBar.setEnabled(false);
        mTrimSeekBar.setTrimMode(mIsTrimming);

        mThumbnailLayout = (RelativeLayout) mRootViewGroup.findViewById(R.id.thumbnail_relative_layout);
        mThumbnailBottomPadding = mContext.getResources().getDimensionPixelOffset(R.dimen.trim_thumbnail_clip_holder_margin_bottom);

        mThumbnailsCaptureImageViewLayout = (RelativeLayout) mRootViewGroup.findViewById(R.id.capture_img_layout);
        mTrimBarPaddingLand = mContext.getResources().getDimension(R.dimen.bar_right_side_margin_landscape);
        mTrimBarPaddingPort = mContext.getResources().getDimension(R.dimen.bar_right_side_margin_portrait);

        // Decoded only to read the handle's width, then recycled at once.
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.handler_vs_trim_left_normal);
        mThumbImageWidth = (float) bitmap.getWidth();
        bitmap.recycle();

        ViewTreeObserver observer = mClipHolderLayout.getViewTreeObserver();
        // The listener stays registered, but the flag makes the ready callback fire only once.
        // mListener must already be set through setTrimListener by the first layout with a nonzero
        // width, because it is called without a null check.
        observer.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = mClipHolderLayout.getWidth();
                if (width != 0 && !mIsReadyToDrawThumbnail) {
                    VInternalLog.d(TAG, "width:" + width);
                    mIsReadyToDrawThumbnail = true;
                    mListener.onTrimThumbnailBarReadyToDraw();
                }
            }
        });

        // Puts the seek bar last among the children, so it draws above the thumbnail layers and
        // gets touches first.
        mRootViewGroup.bringChildToFront(mTrimSeekBar);
        addView(mRootViewGroup);
        // Applies the initial margins using the non-long-press rule.
        setmargin(false);
    }

    /**
     * The seek bar decides whether each touch is consumed; with no seek bar, nothing is consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if(mTrimSeekBar != null) {
            return mTrimSeekBar.deliveryTouchEventFromParent(event);
        }
        return false;
    }

    /**
     * True after the strip has been laid out and before thumbnails are set, or again after
     * removeAllThumbnail clears them.
     */
    public boolean isNeedThumbnailLoading() {
        return !mIsSetThumbnail && mIsReadyToDrawThumbnail;
    }

    /**
     * Uses the landscape side margin only in landscape and outside a long press; every other case
     * gets the portrait margin. The seek bar gets the bare margin. Both thumbnail holders and the
     * snapshot layer are inset further by the handle width, so their content spans the track
     * between the handles. Example: a 20 px margin and a 30 px handle give the thumbnail layers 50
     * px on each side. The layout params are changed in place and take effect at the next layout
     * pass.
     */
    public void setmargin(boolean isLongPress) {

        if(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !isLongPress) {
            mSideBarPadding = mTrimBarPaddingLand;
        } else {
            mSideBarPadding = mTrimBarPaddingPort;
        }

        LayoutParams tsb_lp = (LayoutParams) mTrimSeekBar.getLayoutParams();
        tsb_lp.rightMargin = (int) mSideBarPadding;
        tsb_lp.leftMargin = (int) mSideBarPadding;

        LayoutParams child_lp = (LayoutParams) mClipHolderLayout.getLayoutParams();
        child_lp.rightMargin = (int) (mSideBarPadding + mThumbImageWidth);
        child_lp.leftMargin = (int) (mSideBarPadding + mThumbImageWidth);

        LayoutParams ech_lp = (LayoutParams) mExpandClipHolderLayout.getLayoutParams();
        ech_lp.rightMargin = (int) (mSideBarPadding + mThumbImageWidth);
        ech_lp.leftMargin = (int) (mSideBarPadding + mThumbImageWidth);

        LayoutParams tcilp = (LayoutParams) mThumbnailsCaptureImageViewLayout.getLayoutParams();
        tcilp.rightMargin = (int) (mSideBarPadding + mThumbImageWidth);
        tcilp.leftMargin = (int) (mSideBarPadding + mThumbImageWidth);

        mThumbnailLayout.setPadding(0, 0, 0, (int)(mThumbnailBottomPadding));
    }

    /**
     * Switches between the full strip and a zoomed strip. Only two transitions act: a long press
     * while collapsed expands, and a release while expanded collapses. A repeated call in the same
     * state does nothing. range is the full [start, end] of the track, and position is read
     * against it.
     */
    public void setExpand(boolean isLong, int position, ArrayList<VEThumbnailData> vetData,
                          final onExpandDoneListener listener, int[] range, VETrimSeekBar.Thumb t) {
        VInternalLog.d(TAG, "setExpand:isLong:" + isLong + ", pos:" + position);

        // Guards the divisions by mTotalClipTime below.
        if(mTotalClipTime <= 0)
            return;

        if(isLong && !isThumbnailExpanded) {
            isThumbnailExpanded = true;

            // Width of the zoom window, in the same units as range and position.
            int coeff = 10000;
            // Places the window so the position sits at the same fraction of it as of the full
            // range. The long arithmetic keeps the product from overflowing int. Example: with
            // range [0, 60000] and position 30000, start = 30000 - 10000*30000/60000 = 25000 and
            // end = 35000.
            int start = position - (int)((long)coeff * (long)(position - range[0]) / (long)mTotalClipTime);

            int end = start + coeff;
            // A window that spills past either end of the range slides back inside it and keeps
            // its width. Example: range [0, 8000] and position 2000 give start -500 and end 9500,
            // and this branch shifts the window to [0, 10000].
            if(start < range[0]) {
                end -= (start - range[0]);
                start = range[0];
            } else if(end > range[1]){

                start -= (end - range[1]);
                end = range[1];
            }

            setExpandThumbnails(vetData, start, end);
            mTrimSeekBar.expandRange(start, end, isLong, t, position);


            mExpandClipHolderLayout.setVisibility(View.VISIBLE);
            // Pivot x in pixels: the position's fraction of the range mapped onto the expanded
            // holder's width, so both strips scale about the touched point. Example: with a width
            // of 800 px and the position halfway along the range, the pivot is 400.
            long ex_center = (long) mExpandClipHolderLayout.getWidth() * (position - range[0]) / mTotalClipTime;

            // The zoomed strip grows horizontally from a quarter of its width to full width while
            // fading in over 150 ms.
            AnimationSet animationSet1 = new AnimationSet(true);
            Animation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
            alphaAnim.setDuration(150);
            animationSet1.addAnimation(alphaAnim);
            Animation scaleAnim = new ScaleAnimation(0.25f, 1.0f, 1.0f, 1.0f, ex_center,0.0f);
            scaleAnim.setDuration(150);
            animationSet1.addAnimation(scaleAnim);
            animationSet1.setInterpolator(new AccelerateInterpolator(0.8f));
            mExpandClipHolderLayout.setAnimation(animationSet1);
            animationSet1.start();

            // Over the same 150 ms, the old strip stretches fourfold and fades out. Its end hides
            // the old strip and reports to the listener.
            AnimationSet animationSet2 = new AnimationSet(true);
            Animation alphaAnim2 = new AlphaAnimation(1.0f, 0.0f);
            alphaAnim2.setDuration(150);
            alphaAnim2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }
                @Override
                public void onAnimationRepeat(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hidden only after the fade, so the two strips overlap during the transition.
                    mClipHolderLayout.setVisibility(View.INVISIBLE);
                    listener.onExpandDone(mTrimSeekBar);
                }
            });
            animationSet2.addAnimation(alphaAnim2);
            Animation scaleAnim2 = new ScaleAnimation(1.0f, 4.0f, 1.0f, 1.0f, ex_center,0.0f);
            scaleAnim2.setDuration(150);
            animationSet2.addAnimation(scaleAnim2);
            animationSet2.setInterpolator(new AccelerateInterpolator(0.8f));
            mClipHolderLayout.setAnimation(animationSet2);
            animationSet2.start();
        } else if(!isLong && isThumbnailExpanded){
            isThumbnailExpanded = false;

            mTrimSeekBar.expandRange(range[0], range[1], isLong, t, position);

            // Uses the same pivot as on expand, so the strips shrink back toward the touched
            // point.
            long ex_center = (long) mExpandClipHolderLayout.getWidth() * (position - range[0]) / mTotalClipTime;

            /* main show */
            mClipHolderLayout.setVisibility(View.VISIBLE);

            AnimationSet animationSet1 = new AnimationSet(true);
            Animation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
            alphaAnim.setDuration(150);
            animationSet1.addAnimation(alphaAnim);
            Animation scaleAnim = new ScaleAnimation(4.0f, 1.0f, 1.0f, 1.0f, ex_center,0.0f);
            scaleAnim.setDuration(150);
            animationSet1.addAnimation(scaleAnim);
            animationSet1.setInterpolator(new AccelerateInterpolator(0.8f));
            mClipHolderLayout.setAnimation(animationSet1);
            animationSet1.start();

            AnimationSet animationSet2 = new AnimationSet(true);
            Animation alphaAnim2 = new AlphaAnimation(1.0f, 0.0f);
            alphaAnim2.setDuration(150);
            alphaAnim2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }
                @Override
                public void onAnimationRepeat(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mExpandClipHolderLayout.setVisibility(View.INVISIBLE);
                    listener.onExpandDone(mTrimSeekBar);
                }
            });
            animationSet2.addAnimation(alphaAnim2);
            Animation scaleAnim2 = new ScaleAnimation(1.0f, 0.25f, 1.0f, 1.0f, ex_center,0.0f);
            scaleAnim2.setDuration(150);
            animationSet2.addAnimation(scaleAnim2);
            animationSet2.setInterpolator(new AccelerateInterpolator(0.8f));
            mExpandClipHolderLayout.setAnimation(animationSet2);
            animationSet2.start();
        }
    }

    /**
     * Marks the thumbnails as present. If no trim animation is running, the cross-fade runs now;
     * otherwise the end of that animation runs it.
     */
    public void setThumbnails(ArrayList<VEThumbnailData> vetData) {
        if (mClipHolderLayout != null) {
            mClipHolderLayout.setThumbnails(vetData);
            mIsSetThumbnail = true;
            if (!mIsTrimAnimShowing) {
                //all anim done, doTrim Anim
                VInternalLog.d(TAG, "anim done. change anim");
                doTrimThumbnailChangeAnimation();
            }
        }
    }

    /**
     * Gives the zoomed holder only the window [start, end] before handing it the thumbnails.
     */
    private void setExpandThumbnails(ArrayList<VEThumbnailData> vetData, int start, int end) {
        mExpandClipHolderLayout.setRange(start, end);
        mExpandClipHolderLayout.setThumbnails(vetData);
    }

    public void setTrimListener(VETrimSeekBar.OnTrimSeekBarChangeListener listener) {
        mListener = listener;
        mTrimSeekBar.setOnTrimSeekBarChangeListener(listener);
    }

    public void setTrimEndPos(int endValue) {
        mTrimSeekBar.setEndValue(endValue);
    }

    public void setTrimStartPos(int startValue) {
        mTrimSeekBar.setStartValue(startValue);
    }

    public void setTrimPlayPos(int startValue) {
        mTrimSeekBar.setPlayValue(startValue);
    }

    public void setTrimMode(boolean mode) {
        mIsTrimming = mode;
        if (mTrimSeekBar != null) {
            mTrimSeekBar.setTrimMode(mode);
        }
    }

    /**
     * Resets the seek bar to range and takes the total from the range's length; for example,
     * [1000, 5000] gives 4000.
     */
    public void setTrimBarClear(int[] range) {
        mTrimSeekBar.clear(range);
        mTotalClipTime = range[1] - range[0];
    }

    public void setThumbnailRange(int[] range) {
        mClipHolderLayout.setRange(range[0], range[1]);
    }

    /**
     * Emptying the strip makes isNeedThumbnailLoading true again once layout is ready.
     */
    public void removeAllThumbnail() {
        VInternalLog.d(TAG, "removeAllThumbnail");
        mClipHolderLayout.removeAllViews();
        mIsSetThumbnail = false;
    }

    /**
     * Freezes the current strip as a bitmap, so the old thumbnails stay visible while the seek bar
     * animates and new ones load. The caller's listener receives onAnimationEnd with a null
     * animation, and the cross-fade follows if thumbnails have already arrived.
     */
    public void doTrimAnimation(final Animation.AnimationListener listener, boolean focus) {
        VInternalLog.d(TAG, "doTrimAnim");
        mIsTrimAnimShowing = true;
        mTrimSeekBar.removeBubble();

        // The drawing cache must be built before getDrawingCache returns the snapshot; it is
        // destroyed when the cross-fade ends.
        mClipHolderLayout.buildDrawingCache();
        mThumbnailCapture = mClipHolderLayout.getDrawingCache();

        mThumbnailCaptureImageView = new ImageView(mContext.getApplicationContext());
        mThumbnailCaptureImageView.setImageBitmap(mThumbnailCapture);

        mThumbnailsCaptureImageViewLayout.addView(mThumbnailCaptureImageView);
        // FIT_XY stretches the snapshot over the capture layout, which shares the strip's margins
        // from setmargin.
        mThumbnailCaptureImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        mThumbnailsCaptureImageViewLayout.setVisibility(View.VISIBLE);
        mClipHolderLayout.setVisibility(View.INVISIBLE);

        Animation.AnimationListener anim_listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {}

            @Override
            public void onAnimationRepeat(Animation arg0) {}

            @Override
            public void onAnimationEnd(Animation arg0) {
                listener.onAnimationEnd(null);
                // Clearing the flag before the check below means a setThumbnails call arriving
                // later will run the cross-fade itself.
                mIsTrimAnimShowing = false;
                if (mIsSetThumbnail) {
                    VInternalLog.d(TAG, "thumbnail set done. change anim");
                    doTrimThumbnailChangeAnimation();
                }
            }
        };
        mTrimSeekBar.doTrimAnimation(anim_listener, focus);
    }

    /**
     * Cross-fades over 300 ms: the snapshot layer fades out while the live strip fades in. When
     * the fade-out ends, the snapshot layer is hidden and emptied, the drawing cache is destroyed
     * and the bitmap references are dropped.
     */
    private void doTrimThumbnailChangeAnimation() {
        VInternalLog.d(TAG, "doTrimThumbnailChangeAnimation");
        Animation animation_out = new AlphaAnimation(1.0f, 0.0f);
        animation_out.setDuration(300);
        animation_out.setInterpolator(new AccelerateInterpolator(0.8f));
        animation_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {}

            @Override
            public void onAnimationRepeat(Animation arg0) {}

            @Override
            public void onAnimationEnd(Animation arg0) {
                mThumbnailsCaptureImageViewLayout
                        .setVisibility(View.INVISIBLE);
                mClipHolderLayout.destroyDrawingCache();
                mThumbnailsCaptureImageViewLayout.removeAllViews();
                mThumbnailCaptureImageView = null;
                mThumbnailCapture = null;
            }
        });

        mThumbnailsCaptureImageViewLayout.setAnimation(animation_out);

        Animation animation_in = new AlphaAnimation(0.0f, 1.0f);
        animation_in.setDuration(300);
        animation_in.setInterpolator(new AccelerateInterpolator(0.8f));

        mClipHolderLayout.setAnimation(animation_in);
        // Made visible again here because doTrimAnimation hid it.
        mClipHolderLayout.setVisibility(View.VISIBLE);
        animation_out.start();
        animation_in.start();
    }

    /**
     * Reads the trim state from editData. The trimmed duration becomes the total used by the zoom
     * math, and the front and rear trim positions set the range of both the seek bar and the
     * strip. The start, end and play positions are applied only when they are not -1.
     */
    public void setupTrimBar(VEEditData editData) {
        mTotalClipTime = editData.getTrimBarInfo().getTrimmedDuration();
        int startPos = editData.getTrimBarInfo().getTrimStartPos();
        int endPos = editData.getTrimBarInfo().getTrimEndPos();
        int playPos = editData.getTrimBarInfo().getTrimPlayPos();
        int frontTrim = editData.getTrimBarInfo().getFrontTrimPos();
        int rearTrim = editData.getTrimBarInfo().getRearTrimPos();

        VInternalLog.d(TAG, "mTotalClipTime:" + mTotalClipTime);
        VInternalLog.d(TAG, "startPos:" + startPos);
        VInternalLog.d(TAG, "endPos:" + endPos);
        VInternalLog.d(TAG, "playPos:" + playPos);
        VInternalLog.d(TAG, "frontTrim:" + frontTrim);
        VInternalLog.d(TAG, "rearTrim:" + rearTrim);
        VInternalLog.d(TAG, "CalcuratedDuration:" + editData.getRequestInfo().getCalcuratedDuration());

        mTrimSeekBar.setRange(frontTrim, rearTrim);
        mTrimSeekBar.setLimitMode(editData.getRequestInfo().isLimitMode());
        mTrimSeekBar.setDurationLimit(editData.getRequestInfo().getCalcuratedDuration());
        mClipHolderLayout.setRange(frontTrim, rearTrim);

        // A value of -1 leaves the seek bar's current value in place.
        if(startPos != -1) {
            mTrimSeekBar.setStartValue(startPos);
        }
        if(endPos != -1) {
            mTrimSeekBar.setEndValue(endPos);
        }
        if(playPos != -1) {
            mTrimSeekBar.setPlayValue(playPos);
        }
    }

    /**
     * Releases the seek bar's resources and empties both thumbnail holders.
     */
    public void doRecycle() {
        mTrimSeekBar.doRecycle();
        mClipHolderLayout.removeAllViews();
        mExpandClipHolderLayout.removeAllViews();
    }

    public void setTrimBarEnabled(boolean enabled) {
        if(mTrimSeekBar != null) {
            mTrimSeekBar.setEnabled(enabled);
        }
    }

    public VETrimSeekBar getTrimBar() {
        return mTrimSeekBar;
    }

    public void setTrimPreviewShow(boolean isOpen, boolean showAnim) {
        if(mTrimSeekBar != null) {
            mTrimSeekBar.setPreviewShow(isOpen, showAnim);
        }
    }

    public void setFocus(int flag) {
        mTrimSeekBar.setFocus(flag);
    }

    /**
     * Each instance has its own list. Each layout overwrites its Rect with this view's bounds
     * just before passing it on.
     */
    private final List<Rect> mGestureExclusionRects = Collections.singletonList(new Rect());
    @TargetApi(29)
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The rect covers this whole view in its own coordinates. On API 29 and above, this keeps
        // system edge gestures from taking drags that start on the trim bar.
        mGestureExclusionRects.get(0).set(0, 0, right - left, bottom - top);
        if (Build.VERSION.SDK_INT >= 29) {
            setSystemGestureExclusionRects(mGestureExclusionRects);
        }

    }

    /**
     * Called once per expand or collapse, when the outgoing strip finishes fading out.
     */
    public interface onExpandDoneListener {
        void onExpandDone(VETrimSeekBar seek);
    }
}
