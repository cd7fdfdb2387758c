/*
 * Hosts a speed seek bar and a set of floating speed-choice bubbles, one per speed area, drawn
 * above it. makeViews must run before anything else: it builds the bubbles first (ids counting up
 * from 110, all invisible) and then the seek bar, which is laid out below the first bubble. Seek
 * bar events go on to the outer listener. Touching an area places and shows that area's bubble,
 * hides the others and starts a three-second fade-out. The fade-out is run by a handler that holds
 * the layout only through a weak reference. Picking a speed in a bubble writes it back to the seek
 * bar and hides all bubbles, while most other public methods simply delegate to the seek bar.
 */
package com.lge.videostudio.fragment.gadget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lge.videostudio.R;
import com.lge.videostudio.engine.data.ExtendedSpeedBarInfo;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class VEExtendedSpeedSeekBarLayout extends RelativeLayout {

    public static final String TAG =
            VEExtendedSpeedSeekBarLayout.class.getSimpleName();

    /**
     * No view added in this class is given this id; it only serves as the anchor of the seek bar's
     * START_OF rule.
     */
    private static final int ID_SPEED_SEEKBAR = 101;
    private static final int ID_SPEED_ICON = 102;
    /**
     * A bubble's id is this base plus its area index, so area 2 gets 112; the click listener maps
     * an id back to its index by searching mSpeedButton.
     */
    private static final int ID_SPEED_BUTTON = 110;

    private static final int FADE_OUT = 1;
    /**
     * Delay in milliseconds between the last area touch and the FADE_OUT message that hides the
     * bubbles.
     */
    private static final int DEFAULT_TIMEOUT = 3000;

    private RelativeLayout.LayoutParams mSpeedSeekBarparams;

    private VEExtendedSpeedSeekBar mSpeedSeekBar;
    private ViewGroup[] mSpeedControlButtonView;
    /**
     * Added to a bubble's y, so the bubble's bottom sits this far below the top edge of the seek
     * bar.
     */
    private float mBubbleBottomMargin;
    /**
     * Read from attribute index 0 of the styleable, 0 when absent, and handed to the seek bar's
     * constructor.
     */
    private float mSpeedSeekbarBottomMargin;

    private VEExtendedSpeedSeekBar.OnSpeedSeekBarChangeListener mListener;
    private float mSideBarPadding;
    /**
     * Orientation-specific side margins, each computed in makeSpeedSeekbar as the side margin
     * minus the inner side padding.
     */
    private float mSideBarPadding_land;
    private float mSideBarPadding_port;
    private int mViewMode;
    /**
     * Area whose bubble was last placed by a touch, or -1 for none; while it is not -1, onLayout
     * re-places that bubble after every layout pass.
     */
    private int mLastFocusedThumb = -1;
    private int mNotchDirection = 0;
    private int[] mSpeedButton;
    private Context mContext;

    private VESpeedControlButtonMaker[] mSpeedControlButtonMaker;
    private ArrayList<Integer> mSupportedSpeedArr;

    /**
     * Bubbles are made first because the seek bar's BELOW rule reads mSpeedButton[0]; a
     * buttonCount of zero leaves that array empty, and the read then throws.
     */
    public void makeViews(int initSlomoValue, int maxSlomoValue, int buttonCount, int maxSpeed, String tag)
    {
        makeSpeedControlButton(initSlomoValue, maxSpeed, tag, buttonCount);
        makeSpeedSeekbar(maxSlomoValue, buttonCount);
    }

    public VEExtendedSpeedSeekBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.VESpeedSeekBarLayout, 0, 0);
        // The finally block releases the typed array even if reading the dimension throws.
        try {
            mSpeedSeekbarBottomMargin = a.getDimension(0, 0);
        } finally {
            a.recycle();
        }
    }

    public VEExtendedSpeedSeekBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.VESpeedSeekBarLayout, 0, 0);
        try {
            mSpeedSeekbarBottomMargin = a.getDimension(0, 0);
        } finally {
            a.recycle();
        }
    }

    /**
     * No attributes are read here, so mSpeedSeekbarBottomMargin stays 0.
     */
    public VEExtendedSpeedSeekBarLayout(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mSideBarPadding = mSideBarPadding_land;
        } else {
            mSideBarPadding = mSideBarPadding_port;
        }
        // The cast truncates, so a padding of 23.7 px becomes a 23 px margin.
        mSpeedSeekBarparams.setMargins((int) mSideBarPadding, 0, (int) mSideBarPadding, 0);
        mSpeedSeekBar.setLayoutParams(mSpeedSeekBarparams);
    }

    /**
     * Fetches the supported speed list once and shares it, and mSpeedButtonListener, across one
     * maker per area; a maker that yields a null view leaves its slot null, and every loop over
     * the bubbles skips null slots.
     */
    private void makeSpeedControlButton(int init, int maxSpeed, String tag, int areaCounter)
    {
        // All bubbles share this rule-free params object, so they are placed by setX and setY
        // rather than by layout rules.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mSupportedSpeedArr = VEUtils.getSupportedSpeed(mContext, init, maxSpeed, tag);
        mBubbleBottomMargin = mContext.getResources().getDimension(R.dimen.speed_bar_bubble_bottom_margin);
        mSpeedButton = new int[areaCounter];
        mSpeedControlButtonView = new ViewGroup[areaCounter];
        mSpeedControlButtonMaker = new VESpeedControlButtonMaker[areaCounter];
        for( int i = 0 ; i < areaCounter ; i++ ) {
            mSpeedButton[i] = i + ID_SPEED_BUTTON;
            mSpeedControlButtonMaker[i] = new VESpeedControlButtonMaker(mContext, mSpeedButton[i], mSpeedButtonListener, mSupportedSpeedArr);
            mSpeedControlButtonView[i] = mSpeedControlButtonMaker[i].getResultView();
            if(mSpeedControlButtonView[i] != null) {
                // INVISIBLE rather than GONE keeps the bubble measured, so setSpeedPos can read
                // its real width and height.
                mSpeedControlButtonView[i].setVisibility(View.INVISIBLE);
                addView(mSpeedControlButtonView[i], params);
            }
        }
    }

    private void makeSpeedSeekbar( int maxSlomoValue, int areaCounter )
    {
        mSpeedSeekBar = new VEExtendedSpeedSeekBar(mContext, mSpeedSeekbarBottomMargin, areaCounter);
        mSpeedSeekBar.setId(ID_SPEED_SEEKBAR);

        // For example, a 40 px side margin and a 16 px inner padding give a 24 px margin on each
        // side of the bar.
        mSideBarPadding_land = mContext.getResources().getDimension(R.dimen.slomo_speed_seekbar_side_margin_land)
                - mContext.getResources().getDimension(R.dimen.slomo_seekbar_inner_side_padding);
        mSideBarPadding_port = mContext.getResources().getDimension(R.dimen.slomo_speed_seekbar_side_margin_port)
                - mContext.getResources().getDimension(R.dimen.slomo_seekbar_inner_side_padding);

        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mSideBarPadding = mSideBarPadding_land;
        } else {
            mSideBarPadding = mSideBarPadding_port;
        }

        mSpeedSeekBarparams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Because the bubbles carry no rules and stack at the top, this rule pushes the bar down
        // by the first bubble's height.
        mSpeedSeekBarparams.addRule(RelativeLayout.BELOW, mSpeedButton[0]);
        mSpeedSeekBarparams.addRule(RelativeLayout.START_OF, ID_SPEED_ICON);
        mSpeedSeekBarparams.setMargins((int) mSideBarPadding, 0, (int) mSideBarPadding, 0);

        mSpeedSeekBar.setRange(0, maxSlomoValue);
        mSpeedSeekBar.setSpeedAreaNum(areaCounter);
        mSpeedSeekBar.setOnSpeedSeekBarChangeListener(new VEExtendedSpeedSeekBar.OnSpeedSeekBarChangeListener() {

            @Override
            public void onSpeedSeekBarValuesChanged(VEExtendedSpeedSeekBar bar,
                                                    ExtendedSpeedBarInfo.SpeedInfo[] speedInfo, int speedCount, int selectedSpeed,
                                                    VEExtendedSpeedSeekBar.Thumb pressedThumb, float minSpeed) {
                if (mListener != null) {
                    mListener.onSpeedSeekBarValuesChanged(bar, speedInfo,
                            speedCount, selectedSpeed, pressedThumb, minSpeed);
                }
            }

            @Override
            public void onFullModeSpeedControlAreaTouched() {
                setSpeedPos(0);
                mLastFocusedThumb = 0;
                if (mListener != null) {
                    mListener.onFullModeSpeedControlAreaTouched();
                }
                // Each area touch restarts the timer, so the bubble stays up for three seconds
                // after the latest touch.
                resetFadeoutTimer();
            }

            @Override
            public void onSpeedControlAreaTouched(int index) {
                setSpeedPos(index);
                mLastFocusedThumb = index;

                if (mListener != null) {
                    mListener.onSpeedControlAreaTouched(index);
                }
                resetFadeoutTimer();
            }

            @Override
            public void onSpeedSeekbarTouched(int lastDownPosX,
                                              int index, int drawPosX, int areaCounter) {
                // Dragging the bar hides any open bubble before the event is forwarded.
                hideSpeedControlButton();

                if (mListener != null) {
                    mListener.onSpeedSeekbarTouched(lastDownPosX, index,
                            drawPosX, areaCounter);
                }
            }

            @Override
            public void onSpeedSeekbarAreaChanged(int start, int end) {
                if (mListener != null) {
                    mListener.onSpeedSeekbarAreaChanged(start, end);
                }
            }

        });

        addView(mSpeedSeekBar, mSpeedSeekBarparams);
    }

    /**
     * Centres the bubble on the middle of the area in parent coordinates and clamps it between 0
     * and this layout's right edge minus the bubble width. With an area from 100 to 300, the bar
     * at x 20 and a bubble 81 wide: 100 + 100 + 20 - 40 = 180. If this layout sits at x 0 and is
     * 200 wide, the upper bound is 119, so x becomes 119.
     */
    private void setSpeedPos(int index) {
        // View mode 1 shows no bubbles; index must name a non-null bubble.
        if (mSpeedSeekBar == null || getViewMode() == 1)
            return;

        float x = Math
                .min((getX() + getWidth())
                                - mSpeedControlButtonView[index].getWidth(),
                        Math.max(
                                0,
                                mSpeedSeekBar.getStartNormalizedToScreen(index)
                                        + (mSpeedSeekBar.getEndNormalizedToScreen(index) - mSpeedSeekBar
                                        .getStartNormalizedToScreen(index)) / 2
                                        + mSpeedSeekBar.getX()
                                        - mSpeedControlButtonView[index]
                                        .getWidth()
                                        / 2));
        // Puts the bubble's bottom on the bar's top, then moves it down by mBubbleBottomMargin.
        float y = mSpeedSeekBar.getY()
                - mSpeedControlButtonView[index].getHeight()
                + mBubbleBottomMargin;
        mSpeedControlButtonView[index].setX(x);
        mSpeedControlButtonView[index].setY(y);
        mSpeedControlButtonView[index].setVisibility(View.VISIBLE);
        // At most one bubble is visible after this loop.
        for( int i=0; i<mSpeedControlButtonView.length; i++) {
            if(i != index && mSpeedControlButtonView[i] != null) {
                mSpeedControlButtonView[i].setVisibility(View.INVISIBLE);
            }
        }
        mSpeedSeekBar.setBubbleFocus(index);
    }

    /**
     * Does nothing unless some bubble is visible. Each bubble that has both a view and a maker is
     * swapped for the maker's reset view and re-added invisible. The bar is then brought in front
     * of the newly added views, its thumb focus is cleared and the play icon returns.
     */
    public void hideSpeedControlButton() {
        if (isBubbleShowing()) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            for( int i = 0; i < mSpeedControlButtonView.length; i++ ) {
                if ( mSpeedControlButtonView[i] != null
                        && mSpeedControlButtonMaker[i] != null )
                {
                    removeView(mSpeedControlButtonView[i]);

                    // The returned view replaces the slot, so later placement and visibility
                    // checks act on it.
                    mSpeedControlButtonView[i] = mSpeedControlButtonMaker[i].resetView();

                    addView(mSpeedControlButtonView[i], params);
                    mSpeedControlButtonView[i].setVisibility(View.INVISIBLE);
                }
            }
            mSpeedSeekBar.bringToFront();
            mSpeedSeekBar.removeThumbFocus();
            showPlayIcon();
        }
    }

    /**
     * Acts only in view mode 2. If a bubble is already showing, only the bar's focus moves;
     * otherwise the bubble for index is placed and the timer restarts. The play icon is hidden in
     * both cases.
     */
    public void showSpeedControlButton(int index) {
        if( getViewMode() != 2 ) return;
        if (mSpeedSeekBar != null) {
            mSpeedSeekBar.setBubbleFocus(index);
        }
        if (!isBubbleShowing()) {
            setSpeedPos(index);
            resetFadeoutTimer();
        }
        hidePlayIcon();
    }

    public void setOnSpeedSeekBarChangeListener(VEExtendedSpeedSeekBar.OnSpeedSeekBarChangeListener l) {
        mListener = l;
    }

    public boolean isBubbleShowing() {
        for( int i = 0 ; i < mSpeedControlButtonView.length; i ++ )
        {
            if (mSpeedControlButtonView[i] != null
                    && mSpeedControlButtonView[i].getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * A locked bar is drawn at half opacity.
     */
    public void setSpeedBarLock(boolean flag) {
        mSpeedSeekBar.setLock(flag);
        if (flag) {
            mSpeedSeekBar.setAlpha(0.5f);
        } else {
            mSpeedSeekBar.setAlpha(1.0f);
        }
    }

    public void setSpeedBarStateWhileTrimAnim(boolean flag) {
        mSpeedSeekBar.setTrimAnimShowing(flag);
    }

    public void setRange(int min, int max) {
        mSpeedSeekBar.setRange(min, max);
    }

    public void setSpeedPosition(ExtendedSpeedBarInfo.SpeedInfo speedInfo[]) {
        mSpeedSeekBar.setSpeedPosition(speedInfo);
    }

    /**
     * Repeats the placement from setSpeedPos after each layout, halving the area width as a float,
     * without touching visibility. No code in this class resets mLastFocusedThumb to -1, so this
     * keeps running after the bubbles are hidden.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (mLastFocusedThumb != -1) {
            float x = Math
                    .min((getX() + getWidth())
                                    - mSpeedControlButtonView[mLastFocusedThumb].getWidth(),
                            Math.max(
                                    0,
                                    mSpeedSeekBar.getStartNormalizedToScreen(mLastFocusedThumb)
                                            + (mSpeedSeekBar.getEndNormalizedToScreen(mLastFocusedThumb) - mSpeedSeekBar.getStartNormalizedToScreen(mLastFocusedThumb)) / 2.0f
                                            + mSpeedSeekBar.getX()
                                            - mSpeedControlButtonView[mLastFocusedThumb]
                                            .getWidth() / 2));
            mSpeedControlButtonView[mLastFocusedThumb].setX(x);
            float y = mSpeedSeekBar.getY()
                    - mSpeedControlButtonView[mLastFocusedThumb].getHeight()
                    + mBubbleBottomMargin;
            mSpeedControlButtonView[mLastFocusedThumb].setY(y);
        }
    }

    public void doRecycle() {
        mSpeedSeekBar.doRecycle();
    }

    /**
     * index is not range-checked; the maker, when present, is updated so its bubble shows the same
     * speed.
     */
    public void setSpeed(int index, int speed) {
        mSpeedSeekBar.setSpeed(index, speed);
        if(mSpeedControlButtonMaker[index] != null) {
            mSpeedControlButtonMaker[index].setSpeed(speed);
        }
    }

    public void setFocus(int focus) {
        if (mSpeedSeekBar != null) {
            mSpeedSeekBar.setFocus(focus);
        }
    }

    public void setFocusedArea(int area) {
        if (mSpeedSeekBar != null) {
            mSpeedSeekBar.setFocusedArea(area);
        }
    }

    public void setFocusWithoutPlayPos(int focus) {
        if (mSpeedSeekBar != null) {
            mSpeedSeekBar.setFocusWithoutPlayPos(focus);
        }
    }

    public int getFocus() {
        if (mSpeedSeekBar != null) {
            return mSpeedSeekBar.getFocus();
        }
        // Returns 6 when no seek bar exists.
        return 6;
    }

    public void setNotchValue(int itemPos) {
        mNotchDirection = itemPos;
    }

    /**
     * Removes every bubble and rebuilds the same number with a freshly fetched speed list, then
     * brings the bar back in front of the new views.
     */
    public void refreshControlButton(int init, int maxSpeed, String tag)
    {
        VLog.d(TAG);
        for( int i = 0 ; i< mSpeedControlButtonView.length ; i++ ) {
            if (mSpeedControlButtonView[i] != null) {
                removeView(mSpeedControlButtonView[i]);
                mSpeedControlButtonView[i] = null;
            }
        }
        // The count comes from the current array length, so the number of areas stays the same.
        makeSpeedControlButton(init, maxSpeed, tag, mSpeedControlButtonView.length);
        mSpeedSeekBar.bringToFront();
        mSpeedSeekBar.removeThumbFocus();
    }

    public void setTrimPlayPos(int nPosition) {
        mSpeedSeekBar.setPlayValue(nPosition, true);
    }

    public int getFocusByPlayPos(int playPos) {
        if (mSpeedSeekBar != null) {
            return mSpeedSeekBar.getFocusByPlayPos(playPos);
        }
        return 6;
    }

    public void resetStartValue(int rightPos , int lastFocus){
        // Sets the play and start positions back to 0 and then restores the given focus.
        mSpeedSeekBar.setNormalizedPlayValue(0.0);
        mSpeedSeekBar.setNormalizedStartValue(0.0);
        setFocus(lastFocus);
    }

    public void setTrimPreviewShow(boolean trim, boolean animation){
        showPlayIcon();
        mSpeedSeekBar.setPreviewShow(trim, animation);
    }
    /**
     * ACTION_MOVE hides the bubbles, and ACTION_UP toggles them, using startNormal as the area
     * index when showing one. Any other event is only passed on to the bar, which gets every event
     * after this handling.
     */
    public void adjustSpeedArea(int startNormal, int endNormal, boolean fromUser, int event) {
        if(event == MotionEvent.ACTION_MOVE) {
            hideSpeedControlButton();
        } else if(event == MotionEvent.ACTION_UP) {
            if(isBubbleShowing()) {
                hideSpeedControlButton();
            } else {
                showSpeedControlButton(startNormal);
            }
        }
        mSpeedSeekBar.adjustSpeedArea(startNormal,endNormal,fromUser,event);
    }

    public void setViewMode( int viewMode ) {
        if(mSpeedSeekBar !=null)
            mSpeedSeekBar.setViewMode(viewMode);
    }

    public int getViewMode() {
        if(mSpeedSeekBar !=null)
            return mSpeedSeekBar.getViewMode();
        return -1;
    }

    public void setFullSlomoMode(boolean full) {
        if (mSpeedSeekBar != null) {
            mSpeedSeekBar.setFullSlomoMode(full);
        }
    }

    /**
     * Maps the clicked id back to its area index, applies the speed and asks the bar to notify
     * both the area and that index before hiding the bubbles. An id not found gives index -1,
     * which is passed on as is.
     */
    private VESpeedControlButtonMaker.OnSpeedButtonClickedListener mSpeedButtonListener = new VESpeedControlButtonMaker.OnSpeedButtonClickedListener() {

        @Override
        public void onButtonClicked(int id, int speed) {
            int index = 0;
            // Linear search over the ids, so id 112 stops at index 2.
            for( ; index < mSpeedButton.length ; index++ ) {
                if(mSpeedButton[index] == id) break;
            }
            if(index == mSpeedButton.length) {
                index = -1;
            }
            mSpeedSeekBar.setSpeed( index, speed );
            mSpeedSeekBar.requsetNotifyArea();
            mSpeedSeekBar.requestNotify(index);
            hideSpeedControlButton();
        }

    };

    public void hidePlayIcon() {
        if (mSpeedSeekBar != null) {
            mSpeedSeekBar.hidePlayIcon();
        }
    }

    public void showPlayIcon() {
        if (mSpeedSeekBar != null) {
            mSpeedSeekBar.showPlayIcon();
        }
    }

    /**
     * Built during field initialisation, so it uses the Looper of the thread that constructs the
     * layout.
     */
    protected Handler mFadeOutHandler = new FadeOutHandler(this);

    /**
     * Being static and holding only a weak reference, a queued FADE_OUT does not keep the layout
     * reachable.
     */
    private static final class FadeOutHandler extends Handler{
        WeakReference<VEExtendedSpeedSeekBarLayout> wr;

        FadeOutHandler(VEExtendedSpeedSeekBarLayout ssb){
            wr = new WeakReference<VEExtendedSpeedSeekBarLayout>(ssb);
        }

        @Override
        public void handleMessage(Message msg) {
            VEExtendedSpeedSeekBarLayout ssb = wr.get();
            // Once the layout has been collected, a late message is dropped.
            if(ssb == null) {
                VLog.d(TAG,"ssb null");
                return;
            }
            switch (msg.what) {
                case FADE_OUT:
                    VLog.d(TAG, "FADE_OUT");
                    ssb.hideSpeedControlButton();
                    break;
            }
        }
    }

    public void resetFadeoutTimer(){
        VLog.d(TAG, "resetFadeoutTimer");
        // Removing first leaves at most one FADE_OUT pending, so each call pushes the deadline to
        // 3000 ms from now.
        mFadeOutHandler.removeMessages(FADE_OUT);
        Message msg = mFadeOutHandler.obtainMessage(FADE_OUT);
        mFadeOutHandler.sendMessageDelayed(msg, DEFAULT_TIMEOUT);
    }
}
