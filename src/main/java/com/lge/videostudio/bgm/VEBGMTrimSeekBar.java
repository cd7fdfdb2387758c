/*
 * Implements a trim control for a background-music clip: the user drags a left start handle, a
 * right end handle, an optional play handle, or the whole selected span. Each position is kept as
 * a 0..1 fraction, and int copies are refreshed from those fractions after each tracked move. The
 * fraction setters enforce the ordering start ≤ play ≤ end and a minimum start–end gap.
 * onTouchEvent uses evalPressedThumb to choose the target on ACTION_DOWN, trackTouchEvent to move
 * it, and reports each DOWN/MOVE/UP to the registered OnTrimSeekBarChangeListener. onDraw paints
 * the track segments first and the handles over them, all positioned with
 * normalizedToScreenForBGM.
 */
package com.lge.videostudio.bgm;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lge.videostudio.R;
import com.lge.videostudio.fragment.gadget.VEBaseRangeSeekBar;
import com.lge.videostudio.util.VLog;

/**
 * Range seek bar whose drawing and hit tests read only the normalized fractions; the int fields
 * are kept beside them for setRange defaults and are refreshed from the fractions by
 * trackTouchEvent.
 */
public class VEBGMTrimSeekBar extends VEBaseRangeSeekBar {
    public static final String TAG = "VEBGMTrimSeekBar";

    public static final int ACTION_POINTER_INDEX_MASK = 0xff00;
    public static final int ACTION_POINTER_INDEX_SHIFT = 8;
    public static final int ACTION_POINTER_UP = 0x6;

    /**
     * A value of -1 means "not yet set", so setRange fills only these fields and leaves values
     * that were assigned before it.
     */
    private int mIntStartValue = -1;
    private int mIntEndValue = -1;
    private int mIntPlayValue = -1;

    private float mThumbWidth;
    private float mPlayThumbWidth;
    private float mThumbHeight;
    private float mPlayThumbHeight;

    private Bitmap mThumbImageRight;
    private Bitmap mThumbImageLeft;
    private Bitmap mThumbPlayImage;
    private Bitmap mThumbPlayPressImage;

    private Paint mNormalPaint;
    private Paint mDefaultTextColorPaint;
    private Paint mAccentColorPaint;
    private Paint mAccentColorAlphaPaint;
    private Paint mProgressSecondaryColorPaint;

    private NinePatchDrawable mSelectFrameDrawable;
    private float mBgHeight;

    float mTouchProgressOffset;

    /**
     * Null while no touch is active or the touch missed every target; START_PLAY and END_PLAY last
     * only until the first tracked move resolves them.
     */
    private Thumb mPressedThumb = null;
    private boolean mIsDragging = false;

    private int mPlayPositionFlagWidth;
    private int mPlayPositionFlagHeight;
    /**
     * Normalized position of the small play marker that is drawn while the play handle is hidden;
     * -1 means no marker is drawn.
     */
    private double mPlayPositionFlagValue;

    /**
     * Controls whether the play handle is drawn and hit-tested, and whether the play-to-end
     * segment uses the dimmed accent paint.
     */
    private boolean mIsPreviewHandlerShow = false;

    private OnTrimSeekBarChangeListener mListner;

    /**
     * Fractions of the full range: start and end are clamped to [0, 1], and play is clamped
     * between them.
     */
    private double mNormalizedStartValue;
    private double mNormalizedEndValue;
    private double mNormalizedPlayValue;

    /**
     * Screen x where the last range-drag step was applied; setNomalizedRangeValue measures each
     * new shift from here, so the span follows the finger step by step.
     */
    private float mRangeX;

    /**
     * START_PLAY and END_PLAY mark a touch that hits both the play handle and a trim handle;
     * trackTouchEvent turns them into PLAY, START or END by the direction of the first move.
     */
    public enum Thumb {
        START, END, PLAY, START_PLAY, END_PLAY, RANGE
    }

    public VEBGMTrimSeekBar(Context context) {
        super(context);
    }

    public VEBGMTrimSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VEBGMTrimSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * After the base range is set, any int value still at -1 defaults to the range edges (start
     * and play to the minimum, end to the maximum), and the play marker is cleared.
     */
    @Override
    public void setRange(int start, int end) {
        super.setRange(start, end);

        if (mIntStartValue == -1) {
            mIntStartValue = mAbsoluteMinValue;
        }
        if (mIntEndValue == -1) {
            mIntEndValue = mAbsoluteMaxValue;
        }
        if (mIntPlayValue == -1) {
            mIntPlayValue = mAbsoluteMinValue;
        }

        mPlayPositionFlagValue = -1;

        invalidate();
    }

    /**
     * Resets the selection to the full span 0..end, with play at the start, and removes the play
     * marker.
     */
    @Override
    public void clear(int end) {
        super.clear(end);

        mIntStartValue = 0;
        mIntEndValue = end;
        mIntPlayValue = 0;

        setNormalizedStartValue(0);
        setNormalizedPlayValue(0);
        setNormalizedEndValue(1);
        mPlayPositionFlagValue = -1;
    }

    /**
     * The int is stored exactly as given, while the normalized setter may clamp it, so the two can
     * differ until trackTouchEvent recomputes the int fields.
     */
    public void setStartValue(int aStart) {
        mIntStartValue = aStart;
        setNormalizedStartValue(getValueToNormalize(mIntStartValue));
    }

    public void setPlayValue(int aPlay) {
        mIntPlayValue = aPlay;
        setNormalizedPlayValue(getValueToNormalize(mIntPlayValue));
        // The marker is set and the play handle shown only when play lies strictly inside the trim
        // span; a play value equal to start or end changes neither.
        if (mIntPlayValue > mIntStartValue && mIntPlayValue < mIntEndValue) {
            mPlayPositionFlagValue = mNormalizedPlayValue;
            mIsPreviewHandlerShow = true;
        }
    }

    public void setEndValue(int aEnd) {
        mIntEndValue = aEnd;
        setNormalizedEndValue(getValueToNormalize(mIntEndValue));
    }

    /**
     * Decodes the handle bitmaps, derives sizes from them, and builds the paints; every later
     * measure and draw step reads these fields.
     */
    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        mThumbImageRight = BitmapFactory.decodeResource(mResource, R.drawable.vp_bgm_trim_handler_right);
        mThumbImageLeft = BitmapFactory.decodeResource(mResource, R.drawable.vp_bgm_trim_handler_left);
        mThumbPlayImage = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_control_02_normal);
        mThumbPlayPressImage = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_control_02_pressed);

        mBitmapArr.add(mThumbImageRight);
        mBitmapArr.add(mThumbImageLeft);
        mBitmapArr.add(mThumbPlayImage);

        mSelectFrameDrawable = (NinePatchDrawable) mResource.getDrawable(R.drawable.progress_vs_02, null);
        mBgHeight = mSelectFrameDrawable.getMinimumHeight();
        mThumbWidth = mThumbImageRight.getWidth();
        mPlayThumbWidth = mThumbPlayImage.getWidth();
        // Side padding is half of the wider handle, e.g. a 40 px trim handle and a 60 px play
        // handle give 30 px.
        mSidePadding = Math.max(mThumbWidth / 2, mPlayThumbWidth / 2);
        mThumbHeight = mThumbImageRight.getHeight();
        mPlayThumbHeight = mThumbPlayImage.getHeight();

        mNormalizedStartValue = 0;
        mNormalizedPlayValue = 0;
        mNormalizedEndValue = 1;

        mPlayPositionFlagWidth = mContext.getResources()
                .getDimensionPixelSize(R.dimen.bgm_trim_seekbar_play_position_flag_width);
        mPlayPositionFlagHeight = mContext.getResources()
                .getDimensionPixelSize(R.dimen.bgm_trim_seekbar_play_position_flag_height);

        mNormalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Reads the theme's primary text color and falls back to white if the attribute is
        // missing.
        TypedArray a = mContext.getTheme().obtainStyledAttributes(
                new int[] { android.R.attr.textColorPrimary });
        int textColor = a.getColor(0, Color.WHITE);
        a.recycle();
        mDefaultTextColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDefaultTextColorPaint.setColor(textColor);
        // With SRC_IN, a bitmap drawn with this paint keeps its alpha shape but takes the paint's
        // color.
        mDefaultTextColorPaint.setColorFilter(new PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN));

        // The accent color falls back to transparent. Because drawThumb draws the trim handles
        // with this paint, they are tinted to this color.
        a = mContext.getTheme().obtainStyledAttributes(
                new int[] { android.R.attr.colorAccent });
        int accentColor = a.getColor(0, Color.TRANSPARENT);
        a.recycle();
        mAccentColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAccentColorPaint.setColor(accentColor);
        mAccentColorPaint.setColorFilter(new PorterDuffColorFilter(accentColor, PorterDuff.Mode.SRC_IN));
        mAccentColorPaint.setFilterBitmap(true);

        mAccentColorAlphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAccentColorAlphaPaint.setColor(accentColor);
        // Alpha 77 out of 255 makes this paint translucent; it is used for the play-to-end segment
        // while the play handle is shown.
        mAccentColorAlphaPaint.setAlpha(77);
        mAccentColorAlphaPaint.setFilterBitmap(true);

        // Platform color resource used for the unselected part of the track
        int progressSecondary = mContext.getTheme().getResources()
                .getColor(34078943, mContext.getTheme());

        mProgressSecondaryColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressSecondaryColorPaint.setColor(progressSecondary);

    }

    public float getSidePadding() {
        return mSidePadding;
    }

    public int getThumbWidth() {
        return (int) mThumbWidth;
    }

    /**
     * Each getter converts its stored fraction back into a range value, so it reflects any
     * clamping the setters applied.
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

    public void setOnTrimSeekBarChangeListener(OnTrimSeekBarChangeListener listener) {
        mListner = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer-index bits, so secondary-pointer variants fall through to the
        // default branch.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            mDownMotionX = event.getX(event.findPointerIndex(event
                    .getPointerId(0)));
            mRangeX = mDownMotionX;
            mPreviousSeekPosX = mDownMotionX;

            // The hit test runs once per gesture, and later MOVE and UP events act on the thumb
            // chosen here.
            mPressedThumb = evalPressedThumb(mDownMotionX);

            // A touch that misses every handle and lies outside the selected span is handed to the
            // base view, and this gesture is not tracked.
            if (mPressedThumb == null) {
                return super.onTouchEvent(event);
            }

            // While the view is disabled, trim handles cannot be grabbed, but PLAY and RANGE
            // touches still proceed.
            if ((Thumb.START.equals(mPressedThumb) || Thumb.END.equals(mPressedThumb))
                    && !isEnabled()) {
                mPressedThumb = null;
            }

            setPressed(true);
            attemptClaimDrag();

            if (mListner != null) {
                if (Thumb.START.equals(mPressedThumb)) {
                    mListner.onTrimSeekBarStartChanged(this, getSelectedStartValue(),
                            getSelectedEndValue(), getSelectedPlayValue(),
                            MotionEvent.ACTION_DOWN);
                } else if (Thumb.END.equals(mPressedThumb)) {
                    mListner.onTrimSeekBarEndChanged(this, getSelectedStartValue(),
                            getSelectedEndValue(), getSelectedPlayValue(),
                            MotionEvent.ACTION_DOWN);
                } else if (Thumb.PLAY.equals(mPressedThumb)) {
                    mListner.onTrimSeekBarPlayChanged(this, getSelectedPlayValue(),
                            MotionEvent.ACTION_DOWN);
                } else if (Thumb.RANGE.equals(mPressedThumb)) {
                    mListner.onTrimSeekBarRangeChanged(this, getSelectedStartValue(),
                            getSelectedEndValue(), MotionEvent.ACTION_DOWN);
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:
            VLog.d(TAG, "move. mPressedThumb:" + mPressedThumb);
            if (mPressedThumb == null) {
                break;
            }

            float xMove = event.getX(event.findPointerIndex(event.getPointerId(0)));

            // Movement within mTouchScaleSlop of the down point is ignored. Once movement passes
            // the slop, mIsDragging stays true for the rest of the gesture, so later small moves
            // are still tracked.
            if (mIsDragging || Math.abs(xMove - mDownMotionX) > mTouchScaleSlop) {
                mIsDragging = true;

                setPressed(true);
                trackTouchEvent(event);
                invalidate();

                attemptClaimDrag();
            }

            // Records the last position that moved at least half a slop; ACTION_UP uses it to
            // decide whether one final track step is needed.
            if (Math.abs(xMove - mPreviousSeekPosX) > mTouchScaleSlop / 2) {
                mPreviousSeekPosX = event.getX();
            }

            // When the span already covers the whole range, a range drag has nothing to move, so
            // the event goes to the base view and no listener call is made.
            if (Thumb.RANGE.equals(mPressedThumb) &&
                    normalizedToValue(mNormalizedStartValue) <= mAbsoluteMinValue &&
                    normalizedToValue(mNormalizedEndValue) >= mAbsoluteMaxValue) {
                return super.onTouchEvent(event);
            }

            if (mListner != null) {
                if (Thumb.START.equals(mPressedThumb)) {
                    mListner.onTrimSeekBarStartChanged(this, getSelectedStartValue(),
                            getSelectedEndValue(), getSelectedPlayValue(),
                            MotionEvent.ACTION_MOVE);
                } else if (Thumb.END.equals(mPressedThumb)) {
                    mListner.onTrimSeekBarEndChanged(this, getSelectedStartValue(),
                            getSelectedEndValue(), getSelectedPlayValue(),
                            MotionEvent.ACTION_MOVE);
                } else if (Thumb.PLAY.equals(mPressedThumb)) {
                    mListner.onTrimSeekBarPlayChanged(this, getSelectedPlayValue(),
                            MotionEvent.ACTION_MOVE);
                } else if (Thumb.RANGE.equals(mPressedThumb) && mIsDragging) {
                    mListner.onTrimSeekBarRangeChanged(this, getSelectedStartValue(),
                            getSelectedEndValue(), MotionEvent.ACTION_MOVE);
                }
            }
            break;
        // The final position is applied only if the finger moved more than half a slop since the
        // last recorded position, which keeps a release from nudging the handle.
        case MotionEvent.ACTION_UP:
            setPressed(false);
            final float xUp = event.getX(event.findPointerIndex(
                    event.getPointerId(0)));
            if (Math.abs(xUp - mPreviousSeekPosX) > mTouchScaleSlop / 2) {
                trackTouchEvent(event);
            }

            if (mListner != null) {
                if (Thumb.START.equals(mPressedThumb)) {
                    mListner.onTrimSeekBarStartChanged(this, getSelectedStartValue(),
                            getSelectedEndValue(), getSelectedPlayValue(),
                            MotionEvent.ACTION_UP);
                } else if (Thumb.END.equals(mPressedThumb)) {
                    mListner.onTrimSeekBarEndChanged(this, getSelectedStartValue(),
                            getSelectedEndValue(), getSelectedPlayValue(),
                            MotionEvent.ACTION_UP);
                } else if (Thumb.RANGE.equals(mPressedThumb) && mIsDragging) {
                    mListner.onTrimSeekBarRangeChanged(this, getSelectedStartValue(),
                            getSelectedEndValue(), MotionEvent.ACTION_UP);
                } else if (Thumb.RANGE.equals(mPressedThumb) && !mIsDragging) {
                    mListner.onTrimSeekBarRangeTouched(normalizedToValue(
                            screenToNormalized(xUp)));
                }

                // This check sits outside the chain above, so PLAY reports its UP independently of
                // the trim handles.
                if (Thumb.PLAY.equals(mPressedThumb)) {
                    mListner.onTrimSeekBarPlayChanged(this, getSelectedPlayValue(),
                            MotionEvent.ACTION_UP);
                }
            }

            // Clears the gesture state so the next ACTION_DOWN starts a fresh hit test.
            mIsDragging = false;
            mPressedThumb = null;
            mRangeX = 0;
            invalidate();
            break;

        // A cancel un-presses the view and ends dragging, then redraws.
        case MotionEvent.ACTION_CANCEL:
            setPressed(false);
            mIsDragging = false;
            invalidate();
            break;

        default:
            break;
        }
        return true;
    }

    /**
     * Converts the first pointer's x into a fraction and applies it to the pressed target through
     * the clamping setters.
     */
    private final void trackTouchEvent(final MotionEvent event) {
        final float x = event.getX(event.findPointerIndex(
                event.getPointerId(0)));
        VLog.d(TAG, "trackTouchEvent. mPressedThumb:" + mPressedThumb);
        // An ambiguous hit resolves toward play only when the finger moves into the span (right
        // from start, left from end) and the play handle is shown; otherwise the trim handle wins.
        if (Thumb.START_PLAY.equals(mPressedThumb)) {
            if (x - mDownMotionX > 0 && mIsPreviewHandlerShow) {
                mPressedThumb = Thumb.PLAY;
            } else {
                mPressedThumb = Thumb.START;
            }
        } else if (Thumb.END_PLAY.equals(mPressedThumb)) {
            if (x - mDownMotionX < 0 && mIsPreviewHandlerShow) {
                mPressedThumb = Thumb.PLAY;
            } else {
                mPressedThumb = Thumb.END;
            }
        }

        if (Thumb.START.equals(mPressedThumb)) {
            setNormalizedStartValue(screenToNormalized(x));
        } else if (Thumb.END.equals(mPressedThumb)) {
            setNormalizedEndValue(screenToNormalized(x));
        } else if (Thumb.PLAY.equals(mPressedThumb)) {
            setNormalizedPlayValue(screenToNormalized(x));
        } else if (Thumb.RANGE.equals(mPressedThumb)) {
            setNomalizedRangeValue(screenToNormalized(x));
            mRangeX = x;
        }

        // The normalized setters may clamp or push other values, so all three int fields are read
        // back from the fractions rather than taken from x.
        mIntStartValue = getSelectedStartValue();
        mIntEndValue = getSelectedEndValue();
        mIntPlayValue = getSelectedPlayValue();
    }

    /**
     * Width defaults to 200 px when unconstrained. Height is the content height, capped by any
     * given limit, so an EXACTLY spec can shrink it but never enlarge it.
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 200;
        // For example, a 60 px trim handle, a 40 px play handle and an 8 px track give 60 + 40 − 4
        // = 96 px.
        int height = (int) (mThumbHeight +  mPlayThumbHeight - mBgHeight/2);
        if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
            width = View.MeasureSpec.getSize(widthMeasureSpec);
        }

        if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, View.MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawBackground(canvas);
        drawThumb(mPressedThumb, canvas);
    }

    /**
     * Draws up to four segments on one band, centred mPlayThumbHeight above the bottom and
     * mBgHeight thick: unselected before start, start to play, play to end, and unselected after
     * end. A segment is drawn only when its extent is positive.
     */
    private void drawBackground(Canvas canvas) {

        if (normalizedToScreenForBGM(mNormalizedStartValue) > normalizedToScreenForBGM(0)) {
            //unselected bar before start
            RectF background = new RectF();
            // The first three segments reach one pixel past each end, so neighbouring segments
            // overlap by a pixel.
            background.left = normalizedToScreenForBGM(0) -1;
            background.right = normalizedToScreenForBGM(mNormalizedStartValue) +1;
            background.top = this.getHeight() - mPlayThumbHeight - mBgHeight/2;
            background.bottom = this.getHeight() - mPlayThumbHeight + mBgHeight/2;
            canvas.drawRect(background, mProgressSecondaryColorPaint);
        }

        if (normalizedToScreenForBGM(mNormalizedStartValue) < normalizedToScreenForBGM(
                mNormalizedPlayValue)) {
            //selected start ~ play bar
            RectF background = new RectF();
            background.left = normalizedToScreenForBGM(mNormalizedStartValue) - 1;
            background.right = normalizedToScreenForBGM(mNormalizedPlayValue) + 1;
            background.top = this.getHeight() - mPlayThumbHeight - mBgHeight/2;
            background.bottom = this.getHeight() - mPlayThumbHeight + mBgHeight/2;
            canvas.drawRect(background, mAccentColorPaint);
        }

        if (normalizedToScreenForBGM(mNormalizedPlayValue) < normalizedToScreenForBGM(
                mNormalizedEndValue)) {
            //selected play ~ end bar
            RectF background = new RectF();
            background.left = normalizedToScreenForBGM(mNormalizedPlayValue) - 1;
            background.right = normalizedToScreenForBGM(mNormalizedEndValue) + 1;
            background.top = this.getHeight() - mPlayThumbHeight - mBgHeight/2;
            background.bottom = this.getHeight() - mPlayThumbHeight + mBgHeight/2;
            // While the play handle is shown, the part after play uses the translucent accent,
            // which marks what has already been passed.
            if (!mIsPreviewHandlerShow) {
                canvas.drawRect(background, mAccentColorPaint);
            } else {
                canvas.drawRect(background, mAccentColorAlphaPaint);
            }
        }

        if (normalizedToScreenForBGM(mNormalizedEndValue) < normalizedToScreenForBGM(1)) {
            //unselected bar after end
            RectF background = new RectF();
            background.left = normalizedToScreenForBGM(mNormalizedEndValue);
            background.right = normalizedToScreenForBGM(1);
            background.top = this.getHeight() - mPlayThumbHeight - mBgHeight/2;
            background.bottom = this.getHeight() - mPlayThumbHeight + mBgHeight/2;
            canvas.drawRect(background, mProgressSecondaryColorPaint);
        }
    }

    /**
     * Draws the trim handles on the outer sides of the selection, then either the play handle or
     * the remembered play marker.
     */
    private void drawThumb(Thumb thumb, Canvas canvas) {
        Bitmap thumbPlayImg = mThumbPlayImage;
        Paint color = mDefaultTextColorPaint;

        if (Thumb.PLAY.equals(mPressedThumb)) {
            thumbPlayImg = mThumbPlayPressImage;
        }

        int width = (int) mThumbWidth;
        int thumbPlayWidth = (int) (mPlayThumbWidth / 2);
        // Trim handles sit 10% of their own height below the top, e.g. 6 px for a 60 px bitmap.
        int thumbMarginTop = (int) (mThumbImageLeft.getHeight() * 0.1);
        int thumbPlayMarginTop = (int) (this.getHeight() - mPlayThumbHeight * 1.5);

        // The left handle's right edge lies on the start position, and the right handle's left
        // edge lies on the end position, so neither covers the selected span.
        canvas.drawBitmap(mThumbImageLeft,
                normalizedToScreenForBGM(mNormalizedStartValue) - width,
                (float) thumbMarginTop,
                mAccentColorPaint);
        canvas.drawBitmap(mThumbImageRight,
                normalizedToScreenForBGM(mNormalizedEndValue),
                (float) thumbMarginTop,
                mAccentColorPaint);

        // While the play handle is visible, its position is saved as the marker, so hiding it
        // leaves an accent rectangle at the last play point.
        if (mIsPreviewHandlerShow) {
            canvas.drawBitmap(thumbPlayImg,
                    normalizedToScreenForBGM(mNormalizedPlayValue) - thumbPlayWidth,
                    (float) thumbPlayMarginTop,
                    mNormalPaint);
            mPlayPositionFlagValue = mNormalizedPlayValue;
        } else {
            if (mPlayPositionFlagValue > -1) {
                int width1 = (int) (normalizedToScreenForBGM(mPlayPositionFlagValue) - mPlayPositionFlagWidth / 2);
                int width2 = (int) (normalizedToScreenForBGM(
                        mPlayPositionFlagValue) + mPlayPositionFlagWidth / 2);
                int top = (int) ((this.getHeight()/2) - mPlayThumbHeight/2
                                - mPlayPositionFlagWidth * 0.5);
                int bottom = (int) (this.getHeight() - mPlayThumbHeight/2
                        - mPlayPositionFlagWidth * 1.5);
                Rect r1 = new Rect(width1, top, width2, bottom);
                canvas.drawRect(r1, mAccentColorPaint);
            }
        }
    }

    public void setPreviewShow(boolean show) {
        mIsPreviewHandlerShow = show;
        invalidate();
    }

    public boolean isShowingPreviewHandler() {
        return mIsPreviewHandlerShow;
    }

    /**
     * Ordered priority: when both trim handles are hit, the nearer one wins; a trim handle that
     * overlaps play yields START_PLAY or END_PLAY; PLAY alone counts only while the play handle is
     * shown. A touch strictly inside the span that hits no handle becomes RANGE.
     */
    private Thumb evalPressedThumb(final float touchX) {
        boolean inStart = isInThumbRange(touchX, mNormalizedStartValue, mThumbWidth);
        boolean inEnd = isInThumbRange(touchX, mNormalizedEndValue, mThumbWidth);
        // Play is hit-tested with the trim-handle width, not the play-handle width.
        boolean inPlay = isInThumbRange(touchX, mNormalizedPlayValue, mThumbWidth);

        Thumb result = null;
        if (inStart && inEnd) {
            if (Math.abs(touchX - normalizedToScreenForBGM(mNormalizedStartValue))
                    < Math.abs(touchX - normalizedToScreenForBGM(mNormalizedEndValue))) {
                result =  Thumb.START;
            } else {
                result = Thumb.END;
            }
        } else if (inStart && inPlay) {
            result = Thumb.START_PLAY;
        } else if (inPlay && inEnd) {
            result = Thumb.END_PLAY;
        } else if (inPlay && mIsPreviewHandlerShow) {
            result = Thumb.PLAY;
        } else if (inStart) {
            result = Thumb.START;
        } else if (inEnd) {
            result = Thumb.END;
        } else if (screenToNormalized(touchX) > mNormalizedStartValue &&
                screenToNormalized(touchX) < mNormalizedEndValue) {
            result = Thumb.RANGE;
        }

        VLog.d(TAG, "result:" + result);

        return result;
    }

    /**
     * Clamps the start fraction to [0, 1] and to no later than the fraction of end minus 1001, so
     * start always stays at least 1001 units before end; play is pushed up if start passes it.
     */
    public void setNormalizedStartValue(double value) {
        mNormalizedStartValue = Math.max(0, Math.min(1, Math.min(value,
                getValueToNormalize(getSelectedEndValue() - 1001))));
        if (mNormalizedPlayValue < mNormalizedStartValue) {
            mNormalizedPlayValue = mNormalizedStartValue;
        }

        invalidate();
    }

    /**
     * Mirror of the start setter: end stays at least 1001 units after start, is clamped to [0, 1],
     * and pulls play down if play would lie past it.
     */
    public void setNormalizedEndValue(double value) {
        mNormalizedEndValue = Math.max(0, Math.min(1, Math.max(value,
                getValueToNormalize(getSelectedStartValue() + 1001))));
        if (mNormalizedPlayValue > mNormalizedEndValue) {
            mNormalizedPlayValue = mNormalizedEndValue;
        }

        invalidate();
    }

    /**
     * Play is clamped into [start, end]; call it after start and end are in place, or it clamps
     * against stale bounds.
     */
    public void setNormalizedPlayValue(double value) {
        mNormalizedPlayValue = Math.min(mNormalizedEndValue, Math.max(value, mNormalizedStartValue));

        invalidate();
    }

    /**
     * Shifts start and end by the same amount while keeping the width. For example, start 0.2 and
     * end 0.5 with a 0.1 move give 0.3 and 0.6; if end is 0.95, it stops at 1, and start moves
     * only the allowed 0.05, to 0.25.
     */
    public void setNomalizedRangeValue(double value) {
        double screenX = screenToNormalized(mRangeX);
        double dv = value - screenX;
        double start = mNormalizedStartValue;
        double end = mNormalizedEndValue;

        if (dv > 0) {
            end = Math.max(0, Math.min(mNormalizedEndValue + dv, 1));
            start = mNormalizedStartValue - (mNormalizedEndValue - end);
        } else {
            // Moving left, start stops at 0 and end moves by the same limited amount: start 0.05,
            // end 0.5 and a −0.1 move give 0 and 0.45.
            start = Math.max(0, mNormalizedStartValue + dv);
            end = mNormalizedEndValue - (mNormalizedStartValue - start);
        }

        mNormalizedStartValue = start;
        mNormalizedEndValue = end;

        // Moving the span can leave play outside it, so play is pulled to the nearer edge.
        if (mNormalizedPlayValue < mNormalizedStartValue) {
            mNormalizedPlayValue = mNormalizedStartValue;
        } else if (mNormalizedPlayValue > mNormalizedEndValue) {
            mNormalizedPlayValue = mNormalizedEndValue;
        }

        invalidate();
    }

    /**
     * Each callback with an actionCode receives MotionEvent.ACTION_DOWN, ACTION_MOVE or ACTION_UP
     * to mark the gesture phase; values are in range units, not fractions.
     */
    public interface OnTrimSeekBarChangeListener {
        void onTrimSeekBarStartChanged(final VEBGMTrimSeekBar bar,
                                       final int startValue, final int endValue,
                                       final int playValue, final int actionCode);
        void onTrimSeekBarEndChanged(final VEBGMTrimSeekBar bar,
                                     final int startValue, final int endValue,
                                     final int playValue, final int actionCode);
        void onTrimSeekBarRangeChanged(final VEBGMTrimSeekBar bar,
                                       final int startValue, final int endValue,
                                       final int actionCode);
        void onTrimSeekBarPlayChanged(final VEBGMTrimSeekBar bar,
                                      final int playValue, final int actionCode);
        /**
         * Called on ACTION_UP when a RANGE touch ends without passing the drag slop, with the
         * range value under the lift point.
         */
        void onTrimSeekBarRangeTouched(final int touchedTime);
    }
}
