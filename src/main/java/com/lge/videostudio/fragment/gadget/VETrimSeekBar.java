/*
 * Implements an Android seek bar for trimming a clip. It draws a dimmed strip with a start and an
 * end handle, an optional play head and a faded marker. Under slomo detail control it instead
 * draws a pair of controller handles held between two guards. A touch goes from onTouchEvent, or
 * from deliveryTouchEventFromParent in parent coordinates, into handleTouchEvent; that method
 * picks the hit thumb with evalPressedThumb on down, moves it through trackTouchEvent and the
 * clamping setNormalized* setters on move and up, and reports each step to an
 * OnTrimSeekBarChangeListener. Every position is held twice, as a value in bar units and as a
 * normalized fraction used for drawing, and expandRange rebuilds the fractions from the values
 * after the range changes. Long presses arrive later as LongPressHandler messages, and
 * doTrimAnimation runs a background thread that posts steps to AnimHandler while touches are
 * blocked.
 */
package com.lge.videostudio.fragment.gadget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Animation;

import com.lge.videostudio.R;
import com.lge.videostudio.util.VLog;
import com.lge.videostudio.util.VToast;

import java.lang.ref.WeakReference;

/**
 * Uses the base range seek bar's absolute range, its conversions between values, fractions and
 * screen X, its side padding and its touch slop; this class adds the handles, the touch state
 * machine and the drawing.
 */
public class VETrimSeekBar extends VEBaseRangeSeekBar {
    public static final String TAG = "VETrimSeekBar";

    /**
     * START_PLAY and END_PLAY mark a touch that hits a trim handle and the play head at once, and
     * trackTouchEvent resolves them on the first move. RANGE is the strip strictly between start
     * and end. The CONTROL_* values are produced only while slomo detail control is on.
     */
    public enum Thumb {
        START, END, PLAY, RANGE, START_PLAY, END_PLAY,CONTROL_START, CONTROL_END, CONTROL_AREA
    }

    /**
     * Message codes for mLongPressHandler. The normal one is posted with a delay on down and is
     * removed once a drag starts. The moving one is sent at once when a dragging finger holds
     * still past the long-press timeout.
     */
    private static final int MSG_LONG_PRESS_NORMAL = 0;
    private static final int MSG_LONG_PRESS_WHILE_MOVING = 1;

    /**
     * Message codes for mAnimHandler. Each step code moves start and end by the deltas in its
     * Bundle. Each done code pins the final positions, clears mIsTrimAnimationShowing and calls
     * the animation listener.
     */
    private static final int WHAT_ANIMATION_EXPAND = 0;
    private static final int WHAT_ANIMATION_EXPAND_DONE = 1;
    private static final int WHAT_ANIMATION_PRESS= 2;
    private static final int WHAT_ANIMATION_PRESS_DONE = 3;

    // delegate(observer pattern) to notify start/end trim position
    private OnTrimSeekBarChangeListener mListner;
    /**
     * Paint for handle bitmaps. mDimPaint is reused for the dim rectangles and, under slomo
     * control, for the focused selection fill, so its colour is set again before each rectangle.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mDimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Decoded in init. The ForPhoto variants are drawn when mIsDrawForImageClip is set and the
     * Pressed ones while focused. mThumbPickImage is the bubble drawn at the top over the focused
     * handle.
     */
    private Bitmap mThumbLeftImage;
    private Bitmap mThumbLeftImageForPhoto;
    private Bitmap mThumbRightImage;
    private Bitmap mThumbRightImageForPhoto;
    private Bitmap mThumbPlayImage;
    private Bitmap mThumbLeftPressedImage;
    private Bitmap mThumbLeftPressedImageWithBubble;
    private Bitmap mThumbRightPressedImage;
    private Bitmap mThumbPickImage;
    private Bitmap mHandlerSlomoFrameLeft;
    private Bitmap mHandlerSlomoFrameRight;

    /**
     * Nine-patch frames that onDraw stretches to mSelectFrame or mSlomoBackgrounFrame.
     */
    private NinePatchDrawable mNormalFrameDrawable;
    private NinePatchDrawable mSelectFrameDrawable;
    private NinePatchDrawable mBackgroundFrameDrawable;

    /**
     * Positions in bar units, with -1 meaning unset until setRange fills them. They sit next to
     * the fractions so expandRange can recompute the fractions after the range changes, and
     * trackTouchEvent refreshes them after every drag step.
     */
    private int mIntStartValue = -1;
    private int mIntEndValue = -1;
    private int mIntPlayValue = -1;
    private int mIntMarkValue = -1;
    private int mIntControlStartValue = -1; // for slomo detail control - controller
    private int mIntControlEndValue = -1; // for slomo detail control - controller
    private int mIntControlLeftGuardValue = -1; // for slomo detail control - guard
    private int mIntControlRightGuardValue = -1; // for slomo detail control - guard

    /**
     * Thumb under the finger for the current gesture. It is null between gestures and after a
     * touch that missed every handle.
     */
    private Thumb mPressedThumb = null;
    private Thumb mBubbleFocusedThumb = null; //need to show bubble over the handler, put bubble in thumb picked up
    // image.

    private Rect mSelectFrame = new Rect();
    /**
     * Rectangles reused by every onDraw call; their bounds are rewritten before each draw.
     */
    private Rect mSlomoBackgrounFrame = new Rect();
    private Rect mLeftDim = new Rect();
    private Rect mRightDim = new Rect();

    /**
     * Handle width used for hit testing. init sets it from the left handle bitmap, and the slomo
     * setters swap in the slomo handle width.
     */
    private float mThumbWidth;
    /**
     * Border of the selection frame, added around the start and end positions when placing frames
     * and handles; it is zero while slomo control is on.
     */
    private float mSelectBoxThick;
    private float mThumbHeight;
    private float mThumbPlayHalfWidth;
    private float mThumbPlayfHeight;
    /**
     * X of the last touch applied to a RANGE drag. setNomalizedRangeValue shifts the range by the
     * distance from here, so it is set on down and updated after each range step.
     */
    private float mRangeX;


    /**
     * Set through setTrimMode. It selects the focused frame, lets RANGE moves be reported and
     * enables the bubble image.
     */
    private boolean mIsTrimming = false;
    /**
     * Becomes true once a gesture moves beyond the touch slop and stays true until up or cancel.
     * On up it decides between reporting a final value and treating the gesture as a tap.
     */
    private boolean mIsDragging = false;
    /**
     * Set by LongPressHandler and cleared on up, just before the long-press end callback.
     */
    private boolean mIsLongPressed = false;
    /**
     * Whether the play head is drawn and can be grabbed; evalPressedThumb returns PLAY, START_PLAY
     * or END_PLAY only while it is true.
     */
    private boolean mIsPreviewHandlerShow = false;
    private boolean mIsMarkerHandlerShow = false;
    /**
     * While true, onTouchEvent defers to the base class and deliveryTouchEventFromParent returns
     * false, so no handle moves during the trim animation.
     */
    private boolean mIsTrimAnimationShowing = false;
    /**
     * Passed to most listener callbacks. While true, a finger holding still during a drag does not
     * send the moving long press.
     */
    private boolean mIsExpanded;

    /**
     * Positions as fractions of the current range, 0 at the left end and 1 at the right, used for
     * drawing and hit testing. The trim setters clamp start and end into 0..1 and keep play
     * between them. expandRange assigns the fractions without that clamp, except for the guards.
     */
    private double mNormalizedStartValue;
    private double mNormalizedEndValue;
    private double mNormalizedPlayValue;
    private double mNormalizedMarkValue;
    private double mNormalizedControlStartValue;
    private double mNormalizedControlEndValue;
    private double mNormalizedLeftGuardValue;
    private double mNormalizedRightGuardValue;
    private int mDimColor;

    /**
     * Time and X of the previous move, used to turn each step into a seek speed.
     */
    private long mPreviousSeekTime;
    /**
     * Time and X where the dragging finger last came to rest; a new rest point starts when the
     * finger moves more than the slop away.
     */
    private long mStopTimeWhileMoving;
    private float mStopXWhileMoving;
    /**
     * Platform long-press delay in milliseconds, read once in init.
     */
    private int mLongPressTimeout;

    /**
     * Both are built with the no-argument Handler constructor, so they run on the looper of the
     * thread that creates the view. They hold the view only through a weak reference.
     */
    private Handler mLongPressHandler = new LongPressHandler(this);
    private Handler mAnimHandler = new AnimHandler(this);

    /**
     * Receives onAnimationEnd with a null Animation when the trim animation finishes.
     */
    private Animation.AnimationListener mTrimAnimationListener;
    /**
     * Bottom margins for the trim strip and for the play head; setCreateMovieMargin and
     * setIsSlomoMode replace the values init reads.
     */
    private float mTrimAreaBottomMargin;
    private float mPreviewHandlerBottomMargin;

    /**
     * Set by setFocus; it switches to the pressed handle images and the focused frame.
     */
    private boolean mIsFocused = false;
    /**
     * Image-clip mode: photo handle images are drawn, trackTouchEvent refuses to move START, END
     * or RANGE, and a toast explains this once per gesture.
     */
    private boolean mIsDrawForImageClip = false;

    /**
     * mToShowToastForImageClip is armed on a down over START or END in image-clip mode. The toast
     * fires on a later move, once the pressed thumb has been cleared.
     * mIsAlreadyShowToastForImageClip stops it repeating until up.
     */
    private boolean mIsAlreadyShowToastForImageClip = false;
    private boolean mToShowToastForImageClip = false;

    /**
     * Draws the marker head at alpha 126 of 255, roughly half opaque.
     */
    private Paint mMarkerAlphaPaint;
    /**
     * In slomo mode the bubble and tap-to-seek also need mIsShowThumb, and the play head is drawn
     * while the thumb is shown and mTouchUp is unset.
     */
    private boolean mIsSlomoMode = false;

    /**
     * Sizes of the slomo controller frame, its inner bound line and its handles; the first two are
     * read in init.
     */
    private float mSlomoControllerThick;
    private float mSlomoBoundLineThick;
    /**
     * Slomo detail control: hit testing returns only CONTROL_* thumbs, and onDraw shows guards and
     * controllers instead of trim handles.
     */
    private boolean mIsSlomoControlling = false;
    private float mHandlerSlomoWidth;
    private int mSlomoFocusColor;
    /**
     * Id passed back unchanged to onTrimControllerChanged.
     */
    private int mControllerId;
    private boolean mIsShowThumb = false;
    private boolean mTouchUp = false;
    /**
     * Space left of the start position when photo handles are drawn: the photo handle width plus
     * the frame border.
     */
    protected float mSidePaddingForImageClip;

    public VETrimSeekBar(Context context) {
        super(context);
    }

    public VETrimSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VETrimSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Fills only positions still at -1 with the new range ends, so values set before the range are
     * kept. The mark value and the guards are not filled here.
     */
    @Override
    public void setRange(int min, int max) {

        super.setRange(min, max);

        if (mIntStartValue == -1) mIntStartValue = mAbsoluteMinValue;
        if (mIntEndValue == -1) mIntEndValue = mAbsoluteMaxValue;
        if (mIntPlayValue == -1) mIntPlayValue = mAbsoluteMinValue;
        if (mIntControlStartValue == -1) mIntControlStartValue = mAbsoluteMinValue;
        if (mIntControlEndValue == -1) mIntControlEndValue = mAbsoluteMaxValue;
        //redraw whole
        invalidate();
    }

    /**
     * Resets to the whole clip with trimming off and the marker hidden. The clamping setters force
     * start to 0 and end to 1 whatever the previous fractions were.
     */
    @Override
    public void clear(int duration) {

        super.clear(duration);

        mIsTrimming = false;
        mIsMarkerHandlerShow = false;
        mIntStartValue = 0;
        mIntEndValue = duration;
        mIntPlayValue = 0;
        mIntMarkValue = 0;
        setNormalizedStartValue(0);
        setNormalizedPlayValue(0);
        setNormalizedEndValue(1);

    }

    public void setTrimMode(boolean isTrimming) {
        mIsTrimming = isTrimming;
    }

    /**
     * Each setter stores the raw value and passes its fraction through the matching clamping
     * setter. The stored int can therefore differ from what getSelected* returns when clamping
     * applies.
     */
    public void setStartValue(int startValue) {
        mIntStartValue = startValue;
        setNormalizedStartValue(getValueToNormalize(startValue));
    }

    public void setPlayValue(int playValue) {
        mIntPlayValue = playValue;
        setNormalizedPlayValue(getValueToNormalize(playValue));
    }
    /**
     * Controllers are clamped between the current guards, so they depend on the guards being set
     * first; setAreaforSlomoDetailControl follows that order.
     */
    public void setControlStartValue(int startValue) {
        mIntControlStartValue = startValue;
        setNormalizedControlStartValue(getValueToNormalize(startValue));
    }
    public void setControlEndValue(int endValue) {
        mIntControlEndValue = endValue;
        setNormalizedControlEndValue(getValueToNormalize(endValue));
    }

    /**
     * Guards keep at least 1000 units between each other; see setNormalizedControlLeftGuardValue.
     */
    public void setControlLeftGuardValue(int startValue) {
        mIntControlLeftGuardValue = startValue;
        setNormalizedControlLeftGuardValue(getValueToNormalize(startValue));
    }
    public void setControlRightGuardValue(int endValue) {
        mIntControlRightGuardValue = endValue;
        setNormalizedControlRightGuardValue(getValueToNormalize(endValue));
    }

    public void setEndValue(int endValue) {
        mIntEndValue = endValue;
        setNormalizedEndValue(getValueToNormalize(endValue));
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {

        super.init(context, attrs);

        mSlomoBoundLineThick = context.getResources().getDimensionPixelOffset(
                R.dimen.slomo_frame_view_bound_line_thick);

        mTrimAreaBottomMargin = context.getResources().getDimensionPixelOffset(
                R.dimen.trim_thumbnail_clip_holder_margin_bottom);
        mPreviewHandlerBottomMargin = context.getResources().getDimensionPixelOffset(
                R.dimen.trim_preview_handler_margin_bottom);

        // Handle bitmaps are decoded once here. Their sizes fix the hit width, the side padding
        // and the heights used by onMeasure and onDraw, so both need init to have run.
        mThumbLeftImage = BitmapFactory.decodeResource(mResource,
                R.drawable.handler_vs_trim_left_normal);
        mThumbLeftPressedImage = BitmapFactory.decodeResource(mResource,
                R.drawable.handler_vs_trim_left_focused);
        mThumbRightImage = BitmapFactory.decodeResource(mResource,
                R.drawable.handler_vs_trim_right_normal);
        mThumbRightPressedImage = BitmapFactory.decodeResource(mResource,
                R.drawable.handler_vs_trim_right_focused);
        mThumbPickImage = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_focused);
        mThumbLeftPressedImageWithBubble = BitmapFactory.decodeResource(mResource,
                R.drawable.handler_vs_trim_left_02_sel);
        mThumbLeftImageForPhoto = BitmapFactory.decodeResource(mResource,
                R.drawable.handler_vs_trim_create_left_normal);
        mThumbRightImageForPhoto = BitmapFactory.decodeResource(mResource,
                R.drawable.handler_vs_trim_create_right_normal);

        mNormalFrameDrawable = (NinePatchDrawable) mResource.getDrawable(
                R.drawable.handler_vs_trim_bar_normal, null);
        mSelectFrameDrawable = (NinePatchDrawable) mResource.getDrawable(
                R.drawable.handler_vs_trim_bar_focused, null);
        mBackgroundFrameDrawable = (NinePatchDrawable) mResource.getDrawable(
                R.drawable.handler_vs_slomo_frameview_trim, null);
        mThumbPlayImage = BitmapFactory.decodeResource(mResource,
                R.drawable.handler_vs_trim_playing);
        mHandlerSlomoFrameLeft = BitmapFactory.decodeResource(mResource,
                R.drawable.handler_vs_slomo_trim_frame_handle_l);
        mHandlerSlomoFrameRight = BitmapFactory.decodeResource(mResource,
                R.drawable.handler_vs_slomo_trim_frame_handle_r);


        // Every decoded bitmap is also added to the base class list mBitmapArr.
        mBitmapArr.add(mThumbLeftImage);
        mBitmapArr.add(mThumbLeftPressedImage);
        mBitmapArr.add(mThumbRightImage);
        mBitmapArr.add(mThumbRightPressedImage);
        mBitmapArr.add(mThumbPlayImage);
        mBitmapArr.add(mThumbPickImage);
        mBitmapArr.add(mThumbLeftPressedImageWithBubble);
        mBitmapArr.add(mThumbLeftImageForPhoto);
        mBitmapArr.add(mThumbRightImageForPhoto);
        mBitmapArr.add(mHandlerSlomoFrameLeft);
        mBitmapArr.add(mHandlerSlomoFrameRight);
        mDimColor = mResource.getColor(R.color.trim_thumbnail_dim_color, null);
        mSlomoFocusColor = mResource.getColor(R.color.slomo_thumbnail_dim_color, null);

        mThumbWidth = mThumbLeftImage.getWidth();
        mSelectBoxThick = mContext.getResources().getDimension(
                R.dimen.trim_seekbar_select_box_thick);
        mSlomoControllerThick = mContext.getResources().getDimension(
                R.dimen.slomo_frame_view_select_box_thick);
        // Side padding is the handle plus the frame border; for example, a 30 px handle and a 4 px
        // border leave 34 px before position 0.
        mSidePadding = mThumbWidth + mSelectBoxThick;
        mSidePaddingForImageClip = mThumbLeftImageForPhoto.getWidth() + mSelectBoxThick;
        mThumbHeight = mThumbLeftImage.getHeight();
        // Half width, so the play head bitmap is centred on its position.
        mThumbPlayHalfWidth = mThumbPlayImage.getWidth() * 0.5f;
        mHandlerSlomoWidth = mHandlerSlomoFrameLeft.getWidth();
        mThumbPlayfHeight = mThumbPlayImage.getHeight();

        mNormalizedStartValue = 0;
        mNormalizedPlayValue = 0;
        mNormalizedEndValue = 1;
        mNormalizedStartValue = 0;
        mNormalizedEndValue = 1;

        mLongPressTimeout = ViewConfiguration.getLongPressTimeout();

        mMarkerAlphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMarkerAlphaPaint.setAlpha(126);
    }

    /**
     * Converts the fractions back to bar units, so these getters reflect clamping and drags, which
     * the mInt* fields pick up only after trackTouchEvent.
     */
    public int getSelectedStartValue() {
        return normalizedToValue(mNormalizedStartValue);
    }

    public int getSelectedEndValue() {
        return normalizedToValue(mNormalizedEndValue);
    }

    public int getSelectedPlayValue() {
        return normalizedToValue(mNormalizedPlayValue);
    }

    public int getSelectedControlStartValue() {
        return normalizedToValue(mNormalizedControlStartValue);
    }

    public int getSelectedControlEndValue() {
        return normalizedToValue(mNormalizedControlEndValue);
    }
    public int getSelectedLeftGuardValue() {
        return normalizedToValue(mNormalizedLeftGuardValue);
    }
    public int getSelectedRightGuardValue() {
        return normalizedToValue(mNormalizedRightGuardValue);
    }

    /**
     * X for a bubble over the start handle: the start position moved left by half of the handle
     * width plus the border, which is the middle of the left handle while mSidePadding equals that
     * sum. getEndValueXForBubble mirrors this to the right.
     */
    public float getStartValueXForBubble() {
        return normalizedToScreen(mNormalizedStartValue) - (mThumbWidth + mSelectBoxThick) / 2;
    }

    public float getEndValueXForBubble() {
        return normalizedToScreen(mNormalizedEndValue) + (mThumbWidth + mSelectBoxThick) / 2;
    }

    public void setOnTrimSeekBarChangeListener(OnTrimSeekBarChangeListener listener) {
        this.mListner = listener;
    }

    /**
     * Shared by onTouchEvent and deliveryTouchEventFromParent, which both pass X already in bar
     * coordinates. It always returns true, so a gesture is consumed even when no thumb was hit.
     */
    private boolean handleTouchEvent(int action, float drawnX, long eventTime) {

        // Masking removes the pointer index bits, so the secondary-pointer actions fall through to
        // the default case.
        int maskedAction = action & MotionEvent.ACTION_MASK;
        switch (maskedAction) {
            // Every reference point starts at the down X, so the first move measures from the
            // press.
            case MotionEvent.ACTION_DOWN:
                // remember position where finger is pressed
                mDownMotionX = drawnX;
                mRangeX = mDownMotionX;
                mPreviousSeekPosX = mDownMotionX;
                mStopXWhileMoving = mDownMotionX;

                mPreviousSeekTime = eventTime;
                mStopTimeWhileMoving = eventTime;

                // evaluate which thumb pressed
                mPressedThumb = evalPressedThumb(mDownMotionX);
                // Armed before the enabled check, and only for image clips.
                if (mIsDrawForImageClip &&
                        !mIsAlreadyShowToastForImageClip && (Thumb.START.equals(mPressedThumb) ||
                        Thumb.END.equals(mPressedThumb)))
                    mToShowToastForImageClip = true;

                // A disabled bar keeps only the play head and the range: a hit on a trim handle is
                // dropped, and an overlap with the play head becomes PLAY.
                if (!isEnabled()) {
                    if (Thumb.START.equals(mPressedThumb) || Thumb.END.equals(mPressedThumb)) {
                        mPressedThumb = null;
                    } else if (Thumb.START_PLAY.equals(mPressedThumb)
                            || Thumb.END_PLAY.equals(mPressedThumb)) {

                        mPressedThumb = Thumb.PLAY;
                    }
                }

                // A miss still consumes the event, and on a disabled bar the up can still report a
                // tap.
                if (mPressedThumb == null)
                    return true;

                setPressed(true);
                attemptClaimDrag();

                // delay long press time from point of time
                // when touch down gesture happened above

                // range does not contain play head
                // so, it should not be available to be long pressed
                if (!Thumb.RANGE.equals(mPressedThumb)) {
                    // arg1 carries the value under the finger and obj the thumb; LongPressHandler
                    // replaces the value with the handle's own position for most thumbs.
                    Message msg = mLongPressHandler.obtainMessage(MSG_LONG_PRESS_NORMAL,
                            normalizedToValue(screenToNormalized(drawnX)), 0, mPressedThumb);
                    mLongPressHandler.sendMessageDelayed(msg, mLongPressTimeout);
                }

                // trigger actionDown event to client
                if (mListner != null) {
                    // Down is reported with speed 0. START_PLAY and END_PLAY go to the start and
                    // end callbacks because they are resolved only on the first move. Controller
                    // thumbs get no down callback.
                    if (Thumb.START.equals(mPressedThumb) || Thumb.START_PLAY.equals(mPressedThumb)) {
                        mListner.onTrimSeekBarStartChanged(this, getSelectedStartValue(),
                                getSelectedEndValue(), MotionEvent.ACTION_DOWN, 0, mIsExpanded);
                    } else if (Thumb.END.equals(mPressedThumb) || Thumb.END_PLAY.equals(mPressedThumb)) {
                        mListner.onTrimSeekBarEndChanged(this, getSelectedStartValue(),
                                getSelectedEndValue(), MotionEvent.ACTION_DOWN, 0, mIsExpanded);
                    } else if (Thumb.PLAY.equals(mPressedThumb)) {
                        mListner.onTrimSeekBarPlayChanged(this, getSelectedPlayValue(), MotionEvent.ACTION_DOWN, 0,
                                mIsExpanded);
                    } else if (Thumb.RANGE.equals(mPressedThumb)) {
                        mListner.onTrimSeekBarRangeChanged(this, getSelectedStartValue(),
                                getSelectedEndValue(), MotionEvent.ACTION_DOWN, 0, mBubbleFocusedThumb);
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:

                if (mPressedThumb != null) {
                    // A drag begins once the finger is more than mTouchScaleSlop from the down X.
                    // It then stays on for the rest of the gesture, even if the finger comes back.
                    if (mIsDragging || Math.abs(drawnX - mDownMotionX) > mTouchScaleSlop) {
                        mIsDragging = true;

                        // after drag, long press event handling is not necessary anymore
                        // even without this, mIsLongPressed will get relayed on up event
                        mLongPressHandler.removeMessages(MSG_LONG_PRESS_NORMAL);

                        // if the finger stays still while dragging, let's send long press signal
                        // but only when the range is not expanded
                        if (!mIsExpanded) {
                            // Any step beyond the slop starts a new rest point. A finger kept
                            // within the slop longer than mLongPressTimeout sends the moving long
                            // press on every move event for as long as it rests; with a 500 ms
                            // timeout and a rest from t=1000, the first move after t=1500 sends
                            // it.
                            if (Math.abs(drawnX - mStopXWhileMoving) > mTouchScaleSlop) {
                                mStopXWhileMoving = drawnX;
                                mStopTimeWhileMoving = eventTime;
                            } else {
                                if (Math.abs(eventTime - mStopTimeWhileMoving) > mLongPressTimeout) {
                                    Message msg = mLongPressHandler.obtainMessage(
                                            MSG_LONG_PRESS_WHILE_MOVING,
                                            normalizedToValue(screenToNormalized(drawnX)), 0,
                                            mPressedThumb);
                                    mLongPressHandler.sendMessage(msg);
                                }
                            }
                        }
                        setPressed(true);

                        // Moves the pressed handle. It can also resolve START_PLAY or END_PLAY, or
                        // clear the thumb for image clips.
                        trackTouchEvent(drawnX);

                        // pressThumb could go null at trackTouchEvent
                        if (mPressedThumb == null)
                            return true;

                        // bubble need to be shown over the focused pical
                        if (Thumb.START.equals(mPressedThumb) || Thumb.END.equals(mPressedThumb)) {
                            // The bubble follows the last trim handle dragged and stays after the
                            // gesture ends.
                            mBubbleFocusedThumb = mPressedThumb;
                        }

                        invalidate();
                        attemptClaimDrag();

                        // calculate seek speed. call it after trackTouchEvent done.
                        int timeDiff = (int) eventTime - (int) mPreviousSeekTime;

                        // Speed is the change in bar units per millisecond since the previous
                        // move, truncated to whole units before dividing. Over a 0..10000 range, a
                        // 0.05 step in 20 ms gives 500 / 20 = 25.
                        float seekSpeed = (int) ((mAbsoluteMaxValue - mAbsoluteMinValue)
                                * (screenToNormalized(drawnX) - screenToNormalized(mPreviousSeekPosX)));
                        seekSpeed = seekSpeed / timeDiff;
                        // Stored after the speed is computed, so the next move measures from here.
                        mPreviousSeekPosX = drawnX;
                        mPreviousSeekTime = eventTime;

                        // trigger change event to client
                        if (mListner != null) {
                            // START_PLAY and END_PLAY cannot reach here because trackTouchEvent
                            // has already turned them into START, END or PLAY.
                            if (Thumb.START.equals(mPressedThumb)) {
                                mListner.onTrimSeekBarStartChanged(this, getSelectedStartValue(),
                                        getSelectedEndValue(), MotionEvent.ACTION_MOVE, seekSpeed, mIsExpanded);
                            } else if (Thumb.END.equals(mPressedThumb)) {
                                mListner.onTrimSeekBarEndChanged(this, getSelectedStartValue(),
                                        getSelectedEndValue(), MotionEvent.ACTION_MOVE, seekSpeed, mIsExpanded);
                            } else if (Thumb.PLAY.equals(mPressedThumb)) {
                                mListner.onTrimSeekBarPlayChanged(this, getSelectedPlayValue(),
                                        MotionEvent.ACTION_MOVE, seekSpeed, mIsExpanded);
                            } else if (Thumb.RANGE.equals(mPressedThumb) && mIsTrimming) {
                                if (mIsDragging) {
                                    mListner.onTrimSeekBarRangeChanged(this,
                                            getSelectedStartValue(), getSelectedEndValue(), MotionEvent.ACTION_MOVE,
                                            seekSpeed, mBubbleFocusedThumb);
                                }
                            } else if (Thumb.CONTROL_START.equals(mPressedThumb)) {
                                // The value is reported before the crossing check, so it can
                                // exceed the other controller once. If it crossed, the pressed
                                // thumb switches to the other controller and this one is pinned to
                                // it: start dragged to 0.6 past an end at 0.55 is set to 0.55, and
                                // later moves drive the end.
                                mListner.onTrimControllerChanged(mControllerId, getSelectedControlStartValue(),
                                        maskedAction, false, mIsExpanded);
                                //set flag - left handle > right handle
                                if (mNormalizedControlStartValue > mNormalizedControlEndValue) {
                                    mPressedThumb = Thumb.CONTROL_END;
                                    mNormalizedControlStartValue = mNormalizedControlEndValue;
                                }
                            } else if (Thumb.CONTROL_END.equals(mPressedThumb)) {
                                // Mirror of the start case, with isEndController true.
                                mListner.onTrimControllerChanged(mControllerId, getSelectedControlEndValue(),
                                        maskedAction, true, mIsExpanded);
                                //set flag - left handle > right handle
                                if (mNormalizedControlStartValue > mNormalizedControlEndValue) {
                                    mPressedThumb = Thumb.CONTROL_START;
                                    mNormalizedControlEndValue = mNormalizedControlStartValue;
                                }
                            }
                        }
                    }
                } else {
                    // Reached only with no pressed thumb, which includes image-clip handle drags
                    // after trackTouchEvent cleared the thumb; the toast shows once the finger
                    // leaves the slop.
                    if (mToShowToastForImageClip && (Math.abs(drawnX - mDownMotionX) > mTouchScaleSlop)) {
                        VToast.show(mContext, R.string.image_duration_toast);
                        mIsAlreadyShowToastForImageClip = true;
                        mToShowToastForImageClip = false;
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel share one path, so a cancelled gesture also reports its final
                // values.
                mIsAlreadyShowToastForImageClip = false;
                mToShowToastForImageClip = false;

                // Pending long presses are removed so none fires after the finger lifts.
                mLongPressHandler.removeMessages(MSG_LONG_PRESS_NORMAL);
                mLongPressHandler.removeMessages(MSG_LONG_PRESS_WHILE_MOVING);
                setPressed(false);

                // calculate seek speed.
                int timeDiff = (int) eventTime - (int) mPreviousSeekTime;

                // Same speed formula as in the move case.
                float seekSpeed = (int) ((mAbsoluteMaxValue - mAbsoluteMinValue)
                        * (screenToNormalized(drawnX) - screenToNormalized(mPreviousSeekPosX)));
                seekSpeed = seekSpeed / timeDiff;

                // have a chance to send DONE message even drawnX is a little bit differ
                // from the one from ACTION_DOWN
                if (Math.abs(drawnX - mPreviousSeekPosX) > mTouchScaleSlop / 2) {
                    // Applies the last stretch only when it exceeds half the slop, so a finger
                    // lifting close to its last move does not nudge the value.
                    trackTouchEvent(drawnX);
                }

                if (mListner != null) {
                    // A drag or a long press ends with a final callback that carries the up or
                    // cancel action.
                    if (mIsDragging || mIsLongPressed) {
                        if (Thumb.START.equals(mPressedThumb)) {
                            mListner.onTrimSeekBarStartChanged(this, getSelectedStartValue(),
                                    getSelectedEndValue(), maskedAction, seekSpeed, mIsExpanded);
                        } else if (Thumb.END.equals(mPressedThumb)) {
                            mListner.onTrimSeekBarEndChanged(this, getSelectedStartValue(),
                                    getSelectedEndValue(), maskedAction, seekSpeed, mIsExpanded);
                        } else if (Thumb.RANGE.equals(mPressedThumb)) {
                            mListner.onTrimSeekBarRangeChanged(this, getSelectedStartValue(),
                                    getSelectedEndValue(), maskedAction, seekSpeed,
                                    mBubbleFocusedThumb);
                        } else if (Thumb.PLAY.equals(mPressedThumb)) {
                            mListner.onTrimSeekBarPlayChanged(this, getSelectedPlayValue(), maskedAction,
                                    seekSpeed, mIsExpanded);
                        }else if (Thumb.CONTROL_START.equals(mPressedThumb)) {
                            mListner.onTrimControllerChanged(mControllerId, getSelectedControlStartValue(),
                                    maskedAction, false, mIsExpanded);
                            //set flag - left handle > right handle
                            if (mNormalizedControlStartValue > mNormalizedControlEndValue) {
                                mPressedThumb = Thumb.CONTROL_END;
                                mNormalizedControlStartValue = mNormalizedControlEndValue;
                            }
                        } else if (Thumb.CONTROL_END.equals(mPressedThumb)) {
                            mListner.onTrimControllerChanged(mControllerId, getSelectedControlEndValue(),
                                    maskedAction, true, mIsExpanded);
                            //set flag - left handle > right handle
                            if (mNormalizedControlStartValue > mNormalizedControlEndValue) {
                                mPressedThumb = Thumb.CONTROL_START;
                                mNormalizedControlEndValue = mNormalizedControlStartValue;
                            }
                        }

                        // Ends the long press with isStart false and the value under the finger.
                        if (mIsLongPressed) {
                            mIsLongPressed = false;
                            mListner.onTrimSeekBarLongPressed(this, false, mPressedThumb,
                                    normalizedToValue(screenToNormalized(drawnX)), false);
                        }
                    } else {

                        // Otherwise the gesture was a tap. A disabled bar reports taps even when
                        // no thumb was pressed.
                        if (mPressedThumb != null || !isEnabled()) {

                            // move play handler
                            int value = normalizedToValue(screenToNormalized(drawnX));
                            int realStart = getSelectedStartValue();
                            int realEnd = getSelectedEndValue();

                            value = Math.max(value, realStart);
                            value = Math.min(value, realEnd);

                            // only a tap, not a drag, moves the play handler
                            if (Math.abs(drawnX - mDownMotionX) <= mTouchScaleSlop) {
                                // In slomo mode taps seek only while the thumb is shown.
                                if (!mIsSlomoMode || (mIsSlomoMode && mIsShowThumb)) {
                                    mListner.onTrimSeekBarRangeTouched(value);
                                }
                            }

                            // A tap on a controller is handled as a tap on the control area.
                            if (Thumb.CONTROL_START.equals(mPressedThumb)
                                    || Thumb.CONTROL_END.equals(mPressedThumb)) {

                                // for creating slomo, no action based ont click...
                                // to finish slomo creating...
                                mPressedThumb = Thumb.CONTROL_AREA;
                            }

                        }
                    }

                    // Reached after a plain tap in the area and after a converted controller tap.
                    if (Thumb.CONTROL_AREA.equals(mPressedThumb)) {
                        mListner.onTrimControllerAreaTouched(maskedAction);
                    }
                }

                // Gesture state is reset for the next down, while mBubbleFocusedThumb is kept so
                // the bubble stays drawn.
                mIsDragging = false;
                mPressedThumb = null;
                mRangeX = 0;
                invalidate();
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * Direct touches use the first pointer's X in the view's own coordinates; during the trim
     * animation the base class handles them instead.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (mIsTrimAnimationShowing)
            return super.onTouchEvent(ev);

        final int action = ev.getAction();
        final float drawnX = ev.getX(ev.findPointerIndex(ev.getPointerId(0)));
        final long eventTime = ev.getEventTime();

        return handleTouchEvent(action, drawnX, eventTime);
    }

    /**
     * Applies X to the pressed thumb through the clamping setters, then copies the resulting
     * positions back into the mInt* fields.
     */
    private final void trackTouchEvent(float x) {

        // An overlap of the start handle and the play head is resolved by direction from the down
        // X. Moving right with the head shown grabs PLAY, and anything else grabs the start
        // handle; down at 100 with a first move to 110 gives PLAY, and a move to 95 gives START.
        if (Thumb.START_PLAY.equals(mPressedThumb)) {
            if (x - mDownMotionX > 0 && mIsPreviewHandlerShow)
                mPressedThumb = Thumb.PLAY;
            else {
                // change it back to start
                mPressedThumb = Thumb.START;
                mBubbleFocusedThumb = Thumb.START;
            }
        }

        // Mirror for the end handle, where moving left picks PLAY.
        if (Thumb.END_PLAY.equals(mPressedThumb)) {
            if (x - mDownMotionX < 0 && mIsPreviewHandlerShow)
                mPressedThumb = Thumb.PLAY;
            else {
                // change it back to end
                mPressedThumb = Thumb.END;
                mBubbleFocusedThumb = Thumb.END;
            }
        }

        // Image clips cannot be trimmed or shifted. Clearing the thumb makes the rest of the
        // gesture do nothing here and opens the toast path in move.
        if (mIsDrawForImageClip && (Thumb.START.equals(mPressedThumb)
                || Thumb.END.equals(mPressedThumb) || Thumb.RANGE.equals(mPressedThumb))) {
            mPressedThumb = null;
        }

        if (Thumb.START.equals(mPressedThumb)) {

            setNormalizedStartValue(screenToNormalized(x));

        } else if (Thumb.END.equals(mPressedThumb)) {

            setNormalizedEndValue(screenToNormalized(x));

        } else if (Thumb.PLAY.equals(mPressedThumb)) {

            setNormalizedPlayValue(screenToNormalized(x));

        } else if (Thumb.RANGE.equals(mPressedThumb)) {

            // mRangeX is updated after the shift so the next step moves only by the new distance.
            setNomalizedRangeValue(screenToNormalized(x));
            mRangeX = x;

        } else if (Thumb.CONTROL_START.equals(mPressedThumb)) {
            setNormalizedControlStartValue(screenToNormalized(x));

        } else if (Thumb.CONTROL_END.equals(mPressedThumb)) {
            setNormalizedControlEndValue(screenToNormalized(x));
        }

        // Synced after every step so expandRange works from the dragged values.
        mIntStartValue = getSelectedStartValue();
        mIntEndValue = getSelectedEndValue();
        mIntPlayValue = getSelectedPlayValue();
        mIntControlStartValue = getSelectedControlStartValue();
        mIntControlEndValue = getSelectedControlEndValue();
    }

    /**
     * Width is the spec size, or 200 when unspecified. Height is the bubble handle image plus the
     * trim bottom margin, shrunk to fit any given spec: a 120 px image, a 20 px margin and a 100
     * px spec give 100.
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = 200;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        int defaultHeight = (int) (mThumbLeftPressedImageWithBubble.getHeight() +
                mTrimAreaBottomMargin);

        // Set the view's height the smaller of its current height and our supposed height
        int height = defaultHeight;
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(defaultHeight, MeasureSpec.getSize(heightMeasureSpec));
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Draws the strip overlays first and then the handles, using either the trim layout or the
     * slomo control layout.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /* To make dim and select frame color over Journey Bar for trim mode  */
        if (!mIsSlomoControlling) {
            // Trim layout: dim the parts outside start..end, then frame the selection. Every
            // rectangle spans the strip, which is one handle tall and sits mTrimAreaBottomMargin
            // above the bottom.
            mLeftDim.left = (int) mSidePadding - (int) mSelectBoxThick;
            mLeftDim.right = (int) (normalizedToScreen(mNormalizedStartValue) - mSelectBoxThick);
            mLeftDim.top = (int) (getHeight() - mTrimAreaBottomMargin - mThumbHeight);
            mLeftDim.bottom = (int) (getHeight() - mTrimAreaBottomMargin);
            mDimPaint.setStyle(Paint.Style.FILL);
            mDimPaint.setColor(mDimColor);
            canvas.drawRect(mLeftDim, mDimPaint);

            mRightDim.left = (int) (normalizedToScreen(mNormalizedEndValue) + mSelectBoxThick);
            // Adding 0.9 before the int cast rounds up any fraction of at least 0.1, so the dim
            // reaches the last pixel of the bar.
            mRightDim.right = (int) (normalizedToScreen(1) + mSelectBoxThick + 0.9f);
            mRightDim.top = (int) (getHeight() - mTrimAreaBottomMargin - mThumbHeight);
            mRightDim.bottom = (int) (getHeight() - mTrimAreaBottomMargin);
            mDimPaint.setStyle(Paint.Style.FILL);
            mDimPaint.setColor(mDimColor);
            canvas.drawRect(mRightDim, mDimPaint);

            mSelectFrame.left = (int) (normalizedToScreen(mNormalizedStartValue) - mSelectBoxThick);
            // The right edge gets 1.1 times the border plus the same 0.9 rounding.
            mSelectFrame.right = (int) (normalizedToScreen(mNormalizedEndValue) + (mSelectBoxThick * 1.1) + 0.9f);
            mSelectFrame.top = (int) (getHeight() - mTrimAreaBottomMargin - mThumbHeight);
            mSelectFrame.bottom = (int) (getHeight() - mTrimAreaBottomMargin);

            // The focused frame is never used for image clips.
            if (!mIsDrawForImageClip && (mIsTrimming || mIsFocused)) {
                mSelectFrameDrawable.setBounds(mSelectFrame);
                mSelectFrameDrawable.draw(canvas);
            } else {
                mNormalFrameDrawable.setBounds(mSelectFrame);
                mNormalFrameDrawable.draw(canvas);
            }
        } else {
            // Slomo layout: a background frame across the whole bar, dims outside the guards inset
            // by the bound line, and the selection between the two controllers.
            mSlomoBackgrounFrame.left = (int) (normalizedToScreen(0));
            mSlomoBackgrounFrame.right = (int) (normalizedToScreen(1) - mSelectBoxThick);
            mSlomoBackgrounFrame.top = (int) (getHeight() - mTrimAreaBottomMargin - mThumbHeight);
            mSlomoBackgrounFrame.bottom = (int) (getHeight() - mTrimAreaBottomMargin);

            mBackgroundFrameDrawable.setBounds(mSlomoBackgrounFrame);
            mBackgroundFrameDrawable.draw(canvas);

            mLeftDim.left = (int) (mSidePadding + mSlomoBoundLineThick);
            mLeftDim.right = (int) (normalizedToScreen(mNormalizedLeftGuardValue) + mSlomoBoundLineThick);
            mLeftDim.top = (int) (getHeight() - mTrimAreaBottomMargin - mThumbHeight
                    + mSlomoBoundLineThick);
            mLeftDim.bottom = (int) (getHeight() - mTrimAreaBottomMargin - mSlomoBoundLineThick);
            mDimPaint.setStyle(Paint.Style.FILL);
            mDimPaint.setColor(mDimColor);
            canvas.drawRect(mLeftDim, mDimPaint);


            mRightDim.left = (int) (normalizedToScreen(mNormalizedRightGuardValue) - mSlomoBoundLineThick);
            mRightDim.right = (int) (normalizedToScreen(1) - mSlomoBoundLineThick);
            mRightDim.top = (int) (getHeight() - mTrimAreaBottomMargin - mThumbHeight
                    + mSlomoBoundLineThick);
            mRightDim.bottom = (int) (getHeight() - mTrimAreaBottomMargin - mSlomoBoundLineThick);
            mDimPaint.setStyle(Paint.Style.FILL);
            mDimPaint.setColor(mDimColor);
            canvas.drawRect(mRightDim, mDimPaint);

            mSelectFrame.left = (int) normalizedToScreen(mNormalizedControlStartValue);
            mSelectFrame.right = (int) normalizedToScreen(mNormalizedControlEndValue);
            mSelectFrame.top = (int) (getHeight() - mTrimAreaBottomMargin - mThumbHeight);
            mSelectFrame.bottom = (int) (getHeight() - mTrimAreaBottomMargin);

            // The focused selection is a flat fill in mSlomoFocusColor rather than a frame.
            if (!mIsDrawForImageClip && (mIsTrimming || mIsFocused)) {
                mDimPaint.setStyle(Paint.Style.FILL);
                mDimPaint.setColor(mSlomoFocusColor);
                canvas.drawRect(mSelectFrame, mDimPaint);
            } else {
                mNormalFrameDrawable.setBounds(mSelectFrame);
                mNormalFrameDrawable.draw(canvas);
            }
        }

        // Handles are drawn last so they sit above the frames and dims.
        drawThumb(mPressedThumb, canvas);

    }

    /**
     * Picks handle images from the mode flags. Trim handles sit outside the frame: the left one
     * ends at the start position less the border, and the right one begins one border past the end
     * position.
     */
    private void drawThumb(Thumb whichTmb, Canvas canvas) {

        Bitmap leftBitmap = mThumbLeftImage;
        Bitmap rightBitmap = mThumbRightImage;
        Bitmap playBitmap = mThumbPlayImage;

        if (!mIsSlomoControlling) {
            // for Image Clip setting
            if (mIsDrawForImageClip) {
                leftBitmap = mThumbLeftImageForPhoto;
                rightBitmap = mThumbRightImageForPhoto;

                // Photo handles are offset by mSidePaddingForImageClip, since their width can
                // differ from the video handles.
                canvas.drawBitmap(leftBitmap,
                        (int) (normalizedToScreen(mNormalizedStartValue) - mSidePaddingForImageClip),
                        getHeight() - mTrimAreaBottomMargin - leftBitmap.getHeight(), mPaint);
                canvas.drawBitmap(rightBitmap,
                        (int) (normalizedToScreen(mNormalizedEndValue) + mSelectBoxThick),
                        getHeight() - mTrimAreaBottomMargin - rightBitmap.getHeight(), mPaint);

            } else {

                if (mIsFocused) {
                    leftBitmap = mThumbLeftPressedImage;
                    rightBitmap = mThumbRightPressedImage;
                }

                canvas.drawBitmap(leftBitmap,
                        (int) (normalizedToScreen(mNormalizedStartValue) - mSidePadding),
                        getHeight() - mTrimAreaBottomMargin - leftBitmap.getHeight(), mPaint);
                canvas.drawBitmap(rightBitmap,
                        (int) (normalizedToScreen(mNormalizedEndValue) + mSelectBoxThick),
                        getHeight() - mTrimAreaBottomMargin - rightBitmap.getHeight(), mPaint);

                // The bubble image is drawn at the top of the view over the focused handle; in
                // slomo mode it also needs mIsShowThumb.
                if (!mIsSlomoMode) {
                    if (mIsTrimming) {
                        if (Thumb.START.equals(mBubbleFocusedThumb) || Thumb.START_PLAY.equals(mBubbleFocusedThumb))
                            canvas.drawBitmap(mThumbPickImage, (int) (normalizedToScreen(mNormalizedStartValue)
                                    - mSidePadding), 0, mPaint);
                        else if (Thumb.END.equals(mBubbleFocusedThumb) || Thumb.END_PLAY.equals(mBubbleFocusedThumb))
                            canvas.drawBitmap(mThumbPickImage, (int) (normalizedToScreen(mNormalizedEndValue)
                                    + mSelectBoxThick), 0, mPaint);
                    }
                } else if (mIsTrimming && mIsShowThumb) {
                    if (Thumb.START.equals(mBubbleFocusedThumb) || Thumb.START_PLAY.equals(mBubbleFocusedThumb))
                        canvas.drawBitmap(mThumbPickImage, (int) (normalizedToScreen(mNormalizedStartValue)
                                - mSidePadding), 0, mPaint);
                    else if (Thumb.END.equals(mBubbleFocusedThumb) || Thumb.END_PLAY.equals(mBubbleFocusedThumb))
                        canvas.drawBitmap(mThumbPickImage, (int) (normalizedToScreen(mNormalizedEndValue)
                                + mSelectBoxThick), 0, mPaint);
                }
            }

            // Play head and marker hang from the preview margin and are centred on their
            // positions; the marker uses the half-alpha paint.
            if (mIsPreviewHandlerShow) {
                // move draw point by half of thumb width
                canvas.drawBitmap(playBitmap, normalizedToScreen(mNormalizedPlayValue)
                        - mThumbPlayHalfWidth, getHeight() - mPreviewHandlerBottomMargin
                        - mThumbPlayfHeight, mPaint);
            }

            if (mIsMarkerHandlerShow) {
                canvas.drawBitmap(playBitmap, normalizedToScreen(mNormalizedMarkValue)
                        - mThumbPlayHalfWidth, getHeight() - mPreviewHandlerBottomMargin
                        - mThumbPlayfHeight, mMarkerAlphaPaint);
            }

            // In slomo mode the play head also shows while the thumb is shown and
            // setTrimBarTouchUp has not been called.
            if (mIsSlomoMode && mIsShowThumb && !mTouchUp) {
                canvas.drawBitmap(playBitmap, normalizedToScreen(mNormalizedPlayValue)
                        - mThumbPlayHalfWidth, getHeight() - mPreviewHandlerBottomMargin
                        - mThumbPlayfHeight, mPaint);
            }
        } else {
            // Controller handles are drawn only while their fractions lie inside 0..1, which
            // expandRange can leave them outside. The left handle sits outside its position,
            // overlapping it by the frame thickness, and the right handle mirrors it.
            if (mNormalizedControlStartValue >= 0) {
                canvas.drawBitmap(mHandlerSlomoFrameLeft, normalizedToScreen(
                        mNormalizedControlStartValue) - mHandlerSlomoWidth + mSlomoControllerThick,
                        getHeight() - mTrimAreaBottomMargin - mThumbHeight, mPaint);
            }
            if (mNormalizedControlEndValue <= 1.0) {
                canvas.drawBitmap(mHandlerSlomoFrameRight,
                        normalizedToScreen(mNormalizedControlEndValue) - mSlomoControllerThick,
                        getHeight() - mTrimAreaBottomMargin - mThumbHeight, mPaint);
            }
        }
    }

    /**
     * Shows or hides the play head and decides whether a marker stays at the last play position.
     * While playing with the head shown, setPreviewShow(false, true) shows the marker and copies
     * the play position into it. Another (false, true) keeps the marker where it was, and (true,
     * any) hides it.
     */
    public void setPreviewShow(boolean isShow, boolean isHasMarkerBefore) {
        boolean wasMarkerShown = mIsMarkerHandlerShow;
        // enable drawing marker only if player state: pause -> play -> pause
        mIsMarkerHandlerShow = !isShow &&
                (mIsPreviewHandlerShow || wasMarkerShown) &&
                isHasMarkerBefore;

        mIsPreviewHandlerShow = isShow;

        // remember when the marker is shown
        if (!wasMarkerShown && mIsMarkerHandlerShow) {
            // Captured only when the marker appears, so later play moves do not drag it along.
            mIntMarkValue = mIntPlayValue;
            mNormalizedMarkValue = mNormalizedPlayValue;
        }
        invalidate();
    }

    // Decides which (if any) thumb is touched.
    private Thumb evalPressedThumb(float touchX) {
        // Checks run in priority order: both trim handles, a trim handle overlapping the visible
        // play head, the play head alone, each trim handle alone, then the strip strictly between
        // them. A touch outside every handle and outside start..end gives null.
        Thumb result = null;
        if (!mIsSlomoControlling) {
            boolean minThumbPressed = isInThumbRange(touchX, mNormalizedStartValue, mThumbWidth);
            boolean maxThumbPressed = isInThumbRange(touchX, mNormalizedEndValue, mThumbWidth);
            boolean playThumbPressed = isInThumbRange(touchX, mNormalizedPlayValue, mThumbWidth);

            // Overlapping handles go to the nearer one, and a tie goes to END.
            if (minThumbPressed && maxThumbPressed) {
                // if both thumbs are pressed (they lie on top of each other),
                // choose the one closer to the touch point.
                result = (Math.abs(touchX - normalizedToScreen(mNormalizedStartValue)) < Math
                        .abs(touchX - normalizedToScreen(mNormalizedEndValue))) ? Thumb.START
                        : Thumb.END;
            } else if (minThumbPressed && playThumbPressed && mIsPreviewHandlerShow) {
                result = Thumb.START_PLAY;
            } else if (playThumbPressed && maxThumbPressed && mIsPreviewHandlerShow) {
                result = Thumb.END_PLAY;
            } else if (playThumbPressed && mIsPreviewHandlerShow) {
                result = Thumb.PLAY;
            } else if (minThumbPressed) {
                result = Thumb.START;
            } else if (maxThumbPressed) {
                result = Thumb.END;
            } else {
                if (screenToNormalized(touchX) > mNormalizedStartValue
                        && screenToNormalized(touchX) < mNormalizedEndValue)
                    result = Thumb.RANGE;
            }
        } else {
            // Slomo control: controllers first, start before end, then the area strictly between
            // them.
            if (isInThumbRange(touchX, mNormalizedControlStartValue, mThumbWidth)) {
                result = Thumb.CONTROL_START;
            } else if (isInThumbRange(touchX, mNormalizedControlEndValue, mThumbWidth)) {
                result = Thumb.CONTROL_END;
            } else if (screenToNormalized(touchX) > mNormalizedControlStartValue
                    && screenToNormalized(touchX) < mNormalizedControlEndValue) {
                result = Thumb.CONTROL_AREA;
            }
        }
        return result;
    }


    /**
     * Clamps into 0..1 and keeps at least 1000 units before the end; with the end at 5000, a
     * request past 4000 lands on the fraction for 4000. A play head left of the new start is
     * pulled up to it.
     */
    public void setNormalizedStartValue(double value) {
        double normStart = Math.max(0d, Math.min(1d, Math.min(value,
                getValueToNormalize(getSelectedEndValue() - 1000)) // keep a minimum gap of 1000 to the end
        ));
        mNormalizedStartValue = normStart;

        if (mNormalizedPlayValue < mNormalizedStartValue) {
            mNormalizedPlayValue = mNormalizedStartValue;
        }
        invalidate();
    }

    /**
     * Mirror of the start setter: at least 1000 units after the start, and a play head past the
     * new end is pulled back to it.
     */
    public void setNormalizedEndValue(double value) {
        double normEnd = Math.max(0d, Math.min(1d, Math.max(value,
                getValueToNormalize(getSelectedStartValue() + 1000) // keep a minimum gap of 1000 to the start
        )));
        mNormalizedEndValue = normEnd;

        if (mNormalizedPlayValue > mNormalizedEndValue) {
            mNormalizedPlayValue = mNormalizedEndValue;
        }
        invalidate();
    }

    /**
     * Keeps the play head between start and end.
     */
    public void setNormalizedPlayValue(double value) {
        mNormalizedPlayValue = Math.min(mNormalizedEndValue,
                Math.max(value, mNormalizedStartValue));
        invalidate();
    }

    /**
     * Controllers are clamped to the guards only, so they can cross each other; handleTouchEvent
     * then swaps the pressed controller.
     */
    public void setNormalizedControlStartValue(double value) {
        mNormalizedControlStartValue = Math.min(mNormalizedRightGuardValue,
                Math.max(value, mNormalizedLeftGuardValue));
        invalidate();
    }

    public void setNormalizedControlEndValue(double value) {
        mNormalizedControlEndValue = Math.min(mNormalizedRightGuardValue,
                Math.max(value, mNormalizedLeftGuardValue));
        invalidate();
    }

    /**
     * The left guard stays in 0..1 and at least 1000 units before the right guard.
     */
    public void setNormalizedControlLeftGuardValue(double value) {
        double normLeft = Math.max(0d, Math.min(1d, Math.min(value,
                getValueToNormalize(getSelectedRightGuardValue() - 1000)) // keep a minimum gap of 1000 to the right guard
        ));
        mNormalizedLeftGuardValue = normLeft;
        invalidate();
    }
    public void setNormalizedControlRightGuardValue(double value) {
        double normRight = Math.max(0d, Math.min(1d, Math.max(value,
                getValueToNormalize(getSelectedLeftGuardValue() + 1000) // keep a minimum gap of 1000 to the left guard
        )));
        mNormalizedRightGuardValue = normRight;
        invalidate();
    }

    /**
     * Shifts start and end together by the distance from mRangeX to value, keeping the width when
     * one side hits an end of the bar.
     */
    public void setNomalizedRangeValue(double value) {
        // move the whole range by the distance from the last range touch point

        double movDist = value - screenToNormalized(mRangeX);
        double newStart, newEnd;
        // Right move: start 0.2, end 0.6 and a move of 0.5 give end min(1.1, 1) = 1 and start 0.2
        // - (0.6 - 1) = 0.6, so the width stays 0.4. Left move: start 0.2 and a move of -0.3 give
        // start 0 and end 0.6 - 0.2 = 0.4.
        if (movDist > 0) {
            newEnd = Math.max(0d, Math.min(mNormalizedEndValue + movDist, 1d));
            newStart = mNormalizedStartValue - (mNormalizedEndValue - newEnd);
        } else {
            // remember it is minus. Let's add
            newStart = Math.max(0d, mNormalizedStartValue + movDist);
            newEnd = mNormalizedEndValue - (mNormalizedStartValue - newStart);
        }
        mNormalizedStartValue = newStart;
        mNormalizedEndValue = newEnd;
        // The play head is pulled back inside the shifted range.
        if (mNormalizedPlayValue < mNormalizedStartValue) {
            mNormalizedPlayValue = mNormalizedStartValue;
        } else if (mNormalizedPlayValue > mNormalizedEndValue) {
            mNormalizedPlayValue = mNormalizedEndValue;
        }

        invalidate();
    }

    /**
     * The right guard's fraction is written first, so the left guard's 1000-unit gap is checked
     * against the new right guard; the right guard is then checked against the new left one. The
     * controllers are not clamped to the guards here, and only the end is capped at 1.
     */
    public void setAreaforSlomoDetailControl(int startValue, int endValue, int LeftGuard, int RightGuard) {

        mNormalizedControlStartValue = getValueToNormalize(startValue);

        mNormalizedControlEndValue = getValueToNormalize(endValue);
        mNormalizedControlEndValue = Math.min(1, mNormalizedControlEndValue);

        mNormalizedRightGuardValue = getValueToNormalize(RightGuard);

        mIntControlStartValue = startValue;
        mIntControlEndValue = endValue;

        setControlLeftGuardValue(LeftGuard);
        setControlRightGuardValue(RightGuard);

    }

    /**
     * Changes the visible range and recomputes every fraction from the stored ints, so a value
     * keeps its bar-unit position while its fraction changes. setRange runs first so the
     * conversions use the new range. Only the guards are clamped to 0..1, so handles outside the
     * new range get fractions below 0 or above 1.
     */
    public void expandRange(int start, int end, boolean isExpanded) {

        mIsExpanded = isExpanded;
        setRange(start, end);

        mNormalizedStartValue = getValueToNormalize(mIntStartValue);
        mNormalizedEndValue = getValueToNormalize(mIntEndValue);

        mNormalizedPlayValue = getValueToNormalize(mIntPlayValue);
        mNormalizedMarkValue = getValueToNormalize(mIntMarkValue);

        mNormalizedControlStartValue = getValueToNormalize(mIntControlStartValue);
        mNormalizedControlEndValue = getValueToNormalize(mIntControlEndValue);

        mNormalizedLeftGuardValue = getValueToNormalize(mIntControlLeftGuardValue);
        mNormalizedLeftGuardValue = Math.max(0, mNormalizedLeftGuardValue);
        mNormalizedRightGuardValue = getValueToNormalize(mIntControlRightGuardValue);
        mNormalizedRightGuardValue = Math.min(1, mNormalizedRightGuardValue);

        //redraw whole
        invalidate();
    }

    /**
     * Sets which handle shows the bubble; removeBubble clears it.
     */
    public void setBubbleFocusedThumb(Thumb thumb) {
        //for popup
        mBubbleFocusedThumb = thumb;

        invalidate();
    }

    /**
     * Animates the selection in 30 steps posted about every 10 ms from a new thread. It hides the
     * play head and bubble and blocks touches until the done message. With inAnimation the
     * selection opens to the whole bar; otherwise it closes to a single point.
     */
    public void doTrimAnimation(Animation.AnimationListener listener, boolean inAnimation) {
        mIsTrimAnimationShowing = true;
        mIsPreviewHandlerShow = false;
        mTrimAnimationListener = listener;
        mBubbleFocusedThumb = null;

        if (inAnimation) {
            // Per-step distance to each end of the bar: start 0.3 and end 0.7 give 0.01 per step,
            // which reaches 0 and 1 after 30 steps, and the done message pins them exactly.
            final double start = mNormalizedStartValue / 30.0f;
            final double end = (1 - mNormalizedEndValue) / 30.0f;

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < 30; i++) {
                        // Each step carries its deltas in a Bundle, and mAnimHandler applies them
                        // on its own looper, so the thread itself never writes the positions.
                        Message m = new Message();
                        m.what = WHAT_ANIMATION_EXPAND;

                        Bundle bl = new Bundle();
                        bl.putDouble("start", start);
                        bl.putDouble("end", end);
                        m.setData(bl);

                        mAnimHandler.sendMessage(m);
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            VLog.e(TAG, "TrimAnimation exception! send message");
                            e.printStackTrace();
                            mAnimHandler.sendEmptyMessage(WHAT_ANIMATION_EXPAND_DONE);
                        }
                    }
                    mAnimHandler.sendEmptyMessage(WHAT_ANIMATION_EXPAND_DONE);
                }
            };
            new Thread(r).start();
        } else {
            // Closing meets at finalPos, which is start + w * start / (1 - w) for width w, or
            // start itself when the selection already fills the bar. For start 0.2 and end 0.6: w
            // is 0.4, the cut is 0.4 * 0.2 / 0.6 = 0.133 and finalPos is 0.333. Per step start
            // gains 0.0044 and end loses 0.0089, so both arrive at 0.333.
            double sizeOfCutFromStart = (mNormalizedEndValue - mNormalizedStartValue) >= 1 ? 0
                    : (mNormalizedEndValue - mNormalizedStartValue)
                    * mNormalizedStartValue / (1 - (mNormalizedEndValue - mNormalizedStartValue));
            final double finalPos = (mNormalizedStartValue + sizeOfCutFromStart);

            final double end = ((mNormalizedEndValue - mNormalizedStartValue) -
                    sizeOfCutFromStart) / 30.0f;
            final double start = sizeOfCutFromStart / 30.0f;

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < 30; i++) {
                        Message m = new Message();
                        m.what = WHAT_ANIMATION_PRESS;

                        Bundle bl = new Bundle();
                        bl.putDouble("start", start);
                        bl.putDouble("end", end);
                        m.setData(bl);

                        mAnimHandler.sendMessage(m);
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            VLog.e(TAG, "TrimAnimation exception! send message");
                            e.printStackTrace();
                            mAnimHandler.sendEmptyMessage(WHAT_ANIMATION_PRESS_DONE);
                        }
                    }
                    // The done message carries finalPos, so both positions end exactly on it
                    // despite rounding in the steps.
                    Message m = new Message();
                    m.what = WHAT_ANIMATION_PRESS_DONE;

                    Bundle bl = new Bundle();
                    bl.putDouble("end", finalPos);
                    m.setData(bl);

                    mAnimHandler.sendMessage(m);
                }
            };
            new Thread(r).start();
        }
    }

    public void removeBubble() {
        mBubbleFocusedThumb = null;
        invalidate();
    }

    /**
     * Delivers long presses to the listener, holding the view through a weak reference so a queued
     * message does not keep it alive. START_PLAY and END_PLAY are reported as START and END, and
     * the value is replaced by the handle's own position. For RANGE and CONTROL_AREA the value
     * under the finger from arg1 is kept.
     */
    private final static class LongPressHandler extends Handler {
        WeakReference<VETrimSeekBar> barRef;

        LongPressHandler(VETrimSeekBar bar) {
            barRef = new WeakReference<VETrimSeekBar>(bar);
        }

        @Override
        public void handleMessage(Message msg) {
            VETrimSeekBar tsb = barRef.get();

            if (tsb != null) {
                VLog.d(TAG, "Long Press!! press thumb:" + tsb.mPressedThumb);
                tsb.mIsLongPressed = true;
                int val = msg.arg1;
                Thumb thumb = (Thumb) msg.obj;
                // True for the message sent while a drag rests; the listener receives it as
                // isSeekingWhileLongPressed.
                boolean isSeekingWhileLongPressed = (msg.what == MSG_LONG_PRESS_WHILE_MOVING);

                if (Thumb.START.equals(thumb) || Thumb.START_PLAY.equals(thumb)) {
                    val = tsb.getSelectedStartValue();
                    thumb = Thumb.START;

                } else if (Thumb.PLAY.equals(thumb)) {
                    val = tsb.getSelectedPlayValue();

                } else if (Thumb.END.equals(thumb) || Thumb.END_PLAY.equals(thumb)) {
                    val = tsb.getSelectedEndValue();
                    thumb = Thumb.END;
                } else if (Thumb.CONTROL_START.equals(thumb)) {
                    val = tsb.getSelectedControlStartValue();
                } else if (Thumb.CONTROL_END.equals(thumb)) {
                    val = tsb.getSelectedControlEndValue();
                }
                if (tsb.mListner != null) {
                    tsb.mListner.onTrimSeekBarLongPressed(tsb, true, thumb, val,
                            isSeekingWhileLongPressed);
                }

            } else {
                VLog.d(TAG, "tsb null");
            }
        }
    }

    /**
     * Applies trim animation steps on the view's looper. Expand steps subtract from the start and
     * add to the end, and press steps do the reverse. Done messages set the final positions, clear
     * the animation flag and call onAnimationEnd with null.
     */
    private final static class AnimHandler extends Handler {
        WeakReference<VETrimSeekBar> barRef;

        AnimHandler(VETrimSeekBar bar) {
            barRef = new WeakReference<VETrimSeekBar>(bar);
        }

        @Override
        public void handleMessage(Message msg) {
            VETrimSeekBar tsb = barRef.get();

            if (tsb != null) {
                double val = 0.0f;

                if (msg.what == WHAT_ANIMATION_EXPAND) {
                    val = msg.getData().getDouble("start");
                    tsb.mNormalizedStartValue = tsb.mNormalizedStartValue - val;

                    val = msg.getData().getDouble("end");
                    tsb.mNormalizedEndValue = tsb.mNormalizedEndValue + val;

                    tsb.invalidate();
                } else if (msg.what == WHAT_ANIMATION_PRESS) {
                    val = msg.getData().getDouble("start");
                    tsb.mNormalizedStartValue = tsb.mNormalizedStartValue + val;

                    val = msg.getData().getDouble("end");
                    tsb.mNormalizedEndValue = tsb.mNormalizedEndValue - val;

                    tsb.invalidate();
                } else if (msg.what == WHAT_ANIMATION_EXPAND_DONE) {
                    tsb.mNormalizedStartValue = 0;
                    tsb.mNormalizedEndValue = 1;
                    tsb.invalidate();
                    tsb.mIsTrimAnimationShowing = false;

                    if (tsb.mTrimAnimationListener != null)
                        tsb.mTrimAnimationListener.onAnimationEnd(null);
                } else if (msg.what == WHAT_ANIMATION_PRESS_DONE) {
                    val = msg.getData().getDouble("end");
                    tsb.mNormalizedStartValue = val;
                    tsb.mNormalizedEndValue = val;

                    // only 0 length is drawn
                    tsb.invalidate();
                    tsb.mIsTrimAnimationShowing = false;

                    if (tsb.mTrimAnimationListener != null)
                        tsb.mTrimAnimationListener.onAnimationEnd(null);
                }
            } else {
                VLog.d(TAG, "tsb null");
            }
        }
    }

    /**
     * Takes touches in the parent's coordinates and shifts them by mSidePadding. With 34 px
     * padding, a parent X of 20 becomes 0 and 134 becomes 100. While animating it returns false,
     * so the event is not consumed.
     */
    public boolean deliveryTouchEventFromParent(MotionEvent ev) {

        if (mIsTrimAnimationShowing)
            return false;

        // let's convert left space to invalid area (mapping to absolute max value or absolute
        // min value)

        final int action = ev.getAction();
        final float drawnX = ev.getX(ev.findPointerIndex(ev.getPointerId(0))) - mSidePadding;
        final long eventTime = ev.getEventTime();

        return handleTouchEvent(action, Math.min(getWidth(), Math.max(0.0f, drawnX)), eventTime);
    }

    /**
     * Swaps in the create-movie margins without remeasuring or redrawing, so they apply from the
     * next layout or draw.
     */
    public void setCreateMovieMargin() {
        mTrimAreaBottomMargin = getResources().getDimensionPixelSize(
                R.dimen.create_movie_trim_thumbnail_clip_holder_margin);
        mPreviewHandlerBottomMargin = getResources().getDimensionPixelSize(
                R.dimen.create_trim_preview_handler_margin_bottom);
    }

    public void setIsDrawForImageClip(boolean bImageDraw) {
        mIsDrawForImageClip = bImageDraw;
    }

    /**
     * Applies the slomo margins and makes the slomo handle width both the hit width and the side
     * padding.
     */
    public void setIsSlomoMode(boolean isSlomoMode) {
        mIsSlomoMode = isSlomoMode;
        mTrimAreaBottomMargin = mContext.getResources().getDimensionPixelOffset(
                R.dimen.slomo_thumbnail_clip_holder_margin_bottom);
        mPreviewHandlerBottomMargin = mContext.getResources().getDimensionPixelOffset(
                R.dimen.slomo_preview_handler_margin_bottom);
        mSidePadding = mThumbWidth = mHandlerSlomoWidth;
    }

    /**
     * Turning control on drops the frame border and uses the slomo handle width; turning it off
     * restores the values init computed. The redraw switches between the trim and slomo layouts.
     */
    public void setSlomoModeUsingDetailControl(boolean isSlomoControlling, int controllerId) {
        mIsSlomoControlling = isSlomoControlling;
        mControllerId = controllerId;
        if (isSlomoControlling) {
            mSelectBoxThick = 0;
            mSidePadding = mThumbWidth = mHandlerSlomoWidth;
        } else {
            mThumbWidth = mThumbLeftImage.getWidth();
            mSelectBoxThick = mContext.getResources().getDimension(
                    R.dimen.trim_seekbar_select_box_thick);
            mSidePadding = mThumbWidth + mSelectBoxThick;
        }

        invalidate();
    }

    /**
     * Values 0 and -2 focus the bar and any other value unfocuses it; it redraws only when the
     * state changes.
     */
    public void setFocus(int state){
        switch (state) {
            case 0:
            case -2:
                if(!mIsFocused){
                    mIsFocused = true;
                    invalidate();
                }
                break;
            default:
                if(mIsFocused){
                    mIsFocused = false;
                    invalidate();
                }
                break;
        }
    }

    /**
     * Affects the slomo bubble, slomo tap-to-seek and the slomo play head, without requesting a
     * redraw.
     */
    public void showThumb() {
        mIsShowThumb = true;
    }

    public void hideThumb() {
        mIsShowThumb = false;
    }

    /**
     * Hides the slomo play head from the next draw on.
     */
    public void setTrimBarTouchUp() {
        mTouchUp = true;
    }

    /**
     * Callbacks from handleTouchEvent, LongPressHandler and the controller logic. action is a
     * MotionEvent action, and speed is in bar units per millisecond.
     */
    public interface OnTrimSeekBarChangeListener {
        public void onTrimSeekBarStartChanged(VETrimSeekBar sbar, int start, int end, int action,
                float speed, boolean isExpanded);

        public void onTrimSeekBarPlayChanged(VETrimSeekBar sbar, int play, int action, float speed,
                boolean isExpanded);

        //rangeThumb: "what's on bubble?": Thumb.START or Thumb.END in trim mode(between start &
        // end), the latter is "Thumb.RANGE" in non-trim mode (between min & max)
        public void onTrimSeekBarRangeChanged(VETrimSeekBar sbar, int start, int end, int action,
                float speed, Thumb rangeThumb);

        /**
         * Called on a tap with the tapped value already clamped between start and end.
         */
        public void onTrimSeekBarRangeTouched(int value);

        public void onTrimSeekBarEndChanged(VETrimSeekBar sbar, int start, int end, int action,
                float speed, boolean isExpanded);

        /**
         * isStart is true when a long press begins and false when it ends on up or cancel.
         */
        public void onTrimSeekBarLongPressed(VETrimSeekBar sbar, boolean isStart, Thumb whichTmb,
                int valInTimeMs,
                boolean isSeekingWhileLongPressed);

        /**
         * The last argument is filled with mIsExpanded by every call in this class.
         */
        public void onTrimControllerChanged(int controllerId, int value, int action,
                boolean isEndController, boolean isDragging);

        public void onTrimControllerAreaTouched(int action);

        public void onTrimThumbnailBarReadyToDraw();
    }
}
