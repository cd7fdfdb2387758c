/*
 * Draws a slow-motion trim bar as a nine-patch frame that spans the full width, is one handle
 * image tall and sits mTrimAreaBottomMargin above the bottom edge; the frame switches to a focused
 * drawable while mIsFocused is set. init decodes the handle bitmaps, adds them to the inherited
 * mBitmapArr and stores the sizes that onMeasure and onDraw read, so it must have run before
 * either. Touches arrive directly through onTouchEvent or are forwarded by a parent through
 * deliveryTouchEventFromParent. Both paths reach handleTouchEvent, which on release or cancel
 * reports mId to the registered SlomoControlListener.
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
import android.widget.Toast;

import com.lge.videostudio.R;

public class VESlomoControlSeekBar extends VEBaseRangeSeekBar {
    public static final String TAG = "VESlomoControlSeekBar";

    private float mThumbHeight;
    private Bitmap mThumbLeftImage;
    private Bitmap mThumbLeftPressedImage;
    private Bitmap mThumbRightImage;
    private Bitmap mThumbRightPressedImage;
    private Bitmap mThumbPickImage;
    private Bitmap mThumbLeftPressedImageWithBubble;
    private Bitmap mThumbLeftImageForPhoto;
    private Bitmap mThumbRightImageForPhoto;

    /**
     * Set in init to the photo-mode left handle width plus the select-box thickness.
     */
    protected float mSidePaddingForImageClip;
    private Paint mMarkerAlphaPaint;
    private float mSelectBoxThick;
    private float mTrimAreaBottomMargin;
    private NinePatchDrawable mNormalFrameDrawable;
    private NinePatchDrawable mSelectFrameDrawable;


    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * -1 means not yet set; setRange seeds each value once, and later calls keep the first values.
     */
    private int mIntStartValue = -1;
    private int mIntEndValue = -1;

    /**
     * Reused by every onDraw call instead of allocating a Rect per frame.
     */
    private Rect mSelectFrame = new Rect();

    /**
     * While true, onTouchEvent defers to the base class and deliveryTouchEventFromParent returns
     * false.
     */
    private boolean mIsTrimAnimationShowing = false;
    private boolean mIsFocused = false;
    private VESlomoPinchScrollView.SlomoControlListener mListner;
    /**
     * Reported to the listener when a touch ends; stays -1 until setIds is called.
     */
    public int mId = -1;


    public VESlomoControlSeekBar(Context context) {
        super(context);
    }


    public VESlomoControlSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public VESlomoControlSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


    }


    /**
     * After the base class stores the range, the int bounds are seeded from mAbsoluteMinValue and
     * mAbsoluteMaxValue, each moved inward by the current width. For example, min 0, max 1000 and
     * width 300 give 300 and 700.
     */
    public void setRange(int start, int end) {
        super.setRange(start, end);

        if (mIntStartValue == -1) {
            mIntStartValue = mAbsoluteMinValue + getWidth();
        }

        if (mIntEndValue == -1) {
            mIntEndValue = mAbsoluteMaxValue - getWidth();
        }

        invalidate();
    }


    public void clear(int id) {
        super.clear(id);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {

        super.init(context, attrs);

        mTrimAreaBottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.slomo_thumbnail_clip_holder_margin_bottom);
        mThumbLeftImage = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_slomo_trim_left_normal);
        mThumbLeftPressedImage = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_slomo_trim_left_focused);
        mThumbRightImage = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_slomo_trim_right_normal);
        mThumbRightPressedImage = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_slomo_trim_right_focused);
        mThumbPickImage = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_focused);
        mThumbLeftPressedImageWithBubble = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_trim_left_02_sel);
        mThumbLeftImageForPhoto = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_trim_create_left_normal);
        mThumbRightImageForPhoto = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_trim_create_right_normal);
        mNormalFrameDrawable = (NinePatchDrawable) mResource.getDrawable(R.drawable.handler_vs_slomo_trim_normal, null);
        mSelectFrameDrawable = (NinePatchDrawable) mResource.getDrawable(R.drawable.handler_vs_slomo_trim_focused, null);
        mBitmapArr.add(mThumbLeftImage);
        mBitmapArr.add(mThumbLeftPressedImage);
        mBitmapArr.add(mThumbRightImage);
        mBitmapArr.add(mThumbRightPressedImage);
        mBitmapArr.add(mThumbPickImage);
        mBitmapArr.add(mThumbLeftPressedImageWithBubble);
        mBitmapArr.add(mThumbLeftImageForPhoto);
        mBitmapArr.add(mThumbRightImageForPhoto);

        mSelectBoxThick = mContext.getResources().getDimension(R.dimen.trim_seekbar_select_box_thick);

        // Side padding equals the photo-mode left handle width plus the frame border thickness.
        mSidePaddingForImageClip = mThumbLeftImageForPhoto.getWidth() + mSelectBoxThick;

        // onDraw uses this as the frame height.
        mThumbHeight = mThumbLeftImage.getHeight();

        mMarkerAlphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 126 out of 255 is roughly half opacity.
        mMarkerAlphaPaint.setAlpha(126);


    }

    public void setOnTrimSeekBarChangeListener(VESlomoPinchScrollView.SlomoControlListener listener) {
        mListner = listener;
    }

    /**
     * Every action is consumed by returning true; only ACTION_UP and ACTION_CANCEL notify the
     * listener with mId and redraw.
     */
    private boolean handleTouchEvent(int action, float x, long eventTime) {

        // Masking strips the pointer-index bits packed into the action, leaving only the action
        // code to compare.
        final int actionMask = action & MotionEvent.ACTION_MASK;

        switch (actionMask) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mListner != null) {
                    mListner.onSlomoSeekBarFocusChanged(mId);
                }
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
        // Looking up the index of pointer 0's own id gives the first pointer's index.
        final int pointerIndex = event.findPointerIndex(event.getPointerId(0));
        final float x = event.getX(pointerIndex);
        final long currentTime = event.getEventTime();

        final int action = event.getAction();
        return handleTouchEvent(action, x, currentTime);
    }


    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width constraint the bar takes 200 px; otherwise it takes the offered size.
        int width = 200;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        // Height is the bubble handle's height plus the bottom margin, capped by any AT_MOST or
        // EXACTLY limit: 60 + 12 = 72 against a 50 limit gives 50.
        int height = (int) (mThumbLeftPressedImageWithBubble.getHeight() + mTrimAreaBottomMargin);

        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mSelectFrame.left = 0;
        mSelectFrame.right = getWidth();
        // For height 72, margin 12 and thumb height 40, the frame runs from y = 20 to y = 60.
        mSelectFrame.top = (int) (getHeight() - mTrimAreaBottomMargin - mThumbHeight);
        mSelectFrame.bottom = (int) (getHeight() - mTrimAreaBottomMargin);

        if (mIsFocused) {
            mSelectFrameDrawable.setBounds(mSelectFrame);
            mSelectFrameDrawable.draw(canvas);
        } else {
            mNormalFrameDrawable.setBounds(mSelectFrame);
            mNormalFrameDrawable.draw(canvas);
        }
    }

    public void setIds(int id) {
        mId = id;
    }

    /**
     * Only a change of state triggers a redraw here, but every call resets the range to 0 through
     * the current width.
     */
    public void setFocus(boolean isFocused) {

        if (mIsFocused != isFocused) {
            mIsFocused = isFocused;
            invalidate();
        }

        setRange(0, getWidth());
    }

    public boolean deliveryTouchEventFromParent(MotionEvent event) {

        Toast.makeText(mContext, "deliveryTouchEventFromParent : mIsTrimAnimationShowing : " + mIsTrimAnimationShowing, Toast.LENGTH_SHORT);

        if (!mIsTrimAnimationShowing) {
            final int pointerIndex = event.findPointerIndex(event.getPointerId(0));
            final float x = event.getX(pointerIndex);
            final long currentTime = event.getEventTime();

            // The parent's coordinate is clamped to the view's width, so on a 480-wide bar -15
            // becomes 0 and 520 becomes 480.
            return handleTouchEvent(event.getAction(), Math.min(getWidth(), Math.max(0.f, x)), currentTime);
        }

        // While the trim animation is showing, the forwarded touch is reported as unhandled.
        return false;
    }
}
