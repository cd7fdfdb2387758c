/*
 * Wraps a trim seek bar and two thumbnail strips, a normal one and a zoomed one, in one layout
 * inflated at construction. It keeps the strips' side margins lined up with the seek bar handles
 * and runs the animations that switch between the strips. A host sets a trim listener, feeds clip
 * timing through setupTrimBar or setTrimBarClear, and loads thumbnails once the first non-zero
 * layout reports readiness. On a trim change the current strip is frozen as a snapshot while the
 * seek bar animates, then cross-faded to the new thumbnails once both the animation and the
 * thumbnails are in. setExpand zooms the strip into a fixed-width time window around a position
 * and back out.
 */
package com.lge.videostudio.fragment.gadget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import com.lge.videostudio.engine.VEClipData;
import com.lge.videostudio.engine.VEThumbnailData;
import com.lge.videostudio.engine.data.VEEditData;
import com.lge.videostudio.util.VLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every touch on this layout goes to the seek bar. A set of flags coordinates the snapshot
 * handshake between doTrimAnimation, setThumbnails and the cross-fade, and isAnimationDoing
 * reports whether either animation is running.
 */
@SuppressWarnings("deprecation")
public class VEPinchScrollView extends RelativeLayout {

    public static final String TAG = "VEPinchScrollView";
    private Context mContext;
    private ViewGroup mRootViewGroup;

    private VETrimSeekBar mTrimSeekBar;
    private VETrimSeekBar.OnTrimSeekBarChangeListener mListener;
    private VEThumbnailHolder mClipHolderLayout;
    private VEThumbnailHolder mExpandClipHolderLayout;

    private ArrayList<VEClipData> mClipArr;
    public static final int THUMBNAIL_WIDTH = 200;
    public static final int TIME_DIVIDER_SPAN = 10;
    public static final int TIME_DIVIDER_NORMAL = 50;
    public static final int TIME_DIVIDER_REDUCT = 80;
    public static final int TIME_DIVIDER_PADDING = 1000;
    /**
     * Pixel width of the normal left handle bitmap, measured once in init. setmargin adds it to
     * the side padding so the thumbnail strips begin where the handle ends.
     */
    private float mThumbImageWidth;
    /**
     * Pixel width of the slomo handle bitmap; setmargin uses it for the clip holder only while
     * slomo detail control is active.
     */
    private float mSlomoThumbImageWidth;

    /**
     * End of the seek bar's 0..total range. setExpand does nothing while this is zero or negative,
     * and divides by it to map a position to a pixel.
     */
    private int mTotalClipTime;

    /**
     * Becomes true at the first global layout where the clip holder has a non-zero width and is
     * never reset afterwards.
     */
    private boolean mIsReadyToDrawThumbnail = false;
    /**
     * Set by setThumbnails and cleared by removeAllThumbnail. The trim animation's end callback
     * checks it to decide whether the cross-fade can start at that point.
     */
    private boolean mIsSetThumbnail = false;

    private float mSideBarPadding;
    private float mTrimBarPaddingPort;
    private float mTrimBarPaddingLand;

    //expand
    private boolean isThumbnailExpanded = false;

    /**
     * True from doTrimAnimation until the seek bar's animation ends. While it is true,
     * setThumbnails leaves the cross-fade to that end callback.
     */
    private boolean mIsTrimAnimShowing = false;
    private boolean mIsTrimming = false;

    private RelativeLayout mThumbnailLayout;
    private float mThumbnailBottomPadding;
    private boolean mIsCreateMovie = false;

    private ImageView mThumbnailCaptureImageView;
    private Bitmap mThumbnailCapture;
    private RelativeLayout mThumbnailsCaptureImageViewLayout;
    private boolean mIsThumbnailAnimationShowing = false;

    private boolean mIsSlomoMode = false;
    private boolean mIsSlomoControlling = false;

    public static enum MODE {
        REDUCT, NORMAL, SPAN
    }

    public VEPinchScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public VEPinchScrollView(Context context, AttributeSet attrs) {

        super(context, attrs);
        init(context);
    }

    public VEPinchScrollView(Context context) {

        super(context);
        init(context);
    }

    /**
     * The seek bar starts disabled, and its trim mode copies mIsTrimming, which stays false until
     * setTrimMode is called. All child lookups go through the inflated tree, which is then added
     * as this layout's child.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // root_view 위에 child_view를 붙임
        mRootViewGroup = (ViewGroup) li.inflate(R.layout.pinch_scroll_layout, null);
        mClipHolderLayout = (VEThumbnailHolder) mRootViewGroup.findViewById(R.id.clip_holder);
        mExpandClipHolderLayout = (VEThumbnailHolder) mRootViewGroup.findViewById(R.id.expand_clip_holder);

        mTrimSeekBar = (VETrimSeekBar) mRootViewGroup.findViewById(R.id.trim_seekbar);
        mTrimSeekBar.setEnabled(false);
        mTrimSeekBar.setTrimMode(mIsTrimming);

        mThumbnailLayout = (RelativeLayout) mRootViewGroup.findViewById(R.id.thumbnail_relative_layout);

        Resources resources = context.getResources();
        mThumbnailBottomPadding = resources
                .getDimensionPixelOffset(R.dimen.trim_thumbnail_clip_holder_margin_bottom);

        //anim
        mThumbnailsCaptureImageViewLayout = (RelativeLayout) mRootViewGroup.findViewById(R.id.capture_img_layout);

        mClipArr = new ArrayList<VEClipData>();

        mTrimBarPaddingLand = mContext.getResources().getDimension(
                R.dimen.bar_right_side_margin_landscape);

        mTrimBarPaddingPort = mContext.getResources().getDimension(
                R.dimen.bar_right_side_margin_portrait);

        // Both handle drawables are decoded only to read their widths and are recycled at once, so
        // no bitmap is kept.
        Bitmap stretchableBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.handler_vs_trim_left_normal);
        mThumbImageWidth = stretchableBitmap.getWidth();
        stretchableBitmap.recycle();

        Bitmap slomoStretchableBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.handler_vs_slomo_trim_frame_handle_l);
        mSlomoThumbImageWidth = slomoStretchableBitmap.getWidth();
        slomoStretchableBitmap.recycle();

        // The listener stays registered and runs on every global layout, but the flag lets it
        // notify only once, at the first pass where the holder has real width. setTrimListener
        // must already have run by then, because mListener is called directly.
        mClipHolderLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int clipHolderWidth = mClipHolderLayout.getWidth();
                if (clipHolderWidth != 0) {
                    if (!mIsReadyToDrawThumbnail) {
                        VLog.d(TAG, "width:" + clipHolderWidth);
                        mIsReadyToDrawThumbnail = true;
                        mListener.onTrimThumbnailBarReadyToDraw();
                    }
                }
            }
        });

        // Moving the seek bar to the front draws it and its handles over the strips.
        // setmargin(false) then applies the margins for the current orientation.
        mRootViewGroup.bringChildToFront(mTrimSeekBar);
        addView(mRootViewGroup);
        setmargin(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTrimSeekBar != null) {
            return mTrimSeekBar.deliveryTouchEventFromParent(event);
        }
        return false;
    }

    /**
     * True only when layout has already given the holder a width and no thumbnails are set, either
     * never set or cleared by removeAllThumbnail.
     */
    public boolean isNeedThumbnailLoading() {
        return !mIsSetThumbnail && mIsReadyToDrawThumbnail;
    }

    /**
     * Chooses a side padding for normal, create-movie or slomo mode. The seek bar takes the
     * padding as its left and right margin, while both holders and the capture layout take padding
     * plus handle width. For example, a 40px padding and a 24px handle inset the strips 64px on
     * each side, so they sit between the handles. Passing isRotate true selects the portrait
     * margin even when the configuration reports landscape.
     */
    public void setmargin(boolean isRotate) {
        if (!mIsSlomoMode) {
            if (mIsCreateMovie) {
                mSideBarPadding = getResources()
                        .getDimensionPixelSize(R.dimen.create_movie_trim_thumbnail_clip_holder_margin);
                mTrimSeekBar.setCreateMovieMargin();
            } else {
                if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        && !isRotate) {
                    mSideBarPadding = mTrimBarPaddingLand;
                } else {
                    mSideBarPadding = mTrimBarPaddingPort;
                }
            }
            LayoutParams seekbarParam = (LayoutParams) mTrimSeekBar.getLayoutParams();
            seekbarParam.rightMargin = (int) mSideBarPadding;
            seekbarParam.leftMargin = (int) mSideBarPadding;
            LayoutParams clipparam = (LayoutParams) mClipHolderLayout.getLayoutParams();
            clipparam.rightMargin = (int) (mSideBarPadding + mThumbImageWidth);
            clipparam.leftMargin = (int) (mSideBarPadding + mThumbImageWidth);
            LayoutParams expandClipparam = (LayoutParams) mExpandClipHolderLayout.getLayoutParams();
            expandClipparam.rightMargin = (int) (mSideBarPadding + mThumbImageWidth);
            expandClipparam.leftMargin = (int) (mSideBarPadding + mThumbImageWidth);
            LayoutParams animlayoutparam = (LayoutParams) mThumbnailsCaptureImageViewLayout.getLayoutParams();
            animlayoutparam.rightMargin = (int) (mSideBarPadding + mThumbImageWidth);
            animlayoutparam.leftMargin = (int) (mSideBarPadding + mThumbImageWidth);
            // Create-movie mode takes its bottom padding from its own dimension instead of the
            // stored mThumbnailBottomPadding.
            if (mIsCreateMovie) {
                mThumbnailLayout
                        .setPadding(
                                0,
                                0,
                                0,
                                getResources().getDimensionPixelSize(
                                        R.dimen.create_movie_trim_thumbnail_clip_holder_margin));
            } else {
                mThumbnailLayout.setPadding(0, 0, 0, (int) (mThumbnailBottomPadding));
            }
        } else {
            // In slomo mode the handle width is subtracted here and added back for the strips
            // below. The strip edge therefore lands exactly on the slomo margin dimension, while
            // the seek bar sits one handle width further out.
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    && !isRotate) {
                mSideBarPadding = mContext.getResources().getDimension(
                        R.dimen.slomo_seekbar_side_margin_land) - mThumbImageWidth;
            } else {
                mSideBarPadding = mContext.getResources().getDimension(
                        R.dimen.slomo_seekbar_side_margin_port) - mThumbImageWidth;
            }
            LayoutParams seekbarParam = (LayoutParams) mTrimSeekBar.getLayoutParams();
            seekbarParam.rightMargin = (int) mSideBarPadding;
            seekbarParam.leftMargin = (int) mSideBarPadding;
            LayoutParams clipparam = (LayoutParams) mClipHolderLayout.getLayoutParams();
            // While detail control is active, the clip holder is inset by the slomo handle width
            // so its edge follows the slomo handles. The expanded holder and the capture layout
            // keep the normal handle width.
            if (mIsSlomoControlling) {
                clipparam.rightMargin = (int) (mSideBarPadding + mSlomoThumbImageWidth);
                clipparam.leftMargin = (int) (mSideBarPadding + mSlomoThumbImageWidth);
            } else {
                clipparam.rightMargin = (int) (mSideBarPadding + mThumbImageWidth);
                clipparam.leftMargin = (int) (mSideBarPadding + mThumbImageWidth);
            }
            mClipHolderLayout.setLayoutParams(clipparam);
            LayoutParams expandClipparam = (LayoutParams) mExpandClipHolderLayout.getLayoutParams();
            expandClipparam.rightMargin = (int) (mSideBarPadding + mThumbImageWidth);
            expandClipparam.leftMargin = (int) (mSideBarPadding + mThumbImageWidth);
            LayoutParams animlayoutparam = (LayoutParams) mThumbnailsCaptureImageViewLayout.getLayoutParams();
            animlayoutparam.rightMargin = (int) (mSideBarPadding + mThumbImageWidth);
            animlayoutparam.leftMargin = (int) (mSideBarPadding + mThumbImageWidth);

            mThumbnailLayout.setPadding(0, 0, 0, (int) (mThumbnailBottomPadding));
        }
    }

    /**
     * isLong true zooms in and false zooms out. Each branch acts only from the opposite state and
     * only with a positive total, so repeating the same flag does nothing. range[0] is added to
     * the window bounds before they go to the expanded holder. expandListener receives the seek
     * bar after the outgoing strip has faded.
     */
    public void setExpand(boolean isLong, int pos, ArrayList<VEThumbnailData> thumbnailsArr,
            onExpandDoneListener expandListener, int[] range) {
        VLog.d(TAG, "setExpand:isLong:" + isLong + ", pos:" + pos);
        if ((mTotalClipTime > 0) && (isLong == true) && (isThumbnailExpanded == false)) {
            isThumbnailExpanded = true;
            // The window is always 10000 units wide and placed so pos sits at the same fraction of
            // the window as of the whole range. With total 40000 and pos 20000, start = 20000 -
            // 5000 = 15000 and end = 25000, so pos stays in the middle.
            int scaleRange = 10000;
            // The product is taken in long, so pos * 10000 cannot overflow int for positions above
            // 214748.
            int start = (int) (pos - ((long) pos * scaleRange) / mTotalClipTime);
            int end = start + scaleRange;

            // keep the expanded window inside the clip range
            int shift;
            // Shifting moves the whole window and keeps its width. The two branches are exclusive,
            // so only one side is corrected per call.
            if (start < 0) {
                shift = 0 - start;
                start = 0;
                end += shift;
            } else if (end > mTotalClipTime) {
                shift = end - mTotalClipTime;
                end = mTotalClipTime;
                start -= shift;
            }

            // The expanded holder gets bounds offset by range[0], while the seek bar gets the
            // window relative to its own 0..total range.
            setExpandThumbnails(thumbnailsArr, range[0] + start, range[0] + end);
            mTrimSeekBar.expandRange(start, end, isLong);

            mExpandClipHolderLayout.setVisibility(View.VISIBLE);

            long posOnSeekbar = (long) pos;
            // Pixel x of pos within the holder, used as the absolute pivot of every scale below so
            // the zoom grows out of the current position. A 1000px holder with pos 20000 of 40000
            // gives a pivot of 500.
            long scrollPos = (posOnSeekbar * mExpandClipHolderLayout.getWidth()) / mTotalClipTime;

            AnimationSet expandAnimSet = new AnimationSet(true);
            AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
            alphaAnim.setDuration(150);
            expandAnimSet.addAnimation(alphaAnim);
            // The zoomed strip widens from a quarter to full width while fading in. Over the same
            // 150 ms the old strip below widens to four times and fades out, so the two read as
            // one zoom about the pivot.
            ScaleAnimation scaleAnim = new ScaleAnimation(0.25f, 1.0f, 1.0f, 1.0f, scrollPos, 0);
            scaleAnim.setDuration(150);
            expandAnimSet.addAnimation(scaleAnim);
            expandAnimSet.setInterpolator(new AccelerateInterpolator(0.8f));

            mExpandClipHolderLayout.setAnimation(expandAnimSet);
            expandAnimSet.start();

            AnimationSet shiftAnimSet = new AnimationSet(true);
            AlphaAnimation alphaShiftAnim = new AlphaAnimation(1.0f, 0.0f);
            alphaShiftAnim.setDuration(150);
            alphaShiftAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                // The old strip is hidden only after its fade ends, and the caller then receives
                // the seek bar, whose range expandRange has already changed.
                @Override
                public void onAnimationEnd(Animation animation) {
                    mClipHolderLayout.setVisibility(View.INVISIBLE);
                    expandListener.onExpandDone(mTrimSeekBar);
                }
            });
            shiftAnimSet.addAnimation(alphaShiftAnim);
            ScaleAnimation createAnimationShift = new ScaleAnimation(1.0f, 4.0f, 1.0f, 1.0f, scrollPos, 0.0f);
            createAnimationShift.setDuration(150);
            shiftAnimSet.addAnimation(createAnimationShift);
            shiftAnimSet.setInterpolator(new AccelerateInterpolator(0.8f));

            mClipHolderLayout.setAnimation(shiftAnimSet);
            shiftAnimSet.start();
        } else if ((mTotalClipTime > 0) && (isLong == false) && (isThumbnailExpanded == true)) {
            isThumbnailExpanded = false;

            mTrimSeekBar.expandRange(0, mTotalClipTime, isLong);

            long posOnSeekbar = (long) pos;
            long scrollPos = (mExpandClipHolderLayout.getWidth() * posOnSeekbar) / mTotalClipTime;
            mClipHolderLayout.setVisibility(View.VISIBLE);

            AnimationSet expandAnimSetInverse = new AnimationSet(true);
            AlphaAnimation alphaAnimInverse = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimInverse.setDuration(150);
            expandAnimSetInverse.addAnimation(alphaAnimInverse);
            ScaleAnimation scaleAnimInverse = new ScaleAnimation(4.0f, 1.0f, 1.0f, 1.0f, scrollPos, 0.0f);
            scaleAnimInverse.setDuration(150);
            expandAnimSetInverse.addAnimation(scaleAnimInverse);
            expandAnimSetInverse.setInterpolator(new AccelerateInterpolator(0.8f));

            mClipHolderLayout.setAnimation(expandAnimSetInverse);
            expandAnimSetInverse.start();

            AnimationSet shiftAnimSetInverse = new AnimationSet(true);
            AlphaAnimation alphaShiftAnimInver = new AlphaAnimation(1.0f, 0.0f);
            alphaShiftAnimInver.setDuration(150);
            alphaShiftAnimInver.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mExpandClipHolderLayout.setVisibility(View.INVISIBLE);
                    expandListener.onExpandDone(mTrimSeekBar);
                }
            });
            shiftAnimSetInverse.addAnimation(alphaShiftAnimInver);
            ScaleAnimation createAnimationShiftInver = new ScaleAnimation(1.0f, 0.25f, 1.0f, 1.0f, scrollPos, 0.0f);
            createAnimationShiftInver.setDuration(150);
            shiftAnimSetInverse.addAnimation(createAnimationShiftInver);
            shiftAnimSetInverse.setInterpolator(new AccelerateInterpolator(0.8f));

            mExpandClipHolderLayout.setAnimation(shiftAnimSetInverse);
            shiftAnimSetInverse.start();
        }
    }

    /**
     * Whichever of setThumbnails and the trim animation's end comes second starts the cross-fade.
     * If the trim animation is still running, its end callback sees mIsSetThumbnail and starts it
     * instead.
     */
    public void setThumbnails(ArrayList<VEThumbnailData> thumbnailsArr) {
        if (mClipHolderLayout != null) {
            mClipHolderLayout.setThumbnails(thumbnailsArr);
            mIsSetThumbnail = true;
            if (!mIsTrimAnimShowing) {
                VLog.d(TAG, "anim done. change anim");
                doTrimThumbnailChangeAnimation();
            }
        }
    }

    /**
     * Called only from setExpand with absolute window bounds; the range is applied before the
     * thumbnails are handed over.
     */
    private void setExpandThumbnails(ArrayList<VEThumbnailData> thumbnailsArr, int range_start, int range_end) {
        mExpandClipHolderLayout.setRange(range_start, range_end);
        mExpandClipHolderLayout.setThumbnails(thumbnailsArr);
    }

    public static interface onExpandDoneListener {
        public void onExpandDone(VETrimSeekBar rangeSeekbar);
    }

    /**
     * The same listener receives this view's readiness callback and the seek bar's change events.
     */
    public void setTrimListener(VETrimSeekBar.OnTrimSeekBarChangeListener listener) {
        mListener = listener;
        mTrimSeekBar.setOnTrimSeekBarChangeListener(mListener);
    }

    public void setTrimEndPos(int endPos) {
        mTrimSeekBar.setEndValue(endPos);
    }

    public void setTrimStartPos(int startPos) {
        mTrimSeekBar.setStartValue(startPos);
    }

    public void setTrimPlayPos(int playPos) {
        mTrimSeekBar.setPlayValue(playPos);
    }

    public void setTrimMode(boolean isTrimming) {
        mIsTrimming = isTrimming;
        if (mTrimSeekBar != null) {
            mTrimSeekBar.setTrimMode(mIsTrimming);
        }
    }

    /**
     * Resets the seek bar to the new total and stores that total for setExpand; thumbnails are
     * left as they are.
     */
    public void setTrimBarClear(int totalTime) {
        mTrimSeekBar.clear(totalTime);
        mTotalClipTime = totalTime;
    }

    /**
     * range[0] and range[1] become the clip holder's start and end.
     */
    public void setThumbnailRange(int[] range) {
        mClipHolderLayout.setRange(range[0], range[1]);
    }

    /**
     * Clearing mIsSetThumbnail lets isNeedThumbnailLoading report true again, and a later
     * setThumbnails starts a fresh cross-fade.
     */
    public void removeAllThumbnail() {
        VLog.d(TAG, "removeAllThumbnail");
        mClipArr.clear();
        mClipHolderLayout.removeAllViews();
        mIsSetThumbnail = false;
    }

    /**
     * Freezes the current strip as an image. The holder's drawing cache is shown in a new
     * ImageView stretched over the capture layout and the real holder is hidden, so the visible
     * strip stays the same while new thumbnails load. The seek bar then runs its own trim
     * animation with the wrapper listener below.
     */
    public void doTrimAnimation(final Animation.AnimationListener animationListener, boolean isPlayingOngoing) {

        VLog.d(TAG, "doTrimAnim");
        mIsTrimAnimShowing = true;

        mTrimSeekBar.removeBubble();

        mClipHolderLayout.buildDrawingCache();
        mThumbnailCapture = mClipHolderLayout.getDrawingCache();
        mThumbnailCaptureImageView = new ImageView(mContext);
        mThumbnailCaptureImageView.setImageBitmap(mThumbnailCapture);
        mThumbnailsCaptureImageViewLayout.addView(mThumbnailCaptureImageView);
        mThumbnailCaptureImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mThumbnailsCaptureImageViewLayout.setVisibility(View.VISIBLE);
        mClipHolderLayout.setVisibility(View.INVISIBLE);

        Animation.AnimationListener listener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // The caller's listener is told only about the end, and receives a null animation. If
            // thumbnails have already arrived, the cross-fade starts here; otherwise setThumbnails
            // starts it later.
            @Override
            public void onAnimationEnd(Animation animation) {
                animationListener.onAnimationEnd(null);
                mIsTrimAnimShowing = false;
                if (mIsSetThumbnail) {
                    VLog.d(TAG, "thumbnail set done. change anim");
                    doTrimThumbnailChangeAnimation();
                }
            }
        };
        mTrimSeekBar.doTrimAnimation(listener, isPlayingOngoing);
    }

    /**
     * Fades the snapshot out and the real holder in together over 300 ms. When the fade ends, the
     * capture layout is hidden and emptied, the drawing cache is destroyed and the snapshot
     * references are dropped, so the next doTrimAnimation builds a fresh capture.
     */
    private void doTrimThumbnailChangeAnimation() {
        VLog.d(TAG, "doTrimThumbnailChangeAnimation");
        mIsThumbnailAnimationShowing = true;
        Animation hideAnimSet = new AlphaAnimation(1.0f, 0.0f);
        hideAnimSet.setDuration(300);
        hideAnimSet.setInterpolator(new AccelerateInterpolator(0.8f));
        hideAnimSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mThumbnailsCaptureImageViewLayout.setVisibility(View.INVISIBLE);
                mClipHolderLayout.destroyDrawingCache();
                mThumbnailsCaptureImageViewLayout.removeAllViews();
                mThumbnailCaptureImageView = null;
                mThumbnailCapture = null;
                mIsThumbnailAnimationShowing = false;
            }
        });

        mThumbnailsCaptureImageViewLayout.setAnimation(hideAnimSet);
        Animation showAnimSet = new AlphaAnimation(0.0f, 1.0f);
        showAnimSet.setDuration(300);
        showAnimSet.setInterpolator(new AccelerateInterpolator(0.8f));

        mClipHolderLayout.setAnimation(showAnimSet);
        mClipHolderLayout.setVisibility(View.VISIBLE);

        hideAnimSet.start();
        showAnimSet.start();
    }

    /**
     * Each value of -1 means "not given" and leaves that seek bar value unchanged. The seek bar
     * range is 0..total, while the holder range uses the front and rear trim positions. A total of
     * -1 leaves both ranges untouched but is still stored, which makes setExpand do nothing.
     */
    public void setupTrimBar(VEEditData editData) {
        mTotalClipTime = editData.getTrimBarInfo().getTotalTrimRange();
        int startPos = editData.getTrimBarInfo().getTrimStartPos();
        int endPos = editData.getTrimBarInfo().getTrimEndPos();
        int playPos = editData.getTrimBarInfo().getTrimPlayPos();
        int frontTrim = editData.getTrimBarInfo().getFrontTrimPos();
        int rearTrim = editData.getTrimBarInfo().getRearTrimPos();
        int clipType = editData.getTrimBarInfo().getClipType();

        VLog.d(TAG, "mTotalClipTime:" + mTotalClipTime);
        VLog.d(TAG, "startPos:" + startPos);
        VLog.d(TAG, "endPos:" + endPos);
        VLog.d(TAG, "playPos:" + playPos);
        VLog.d(TAG, "frontTrim:" + frontTrim);
        VLog.d(TAG, "rearTrim:" + rearTrim);

        // clip type 1 is an image clip
        if (clipType == 1) {
            mTrimSeekBar.setIsDrawForImageClip(true);
        } else {
            mTrimSeekBar.setIsDrawForImageClip(false);
        }

        if (mTotalClipTime != -1) {
            mTrimSeekBar.setRange(0, mTotalClipTime);
            mClipHolderLayout.setRange(frontTrim, rearTrim);
        }
        if (startPos != -1) {
            mTrimSeekBar.setStartValue(startPos);
        }
        if (endPos != -1) {
            mTrimSeekBar.setEndValue(endPos);
        }
        if (playPos != -1) {
            mTrimSeekBar.setPlayValue(playPos);
        }
    }

    /**
     * Releases the seek bar's resources and the thumbnail views of both holders; the capture
     * layout is left as it is.
     */
    public void doRecycle() {
        mTrimSeekBar.doRecycle();
        mClipHolderLayout.removeAllViews();
        mExpandClipHolderLayout.removeAllViews();
    }

    public void setTrimBarEnabled(boolean isEnabled) {
        if (mTrimSeekBar != null) {
            mTrimSeekBar.setEnabled(isEnabled);
        }
    }

    public VETrimSeekBar getTrimBar() {
        return mTrimSeekBar;
    }

    public void setTrimBarTouchUp() {
        mTrimSeekBar.setTrimBarTouchUp();
    }

    public void setTrimPreviewShow(boolean isPlaying, boolean isPlayingLoading) {
        mTrimSeekBar.setPreviewShow(isPlaying, isPlayingLoading);
    }

    public void setFocus(int focustype) {
        mTrimSeekBar.setFocus(focustype);
    }

    /**
     * The flag is stored first because setmargin reads it to choose the create-movie margins.
     */
    public void setIsCreateMovie(boolean _isCreateMovie, boolean isRotation) {
        mIsCreateMovie = _isCreateMovie;
        setmargin(isRotation);
        mClipHolderLayout.setIsCreateMovie(mIsCreateMovie);
        mExpandClipHolderLayout.setIsCreateMovie(mIsCreateMovie);
    }

    /**
     * setmargin is not called here, so the slomo side margins apply only at the next setmargin
     * call, for example through setIsCreateMovie or setSlomoModeUsingDetailControl.
     */
    public void setIsSlomoMode(boolean isSlomo) {
        mIsSlomoMode = isSlomo;
        if (mTrimSeekBar != null) {
            mTrimSeekBar.setIsSlomoMode(isSlomo);
        }
        // Switches to the bottom padding of the chosen mode. setmargin later reuses this stored
        // value, so it stays in effect after this call.
        mThumbnailBottomPadding = mContext.getResources().getDimensionPixelOffset(isSlomo
                ? R.dimen.slomo_thumbnail_clip_holder_margin_bottom
                : R.dimen.trim_thumbnail_clip_holder_margin_bottom);
        mThumbnailLayout.setPadding(0, 0, 0, (int) mThumbnailBottomPadding);
    }

    /**
     * The flag is stored before setmargin so the clip holder gets the slomo handle inset. Entering
     * detail control also runs the cross-fade, which fades the clip holder in; leaving it does
     * not.
     */
    public void setSlomoModeUsingDetailControl(boolean isSlomoControlling, int startpos, boolean isRotation) {
        mIsSlomoControlling = isSlomoControlling;
        setmargin(isRotation);
        if (mTrimSeekBar != null) {
            mTrimSeekBar.setSlomoModeUsingDetailControl(isSlomoControlling, startpos);
        }

        if (isSlomoControlling) {
            doTrimThumbnailChangeAnimation();
        }
    }

    public void setAreaforSlomoDetailControl(int startx, int starty, int endx, int endy) {
        if (mTrimSeekBar != null) {
            mTrimSeekBar.setAreaforSlomoDetailControl(startx, starty, endx, endy);
        }
    }

    /**
     * True while either the seek bar trim animation or the snapshot cross-fade is running.
     */
    public boolean isAnimationDoing() {
        return mIsThumbnailAnimationShowing || mIsTrimAnimShowing;
    }

    /**
     * Each instance has its own rect, overwritten on each layout.
     */
    private final List<Rect> mGestureExclusionRects = Collections.singletonList(new Rect());

    /**
     * On API 29 and later, each layout resizes the single rect to the whole view in local
     * coordinates and hands it to the system, so system edge-swipe gestures are not taken over
     * this area. Reusing the same list avoids allocating on every layout.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mGestureExclusionRects.get(0).set(0, 0, right - left, bottom - top);
            setSystemGestureExclusionRects(mGestureExclusionRects);
        }
    }
}
