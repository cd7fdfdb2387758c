/*
 * A seek bar view for slow-motion editing, built on VEBaseRangeSeekBar. It holds up to five speed
 * areas, each a start and end on a 0 to 1 scale with an integer speed, plus a selected range and a
 * play position inside that range. drawBackground cuts gap and speed-area strips out of background
 * bitmaps chosen by speed (100, 50, 25, 12) and focus, and drawThumb paints the play thumb and a
 * pick marker over them. Touch input is clamped to the selected range and reported through
 * OnSpeedSeekBarChangeListener. adjustSpeedArea moves one edge of the area named by mControlThumb,
 * which setFocusedArea sets, and then reports all ten bounds. A bound of -1 marks an area as
 * unused.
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
import com.lge.videostudio.iface.VEConstants;
import com.lge.videostudio.util.VLog;

public class VESlomoSeekBar extends VEBaseRangeSeekBar {
    public static final String TAG = "VESlomoSeekBar";

    /**
     * Smallest normalized width an area must exceed before its fill strip is drawn; the two
     * handles are drawn even when the area is narrower than this.
     */
    private static final double SPEED_CONTROL_VALUE = 0.0001;
    /**
     * In area fills, the left handle width is multiplied by this and taken off the crop width. In
     * gap strips it is added as a plain pixel count, so gaps reach about 1.65 px past the next
     * area's start.
     */
    private static final double TUNNING_VALUE_OF_HANDLER = 1.65;
    /**
     * The trailing gap after the fifth area is drawn only when 1 minus the fifth end exceeds this
     * normalized width.
     */
    private static final double DIFFERENCE_SEG = 0.0001;

    /**
     * Normal play thumb image; onTouchEvent swaps playthumb between this and the pressed image
     * below.
     */
    private Bitmap mThumbPlayImage;
    private Bitmap mThumbPlayPressImage;
    private Bitmap mBackgroundNoSlomo;
    /**
     * Unscaled fill images, one per speed value and focus state; drawBackground uses them directly
     * while the view is no wider than mBackgroundNoSlomo.
     */
    private Bitmap mBackgroundOneImageNormal;
    private Bitmap mBackgroundHalfImageNormal;
    private Bitmap mBackgroundQuaterImageNormal;
    private Bitmap mBackgroundEighthImageNormal;
    private Bitmap mBackgroundOneImageFocus;
    private Bitmap mBackgroundHalfImageFocus;
    private Bitmap mBackgroundQuaterImageFocus;
    private Bitmap mBackgroundEighthImageFocus;
    /**
     * Gap strips cropped from the plain background; drawBackground recycles and recreates each of
     * them on every pass.
     */
    private Bitmap mBackground1;
    private Bitmap mBackground2;
    private Bitmap mBackground3;
    private Bitmap mBackground4;
    private Bitmap mBackground5;
    private Bitmap mBackground6;
    /**
     * Fill strips for areas one to five, cropped from the speed-dependent image; like the gap
     * strips, they are rebuilt on every draw.
     */
    private Bitmap mSpeedArea1;
    private Bitmap mSpeedArea2;
    private Bitmap mSpeedArea3;
    private Bitmap mSpeedArea4;
    private Bitmap mSpeedArea5;

    // Scaled Background Image for Normal Background Image
    private Bitmap mScaledNormalBackgroundImage;
    /**
     * Created together in drawBackground and recycled together when the view grows wider than
     * them, so all nine are either null or set at the same time.
     */
    private Bitmap mScaledEighthBackgroundImage;
    private Bitmap mScaledHalfBackgroundImage;
    private Bitmap mScaledOneBackgroundImage;
    private Bitmap mScaledQuarterBackgroundImage;

    // Scaled Background Image for Focused Background Image
    private Bitmap mScaledEighthFocusBackgroundImage;
    /**
     * Focused counterparts of the scaled fills, built and released in the same block as the normal
     * ones.
     */
    private Bitmap mScaledHalfFocusBackgroundImage;
    private Bitmap mScaledOneFocusBackgroundImage;
    private Bitmap mScaledQuarterFocusBackgroundImage;

    /**
     * Marker drawn at the top edge over the middle of the bubble-focused area; its width sets
     * mPickWidth in init.
     */
    private Bitmap mThumbPickImage;
    /**
     * Edge handles of each speed area; the focused pair is used only for the area whose number
     * matches mFocusedArea.
     */
    private Bitmap mSpeedAreaLeftButton;
    private Bitmap mSpeedAreaRightButton;
    private Bitmap mSpeedAreaLeftFocusedButton;
    private Bitmap mSpeedAreaRightFocusedButton;
    private NinePatchDrawable mSelectFrameFocusedDrawable;
    private NinePatchDrawable mSelectFrameUnfocusedDrawable;
    private Paint mSpeedTextPaint;
    private boolean mIsFirstSpeedTextVisible = true;
    private boolean mIsSecondSpeedTextVisible = true;
    private float mPickWidth;
    private float mBgHeight;
    /**
     * Half the width of whichever play thumb image is current; it is recomputed whenever playthumb
     * is swapped so the thumb stays centred on the play position.
     */
    private float mThumbPlayHalfWidth;
    /**
     * Taken in init as 80% of the normal play thumb height.
     */
    private float mThumbPlayfHeight;
    private float mThumbWithBubbleHeight;
    private float mThumbWithBubbleWidth;
    /**
     * Play thumb bitmap drawn by drawThumb; a touch move sets the pressed image and a release or
     * cancel sets the normal one back.
     */
    private Bitmap playthumb;

    public enum SPEED_AREA_NUM {
        SPEED_AREA_5,
        SPEED_AREA_1
    }
    /**
     * Stored by setSpeedAreaNum; defaults to SPEED_AREA_5.
     */
    private SPEED_AREA_NUM mSpeedAreaNum = SPEED_AREA_NUM.SPEED_AREA_5;
    private float mSpeedTextPadding;

    private float mSpeedTextSize;
    private float mSpeedTextTopMargin;

    // Seekbar paint objects
    private Paint mPaint, mDimAlphaPaint;

    public static final int ACTION_POINTER_INDEX_MASK = 0xff00;
    public static final int ACTION_POINTER_INDEX_SHIFT = 8;

    public static final int ACTION_POINTER_UP = 0x6;

    public static final int INVALID_POINTER_ID = 255;

    /**
     * Last integer play value given to setPlayValue; setPreviewShow copies it into mIntMarkValue
     * when the marker turns on.
     */
    private int mIntPlayValue = -1;
    private int mIntMarkValue = -1;
    /**
     * Normalized play position saved by setPreviewShow at the moment the marker turns on.
     */
    private double mNormalizedMarkValue;

    // Seekbar range placeholders
    private double mNormalizedStartValue;
    /**
     * End of the selected range; the setters keep it at least 1000 value units after the start and
     * the play position between the two.
     */
    private double mNormalizedEndValue;
    /**
     * Area bounds on the 0 to 1 scale. In init area one starts as [0, 0] and the others as [1, 1];
     * setSpeedPosition may set -1, which drawBackground and notifyListener treat as an unused
     * area.
     */
    private double mFirstNormalizedStartValue;
    private double mFirstNormalizedEndValue;
    private double mSecondNormalizedStartValue;
    private double mSecondNormalizedEndValue;
    private double mThirdNormalizedStartValue;
    private double mThirdNormalizedEndValue;
    private double mFourthNormalizedStartValue;
    private double mFourthNormalizedEndValue;
    private double mFifthNormalizedStartValue;
    private double mFifthNormalizedEndValue;
    /**
     * Speed per area. drawBackground maps 100, 50, 25 and 12 to the matching fill image and any
     * other value to the plain background; init sets each to 100.
     */
    private int mFirstSpeed;
    private int mSecondSpeed;
    private int mThirdSpeed;
    private int mFourthSpeed;
    private int mFifthSpeed;
    private Rect mFirstSelectFrame = new Rect();
    private Rect mSecondSelectFrame = new Rect();
    private Rect mThirdSelectFrame = new Rect();
    private Rect mFourthSelectFrame = new Rect();
    private Rect mFifthSelectFrame = new Rect();

    // Play placeholder. Play value cannot be edited by a user.
    private double mNormalizedPlayValue;
    /**
     * Edge handle last set by the normalized start and end setters; notifyListener passes it on as
     * the pressed thumb.
     */
    private Thumb mPressedThumb = null;

    /**
     * Area whose middle gets the pick marker; setBubbleFocus sets it and removeThumbFocus clears
     * it.
     */
    private Thumb mBubbleFocusedThumb = null;

    /**
     * Marker and preview flags, updated only through setPreviewShow.
     */
    private boolean mIsMarkerHandlerShow = false;
    private boolean mIsPreviewHandlerShow = false;

    /**
     * Holds a seek time.
     */
    private long mPreviousSeekTime;

    /**
     * Cleared by hidePlayIcon while an area edge is adjusted and set again by showPlayIcon on
     * touch down; drawThumb skips the play thumb when it is false.
     */
    private boolean isPlayIconShowing = true;
    /**
     * -1 until setViewMode is called; 0, 1 and 2 are read as thumbnail, trim and frame modes by
     * the private getters.
     */
    private int mViewMode = -1;
    private boolean isFullSlomoMode = false;
    /**
     * Set to true on every setFullSlomoMode call and cleared by setFocus or setFocusWithoutPlayPos
     * for area one, so the full-mode callback fires once per arming.
     */
    private boolean isFullSlomoEnterMode = false;
    /**
     * Focused area code. setPlayValue and getFocusByPlayPos use 1 to 5 for the areas and 6 for a
     * position outside them, and drawBackground compares it against the VEConstants area codes.
     */
    private int mFocusedArea = 0;
    /**
     * While true, onTouchEvent consumes events without acting and drawThumb hides the play thumb.
     */
    private boolean isLock;
    private boolean isTrimAnimShowing;
    private OnSpeedSeekBarChangeListener mListner;
    /**
     * Extra height added to the dimension-based height in onMeasure.
     */
    private float mSpeedSeekbarBottomMargin;
    /**
     * Area whose edges adjustSpeedArea moves; null means no area is editable.
     */
    private Thumb mControlThumb = null;
    /**
     * Keeps the given height as the bottom margin that onMeasure adds to the desired height.
     */
    public VESlomoSeekBar(Context context, float seekbarheight) {
        super(context);
        mSpeedSeekbarBottomMargin = seekbarheight;
    }
    
    
    /**
     * Only stores the flag; the next touch event and the next draw read it.
     */
    public void setLock(boolean isLock) {
        this.isLock = isLock;
    }

    public void setTrimAnimShowing(boolean isTrimAnimShowing) {
        VLog.d(TAG, "setTrimAnimShowing:" + isTrimAnimShowing);
        this.isTrimAnimShowing = isTrimAnimShowing;
    }
    
    /**
     * Screen x of the first area's start, converted by normalizedToScreen from the base class; the
     * other getters in this group work the same way for each bound.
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

    public float getThirdStartX() {
        return normalizedToScreen(mThirdNormalizedStartValue);
    }

    public float getThirdEndX() {
        return normalizedToScreen(mThirdNormalizedEndValue);
    }

    public float getFourthStartX() {
        return normalizedToScreen(mFourthNormalizedStartValue);
    }

    public float getFourthEndX() {
        return normalizedToScreen(mFourthNormalizedEndValue);
    }

    public float getFifthStartX() {
        return normalizedToScreen(mFifthNormalizedStartValue);
    }

    public float getFifthEndX() {
        return normalizedToScreen(mFifthNormalizedEndValue);
    }


    /**
     * Selects which area setSpeed writes.
     */
    public enum ORDER {
        FIRST,
        SECOND,
        THIRD,
        FOURTH,
        FIFTH
    }

    /**
     * A null order matches none of the five tests and falls into the last branch, so it writes the
     * first area's speed; each call redraws the view.
     */
    public void setSpeed(ORDER order, int speed) {
        if (ORDER.FIRST.equals(order)) {
            mFirstSpeed = speed;
        } else if (ORDER.SECOND.equals(order)) {
            mSecondSpeed = speed;
        } else if (ORDER.THIRD.equals(order)) {
            mThirdSpeed = speed;
        } else if (ORDER.FOURTH.equals(order)) {
            mFourthSpeed = speed;
        } else if (ORDER.FIFTH.equals(order)) {
            mFifthSpeed = speed;
        } else {
            mFirstSpeed = speed;
        }
        invalidate();
    }

    /**
     * Runs the base setup and then decodes every bitmap this view draws. It caches the sizes
     * needed for layout, sets the side padding and puts all ranges, areas and speeds at their
     * defaults; the drawing and touch code depends on these values being set.
     */
    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        // The pick marker width taken from this image is used by drawThumb to centre the marker
        // over an area.
        mThumbPickImage = BitmapFactory.decodeResource(mResource,
                R.drawable.handler_vs_focused);


        mBackgroundNoSlomo = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_speed_bar_noslomo);

        // Each speed has a normal and a focused image of the same strip; drawBackground crops
        // slices out of them at the area's screen offset.
        mBackgroundOneImageNormal = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_speed_bar_slomo_normal_1);
        mBackgroundOneImageFocus = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_speed_bar_slomo_focused_1);
        mBackgroundHalfImageNormal = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_speed_bar_slomo_normal_2);
        mBackgroundHalfImageFocus = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_speed_bar_slomo_focused_2);
        mBackgroundQuaterImageNormal = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_speed_bar_slomo_normal_4);
        mBackgroundQuaterImageFocus = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_speed_bar_slomo_focused_4);
        mBackgroundEighthImageNormal = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_speed_bar_slomo_normal_8);
        mBackgroundEighthImageFocus = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_speed_bar_slomo_focused_8);

        // The select frames are nine-patch drawables, so the casts depend on those resources being
        // nine-patch images.
        mSelectFrameFocusedDrawable =
                (NinePatchDrawable) mResource
                .getDrawable(R.drawable.handler_vs_speed_bg_focused, null);

        mSelectFrameUnfocusedDrawable =
                (NinePatchDrawable) mResource
                .getDrawable(R.drawable.handler_vs_speed_bg_normal, null);

        mThumbPlayImage = BitmapFactory.decodeResource(mResource, R.drawable.vs_filter_seekbar_thumb_material);
        mThumbPlayPressImage = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_control_02_pressed);
        mSpeedAreaLeftButton = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_speed_bar_normal_left);
        mSpeedAreaRightButton = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_speed_bar_normal_right);
        mSpeedAreaLeftFocusedButton = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_speed_bar_focused_left);
        mSpeedAreaRightFocusedButton = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_speed_bar_focused_right);
        // Registers the decoded bitmaps, and the crop fields that are still unassigned at this
        // point, in the base class list mBitmapArr.
        mBitmapArr.add(mThumbPickImage);
        mBitmapArr.add(mBackgroundNoSlomo);
        mBitmapArr.add(mBackgroundHalfImageNormal);
        mBitmapArr.add(mBackgroundHalfImageFocus);
        mBitmapArr.add(mBackgroundOneImageNormal);
        mBitmapArr.add(mBackgroundOneImageFocus);
        mBitmapArr.add(mBackgroundQuaterImageNormal);
        mBitmapArr.add(mBackgroundQuaterImageFocus);
        mBitmapArr.add(mBackground1);
        mBitmapArr.add(mBackground2);
        mBitmapArr.add(mBackground3);
        mBitmapArr.add(mBackground4);
        mBitmapArr.add(mBackground5);
        mBitmapArr.add(mBackground6);
        mBitmapArr.add(mSpeedArea1);
        mBitmapArr.add(mSpeedArea2);
        mBitmapArr.add(mSpeedArea3);
        mBitmapArr.add(mSpeedArea4);
        mBitmapArr.add(mSpeedArea5);
        mBitmapArr.add(mBackgroundEighthImageNormal);
        mBitmapArr.add(mBackgroundEighthImageFocus);
        mBitmapArr.add(mThumbPlayImage);
        mBitmapArr.add(mThumbPlayPressImage);
        mBitmapArr.add(mSpeedAreaLeftButton);
        mBitmapArr.add(mSpeedAreaLeftFocusedButton);
        mBitmapArr.add(mSpeedAreaRightButton);
        mBitmapArr.add(mSpeedAreaRightFocusedButton);
        
        // Sizes cached once here; the play thumb half width changes later when playthumb is
        // swapped.
        mPickWidth = mThumbPickImage.getWidth();
        mBgHeight = mBackgroundNoSlomo.getHeight();
        mThumbPlayHalfWidth = mThumbPlayImage.getWidth() * 0.5f;
        mThumbPlayfHeight = mThumbPlayImage.getHeight() * 0.8f;
        // Thickness of the select box line, added to the side padding below.
        float mLineHeight = mContext
                .getResources().getDimension(R.dimen.trim_seekbar_select_box_thick);
        // mSidePadding is the x where the background strip starts. drawBackground subtracts it
        // from screen positions to get crop offsets inside the background images, whose x = 0
        // lines up with this padding.
        mSidePadding = getResources().getDimensionPixelSize(R.dimen.slomo_seekbar_inner_side_padding) + mLineHeight;
        // The whole range is selected and play sits at 0. Area one is collapsed at 0 and areas two
        // to five are collapsed at 1, so drawBackground stops after area one's first gap while
        // area one ends at 1.
        mNormalizedStartValue = 0.0;
        mNormalizedPlayValue = 0.0;
        mNormalizedEndValue = 1.0;
        mFirstNormalizedStartValue = 0.0;
        mFirstNormalizedEndValue = 0.0;
        mFirstSpeed = 100;
        mSecondNormalizedStartValue = 1.0;
        mSecondNormalizedEndValue = 1.0;
        mSecondSpeed = 100;
        mThirdNormalizedStartValue = 1.0;
        mThirdNormalizedEndValue = 1.0;
        mThirdSpeed = 100;
        mFourthNormalizedStartValue = 1.0;
        mFourthNormalizedEndValue = 1.0;
        mFourthSpeed = 100;
        mFifthNormalizedStartValue = 1.0;
        mFifthNormalizedEndValue = 1.0;
        mFifthSpeed = 100;


        // Bitmap filtering smooths the scaled and cropped strips.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setFilterBitmap(true);
        mDimAlphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDimAlphaPaint.setFilterBitmap(true);
        // Alpha 128 of 255 draws at about half opacity.
        mDimAlphaPaint.setAlpha(128);
        playthumb = mThumbPlayImage;
    }

    /**
     * Returns mThumbWithBubbleHeight as the bar height.
     */
    public float getSpeedSeekBarHeight() {
        return mThumbWithBubbleHeight;
    }

    /**
     * Integer value of the first start through the base normalizedToValue. A -1 bound is passed to
     * the conversion as it is; notifyListener checks for negative bounds before calling these
     * getters.
     */
    public int getFirstStartValue() {
        return normalizedToValue(mFirstNormalizedStartValue);
    }

    public int getFirstEndValue() {
        return normalizedToValue(mFirstNormalizedEndValue);
    }

    /**
     * The speed doubles as the area's type in listener calls.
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

    public int getThirdStartValue() {
        return normalizedToValue(mThirdNormalizedStartValue);
    }

    public int getThirdEndValue() {
        return normalizedToValue(mThirdNormalizedEndValue);
    }

    public int getThirdType() {
        return mThirdSpeed;
    }

    public int getFourthStartValue() {
        return normalizedToValue(mFourthNormalizedStartValue);
    }

    public int getFourthEndValue() {
        return normalizedToValue(mFourthNormalizedEndValue);
    }

    public int getFourthType() {
        return mFourthSpeed;
    }

    public int getFifthStartValue() {
        return normalizedToValue(mFifthNormalizedStartValue);
    }

    public int getFifthEndValue() {
        return normalizedToValue(mFifthNormalizedEndValue);
    }

    public int getFifthType() {
        return mFifthSpeed;
    }

    /**
     * Touch handling, setFocus and setFocusWithoutPlayPos call this listener without a null check,
     * so it must be set before those paths run.
     */
    public void setOnSpeedSeekBarChangeListener(OnSpeedSeekBarChangeListener listner) {
        mListner = listner;
    }
    
    /**
     * Takes the x of the first pointer only. It clamps the matching value into the selected range
     * and reports it through onSpeedSeekbarTouched, with the area under the finger on a move and
     * area 6 on release. It returns true in every path, so the view keeps receiving the rest of
     * the gesture, even while locked.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        int actionType = action & MotionEvent.ACTION_MASK;
        // getPointerId(0) followed by findPointerIndex gives back index 0, so a second finger
        // never changes the x used here.
        final int pointerIndex = event.findPointerIndex(event.getPointerId(0));

        float x = event.getX(pointerIndex);
        long touchDownTime = event.getEventTime();
        // A locked bar swallows the event before any state changes, so no listener call or thumb
        // swap happens.
        if (isLock) {
            return true;
        }
        // Touched position clamped to the selected range
        int playValue = Math.min(Math.max(normalizedToValue(screenToNormalized(x)), getSelectedStartValue()),
                getSelectedEndValue());
        double playValue2 = getValueToNormalize(playValue);

        // playValue is clamped into the selected range. For example, with the range 1000 to 9000,
        // a touch that maps to 12000 reports 9000 and one that maps to 500 reports 1000.
        switch (actionType) {
            case MotionEvent.ACTION_DOWN:
                // Remember where the motion event started
                mDownMotionX = event.getX(pointerIndex);

                // Showing the play icon on touch down undoes hidePlayIcon from an earlier edge
                // adjustment.
                showPlayIcon();
                break;
            // There is no break here, so ACTION_UP runs the same code as ACTION_CANCEL.
            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_CANCEL:
                // Passing true for preview turns the marker off; see setPreviewShow.
                setPreviewShow(true,true);
                // Puts the normal thumb back and recomputes its half width in one step, so the
                // next drawThumb centres the smaller image correctly.
                mThumbPlayHalfWidth = (playthumb = mThumbPlayImage).getWidth() * 0.5f;
                // On release the area argument is always 6 and the publish flag 1, whatever area
                // the finger was over.
                mListner.onSpeedSeekbarTouched(playValue,6,1,getViewMode());
                mIsDragging = false;

                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX(pointerIndex);
                // Dragging starts only after the finger moves more than mTouchScaleSlop from the
                // down position, and it stays set until the release.
                if (!mIsDragging && (Math.abs(moveX - mDownMotionX) > mTouchScaleSlop)) {
                    mIsDragging = true;
                }
                setPreviewShow(true,true);
                // evalPressedThumb also calls setFocusedArea, so a move over an area makes it the
                // one adjustSpeedArea will edit.
                int pressedArea = evalPressedThumb(moveX);

                // The pressed image may differ in width from the normal one, so the half width is
                // recomputed along with the swap.
                mThumbPlayHalfWidth = (playthumb = mThumbPlayPressImage).getWidth() * 0.5f;
                // The publish flag is 0 for moves within the slop and 2 once dragging has started.
                mListner.onSpeedSeekbarTouched(playValue,pressedArea,mIsDragging ? 2 : 0,getViewMode());
                break;
        }

        return true;
    }

    /**
     * Moves the start or end of the area picked by focusedArea to value and moves the play
     * position to the new edge. It then reports all bounds with moveEvent and hides the play icon.
     * moveEvent 1 is treated as the end of the adjustment.
     */
    public void adjustSpeedArea (final int focusedArea, int value, boolean isEndValue, final int moveEvent) {
        // This sets mControlThumb; any code other than the five area codes clears it, and then no
        // branch below matches and only the flags, the listener call and the redraw take effect.
        setFocusedArea(focusedArea);
        if (isEndValue) {
            if (Thumb.FIRST_SPEED_AREA.equals(mControlThumb)) {
                // The setter may swap roles or clamp against the next area, so the stored end can
                // differ from value.
                setFirstNormalizedEndValue(getValueToNormalize(value));
                setPlayValue(value, false);
            } else if (Thumb.SECOND_SPEED_AREA.equals(mControlThumb)) {
                setSecondNormalizedEndValue(getValueToNormalize(value));
                setPlayValue(value, false);
            } else if (Thumb.THIRD_SPEED_AREA.equals(mControlThumb)) {
                setThirdNormalizedEndValue(getValueToNormalize(value));
                // Unlike the other branches, this one moves play to the third end as stored after
                // clamping, not to the raw value.
                setPlayValue(getThirdEndValue(), false);
            } else if (Thumb.FOURTH_SPEED_AREA.equals(mControlThumb)) {
                setFourthNormalizedEndValue(getValueToNormalize(value));
                setPlayValue(value, false);
            } else if (Thumb.FIFTH_SPEED_AREA.equals(mControlThumb)) {
                setFifthNormalizedEndValue(getValueToNormalize(value));
                setPlayValue(value, false);
            }
        } else {
            if (Thumb.FIRST_SPEED_AREA.equals(mControlThumb)) {
                setFirstNormalizedStartValue(getValueToNormalize(value));
                setPlayValue(value, false);
            } else if (Thumb.SECOND_SPEED_AREA.equals(mControlThumb)) {
                setSecondNormalizedStartValue(getValueToNormalize(value));
                setPlayValue(value, false);
            } else if (Thumb.THIRD_SPEED_AREA.equals(mControlThumb)) {
                setThirdNormalizedStartValue(getValueToNormalize(value));
                setPlayValue(value, false);
            } else if (Thumb.FOURTH_SPEED_AREA.equals(mControlThumb)) {
                setFourthNormalizedStartValue(getValueToNormalize(value));
                setPlayValue(value, false);
            } else if (Thumb.FIFTH_SPEED_AREA.equals(mControlThumb)) {
                setFifthNormalizedStartValue(getValueToNormalize(value));
                setPlayValue(value, false);
            }
        }

        // While an adjustment is in progress, setPlayValue(..., true) skips its area detection;
        // the release event clears the flag.
        if (moveEvent == 1) {//ACTION_UP
            isAdjustSpeedArea = false;
        } else {
            isAdjustSpeedArea = true;
        }

        // Offset is always 0 from this path; the pressed thumb reported is the one the edge setter
        // just recorded.
        notifyListener(moveEvent,0);
        hidePlayIcon();
        invalidate();
    }

    private boolean isAdjustSpeedArea = false;
    private boolean mIsDragging = false;

    // Returns the speed area (1-5) under the touch position, or 6 when outside of all areas
    private int evalPressedThumb(float touchX) {
        // Tests the areas in order one to five with strict bounds, and the first match wins and
        // also becomes the focused area. A touch exactly on an edge, such as 0.4 for an area
        // spanning 0.2 to 0.4, falls through to the later tests. A hit on the fifth area keeps the
        // starting FOCUSED_SPEED_AREA_5, and a miss on all five returns FOCUSED_NONE.
        int pressedArea = VEConstants.TrimValue.FOCUSED_SPEED_AREA_5;
        if (screenToNormalized(touchX) > mFirstNormalizedStartValue && screenToNormalized(touchX) < mFirstNormalizedEndValue) {
            setFocusedArea(VEConstants.TrimValue.FOCUSED_SPEED_AREA_1);
            pressedArea = VEConstants.TrimValue.FOCUSED_SPEED_AREA_1;
        } else if (screenToNormalized(touchX) > mSecondNormalizedStartValue && screenToNormalized(touchX) < mSecondNormalizedEndValue) {
            setFocusedArea(VEConstants.TrimValue.FOCUSED_SPEED_AREA_2);
            pressedArea = VEConstants.TrimValue.FOCUSED_SPEED_AREA_2;
        } else if (screenToNormalized(touchX) > mThirdNormalizedStartValue && screenToNormalized(touchX) < mThirdNormalizedEndValue) {
            setFocusedArea(VEConstants.TrimValue.FOCUSED_SPEED_AREA_3);
            pressedArea = VEConstants.TrimValue.FOCUSED_SPEED_AREA_3;
        } else if (screenToNormalized(touchX) > mFourthNormalizedStartValue && screenToNormalized(touchX) < mFourthNormalizedEndValue) {
            setFocusedArea(VEConstants.TrimValue.FOCUSED_SPEED_AREA_4);
            pressedArea = VEConstants.TrimValue.FOCUSED_SPEED_AREA_4;
        } else if (screenToNormalized(touchX) > mFifthNormalizedStartValue && screenToNormalized(touchX) < mFifthNormalizedEndValue) {
            setFocusedArea(VEConstants.TrimValue.FOCUSED_SPEED_AREA_5);
        } else pressedArea = VEConstants.TrimValue.FOCUSED_NONE;
        return pressedArea;
    }

    /**
     * A value past the current end turns the start handle into the end handle. The start takes the
     * old end and value goes to the end setter, so with start 0.2, end 0.4 and value 0.5 the
     * result is start 0.4 and end min(0.5, second start). That call cannot come back here, because
     * value is already above the new start.
     */
    private void setFirstNormalizedStartValue(double value) {

        if (value > mFirstNormalizedEndValue) {
            mPressedThumb = Thumb.END1;
            mFirstNormalizedStartValue = mFirstNormalizedEndValue;
            setFirstNormalizedEndValue(value);

        } else {
            mPressedThumb = Thumb.START1;
            // Only the lower bound 0 is enforced; the upper bound is the current end, already
            // handled above.
            mFirstNormalizedStartValue = Math.max(0.0d, value);
            invalidate();
        }
    }


    /**
     * Mirror of the start setter. A value below the start makes the end take the old start and
     * hands value to the start setter, which lands in its else branch because value is below the
     * new end.
     */
    private void setFirstNormalizedEndValue(double value) {

        if (value < mFirstNormalizedStartValue) {
            mFirstNormalizedEndValue = mFirstNormalizedStartValue;
            mPressedThumb = Thumb.START1;
            setFirstNormalizedStartValue(value);

        } else {
            mPressedThumb = Thumb.END1;
            // With no second area (-1) the end may reach 1; otherwise it stops at the second start
            // so the two areas never overlap.
            if (mSecondNormalizedStartValue == -1) {
                mFirstNormalizedEndValue = Math.min(value, 1d);
            } else {
                mFirstNormalizedEndValue = Math.min(value, mSecondNormalizedStartValue);
            }

            invalidate();
        }
    }

    /**
     * Same swap rule as area one, with area one's end as the lower limit instead of 0.
     */
    private void setSecondNormalizedStartValue(double value) {

        if (value > mSecondNormalizedEndValue) {
            mPressedThumb = Thumb.END2;
            mSecondNormalizedStartValue = mSecondNormalizedEndValue;
            setSecondNormalizedEndValue(value);

        } else {
            mPressedThumb = Thumb.START2;
            // If area one's end is -1, this max leaves value unchanged, so the start then has no
            // lower limit here.
            mSecondNormalizedStartValue = Math.max(value, mFirstNormalizedEndValue);
            invalidate();
        }
    }

    /**
     * When value is below the current start, the end takes the old start and value is handed to
     * the start setter, which then clamps it against area one's end.
     */
    private void setSecondNormalizedEndValue(double value) {

        if (value < mSecondNormalizedStartValue) {
            mPressedThumb = Thumb.START2;
            mSecondNormalizedEndValue = mSecondNormalizedStartValue;
            setSecondNormalizedStartValue(value);
        } else {
            mPressedThumb = Thumb.END2;
            // With no third area the end may reach 1; otherwise it is capped at the third start.
            if (mThirdNormalizedStartValue == -1) {
                mSecondNormalizedEndValue =
                        Math.min(value, 1d);
            } else {
                mSecondNormalizedEndValue =
                        Math.min(value, mThirdNormalizedStartValue);

            }
            invalidate();
        }
    }

    /**
     * Area three follows the same rules as area two, bounded below by area two's end and above by
     * area four's start.
     */
    private void setThirdNormalizedStartValue(double value) {

        if (value > mThirdNormalizedEndValue) {
            mPressedThumb = Thumb.END3;
            mThirdNormalizedStartValue = mThirdNormalizedEndValue;
            setThirdNormalizedEndValue(value);

        } else {
            mPressedThumb = Thumb.START3;
            // Clamps against area two's end so area three never starts inside it.
            mThirdNormalizedStartValue = Math.max(value, mSecondNormalizedEndValue);
            invalidate();
        }
    }

    /**
     * End setter for area three; below the start it swaps into the start setter, otherwise it is
     * capped as below.
     */
    private void setThirdNormalizedEndValue(double value) {

        if (value < mThirdNormalizedStartValue) {
            mPressedThumb = Thumb.START3;
            mThirdNormalizedEndValue = mThirdNormalizedStartValue;
            setThirdNormalizedStartValue(value);
        } else {
            mPressedThumb = Thumb.END3;
            // -1 for the fourth start means there is no area four, so the only cap is 1.
            if (mFourthNormalizedStartValue == -1) {
                mThirdNormalizedEndValue =
                        Math.min(value, 1d);
            } else {
                mThirdNormalizedEndValue =
                        Math.min(value, mFourthNormalizedStartValue);

            }
            invalidate();
        }
    }

    /**
     * Start setter for area four, bounded below by area three's end.
     */
    private void setFourthNormalizedStartValue(double value) {

        if (value > mFourthNormalizedEndValue) {
            mPressedThumb = Thumb.END4;
            mFourthNormalizedStartValue = mFourthNormalizedEndValue;
            setFourthNormalizedEndValue(value);

        } else {
            mPressedThumb = Thumb.START4;
            // Keeps area four from overlapping area three.
            mFourthNormalizedStartValue = Math.max(value, mThirdNormalizedEndValue);
            invalidate();
        }
    }

    /**
     * End setter for area four, capped at area five's start when that area is in use.
     */
    private void setFourthNormalizedEndValue(double value) {

        if (value < mFourthNormalizedStartValue) {
            mPressedThumb = Thumb.START4;
            mFourthNormalizedEndValue = mFourthNormalizedStartValue;
            setFourthNormalizedStartValue(value);
        } else {
            mPressedThumb = Thumb.END4;
            // With no fifth area the cap is 1.
            if (mFifthNormalizedStartValue == -1) {
                mFourthNormalizedEndValue =
                        Math.min(value, 1d);
            } else {
                mFourthNormalizedEndValue =
                        Math.min(value, mFifthNormalizedStartValue);

            }
            invalidate();
        }
    }
    /**
     * Start setter for area five, bounded below by area four's end.
     */
    private void setFifthNormalizedStartValue(double value) {

        if (value > mFifthNormalizedEndValue) {
            mPressedThumb = Thumb.END5;
            mFifthNormalizedStartValue = mFifthNormalizedEndValue;
            setFifthNormalizedEndValue(value);

        } else {
            mPressedThumb = Thumb.START5;
            // Keeps area five from overlapping area four.
            mFifthNormalizedStartValue = Math.max(value, mFourthNormalizedEndValue);
            invalidate();
        }
    }

    /**
     * Area five is the last one, so its end is capped only at 1.
     */
    private void setFifthNormalizedEndValue(double value) {

        if (value < mFifthNormalizedStartValue) {
            mPressedThumb = Thumb.START5;
            mFifthNormalizedEndValue = mFifthNormalizedStartValue;
            setFifthNormalizedStartValue(value);
        } else {
            mPressedThumb = Thumb.END5;
            mFifthNormalizedEndValue =
                    Math.min(value, 1d);

            invalidate();
        }
    }

    /**
     * Width is 200 when unspecified and the full spec size otherwise, for both EXACTLY and
     * AT_MOST. Height is the slomo_seekbar_height dimension plus the bottom margin, capped by the
     * spec when one is given: a 60 px dimension and a 20 px margin give 80, and AT_MOST 70 gives
     * 70. The method is synchronized on the view, as onDraw is.
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int desiredWidth = 200;
        int desiredHeight = (int) (mContext.getResources().getDimensionPixelSize(R.dimen.slomo_seekbar_height) + mSpeedSeekbarBottomMargin);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width;

        // Measure Width
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            // Parent has imposed no constraint on size, give desired size.
            width = desiredWidth;
        } else {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height;
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            height = desiredHeight;
        } else {
            height = Math.min(desiredHeight, MeasureSpec.getSize(heightMeasureSpec));
        }

        setMeasuredDimension(width, height);

    }

    /**
     * Draws the background and areas before the thumbs so the thumbs stay on top.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawBackground(canvas);

        drawThumb(canvas);
    }

    /**
     * Picks the unscaled or scaled image set by view width, then works left to right: a leading
     * gap, then for each area its fill, two handles and the following gap. It returns early once
     * an area ends exactly at 1 or the next area is unused. Each strip is a fresh crop whose
     * previous bitmap is recycled first, and bounds above 1 are written back as 1.
     */
    private void drawBackground(Canvas canvas) {
        Bitmap background,backgroundEighth,backgroundEighthFocus,backgroundQuater,backgroundHalf,backgroundOne,backgroundOneFocus,backgroundHalfFocus,backgroundQuaterFocus;
        Paint p = mPaint;

        // The source images are used as they are while they are at least as wide as the view;
        // wider views use stretched copies.
        if (getWidth() <= mBackgroundNoSlomo.getWidth()) {
            VLog.d(TAG," Using normal image");
            background = mBackgroundNoSlomo;
            backgroundEighth = mBackgroundEighthImageNormal;
            backgroundEighthFocus = mBackgroundEighthImageFocus;
            backgroundQuater = mBackgroundQuaterImageNormal;
            backgroundQuaterFocus = mBackgroundQuaterImageFocus;
            backgroundHalf = mBackgroundHalfImageNormal;
            backgroundHalfFocus = mBackgroundHalfImageFocus;
            backgroundOne = mBackgroundOneImageNormal;
            backgroundOneFocus = mBackgroundOneImageFocus;
        } else {
            VLog.d(TAG," Using scaled image");
            // The scaled set is rebuilt only when the view has grown past it; a narrower view
            // keeps drawing from the wider copies, since crops use only their left part.
            if (null != mScaledNormalBackgroundImage && mScaledNormalBackgroundImage.getWidth() < getWidth()) {
                mScaledNormalBackgroundImage.recycle();
                mScaledNormalBackgroundImage = null;

                // The other eight are recycled without null checks because they are always created
                // in the same block as the normal image.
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
            if (null == mScaledNormalBackgroundImage) {
                // Integer division: a 1000 px source gives basicWidth 10, a 1440 px view gives
                // scale 144, and newWidth = 1000 * 1.44 = 1440, so the copy matches the view. With
                // a 1050 px source, basicWidth is still 10 and the copy comes out 1512 px wide.
                float basicWidth = mBackgroundNoSlomo.getWidth() / 100;
                float scale = getWidth() / basicWidth;
                float newWidth = mBackgroundNoSlomo.getWidth() * (scale / 100);
                VLog.d(TAG," getWidth():"+getWidth()+",mBackgroundNoSlomo.getWidth():"+mBackgroundNoSlomo.getWidth()+",widthScale:"+scale+",newWidth:"+newWidth);
                // Only the width is stretched and the height stays that of the source, with
                // filtering on.
                mScaledNormalBackgroundImage = Bitmap.createScaledBitmap(mBackgroundNoSlomo,(int)newWidth,mBackgroundNoSlomo.getHeight(),true);
                mScaledEighthBackgroundImage = Bitmap.createScaledBitmap(mBackgroundEighthImageNormal,(int)newWidth,mBackgroundEighthImageNormal.getHeight(),true);
                mScaledQuarterBackgroundImage = Bitmap.createScaledBitmap(mBackgroundQuaterImageNormal,(int)newWidth,mBackgroundQuaterImageNormal.getHeight(),true);
                mScaledHalfBackgroundImage = Bitmap.createScaledBitmap(mBackgroundHalfImageNormal,(int)newWidth,mBackgroundHalfImageNormal.getHeight(),true);
                mScaledOneBackgroundImage = Bitmap.createScaledBitmap(mBackgroundOneImageNormal,(int)newWidth,mBackgroundOneImageNormal.getHeight(),true);
                mScaledEighthFocusBackgroundImage = Bitmap.createScaledBitmap(mBackgroundEighthImageFocus,(int)newWidth,mBackgroundEighthImageFocus.getHeight(),true);
                mScaledQuarterFocusBackgroundImage = Bitmap.createScaledBitmap(mBackgroundQuaterImageFocus,(int)newWidth,mBackgroundQuaterImageFocus.getHeight(),true);
                mScaledHalfFocusBackgroundImage = Bitmap.createScaledBitmap(mBackgroundHalfImageFocus,(int)newWidth,mBackgroundHalfImageFocus.getHeight(),true);
                mScaledOneFocusBackgroundImage = Bitmap.createScaledBitmap(mBackgroundOneImageFocus,(int)newWidth,mBackgroundOneImageFocus.getHeight(),true);
                // The scaled copies are registered in mBitmapArr like the decoded images.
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
                VLog.d(TAG,"Not null. getWidth():"+getWidth()+",mScaledNormalBackgroundImage.getWidth():"+mScaledNormalBackgroundImage.getWidth());
            }
            background = mScaledNormalBackgroundImage;
            backgroundEighth = mScaledEighthBackgroundImage;
            backgroundEighthFocus = mScaledEighthFocusBackgroundImage;
            backgroundQuater = mScaledQuarterBackgroundImage;
            backgroundQuaterFocus = mScaledQuarterFocusBackgroundImage;
            backgroundHalf = mScaledHalfBackgroundImage;
            backgroundHalfFocus = mScaledHalfFocusBackgroundImage;
            backgroundOne = mScaledOneBackgroundImage;
            backgroundOneFocus = mScaledOneFocusBackgroundImage;
        }

        // The previous crop is released before a new one replaces it, since every draw allocates
        // new strips.
        if (null != mBackground1 && !mBackground1.isRecycled()) {
            mBackground1.recycle();
        }
        // With no first area the leading gap runs to normalized 1, covering the whole bar.
        double startNormalize1 = mFirstNormalizedStartValue == -1 ? 1 : mFirstNormalizedStartValue;


        // The crop spans from background x 0 to the first start's screen x minus the side padding,
        // limited to 1 px minimum and the image width maximum. For example, padding 30 and a start
        // at screen x 330 give a 300 px strip.
        mBackground1 = Bitmap.createBitmap(background, 0,0, Math.max(Math.min(background.getWidth(),
                (int) (normalizedToScreen(startNormalize1) - mSidePadding)), 1), background.getHeight());

        // Drawn from mSidePadding and centred vertically; both halves use integer division.
        canvas.drawBitmap(mBackground1, mSidePadding,
                getHeight() / 2 - mBackground1.getHeight() / 2, p);

        // Both bounds at -1 means area one is unused, so only the leading gap is drawn.
        if (mFirstNormalizedStartValue == -1 && mFirstNormalizedEndValue == -1) {
            return;
        }

        Bitmap speedbg1;
        Bitmap speedRightBtn;
        Bitmap speedLeftBtn;
        // Fill by speed: 50, 100, 25 and 12 pick the half, one, quarter and eighth images, and any
        // other speed the plain background. The focused area also gets the focused images and
        // handles.
        if(mFocusedArea == VEConstants.TrimValue.FOCUSED_SPEED_AREA_1){
            if (mFirstSpeed == 50) {
                speedbg1 = backgroundHalfFocus;
            } else if (mFirstSpeed == 100) {
                speedbg1 = backgroundOneFocus;
            } else if (mFirstSpeed == 25) {
                speedbg1 = backgroundQuaterFocus;
            } else if(mFirstSpeed == 12){
                speedbg1 = backgroundEighthFocus;
            } else {
                speedbg1 = background;
            }
            speedRightBtn = mSpeedAreaRightFocusedButton;
            speedLeftBtn = mSpeedAreaLeftFocusedButton;
        } else {
            if (mFirstSpeed == 50) {
                speedbg1 = backgroundHalf;
            } else if (mFirstSpeed == 100) {
                speedbg1 = backgroundOne;
            } else if (mFirstSpeed == 25) {
                speedbg1 = backgroundQuater;
            } else if(mFirstSpeed == 12){
                speedbg1 = backgroundEighth;
            } else {
                speedbg1 = background;
            }
            speedRightBtn = mSpeedAreaRightButton;
            speedLeftBtn = mSpeedAreaLeftButton;
        }

        // Clamping before the crop stops an offset past the image edge; the clamped value stays in
        // the field.
        if (mFirstNormalizedStartValue > 1) {
            mFirstNormalizedStartValue = 1;
        }
        if (mFirstNormalizedEndValue > 1) {
            mFirstNormalizedEndValue = 1;
        }

        if (null != mSpeedArea1 && !mSpeedArea1.isRecycled()) {
            mSpeedArea1.recycle();
        }
        // Crop x is the start's screen x minus the padding, and the width is the area's screen
        // width minus 1.65 times the handle width, at least 1. For example, start 300, end 500 and
        // a 20 px handle give 200 - 33 = 167 px.
        mSpeedArea1 = Bitmap.createBitmap(speedbg1,
                (int)(normalizedToScreen(mFirstNormalizedStartValue) - mSidePadding),
                0,
                Math.max(1, (int) (normalizedToScreen(mFirstNormalizedEndValue) -
                        normalizedToScreen(mFirstNormalizedStartValue) - (mSpeedAreaLeftButton.getWidth()*TUNNING_VALUE_OF_HANDLER))),
                speedbg1.getHeight());

        // Skip drawing the speed area when it is too short to be drawn
        if (mFirstNormalizedEndValue - mFirstNormalizedStartValue > SPEED_CONTROL_VALUE) {
            // Drawn one handle width to the right of the start, so the left handle covers the
            // area's first pixels.
            canvas.drawBitmap(mSpeedArea1, (normalizedToScreen(mFirstNormalizedStartValue) + mSpeedAreaLeftButton.getWidth()), getHeight() / 2 - mSpeedArea1.getHeight() / 2, p);
        }
        // The left handle sits at the start, and the right handle ends one left-handle width
        // before the end, so both stay inside the area.
        canvas.drawBitmap(speedLeftBtn, normalizedToScreen(mFirstNormalizedStartValue), getHeight() / 2 - speedLeftBtn.getHeight() / 2, p);
        canvas.drawBitmap(speedRightBtn, normalizedToScreen(mFirstNormalizedEndValue) - mSpeedAreaLeftButton.getWidth(), getHeight() / 2 - speedRightBtn.getHeight() / 2, p);
        
        if (null != mBackground2 && !mBackground2.isRecycled()) {
            mBackground2.recycle();
        }
        // The gap after area one runs from its end to the second start, or to 1 if area two is
        // unused, plus 1.65 px.
        double startNormalize2 = mSecondNormalizedStartValue == -1 ? 1 : mSecondNormalizedStartValue;
        mBackground2 = Bitmap.createBitmap(background, (int) (normalizedToScreen(mFirstNormalizedEndValue)
                        - mSidePadding),
                0,
                Math.max(1, (int) (normalizedToScreen(startNormalize2) - normalizedToScreen(mFirstNormalizedEndValue)+TUNNING_VALUE_OF_HANDLER)),
                background.getHeight());

        // An area ending exactly at 1 leaves nothing to its right, so drawing stops here; the crop
        // above is still made for the next pass to recycle.
        if (mFirstNormalizedEndValue == 1) {
            return;
        }
        // Gap strips are placed at the integer-truncated screen x of the previous area's end.
        canvas.drawBitmap(mBackground2, (int) normalizedToScreen(mFirstNormalizedEndValue), getHeight()
                / 2 - mBackground2.getHeight() / 2, p);
        // Unused area two ends drawing after the gap that reaches the bar's end.
        if (mSecondNormalizedStartValue == -1 && mSecondNormalizedEndValue == -1) {
            return;
        }
        Bitmap speedbg2;
        Bitmap speedRightBtn2;
        Bitmap speedLeftBtn2;
        // Area two follows area one's pattern: its fill and handles are chosen by mSecondSpeed and
        // by whether area two is focused.
        if(mFocusedArea == VEConstants.TrimValue.FOCUSED_SPEED_AREA_2){
            if (mSecondSpeed == 50) {
                speedbg2 = backgroundHalfFocus;
            } else if (mSecondSpeed == 100) {
                speedbg2 = backgroundOneFocus;
            } else if (mSecondSpeed == 25) {
                speedbg2 = backgroundQuaterFocus;
            } else if(mSecondSpeed == 12){
                speedbg2 = backgroundEighthFocus;
            } else {
                speedbg2 = background;
            }
            speedRightBtn2 = mSpeedAreaRightFocusedButton;
            speedLeftBtn2 = mSpeedAreaLeftFocusedButton;
        } else {
            if (mSecondSpeed == 50) {
                speedbg2 = backgroundHalf;
            } else if (mSecondSpeed == 100) {
                speedbg2 = backgroundOne;
            } else if (mSecondSpeed == 25) {
                speedbg2 = backgroundQuater;
            } else if(mSecondSpeed == 12){
                speedbg2 = backgroundEighth;
            } else {
                speedbg2 = background;
            }
            speedRightBtn2 = mSpeedAreaRightButton;
            speedLeftBtn2 = mSpeedAreaLeftButton;
        }
        // The old fill is recycled before the clamp and re-crop, as for area one.
        if (null != mSpeedArea2 && !mSpeedArea2.isRecycled()) {
            mSpeedArea2.recycle();
        }
        if (mSecondNormalizedStartValue > 1) {
            mSecondNormalizedStartValue = 1;
        }
        if (mSecondNormalizedEndValue > 1) {
            mSecondNormalizedEndValue = 1;
        }
        // Same crop sizing as area one: the screen width minus 1.65 handle widths, at least 1 px.
        mSpeedArea2 = Bitmap.createBitmap(speedbg2,
                (int)(normalizedToScreen(mSecondNormalizedStartValue) - mSidePadding), 0,
                Math.max(1, (int)(normalizedToScreen(mSecondNormalizedEndValue) - normalizedToScreen(mSecondNormalizedStartValue) - (mSpeedAreaLeftButton.getWidth()*TUNNING_VALUE_OF_HANDLER))),
                speedbg2.getHeight());
        // Fill skipped for areas not wider than SPEED_CONTROL_VALUE; the handles below are drawn
        // either way.
        if (mSecondNormalizedEndValue - mSecondNormalizedStartValue > SPEED_CONTROL_VALUE) {
            canvas.drawBitmap(mSpeedArea2, (normalizedToScreen(mSecondNormalizedStartValue)+mSpeedAreaLeftButton.getWidth()), getHeight() / 2 - mSpeedArea2.getHeight() / 2, p);
        }
        canvas.drawBitmap(speedLeftBtn2, normalizedToScreen(mSecondNormalizedStartValue), getHeight() / 2 - speedLeftBtn2.getHeight() / 2, p);
        canvas.drawBitmap(speedRightBtn2, normalizedToScreen(mSecondNormalizedEndValue) - mSpeedAreaLeftButton.getWidth(), getHeight() / 2 - speedRightBtn2.getHeight() / 2, p);

                if (null != mBackground3 && !mBackground3.isRecycled()) {
                    mBackground3.recycle();
                }
                // The gap after area two reaches the third start, or 1 when area three is unused.
                double startNormalize3 = mThirdNormalizedStartValue == -1 ? 1 : mThirdNormalizedStartValue;
                mBackground3 = Bitmap.createBitmap(background, (int) (normalizedToScreen(mSecondNormalizedEndValue) -mSidePadding),
                        0,
                        Math.max(1,(int) (normalizedToScreen(startNormalize3) - normalizedToScreen(mSecondNormalizedEndValue)+TUNNING_VALUE_OF_HANDLER)),
                        background.getHeight());

                // Area two ending at 1 leaves nothing further to draw.
                if (mSecondNormalizedEndValue == 1) {
                    return;
                }
                canvas.drawBitmap(mBackground3, (int) normalizedToScreen(mSecondNormalizedEndValue), getHeight()
                        / 2 - mBackground3.getHeight() / 2, p);
                // Unused area three stops drawing here.
                if (mThirdNormalizedStartValue == -1 && mThirdNormalizedEndValue == -1) {
                    return;
                }

                Bitmap speedbg3;
                Bitmap speedRightBtn3;
                Bitmap speedLeftBtn3;
                // Fill and handles for area three, chosen by mThirdSpeed and focus.
                if(mFocusedArea == VEConstants.TrimValue.FOCUSED_SPEED_AREA_3){
                    if (mThirdSpeed == 50) {
                        speedbg3 = backgroundHalfFocus;
                    } else if (mThirdSpeed == 100) {
                        speedbg3 = backgroundOneFocus;
                    } else if (mThirdSpeed == 25) {
                        speedbg3 = backgroundQuaterFocus;
                    } else if(mThirdSpeed == 12){
                        speedbg3 = backgroundEighthFocus;
                    } else {
                        speedbg3 = background;
                    }
                    speedRightBtn3 = mSpeedAreaRightFocusedButton;
                    speedLeftBtn3 = mSpeedAreaLeftFocusedButton;
                } else {
                    if (mThirdSpeed == 50) {
                        speedbg3 = backgroundHalf;
                    } else if (mThirdSpeed == 100) {
                        speedbg3 = backgroundOne;
                    } else if (mThirdSpeed == 25) {
                        speedbg3 = backgroundQuater;
                    } else if(mThirdSpeed == 12){
                        speedbg3 = backgroundEighth;
                    } else {
                        speedbg3 = background;
                    }
                    speedRightBtn3 = mSpeedAreaRightButton;
                    speedLeftBtn3 = mSpeedAreaLeftButton;
                }
                if (null != mSpeedArea3 && !mSpeedArea3.isRecycled()) {
                    mSpeedArea3.recycle();
                }
                if (mThirdNormalizedStartValue > 1) {
                    mThirdNormalizedStartValue = 1;
                }
                if (mThirdNormalizedEndValue > 1) {
                    mThirdNormalizedEndValue = 1;
                }
                // Crops area three's fill with the same width rule as the earlier areas.
                mSpeedArea3 = Bitmap.createBitmap(speedbg3,
                        (int)(normalizedToScreen(mThirdNormalizedStartValue) - mSidePadding), 0,
                        Math.max(1, (int)(normalizedToScreen(mThirdNormalizedEndValue) - normalizedToScreen(mThirdNormalizedStartValue) - (mSpeedAreaLeftButton.getWidth()*TUNNING_VALUE_OF_HANDLER))),
                        speedbg3.getHeight());
                if (mThirdNormalizedEndValue - mThirdNormalizedStartValue >SPEED_CONTROL_VALUE) {
                    canvas.drawBitmap(mSpeedArea3, (normalizedToScreen(mThirdNormalizedStartValue)+mSpeedAreaLeftButton.getWidth()), getHeight() / 2 - mSpeedArea3.getHeight() / 2, p);
                }
                canvas.drawBitmap(speedLeftBtn3, normalizedToScreen(mThirdNormalizedStartValue), getHeight() / 2 - speedLeftBtn3.getHeight() / 2, p);
                canvas.drawBitmap(speedRightBtn3, normalizedToScreen(mThirdNormalizedEndValue) - mSpeedAreaLeftButton.getWidth(), getHeight() / 2 - speedRightBtn3.getHeight() / 2, p);

                if (null != mBackground4 && !mBackground4.isRecycled()) {
                    mBackground4.recycle();
                }
                // The gap after area three reaches the fourth start, or 1 when area four is
                // unused.
                double startNormalize4 = mFourthNormalizedStartValue == -1 ? 1 : mFourthNormalizedStartValue;
                mBackground4 = Bitmap.createBitmap(background, (int) (normalizedToScreen(mThirdNormalizedEndValue) -mSidePadding),
                        0,
                        Math.max(1,(int) (normalizedToScreen(startNormalize4) - normalizedToScreen(mThirdNormalizedEndValue)+TUNNING_VALUE_OF_HANDLER)),
                        background.getHeight());

                // Area three ending at 1 ends the pass.
                if (mThirdNormalizedEndValue == 1) {
                    return;
                }
                canvas.drawBitmap(mBackground4, (int) normalizedToScreen(mThirdNormalizedEndValue), getHeight()
                        / 2 - mBackground4.getHeight() / 2, p);
                // Unused area four stops drawing here.
                if (mFourthNormalizedStartValue == -1 && mFourthNormalizedEndValue == -1) {
                    return;
                }

                Bitmap speedbg4;
                Bitmap speedRightBtn4;
                Bitmap speedLeftBtn4;
                // Fill and handles for area four, chosen by mFourthSpeed and focus.
                if(mFocusedArea == VEConstants.TrimValue.FOCUSED_SPEED_AREA_4){
                    if (mFourthSpeed == 50) {
                        speedbg4 = backgroundHalfFocus;
                    } else if (mFourthSpeed == 100) {
                        speedbg4 = backgroundOneFocus;
                    } else if (mFourthSpeed == 25) {
                        speedbg4 = backgroundQuaterFocus;
                    } else if(mFourthSpeed == 12){
                        speedbg4 = backgroundEighthFocus;
                    } else {
                        speedbg4 = background;
                    }
                    speedRightBtn4 = mSpeedAreaRightFocusedButton;
                    speedLeftBtn4 = mSpeedAreaLeftFocusedButton;
                } else {
                    if (mFourthSpeed == 50) {
                        speedbg4 = backgroundHalf;
                    } else if (mFourthSpeed == 100) {
                        speedbg4 = backgroundOne;
                    } else if (mFourthSpeed == 25) {
                        speedbg4 = backgroundQuater;
                    } else if(mFourthSpeed == 12){
                        speedbg4 = backgroundEighth;
                    } else {
                        speedbg4 = background;
                    }
                    speedRightBtn4 = mSpeedAreaRightButton;
                    speedLeftBtn4 = mSpeedAreaLeftButton;
                }
                if (null != mSpeedArea4 && !mSpeedArea4.isRecycled()) {
                    mSpeedArea4.recycle();
                }
                if (mFourthNormalizedStartValue > 1) {
                    mFourthNormalizedStartValue = 1;
                }
                if (mFourthNormalizedEndValue > 1) {
                    mFourthNormalizedEndValue = 1;
                }
                // Crops area four's fill with the same width rule.
                mSpeedArea4 = Bitmap.createBitmap(speedbg4,
                        (int)(normalizedToScreen(mFourthNormalizedStartValue) - mSidePadding), 0,
                        Math.max(1, (int)(normalizedToScreen(mFourthNormalizedEndValue) - normalizedToScreen(mFourthNormalizedStartValue) - (mSpeedAreaLeftButton.getWidth()*TUNNING_VALUE_OF_HANDLER))),
                        speedbg4.getHeight());
                if (mFourthNormalizedEndValue - mFourthNormalizedStartValue > SPEED_CONTROL_VALUE) {
                    canvas.drawBitmap(mSpeedArea4, (normalizedToScreen(mFourthNormalizedStartValue)+mSpeedAreaLeftButton.getWidth()), getHeight() / 2 - mSpeedArea4.getHeight() / 2, p);
                }
                canvas.drawBitmap(speedLeftBtn4, normalizedToScreen(mFourthNormalizedStartValue), getHeight() / 2 - speedLeftBtn4.getHeight() / 2, p);
                canvas.drawBitmap(speedRightBtn4, normalizedToScreen(mFourthNormalizedEndValue) - mSpeedAreaLeftButton.getWidth(), getHeight() / 2 - speedRightBtn4.getHeight() / 2, p);

                if (null != mBackground5 && !mBackground5.isRecycled()) {
                    mBackground5.recycle();
                }
                // The gap after area four reaches the fifth start, or 1 when area five is unused.
                double startNormalize5 = mFifthNormalizedStartValue == -1 ? 1 : mFifthNormalizedStartValue;
                mBackground5 = Bitmap.createBitmap(background, (int) (normalizedToScreen(mFourthNormalizedEndValue) -mSidePadding),
                        0,
                        Math.max(1,(int) (normalizedToScreen(startNormalize5) - normalizedToScreen(mFourthNormalizedEndValue)+TUNNING_VALUE_OF_HANDLER)),
                        background.getHeight());
                // Area four ending at 1 ends the pass.
                if (mFourthNormalizedEndValue == 1) {
                    return;
                }
                canvas.drawBitmap(mBackground5, (int) normalizedToScreen(mFourthNormalizedEndValue), getHeight()
                        / 2 - mBackground5.getHeight() / 2, p);
                // Unused area five stops drawing here.
                if (mFifthNormalizedStartValue == -1 && mFifthNormalizedEndValue == -1) {
                    return;
                }

                Bitmap speedbg5;
                Bitmap speedRightBtn5;
                Bitmap speedLeftBtn5;
                // Fill and handles for area five, chosen by mFifthSpeed and focus.
                if(mFocusedArea == VEConstants.TrimValue.FOCUSED_SPEED_AREA_5){
                    if (mFifthSpeed == 50) {
                        speedbg5 = backgroundHalfFocus;
                    } else if (mFifthSpeed == 100) {
                        speedbg5 = backgroundOneFocus;
                    } else if (mFifthSpeed == 25) {
                        speedbg5 = backgroundQuaterFocus;
                    } else if(mFifthSpeed == 12){
                        speedbg5 = backgroundEighthFocus;
                    } else {
                        speedbg5 = background;
                    }
                    speedRightBtn5 = mSpeedAreaRightFocusedButton;
                    speedLeftBtn5 = mSpeedAreaLeftFocusedButton;
                } else {
                    if (mFifthSpeed == 50) {
                        speedbg5 = backgroundHalf;
                    } else if (mFifthSpeed == 100) {
                        speedbg5 = backgroundOne;
                    } else if (mFifthSpeed == 25) {
                        speedbg5 = backgroundQuater;
                    } else if(mFifthSpeed == 12){
                        speedbg5 = backgroundEighth;
                    } else {
                        speedbg5 = background;
                    }
                    speedRightBtn5 = mSpeedAreaRightButton;
                    speedLeftBtn5 = mSpeedAreaLeftButton;
                }
                if (null != mSpeedArea5 && !mSpeedArea5.isRecycled()) {
                    mSpeedArea5.recycle();
                }
                if (mFifthNormalizedStartValue > 1) {
                    mFifthNormalizedStartValue = 1;
                }
                if (mFifthNormalizedEndValue > 1) {
                    mFifthNormalizedEndValue = 1;
                }
                // Crops area five's fill with the same width rule.
                mSpeedArea5 = Bitmap.createBitmap(speedbg5,
                        (int)(normalizedToScreen(mFifthNormalizedStartValue) - mSidePadding), 0,
                        Math.max(1, (int)(normalizedToScreen(mFifthNormalizedEndValue) - normalizedToScreen(mFifthNormalizedStartValue) - (mSpeedAreaLeftButton.getWidth()*TUNNING_VALUE_OF_HANDLER))),
                        speedbg5.getHeight());
                if (mFifthNormalizedEndValue - mFifthNormalizedStartValue > SPEED_CONTROL_VALUE) {
                    canvas.drawBitmap(mSpeedArea5, (normalizedToScreen(mFifthNormalizedStartValue)+mSpeedAreaLeftButton.getWidth()), getHeight() / 2 - mSpeedArea5.getHeight() / 2, p);
                }

                canvas.drawBitmap(speedLeftBtn5, normalizedToScreen(mFifthNormalizedStartValue), getHeight() / 2 - speedLeftBtn5.getHeight() / 2, p);
                canvas.drawBitmap(speedRightBtn5, normalizedToScreen(mFifthNormalizedEndValue) - mSpeedAreaLeftButton.getWidth(), getHeight() / 2 - speedRightBtn5.getHeight() / 2, p);

                if (null != mBackground6 && !mBackground6.isRecycled()) {
                    mBackground6.recycle();
                }
                // The trailing gap runs from the fifth end to normalized 1, without the extra 1.65
                // px added to the other gaps.
                mBackground6 = Bitmap.createBitmap(background, (int) (normalizedToScreen(mFifthNormalizedEndValue) -mSidePadding),
                        0,
                        Math.max(1,(int)(normalizedToScreen(1) - normalizedToScreen(mFifthNormalizedEndValue))),
                        background.getHeight());
                // Not drawn when area five ends within DIFFERENCE_SEG of the bar's end.
                if (1-mFifthNormalizedEndValue > DIFFERENCE_SEG) {
                    canvas.drawBitmap(mBackground6, (int) normalizedToScreen(mFifthNormalizedEndValue), getHeight()
                            / 2 - mBackground6.getHeight() / 2, p);
                }

    }

    /**
     * Clamps the start into [0, 1] and to no later than the normalized value 1000 units before the
     * current end. With the end at 9000, the start can go no further than normalized 8000. If play
     * now lies before the start, it is pulled up to it.
     */
    public void setNormalizedStartValue(double value) {
            mNormalizedStartValue =
                    Math.max(0.0,
                            Math.min(1d, Math.min(value,
                                                  getValueToNormalize((getSelectedEndValue() - 1000)))));

            if (mNormalizedPlayValue < mNormalizedStartValue) {
                mNormalizedPlayValue = mNormalizedStartValue;
            }

        invalidate();
    }

    /**
     * @param value <0, 1>
     */
    public void setNormalizedEndValue(double value) {

            // Clamps the end into [0, 1] and to no earlier than 1000 units after the current
            // start. With the start at 2000, the end cannot drop below normalized 3000. If play
            // now lies past the end, it is pulled back.
            mNormalizedEndValue =
                    Math.max(0.0,
                            Math.min(1d, Math.max(value,
                                                  getValueToNormalize((getSelectedStartValue() + 1000)))));

            if (mNormalizedPlayValue > mNormalizedEndValue) {
                mNormalizedPlayValue = mNormalizedEndValue;
            }

        invalidate();
    }
    
    /**
     * @param value <0, 1>
     */
    public void setNormalizedPlayValue(double value) {
    	// Keeps play inside the selected range; with the range 0.2 to 0.8, a value of 0.9 becomes
    	// 0.8.
    	mNormalizedPlayValue = Math.min(mNormalizedEndValue, Math.max(value,mNormalizedStartValue));
        invalidate();
    }

    /**
     * Returns the minimum selected value
     * 
     * @return
     */
    public int getSelectedStartValue() {
        // Range bounds and play are returned as integer values through the base normalizedToValue.
        return normalizedToValue(mNormalizedStartValue);
    }

    /**
     * Returns the maximum selected value
     */
    public int getSelectedEndValue() {
        return normalizedToValue(mNormalizedEndValue);
    }

    /**
     * Returns the selected play value
     */
    public int getSelectedPlayValue() {
        return normalizedToValue(mNormalizedPlayValue);
    }

    // Set PlayValue for seekbar
    public void setPlayValue(int value, boolean isFromSeekBar) {
        // Always moves play to value, clamped into the selected range. Area detection runs only
        // when the call comes from the seek bar and no edge adjustment, full slow-motion mode or
        // frame mode is active.
        mIntPlayValue = value;
        double normalized = getValueToNormalize(value);
        int currentFocus = -1;

        // Areas are tested in order with inclusive bounds. With area one spanning 1000 to 3000,
        // 3000 still counts as area one, and a value equal to both area one's end and area two's
        // start goes to area one. No match gives 6.
        if (isFromSeekBar && !isAdjustSpeedArea && !getFullSlomoMode() && !getFrameViewMode()) {
            if (value >= getFirstStartValue() && value <= getFirstEndValue()) {
                currentFocus = 1;
            } else if (value >= getSecondStartValue() && value <= getSecondEndValue()) {
                currentFocus = 2;
            } else if (value >= getThirdStartValue() && value <= getThirdEndValue()) {
                currentFocus = 3;
            } else if (value >= getFourthStartValue() && value <= getFourthEndValue()) {
                currentFocus = 4;
            } else if (value >= getFifthStartValue() && value <= getFifthEndValue()) {
                currentFocus = 5;
            } else {
                currentFocus = 6;
            }

            // The detected area becomes the editable one through setFocusedArea before the
            // listener hears of it.
            setFocusedArea(currentFocus);
            if(mListner != null){
                mListner.onSpeedSeekbarAreaChanged(currentFocus,value);
            }
        }
        
        setNormalizedPlayValue(normalized);
    } 

    /**
     * Same inclusive, in-order lookup as setPlayValue, but without changing focus or calling the
     * listener.
     */
    public int getFocusByPlayPos(int pos) {
        int currentFocus = -1;
        if (pos >= getFirstStartValue() && pos <= getFirstEndValue()) {
            currentFocus = 1;
        } else if (pos >= getSecondStartValue() && pos <= getSecondEndValue()) {
            currentFocus = 2;
        } else if (pos >= getThirdStartValue() && pos <= getThirdEndValue()) {
            currentFocus = 3;
        } else if (pos >= getFourthStartValue() && pos <= getFourthEndValue()) {
            currentFocus = 4;
        } else if (pos >= getFifthStartValue() && pos <= getFifthEndValue()) {
            currentFocus = 5;
        } else {
            currentFocus = 6;
        }

        return currentFocus;
    }

    /**
     * Draws the play thumb and the pick thumb of the bubble focused area
     */
    private void drawThumb(Canvas canvas) {

        // The play thumb is centred on the play x by mThumbPlayHalfWidth and centred vertically,
        // and it is hidden while the icon is hidden or the bar is locked. The pick marker is drawn
        // at y 0, centred on the middle of the bubble-focused area: an area from 0.2 to 0.6 puts
        // it at normalized 0.4.
        int halfPick = (int) (mPickWidth / 2);

        if (isPlayIconShowing && !isLock) {
            canvas.drawBitmap(playthumb, normalizedToScreen(mNormalizedPlayValue) - mThumbPlayHalfWidth,
                    getHeight() / 2 - playthumb.getHeight() / 2, null);
        }

        Bitmap pickThumb = mThumbPickImage;
        if (Thumb.FIRST_SPEED_AREA.equals(mBubbleFocusedThumb)) {
            canvas.drawBitmap(pickThumb, normalizedToScreen(mFirstNormalizedStartValue+(mFirstNormalizedEndValue -mFirstNormalizedStartValue)/2)-halfPick, 0, null);
        } else if (Thumb.SECOND_SPEED_AREA.equals(mBubbleFocusedThumb)) {
            canvas.drawBitmap(pickThumb, normalizedToScreen(mSecondNormalizedStartValue+(mSecondNormalizedEndValue -mSecondNormalizedStartValue)/2)-halfPick, 0, null);
        } else if (Thumb.THIRD_SPEED_AREA.equals(mBubbleFocusedThumb)){
            canvas.drawBitmap(pickThumb, normalizedToScreen(mThirdNormalizedStartValue+(mThirdNormalizedEndValue -mThirdNormalizedStartValue)/2)-halfPick, 0, null);
        } else if (Thumb.FOURTH_SPEED_AREA.equals(mBubbleFocusedThumb)){
            canvas.drawBitmap(pickThumb, normalizedToScreen(mFourthNormalizedStartValue+(mFourthNormalizedEndValue -mFourthNormalizedStartValue)/2)-halfPick, 0, null);
        } else if (Thumb.FIFTH_SPEED_AREA.equals(mBubbleFocusedThumb)){
            canvas.drawBitmap(pickThumb, normalizedToScreen(mFifthNormalizedStartValue+(mFifthNormalizedEndValue -mFifthNormalizedStartValue)/2)-halfPick, 0, null);
        }
    }

    /**
     * Only the pick marker goes away; mFocusedArea and mControlThumb keep their values.
     */
    public void removeThumbFocus(){
        mBubbleFocusedThumb=null;
        invalidate();
    }

    /**
     * Converts the ten integer bounds to normalized form, passing -1 through as the unused marker.
     * Nothing here orders, clamps or notifies; drawBackground later clamps bounds above 1.
     */
    public void setSpeedPosition(int startNormailze1, int endNormalize1, int startNormalize2, int endNormalize2,
                                 int startNormalize3, int endNormalize3, int startNormalize4, int endNormalize4,
                                 int startNormalize5, int endNormalize5) {
        if (startNormailze1 != -1) {
            mFirstNormalizedStartValue = getValueToNormalize(startNormailze1);
        } else {
            mFirstNormalizedStartValue = -1;
        }
        if (endNormalize1 != -1) {
            mFirstNormalizedEndValue = getValueToNormalize(endNormalize1);
        } else {
            mFirstNormalizedEndValue = -1;
        }

        if (startNormalize2 != -1) {
            mSecondNormalizedStartValue = getValueToNormalize(startNormalize2);
        } else {
            mSecondNormalizedStartValue = -1;
        }
        if (endNormalize2 != -1) {
            mSecondNormalizedEndValue = getValueToNormalize(endNormalize2);
        } else {
            mSecondNormalizedEndValue = -1;
        }
        if (startNormalize3 != -1) {
            mThirdNormalizedStartValue = getValueToNormalize(startNormalize3);
        } else {
            mThirdNormalizedStartValue = -1;
        }
        if (endNormalize3 != -1) {
            mThirdNormalizedEndValue = getValueToNormalize(endNormalize3);
        } else {
            mThirdNormalizedEndValue = -1;
        }
        if (startNormalize4 != -1) {
            mFourthNormalizedStartValue = getValueToNormalize(startNormalize4);
        } else {
            mFourthNormalizedStartValue = -1;
        }
        if (endNormalize4 != -1) {
            mFourthNormalizedEndValue = getValueToNormalize(endNormalize4);
        } else {
            mFourthNormalizedEndValue = -1;
        }
        if (startNormalize5 != -1) {
            mFifthNormalizedStartValue = getValueToNormalize(startNormalize5);
        } else {
            mFifthNormalizedStartValue = -1;
        }
        if (endNormalize5 != -1) {
            mFifthNormalizedEndValue = getValueToNormalize(endNormalize5);
        } else {
            mFifthNormalizedEndValue = -1;
        }
        invalidate();
    }

    /**
     * Moves play to the start of the focused area and tells the listener. If the focus is not 1 to
     * 5, playPos stays -1, and setNormalizedPlayValue clamps whatever that converts to into the
     * selected range before the listener receives -1.
     */
    public void requsetNotifyArea(){
        int playPos=-1;
        if(getFocus() == 1){
            playPos =getFirstStartValue();
        } else if(getFocus() == 2){
            playPos =getSecondStartValue();
        } else if(getFocus() == 3){
            playPos =getThirdStartValue();
        } else if(getFocus() == 4){
            playPos =getFourthStartValue();
        } else if(getFocus() == 5){
            playPos =getFifthStartValue();
        }
        setNormalizedPlayValue(getValueToNormalize(playPos));
        if(mListner != null){
            mListner.onSpeedSeekbarAreaChanged(getFocus(),playPos);
        }
    }

    /**
     * Reports all bounds with moveEvent 1, the code adjustSpeedArea treats as release, and offset
     * 0.
     */
    public void requestNotify() {
        notifyListener(1,0);
    }

    /**
     * A negative normalized bound is reported as -1 instead of being converted, so the listener
     * sees the unused marker as set. Speeds go out as the type arguments. Without a listener
     * nothing happens.
     */
    private void notifyListener(int moveEvent, float offset) {
        if (mListner != null) {
            mListner.onSpeedSeekBarValuesChanged(
                    this,
                    mFirstNormalizedStartValue < 0 ? -1 : getFirstStartValue(),
                    mFirstNormalizedEndValue < 0 ? -1 : getFirstEndValue(),
                    getFirstType(),
                    mSecondNormalizedStartValue < 0 ? -1 : getSecondStartValue(),
                    mSecondNormalizedEndValue < 0 ? -1 : getSecondEndValue(),
                    getSecondType(),
                    mThirdNormalizedStartValue < 0 ? -1 : getThirdStartValue(),
                    mThirdNormalizedEndValue < 0 ? -1 : getThirdEndValue(),
                    getThirdType(),
                    mFourthNormalizedStartValue < 0 ? -1 : getFourthStartValue(),
                    mFourthNormalizedEndValue < 0 ? -1 : getFourthEndValue(),
                    getFourthType(),
                    mFifthNormalizedStartValue < 0 ? -1 : getFifthStartValue(),
                    mFifthNormalizedEndValue < 0 ? -1 : getFifthEndValue(),
                    getFifthType(),
                    moveEvent, mPressedThumb, offset);
        }
    }

    /**
     * Maps the five area codes to mControlThumb; any other code clears it, which leaves
     * adjustSpeedArea unable to move any edge.
     */
    public void setFocusedArea(int area){
        mFocusedArea = area;
        if (mFocusedArea == VEConstants.TrimValue.FOCUSED_SPEED_AREA_1) {
            mControlThumb = Thumb.FIRST_SPEED_AREA;
        } else if (mFocusedArea == VEConstants.TrimValue.FOCUSED_SPEED_AREA_2) {
            mControlThumb = Thumb.SECOND_SPEED_AREA;
        } else if (mFocusedArea == VEConstants.TrimValue.FOCUSED_SPEED_AREA_3){
            mControlThumb = Thumb.THIRD_SPEED_AREA;
        } else if (mFocusedArea == VEConstants.TrimValue.FOCUSED_SPEED_AREA_4){
            mControlThumb = Thumb.FOURTH_SPEED_AREA;
        } else if (mFocusedArea == VEConstants.TrimValue.FOCUSED_SPEED_AREA_5){
            mControlThumb = Thumb.FIFTH_SPEED_AREA;
        } else {
            mControlThumb = null;
        }
        invalidate();
    }

    /**
     * Has an effect only in thumbnail or frame view mode; in other modes the call changes nothing.
     * For area one in armed full-mode entry, it disarms the entry and sends the full-mode callback
     * without moving play. For the other areas, play jumps to the area start without area
     * detection, since isFromSeekBar is false. Other codes set mFocusedArea but keep the old
     * mControlThumb.
     */
    public void setFocus(int index){
        if (getThumnailViewMode() || getFrameViewMode()) {
            mFocusedArea = index;
            if(index == VEConstants.TrimValue.FOCUSED_SPEED_AREA_1){
                mControlThumb = Thumb.FIRST_SPEED_AREA;
                if(getFullSlomEnterMode()){
                    resetFullSlomEnterMode();
                    mListner.onFullModeSpeedControlAreaTouched();
                }else{
                    setPlayValue(getFirstStartValue(),false);
                    mListner.onFirstSpeedControlAreaTouched();
                }
            }else if(index == VEConstants.TrimValue.FOCUSED_SPEED_AREA_2){
                setPlayValue(getSecondStartValue(),false);
                mControlThumb = Thumb.SECOND_SPEED_AREA;
                mListner.onSecondSpeedControlAreaTouched();
            }else if(index == VEConstants.TrimValue.FOCUSED_SPEED_AREA_3){
                setPlayValue(getThirdStartValue(),false);
                mControlThumb = Thumb.THIRD_SPEED_AREA;
                mListner.onThirdSpeedControlAreaTouched();
            }else if(index == VEConstants.TrimValue.FOCUSED_SPEED_AREA_4){
                setPlayValue(getFourthStartValue(),false);
                mControlThumb = Thumb.FOURTH_SPEED_AREA;
                mListner.onFourthSpeedControlAreaTouched();
            }else if(index == VEConstants.TrimValue.FOCUSED_SPEED_AREA_5){
                setPlayValue(getFifthStartValue(),false);
                mControlThumb = Thumb.FIFTH_SPEED_AREA;
                mListner.onFifthSpeedControlAreaTouched();
            }
            // Turns the marker off and the preview on, the same as on touch release.
            setPreviewShow(true,true);
            invalidate();
        }
    }

    /**
     * Same as setFocus, including the one-time full-mode callback, but play stays where it is.
     */
    public void setFocusWithoutPlayPos(int index){
        if (getThumnailViewMode() || getFrameViewMode()) {
            mFocusedArea = index;
            if(index == VEConstants.TrimValue.FOCUSED_SPEED_AREA_1){
                mControlThumb = Thumb.FIRST_SPEED_AREA;
                if(getFullSlomEnterMode()){
                    resetFullSlomEnterMode();
                    mListner.onFullModeSpeedControlAreaTouched();
                }else{
                    mListner.onFirstSpeedControlAreaTouched();
                }
            }else if(index == VEConstants.TrimValue.FOCUSED_SPEED_AREA_2){
                mControlThumb = Thumb.SECOND_SPEED_AREA;
                mListner.onSecondSpeedControlAreaTouched();
            }else if(index == VEConstants.TrimValue.FOCUSED_SPEED_AREA_3){
                mControlThumb = Thumb.THIRD_SPEED_AREA;
                mListner.onThirdSpeedControlAreaTouched();
            }else if(index == VEConstants.TrimValue.FOCUSED_SPEED_AREA_4){
                mControlThumb = Thumb.FOURTH_SPEED_AREA;
                mListner.onFourthSpeedControlAreaTouched();
            }else if(index == VEConstants.TrimValue.FOCUSED_SPEED_AREA_5){
                mControlThumb = Thumb.FIFTH_SPEED_AREA;
                mListner.onFifthSpeedControlAreaTouched();
            }
            setPreviewShow(true,true);
            invalidate();
        }
    }

    public int getFocus(){
        return mFocusedArea;
    }

    /**
     * Sets the focused area and the marker target but not mControlThumb, so edge editing still
     * follows the last setFocusedArea or setFocus.
     */
    public void setBubbleFocus(int index) {
        mFocusedArea = index;
        if (mFocusedArea == VEConstants.TrimValue.FOCUSED_SPEED_AREA_1) {
            mBubbleFocusedThumb = Thumb.FIRST_SPEED_AREA;
        } else if (mFocusedArea == VEConstants.TrimValue.FOCUSED_SPEED_AREA_2) {
            mBubbleFocusedThumb = Thumb.SECOND_SPEED_AREA;
        } else if (mFocusedArea == VEConstants.TrimValue.FOCUSED_SPEED_AREA_3){
            mBubbleFocusedThumb = Thumb.THIRD_SPEED_AREA;
        } else if (mFocusedArea == VEConstants.TrimValue.FOCUSED_SPEED_AREA_4){
            mBubbleFocusedThumb = Thumb.FOURTH_SPEED_AREA;
        } else if (mFocusedArea == VEConstants.TrimValue.FOCUSED_SPEED_AREA_5){
            mBubbleFocusedThumb = Thumb.FIFTH_SPEED_AREA;
        } else {
            mBubbleFocusedThumb = null;
        }
        invalidate();
    }

    /**
     * Only stores the value.
     */
    public void setSpeedAreaNum(SPEED_AREA_NUM num) {
        mSpeedAreaNum = num;
    }

    /**
     * Set preview and marker show flag value
     * 
     * @param isPreviewShow
     * @param flag
     */
    public void setPreviewShow(boolean isPreviewShow,boolean flag) {
        // The marker shows only when the preview turns off, flag is true, and the preview or the
        // marker was on before. For example, a preview-on state followed by (false, true) turns
        // the marker on and saves the current play values as the mark; any call with true for
        // preview turns the marker off.
        boolean previewShow = mIsMarkerHandlerShow;
        mIsMarkerHandlerShow =
                !isPreviewShow && (mIsPreviewHandlerShow || previewShow)&&flag;
        mIsPreviewHandlerShow = isPreviewShow;

        if (!previewShow && mIsMarkerHandlerShow) {
            mIntMarkValue = mIntPlayValue;
            mNormalizedMarkValue = mNormalizedPlayValue;
        }
        
        invalidate();
    }
    
    /**
     * Set view mode
     */
    public void setViewMode(int mode) {
        // Only stores the mode; touch reports and the focus methods read it later.
        VLog.d(TAG , "ACESONG setViewMode : " + mode);
        mViewMode = mode;
    }

    public int getViewMode() {
        return mViewMode;
    }

    /**
     * Each view mode getter compares mViewMode with one literal: 1 here, 2 for frame and 0 for
     * thumbnail.
     */
    private boolean getTrimViewMode() {
        if (mViewMode == 1) {
            return true;
        } else {
            return false;
        }
    }

    private boolean getFrameViewMode() {
        if (mViewMode == 2) {
            return true;
        } else {
            return false;
        }
    }

    private boolean getThumnailViewMode() {
        if (mViewMode == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The entry flag is set to true even when full slow-motion mode is being turned off.
     */
    public void setFullSlomoMode(boolean isFullSlomoMode) {
        this.isFullSlomoMode = isFullSlomoMode;
        this.isFullSlomoEnterMode = true;
    }

    public boolean getFullSlomoMode() {
        return isFullSlomoMode;
    }

    public void resetFullSlomEnterMode(){
        isFullSlomoEnterMode = false;
    }

    public boolean getFullSlomEnterMode(){
        return isFullSlomoEnterMode;
    }

    /**
     * Hidden by adjustSpeedArea so the thumb does not cover the edge being moved.
     */
    public void hidePlayIcon() {
        isPlayIconShowing = false;
        invalidate();
    }

    public void showPlayIcon() {
        isPlayIconShowing = true;
        invalidate();
    }

    /**
     * Callbacks from this bar. Bounds are integer values, or -1 for an unused area. The types are
     * the area speeds. MoveEvent is the value passed to notifyListener, and x is the offset, which
     * is 0 from every shown call.
     */
    public interface OnSpeedSeekBarChangeListener  {
        public void onSpeedSeekBarValuesChanged(final VESlomoSeekBar bar,final int firstStart, final int firstEnd,final int firstType, final int secondStart, final int secondEnd,final int secondType,final int thirdStart, final int thirdEnd, final int thirdType,final int fourthStart, final int fourthEnd, final int fourthType,final int fifthStart, final int fifthEnd, final int fifthType, final int MoveEvent, final Thumb pressedThumb, final float x);
        public void onFirstSpeedControlAreaTouched();
        public void onSecondSpeedControlAreaTouched();
        public void onThirdSpeedControlAreaTouched();
        public void onFourthSpeedControlAreaTouched();
        public void onFifthSpeedControlAreaTouched();
        public void onFullModeSpeedControlAreaTouched();
        void onSpeedSeekbarAreaChanged(int area, int pos);
        /**
         * area is the evalPressedThumb result on a move and 6 on release; publish is 0 before the
         * drag slop, 2 while dragging and 1 on release.
         */
        void onSpeedSeekbarTouched(int playValue, int area, int publish, int viewMode);
    }

    /**
     * START and END values name the edge handle last moved by the bound setters; the SPEED_AREA
     * values name a whole area for mControlThumb and mBubbleFocusedThumb.
     */
    public static enum Thumb {
        START1, END1,START2,END2,START3,END3,START4,END4,START5,END5,FIRST_SPEED_AREA, SECOND_SPEED_AREA, THIRD_SPEED_AREA,FOURTH_SPEED_AREA,FIFTH_SPEED_AREA
    }
}
