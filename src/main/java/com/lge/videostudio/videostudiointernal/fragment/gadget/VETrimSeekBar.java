/*
 * A range seek bar that draws a selected span with a left and right handle, optional play and
 * marker handles, and turns touches into callbacks on an OnTrimSeekBarChangeListener. Each
 * position is held twice: as a normalized double used for drawing and hit testing, and as an int
 * value that trackTouchEvent re-syncs after each drag so that expandRange can re-normalize it
 * against a new range. Touches from onTouchEvent or from a parent via deliveryTouchEventFromParent
 * go through handleTouchEvent, which picks a thumb on down, moves it through trackTouchEvent on
 * move, and reports each phase. Two handlers that hold the view weakly run on the thread that
 * built the view: one delivers long presses, and the other applies the steps of an expand or
 * collapse animation that a worker thread posts. Touches are ignored while that animation runs.
 * The bitmaps and sizes loaded in init must be in place before measuring or drawing.
 */
package com.lge.videostudio.videostudiointernal.fragment.gadget;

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
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;

import com.lge.videostudio.R;
import com.lge.videostudio.videostudiointernal.VInternalLog;

import java.lang.ref.WeakReference;

public class VETrimSeekBar extends VEBaseRangeSeekBar {

    /**
     * What codes for mAnimHandler. The EXPAND and PRESS codes carry per-step deltas in a Bundle,
     * and the DONE codes set the final positions and end the animation.
     */
    private static final int WHAT_ANIMATION_EXPAND = 0;
    private static final int WHAT_ANIMATION_EXPAND_DONE = 1;
    private static final int WHAT_ANIMATION_PRESS = 2;
    private static final int WHAT_ANIMATION_PRESS_DONE = 3;

    public static final String TAG = "VETrimSeekBar";

    /**
     * The int values passed here come from the normalized positions through normalizedToValue.
     * action is the MotionEvent code of the phase, and seekSpeed is the value change per
     * millisecond since the previous event, which is 0 on ACTION_DOWN. The last boolean of the
     * start, end and play callbacks receives mIsExpanded.
     */
    public interface OnTrimSeekBarChangeListener {
        void onTrimThumbnailBarReadyToDraw();
        void onTrimSeekBarStartChanged(VETrimSeekBar seekbar, int startValue, int endvalue, int action, float seekSpeed,
                                       boolean isSlowMotionChanged);
        void onTrimSeekBarEndChanged(VETrimSeekBar seekbar, int startValue, int endvalue, int action, float seekSpeed,
                                     boolean isSlowMotionChanged);
        void onTrimSeekBarRangeChanged(VETrimSeekBar seekbar, int startValue, int endvalue, int action, float seekSpeed, Thumb b);
        void onTrimSeekBarPlayChanged(VETrimSeekBar seekbar, int playvalue, int action, float seekSpeed, boolean isSlowMotionChanged);
        void onTrimSeekBarRangeTouched(int value);
        void onTrimSeekBarLongPressed(VETrimSeekBar seekbar, boolean newLongPressState, Thumb thumb, int value,
                                        boolean isLongPressWhileMoving);
    }

    /**
     * START_PLAY and END_PLAY mark a down touch that hit an edge handle and the shown play handle
     * together, and trackTouchEvent turns them into a single thumb on the first drag step. RANGE
     * is a touch strictly between the two edge positions that hit no handle.
     */
    public enum Thumb {
        START, END, PLAY, RANGE, START_PLAY, END_PLAY
    }

    /**
     * What codes for mLongPressHandler. The normal message is posted with a delay on down. The
     * while-moving message is sent at once when a drag has paused for longer than the long-press
     * timeout.
     */
    private static final int MSG_LONG_PRESS_NORMAL = 0;
    private static final int MSG_LONG_PRESS_WHILE_MOVING = 1;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint mDimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mDimColor;

    /**
     * Decoded once in init and also added to the base class's mBitmapArr. The left handle's size
     * sets mThumbWidth, mThumbHeight and so the side padding.
     */
    private Bitmap mThumbLeftImage, mThumbLeftPressedImage, mThumbRightImage, mThumbRightPressedImage, mThumbPlayImage, mThumbPickImage, mThumbLeftPressedImageWithBubble;

    /**
     * Frames drawn around the selection: the normal one, the focused one used while trimming or
     * focused, and the limit one drawn under it while an edge is dragged in limit mode.
     */
    private NinePatchDrawable mNormalFrameDrawable, mSelectFrameDrawable, mLimitFrameDrawable;

    private float mSelectBoxThick;

    /**
     * Start and end are kept in [0, 1] by their setters, and play is kept between start and end.
     * expandRange and the animation handler write these fields directly, bypassing that clamping.
     */
    private double mNormalizedStartValue, mNormalizedEndValue, mNormalizedPlayValue, mNormalizedMarkValue;

    /**
     * -1 means unset, and setRange fills unset values from the range bounds. The int copies let
     * expandRange re-place the handles after the range changes.
     */
    private int mIntStartValue = -1, mIntEndValue = -1, mIntPlayValue = -1, mIntMarkValue = -1;

    private float mThumbHeight;

    private float mThumbWidth;

    private float mThumbPlayHalfWidth;

    private float mThumbPlayfHeight;

    private float mPreviewHandlerBottomMargin;

    private float mTrimAreaBottomMargin;

    /**
     * Set on ACTION_DOWN and cleared on up or cancel. While it is null, ACTION_MOVE does nothing.
     */
    private Thumb mPressedThumb = null;

    /**
     * Chooses which edge gets the pick image while trimming. Dragging START or END sets it, and
     * removeBubble, doTrimAnimation or the setter clear or replace it.
     */
    private Thumb mBubbleFocusedThumb = null;

    /**
     * Paired with the base class's mPreviousSeekPosX to compute seekSpeed between consecutive
     * events.
     */
    private long mPreviousSeekTime;

    /**
     * Where and when the pointer last came to rest during a drag. A pause counts as a long press
     * once it stays within mTouchScaleSlop of this x for longer than mLongPressTimeout.
     */
    private float mStopXWhileMoving;

    private long mStopTimeWhileMoving;

    private Rect mSelectFrame = new Rect();

    private Rect mLimitFrame = new Rect();

    private Rect mLeftDim = new Rect();

    private Rect mRightDim = new Rect();

    private boolean mIsTrimming = false;

    private boolean mIsDragging = false;

    private boolean mIsLongPressed = false;

    private int mLongPressTimeout;

    /**
     * The preview flag controls whether the play handle is drawn and can be hit. The marker flag
     * draws a faded copy of that handle at mNormalizedMarkValue.
     */
    private boolean mIsPreviewHandlerShow = false;

    private boolean mIsMarkerHandlerShow = false;

    /**
     * True from doTrimAnimation until a DONE message arrives. While it is true, onTouchEvent falls
     * back to View's handling and parent-delivered touches return false.
     */
    private boolean mIsTrimAnimationShowing = false;

    private boolean mIsFocused = false;

    private boolean mIsLimitMode = false;

    /**
     * Set by expandRange. It is passed to the callbacks and stops the while-moving long-press
     * check.
     */
    private boolean mIsExpanded;

    /**
     * The x of the last range-drag step, so each RANGE move shifts the span only by the distance
     * since the previous step. It is reset to 0 on ACTION_UP.
     */
    private float mRangeX;

    /**
     * The largest end-minus-start span allowed in limit mode, in value units. A value of 0 or less
     * turns the limit off.
     */
    private int mDurationLimit;

    private OnTrimSeekBarChangeListener mListner;

    public void setLimitMode(boolean mode){
        mIsLimitMode = mode;
    }

    public void setDurationLimit(int duration){
        mDurationLimit = duration;
    }

    /**
     * Only slots still at -1 are filled from the new bounds, so values that were already set
     * survive a range change unchanged.
     */
    @Override
    public void setRange(int absoluteMinValue, int absoluteMaxValue) {
        super.setRange(absoluteMinValue, absoluteMaxValue);
        if (mIntStartValue == -1) {
            mIntStartValue = mAbsoluteMinValue;
        }
        if (mIntEndValue == -1) {
            mIntEndValue = mAbsoluteMaxValue;
        }
        if (mIntPlayValue == -1) {
            mIntPlayValue = mAbsoluteMinValue;
        }
        invalidate();
    }

    /**
     * Created during construction, so messages are handled on that thread's Looper.
     */
    private Handler mLongPressHandler = new LongPressHandler(this);

    /**
     * Holds the view only weakly, so a pending message does not keep a discarded view reachable.
     * On delivery it marks the view as long-pressed and reports the thumb together with its
     * current value, not the value that was captured when the message was posted.
     */
    private static final class LongPressHandler extends Handler {
        WeakReference<VETrimSeekBar> wr;

        LongPressHandler(VETrimSeekBar tsb) {
            wr = new WeakReference<>(tsb);
        }

        @Override
        public void handleMessage(Message msg) {
            VETrimSeekBar tsb = wr.get();
            if (tsb != null) {
                VInternalLog.d(TAG, "Long Press!! press thumb:" + tsb.mPressedThumb);
                tsb.mIsLongPressed = true;
                int value = msg.arg1;
                Thumb thumb = (Thumb) msg.obj;
                boolean isLongPressWhileMoving = msg.what == MSG_LONG_PRESS_WHILE_MOVING;

                // START and START_PLAY are reported as START with the start value, END and
                // END_PLAY as END with the end value, and PLAY keeps the play value. RANGE, which
                // only the while-moving message carries, keeps the touch value from arg1.
                if (!Thumb.START.equals(thumb) && !Thumb.START_PLAY.equals(thumb)) {
                    if (Thumb.PLAY.equals(thumb)) {
                        value = tsb.getSelectedPlayValue();
                    } else if (Thumb.END.equals(thumb) || Thumb.END_PLAY.equals(thumb)) {
                        value = tsb.getSelectedEndValue();
                        thumb = Thumb.END;
                    }
                } else {
                    value = tsb.getSelectedStartValue();
                    thumb = Thumb.START;
                }

                tsb.mListner.onTrimSeekBarLongPressed(tsb, true, thumb, value, isLongPressWhileMoving);
            } else {
                VInternalLog.d(TAG, "tsb null");
            }
        }
    }

    public VETrimSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VETrimSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VETrimSeekBar(Context context) {
        super(context);
    }

    public void setTrimMode(boolean mode) {
        mIsTrimming = mode;
    }

    /**
     * The int is stored as given, while the normalized position passes through
     * setNormalizedStartValue's clamping, which can also pull the play position up. The two
     * setters below work the same way.
     */
    public void setStartValue(int value) {
        mIntStartValue = value;
        setNormalizedStartValue(getValueToNormalize(value));
        invalidate();
    }

    public void setPlayValue(int value) {
        mIntPlayValue = value;
        setNormalizedPlayValue(getValueToNormalize(value));
        invalidate();
    }

    public void setEndValue(int value) {
        mIntEndValue = value;
        setNormalizedEndValue(getValueToNormalize(value));
        invalidate();
    }

    /**
     * These equal MotionEvent's constants. Only ACTION_POINTER_UP is used, and handleTouchEvent
     * ignores that event.
     */
    public static final int ACTION_POINTER_UP = 0x6, ACTION_POINTER_INDEX_MASK = 0xff00, ACTION_POINTER_INDEX_SHIFT = 8;

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        // Vertical layout: the handles and frames sit mTrimAreaBottomMargin above the bottom edge,
        // and the play handle sits mPreviewHandlerBottomMargin above it.
        mTrimAreaBottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.trim_thumbnail_clip_holder_margin_bottom);
        mPreviewHandlerBottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.trim_preview_handler_margin_bottom);

        mThumbLeftImage = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_trim_left_normal);
        mThumbLeftPressedImage = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_trim_left_focused);
        mThumbRightImage = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_trim_right_normal);
        mThumbRightPressedImage = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_trim_right_focused);
        mThumbPickImage = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_focused);
        mThumbLeftPressedImageWithBubble = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_trim_left_02_sel);

        mNormalFrameDrawable = (NinePatchDrawable) mResource.getDrawable(R.drawable.handler_vs_trim_bar_normal);
        mSelectFrameDrawable = (NinePatchDrawable) mResource.getDrawable(R.drawable.handler_vs_trim_bar_focused);
        mLimitFrameDrawable = (NinePatchDrawable) mResource.getDrawable(R.drawable.handler_vs_trim_bar_dim);

        mThumbPlayImage = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_trim_playing);

        mBitmapArr.add(mThumbLeftImage);
        mBitmapArr.add(mThumbLeftPressedImage);
        mBitmapArr.add(mThumbRightImage);
        mBitmapArr.add(mThumbRightPressedImage);
        mBitmapArr.add(mThumbPlayImage);
        mBitmapArr.add(mThumbPickImage);
        mBitmapArr.add(mThumbLeftPressedImageWithBubble);

        mDimColor = mResource.getColor(R.color.trim_thumbnail_dim_color);

        mThumbWidth = mThumbLeftImage.getWidth();
        mSelectBoxThick = mContext.getResources().getDimension(R.dimen.trim_seekbar_select_box_thick);
        // The side padding is the left handle's width plus the frame thickness. drawThumb uses the
        // same offset to put the left handle outside the start position, and
        // deliveryTouchEventFromParent subtracts it from the parent's x.
        mSidePadding = mThumbWidth + mSelectBoxThick;
        mThumbHeight = mThumbLeftImage.getHeight();
        mThumbPlayHalfWidth = mThumbPlayImage.getWidth()*0.5f;
        mThumbPlayfHeight = mThumbPlayImage.getHeight();
        // The initial selection covers the whole range, with play at its start.
        mNormalizedStartValue = 0;
        mNormalizedPlayValue = 0;
        mNormalizedEndValue = 1;

        mLongPressTimeout = ViewConfiguration.getLongPressTimeout();

        mMarkerAlphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // An alpha of 126 out of 255 draws the marker at about half opacity.
        mMarkerAlphaPaint.setAlpha(126);
    }

    public int getSelectedStartValue() {
        return normalizedToValue(mNormalizedStartValue);
    }

    public int getSelectedEndValue() {
        return normalizedToValue(mNormalizedEndValue);
    }

    public int getSelectedPlayValue() {
        return normalizedToValue(mNormalizedPlayValue);
    }

    /**
     * Returns the start's screen x minus half the side padding. With a thumb width of 20 and a
     * thickness of 4, a start at 100 gives 88.
     */
    public float getStartValueXForBubble() {
        return (normalizedToScreen(mNormalizedStartValue) - (mThumbWidth + mSelectBoxThick) / 2);
    }

    /**
     * Mirrors the start version to the right of the end position. With the same sizes, an end at
     * 300 gives 312.
     */
    public float getEndValueXForBubble() {
        return (normalizedToScreen(mNormalizedEndValue) + (mThumbWidth + mSelectBoxThick) / 2);
    }

    public void setOnTrimSeekBarChangeListener(OnTrimSeekBarChangeListener listener) {
        mListner = listener;
    }

    /**
     * Shared by both touch entry points, with x already in this view's coordinates. It always
     * returns true, so every delivered event counts as consumed.
     */
    private boolean handleTouchEvent(final int action, final float x, long eventTime) {
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mDownMotionX = x;
                mRangeX = mDownMotionX;
                mPreviousSeekPosX = mDownMotionX;
                mStopXWhileMoving = mDownMotionX;
                mPreviousSeekTime = eventTime;
                mStopTimeWhileMoving = eventTime;

                // Every gesture field above is reset before the thumb is chosen. A down that hits
                // nothing leaves mPressedThumb null, so the later moves are ignored.
                mPressedThumb = evalPressedThumb(mDownMotionX);

                if (mPressedThumb == null) {
                    break;
                }
                // While the view is disabled, the edge handles cannot be taken, but play and range
                // presses still go through.
                if ((Thumb.START.equals(mPressedThumb) || Thumb.END.equals(mPressedThumb)) && !isEnabled()) {
                    mPressedThumb = null;
                }

                setPressed(true);

                attemptClaimDrag();
                invalidate();

                // A RANGE press never gets a long press on down. The message carries the value
                // under the finger in arg1 and the pressed thumb in obj.
                if (mPressedThumb != null && !Thumb.RANGE.equals(mPressedThumb)) {
                    Message longPressMsg = mLongPressHandler.obtainMessage(MSG_LONG_PRESS_NORMAL, normalizedToValue(screenToNormalized(x)), 0,
                        mPressedThumb);
                    mLongPressHandler.sendMessageDelayed(longPressMsg, mLongPressTimeout);
                }

                if (mListner != null) {
                    // Combined presses are reported as the edge they include, with a speed of 0
                    // because nothing has moved yet.
                    if (Thumb.START.equals(mPressedThumb) || Thumb.START_PLAY.equals(mPressedThumb)) {
                        mListner.onTrimSeekBarStartChanged(this, getSelectedStartValue(), getSelectedEndValue(), MotionEvent.ACTION_DOWN, 0,
                                mIsExpanded);
                    } else if (Thumb.END.equals(mPressedThumb) || Thumb.END_PLAY.equals(mPressedThumb)) {
                        mListner.onTrimSeekBarEndChanged(this, getSelectedStartValue(), getSelectedEndValue(), MotionEvent.ACTION_DOWN, 0,
                                mIsExpanded);
                    } else if (Thumb.PLAY.equals(mPressedThumb)) {
                        mListner.onTrimSeekBarPlayChanged(this, getSelectedPlayValue(), MotionEvent.ACTION_DOWN, 0, mIsExpanded);
                    } else if (Thumb.RANGE.equals(mPressedThumb)) {
                        mListner.onTrimSeekBarRangeChanged(this, getSelectedStartValue(), getSelectedEndValue(), MotionEvent.ACTION_DOWN, 0, mBubbleFocusedThumb);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(mPressedThumb!=null){
                    // A drag starts once x is more than mTouchScaleSlop from the down point and
                    // lasts until up or cancel. Starting it withdraws the pending normal long
                    // press.
                    if (mIsDragging || Math.abs(x - mDownMotionX) > mTouchScaleSlop) {
                        mIsDragging = true;

                        mLongPressHandler.removeMessages(MSG_LONG_PRESS_NORMAL);

                        // Holding still for the long-press timeout while dragging counts as a long press
                        if (!mIsExpanded) {
                            // If the pointer is still within slop of the rest point after the
                            // timeout, the while-moving long press is sent at once. Otherwise the
                            // rest point moves to the current position.
                            if (Math.abs(x - mStopXWhileMoving) <= mTouchScaleSlop) {
                                if (Math.abs(eventTime - mStopTimeWhileMoving) > mLongPressTimeout) {
                                    Message longPressMsg = mLongPressHandler.obtainMessage(MSG_LONG_PRESS_WHILE_MOVING, normalizedToValue(screenToNormalized(x)),
                                            0, mPressedThumb);
                                    mLongPressHandler.sendMessage(longPressMsg);
                                }
                            } else {
                                mStopXWhileMoving = x;
                                mStopTimeWhileMoving = eventTime;
                            }
                        }

                        setPressed(true);

                        trackTouchEvent(x);
                        // The bubble follows whichever edge handle is being dragged.
                        if (Thumb.START.equals(mPressedThumb) || Thumb.END.equals(mPressedThumb)) {
                            mBubbleFocusedThumb = mPressedThumb;
                        }
                        invalidate();
                        attemptClaimDrag();
                        // Value change per millisecond since the previous event
                        int timeDelta = (int) eventTime - (int) mPreviousSeekTime;
                        float seekSpeed = (float) ((int) ((mAbsoluteMaxValue - mAbsoluteMinValue) * (screenToNormalized(x) - screenToNormalized(mPreviousSeekPosX))))
                                / (float) timeDelta;
                        mPreviousSeekPosX = x;
                        mPreviousSeekTime = eventTime;

                        if (mListner != null) {
                            if (Thumb.START.equals(mPressedThumb)) {
                                mListner.onTrimSeekBarStartChanged(this, getSelectedStartValue(), getSelectedEndValue(), MotionEvent.ACTION_MOVE, seekSpeed,
                                        mIsExpanded);
                            } else if (Thumb.END.equals(mPressedThumb)) {
                                mListner.onTrimSeekBarEndChanged(this, getSelectedStartValue(), getSelectedEndValue(), MotionEvent.ACTION_MOVE, seekSpeed,
                                        mIsExpanded);
                            } else if (Thumb.PLAY.equals(mPressedThumb)) {
                                mListner.onTrimSeekBarPlayChanged(this, getSelectedPlayValue(), MotionEvent.ACTION_MOVE, seekSpeed, mIsExpanded);
                            } else if (Thumb.RANGE.equals(mPressedThumb) && mIsTrimming && mIsDragging) {
                                mListner.onTrimSeekBarRangeChanged(this, getSelectedStartValue(), getSelectedEndValue(), MotionEvent.ACTION_MOVE, seekSpeed, mBubbleFocusedThumb);
                            }
                        }
                    }
                }

                break;
            case MotionEvent.ACTION_UP:

                // Lifting the finger cancels both kinds of pending long press so that neither
                // arrives after the gesture.
                mLongPressHandler.removeMessages(MSG_LONG_PRESS_NORMAL);
                mLongPressHandler.removeMessages(MSG_LONG_PRESS_WHILE_MOVING);

                setPressed(false);

                int timeDelta = (int) eventTime - (int) mPreviousSeekTime;
                float seekSpeed = (float) ((int) ((mAbsoluteMaxValue - mAbsoluteMinValue) * (screenToNormalized(x) - screenToNormalized(mPreviousSeekPosX))))
                        / (float) timeDelta;
                // A final move is applied only if the finger moved more than half the slop since
                // the last seek position, which keeps small jitter on lift from shifting the
                // value.
                if (Math.abs(x - mPreviousSeekPosX) > mTouchScaleSlop / 2) {
                    trackTouchEvent(x);
                }

                VInternalLog.d(TAG, "mPressedThumb:" + mPressedThumb + ", mIsDragging:" + mIsDragging);
                if (mListner != null) {
                    // A press on an edge with no drag and no long press counts as a tap. Like a
                    // tap inside the range, it is reported through onTrimSeekBarRangeTouched with
                    // the value under the finger.
                    if (Thumb.START.equals(mPressedThumb)) {
                        if (!mIsLongPressed && !mIsDragging) {
                            mListner.onTrimSeekBarRangeTouched(normalizedToValue(screenToNormalized(x)));
                        } else {
                            mListner.onTrimSeekBarStartChanged(this, getSelectedStartValue(), getSelectedEndValue(), MotionEvent.ACTION_UP, seekSpeed,
                                    mIsExpanded);
                        }
                    } else if (Thumb.END.equals(mPressedThumb)) {
                        if (!mIsLongPressed && !mIsDragging) {
                            mListner.onTrimSeekBarRangeTouched(normalizedToValue(screenToNormalized(x)));
                        } else {
                            mListner.onTrimSeekBarEndChanged(this, getSelectedStartValue(), getSelectedEndValue(), MotionEvent.ACTION_UP, seekSpeed, mIsExpanded);
                        }
                    } else if (Thumb.RANGE.equals(mPressedThumb) && !mIsDragging) {
                        mListner.onTrimSeekBarRangeTouched(normalizedToValue(screenToNormalized(x)));
                    } else if (Thumb.RANGE.equals(mPressedThumb) && mIsDragging) {
                        mListner.onTrimSeekBarRangeChanged(this, getSelectedStartValue(), getSelectedEndValue(), MotionEvent.ACTION_UP, seekSpeed, mBubbleFocusedThumb);
                    }
                    if (Thumb.PLAY.equals(mPressedThumb)) {
                        if (!mIsLongPressed && !mIsDragging) {
                            mListner.onTrimSeekBarRangeTouched(normalizedToValue(screenToNormalized(x)));
                        } else {
                            mListner.onTrimSeekBarPlayChanged(this, getSelectedPlayValue(), MotionEvent.ACTION_UP, seekSpeed, mIsExpanded);
                        }
                    }
                    // A long press that started during this gesture is closed with false, carrying
                    // the value at the lift point.
                    if (mIsLongPressed) {
                        mIsLongPressed = false;
                        mListner.onTrimSeekBarLongPressed(this, false, mPressedThumb, normalizedToValue(screenToNormalized(x)), false);
                    }
                }

                mIsDragging = false;

                mPressedThumb = null;
                mRangeX = 0;

                invalidate();
                break;
            // Only the first pointer is tracked, so a second finger lifting changes nothing.
            case ACTION_POINTER_UP:
                break;
            // Cancel ends the gesture without a final value callback. Only an active long press is
            // reported as ended.
            case MotionEvent.ACTION_CANCEL:

                mLongPressHandler.removeMessages(MSG_LONG_PRESS_NORMAL);
                if (mIsLongPressed) {
                    mIsLongPressed = false;
                    mListner.onTrimSeekBarLongPressed(this, false, mPressedThumb, normalizedToValue(screenToNormalized(x)), false);
                }

                mIsDragging = false;
                mPressedThumb = null;

                setPressed(false);
                invalidate();
                break;
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIsTrimAnimationShowing) {
            return super.onTouchEvent(event);
        }
        // The x of the first pointer is used, so extra fingers do not move the handles.
        final float x = event.getX(event.findPointerIndex(event.getPointerId(0)));
        long eventTime = event.getEventTime();
        return handleTouchEvent(event.getAction(), x, eventTime);
    }

    /**
     * Applies the x of a drag step to the pressed thumb, then copies the normalized results back
     * into the int fields so that later range changes keep them.
     */
    private final void trackTouchEvent(float x) {
        // An ambiguous press resolves to one thumb by the drag direction
        if (Thumb.START_PLAY.equals(mPressedThumb)) {
            // Example: after a START_PLAY press with the preview shown, dragging right takes the
            // play handle, while dragging left or staying put takes the start edge. END_PLAY is
            // the mirror of this.
            if (x - mDownMotionX > 0 && mIsPreviewHandlerShow) {
                mPressedThumb = Thumb.PLAY;
            } else {
                mPressedThumb = Thumb.START;
                mBubbleFocusedThumb = Thumb.START;
            }
        } else if (Thumb.END_PLAY.equals(mPressedThumb)) {
            if (x - mDownMotionX < 0 && mIsPreviewHandlerShow) {
                mPressedThumb = Thumb.PLAY;
            } else {
                mPressedThumb = Thumb.END;
                mBubbleFocusedThumb = Thumb.END;
            }
        }
        if (Thumb.START.equals(mPressedThumb)) {
            setNormalizedStartValue(screenToNormalized(x));
            // In limit mode, a start pulled too far back drags the end along. With a limit of
            // 10000 and an end at 50000, moving start to 35000 gives a span of 15000, so the end
            // is written straight to 45000 without setNormalizedEndValue's clamping.
            if(mIsLimitMode && mDurationLimit > 0 && (getSelectedEndValue() - getSelectedStartValue() > mDurationLimit)){
                mNormalizedEndValue = getValueToNormalize(getSelectedStartValue() + mDurationLimit);
            }
        } else if (Thumb.END.equals(mPressedThumb)) {
            setNormalizedEndValue(screenToNormalized(x));
            if(mIsLimitMode && mDurationLimit > 0 && (getSelectedEndValue() - getSelectedStartValue() > mDurationLimit)){
                mNormalizedStartValue = getValueToNormalize(getSelectedEndValue() - mDurationLimit);
            }
        } else if (Thumb.PLAY.equals(mPressedThumb)) {
            setNormalizedPlayValue(screenToNormalized(x));
        } else if (Thumb.RANGE.equals(mPressedThumb)) {
            // The span shifts by the distance since mRangeX, and updating mRangeX afterwards makes
            // the next step relative to this one.
            setNomalizedRangeValue(screenToNormalized(x));
            mRangeX = x;
        }
        mIntStartValue = getSelectedStartValue();
        mIntEndValue = getSelectedEndValue();
        mIntPlayValue = getSelectedPlayValue();
        invalidate();
    }

    /**
     * Width takes the spec's size unless the mode is UNSPECIFIED, in which case it is 200. Height
     * is the bubble handle's height plus the bottom margin, capped by the spec's size for both
     * AT_MOST and EXACTLY.
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = 200;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        int height = (int) (mThumbLeftPressedImageWithBubble.getHeight() + mTrimAreaBottomMargin);

        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Draw order sets the layering: the dim areas outside the selection, then the limit frame,
     * then the selection frame, then the handles on top.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The left dim runs from the start of the track to just outside the frame's left edge, and
        // its vertical band matches the frames and handles.
        mLeftDim.left = (int) mSidePadding - (int) mSelectBoxThick;
        mLeftDim.right = (int) (normalizedToScreen(mNormalizedStartValue) - mSelectBoxThick);
        mLeftDim.top = (int) (getHeight() - mTrimAreaBottomMargin - mThumbHeight);
        mLeftDim.bottom = (int) (getHeight() - mTrimAreaBottomMargin);

        mDimPaint.setStyle(Paint.Style.FILL);
        mDimPaint.setColor(mDimColor);
        canvas.drawRect(mLeftDim, mDimPaint);

        mRightDim.left = (int) (normalizedToScreen(mNormalizedEndValue) + mSelectBoxThick);
        // The 0.9 pushes a fractional edge up before truncation, so 412.3 becomes 413.
        mRightDim.right = (int) (normalizedToScreen(1) + mSelectBoxThick + 0.9f);
        mRightDim.top = (int) (getHeight() - mTrimAreaBottomMargin - mThumbHeight);
        mRightDim.bottom = (int) (getHeight() - mTrimAreaBottomMargin);

        mDimPaint.setStyle(Paint.Style.FILL);
        mDimPaint.setColor(mDimColor);
        canvas.drawRect(mRightDim, mDimPaint);

        // While an edge is dragged in limit mode, the limit frame marks where that edge can go.
        // Dragging start, it spans from end minus the limit, or from position 0 if that is further
        // right, to the end. For example, with a limit of 10000 and an end at 30000, the left edge
        // sits at 20000's x.
        if(mIsLimitMode && mDurationLimit > 0) {
            if(Thumb.START.equals(mPressedThumb)){
                mLimitFrame.left = Math.max((int) (normalizedToScreen(getValueToNormalize(getSelectedEndValue() - mDurationLimit)) - mSelectBoxThick), (int) (normalizedToScreen(0) - mSelectBoxThick));
                mLimitFrame.right = (int) (normalizedToScreen(mNormalizedEndValue) + mSelectBoxThick);
                mLimitFrame.top = (int) (getHeight() - mTrimAreaBottomMargin - mThumbHeight);
                mLimitFrame.bottom = (int) (getHeight() - mTrimAreaBottomMargin);
                mLimitFrameDrawable.setBounds(mLimitFrame);
                mLimitFrameDrawable.draw(canvas);
            }else if(Thumb.END.equals(mPressedThumb)){
                mLimitFrame.left = (int) (normalizedToScreen(mNormalizedStartValue) - mSelectBoxThick);
                mLimitFrame.right = Math.min((int) (normalizedToScreen(getValueToNormalize(getSelectedStartValue() + mDurationLimit)) + mSelectBoxThick), (int) (normalizedToScreen(1) + mSelectBoxThick));
                mLimitFrame.top = (int) (getHeight() - mTrimAreaBottomMargin - mThumbHeight);
                mLimitFrame.bottom = (int) (getHeight() - mTrimAreaBottomMargin);
                mLimitFrameDrawable.setBounds(mLimitFrame);
                mLimitFrameDrawable.draw(canvas);
            }
        }

        mSelectFrame.left = (int) (normalizedToScreen(mNormalizedStartValue) - mSelectBoxThick);
        mSelectFrame.right = (int) (normalizedToScreen(mNormalizedEndValue) + mSelectBoxThick);
        mSelectFrame.top = (int) (getHeight() - mTrimAreaBottomMargin - mThumbHeight);
        mSelectFrame.bottom = (int) (getHeight() - mTrimAreaBottomMargin);
        // The focused frame is used while trimming or focused, and the normal frame otherwise.
        if (mIsTrimming || mIsFocused) {
            mSelectFrameDrawable.setBounds(mSelectFrame);
            mSelectFrameDrawable.draw(canvas);
        } else {
            mNormalFrameDrawable.setBounds(mSelectFrame);
            mNormalFrameDrawable.draw(canvas);
        }

        drawThumb(mPressedThumb, canvas);
    }

    private void drawThumb(Thumb mPressedThumb, Canvas canvas) {
        Bitmap bitmapLeftThumb = mThumbLeftImage;
        Bitmap bitmapRightThumb = mThumbRightImage;
        Bitmap bitmapPlayThumb = mThumbPlayImage;

        if (mIsFocused) {
            bitmapLeftThumb = mThumbLeftPressedImage;
            bitmapRightThumb = mThumbRightPressedImage;
        }
        // The left handle sits fully left of the start position and the right handle fully right
        // of the end, so the frame between them shows the exact span.
        canvas.drawBitmap(bitmapLeftThumb, (int) (normalizedToScreen(mNormalizedStartValue) - mSidePadding),
                (getHeight() - mTrimAreaBottomMargin - bitmapLeftThumb.getHeight()), mPaint);
        canvas.drawBitmap(bitmapRightThumb, (int) (normalizedToScreen(mNormalizedEndValue) + mSelectBoxThick),
                (getHeight() - mTrimAreaBottomMargin - bitmapRightThumb.getHeight()), mPaint);

        // While trimming, the pick image is drawn at the top of the view over the focused edge. In
        // limit mode, only the START_PLAY and END_PLAY bubble values draw it.
        if (mIsTrimming) {
            if ((!mIsLimitMode && Thumb.START.equals(mBubbleFocusedThumb)) || (Thumb.START_PLAY.equals(mBubbleFocusedThumb))) {
                canvas.drawBitmap(mThumbPickImage, (int) (normalizedToScreen(mNormalizedStartValue) - mSidePadding), 0, mPaint);
            } else if ((!mIsLimitMode && Thumb.END.equals(mBubbleFocusedThumb)) || (Thumb.END_PLAY.equals(mBubbleFocusedThumb))) {
                canvas.drawBitmap(mThumbPickImage, (int) (normalizedToScreen(mNormalizedEndValue) + mSelectBoxThick), 0, mPaint);
            }
        }

        // Centered horizontally on the play position.
        if (mIsPreviewHandlerShow) {
            canvas.drawBitmap(bitmapPlayThumb,
                    (normalizedToScreen(mNormalizedPlayValue) - mThumbPlayHalfWidth),
                    (getHeight()-mPreviewHandlerBottomMargin-mThumbPlayfHeight), mPaint);
        }

        // Reuses the play bitmap at the marker position with the half-alpha paint.
        if (mIsMarkerHandlerShow) {
            canvas.drawBitmap(bitmapPlayThumb,
                    (normalizedToScreen(mNormalizedMarkValue) - mThumbPlayHalfWidth),
                    (getHeight()-mPreviewHandlerBottomMargin-mThumbPlayfHeight), mMarkerAlphaPaint);
        }
    }

    private Paint mMarkerAlphaPaint;

    /**
     * The marker appears only when the preview is being hidden with isSkipMarker set while the
     * preview or the marker was visible. Showing the preview again, or hiding it without
     * isSkipMarker, removes the marker.
     */
    public void setPreviewShow(boolean isShow, boolean isSkipMarker) {
        boolean wasMarkerShowing = mIsMarkerHandlerShow;

        mIsMarkerHandlerShow = !isShow && (mIsPreviewHandlerShow || wasMarkerShowing) && isSkipMarker;

        mIsPreviewHandlerShow = isShow;

        // The marker keeps the play position at the moment it appears
        if (!wasMarkerShowing && mIsMarkerHandlerShow) {
            mIntMarkValue = mIntPlayValue;
            mNormalizedMarkValue = mNormalizedPlayValue;
        }

        invalidate();
    }

    /**
     * Checks overlaps first: when start and end are both hit, the nearer one wins, with ties going
     * to END. An edge that overlaps play gives a combined thumb, and play alone counts only while
     * the preview is shown. A single edge is checked next, and a touch strictly inside the span is
     * RANGE. Anything else returns null.
     */
    private Thumb evalPressedThumb(float touchX) {
        boolean inThumbStart = isInThumbRange(touchX, mNormalizedStartValue, mThumbWidth);
        boolean inThumbEnd = isInThumbRange(touchX, mNormalizedEndValue, mThumbWidth);
        boolean inThumbPlay = isInThumbRange(touchX, mNormalizedPlayValue, mThumbWidth);

        Thumb result = null;
        if (inThumbStart && inThumbEnd) {
            if (Math.abs(touchX - normalizedToScreen(mNormalizedStartValue)) < Math.abs(touchX - normalizedToScreen(mNormalizedEndValue))) {
                result = Thumb.START;
            } else {
                result = Thumb.END;
            }
        } else if (inThumbStart && inThumbPlay && mIsPreviewHandlerShow) {
            result = Thumb.START_PLAY;
        } else if (inThumbPlay && inThumbEnd && mIsPreviewHandlerShow) {
            result = Thumb.END_PLAY;
        } else if (inThumbPlay && mIsPreviewHandlerShow) {
            result = Thumb.PLAY;
        } else if (inThumbStart) {
            result = Thumb.START;
        } else if (inThumbEnd) {
            result = Thumb.END;
        } else if (screenToNormalized(touchX) > mNormalizedStartValue && screenToNormalized(touchX) < mNormalizedEndValue) {
            result = Thumb.RANGE;
        }

        return result;
    }

    public void setNormalizedStartValue(double value) {
        // Start stays in [0, 1] and at least 1000 value units before the end. With the end at
        // 20000, a request for 19500 gives 19000. A start that passes play pushes play forward.
        mNormalizedStartValue = Math.max(0d, Math.min(1d, Math.min(value, getValueToNormalize(getSelectedEndValue() - 1000))));
        if (mNormalizedPlayValue < mNormalizedStartValue) {
            mNormalizedPlayValue = mNormalizedStartValue;
        }
    }

    public void setNormalizedEndValue(double value) {
        // The mirror of the start rule: the end stays at least 1000 units after the start, and an
        // end that passes play pulls play back.
        mNormalizedEndValue = Math.max(0d, Math.min(1d, Math.max(value, getValueToNormalize(getSelectedStartValue() + 1000))));
        if (mNormalizedPlayValue > mNormalizedEndValue) {
            mNormalizedPlayValue = mNormalizedEndValue;
        }
    }

    public void setNormalizedPlayValue(double value) {
        // Play is held inside the current selection, so it cannot be set outside it.
        mNormalizedPlayValue = Math.min(mNormalizedEndValue, Math.max(value, mNormalizedStartValue));
    }

    /**
     * Moves the whole span while keeping its length: the leading edge stops at 1 or 0, and the
     * other edge moves only as far as the leading one actually did. Example: start 0.2, end 0.9
     * and an offset of 0.2 give an end of 1.0 and a start of 0.3.
     */
    public void setNomalizedRangeValue(double screenToNormalized) {
        double offset = screenToNormalized - screenToNormalized(mRangeX);
        double newStart = 0;
        double newEnd = 0;
        if (offset > 0) {
            newEnd = Math.max(0, Math.min(mNormalizedEndValue + offset, 1));
            newStart = mNormalizedStartValue - (mNormalizedEndValue - newEnd);
        } else {
            newStart = Math.max(0, mNormalizedStartValue + offset);
            newEnd = mNormalizedEndValue - (mNormalizedStartValue - newStart);
        }
        mNormalizedStartValue = newStart;
        mNormalizedEndValue = newEnd;

        // The play handle is carried along if the shifted span leaves it outside.
        if (mNormalizedPlayValue < mNormalizedStartValue) {
            mNormalizedPlayValue = mNormalizedStartValue;
        } else if (mNormalizedPlayValue > mNormalizedEndValue) {
            mNormalizedPlayValue = mNormalizedEndValue;
        }
        invalidate();
    }

    @Override
    public void clear(int[] initTrimRange) {
        super.clear(initTrimRange);
        mIsTrimming = false;
        mIsMarkerHandlerShow = false;
        mIntStartValue = initTrimRange[0];
        mIntEndValue = initTrimRange[1];
        mIntPlayValue = 0;
        mIntMarkValue = 0;
        setNormalizedStartValue(0);
        setNormalizedPlayValue(0);
        setNormalizedEndValue(1);
        invalidate();
    }

    /**
     * Applies a new value range and re-places every handle from its int value, written directly
     * and so possibly outside [0, 1]. When expanding, a START or END move shifts that edge to
     * newValue and keeps the duration. For example, start 10000 and end 25000 moved by START to
     * 12000 give an end of 27000. PLAY moves only the play handle.
     */
    public void expandRange(int rangeMinValue, int rangeMaxValue, boolean isExpand, Thumb b, int newValue) {
        mIsExpanded = isExpand;

        this.setRange(rangeMinValue, rangeMaxValue);

        mNormalizedStartValue = getValueToNormalize(mIntStartValue);
        mNormalizedEndValue = getValueToNormalize(mIntEndValue);
        mNormalizedPlayValue = getValueToNormalize(mIntPlayValue);
        mNormalizedMarkValue = getValueToNormalize(mIntMarkValue);

        if (isExpand) {
            int duration = mIntEndValue - mIntStartValue;
            if (Thumb.START.equals(b)) {
                mIntStartValue = newValue;
                mIntEndValue = mIntStartValue + duration;
                mNormalizedStartValue = getValueToNormalize(mIntStartValue);
                mNormalizedEndValue = getValueToNormalize(mIntEndValue);
            } else if (Thumb.END.equals(b)) {
                mIntEndValue = newValue;
                mIntStartValue = mIntEndValue - duration;
                mNormalizedStartValue = getValueToNormalize(mIntStartValue);
                mNormalizedEndValue = getValueToNormalize(mIntEndValue);
            } else if (Thumb.PLAY.equals(b)) {
                mIntPlayValue = newValue;
                mNormalizedPlayValue = getValueToNormalize(mIntPlayValue);
            }

        }

        invalidate();
    }

    public void setBubbleFocusedThumb(Thumb bubbleFocusedThumb) {
        mBubbleFocusedThumb = bubbleFocusedThumb;
        invalidate();
    }

    /**
     * Created during construction, so the worker thread's step messages change the positions on
     * the thread that handles them rather than on the worker.
     */
    private Handler mAnimHandler = new AnimHandler(this);

    private static final class AnimHandler extends Handler {
        WeakReference<VETrimSeekBar> wr;

        AnimHandler(VETrimSeekBar tsb) {
            wr = new WeakReference<>(tsb);
        }

        /**
         * EXPAND steps move start down and end up, and PRESS steps move them toward each other.
         * EXPAND_DONE pins the span to 0 and 1, and PRESS_DONE sets both edges to the meeting
         * point. Only a DONE message clears mIsTrimAnimationShowing and calls the listener's
         * onAnimationEnd with null.
         */
        @Override
        public void handleMessage(Message msg) {
            VETrimSeekBar tsb = wr.get();
            if (tsb != null) {
                if (msg.what == WHAT_ANIMATION_EXPAND) {
                    double start = msg.getData().getDouble("start");
                    double end = msg.getData().getDouble("end");
                    tsb.mNormalizedStartValue = tsb.mNormalizedStartValue - start;
                    tsb.mNormalizedEndValue = tsb.mNormalizedEndValue + end;
                    tsb.invalidate();
                } else if (msg.what == WHAT_ANIMATION_EXPAND_DONE) {
                    tsb.mNormalizedStartValue = 0;
                    tsb.mNormalizedEndValue = 1;
                    tsb.invalidate();
                    tsb.mIsTrimAnimationShowing = false;
                    if (tsb.mTrimAnimationListener != null) {
                        tsb.mTrimAnimationListener.onAnimationEnd(null);
                    }
                } else if (msg.what == WHAT_ANIMATION_PRESS) {
                    double start = msg.getData().getDouble("start");
                    double end = msg.getData().getDouble("end");
                    tsb.mNormalizedStartValue = tsb.mNormalizedStartValue + start;
                    tsb.mNormalizedEndValue = tsb.mNormalizedEndValue - end;
                    tsb.invalidate();
                } else if (msg.what == WHAT_ANIMATION_PRESS_DONE) {
                    double end = msg.getData().getDouble("end");
                    tsb.mNormalizedStartValue = end;
                    tsb.mNormalizedEndValue = end;

                    tsb.invalidate();
                    tsb.mIsTrimAnimationShowing = false;
                    if (tsb.mTrimAnimationListener != null) {
                        tsb.mTrimAnimationListener.onAnimationEnd(null);
                    }
                }
            } else {
                VInternalLog.d(TAG, "tsb null");
            }
        }
    }

    private Animation.AnimationListener mTrimAnimationListener;

    /**
     * Blocks touches, hides the play handle and clears the bubble, then starts a worker thread
     * that posts 30 steps about 10 ms apart followed by a DONE message.
     */
    public void doTrimAnimation(Animation.AnimationListener listener, boolean isExpand) {
        mIsTrimAnimationShowing = true;
        mIsPreviewHandlerShow = false;
        mTrimAnimationListener = listener;

        mBubbleFocusedThumb = null;

        if (isExpand) {
            int THUMB_ANIMATION_DIVIDE = 30;
            // Each step covers a thirtieth of the gap to the edge. A start at 0.3 moves down 0.01
            // per step, and the DONE message pins the exact 0 and 1 after rounding.
            final double startDiff = mNormalizedStartValue / THUMB_ANIMATION_DIVIDE;
            final double endDiff = (1 - mNormalizedEndValue) / THUMB_ANIMATION_DIVIDE;
            Runnable aniTask = new Runnable() {
                @Override
                public void run() {
                    for (int j = 0; j < 30; j++) {
                        Message msg = new Message();
                        msg.what = WHAT_ANIMATION_EXPAND;
                        Bundle bundle = new Bundle();
                        bundle.putDouble("start", startDiff);
                        bundle.putDouble("end", endDiff);
                        msg.setData(bundle);
                        mAnimHandler.sendMessage(msg);

                        try {
                            // An interrupted sleep logs the error and posts the DONE message at
                            // once.
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            VInternalLog.e(TAG, "TrimAnimation exception! send message");
                            e.printStackTrace();
                            mAnimHandler.sendEmptyMessage(WHAT_ANIMATION_EXPAND_DONE);
                        }
                    }
                    mAnimHandler.sendEmptyMessage(WHAT_ANIMATION_EXPAND_DONE);
                }
            };
            Thread aniThread = new Thread(aniTask);
            aniThread.start();
        } else {
            // Both thumbs converge on endPoint in 30 steps
            final double startShift = (mNormalizedEndValue - mNormalizedStartValue) >= 1 ? 0
                    : (mNormalizedEndValue - mNormalizedStartValue) * mNormalizedStartValue / (1 - (mNormalizedEndValue - mNormalizedStartValue));
            // The meeting point works out to start / (1 - width), the share of the unselected
            // length that lies before the start. For start 0.2 and end 0.6: the shift is 0.4 × 0.2
            // / 0.6 ≈ 0.133 and the point is ≈ 0.333, so start moves ≈ 0.0044 and end ≈ 0.0089 per
            // step. A width of 1 or more takes a shift of 0, keeping the divisor above zero.
            final double endPoint = mNormalizedStartValue + startShift;
            final double endDiff = (mNormalizedEndValue - mNormalizedStartValue - startShift) / 30;
            final double startDiff = startShift / 30;
            Runnable aniTask = new Runnable() {
                @Override
                public void run() {
                    for (int j = 0; j < 30; j++) {
                        Message msg = new Message();
                        msg.what = WHAT_ANIMATION_PRESS;
                        Bundle bundle = new Bundle();
                        bundle.putDouble("start", startDiff);
                        bundle.putDouble("end", endDiff);
                        msg.setData(bundle);
                        mAnimHandler.sendMessage(msg);

                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            VInternalLog.e(TAG, "TrimAnimation exception! send message");
                            e.printStackTrace();
                            mAnimHandler.sendEmptyMessage(WHAT_ANIMATION_PRESS_DONE);
                        }
                    }
                    Message msg = new Message();
                    msg.what = WHAT_ANIMATION_PRESS_DONE;
                    Bundle bundle = new Bundle();
                    bundle.putDouble("end", endPoint);
                    msg.setData(bundle);
                    mAnimHandler.sendMessage(msg);
                }
            };
            Thread aniThread = new Thread(aniTask);
            aniThread.start();
        }
    }

    /**
     * Clears the bubble so drawThumb skips the pick image.
     */
    public void removeBubble() {
        mBubbleFocusedThumb = null;
        invalidate();
    }

    /**
     * Only View.VISIBLE focuses the bar, and any other value unfocuses it. The view redraws only
     * when the state actually changes.
     */
    public void setFocus(int focusVisibility) {
        if (focusVisibility == View.VISIBLE) {
            if (!mIsFocused) {
                mIsFocused = true;
                invalidate();
            }
        } else {
            if (mIsFocused) {
                mIsFocused = false;
                invalidate();
            }
        }
    }

    public boolean deliveryTouchEventFromParent(MotionEvent event) {
        if (!mIsTrimAnimationShowing) {
            // The parent's x is shifted left by the side padding and clamped to [0, width], so a
            // touch beyond either end acts like one at that end.
            float x = event.getX(event.findPointerIndex(event.getPointerId(0))) - mSidePadding;
            x = Math.min(getWidth(), Math.max(0, x));
            long eventTime = event.getEventTime();
            return handleTouchEvent(event.getAction(), x, eventTime);
        } else {
            // During the trim animation the event is returned as unhandled so the parent can deal
            // with it.
            return false;
        }
    }

}
