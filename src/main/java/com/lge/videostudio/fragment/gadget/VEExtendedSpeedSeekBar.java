/*
 * Draws and drives a horizontal speed bar for video editing: the bar is split into speed areas,
 * each with a normalized start, end and speed code, with plain background between and after them
 * and a play thumb on top. setSpeedPosition loads the areas from ExtendedSpeedBarInfo values, and
 * getSpeedInfo converts them back, both through the base class's value/normalized conversions.
 * Touches, adjustSpeedArea and setPlayValue update the focused area and play position, then report
 * through OnSpeedSeekBarChangeListener. The view mode, the full-slomo flags and isAdjustSpeedArea
 * decide whether moving the play position also moves the focus. onDraw paints the background
 * segments first and the thumbs over them.
 */
package com.lge.videostudio.fragment.gadget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lge.videostudio.R;
import com.lge.videostudio.engine.data.ExtendedSpeedBarInfo;
import com.lge.videostudio.util.VLog;

public class VEExtendedSpeedSeekBar extends VEBaseRangeSeekBar {

    public static final String TAG = "VEExtendedSpeedSeekBar";

    /**
     * The mask, shift and pointer-up values below equal MotionEvent's ACTION_POINTER_INDEX_MASK,
     * ACTION_POINTER_INDEX_SHIFT and ACTION_POINTER_UP constants.
     */
    public static final int INVALID_POINTER_ID = 255;

    public static final int ACTION_POINTER_INDEX_MASK = 0x0000ff00;

    public static final int ACTION_POINTER_INDEX_SHIFT = 8;

    public static final int ACTION_POINTER_UP = 6;

    public interface OnSpeedSeekBarChangeListener {
        public void onFullModeSpeedControlAreaTouched();

        public void onSpeedControlAreaTouched(int area);

        public void onSpeedSeekBarValuesChanged(VEExtendedSpeedSeekBar rseek, ExtendedSpeedBarInfo.SpeedInfo[] speedInfo,
                int area, int movetype, Thumb pressedThumb, float position);

        public void onSpeedSeekbarAreaChanged(int area, int position);

        public void onSpeedSeekbarTouched(int value, int area, int movetype, int viewMode);
    }

    public enum Thumb {
        START,
        END
    }

    /**
     * Per-area range held in normalized units, where 0 is the left end of the bar and 1 the right
     * end. speed is the code that drawBackground matches against 12, 25, 50 and 100 to pick a
     * bitmap.
     */
    public class SpeedInfo {
        public double start = 0.0;
        public double end = 0.0f;
        public int    speed = 0;
    }

    private Bitmap         mPlayThumb;
    private Bitmap         mPausePlay ;
    private Bitmap         mPickThumb           ;
    private Bitmap         mSpeedAreaLeft         ;
    private Bitmap         mSpeedAreaRight        ;
    private Bitmap         mSpeedAreaLeftSelect   ;
    private Bitmap         mSpeedAreaRightSelect  ;
    private Bitmap         mBg_nomal_1X  ;
    private Bitmap         mBg_select_1X ;
    private Bitmap         mBg_nomal_half ;
    private Bitmap         mBg_select_half ;
    private Bitmap         mBg_nomal_quater ;
    private Bitmap         mBg_select_quater ;
    private Bitmap         mBg_nomal_eighth ;
    private Bitmap         mBg_select_eighth ;

    private Bitmap         mBg_select ;

    private NinePatchDrawable mBg_select_focused;
    private NinePatchDrawable mBg_select_nofocused;

    /**
     * Selected range and play position as fractions of the bar. The setters keep start <= play <=
     * end, and the public start/end setters keep each value inside 0..1.
     */
    private double     mNormalizedStartValue    = 0d;
    private double     mNormalizedEndValue      = 1d;
    private double     mNormalizedPlayValue     = 0d;
    private double     mNormalizedMarkValue      = 0d;

    /**
     * One entry per speed area, ordered left to right. The per-area setters keep each start at or
     * after the previous area's end, and each end at or before the next area's start. Null until
     * setSpeedPosition runs, so the area getters and the drawing of areas need that call first.
     */
    private SpeedInfo[]    mNormalizedSpeedInfo;


    private float          mPickWidth;

    private float          mBgHeight;

    /**
     * Cropped bitmaps rebuilt on every draw. mSpeedArea holds one fill per area; mBackground holds
     * one gap before each area plus one slot for the tail after the last area, hence its extra
     * element.
     */
    private Bitmap[]          mSpeedArea;
    private Rect[] mSelectFrame;
    private Bitmap[] mBackground;
    private int            mSpeedAreaNum;

    private Paint mPaint;
    private float          mPlayHalfWidth;
    private float          mThumbPlayHeight;

    private float          mThumbWithBubbleHeight;


    private Thumb          mPressedThumb = null;
    /**
     * Index of the area whose midpoint gets the pick marker, or -1 when no marker is drawn;
     * setBubbleFocus keeps it inside the area array.
     */
    private int            mBubbleFocusedThumb   = -1;
    private int            mControlThumb  = 0;


    private static final double SPEED_CONTROL_VALUE = 0.0001d;
    /**
     * Smallest normalized span that drawBackground still paints for an area fill or the tail
     * segment; anything narrower is skipped.
     */
    private static final double DIFFERENCE_SEG = 0.0001d;

    /**
     * Pixel fudge used in drawBackground: added to each gap crop width, and multiplied by the left
     * cap width to shrink each area fill.
     */
    private static final double TUNNING_VALUE_OF_HANDLER = 1.65;

    private int mFocusedArea = 0;

    /**
     * True while adjustSpeedArea is mid-gesture (state other than 1); while set, setPlayValue does
     * not move the focus to the area under the play position.
     */
    private boolean isAdjustSpeedArea = false;


    private float         mSpeedTextSize   ;
    private float         mSpeedTextPadding;
    private float         mThumbAddFrameWidth;

    private float         mSpeedTextTop;

    private Paint mDimAlphaPaint;
    private int           mIntPlayValue = -1;
    private int           mIntMarkValue = -1;

    /**
     * Marker/preview pair maintained by setPreviewShow; the marker turns on only when a shown
     * preview is hidden while paused.
     */
    private boolean         mIsMarkerHandlerShow = false;
    private boolean         mIsPreviewHandlerShow = false;

    private float        mSpeedSeekbarBottomMargin;

    /* Modes of seekbar. */
    private static final int TRIM_MODE = 1;
    private static final int FRAME_MODE = 2;
    private static final int DEFAULT_MODE = 0;

    /**
     * Compared against TRIM_MODE, FRAME_MODE and DEFAULT_MODE; -1 until setViewMode, which matches
     * none of them.
     */
    private int mViewMode = -1;

    private boolean isFullSlomoMode = false;

    private boolean isFullSlomoEnterMode = false;

    private OnSpeedSeekBarChangeListener mListner;

    private boolean    mIsDragging;


    private boolean isPlayIconShowing = true;
    /**
     * Bitmap currently drawn as the play thumb: mPlayThumb at rest, swapped to mPausePlay while a
     * finger moves, and back on release.
     */
    private Bitmap playthumb ;
    private boolean isTrimAnimShowing ;
    private boolean isLock;

    /**
     * Sizes the per-area arrays from the area count; mBackground gets spedAreaNum + 1 slots, for
     * the gaps plus the tail. The bottom margin is later added to the measured height.
     */
    public VEExtendedSpeedSeekBar(Context context, float normallizedBottomMargin,int spedAreaNum) {
        super(context);
        mSpeedSeekbarBottomMargin = normallizedBottomMargin;
        mSpeedAreaNum = spedAreaNum;
        mSelectFrame = new Rect[mSpeedAreaNum] ;
        mSpeedArea = new Bitmap[mSpeedAreaNum] ;
        mBackground = new Bitmap[mSpeedAreaNum+1] ;

        if(mBitmapArr!=null) {
            for(int i = 0; i < mBackground.length; i++)
                mBitmapArr.add(mBackground[i]);
            for(int i = 0; i <  mSpeedArea.length; i++)
                mBitmapArr.add(mSpeedArea[i]);
        }

    }

    public void setLock(boolean isLock) {
        this.isLock = isLock;
    }

    public void setTrimAnimShowing(boolean isTrimAnimShowing) {
        VLog.d(TAG, "setTrimAnimShowing:" + isTrimAnimShowing);
        this.isTrimAnimShowing = isTrimAnimShowing;
    }

    /**
     * Decodes every bar bitmap and registers it in the base class's mBitmapArr, then derives
     * layout sizes from them. mPickWidth centers the marker, mBgHeight is the bar height, and the
     * play thumb's half width centers it on the play position. mSidePadding becomes the select-box
     * frame thickness plus the inner side padding dimension.
     */
    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        VLog.d(TAG, "VEExtendedSpeedSeekBar init");

        mPickThumb = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_focused);
        mBg_select = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_speed_bar_noslomo);
        mBg_nomal_1X = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_speed_bar_slomo_normal_1);
        mBg_select_1X = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_speed_bar_slomo_focused_1);
        mBg_nomal_half = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_speed_bar_slomo_normal_2);
        mBg_select_half = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_speed_bar_slomo_focused_2);
        mBg_nomal_quater = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_speed_bar_slomo_normal_4);
        mBg_select_quater = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_speed_bar_slomo_focused_4);
        mBg_nomal_eighth = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_speed_bar_slomo_normal_8);
        mBg_select_eighth = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_speed_bar_slomo_focused_8);

        mBg_select_focused = (NinePatchDrawable)mResource.getDrawable(R.drawable.handler_vs_speed_bg_focused, null);
        mBg_select_nofocused = (NinePatchDrawable)mResource.getDrawable(R.drawable.handler_vs_speed_bg_normal, null);
        mPlayThumb = BitmapFactory.decodeResource(mResource, R.drawable.vs_filter_seekbar_thumb_material);
        mPausePlay = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_control_02_pressed);

        mSpeedAreaLeft = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_speed_bar_normal_left);
        mSpeedAreaRight = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_speed_bar_normal_right);

        mSpeedAreaLeftSelect = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_speed_bar_focused_left);
        mSpeedAreaRightSelect = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_speed_bar_focused_right);

        mBitmapArr.add(mPickThumb);
        mBitmapArr.add(mBg_select);
        mBitmapArr.add(mBg_nomal_half);
        mBitmapArr.add(mBg_select_half);
        mBitmapArr.add(mBg_nomal_1X);
        mBitmapArr.add(mBg_select_1X);
        mBitmapArr.add(mBg_nomal_quater);
        mBitmapArr.add(mBg_select_quater);
        mBitmapArr.add(mBg_nomal_eighth);
        mBitmapArr.add(mBg_select_eighth);
        mBitmapArr.add(mPlayThumb);
        mBitmapArr.add(mPausePlay);
        mBitmapArr.add(mSpeedAreaLeft);
        mBitmapArr.add(mSpeedAreaLeftSelect);
        mBitmapArr.add(mSpeedAreaRight);
        mBitmapArr.add(mSpeedAreaRightSelect);

        // The sizes below come from the decoded bitmaps, so they must be read after decoding.
        mPickWidth = (float)(mPickThumb.getWidth());
        mBgHeight = (float)(mBg_select.getHeight());
        mPlayHalfWidth = mPlayThumb.getWidth()*0.5f;
        mThumbPlayHeight = mPlayThumb.getHeight()*0.8f;
        mThumbAddFrameWidth = mContext.getResources().getDimension(R.dimen.trim_seekbar_select_box_thick);
        mSidePadding = mThumbAddFrameWidth + (float)(getResources().getDimensionPixelSize(R.dimen.slomo_seekbar_inner_side_padding));

        mNormalizedStartValue = 0d;
        mNormalizedPlayValue = 0d;
        mNormalizedEndValue = 1d;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setFilterBitmap(true);
        mDimAlphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDimAlphaPaint.setFilterBitmap(true);
        mDimAlphaPaint.setAlpha(128);

        playthumb = mPlayThumb;

    }

    public float getSpeedSeekBarHeight () {
        return mThumbWithBubbleHeight;
    }


    /**
     * Screen x of an area's start or end, from its normalized value through the base class's
     * normalizedToScreen.
     */
    public float getStartNormalizedToScreen (int areaNum) {

        return normalizedToScreen(mNormalizedSpeedInfo[areaNum].start);
    }

    public float getEndNormalizedToScreen (int areaNum) {
        return normalizedToScreen(mNormalizedSpeedInfo[areaNum].end);

    }

    /**
     * Despite the name, these convert the stored normalized start/end to integer values through
     * normalizedToValue; getSpeedInfo and the play-position code compare against these.
     */
    public int getStartScreenToNormalize (int areaNum) {

        return normalizedToValue(mNormalizedSpeedInfo[areaNum].start);
    }

    public int getEndScreenToNormalize (int areaNum) {
        return normalizedToValue(mNormalizedSpeedInfo[areaNum].end);

    }

    public int getSpeed (int areaNum) {
        return mNormalizedSpeedInfo[areaNum].speed;
    }

    /**
     * Stores the speed code only; it does not notify the listener, and the next draw picks the
     * matching bitmap.
     */
    public void setSpeed (int areaNum, int speed) {
        mNormalizedSpeedInfo[areaNum].speed = speed;
        invalidate();
    }


    /**
     * If value passes the area's end, start is pinned to the end and the request goes to
     * setNormalizedEndValue. For example, with start 0.3 and end 0.5, value 0.6 sets start to 0.5
     * and then end to min(0.6, next start). Otherwise start becomes max(value, previous area's
     * end), or max(value, 0) for area 0. So with the previous end at 0.2, value 0.1 yields 0.2.
     */
    private void setNormalizedStartValue(int area, double value) {

        if(value > mNormalizedSpeedInfo[area].end) {
            mPressedThumb = Thumb.END;
            mNormalizedSpeedInfo[area].start = mNormalizedSpeedInfo[area].end;
            setNormalizedEndValue(area, value);
        } else {
            mPressedThumb = Thumb.START;

            if (area == 0)
                mNormalizedSpeedInfo[area].start = Math.max(0.0f, value);
            else
                mNormalizedSpeedInfo[area].start = Math.max(value, mNormalizedSpeedInfo[area - 1].end);
            invalidate();
        }

    }

    /**
     * Mirror of the start setter: a value below start pins end to start and moves start instead.
     * Otherwise end is capped by the next area's start, or by 1 for the last area. mPressedThumb
     * records which edge actually moved, and notifyListener reports it.
     */
    private void setNormalizedEndValue(int area, double value) {

        if(value < mNormalizedSpeedInfo[area].start) {
            mPressedThumb = Thumb.START;
            mNormalizedSpeedInfo[area].end = mNormalizedSpeedInfo[area].start;
            setNormalizedStartValue(area, value);
        } else {
            mPressedThumb = Thumb.END;

            if (area == mNormalizedSpeedInfo.length-1 )
                mNormalizedSpeedInfo[area].end = Math.min(value, 1.0f);
            else
                mNormalizedSpeedInfo[area].end = Math.min(value, mNormalizedSpeedInfo[area + 1].start);
            invalidate();
        }

    }


    /**
     * onTouchEvent, setFocus and setFocusWithoutPlayPos call this listener without a null check,
     * so it has to be set before those run; the notify helpers check for null.
     */
    public void setOnSpeedSeekBarChangeListener(OnSpeedSeekBarChangeListener listener) {
        mListner = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        final int action = ev.getAction();
        final int pointerIndex;
        pointerIndex = ev.findPointerIndex(ev.getPointerId(0));

        final float x = ev.getX(pointerIndex);

        if (isLock) {
            return true;
        }

        // The touch x becomes a value clamped to the selected range. With start 1000 and end 9000,
        // a touch that maps to 12000 is reported as 9000.
        int curTouchValue = normalizedToValue(screenToNormalized(x));
        // limit max = end, min = start.
        curTouchValue = Math.min(Math.max(curTouchValue, getSelectedStartValue()), getSelectedEndValue());
        getValueToNormalize(curTouchValue);

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // Records where the finger went down so MOVE can tell a tap from a drag.
                mDownMotionX = ev.getX(pointerIndex);
                showPlayIcon();
                break;
            }

            case MotionEvent.ACTION_MOVE:
                {
                    final float xmv = ev.getX(pointerIndex);

                    // Dragging starts only after the finger travels past the touch slop. Until
                    // then MOVE reports movetype 0; from then on it reports 2.
                    if (!mIsDragging && Math.abs(xmv - mDownMotionX) > mTouchScaleSlop) {
                        mIsDragging = true;
                    }

                    setPreviewShow(true, true);

                    // Area under the finger, -1 outside every area; boundaries are exclusive, so a
                    // touch exactly on an area's edge gives -1. A hit also makes that area the
                    // focused one.
                    int curArea = evalPressedThumb(xmv);

                    // While the finger moves, the thumb shows the pause bitmap. The half width is
                    // recomputed because the two bitmaps can differ in width, which would shift
                    // the thumb off center.
                    playthumb = mPausePlay;
                    mPlayHalfWidth = playthumb.getWidth()*0.5f;
                    mListner.onSpeedSeekbarTouched(curTouchValue, curArea, mIsDragging ? 2 : 0, getViewMode());
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                {
                    // Release reports movetype 1 with area -1 and restores the play bitmap. The
                    // drag flag is cleared so the next gesture must pass the slop again.
                    setPreviewShow(true, true);
                    playthumb = mPlayThumb;
                    mPlayHalfWidth = playthumb.getWidth()*0.5f;
                    mListner.onSpeedSeekbarTouched(curTouchValue, -1, 1, getViewMode());

                    mIsDragging = false;
                }
                break;
        }

        return true;
    }

    /**
     * Focus and control thumb always move together here; drawBackground uses the focus to choose
     * the focused bitmaps for that area.
     */
    public void setFocusedArea(int area) {
        mFocusedArea = area;
        mControlThumb = area;
        invalidate();
    }

    /**
     * Moves one edge of an area to position (a value, not normalized): the end when isPress is
     * true, the start otherwise. The per-area setters keep it inside the neighbors. The play
     * position follows the edge. A state of 1 ends the adjustment, and any other state keeps
     * isAdjustSpeedArea set. The listener receives the state as movetype, and the play icon is
     * hidden afterwards.
     */
    public void adjustSpeedArea(int areaNum, int position, boolean isPress, int state) {

        setFocusedArea(areaNum);

        if (isPress) {
            setNormalizedEndValue(areaNum, getValueToNormalize(position));
        } else {
            setNormalizedStartValue(areaNum, getValueToNormalize(position));
        }

        // isTouchMove is false, so moving the play position here never refocuses another area.
        setPlayValue(position, false);

        if (state == 1) {
            isAdjustSpeedArea = false;
        } else {
            isAdjustSpeedArea = true;
        }
        notifyListener(areaNum, state, 0);

        hidePlayIcon();

        invalidate();
    }

    /**
     * Returns the first area whose open interval (start, end) contains x in normalized units,
     * focusing it as a side effect, or -1 with focus untouched.
     */
    private int evalPressedThumb(float x) {
        for(int i = 0; i < mNormalizedSpeedInfo.length; i++) {
            if(screenToNormalized(x) > mNormalizedSpeedInfo[i].start && screenToNormalized(x) < mNormalizedSpeedInfo[i].end) {
                setFocusedArea(i);
                return i;
            }
        }
        return -1;
    }


    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int mDefaultWidth = 200;
        final int mSeekBarHeight = mContext.getResources().getDimensionPixelSize(R.dimen.slomo_seekbar_height);
        final int defaultHeight = (int)(mSeekBarHeight + mSpeedSeekbarBottomMargin);


        final int desiredWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? mDefaultWidth : MeasureSpec.getSize(widthMeasureSpec);
        final int desiredHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? defaultHeight : Math.min(defaultHeight, MeasureSpec.getSize(heightMeasureSpec));

        setMeasuredDimension(desiredWidth , desiredHeight);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // Background first so the thumbs are painted over the bar.
        drawBackground(canvas);
        drawThumb(canvas);
    }

    /**
     * Cached stretched copies of the bar bitmaps, used when the view is wider than the source art
     * and rebuilt only when the view outgrows them.
     */
    private Bitmap mScaledNormalBackgroundImage;
    private Bitmap mScaledEighthBackgroundImage;
    private Bitmap mScaledQuarterBackgroundImage;
    private Bitmap mScaledHalfBackgroundImage;
    private Bitmap mScaledOneBackgroundImage;

    private Bitmap mScaledEighthFocusBackgroundImage;
    private Bitmap mScaledQuarterFocusBackgroundImage;
    private Bitmap mScaledHalfFocusBackgroundImage;
    private Bitmap mScaledOneFocusBackgroundImage;


    /**
     * Paints the bar left to right: a plain segment from the side padding to the first area, then
     * for each area the gap before it, its speed fill and its two edge caps, then the tail to 1.0.
     * Each segment is cropped from the source-sized or stretched bitmaps. The crops are recreated
     * and the old ones recycled on every draw.
     */
    private void drawBackground(Canvas canvas) {

        Paint paint = mPaint;

        Bitmap bgNoSlomoUsedImage = null;
        Bitmap bgEighthUsedImage = null;
        Bitmap bgEighthFocusUsedImage = null;
        Bitmap bgQuaterUsedImage = null;
        Bitmap bgQuaterFocusUsedImage = null;
        Bitmap bgHalfUsedImage = null;
        Bitmap bgHalfFocusUsedImage = null;

        Bitmap bgOneUsedImage = null;
        Bitmap bgOneFocusUsedImage = null;


        // Source art is used as is when it is at least as wide as the view; otherwise the
        // stretched copies are used.
        if (getWidth() <= mBg_select.getWidth()) {
            VLog.d(TAG, " Using normal image");
            bgNoSlomoUsedImage = mBg_select;
            bgEighthUsedImage = mBg_nomal_eighth;
            bgEighthFocusUsedImage = mBg_select_eighth;
            bgQuaterUsedImage = mBg_nomal_quater;
            bgQuaterFocusUsedImage = mBg_select_quater;
            bgHalfUsedImage = mBg_nomal_half;
            bgHalfFocusUsedImage = mBg_select_half;
            bgOneUsedImage = mBg_nomal_1X;
            bgOneFocusUsedImage = mBg_select_1X;
        } else {
            VLog.d(TAG, " Using scaled image");
            // A cached set narrower than the view is thrown away as a whole, since all nine copies
            // share one width; the check below then rebuilds them.
            if (mScaledNormalBackgroundImage != null && mScaledNormalBackgroundImage.getWidth() < getWidth()) {
                mScaledNormalBackgroundImage.recycle();
                mScaledNormalBackgroundImage = null;

                mScaledEighthBackgroundImage.recycle();
                mScaledEighthBackgroundImage = null;

                mScaledQuarterBackgroundImage.recycle();
                mScaledQuarterBackgroundImage = null;

                mScaledHalfBackgroundImage.recycle();
                mScaledHalfBackgroundImage = null;

                mScaledOneBackgroundImage.recycle();
                mScaledOneBackgroundImage = null;

                mScaledEighthFocusBackgroundImage.recycle();
                mScaledEighthFocusBackgroundImage = null;

                mScaledQuarterFocusBackgroundImage.recycle();
                mScaledQuarterFocusBackgroundImage = null;

                mScaledHalfFocusBackgroundImage.recycle();
                mScaledHalfFocusBackgroundImage = null;

                mScaledOneFocusBackgroundImage.recycle();
                mScaledOneFocusBackgroundImage = null;

            }

            if (mScaledNormalBackgroundImage == null) {

                // Target width is source width scaled by view width over source width, in percent
                // steps. For example, a 500 px source gives a step of 5; a 1000 px view gives 200
                // percent, so newWidth is 500 * 2 = 1000.
                float scalePercent = (float) (mBg_select.getWidth() / 100);
                float newScalePercent = getWidth() / scalePercent;
                float newWidth = mBg_select.getWidth() * (newScalePercent / 100.0f);

                VLog.d(TAG, " getWidth():" + getWidth() + ",mBackgroundNoSlomo.getWidth():" + mBg_select.getWidth() + ",widthScale:" + newScalePercent + ",newWidth:" + newWidth);
                mScaledNormalBackgroundImage = Bitmap.createScaledBitmap(mBg_select, (int) newWidth, mBg_select.getHeight(), true);
                mScaledEighthBackgroundImage = Bitmap.createScaledBitmap(mBg_nomal_eighth, (int) newWidth, mBg_nomal_eighth.getHeight(), true);
                mScaledQuarterBackgroundImage = Bitmap.createScaledBitmap(mBg_nomal_quater, (int) newWidth, mBg_nomal_quater.getHeight(), true);
                mScaledHalfBackgroundImage = Bitmap.createScaledBitmap(mBg_nomal_half, (int) newWidth, mBg_nomal_half.getHeight(), true);
                mScaledOneBackgroundImage = Bitmap.createScaledBitmap(mBg_nomal_1X, (int) newWidth, mBg_nomal_1X.getHeight(), true);

                mScaledEighthFocusBackgroundImage = Bitmap.createScaledBitmap(mBg_select_eighth, (int) newWidth, mBg_select_eighth.getHeight(), true);
                mScaledQuarterFocusBackgroundImage = Bitmap.createScaledBitmap(mBg_select_quater, (int) newWidth, mBg_select_quater.getHeight(), true);
                mScaledHalfFocusBackgroundImage = Bitmap.createScaledBitmap(mBg_select_half, (int) newWidth, mBg_select_half.getHeight(), true);
                mScaledOneFocusBackgroundImage = Bitmap.createScaledBitmap(mBg_select_1X, (int) newWidth, mBg_select_1X.getHeight(), true);

                // Registered with the base class's bitmap list alongside the decoded ones.
                mBitmapArr.add(mScaledNormalBackgroundImage);
                mBitmapArr.add(mScaledEighthBackgroundImage);
                mBitmapArr.add(mScaledQuarterBackgroundImage);
                mBitmapArr.add(mScaledHalfBackgroundImage);
                mBitmapArr.add(mScaledOneBackgroundImage);

                mBitmapArr.add(mScaledEighthFocusBackgroundImage);
                mBitmapArr.add(mScaledQuarterFocusBackgroundImage);
                mBitmapArr.add(mScaledHalfFocusBackgroundImage);
                mBitmapArr.add(mScaledOneFocusBackgroundImage);

            } else {
                VLog.d(TAG, "Not null. getWidth():" + getWidth() + ",mScaledNormalBackgroundImage.getWidth():" + mScaledNormalBackgroundImage.getWidth());
            }

            bgNoSlomoUsedImage = mScaledNormalBackgroundImage;
            bgEighthUsedImage = mScaledEighthBackgroundImage;
            bgEighthFocusUsedImage = mScaledEighthFocusBackgroundImage;
            bgQuaterUsedImage = mScaledQuarterBackgroundImage;
            bgQuaterFocusUsedImage = mScaledQuarterFocusBackgroundImage;
            bgHalfUsedImage = mScaledHalfBackgroundImage;
            bgHalfFocusUsedImage = mScaledHalfFocusBackgroundImage;
            bgOneUsedImage = mScaledOneBackgroundImage;
            bgOneFocusUsedImage = mScaledOneFocusBackgroundImage;

        }

        // 기존 스피드 설정 값이 있다면 그리기
        VLog.d(TAG, "mSpeedAreaNum : " + mSpeedAreaNum);
        VLog.d(TAG, "mBackground size : " + mBackground.length);

        VLog.d(TAG, "mSpeedArea size : " + mSpeedArea.length);

        // With no areas, the whole bar is one plain crop from the padding to the screen position
        // of 1, clamped to at least 1 px and at most the bitmap width.
        if (mSpeedAreaNum == 0) {
            if((mBackground[0] != null) && !mBackground[0].isRecycled())
                mBackground[0].recycle();

            // Bitmap.createBitmap rejects a zero or negative width, which is why each crop width
            // below is forced to at least 1.
            mBackground[0] = Bitmap.createBitmap(bgNoSlomoUsedImage, 0, 0, Math.max(Math.min(bgNoSlomoUsedImage.getWidth()
                    , (int)(normalizedToScreen(1) - mSidePadding)), 1), bgNoSlomoUsedImage.getHeight());
            canvas.drawBitmap(mBackground[0], mSidePadding, getHeight()/2-mBackground[0].getHeight()/2, paint);

        } else {
            // First gap: plain bar from the padding to the first area's start. It is recycled
            // here, and the loop skips index 0 so this freshly drawn crop is not recycled again.
            if((mBackground[0] != null) && !mBackground[0].isRecycled())
                mBackground[0].recycle();
            mBackground[0] = Bitmap.createBitmap(bgNoSlomoUsedImage, 0, 0, Math.max(Math.min(bgNoSlomoUsedImage.getWidth()
                    , (int)(normalizedToScreen(mNormalizedSpeedInfo[0].start) - mSidePadding)), 1), bgNoSlomoUsedImage.getHeight());
            canvas.drawBitmap(mBackground[0], mSidePadding, getHeight()/2-mBackground[0].getHeight()/2, paint);

            for (int i = 0; i < mSpeedAreaNum; i++) {
                if(i > 0 && (mBackground[i] != null) && !mBackground[i].isRecycled())
                    mBackground[i].recycle();

                Bitmap speedSelectBitmap = null;
                Bitmap rightFocusedButton = null;
                Bitmap leftFocusedButton = null;


                if (i > 0) {
                    // Gap before area i: cropped at the previous area's end, minus the padding,
                    // because the source bitmap is drawn starting at the padding. It spans up to
                    // this area's start, plus the tuning pixels.
                    mBackground[i] = Bitmap.createBitmap(bgNoSlomoUsedImage, (int) (normalizedToScreen(mNormalizedSpeedInfo[i - 1].end) - mSidePadding), 0
                            , Math.max(1, (int) ((normalizedToScreen(mNormalizedSpeedInfo[i].start) - normalizedToScreen(mNormalizedSpeedInfo[i - 1].end)) + TUNNING_VALUE_OF_HANDLER))
                            , bgNoSlomoUsedImage.getHeight());
                    canvas.drawBitmap(mBackground[i], (int) (normalizedToScreen(mNormalizedSpeedInfo[i - 1].end))
                            , getHeight() / 2 - mBackground[i].getHeight() / 2
                            , paint);
                }

                // The speed code selects the bitmap family: 12 the eighth-named art, 25 quarter,
                // 50 half, 100 the 1X art. Any other code uses the plain bar. The focused area
                // takes the focused variants and focused edge caps.
                if (mFocusedArea == i) {
                    if (mNormalizedSpeedInfo[i].speed == 12) {

                        speedSelectBitmap = bgEighthFocusUsedImage;
                    } else if (mNormalizedSpeedInfo[i].speed == 25) {
                        speedSelectBitmap = bgQuaterFocusUsedImage;
                    } else if (mNormalizedSpeedInfo[i].speed == 50)
                        speedSelectBitmap = bgHalfFocusUsedImage;
                    else if (mNormalizedSpeedInfo[i].speed == 100)
                        speedSelectBitmap = bgOneFocusUsedImage;
                    else
                        speedSelectBitmap = bgNoSlomoUsedImage;

                    rightFocusedButton = mSpeedAreaRightSelect;
                    leftFocusedButton = mSpeedAreaLeftSelect;
                } else {
                    if (mNormalizedSpeedInfo[i].speed == 12) {
                        speedSelectBitmap = bgEighthUsedImage;
                    } else if (mNormalizedSpeedInfo[i].speed == 25) {
                        speedSelectBitmap = bgQuaterUsedImage;
                    } else if (mNormalizedSpeedInfo[i].speed == 50)
                        speedSelectBitmap = bgHalfUsedImage;
                    else if (mNormalizedSpeedInfo[i].speed == 100)
                        speedSelectBitmap = bgOneUsedImage;
                    else
                        speedSelectBitmap = bgNoSlomoUsedImage;

                    rightFocusedButton = mSpeedAreaRight;
                    leftFocusedButton = mSpeedAreaLeft;

                }

                // Values above 1 are pulled back to 1 before cropping, so the crop offsets stay
                // within the bar.
                if(mNormalizedSpeedInfo[i].start>1)
                    mNormalizedSpeedInfo[i].start = 1;

                if(mNormalizedSpeedInfo[i].end>1)
                    mNormalizedSpeedInfo[i].end = 1;

                if((mSpeedArea[i] != null) && !mSpeedArea[i].isRecycled())
                    mSpeedArea[i].recycle();

                // The fill starts one left-cap width after the area's start and is narrowed by
                // 1.65 cap widths, leaving room for the caps drawn at both ends.
                mSpeedArea[i] = Bitmap.createBitmap(speedSelectBitmap, (int) (normalizedToScreen(mNormalizedSpeedInfo[i].start) - mSidePadding), 0
                                                , Math.max(1, (int) (normalizedToScreen(mNormalizedSpeedInfo[i].end) - normalizedToScreen(mNormalizedSpeedInfo[i].start) - mSpeedAreaLeft.getWidth() * TUNNING_VALUE_OF_HANDLER))
                                                , speedSelectBitmap.getHeight());

                float speedAreaLeft = normalizedToScreen(mNormalizedSpeedInfo[i].start);
                float speedAreaTop = getHeight() / 2 - mSpeedArea[i].getHeight() / 2;

                // An area with a span of 0.0001 or less gets no fill, but its two caps are still
                // drawn.
                if (mNormalizedSpeedInfo[i].end - mNormalizedSpeedInfo[i].start > DIFFERENCE_SEG) {
                    canvas.drawBitmap(mSpeedArea[i]
                            , speedAreaLeft + mSpeedAreaLeft.getWidth()
                            , speedAreaTop, paint);
                }

                float leftButtonArrowTop = getHeight() / 2 - leftFocusedButton.getHeight() / 2;
                canvas.drawBitmap(leftFocusedButton, speedAreaLeft, leftButtonArrowTop, paint);

                // The right cap is placed so it ends at the area's end x; it uses the left cap's
                // width for the offset.
                float rightButtonArrowLeft = normalizedToScreen(mNormalizedSpeedInfo[i].end) - mSpeedAreaLeft.getWidth();
                float rightButtonArrowTop = getHeight() / 2 - rightFocusedButton.getHeight() / 2;
                canvas.drawBitmap(rightFocusedButton, rightButtonArrowLeft, rightButtonArrowTop, paint);
            }


            if((mBackground[mBackground.length-1] != null) && !mBackground[mBackground.length-1].isRecycled())
                mBackground[mBackground.length-1].recycle();

            // Tail segment from the last area's end to the screen position of 1; drawn only when
            // more than 0.0001 of the bar remains after the last area.
            int backgroundOffsetX = (int) (normalizedToScreen(mNormalizedSpeedInfo[mNormalizedSpeedInfo.length - 1].end) - mSidePadding);
            mBackground[mBackground.length - 1] = Bitmap.createBitmap(bgNoSlomoUsedImage, backgroundOffsetX, 0
                    , Math.max(1, (int)(normalizedToScreen(1.0f) - normalizedToScreen(mNormalizedSpeedInfo[mNormalizedSpeedInfo.length - 1].end)))
                    , bgNoSlomoUsedImage.getHeight());

            if ( 1.0 - mNormalizedSpeedInfo[mNormalizedSpeedInfo.length-1].end > DIFFERENCE_SEG) {
                canvas.drawBitmap(mBackground[mBackground.length - 1]
                        , (int) normalizedToScreen(mNormalizedSpeedInfo[mNormalizedSpeedInfo.length - 1].end)
                        , getHeight() / 2 - mBackground[mBackground.length - 1].getHeight() / 2
                        , paint);
            }
        }
    }

    /**
     * Clamps the selection start into 0..1 and keeps it at least 1000 value units before the
     * selected end. With the end at 5000, start can reach at most the normalized form of 4000. The
     * play position is pushed up if it falls behind.
     */
    public void setNormalizedStartValue(double value) {
        mNormalizedStartValue = Math.max(0.0f, Math.min(1.0f, Math.min(value, getValueToNormalize(getSelectedEndValue() - 1000))));

        if(mNormalizedPlayValue < mNormalizedStartValue) {
            mNormalizedPlayValue = mNormalizedStartValue;
        }
        invalidate();
    }

    public void setNormalizedEndValue(double value) {
        // Mirror of the start setter: the end stays at least 1000 value units after the selected
        // start, and the play position is pulled back if it lies past the new end.
        mNormalizedEndValue = Math.max(0.0f, Math.min(1.0f, Math.max(value, getValueToNormalize(getSelectedStartValue() + 1000))));

        if(mNormalizedPlayValue > mNormalizedEndValue) {
            mNormalizedPlayValue = mNormalizedEndValue;
        }

        invalidate();
    }

    public void setNormalizedPlayValue(double value) {
        // The play position is always held inside the selected start..end.
        mNormalizedPlayValue = Math.min(mNormalizedEndValue, Math.max(value, mNormalizedStartValue));

        invalidate();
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
     * screenValue is a value, not a pixel. On a touch move, unless an area adjustment, full slomo
     * mode or frame mode is active, focus jumps to the first area whose start..end (inclusive)
     * contains it, or to -1. The listener is told the area and value either way.
     */
    public void setPlayValue(final int screenValue, boolean isTouchMove) {
        int area = -1;

        mIntPlayValue = screenValue;
        double normalizeValue = getValueToNormalize(screenValue);

        boolean isReset = !isAdjustSpeedArea && !getFullSlomoMode() && !getFrameViewMode();
        if(isTouchMove && isReset) {

            for (int i = 0; i < mNormalizedSpeedInfo.length; i++) {
                if (mIntPlayValue >= getStartScreenToNormalize(i) && mIntPlayValue <= getEndScreenToNormalize(i)) {
                    area = i;
                    break;
                }
            }
            setFocusedArea(area);
            if (mListner != null) {
                mListner.onSpeedSeekbarAreaChanged(area, mIntPlayValue);
            }
        }

        setNormalizedPlayValue(normalizeValue);
    }

    /**
     * Boundaries are inclusive, so a value on a shared edge returns the lower index. -1 means no
     * area contains it.
     */
    public int getFocusByPlayPos(int playValue) {

        for (int i = 0; i < mNormalizedSpeedInfo.length; i++) {
            if (playValue >= getStartScreenToNormalize(i) && playValue <= getEndScreenToNormalize(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Draws the "thumbs"
     * @param canvas
     */
    private void drawThumb(Canvas canvas) {

        int offset = (int)(mPickWidth / 2.0f);
        if (isPlayIconShowing && !isLock) {
            // draw thumb movecontrol thumb
            float pos_playThumb = normalizedToScreen(mNormalizedPlayValue) - mPlayHalfWidth;
            canvas.drawBitmap(playthumb, pos_playThumb, getHeight() / 2 - playthumb.getHeight() / 2, null);
        }
        // Draw the pick mark centered over the bubble-focused area
        float x_Bubble = 0.0f;

        if (mBubbleFocusedThumb >= 0 && mBubbleFocusedThumb < mNormalizedSpeedInfo.length) {
            for(int i = 0; i < mNormalizedSpeedInfo.length; i++) {
                x_Bubble = normalizedToScreen(mNormalizedSpeedInfo[mBubbleFocusedThumb].start + (mNormalizedSpeedInfo[mBubbleFocusedThumb].end - mNormalizedSpeedInfo[mBubbleFocusedThumb].start) / 2.0d) - offset ;
                canvas.drawBitmap(mPickThumb, x_Bubble, 0.0f, null);
            }
        }
    }


    public void removeThumbFocus() {
        mBubbleFocusedThumb = -1;
        invalidate();
    }

    /**
     * Rebuilds the normalized areas from value-based ranges. Per-area bitmap arrays are
     * reallocated only when the count or array size changes. Speed codes are copied unchanged.
     */
    public void setSpeedPosition(ExtendedSpeedBarInfo.SpeedInfo[] speedInfoList){
        if(mSpeedAreaNum != speedInfoList.length || mSpeedArea.length != speedInfoList.length) {
            mSpeedAreaNum = speedInfoList.length;
            mSelectFrame = null;
            mSpeedArea = null;
            mBackground = null;

            mSelectFrame = new Rect[mSpeedAreaNum] ;
            mSpeedArea = new Bitmap[mSpeedAreaNum] ;
            mBackground = new Bitmap[mSpeedAreaNum+1] ;
        }

        mNormalizedSpeedInfo = null;
        mNormalizedSpeedInfo = new SpeedInfo[speedInfoList.length];

        for(int i = 0; i < speedInfoList.length; i++) {
            mNormalizedSpeedInfo[i] = new SpeedInfo();

            mNormalizedSpeedInfo[i].start = getValueToNormalize(speedInfoList[i].start);
            mNormalizedSpeedInfo[i].end = getValueToNormalize(speedInfoList[i].end);
            mNormalizedSpeedInfo[i].speed = speedInfoList[i].speed;
        }

        invalidate();
    }

    /**
     * Builds a fresh array on each call, converting every area back to values, so callers can keep
     * or modify it without touching the bar.
     */
    public ExtendedSpeedBarInfo.SpeedInfo[] getSpeedInfo () {
        ExtendedSpeedBarInfo.SpeedInfo[] speedInfos = new ExtendedSpeedBarInfo.SpeedInfo[mNormalizedSpeedInfo.length];

        for(int i = 0; i < speedInfos.length; i++) {
            speedInfos[i] = new ExtendedSpeedBarInfo.SpeedInfo();
            speedInfos[i].start = getStartScreenToNormalize(i);
            speedInfos[i].end = getEndScreenToNormalize(i);
            speedInfos[i].speed = mNormalizedSpeedInfo[i].speed;
        }

        return speedInfos;
    }

    /**
     * Does nothing when no area is focused; otherwise moves play to the focused area's start. The
     * value passes through normalized form and back, and the listener gets the area and the start
     * value.
     */
    public void requsetNotifyArea() {

        if (getFocus() < 0)
            return;
        int position = getStartScreenToNormalize(getFocus());
        double normalizePosition = getValueToNormalize(position);
        VLog.d(TAG, "requsetNotifyArea");
        this.setNormalizedPlayValue(normalizePosition);

        if(mListner != null)
            mListner.onSpeedSeekbarAreaChanged(getFocus(), position);
    }

    /**
     * Reports a finished change (movetype 1) for the given area with all current areas.
     */
    public void requestNotify(int area) {
        notifyListener(area, 1, 0);
    }

    private void notifyListener(int area, int movetype, float position) {
        if (mListner != null) {
            mListner.onSpeedSeekBarValuesChanged(VEExtendedSpeedSeekBar.this, getSpeedInfo(), area, movetype, mPressedThumb, position);
        }
    }

    /**
     * Only acts in default or frame mode. The first call after setFullSlomoMode consumes the enter
     * flag and reports a full-mode touch. Later calls move play to the area's start and report the
     * area.
     */
    public void setFocus(int area) {

        if(getThumnailViewMode() || getFrameViewMode()) {
            mFocusedArea = area;
            mControlThumb = area;

            if (getFullSlomEnterMode()) {
                // pass to listener fullMode is set.
                resetFullSlomEnterMode();
                mListner.onFullModeSpeedControlAreaTouched();
            } else {
                // pass to listener
                int playPos = getStartScreenToNormalize(mControlThumb);

                setPlayValue(playPos, false);

                mListner.onSpeedControlAreaTouched(mControlThumb);
            }

            setPreviewShow(true, true);

            invalidate();
        }
    }

    /**
     * Same as setFocus except the play position is left where it is.
     */
    public void setFocusWithoutPlayPos(int area) {
        if(getThumnailViewMode() || getFrameViewMode()) {
            mFocusedArea = area;
            mControlThumb = area;
            if (getFullSlomEnterMode()) {
                // pass to listener fullMode is set.
                resetFullSlomEnterMode();
                mListner.onFullModeSpeedControlAreaTouched();
            } else {
                mListner.onSpeedControlAreaTouched(mControlThumb);
            }

            setPreviewShow(true, true);
            invalidate();
        }
    }

    public int getFocus() {
        return mFocusedArea;
    }

    /**
     * mFocusedArea takes the given value even when out of range; only the marker index is checked,
     * and it falls back to -1 so drawThumb skips the marker.
     */
    public void setBubbleFocus(int area) {
        mFocusedArea = area;
        int focus = mFocusedArea;

        if(focus >= 0 && focus < mNormalizedSpeedInfo.length) {
            mBubbleFocusedThumb = focus;
        } else {
            mBubbleFocusedThumb = -1;

        }
        invalidate();
    }

    /**
     * Changes the count only; the arrays keep their size until setSpeedPosition sees a mismatch.
     */
    public void setSpeedAreaNum(int frameCount) {
        mSpeedAreaNum = frameCount;
    }

    /**
     * The marker turns on only when hiding (isShow false) while paused and something was shown
     * before. When it turns on from off, the current play position is saved as the mark. For
     * example, a shown preview followed by setPreviewShow(false, true) sets the marker and copies
     * the play values.
     */
    public void setPreviewShow (boolean isShow, boolean isPause) {

        boolean isTmpShowState = mIsMarkerHandlerShow;

        mIsMarkerHandlerShow = (isShow == false) && (mIsPreviewHandlerShow || isTmpShowState) && isPause;
        mIsPreviewHandlerShow = isShow;

        if(isTmpShowState == false && isShow == false  && mIsMarkerHandlerShow) {
            mIntMarkValue = mIntPlayValue;
            mNormalizedMarkValue = mNormalizedPlayValue;
        }

        invalidate();
    }

    public void setViewMode(int mode) {
        VLog.d(TAG, "setViewMode : " + mode);
        mViewMode = mode;
    }

    public int getViewMode() {
        return mViewMode;
    }

    private boolean getTrimViewMode() {
        return (mViewMode == TRIM_MODE);
    }

    private boolean getFrameViewMode() {
        return (mViewMode == FRAME_MODE);
    }

    private boolean getThumnailViewMode() {
        return (mViewMode == DEFAULT_MODE);
    }

    /**
     * Always arms the enter flag, even when clearing the mode, so the next setFocus reports a
     * full-mode touch.
     */
    public void setFullSlomoMode(boolean isSet) {
        isFullSlomoMode = isSet;
        isFullSlomoEnterMode = true;
    }

    public boolean getFullSlomoMode() {
        return isFullSlomoMode;
    }


    public void resetFullSlomEnterMode() {
        isFullSlomoEnterMode = false;
    }

    public boolean getFullSlomEnterMode(){
        return isFullSlomoEnterMode;
    }

    /**
     * drawThumb checks this flag; the play icon also stays hidden while locked.
     */
    public void hidePlayIcon() {
        isPlayIconShowing = false;
        invalidate();
    }

    public void showPlayIcon() {
        isPlayIconShowing = true;
        invalidate();
    }

}
