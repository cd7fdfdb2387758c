/*
 * Draws and edits up to two speed-change ranges on a horizontal timeline bar, keeping each range
 * as a start and end position in normalized 0..1 coordinates plus a speed value. A touch enters
 * through onTouchEvent, which uses evalPressedThumb to pick a handle or a range body. While
 * dragging, trackTouchEvent moves that handle through four setters that keep the positions ordered
 * and clamped. The listener receives the positions converted to base-class values. onDraw paints
 * the dimmed or speed-tinted background strips, the range frames, the handles and the speed labels
 * from the same shared position fields, and it and onMeasure use the bitmaps that init decodes.
 */
package com.lge.videostudio.fragment.gadget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lge.videostudio.R;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;

/**
 * The setters keep the first range's end at or before the second range's start, the first start at
 * or above 0.0 and the second end at or below 1.0. When a dragged handle crosses its partner, the
 * drag passes to the partner handle.
 */
public class VESpeedSeekBar extends VEBaseRangeSeekBar {

    public static final int  ACTION_POINTER_INDEX_SHIFT = 8;
    public static final int  ACTION_POINTER_INDEX_MASK  = 0xff00;
    public static final int  ACTION_POINTER_UP = 0x6;
    public static final int  INVALID_POINTER_ID = 255;
    public static final String TAG = "VESpeedSeekBar";

    /**
     * Recomputed on every onDraw; drawSpeedText then reads them to centre each label and to test
     * whether it fits, so they must be set before that call.
     */
    private Rect                    mFirstSelectFrame = new Rect();
    private Rect                    mSecondSelectFrame = new Rect();

    private Bitmap                  mThumbImage;
    private Bitmap                  mThumbPressImage;
    private Bitmap                  mThumbPickImage;
    private Bitmap                  mThumbPressImageWithBubble;
    private Bitmap                  mBackgroundNormalImage;
    private Bitmap                  mBackgroundHalfImage;
    private Bitmap                  mBackgroundQuarterImage;
    private Bitmap                  mBackgroundDoubleImage;
    private Bitmap                  mBackgroundQuadImage;
    private Bitmap                  mSpeedArea1;
    private Bitmap                  mSpeedArea2;
    private Bitmap                  mBackground1;
    private Bitmap                  mBackground2;
    private Bitmap                  mBackground3;
    private Bitmap                  mBackgroundEighthImage;
    private Bitmap                  mScaledNormalBackgroundImage;
    private Bitmap                  mScaledHalfBackgroundImage;
    private Bitmap                  mScaledQuarterBackgroundImage;
    private Bitmap                  mScaledDoubleBackgroundImage;
    private Bitmap                  mScaledQuadBackgroundImage;
    private Bitmap                  mScaledEighthBackgroundImage;
    /**
     * Nine-patch frames drawn around each range; the focused one is used for the area named by
     * mFocusedArea.
     */
    private NinePatchDrawable       mSelectFrameFocusedDrawable;
    private NinePatchDrawable       mSelectFrameUnfocusedDrawable;

    private float                   mThumbWidth;
    private float                   mThumbHeight;
    private float                   mBgHeight;
    private float                   mPickWidth;
    /**
     * Space kept below the bar; every vertical position is measured upward from getHeight() minus
     * this margin.
     */
    private float                   mSpeedSeekbarBottomMargin;

    private float                   mThumbWithBubbleWidth;
    private float                   mThumbWithBubbleHeight;

    private OnSpeedSeekBarChangeListener mListner;

    /**
     * Handle or range body hit by the current gesture; null when the touch started outside every
     * target, and cleared on ACTION_UP.
     */
    private Thumb                   mPressedThumb = null;
    /**
     * Handle that gets the pick marker in drawThumb and is passed to the listener; it follows
     * mPressedThumb while dragging, and removeThumbFocus clears it.
     */
    private Thumb                   mBubbleFocusedThumb = null;
    /**
     * Set once horizontal travel from the down point passes mTouchScaleSlop; before that, moves
     * are ignored and an UP on a range body counts as a tap.
     */
    private boolean                 mIsDragging = false;
    /**
     * Area whose frame and handles use the focused images: 1 for the first range, 2 for the
     * second, any other value for neither.
     */
    private int                     mFocusedArea = 0;
    private Paint                   mPaint;
    /**
     * Half-alpha paint (128 of 255) that drawBackground uses for the strips outside the speed
     * ranges once either range has nonzero length.
     */
    private Paint                   mDimAlphaPaint;
    private Paint                   mSpeedTextPaint;
    private float                   mSpeedTextSize;
    private boolean                 mIsFirstSpeedTextVisible = true;
    private boolean                 mIsSecondSpeedTextVisible = true;
    private float                   mSpeedTextPadding;
    private float                   mSpeedTextTopMargin;
    /**
     * Chooses whether the second range's handles are drawn and hit-tested. The background and
     * frames for both ranges are drawn in either mode.
     */
    private SPEED_AREA_NUM          mSpeedAreaNum = SPEED_AREA_NUM.SPEED_AREA_2;
    /**
     * While true, onTouchEvent returns false before looking at the event.
     */
    private boolean                 isLock;

    /**
     * Speed of the first range; drawBackground maps 12, 25, 50, 200 and 400 to their own strip
     * images, and any other value, including the initial 100, to the normal one.
     */
    private int                     mFirstSpeed;
    /**
     * Positions are fractions of the bar: 0.0 is the left end and 1.0 the right end;
     * normalizedToScreen and normalizedToValue convert them.
     */
    private double                  mFirstNormalizedStartValue;
    private double                  mFirstNormalizedEndValue;
    private int                     mSecondSpeed;
    private double                  mSecondNormalizedStartValue;
    private double                  mSecondNormalizedEndValue;
    private boolean                 isTrimAnimShowing;
    /**
     * Event time of the last handled move, used with mPreviousSeekPosX to compute the drag speed
     * passed to the listener.
     */
    private long                    mPreviousSeekTime;

    public void setLock(boolean isLock) {
        this.isLock = isLock;
    }

    /**
     * While true, onTouchEvent ignores every event, in the same way as the lock.
     */
    public void setTrimAnimShowing(boolean showing){
        VLog.d(TAG, "setTrimAnimShowing:"+showing);
        this.isTrimAnimShowing = showing;
    }

    /**
     * SPEED_AREA_2 enables both ranges for hit testing and handle drawing; SPEED_AREA_1 limits
     * them to the first range.
     */
    public enum SPEED_AREA_NUM {
        SPEED_AREA_2,
        SPEED_AREA_1
    }

    /**
     * START and END values name single handles. END1_START2 marks a touch that hits both the first
     * end and the second start, resolved later by drag direction. The two AREA values mean the
     * body of a range was touched.
     */
    public enum Thumb {
        START1, END1, START2, END2, END1_START2, FIRST_SPEED_AREA, SECOND_SPEED_AREA
    }

    public enum ORDER {
        FIRST, SECOND
    }

    /**
     * The bottom margin is stored for onMeasure and every drawing routine, which offset the bar
     * upward by it.
     */
    public VESpeedSeekBar(Context context, float bottomMargin) {
        super(context);
        mSpeedSeekbarBottomMargin = bottomMargin;
    }

    /**
     * Screen x coordinates of the four handles, computed fresh from the normalized positions on
     * each call.
     */
    public float getFirstStartX() {
        return normalizedToScreen(mFirstNormalizedStartValue);
    }

    public float getFirstEndX() {
        return normalizedToScreen(mFirstNormalizedEndValue);
    }

    public float getSecondStartX() {
        return normalizedToScreen(mSecondNormalizedStartValue);
    }

    public float getSecondEndX() {
        return normalizedToScreen(mSecondNormalizedEndValue);
    }

    /**
     * Any order other than ORDER.FIRST, including null, sets the second range's speed; the redraw
     * picks the matching background strip.
     */
    public void setSpeed(ORDER order, int speed){
        if(ORDER.FIRST.equals(order)){
            mFirstSpeed = speed;
        } else {
            mSecondSpeed = speed;
        }
        invalidate();
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        // Each bitmap is decoded once here, and the widths and heights read below come from these
        // decoded images.
        mThumbImage = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_speed_normal);
        mThumbPressImage = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_speed_focused);
        mThumbPickImage = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_focused);
        mThumbPressImageWithBubble = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_speed_02_focused);
        mBackgroundNormalImage = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_trim_bar_bg_1);
        mBackgroundHalfImage = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_trim_bar_bg_02);
        mBackgroundQuarterImage = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_trim_bar_bg_04);
        mBackgroundDoubleImage = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_trim_bar_bg_2);
        mBackgroundQuadImage = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_trim_bar_bg_4);
        mBackgroundEighthImage = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_trim_bar_bg_08);
        mSelectFrameFocusedDrawable = (NinePatchDrawable) mResource.getDrawable(R.drawable.handler_vs_speed_bg_focused, null);
        mSelectFrameUnfocusedDrawable = (NinePatchDrawable) mResource.getDrawable(R.drawable.handler_vs_speed_bg_normal, null);

        // Registers the decoded images in the base-class mBitmapArr; drawBackground later adds
        // each scaled copy it creates.
        mBitmapArr.add(mThumbImage);
        mBitmapArr.add(mThumbPressImage);
        mBitmapArr.add(mThumbPickImage);
        mBitmapArr.add(mThumbPressImageWithBubble);
        mBitmapArr.add(mBackgroundNormalImage);
        mBitmapArr.add(mBackgroundHalfImage);
        mBitmapArr.add(mBackgroundQuarterImage);
        mBitmapArr.add(mBackgroundDoubleImage);
        mBitmapArr.add(mBackgroundQuadImage);
        mBitmapArr.add(mBackground1);
        mBitmapArr.add(mBackground2);
        mBitmapArr.add(mBackground3);
        mBitmapArr.add(mSpeedArea1);
        mBitmapArr.add(mSpeedArea2);
        mBitmapArr.add(mBackgroundEighthImage);

        // get the width and height
        mThumbWidth = mThumbImage.getWidth();
        // The pick marker's width is kept apart from the handle width so drawThumb can centre it
        // on its own half width.
        mPickWidth = mThumbPickImage.getWidth();

        mThumbHeight = mThumbImage.getHeight();
        mBgHeight = mBackgroundNormalImage.getHeight();

        mThumbWithBubbleWidth    = mThumbPressImageWithBubble.getWidth();
        mThumbWithBubbleHeight   = mThumbPressImageWithBubble.getHeight();

        // Inset combining the frame thickness and half the bubble handle width; drawBackground
        // subtracts it from screen x values to find the matching image column.
        mSidePadding = mContext.getResources().getDimension(R.dimen.trim_seekbar_select_box_thick) + mThumbWithBubbleWidth / 2.0f;

        // Both ranges start empty, the first collapsed at the left end and the second at the right
        // end, so isSetSpeedArea is false and no strip is dimmed.
        mFirstNormalizedStartValue = 0.0;
        mFirstNormalizedEndValue = 0.0;
        mFirstSpeed = 100;

        mSecondNormalizedStartValue = 1.0;
        mSecondNormalizedEndValue = 1.0;
        mSecondSpeed = 100;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setFilterBitmap(true);

        mDimAlphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDimAlphaPaint.setFilterBitmap(true);
        // 128 is half of full alpha 255, so strips drawn with this paint show at half opacity.
        mDimAlphaPaint.setAlpha(128);

        mSpeedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSpeedTextSize = getResources().getDimension(R.dimen.speed_text_size);
        mSpeedTextPaint.setTextSize(mSpeedTextSize);
        mSpeedTextPaint.setTextAlign(Paint.Align.CENTER);
        int textColor = mContext.getColor(R.color.text_white);
        mSpeedTextPaint.setColor(textColor);
        // The SRC_IN filter tints whatever the paint draws with the white text colour.
        mSpeedTextPaint.setColorFilter(new PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN));
        mSpeedTextPadding = getResources().getDimension(R.dimen.speed_text_padding);
        mSpeedTextTopMargin = getResources().getDimension(R.dimen.speed_text_top_margin);
    }

    /**
     * The bubble handle height alone; onMeasure adds the bottom margin to it for the full view
     * height.
     */
    public float getSpeedSeekBarHeight(){
        return mThumbWithBubbleHeight;
    }

    /**
     * These getters convert stored fractions to base-class values on each call, so they always
     * reflect the latest drag.
     */
    public int getFirstStartValue() {
        return normalizedToValue(mFirstNormalizedStartValue);
    }

    public int getFirstEndValue() {
        return normalizedToValue(mFirstNormalizedEndValue);
    }

    /**
     * Returns the first range's speed value, the same number used to pick its background strip.
     */
    public int getFirstType() {
        return mFirstSpeed;
    }

    public int getSecondStartValue() {
        return normalizedToValue(mSecondNormalizedStartValue);
    }

    public int getSecondEndValue() {
        return normalizedToValue(mSecondNormalizedEndValue);
    }

    public int getSecondType() {
        return mSecondSpeed;
    }

    /**
     * Receives changes from the bar: value updates during gestures and from requestNotify, and
     * taps on a range body.
     */
    public interface OnSpeedSeekBarChangeListener {
        /**
         * Reports both ranges as start, end and speed, the MotionEvent action that caused the
         * report, the handle in focus and the drag speed in value units per millisecond.
         */
        void onSpeedSeekBarValuesChanged(VESpeedSeekBar bar,
            int startValue1, int endValue1, int speed1, int startValue2, int endValue2, int speed2, int action, Thumb bubbleFocusedThumb, float xspeed);

        /**
         * Called on ACTION_UP when the body of a range was touched without passing the drag slop.
         */
        void onFirstSpeedControlAreaTouched();

        void onSecondSpeedControlAreaTouched();

    }

    /**
     * Holds a single listener; a later call replaces it, and null stops all notifications.
     */
    public void setOnSpeedSeekBarChangeListener(OnSpeedSeekBarChangeListener listener) {
        mListner = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false here refuses the whole gesture, so later events of that gesture do not
        // arrive.
        if (isLock) {
            return false;
        }
        if(isTrimAnimShowing){
            return false;
        }

        // Masking drops the pointer-index bits, so only the action type picks the branch.
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // Every branch reads the first pointer only; other fingers do not move any handle.
                final int index = event.findPointerIndex(event.getPointerId(0));
                final float x = event.getX(index);
                mDownMotionX = x;
                mPreviousSeekPosX = x;
                // Seeds the speed baseline so the first MOVE measures from the down point.
                mPreviousSeekTime = event.getEventTime();
                // Decides once at touch-down which handle or range body the whole gesture
                // controls.
                mPressedThumb = evalPressedThumb(mDownMotionX);
                mBubbleFocusedThumb = mPressedThumb;
                if (mPressedThumb == null) {
                    // A touch outside all targets is handed to the base class and no listener is
                    // notified.
                    return super.onTouchEvent(event);
                }
                setPressed(true);
                attemptClaimDrag();
                // Down is reported with speed 0 because no movement has been measured yet.
                notifyListener(MotionEvent.ACTION_DOWN, 0);

                // A press on a range body changes nothing visible yet; focus moves only on
                // ACTION_UP, so the redraw is skipped.
                if(Thumb.FIRST_SPEED_AREA.equals(mPressedThumb) || Thumb.SECOND_SPEED_AREA.equals(mPressedThumb)) {
                    break;
                }

                invalidate();
                break;
            }

            case MotionEvent.ACTION_UP: {
                final int index = event.findPointerIndex(event.getPointerId(0));
                final float x = event.getX(index);
                // Speed is the position change in value units divided by elapsed milliseconds; for
                // example, a range of 0..10000, a move of 0.01 and 20 ms give 100 / 20 = 5.0. A
                // zero time difference yields an infinite or NaN float instead of an exception.
                final int timeDiff = (int) event.getEventTime() - (int) mPreviousSeekTime;
                final float xSpeed = (float) ((int) ((screenToNormalized(x)
                    - screenToNormalized(mPreviousSeekPosX)) * (mAbsoluteMaxValue - mAbsoluteMinValue))) / timeDiff;

                // A release on a range body that never passed the slop is a tap: focus jumps to
                // that range's start handle and the tap callback fires, without a value report.
                if(Thumb.FIRST_SPEED_AREA.equals(mPressedThumb) && !mIsDragging) {
                    mBubbleFocusedThumb = Thumb.START1;
                    if (mListner != null) {
                        mListner.onFirstSpeedControlAreaTouched();
                    }
                    invalidate();
                } else if(Thumb.SECOND_SPEED_AREA.equals(mPressedThumb) && !mIsDragging) {
                    mBubbleFocusedThumb = Thumb.START2;
                    if (mListner != null) {
                        mListner.onSecondSpeedControlAreaTouched();
                    }
                    invalidate();
                } else {
                    // Every other release applies the final finger position once more before
                    // reporting ACTION_UP with the measured speed.
                    trackTouchEvent(event);
                    setPressed(false);
                    invalidate();
                    notifyListener(MotionEvent.ACTION_UP, xSpeed);
                }

                // Clearing the pressed handle and drag flag makes the next gesture start fresh
                // from ACTION_DOWN.
                mPressedThumb = null;
                mIsDragging = false;
                break;
            }
            case MotionEvent.ACTION_MOVE:
                final int index = event.findPointerIndex(event.getPointerId(0));
                final float x = event.getX(index);
                final int timeDiff = (int) event.getEventTime() - (int) mPreviousSeekTime;
                final float xSpeed = (float) ((int) ((screenToNormalized(x)
                                - screenToNormalized(mPreviousSeekPosX)) * (mAbsoluteMaxValue - mAbsoluteMinValue))) / timeDiff;

                // The slop is measured from the original down point, not from the last move, so
                // slow drags still start once the total travel passes it.
                if (!mIsDragging && Math.abs(x - mDownMotionX) > mTouchScaleSlop) {
                    mIsDragging = true;
                }

                // Moves before the slop, or with no target, neither change values nor update the
                // speed baseline.
                if ((null == mPressedThumb) || (!mIsDragging)) {
                    break;
                }

                trackTouchEvent(event);
                setPressed(true);
                invalidate();
                // Asked again on each move so parent views keep leaving the gesture to this bar.
                attemptClaimDrag();
                notifyListener(MotionEvent.ACTION_MOVE, xSpeed);
                // Baseline for the next speed computation, taken after the report so each speed
                // covers just one move interval.
                mPreviousSeekPosX = event.getX();
                mPreviousSeekTime = event.getEventTime();
                break;

            // Cancel reports the current values and ends dragging but does not apply the cancel's
            // finger position.
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                invalidate();
                notifyListener(MotionEvent.ACTION_CANCEL, 0);
                mIsDragging = false;
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Checks handles before range bodies, so a touch near a handle picks the handle even inside a
     * range. In two-range mode a touch near both the first end and the second start becomes
     * END1_START2. Returns null when nothing is hit.
     */
    private Thumb evalPressedThumb(float touchX) {
        Thumb result = null;
        boolean firstStartThumbPressed = isInThumbRange(touchX, mFirstNormalizedStartValue);
        boolean firstEndThumbPressed = isInThumbRange(touchX, mFirstNormalizedEndValue);
        boolean secondStartThumbPressed = isInThumbRange(touchX, mSecondNormalizedStartValue);
        boolean secondEndThumbPressed = isInThumbRange(touchX, mSecondNormalizedEndValue);

        if(mSpeedAreaNum == SPEED_AREA_NUM.SPEED_AREA_2){
            // The shared-edge case is checked first because, with the ranges touching, the first
            // end would otherwise always win.
            if(firstEndThumbPressed && secondStartThumbPressed) {
                result = Thumb.END1_START2;
            } else if (firstStartThumbPressed) {
                result = Thumb.START1;
            } else if (firstEndThumbPressed) {
                result = Thumb.END1;
            } else if (secondStartThumbPressed) {
                result = Thumb.START2;
            } else if (secondEndThumbPressed) {
                result = Thumb.END2;
            } else if (screenToNormalized(touchX) > mFirstNormalizedStartValue && screenToNormalized(touchX) < mFirstNormalizedEndValue) {
                result = Thumb.FIRST_SPEED_AREA;
            } else if (screenToNormalized(touchX) > mSecondNormalizedStartValue && screenToNormalized(touchX) < mSecondNormalizedEndValue) {
                result = Thumb.SECOND_SPEED_AREA;
            }
        } else {
            // With one range enabled, the second range's handles and body cannot be hit.
            if (firstStartThumbPressed) {
                result = Thumb.START1;
            } else if (firstEndThumbPressed) {
                result = Thumb.END1;
            } else if (screenToNormalized(touchX) > mFirstNormalizedStartValue && screenToNormalized(touchX) < mFirstNormalizedEndValue) {
                result = Thumb.FIRST_SPEED_AREA;
            }
        }

        return result;
    }

    /**
     * A hit zone reaches twice the handle width on each side of its centre; a 30 px handle catches
     * touches up to 60 px away either way.
     */
    private boolean isInThumbRange(float touchX, double normalizedThumbValue) {
        return Math.abs(touchX - normalizedToScreen(normalizedThumbValue)) <= mThumbWidth * 2;
    }

    /**
     * Moves the handle in mPressedThumb to the finger; range-body targets pass through without
     * changing any value.
     */
    private final void trackTouchEvent(MotionEvent event) {
        final int index = event.findPointerIndex(event.getPointerId(0));
        final float touchX = event.getX(index);

        // The shared edge is split by direction: moving right drags the second start, moving left
        // the first end. With no movement it stays unresolved and no value changes.
        if(Thumb.END1_START2.equals(mPressedThumb)) {
            if(touchX > mDownMotionX) {
                mPressedThumb = Thumb.START2;
            } else if(touchX < mDownMotionX) {
                mPressedThumb = Thumb.END1;
            }
        }

        // The bubble marker follows the handle actually moved, including one that just resolved
        // from the shared edge.
        mBubbleFocusedThumb = mPressedThumb;

        if (Thumb.START1.equals(mPressedThumb)) {
            setFirstNormalizedStartValue(screenToNormalized(touchX));
        } else if (Thumb.END1.equals(mPressedThumb)) {
            setFirstNormalizedEndValue(screenToNormalized(touchX));
        } else if (Thumb.START2.equals(mPressedThumb)) {
            setSecondNormalizedStartValue(screenToNormalized(touchX));
        } else if (Thumb.END2.equals(mPressedThumb)) {
            setSecondNormalizedEndValue(screenToNormalized(touchX));
        }
    }

    /**
     * Crossing the end hands the drag to the end handle. With first end 0.4 and second start 0.6,
     * dragging START1 to 0.5 leaves start at 0.4 and the end at 0.5; dragging to 0.7 caps the end
     * at 0.6.
     */
    private void setFirstNormalizedStartValue(double value) {
        if(value > mFirstNormalizedEndValue) {
            mFirstNormalizedStartValue = mFirstNormalizedEndValue;
            mPressedThumb = Thumb.END1;
            mBubbleFocusedThumb = mPressedThumb;
            setFirstNormalizedEndValue(value);
        } else {
            mFirstNormalizedStartValue = Math.max(0.0d, value);
            invalidate();
        }
    }

    /**
     * Mirror of the start setter: crossing below the start hands the drag to START1, otherwise the
     * end is capped at the second range's start so the ranges never overlap.
     */
    private void setFirstNormalizedEndValue(double value) {
        if(value < mFirstNormalizedStartValue) {
            mFirstNormalizedEndValue = mFirstNormalizedStartValue;
            mPressedThumb = Thumb.START1;
            mBubbleFocusedThumb = mPressedThumb;
            setFirstNormalizedStartValue(value);
        } else {
            mFirstNormalizedEndValue = Math.min(value, mSecondNormalizedStartValue);
            invalidate();
        }
    }

    /**
     * Crossing the second end hands the drag to END2; otherwise the start is raised to at least
     * the first range's end, keeping the two ranges apart.
     */
    private void setSecondNormalizedStartValue(double value) {
        if(value > mSecondNormalizedEndValue) {
            mSecondNormalizedStartValue = mSecondNormalizedEndValue;
            mPressedThumb = Thumb.END2;
            mBubbleFocusedThumb = mPressedThumb;
            setSecondNormalizedEndValue(value);
        } else {
            mSecondNormalizedStartValue = Math.max(value, mFirstNormalizedEndValue);
            invalidate();
        }
    }

    /**
     * Crossing below the second start hands the drag to START2; otherwise the end is capped at
     * 1.0, the right end of the bar.
     */
    private void setSecondNormalizedEndValue(double value) {
        if(value < mSecondNormalizedStartValue) {
            mSecondNormalizedEndValue = mSecondNormalizedStartValue;
            mPressedThumb = Thumb.START2;
            mBubbleFocusedThumb = mPressedThumb;
            setSecondNormalizedStartValue(value);
        } else {
            mSecondNormalizedEndValue = Math.min(value, 1.0d);
            invalidate();
        }
    }

    /**
     * Width defaults to 200 px when unspecified. Height is the bottom margin plus the bubble
     * handle height, reduced to the parent's size when one is given but never enlarged by it, even
     * for an exact spec.
     */
    @Override
    synchronized protected void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        int width = 200;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        int height = (int) (mSpeedSeekbarBottomMargin + mThumbPressImageWithBubble.getHeight());
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Draws in order background, range frames, handles, then speed labels, so each layer covers
     * the one before it.
     */
    @Override
    synchronized protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawBackground(canvas);

        // Both frames span the bar strip vertically, from mBgHeight above the bottom margin down
        // to the margin.
        mFirstSelectFrame.left = (int)normalizedToScreen(mFirstNormalizedStartValue);
        mFirstSelectFrame.right = (int)normalizedToScreen(mFirstNormalizedEndValue);
        mFirstSelectFrame.top = (int)(getHeight() - mSpeedSeekbarBottomMargin - mBgHeight);
        mFirstSelectFrame.bottom = (int)(getHeight() - mSpeedSeekbarBottomMargin);

        mSecondSelectFrame.left = (int)normalizedToScreen(mSecondNormalizedStartValue);
        mSecondSelectFrame.right = (int)normalizedToScreen(mSecondNormalizedEndValue);
        mSecondSelectFrame.top = (int)(getHeight() - mSpeedSeekbarBottomMargin - mBgHeight);
        mSecondSelectFrame.bottom = (int)(getHeight() - mSpeedSeekbarBottomMargin);

        // Focus value 1 highlights the first frame and 2 the second; any other value draws both
        // unfocused.
        if(mFocusedArea == 1) {
            mSelectFrameFocusedDrawable.setBounds(mFirstSelectFrame);
            mSelectFrameFocusedDrawable.draw(canvas);
        } else {
            mSelectFrameUnfocusedDrawable.setBounds(mFirstSelectFrame);
            mSelectFrameUnfocusedDrawable.draw(canvas);
        }

        if(mFocusedArea == 2) {
            mSelectFrameFocusedDrawable.setBounds(mSecondSelectFrame);
            mSelectFrameFocusedDrawable.draw(canvas);
        } else {
            mSelectFrameUnfocusedDrawable.setBounds(mSecondSelectFrame);
            mSelectFrameUnfocusedDrawable.draw(canvas);
        }

        drawThumb(canvas);

        drawSpeedText(canvas);
    }

    /**
     * Centres each range's speed label in its frame. A label is skipped when hidden by
     * setSpeedTextVisible, when VEUtils gives no text, or when it does not fit.
     */
    private void drawSpeedText(Canvas canvas) {

        if(mIsFirstSpeedTextVisible) {
            // Horizontal centre of the frame; the paint's CENTER alignment places the text
            // midpoint there.
            int fSpeedTextX = mFirstSelectFrame.left + (mFirstSelectFrame.right - mFirstSelectFrame.left) / 2;
            String firstSpeedText = VEUtils.getSpeedText(mFirstSpeed);
            if(firstSpeedText != null){
                Rect rect = new Rect();
                mSpeedTextPaint.getTextBounds(firstSpeedText, 0, firstSpeedText.length() - 1, rect);
                int txtwidth = rect.width();
                // Baseline sits at the handle's top edge plus the configured top margin.
                int fSpeedTextY =  (int)(getHeight() - mSpeedSeekbarBottomMargin - mThumbHeight + mSpeedTextTopMargin);
                // The frame must be wider than the text plus padding: a 40 px label with 20 px
                // padding shows in a 120 px frame but not in a 50 px one.
                if( mFirstSelectFrame.right - mFirstSelectFrame.left > txtwidth + mSpeedTextPadding) {
                    canvas.drawText(firstSpeedText, fSpeedTextX, fSpeedTextY, mSpeedTextPaint);
                }
            }
        }

        if(mIsSecondSpeedTextVisible) {
            int sSpeedTextX = mSecondSelectFrame.left + (mSecondSelectFrame.right - mSecondSelectFrame.left) / 2;
            String secondSpeedText = VEUtils.getSpeedText(mSecondSpeed);
            if(secondSpeedText != null){
                Rect rect = new Rect();
                mSpeedTextPaint.getTextBounds(secondSpeedText, 0, secondSpeedText.length() - 1, rect);
                int txtwidth = rect.width();
                int sSpeedTextY =  (int)(getHeight() - mSpeedSeekbarBottomMargin - mThumbHeight + mSpeedTextTopMargin);
                if( mSecondSelectFrame.right - mSecondSelectFrame.left > txtwidth + mSpeedTextPadding) {
                    canvas.drawText(secondSpeedText, sSpeedTextX, sSpeedTextY, mSpeedTextPaint);
                }
            }
        }

    }

    /**
     * Paints the bar as five strips cut from full-width images: before the first range, the first
     * range, between the ranges, the second range, and after it. Range strips come from the image
     * matching their speed and are always full opacity; the other strips use the normal image and
     * are dimmed once any range is set.
     */
    private void drawBackground(Canvas canvas) {
        Bitmap normalBackgroundImage;
        Bitmap halfBackgroundImage;
        Bitmap quarterBackgroundImage;
        Bitmap doubleBackgroundImage;
        Bitmap quadBackgroundImage;
        Bitmap eighthBackgroundImage;
        Paint drawPaint;

        if(isSetSpeedArea()) {
            drawPaint = mDimAlphaPaint;
        } else {
            drawPaint = mPaint;
        }

        // The original images are used while the view is no wider than them; otherwise scaled
        // copies are made so every crop stays inside the source width.
        if(getWidth() <= mBackgroundNormalImage.getWidth()) {
            VLog.d(TAG, " Using normal image");
            normalBackgroundImage = mBackgroundNormalImage;
            eighthBackgroundImage = mBackgroundEighthImage;
            quarterBackgroundImage = mBackgroundQuarterImage;
            halfBackgroundImage = mBackgroundHalfImage;
            doubleBackgroundImage = mBackgroundDoubleImage;
            quadBackgroundImage = mBackgroundQuadImage;
        } else {
            VLog.d(TAG, " Using scaled image");
            // Scaled copies are rebuilt only when the view has grown wider than the cached copy; a
            // narrower view keeps using the existing larger copy.
            if (mScaledNormalBackgroundImage != null && mScaledNormalBackgroundImage.getWidth() < getWidth()) {
                mScaledNormalBackgroundImage.recycle();
                mScaledNormalBackgroundImage = null;

                mScaledEighthBackgroundImage.recycle();
                mScaledEighthBackgroundImage = null;

                mScaledQuarterBackgroundImage.recycle();
                mScaledQuarterBackgroundImage = null;

                mScaledHalfBackgroundImage.recycle();
                mScaledHalfBackgroundImage = null;

                mScaledDoubleBackgroundImage.recycle();
                mScaledDoubleBackgroundImage = null;

                mScaledQuadBackgroundImage.recycle();
                mScaledQuadBackgroundImage = null;
            }

            if (mScaledNormalBackgroundImage == null) {
                // The width step divides as integers; with a 1000 px image and a 1500 px view, the
                // step is 10, the scale 150 and the new width 1500 px.
                float origWidthScale = mBackgroundNormalImage.getWidth() / 100;
                float widthScale = (float) getWidth() / origWidthScale;
                float newWidth = (widthScale / 100) * mBackgroundNormalImage.getWidth();

                VLog.d(TAG, " getWidth():" + getWidth() + ",mBackgroundNormalImage.getWidth():" + mBackgroundNormalImage.getWidth() + ",widthScale:" + widthScale + ",newWidth:" + newWidth);

                mScaledNormalBackgroundImage = Bitmap.createScaledBitmap(mBackgroundNormalImage, (int) newWidth, mBackgroundNormalImage.getHeight(), true);
                mScaledEighthBackgroundImage = Bitmap.createScaledBitmap(mBackgroundEighthImage, (int) newWidth, mBackgroundEighthImage.getHeight(), true);
                mScaledQuarterBackgroundImage = Bitmap.createScaledBitmap(mBackgroundQuarterImage, (int) newWidth, mBackgroundQuarterImage.getHeight(), true);
                mScaledHalfBackgroundImage = Bitmap.createScaledBitmap(mBackgroundHalfImage, (int) newWidth, mBackgroundHalfImage.getHeight(), true);
                mScaledDoubleBackgroundImage = Bitmap.createScaledBitmap(mBackgroundDoubleImage, (int) newWidth, mBackgroundDoubleImage.getHeight(), true);
                mScaledQuadBackgroundImage = Bitmap.createScaledBitmap(mBackgroundQuadImage, (int) newWidth, mBackgroundQuadImage.getHeight(), true);

                // Scaled copies join the base-class bitmap list alongside the decoded originals.
                mBitmapArr.add(mScaledNormalBackgroundImage);
                mBitmapArr.add(mScaledEighthBackgroundImage);
                mBitmapArr.add(mScaledQuarterBackgroundImage);
                mBitmapArr.add(mScaledHalfBackgroundImage);
                mBitmapArr.add(mScaledDoubleBackgroundImage);
                mBitmapArr.add(mScaledQuadBackgroundImage);
            } else {
                VLog.d(TAG, "Not null. getWidth():" + getWidth() + ",mScaledNormalBackgroundImage.getWidth():" + mScaledNormalBackgroundImage.getWidth());
            }
            normalBackgroundImage = mScaledNormalBackgroundImage;
            eighthBackgroundImage = mScaledEighthBackgroundImage;
            quarterBackgroundImage = mScaledQuarterBackgroundImage;
            halfBackgroundImage = mScaledHalfBackgroundImage;
            doubleBackgroundImage = mScaledDoubleBackgroundImage;
            quadBackgroundImage = mScaledQuadBackgroundImage;
        }

        // 1st section
        if (mBackground1 != null && !mBackground1.isRecycled()) {
            mBackground1.recycle();
        }
        // The source x for each strip is the screen x minus mSidePadding, so the image column
        // lines up with the view once drawn at that offset. The first strip starts at column 0 and
        // is at least 1 px wide, as createBitmap needs a positive width.
        mBackground1 = Bitmap.createBitmap(normalBackgroundImage,
                0,
                0,
                Math.max(Math.min(normalBackgroundImage.getWidth(),
                                (int) (normalizedToScreen(mFirstNormalizedStartValue) - mSidePadding)),
                        1),
                normalBackgroundImage.getHeight());
        // Drawn at mSidePadding so image column 0 falls at the bar's left inset.
        canvas.drawBitmap(mBackground1, mSidePadding, (int)(getHeight() - mSpeedSeekbarBottomMargin - mBgHeight), drawPaint);

        Bitmap currentImage = normalBackgroundImage;

        // Picks the strip image for the first range's speed; any value other than the five listed
        // falls back to the normal image.
        if(mFirstSpeed == 12) {
            currentImage = eighthBackgroundImage;
        } else if(mFirstSpeed == 25) {
            currentImage = quarterBackgroundImage;
        } else if(mFirstSpeed == 50) {
            currentImage = halfBackgroundImage;
        } else if(mFirstSpeed == 200) {
            currentImage = doubleBackgroundImage;
        } else if(mFirstSpeed == 400) {
            currentImage = quadBackgroundImage;
        }

        // Each strip bitmap from the previous frame is recycled before a new crop replaces it, on
        // every draw.
        if (mSpeedArea1 != null && !mSpeedArea1.isRecycled()) {
            mSpeedArea1.recycle();
        }

        mSpeedArea1 = Bitmap.createBitmap(currentImage,
                (int)(normalizedToScreen(mFirstNormalizedStartValue) - mSidePadding),
                0,
                Math.max(1, (int) (normalizedToScreen(mFirstNormalizedEndValue) - normalizedToScreen(mFirstNormalizedStartValue) )),
                currentImage.getHeight());
        // Speed-range strips always use the full-opacity paint so they stand out against the
        // dimmed surroundings.
        canvas.drawBitmap(mSpeedArea1, normalizedToScreen(mFirstNormalizedStartValue),(int)(getHeight() - mSpeedSeekbarBottomMargin - mBgHeight), mPaint);

        // 2nd section
        if (mBackground2 != null && !mBackground2.isRecycled()) {
            mBackground2.recycle();
        }
        // Gap between the two ranges, from the first end to the second start, at least 1 px wide.
        mBackground2 = Bitmap.createBitmap(normalBackgroundImage,
                (int)(normalizedToScreen(mFirstNormalizedEndValue) - mSidePadding),
                0,
                Math.max(1, (int) (normalizedToScreen(mSecondNormalizedStartValue) - normalizedToScreen(mFirstNormalizedEndValue) )),
                normalBackgroundImage.getHeight());
        canvas.drawBitmap(mBackground2, (int) normalizedToScreen(mFirstNormalizedEndValue),(int)(getHeight() - mSpeedSeekbarBottomMargin - mBgHeight), drawPaint);

        currentImage = normalBackgroundImage;

        // Same speed-to-image mapping as the first range, applied to the second range's speed.
        if(mSecondSpeed == 12) {
            currentImage = eighthBackgroundImage;
        } else if(mSecondSpeed == 25) {
            currentImage = quarterBackgroundImage;
        } else if(mSecondSpeed == 50) {
            currentImage = halfBackgroundImage;
        } else if(mSecondSpeed == 200) {
            currentImage = doubleBackgroundImage;
        } else if(mSecondSpeed == 400) {
            currentImage = quadBackgroundImage;
        }

        if (mSpeedArea2 != null && !mSpeedArea2.isRecycled()) {
            mSpeedArea2.recycle();
        }

        mSpeedArea2 = Bitmap.createBitmap(currentImage,
                (int)(normalizedToScreen(mSecondNormalizedStartValue) - mSidePadding),
                0,
                Math.max(1, (int) (normalizedToScreen(mSecondNormalizedEndValue) - normalizedToScreen(mSecondNormalizedStartValue) )),
                currentImage.getHeight());
        canvas.drawBitmap(mSpeedArea2, normalizedToScreen(mSecondNormalizedStartValue),(int)(getHeight() - mSpeedSeekbarBottomMargin - mBgHeight), mPaint);

        // 3rd section
        if (mBackground3 != null && !mBackground3.isRecycled()) {
            mBackground3.recycle();
        }
        // Tail strip from the second end to the bar's right end at normalized 1.0.
        mBackground3 = Bitmap.createBitmap(normalBackgroundImage,
                (int) (normalizedToScreen(mSecondNormalizedEndValue) - mSidePadding),
                0,
                Math.max(1, (int) (normalizedToScreen(1.0) - normalizedToScreen(mSecondNormalizedEndValue))),
                normalBackgroundImage.getHeight());
        canvas.drawBitmap(mBackground3, (int) normalizedToScreen(mSecondNormalizedEndValue), (int) (getHeight() - mSpeedSeekbarBottomMargin - mBgHeight), drawPaint);
    }

    /**
     * Centres each handle image on its position by subtracting half its width. Focus swaps in the
     * pressed image, and a pick marker is drawn at the top of the view above the handle in bubble
     * focus.
     */
    private void drawThumb(Canvas canvas){

        int halfWidth = (int)(mThumbWidth/2);

        Bitmap startThumb = mThumbImage;
        Bitmap endThumb = mThumbImage;
        Bitmap speedTrimThumb = mThumbImage;
        int halfPickWidth = (int)(mPickWidth/2);
        int yPosition = (int)(getHeight() - mSpeedSeekbarBottomMargin - mThumbHeight);

        // Focus 1 highlights the first range's handles and focus 2 the second's; all handles in
        // the second range share one image.
        if(mFocusedArea == 1) {
            startThumb = mThumbPressImage;
            endThumb = mThumbPressImage;
        } else if (mFocusedArea == 2){
            speedTrimThumb = mThumbPressImage;
        }

        canvas.drawBitmap(startThumb, normalizedToScreen(mFirstNormalizedStartValue) - (float)halfWidth, yPosition, mPaint);
        canvas.drawBitmap(endThumb, normalizedToScreen(mFirstNormalizedEndValue) - (float)halfWidth, yPosition, mPaint);

        // The second range's handles are drawn only in two-range mode, matching the hit test.
        if(mSpeedAreaNum == SPEED_AREA_NUM.SPEED_AREA_2) {
            canvas.drawBitmap(speedTrimThumb, normalizedToScreen(mSecondNormalizedStartValue) - (float )halfWidth, yPosition, mPaint);
            canvas.drawBitmap(speedTrimThumb, normalizedToScreen(mSecondNormalizedEndValue) - (float )halfWidth, yPosition, mPaint);
        }

        int fromSelTime = getFirstStartValue();
        int toSelTime = getFirstEndValue();
        int fromSelTime2 = getSecondStartValue();
        int toSelTime2 = getSecondEndValue();

        // The marker appears only when its range is non-empty in value units, so collapsed ranges
        // never show one.
        if (Thumb.START1.equals(mBubbleFocusedThumb) && fromSelTime != toSelTime) {
            canvas.drawBitmap(mThumbPickImage, normalizedToScreen(mFirstNormalizedStartValue) - halfPickWidth, 0, mPaint);
        } else if (Thumb.END1.equals(mBubbleFocusedThumb) && fromSelTime != toSelTime) {
            canvas.drawBitmap(mThumbPickImage, normalizedToScreen(mFirstNormalizedEndValue) - halfPickWidth, 0, mPaint);
        } else if (Thumb.START2.equals(mBubbleFocusedThumb) && fromSelTime2 != toSelTime2) {
            canvas.drawBitmap(mThumbPickImage, normalizedToScreen(mSecondNormalizedStartValue) - halfPickWidth, 0, mPaint);
        } else if (Thumb.END2.equals(mBubbleFocusedThumb) && fromSelTime2 != toSelTime2) {
            canvas.drawBitmap(mThumbPickImage, normalizedToScreen(mSecondNormalizedEndValue) - halfPickWidth, 0, mPaint);
        }

    }

    /**
     * Clears the bubble handle so no pick marker is drawn, without touching the pressed handle or
     * focus area.
     */
    public void removeThumbFocus() {
        mBubbleFocusedThumb = null;
        invalidate();
    }

    /**
     * A value of -1 puts the first range's ends at the minimum and the second range's at the
     * maximum, collapsing them to the bar ends. No listener is notified.
     */
    public void setSpeedPosition(int start1, int end1, int start2, int end2) {
        mFirstNormalizedStartValue = getValueToNormalize(start1 == -1 ? mAbsoluteMinValue : start1);
        mFirstNormalizedEndValue = getValueToNormalize(end1 == -1 ? mAbsoluteMinValue : end1);
        mSecondNormalizedStartValue = getValueToNormalize(start2 == -1 ? mAbsoluteMaxValue : start2);
        mSecondNormalizedEndValue = getValueToNormalize(end2 == -1 ? mAbsoluteMaxValue : end2);
        invalidate();
    }

    /**
     * Reports the current values as a finished gesture with zero speed, for updates not caused by
     * touch.
     */
    public void requestNotify() {
        notifyListener(MotionEvent.ACTION_UP, 0);
    }

    /**
     * Values are converted from fractions at the moment of the call, so each report carries the
     * current positions.
     */
    private void notifyListener(int action, float xSpeed) {
        if (mListner != null) {
            mListner.onSpeedSeekBarValuesChanged(this, getFirstStartValue(), getFirstEndValue(), getFirstType(),
                    getSecondStartValue(), getSecondEndValue(), getSecondType(), action, mBubbleFocusedThumb, xSpeed);
        }
    }

    /**
     * True when either range has nonzero length; exact double equality means any difference
     * counts.
     */
    private boolean isSetSpeedArea() {
        return !(  (mFirstNormalizedStartValue == mFirstNormalizedEndValue) &&
                (mSecondNormalizedStartValue == mSecondNormalizedEndValue));

    }

    /**
     * Redraws only when the area actually changes.
     */
    public void setFocus(int area) {
        if(mFocusedArea != area) {
            mFocusedArea = area;
            invalidate();
        }
    }

    /**
     * Hiding a label does not change the frames or handles.
     */
    public void setSpeedTextVisible(boolean visibleFirst, boolean visibleSecond) {
        mIsFirstSpeedTextVisible = visibleFirst;
        mIsSecondSpeedTextVisible = visibleSecond;
        invalidate();
    }

    /**
     * Takes effect on the next hit test or redraw; no redraw is requested here.
     */
    public void setSpeedAreaNum(SPEED_AREA_NUM areaNum) {
        mSpeedAreaNum = areaNum;
    }
}
