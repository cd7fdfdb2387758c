/*
 * Speed-control track that draws a nine-patch frame along its bottom edge, using the focused or
 * the normal frame according to mIsFocused. Touches come either directly through onTouchEvent or
 * from a parent through deliveryTouchEventFromParent. Both routes end in handleTouchEvent, which
 * on UP or CANCEL reports mId to the SlomoControlListener so the owner can move focus. init
 * decodes the handle bitmaps and registers them in mBitmapArr for the base class's doRecycle. The
 * sizes of some of these bitmaps drive measuring and drawing.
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

public class VEExtendedSpeedControlSeekBar extends VEBaseRangeSeekBar {

    public static final String TAG = VEExtendedSpeedControlSeekBar.class.getSimpleName();

    /**
     * -1 marks the start and end values as not yet set. setRange fills them in only while they
     * still hold -1.
     */
    private int mIntStartValue = -1;
    private int mIntEndValue = -1;

    //Trim Image
    private Bitmap mThumbLeftImage;
    private Bitmap mThumbLeftImageForPhoto;
    private Bitmap mThumbRightImage;
    private Bitmap mThumbRightImageForPhoto;
    private Bitmap mThumbLeftPressedImage;
    private Bitmap mThumbRightPressedImage;
    private Bitmap mThumbPickImage;
    private Bitmap mThumbLeftPressedImageWithBubble;

    private NinePatchDrawable mNormalFrameDrawable;
    private NinePatchDrawable mSelectFrameDrawable;

    private VEExtendedSpeedPinchScrollView.SlomoControlListener mListner;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float mSelectBoxThick;

    private Rect mSelectFrame = new Rect();

    private float mThumbHeight;

    private boolean mIsTrimAnimationShowing = false;

    private boolean mIsFocused = false;

    private Paint mMarkerAlphaPaint;
    /**
     * Identifier passed back to the listener when a gesture ends. It is set through setIds.
     */
    public int mId = -1;

    private float mTrimAreaBottomMargin;

    protected float mSidePaddingForImageClip;

    public VEExtendedSpeedControlSeekBar(Context context) {
        super(context);
    }

    public VEExtendedSpeedControlSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VEExtendedSpeedControlSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setRange(int minValue, int maxValue) {
        super.setRange(minValue, maxValue);

        // Later setRange calls leave an already-filled start or end value unchanged.
        if (mIntStartValue == -1) {
            mIntStartValue = mAbsoluteMinValue + getWidth();
        }
        if (mIntEndValue == -1) {
            mIntEndValue = mAbsoluteMaxValue - getWidth();
        }
        invalidate();
    }

    public void clear(int intMaxDuration) {
        super.clear(intMaxDuration);

    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        // init runs inside the superclass constructor, before this class's field initializers. Any
        // field assigned here must therefore have no initializer, or the initializer would
        // overwrite it.
        super.init(context, attrs);

        mTrimAreaBottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.slomo_thumbnail_clip_holder_margin_bottom);

        mThumbLeftImage = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_slomo_trim_left_normal);
        mThumbLeftPressedImage = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_slomo_trim_left_focused);
        mThumbRightImage = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_slomo_trim_right_normal);
        mThumbRightPressedImage = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_slomo_trim_right_focused);
        mThumbPickImage = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_focused);
        mThumbLeftPressedImageWithBubble = BitmapFactory.decodeResource(mResource, R.drawable.handler_vs_trim_left_02_sel);
        mThumbLeftImageForPhoto = BitmapFactory.decodeResource(mResource,
                R.drawable.handler_vs_trim_create_left_normal);
        mThumbRightImageForPhoto = BitmapFactory.decodeResource(mResource,
                R.drawable.handler_vs_trim_create_right_normal);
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

        // Clip padding is the width of the left photo handle plus the frame thickness.
        mSidePaddingForImageClip = mThumbLeftImageForPhoto.getWidth() + mSelectBoxThick;

        mThumbHeight = mThumbLeftImage.getHeight();

        // Setup mark paint for scroll bar
        mMarkerAlphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // An alpha of 126 out of 255 draws markers at about half opacity.
        mMarkerAlphaPaint.setAlpha(126);
    }

    public void setOnTrimSeekBarChangeListener(VEExtendedSpeedPinchScrollView.SlomoControlListener listener) {
        mListner = listener;
    }

    private boolean handleTouchEvent(int action, float touchX, long eventTime) {
        // Only UP and CANCEL have an effect. Every action is still reported as handled, so the
        // view keeps receiving the rest of the gesture.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (null != mListner) {
                    mListner.onSlomoSeekBarFocusChanged(mId);
                }

                invalidate();

                break;
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the animation flag is set, touches go to the default ImageView handling.
        if (mIsTrimAnimationShowing)
            return super.onTouchEvent(event);
        // Takes the x of the first pointer in the event.
        float touchX = event.getX(event.findPointerIndex(event.getPointerId(0)));
        long eventTime = event.getEventTime();

        return handleTouchEvent(event.getAction(), touchX, eventTime);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minWidth = 200;
        // The height needed is the tallest handle image (the one with the bubble) plus the bottom
        // margin.
        int minHeight = (int) (mThumbLeftPressedImageWithBubble.getHeight() + mTrimAreaBottomMargin);

        int newWidth = minWidth;
        // Width follows the parent's size unless the parent leaves it unspecified, in which case
        // it falls back to 200 px.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            newWidth = MeasureSpec.getSize(widthMeasureSpec);
        }

        int newHeight = minHeight;
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int desiredHeight = minHeight;

            // For both AT_MOST and EXACTLY the height is capped by the parent's size. Example: a
            // bubble 90 px high plus a 10 px margin gives 100, and an exact parent height of 80
            // yields 80.
            newHeight = Math.min(desiredHeight, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(newWidth, newHeight);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mSelectFrame.left = 0;
        mSelectFrame.right = getWidth();
        // The frame spans the full width, with its bottom sitting the margin above the view's
        // bottom. Example: height 100, margin 10 and thumb 60 give top 30 and bottom 90.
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

    public void setFocus(boolean isFocus) {
        // Redraws only when the focus state actually changes.
        if (mIsFocused != isFocus) {
            mIsFocused = isFocus;
            invalidate();
        }
        // Runs on every call and resets the range to 0..current width.
        setRange(0, getWidth());
    }

    public boolean deliveryTouchEventFromParent(MotionEvent event) {

        Toast.makeText(mContext, "deliveryTouchEventFromParent : mIsTrimAnimationShowing : " + mIsTrimAnimationShowing, Toast.LENGTH_SHORT);
        // Returns false during the animation, so the parent knows the event was not taken.
        if (mIsTrimAnimationShowing)
            return false;
        float touchX = event.getX(event.findPointerIndex(event.getPointerId(0)));
        long eventTime = event.getEventTime();

        // Forwarded coordinates may lie outside this view, so they are clamped to [0, width].
        touchX = Math.min(getWidth(), Math.max(0, touchX));

        return handleTouchEvent(event.getAction(), touchX, eventTime);
    }
}
