/*
 * Hosts a slow-motion speed seek bar and five floating speed bubbles, one per speed area, inside a
 * RelativeLayout. makeViews must run first, since many methods use the bar without a null check:
 * it builds the bubbles from five button makers that share one supported-speed list, then adds the
 * bar after them so the bar draws on top. Touching an area on the bar places that area's bubble
 * centred above it, hides the others, forwards the event to the outer listener and restarts a
 * three-second fade-out. Picking a speed in a bubble, the fade-out message or
 * hideSpeedControlButton swaps each bubble for a fresh maker view and shows the play icon again.
 */
package com.lge.videostudio.fragment.gadget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lge.videostudio.R;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The set*SpeedPos methods make at most one bubble visible at a time, and every other path leaves
 * them INVISIBLE, so isBubbleShowing serves as the single flag for whether a bubble is open.
 */
public class VESlomoSeekBarLayout extends RelativeLayout {
    public static final String TAG = "VESlomoSeekBarLayout";
    /**
     * What code of the only message the fade-out handler acts on; resetFadeoutTimer removes
     * pending copies by this code before posting a new one.
     */
    private static final int FADE_OUT = 1;
    /**
     * Fade-out delay in milliseconds, as taken by sendMessageDelayed.
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    /**
     * Id given to the bar; the RelativeLayout rules in makeSpeedSeekbar refer to views by these
     * ids.
     */
    private static final int ID_SPEED_SEEKBAR = 106;
    /**
     * Target of the bar's END_OF rule.
     */
    private static final int ID_SPEED_ICON = 107;
    /**
     * Ids handed to the five makers and reported back through onButtonClicked, where they map to
     * ORDER.FIRST through FIFTH; ID_SPEED_BUTTON_1 is also the anchor of the bar's BELOW rule.
     */
    private static final int ID_SPEED_BUTTON_5 = 105;
    private static final int ID_SPEED_BUTTON_4 = 104;
    private static final int ID_SPEED_BUTTON_3 = 103;
    private static final int ID_SPEED_BUTTON_2 = 102;
    private static final int ID_SPEED_BUTTON_1 = 101;

    /**
     * Speed choices from VEUtils.getSupportedSpeed, shared by all five makers and rebuilt on each
     * makeSpeedControlButton call.
     */
    private ArrayList<Integer> mSupportedSpeedArr;

    // UI elements
    private VESlomoSeekBar mSpeedSeekBar;
    /**
     * Area whose bubble onLayout keeps aligned; set by the area-touch callbacks and null until the
     * first such touch, which makes onLayout skip repositioning.
     */
    private VESlomoSeekBar.Thumb mLastFocusedThumb;
    /**
     * Bubble views; any may be null when its maker returns no view, and hideSpeedControlButton
     * replaces them with fresh instances, so they must always be read through these fields.
     */
    private ViewGroup mSpeedControlButtonView1;
    private ViewGroup mSpeedControlButtonView2;
    private ViewGroup mSpeedControlButtonView3;
    private ViewGroup mSpeedControlButtonView4;
    private ViewGroup mSpeedControlButtonView5;
    /**
     * Makers that own each bubble's content; they outlive the views, rebuild them through
     * resetView, and receive speeds from setFirstSpeed through setFifthSpeed.
     */
    private VESpeedControlButtonMaker mSpeedControlButtonMaker1;
    private VESpeedControlButtonMaker mSpeedControlButtonMaker2;
    private VESpeedControlButtonMaker mSpeedControlButtonMaker3;
    private VESpeedControlButtonMaker mSpeedControlButtonMaker4;
    private VESpeedControlButtonMaker mSpeedControlButtonMaker5;
    /**
     * Outer listener; every bar callback is forwarded to it when it is non-null.
     */
    private VESlomoSeekBar.OnSpeedSeekBarChangeListener mListener;
    /**
     * The no-argument Handler constructor binds it to the looper of the thread that builds this
     * view, so construction must happen on a looper thread such as the UI thread.
     */
    protected Handler mFadeOutHandler = new FadeOutHandler(this);

    /**
     * Kept after makeSpeedSeekbar so onConfigurationChanged can rewrite its side margins in place.
     */
    private RelativeLayout.LayoutParams mSpeedSeekBarparams;
    private int mViewMode;
    private Context mContext;
    private int mNotchDirection = 0;

    /**
     * Vertical overlap used when placing a bubble: its y is the bar's top minus the bubble height
     * plus this value, so the bubble's bottom sits this far below the bar's top edge.
     */
    private float mBubbleBottomMargin;
    /**
     * Read from the first attribute of the VESpeedSeekBarLayout styleable by the XML constructors,
     * left at 0 by the code-only constructor, and passed to the bar when it is built.
     */
    private float mSpeedSeekbarBottomMargin;
    /**
     * Current horizontal margin for the bar, picked from the landscape or portrait value by
     * orientation; each of those is a dimension resource minus the bar's inner side padding.
     */
    private float mSideBarPadding;
    private float mSideBarPadding_land;
    private float mSideBarPadding_port;

    /**
     * Code-only construction has no XML attributes, so the bar's bottom margin stays 0.
     */
    public VESlomoSeekBarLayout(Context context) {
        super(context);
        mContext = context;
    }

    public VESlomoSeekBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // getDimension(0, 0) reads the first styleable attribute in pixels and falls back to 0
        // when the layout XML leaves it unset.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.VESpeedSeekBarLayout, 0, 0);
        try {
            mSpeedSeekbarBottomMargin = array.getDimension(0, 0);
        } finally {
            array.recycle(); // Give back a previously retrieved StyledAttributes, for later re-use
        }
    }

    /**
     * Reads the same attribute as the two-argument constructor; defStyleAttr only reaches the
     * superclass.
     */
    public VESlomoSeekBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.VESpeedSeekBarLayout, 0, 0);
        try {
            mSpeedSeekbarBottomMargin = array.getDimension(0, 0);
        } finally {
            array.recycle(); // Give back a previously retrieved StyledAttributes, for later re-use
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mSideBarPadding = mSideBarPadding_land;
        } else {
            mSideBarPadding = mSideBarPadding_port;
        }
        mSpeedSeekBarparams.setMargins((int) mSideBarPadding, 0, (int) mSideBarPadding, 0);
        mSpeedSeekBar.setLayoutParams(mSpeedSeekBarparams);
    }

    /**
     * Entry point to call once before the other public methods. Bubbles come first, then the bar,
     * so the bar is the last child and draws above them. speedMin, speedMax and resolution pick
     * the bubble speeds; normalizedMax and area configure the bar.
     */
    public void makeViews(int speedMin, int normalizedMax, VESlomoSeekBar.SPEED_AREA_NUM area, int speedMax, String resolution) {
        makeSpeedControlButton(speedMin, speedMax, resolution);
        makeSpeedSeekbar(normalizedMax, area);
    }

    /**
     * Builds five makers over the same supported-speed list and adds their views with one shared
     * WRAP_CONTENT params object. A maker may return a null view; that bubble is then left out,
     * and the set*SpeedPos methods will refuse to show any bubble at all.
     */
    private void makeSpeedControlButton(int speedMin, int speedMax, String resolution) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        mSupportedSpeedArr = VEUtils.getSupportedSpeed(mContext, speedMin, speedMax, resolution);

        // Loaded here rather than in a constructor, so it only holds a real value after makeViews
        // or refreshControlButton.
        mBubbleBottomMargin = mContext.getResources().getDimension(R.dimen.speed_bar_bubble_bottom_margin);
        mSpeedControlButtonMaker1 = new VESpeedControlButtonMaker(mContext, ID_SPEED_BUTTON_1, mSpeedButtonListener, mSupportedSpeedArr);
        mSpeedControlButtonMaker2 = new VESpeedControlButtonMaker(mContext, ID_SPEED_BUTTON_2, mSpeedButtonListener, mSupportedSpeedArr);
        mSpeedControlButtonMaker3 = new VESpeedControlButtonMaker(mContext, ID_SPEED_BUTTON_3, mSpeedButtonListener, mSupportedSpeedArr);
        mSpeedControlButtonMaker4 = new VESpeedControlButtonMaker(mContext, ID_SPEED_BUTTON_4, mSpeedButtonListener, mSupportedSpeedArr);
        mSpeedControlButtonMaker5 = new VESpeedControlButtonMaker(mContext, ID_SPEED_BUTTON_5, mSpeedButtonListener, mSupportedSpeedArr);

        mSpeedControlButtonView1 = mSpeedControlButtonMaker1.getResultView();
        mSpeedControlButtonView2 = mSpeedControlButtonMaker2.getResultView();
        mSpeedControlButtonView3 = mSpeedControlButtonMaker3.getResultView();
        mSpeedControlButtonView4 = mSpeedControlButtonMaker4.getResultView();
        mSpeedControlButtonView5 = mSpeedControlButtonMaker5.getResultView();

        // INVISIBLE rather than GONE keeps the bubbles measured and laid out, so getWidth and
        // getHeight return real sizes when set*SpeedPos first positions them.
        if (mSpeedControlButtonView1 != null) {
            mSpeedControlButtonView1.setVisibility(View.INVISIBLE);
        }
        if (mSpeedControlButtonView2 != null) {
            mSpeedControlButtonView2.setVisibility(View.INVISIBLE);
        }
        if (mSpeedControlButtonView3 != null) {
            mSpeedControlButtonView3.setVisibility(View.INVISIBLE);
        }
        if (mSpeedControlButtonView4 != null) {
            mSpeedControlButtonView4.setVisibility(View.INVISIBLE);
        }
        if (mSpeedControlButtonView5 != null) {
            mSpeedControlButtonView5.setVisibility(View.INVISIBLE);
        }

        // With no layout rules the bubbles lay out at the layout's top-left corner; setX and setY
        // move them from there later.
        if (mSpeedControlButtonView1 != null) {
            addView(mSpeedControlButtonView1, params);
        }
        if (mSpeedControlButtonView2 != null) {
            addView(mSpeedControlButtonView2, params);
        }
        if (mSpeedControlButtonView3 != null) {
            addView(mSpeedControlButtonView3, params);
        }
        if (mSpeedControlButtonView4 != null) {
            addView(mSpeedControlButtonView4, params);
        }
        if (mSpeedControlButtonView5 != null) {
            addView(mSpeedControlButtonView5, params);
        }

    }

    /**
     * Initialised as a field, so it exists from construction and is non-null when makeViews hands
     * it to the makers. A click maps the bubble id to its ORDER, writes the speed into the bar,
     * calls requsetNotifyArea and requestNotify on the bar, then closes the bubbles. Example: id
     * 103 with speed 120 becomes setSpeed(ORDER.THIRD, 120).
     */
    private VESpeedControlButtonMaker.OnSpeedButtonClickedListener mSpeedButtonListener = new VESpeedControlButtonMaker.OnSpeedButtonClickedListener() {
        @Override
        public void onButtonClicked(int id, int speed) {
            VESlomoSeekBar.ORDER order = null;
            switch (id) {
                case ID_SPEED_BUTTON_1:
                    order = VESlomoSeekBar.ORDER.FIRST;
                    break;
                case ID_SPEED_BUTTON_2:
                    order = VESlomoSeekBar.ORDER.SECOND;
                    break;
                case ID_SPEED_BUTTON_3:
                    order = VESlomoSeekBar.ORDER.THIRD;
                    break;
                case ID_SPEED_BUTTON_4:
                    order = VESlomoSeekBar.ORDER.FOURTH;
                    break;
                case ID_SPEED_BUTTON_5:
                    order = VESlomoSeekBar.ORDER.FIFTH;
                    break;
                default:
                    break;
            }
            mSpeedSeekBar.setSpeed(order, speed);
            mSpeedSeekBar.requsetNotifyArea();
            mSpeedSeekBar.requestNotify();

            // Closing comes last, so the clicked bubble is swapped for a fresh maker view only
            // after the bar holds the new speed.
            hideSpeedControlButton();
        }
    };

    /**
     * Static, holding the layout only through a WeakReference, so a queued delayed message does
     * not keep a detached layout alive; if the layout is gone the message is only logged.
     */
    private static final class FadeOutHandler extends Handler {
        WeakReference<VESlomoSeekBarLayout> layoutRef;

        FadeOutHandler(VESlomoSeekBarLayout layout) {
            layoutRef = new WeakReference<VESlomoSeekBarLayout>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            VESlomoSeekBarLayout layout = layoutRef.get();
            if (layout != null) {
                switch (msg.what) {
                    case FADE_OUT: {
                        VLog.d(TAG, "FADE_OUT");
                        // When no bubble is open, hideSpeedControlButton below returns early, so
                        // focus removal and the play icon are handled here; when one is open,
                        // hideSpeedControlButton does both itself. Either way the thumb loses
                        // focus and the play icon comes back.
                        if (layout.isBubbleShowing() == false && layout.mSpeedSeekBar != null) {
                            layout.mSpeedSeekBar.removeThumbFocus();
                            layout.showPlayIcon();
                        }
                        layout.hideSpeedControlButton();
                        break;
                    }
                }
            } else {
                VLog.d(TAG, "ssb null");
            }
        }
    }

    /**
     * Builds the bar with the XML bottom margin, places it below bubble 1 and at the end of the
     * speed icon id with equal side margins, and wraps the outer listener.
     */
    private void makeSpeedSeekbar(int normalizedMax, VESlomoSeekBar.SPEED_AREA_NUM area) {

        mSpeedSeekBar = new VESlomoSeekBar(mContext, mSpeedSeekbarBottomMargin);
        mSpeedSeekBar.setId(ID_SPEED_SEEKBAR);

        // Example: a 48.5 px side margin minus 16 px inner padding gives 32.5, which the int cast
        // in setMargins truncates to 32 on each side.
        mSideBarPadding_land = mContext.getResources().getDimension(R.dimen.slomo_speed_seekbar_side_margin_land)
                - mContext.getResources().getDimension(R.dimen.slomo_seekbar_inner_side_padding);
        mSideBarPadding_port = mContext.getResources().getDimension(R.dimen.slomo_speed_seekbar_side_margin_port)
                - mContext.getResources().getDimension(R.dimen.slomo_seekbar_inner_side_padding);

        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mSideBarPadding = mSideBarPadding_land;
        } else {
            mSideBarPadding = mSideBarPadding_port;
        }

        mSpeedSeekBarparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mSpeedSeekBarparams.addRule(RelativeLayout.BELOW, ID_SPEED_BUTTON_1);
        mSpeedSeekBarparams.addRule(RelativeLayout.END_OF, ID_SPEED_ICON);
        mSpeedSeekBarparams.setMargins((int) mSideBarPadding, 0, (int) mSideBarPadding, 0);
        // The bar works in normalized units from 0 to normalizedMax.
        mSpeedSeekBar.setRange(0, normalizedMax);
        mSpeedSeekBar.setSpeedAreaNum(area);
        // Adapter between the bar and the outer listener: value and area changes pass straight
        // through, while a touch on a speed area first opens that area's bubble and records it as
        // the last focused thumb, then forwards, then restarts the fade-out.
        mSpeedSeekBar.setOnSpeedSeekBarChangeListener(new VESlomoSeekBar.OnSpeedSeekBarChangeListener() {
            @Override
            public void onSpeedSeekBarValuesChanged(VESlomoSeekBar speedSeekBar, int normalizedMax,
                                                    int normalizedMin, int speedStart, int speedEnd, int speed1Start,
                                                    int speed1End, int speed2Start, int speed2End, int speed3Start,
                                                    int speed3End, int speed4Start, int speed4End, int speed5Start,
                                                    int speed5End, int speed6Start, int speed6End,
                                                    VESlomoSeekBar.Thumb pressedThumb, float pressedThumbXCoordinate) {
                if (mListener != null) {
                    mListener.onSpeedSeekBarValuesChanged(speedSeekBar, normalizedMax,
                            normalizedMin, speedStart, speedEnd, speed1Start,
                            speed1End, speed2Start, speed2End, speed3Start,
                            speed3End, speed4Start, speed4End, speed5Start,
                            speed5End, speed6Start, speed6End,
                            pressedThumb, pressedThumbXCoordinate);
                }
            }

            @Override
            public void onFullModeSpeedControlAreaTouched() {
                // A full-mode touch is handled as a first-area touch, with bubble 1 and
                // FIRST_SPEED_AREA.
                setFirstSpeedPos();
                mLastFocusedThumb = VESlomoSeekBar.Thumb.FIRST_SPEED_AREA;
                if (mListener != null) {
                    mListener.onFullModeSpeedControlAreaTouched();
                }
                // Restarted after forwarding, so the three-second countdown starts once this touch
                // has been fully handled.
                resetFadeoutTimer();
            }

            @Override
            public void onFirstSpeedControlAreaTouched() {
                setFirstSpeedPos();
                mLastFocusedThumb = VESlomoSeekBar.Thumb.FIRST_SPEED_AREA;
                if (mListener != null) {
                    mListener.onFirstSpeedControlAreaTouched();
                }
                resetFadeoutTimer();
            }

            @Override
            public void onSecondSpeedControlAreaTouched() {
                setSecondSpeedPos();
                mLastFocusedThumb = VESlomoSeekBar.Thumb.SECOND_SPEED_AREA;
                if (mListener != null) {
                    mListener.onSecondSpeedControlAreaTouched();
                }
                resetFadeoutTimer();
            }

            @Override
            public void onThirdSpeedControlAreaTouched() {
                setThirdSpeedPos();
                mLastFocusedThumb = VESlomoSeekBar.Thumb.THIRD_SPEED_AREA;
                if (mListener != null) {
                    mListener.onThirdSpeedControlAreaTouched();
                }
                resetFadeoutTimer();
            }

            @Override
            public void onFourthSpeedControlAreaTouched() {
                setFourthSpeedPos();
                mLastFocusedThumb = VESlomoSeekBar.Thumb.FOURTH_SPEED_AREA;
                if (mListener != null) {
                    mListener.onFourthSpeedControlAreaTouched();
                }
                resetFadeoutTimer();
            }

            @Override
            public void onFifthSpeedControlAreaTouched() {
                setFifthSpeedPos();
                mLastFocusedThumb = VESlomoSeekBar.Thumb.FIFTH_SPEED_AREA;
                if (mListener != null) {
                    mListener.onFifthSpeedControlAreaTouched();
                }
                resetFadeoutTimer();
            }

            @Override
            public void onSpeedSeekbarTouched(int x, int y, int trimX, int trimY) {
                // A plain bar touch closes any open bubble before the outer listener sees it.
                hideSpeedControlButton();
                if (mListener != null) {
                    mListener.onSpeedSeekbarTouched(x, y, trimX, trimY);
                }
            }

            @Override
            public void onSpeedSeekbarAreaChanged(int areaNum, int areaVal) {
                if (mListener != null) {
                    mListener.onSpeedSeekbarAreaChanged(areaNum, areaVal);
                }
            }
        });
        addView(mSpeedSeekBar, mSpeedSeekBarparams);
    }

    /**
     * Centres bubble 1 over the first area and shows only it. X is the area midpoint plus the
     * bar's x, minus half the bubble width, held at 0 or more and at most the layout's right edge
     * minus the bubble width. Example: area 100 to 300, bar x 40, bubble width 120, layout x 0 and
     * width 1000 give 100 + 100 + 40 - 60 = 180, inside 0 to 880, so x is 180. Half the width uses
     * integer division, so a 121 px bubble subtracts 60.
     */
    private void setFirstSpeedPos() {
        // All five bubbles must exist even though only one is shown, since the others are hidden
        // explicitly.
        if (mSpeedSeekBar == null
                || mSpeedControlButtonView1 == null
                || mSpeedControlButtonView2 == null
                || mSpeedControlButtonView3 == null
                || mSpeedControlButtonView4 == null
                || mSpeedControlButtonView5 == null) {
            return;
        }
        // Skipped in view mode 1.
        if (getViewMode() != 1) {
            float bubble1MaxX = Math.min(getWidth() + getX() - mSpeedControlButtonView1.getWidth(), Math.max(0, mSpeedSeekBar.getFirstStartX()
                    + ((mSpeedSeekBar.getFirstEndX() - mSpeedSeekBar.getFirstStartX()) / 2.0f)
                    + mSpeedSeekBar.getX() - mSpeedControlButtonView1.getWidth() / 2));
            // Y example: bar y 500, bubble height 150 and margin 20 give 370, putting the bubble's
            // bottom at 520, 20 px below the bar's top.
            float bubble1MaxY = mSpeedSeekBar.getY() - mSpeedControlButtonView1.getHeight() + mBubbleBottomMargin;
            mSpeedControlButtonView1.setX(bubble1MaxX);
            mSpeedControlButtonView1.setY(bubble1MaxY);
            mSpeedControlButtonView1.setVisibility(VISIBLE);

            mSpeedControlButtonView2.setVisibility(INVISIBLE);
            mSpeedControlButtonView3.setVisibility(INVISIBLE);
            mSpeedControlButtonView4.setVisibility(INVISIBLE);
            mSpeedControlButtonView5.setVisibility(INVISIBLE);

            // Tells the bar which area to highlight, numbered 1 to 5 like the bubbles.
            mSpeedSeekBar.setBubbleFocus(1);
        }
    }

    /**
     * Same placement as setFirstSpeedPos for the second area, but with no view-mode check, so it
     * runs in every mode.
     */
    private void setSecondSpeedPos() {
        if (mSpeedSeekBar == null
                || mSpeedControlButtonView1 == null
                || mSpeedControlButtonView2 == null
                || mSpeedControlButtonView3 == null
                || mSpeedControlButtonView4 == null
                || mSpeedControlButtonView5 == null) {
            return;
        }
        // Clamp example: area 0 to 40, bar x 40 and bubble width 200 give 0 + 20 + 40 - 100 = -40,
        // which the max raises to 0.
        float bubble2MaxX = Math.min(getWidth() + getX() - mSpeedControlButtonView2.getWidth(), Math.max(0, mSpeedSeekBar.getSecondStartX()
                + ((mSpeedSeekBar.getSecondEndX() - mSpeedSeekBar.getSecondStartX()) / 2.0f) + mSpeedSeekBar.getX() - mSpeedControlButtonView2.getWidth() / 2));
        float bubble2MaxY = mSpeedSeekBar.getY() - mSpeedControlButtonView2.getHeight() + mBubbleBottomMargin;
        mSpeedControlButtonView2.setX(bubble2MaxX);
        mSpeedControlButtonView2.setY(bubble2MaxY);
        mSpeedControlButtonView2.setVisibility(VISIBLE);

        mSpeedControlButtonView1.setVisibility(INVISIBLE);
        mSpeedControlButtonView3.setVisibility(INVISIBLE);
        mSpeedControlButtonView4.setVisibility(INVISIBLE);
        mSpeedControlButtonView5.setVisibility(INVISIBLE);

        mSpeedSeekBar.setBubbleFocus(2);
    }

    /**
     * Third-area counterpart of setSecondSpeedPos.
     */
    private void setThirdSpeedPos() {
        if (mSpeedSeekBar == null
                || mSpeedControlButtonView1 == null
                || mSpeedControlButtonView2 == null
                || mSpeedControlButtonView3 == null
                || mSpeedControlButtonView4 == null
                || mSpeedControlButtonView5 == null) {
            return;
        }

        float bubble3MaxX = Math.min(getWidth() + getX() - mSpeedControlButtonView3.getWidth(), Math.max(0, mSpeedSeekBar.getThirdStartX()
                + ((mSpeedSeekBar.getThirdEndX() - mSpeedSeekBar.getThirdStartX()) / 2.0f) + mSpeedSeekBar.getX() - mSpeedControlButtonView3.getWidth() / 2));
        float bubble3MaxY = mSpeedSeekBar.getY() - mSpeedControlButtonView3.getHeight() + mBubbleBottomMargin;
        mSpeedControlButtonView3.setX(bubble3MaxX);
        mSpeedControlButtonView3.setY(bubble3MaxY);
        mSpeedControlButtonView3.setVisibility(VISIBLE);

        mSpeedControlButtonView1.setVisibility(INVISIBLE);
        mSpeedControlButtonView2.setVisibility(INVISIBLE);
        mSpeedControlButtonView4.setVisibility(INVISIBLE);
        mSpeedControlButtonView5.setVisibility(INVISIBLE);

        mSpeedSeekBar.setBubbleFocus(3);
    }

    /**
     * Fourth-area counterpart of setSecondSpeedPos.
     */
    private void setFourthSpeedPos() {
        if (mSpeedSeekBar == null
                || mSpeedControlButtonView1 == null
                || mSpeedControlButtonView2 == null
                || mSpeedControlButtonView3 == null
                || mSpeedControlButtonView4 == null
                || mSpeedControlButtonView5 == null) {
            return;
        }

        float bubble4MaxX = Math.min(getWidth() + getX() - mSpeedControlButtonView4.getWidth(), Math.max(0, mSpeedSeekBar.getFourthStartX()
                + ((mSpeedSeekBar.getFourthEndX() - mSpeedSeekBar.getFourthStartX()) / 2.0f) + mSpeedSeekBar.getX() - mSpeedControlButtonView4.getWidth() / 2));
        float bubble4MaxY = mSpeedSeekBar.getY() - mSpeedControlButtonView4.getHeight() + mBubbleBottomMargin;
        mSpeedControlButtonView4.setX(bubble4MaxX);
        mSpeedControlButtonView4.setY(bubble4MaxY);
        mSpeedControlButtonView4.setVisibility(VISIBLE);

        mSpeedControlButtonView1.setVisibility(INVISIBLE);
        mSpeedControlButtonView2.setVisibility(INVISIBLE);
        mSpeedControlButtonView3.setVisibility(INVISIBLE);
        mSpeedControlButtonView5.setVisibility(INVISIBLE);

        mSpeedSeekBar.setBubbleFocus(4);
    }

    /**
     * Fifth-area counterpart of setSecondSpeedPos.
     */
    private void setFifthSpeedPos() {
        if (mSpeedSeekBar == null
                || mSpeedControlButtonView1 == null
                || mSpeedControlButtonView2 == null
                || mSpeedControlButtonView3 == null
                || mSpeedControlButtonView4 == null
                || mSpeedControlButtonView5 == null) {
            return;
        }

        float bubble5MaxX = Math.min(getWidth() + getX() - mSpeedControlButtonView5.getWidth(), Math.max(0, mSpeedSeekBar.getFifthStartX()
                + ((mSpeedSeekBar.getFifthEndX() - mSpeedSeekBar.getFifthStartX()) / 2.0f) + mSpeedSeekBar.getX() - mSpeedControlButtonView5.getWidth() / 2));
        float bubble5MaxY = mSpeedSeekBar.getY() - mSpeedControlButtonView5.getHeight() + mBubbleBottomMargin;
        mSpeedControlButtonView5.setX(bubble5MaxX);
        mSpeedControlButtonView5.setY(bubble5MaxY);
        mSpeedControlButtonView5.setVisibility(VISIBLE);

        mSpeedControlButtonView1.setVisibility(INVISIBLE);
        mSpeedControlButtonView2.setVisibility(INVISIBLE);
        mSpeedControlButtonView3.setVisibility(INVISIBLE);
        mSpeedControlButtonView4.setVisibility(INVISIBLE);

        mSpeedSeekBar.setBubbleFocus(5);
    }

    /**
     * Closes the open bubble by replacing every bubble with a fresh, hidden view from its maker,
     * then puts the bar back on top, clears thumb focus and shows the play icon. With no bubble
     * visible it does nothing, so those three bar calls are skipped too. A visible bubble implies
     * the bar exists, because set*SpeedPos only shows one after checking it.
     */
    public void hideSpeedControlButton() {
        if (isBubbleShowing() == false) {
            return;
        }

        // One WRAP_CONTENT params object shared by all re-added bubbles, as in
        // makeSpeedControlButton.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (mSpeedControlButtonView1 != null) {
            removeView(mSpeedControlButtonView1);
            // resetView returns the view to use from now on; the field is overwritten because
            // positioning, visibility checks and later removal all go through it.
            mSpeedControlButtonView1 = mSpeedControlButtonMaker1.resetView();
            addView(mSpeedControlButtonView1, params);
            mSpeedControlButtonView1.setVisibility(View.INVISIBLE);
        }
        if (mSpeedControlButtonView2 != null) {
            removeView(mSpeedControlButtonView2);
            mSpeedControlButtonView2 = mSpeedControlButtonMaker2.resetView();
            addView(mSpeedControlButtonView2, params);
            mSpeedControlButtonView2.setVisibility(View.INVISIBLE);
        }
        if (mSpeedControlButtonView3 != null) {
            removeView(mSpeedControlButtonView3);
            mSpeedControlButtonView3 = mSpeedControlButtonMaker3.resetView();
            addView(mSpeedControlButtonView3, params);
            mSpeedControlButtonView3.setVisibility(View.INVISIBLE);
        }
        if (mSpeedControlButtonView4 != null) {
            removeView(mSpeedControlButtonView4);
            mSpeedControlButtonView4 = mSpeedControlButtonMaker4.resetView();
            addView(mSpeedControlButtonView4, params);
            mSpeedControlButtonView4.setVisibility(View.INVISIBLE);
        }
        if (mSpeedControlButtonView5 != null) {
            removeView(mSpeedControlButtonView5);
            mSpeedControlButtonView5 = mSpeedControlButtonMaker5.resetView();
            addView(mSpeedControlButtonView5, params);
            mSpeedControlButtonView5.setVisibility(View.INVISIBLE);
        }

        // Re-added bubbles are appended after the bar in child order, so once shown they would
        // draw over it without this call.
        mSpeedSeekBar.bringToFront();
        mSpeedSeekBar.removeThumbFocus();
        showPlayIcon();
    }

    /**
     * Opens the bubble for focusedArea 1 to 5, but only when the bar reports view mode 2; any
     * other mode returns before anything changes. The bar's bubble focus is updated even when a
     * bubble is already open, while positioning and the fade-out restart happen only when none is.
     * An out-of-range area is logged, opens nothing and still restarts the timer.
     */
    public void showSpeedControlButton(int focusedArea) {

        if (getViewMode() != 2) {
            return;
        }

        if (mSpeedSeekBar != null) {
            mSpeedSeekBar.setBubbleFocus(focusedArea);
        }

        if (isBubbleShowing() == false) {
            if (focusedArea == 1) {
                setFirstSpeedPos();
            } else if (focusedArea == 2) {
                setSecondSpeedPos();
            } else if (focusedArea == 3) {
                setThirdSpeedPos();
            } else if (focusedArea == 4) {
                setFourthSpeedPos();
            } else if (focusedArea == 5) {
                setFifthSpeedPos();
            } else {
                VLog.d(TAG, "FOCUSED SPEED AREA NONE");
            }
            resetFadeoutTimer();
        }
        // The play icon is hidden whether or not a bubble was opened. hideSpeedControlButton, or the
        // fade-out when no bubble was opened, shows it again.
        hidePlayIcon();
    }

    /**
     * True when at least one non-null bubble is VISIBLE; a null bubble counts as hidden, so before
     * makeViews this returns false.
     */
    public boolean isBubbleShowing() {
        if ((mSpeedControlButtonView1 == null || mSpeedControlButtonView1.getVisibility() != View.VISIBLE)
                && (mSpeedControlButtonView2 == null || mSpeedControlButtonView2.getVisibility() != View.VISIBLE)
                && (mSpeedControlButtonView3 == null || mSpeedControlButtonView3.getVisibility() != View.VISIBLE)
                && (mSpeedControlButtonView4 == null || mSpeedControlButtonView4.getVisibility() != View.VISIBLE)
                && (mSpeedControlButtonView5 == null || mSpeedControlButtonView5.getVisibility() != View.VISIBLE)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Replaces any earlier listener; null turns forwarding off.
     */
    public void setOnSpeedSeekBarChangeListener(VESlomoSeekBar.OnSpeedSeekBarChangeListener listener) {
        mListener = listener;
    }

    /**
     * Locking dims the bar to half opacity and unlocking restores it fully; the bar must already
     * exist.
     */
    public void setSpeedBarLock(boolean isLock) {
        mSpeedSeekBar.setLock(isLock);
        if (isLock == true) {
            mSpeedSeekBar.setAlpha(0.5f);
        } else {
            mSpeedSeekBar.setAlpha(1f);
        }
    }

    public void setSpeedBarStateWhileTrimAnim(boolean showOrHide) {
        mSpeedSeekBar.setTrimAnimShowing(showOrHide);
    }

    public void setRange(int min, int max) {
        mSpeedSeekBar.setRange(min, max);
    }

    /**
     * Passes positions straight to the bar; only three speed areas have parameters here.
     */
    public void setSpeedPosition(int min, int max, int speedStart, int speedEnd, int speed1Start, int speed1End
            , int speed2Start, int speed2End, int speed3Start, int speed3End) {
        mSpeedSeekBar.setSpeedPosition(min, max, speedStart, speedEnd, speed1Start, speed1End, speed2Start, speed2End, speed3Start, speed3End);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (mSpeedControlButtonView1 == null
                || mSpeedControlButtonView2 == null
                || mSpeedControlButtonView3 == null
                || mSpeedControlButtonView4 == null
                || mSpeedControlButtonView5 == null
                || mLastFocusedThumb == null) {
            return;
        }

        // Re-position the bubble of the last focused area after layout.
        if (mLastFocusedThumb.equals(VESlomoSeekBar.Thumb.FIRST_SPEED_AREA)) {
            // Same x formula and clamp as the set*SpeedPos methods; only the last focused bubble
            // moves horizontally, the others keep their x.
            float bubble1MaxX = Math.min(getWidth() + getX() - mSpeedControlButtonView1.getWidth(), Math.max(0, mSpeedSeekBar.getFirstStartX()
                    + ((mSpeedSeekBar.getFirstEndX() - mSpeedSeekBar.getFirstStartX()) / 2.0f) + mSpeedSeekBar.getX() - mSpeedControlButtonView1.getWidth() / 2));
            mSpeedControlButtonView1.setX(bubble1MaxX);
        } else if (mLastFocusedThumb.equals(VESlomoSeekBar.Thumb.SECOND_SPEED_AREA)) {
            float bubble2MaxX = Math.min(getWidth() + getX() - mSpeedControlButtonView2.getWidth(), Math.max(0, mSpeedSeekBar.getSecondStartX()
                    + ((mSpeedSeekBar.getSecondEndX() - mSpeedSeekBar.getSecondStartX()) / 2.0f) + mSpeedSeekBar.getX() - mSpeedControlButtonView2.getWidth() / 2));
            mSpeedControlButtonView2.setX(bubble2MaxX);
        } else if (mLastFocusedThumb.equals(VESlomoSeekBar.Thumb.THIRD_SPEED_AREA)) {
            float bubble3MaxX = Math.min(getWidth() + getX() - mSpeedControlButtonView3.getWidth(), Math.max(0, mSpeedSeekBar.getThirdStartX()
                    + ((mSpeedSeekBar.getThirdEndX() - mSpeedSeekBar.getThirdStartX()) / 2.0f) + mSpeedSeekBar.getX() - mSpeedControlButtonView3.getWidth() / 2));
            mSpeedControlButtonView3.setX(bubble3MaxX);
        } else if (mLastFocusedThumb.equals(VESlomoSeekBar.Thumb.FOURTH_SPEED_AREA)) {
            float bubble4MaxX = Math.min(getWidth() + getX() - mSpeedControlButtonView4.getWidth(), Math.max(0, mSpeedSeekBar.getFourthStartX()
                    + ((mSpeedSeekBar.getFourthEndX() - mSpeedSeekBar.getFourthStartX()) / 2.0f) + mSpeedSeekBar.getX() - mSpeedControlButtonView4.getWidth() / 2));
            mSpeedControlButtonView4.setX(bubble4MaxX);
        } else if (mLastFocusedThumb.equals(VESlomoSeekBar.Thumb.FIFTH_SPEED_AREA)) {
            float bubble5MaxX = Math.min(getWidth() + getX() - mSpeedControlButtonView5.getWidth(), Math.max(0, mSpeedSeekBar.getFifthStartX()
                    + ((mSpeedSeekBar.getFifthEndX() - mSpeedSeekBar.getFifthStartX()) / 2.0f) + mSpeedSeekBar.getX() - mSpeedControlButtonView5.getWidth() / 2));
            mSpeedControlButtonView5.setX(bubble5MaxX);
        }

        // Y is refreshed for every bubble, visible or not, so a bar that moved vertically carries
        // all of them along.
        float bubble1MaxY = mSpeedSeekBar.getY() - mSpeedControlButtonView1.getHeight() + mBubbleBottomMargin;
        float bubble2MaxY = mSpeedSeekBar.getY() - mSpeedControlButtonView2.getHeight() + mBubbleBottomMargin;
        float bubble3MaxY = mSpeedSeekBar.getY() - mSpeedControlButtonView3.getHeight() + mBubbleBottomMargin;
        float bubble4MaxY = mSpeedSeekBar.getY() - mSpeedControlButtonView4.getHeight() + mBubbleBottomMargin;
        float bubble5MaxY = mSpeedSeekBar.getY() - mSpeedControlButtonView5.getHeight() + mBubbleBottomMargin;

        mSpeedControlButtonView1.setY(bubble1MaxY);
        mSpeedControlButtonView2.setY(bubble2MaxY);
        mSpeedControlButtonView3.setY(bubble3MaxY);
        mSpeedControlButtonView4.setY(bubble4MaxY);
        mSpeedControlButtonView5.setY(bubble5MaxY);
    }

    /**
     * Pass-through to the bar; needs makeViews first.
     */
    public void doRecycle() {
        mSpeedSeekBar.doRecycle();
    }

    /**
     * Updates the bar's first area and, once built, the first maker's shown speed; the bar must
     * exist, the maker may still be null.
     */
    public void setFirstSpeed(int speed) {
        mSpeedSeekBar.setSpeed(VESlomoSeekBar.ORDER.FIRST, speed);
        if (mSpeedControlButtonMaker1 != null) {
            mSpeedControlButtonMaker1.setSpeed(speed);
        }
    }

    /**
     * Second-area counterpart of setFirstSpeed.
     */
    public void setSecondSpeed(int speed) {
        mSpeedSeekBar.setSpeed(VESlomoSeekBar.ORDER.SECOND, speed);
        if (mSpeedControlButtonMaker2 != null) {
            mSpeedControlButtonMaker2.setSpeed(speed);
        }
    }

    /**
     * Third-area counterpart of setFirstSpeed.
     */
    public void setThirdSpeed(int speed) {
        mSpeedSeekBar.setSpeed(VESlomoSeekBar.ORDER.THIRD, speed);
        if (mSpeedControlButtonMaker3 != null) {
            mSpeedControlButtonMaker3.setSpeed(speed);
        }
    }

    /**
     * Fourth-area counterpart of setFirstSpeed.
     */
    public void setFourthSpeed(int speed) {
        mSpeedSeekBar.setSpeed(VESlomoSeekBar.ORDER.FOURTH, speed);
        if (mSpeedControlButtonMaker4 != null) {
            mSpeedControlButtonMaker4.setSpeed(speed);
        }
    }

    /**
     * Fifth-area counterpart of setFirstSpeed.
     */
    public void setFifthSpeed(int speed) {
        mSpeedSeekBar.setSpeed(VESlomoSeekBar.ORDER.FIFTH, speed);
        if (mSpeedControlButtonMaker5 != null) {
            mSpeedControlButtonMaker5.setSpeed(speed);
        }
    }

    /**
     * Null-checked pass-through; before makeViews it does nothing.
     */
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

    /**
     * Returns 6 when the bar has not been built, the same fallback getFocusByPlayPos uses.
     */
    public int getFocus() {
        if (mSpeedSeekBar != null) {
            return mSpeedSeekBar.getFocus();
        }
        return 6;
    }

    public void setNotchValue(int notchDir) {
        mNotchDirection = notchDir;
    }

    /**
     * Rebuilds the bubbles for a new speed range or resolution: old views are removed,
     * makeSpeedControlButton creates new makers and appends their views, and the bar is brought
     * back to the front because the new bubbles now follow it in child order. The bar must already
     * exist.
     */
    public void refreshControlButton(int speedMin, int speedMax, String resolution) {

        VLog.d(TAG);

        if (mSpeedControlButtonView1 != null) {
            removeView(mSpeedControlButtonView1);
            mSpeedControlButtonView1 = null;
        }

        if (mSpeedControlButtonMaker2 != null) {
            removeView(mSpeedControlButtonView2);
            mSpeedControlButtonView2 = null;
        }

        if (mSpeedControlButtonMaker3 != null) {
            removeView(mSpeedControlButtonView3);
            mSpeedControlButtonView3 = null;
        }

        if (mSpeedControlButtonMaker4 != null) {
            removeView(mSpeedControlButtonView4);
            mSpeedControlButtonView4 = null;
        }

        if (mSpeedControlButtonMaker5 != null) {
            removeView(mSpeedControlButtonView5);
            mSpeedControlButtonView5 = null;
        }

        makeSpeedControlButton(speedMin, speedMax, resolution);

        mSpeedSeekBar.bringToFront();
        mSpeedSeekBar.removeThumbFocus();
    }


    /**
     * pixel becomes the bar's play value, with the flag set to true.
     */
    public void setTrimPlayPos(int pixel) {
        mSpeedSeekBar.setPlayValue(pixel, true);
    }

    public int getFocusByPlayPos(int playPos) {
        if (mSpeedSeekBar != null) {
            return mSpeedSeekBar.getFocusByPlayPos(playPos);
        } else {
            return 6;
        }
    }


    /**
     * Resets the bar's normalized play and start values to 0, then sets focus to speed.
     */
    public void resetStartValue(int playNormalizedPos, int speed) {
        mSpeedSeekBar.setNormalizedPlayValue(0);
        mSpeedSeekBar.setNormalizedStartValue(0);
        setFocus(speed);
    }

    /**
     * The play icon is shown before the bar updates its preview state.
     */
    public void setTrimPreviewShow(boolean isTouch, boolean ismove) {
        showPlayIcon();
        mSpeedSeekBar.setPreviewShow(isTouch, ismove);
    }

    /**
     * Mode 2 always closes bubbles. Mode 1 toggles: an open bubble is closed, otherwise
     * showSpeedControlButton is asked for appliedPos, and it acts only if the bar itself reports
     * view mode 2. Other modes leave bubbles alone, and in every case the bar is then told about
     * the adjustment.
     */
    public void adjustSpeedArea(int appliedPos, int playPos, boolean isMoving, int viewMode) {

        if (viewMode == 2) {
            hideSpeedControlButton();
        } else if (viewMode == 1) {
            if (isBubbleShowing() == true) {
                hideSpeedControlButton();
            } else {
                showSpeedControlButton(appliedPos);
            }
        }
        mSpeedSeekBar.adjustSpeedArea(appliedPos, playPos, isMoving, viewMode);
    }

    public void setViewMode(int viewMode) {
        if (mSpeedSeekBar != null) {
            mSpeedSeekBar.setViewMode(viewMode);
        }
    }

    /**
     * Returns -1 without a bar, which matches neither mode 1 nor mode 2, so the mode-gated bubble
     * logic stays inactive.
     */
    public int getViewMode() {
        if (mSpeedSeekBar != null) {
            return mSpeedSeekBar.getViewMode();
        }
        return -1;
    }

    public void setFullSlomoMode(boolean isFullSlomo) {
        if (mSpeedSeekBar != null) {
            mSpeedSeekBar.setFullSlomoMode(isFullSlomo);
        }
    }

    /**
     * Null-checked; does nothing before makeViews.
     */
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
     * Debounces the fade-out: removing any pending FADE_OUT first keeps at most one queued, so
     * bubbles close three seconds after the latest call. Example: calls at 0 ms and 2000 ms lead
     * to one fade-out at 5000 ms.
     */
    public void resetFadeoutTimer() {
        VLog.d(TAG, "resetFadeoutTimer");
        mFadeOutHandler.removeMessages(FADE_OUT);
        Message msg = mFadeOutHandler.obtainMessage(FADE_OUT);
        mFadeOutHandler.sendMessageDelayed(msg, DEFAULT_TIMEOUT);
    }
}
