/*
 * Hosts a custom speed seek bar together with two floating bubble views that let the user pick a
 * speed for the first or second speed area. makeViews must run first: it builds both bubbles from
 * VESpeedControlButtonMaker using one list of supported speeds, then creates the seek bar, wires
 * its change listener and adds it to the layout. When a thumb is dragged or a speed area is
 * touched, the inner listener shows the matching bubble, hides the other, places it above the
 * thumb within the layout's bounds and forwards the event to the external listener. Picking a
 * speed in a bubble writes it into the seek bar, asks the bar to notify, and resets the bubbles.
 * Most public setters delegate to the seek bar, so they also depend on makeViews having run.
 */
package com.lge.videostudio.fragment.gadget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lge.videostudio.R;
import com.lge.videostudio.fragment.gadget.VESpeedSeekBar.ORDER;
import com.lge.videostudio.fragment.gadget.VESpeedSeekBar.OnSpeedSeekBarChangeListener;
import com.lge.videostudio.fragment.gadget.VESpeedSeekBar.SPEED_AREA_NUM;
import com.lge.videostudio.fragment.gadget.VESpeedSeekBar.Thumb;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;

import java.util.ArrayList;

public class VESpeedSeekBarLayout extends RelativeLayout {

	public static final String TAG = "VESpeedSeekBarLayout";

	/**
	 * Bubble views for the first and second speed areas. They are replaced when reset or
	 * refreshed, so the makers are kept to rebuild them.
	 */
	private ViewGroup mSpeedControlButtonView1;
	private ViewGroup mSpeedControlButtonView2;
	private VESpeedControlButtonMaker mSpeedControlButtonMaker1;
	private VESpeedControlButtonMaker mSpeedControlButtonMaker2;
	private VESpeedSeekBar mSpeedSeekBar;

	private Context mContext;
	/**
	 * Last dragged thumb, or the start thumb of a touched area. onLayout uses it to re-place the
	 * bubbles, and it stays null until the first interaction, which makes onLayout skip.
	 */
	private Thumb mLastFocusedThumb;

	/**
	 * Added to each bubble's top Y, so the bubble's bottom edge sits this many pixels below the
	 * seek bar's top edge.
	 */
	private float mBubbleBottomMargin;
	private float mSideBarPadding_land;
	private float mSideBarPadding_port;
	/**
	 * Padding for the current orientation, copied from the landscape or portrait value and applied
	 * as both the left and right margin of the seek bar.
	 */
	private float mSideBarPadding;
	/**
	 * Read from the layout's styled attributes (default 0) and passed into the seek bar's
	 * constructor. The single-argument constructor leaves it at 0.
	 */
	private float mSpeedSeekbarBottomMargin;
	private VESpeedSeekBar.OnSpeedSeekBarChangeListener mListener;
	/**
	 * Kept so that orientation changes can update the seek bar's margins in place instead of
	 * rebuilding it.
	 */
	private RelativeLayout.LayoutParams mSpeedSeekBarparams;
	private int mNotchDirection = 0;;
	private ArrayList<Integer> mSupportedSpeedArr;
	/**
	 * Fixed child view ids. The seek bar's layout rules refer to the first button id and the icon
	 * id, and the bubble click listener uses the button ids to choose which speed area to change.
	 */
	private static final int ID_SPEED_BUTTON_1 = 101;
	private static final int ID_SPEED_BUTTON_2 = 102;
	private static final int ID_SPEED_SEEKBAR = 103;
	private static final int ID_SPEED_ICON = 104;

	public VESpeedSeekBarLayout(Context context) {
		super(context);
		mContext = context;
	}

	public VESpeedSeekBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;

		// Index 0 is the first attribute of the VESpeedSeekBarLayout styleable. The array is
		// recycled in finally so it is released even if reading fails.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.VESpeedSeekBarLayout, 0, 0);
		try {
			mSpeedSeekbarBottomMargin = a.getDimension(0, 0);
		} finally {
			a.recycle();
		}
	}

	public VESpeedSeekBarLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.mContext = context;

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.VESpeedSeekBarLayout, 0, 0);
		try {
			mSpeedSeekbarBottomMargin = a.getDimension(0, 0);
		} finally {
			a.recycle();
		}
	}

	/**
	 * Reapplies the orientation's side padding after a configuration change. It relies on
	 * makeViews having run, because the layout params are created there.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			mSideBarPadding = mSideBarPadding_land;
		else
			mSideBarPadding = mSideBarPadding_port;

		// setLayoutParams is called again with the same object so that the changed margins trigger
		// a new layout pass.
		mSpeedSeekBarparams.setMargins((int) mSideBarPadding, 0,
				(int) mSideBarPadding, 0);
		mSpeedSeekBar
				.setLayoutParams(mSpeedSeekBarparams);
	}

	/**
	 * Bubbles are added before the seek bar, so the bar is drawn above them. The bar's BELOW rule
	 * refers to the first bubble's id.
	 */
	public void makeViews(int totalTimeMs, int rangeMax,
			SPEED_AREA_NUM speedAreaNum, int initialSpeed, String filePath) {
		makeSpeedControlButton(totalTimeMs, initialSpeed, filePath);

		makeSpeedSeekbar(rangeMax, speedAreaNum);

	}

	private void makeSpeedControlButton(int totalTimeMs, int initialSpeed,
			String filePath) {
		RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// One supported-speed list is shared by both makers, so both bubbles offer the same
		// choices.
		mSupportedSpeedArr = VEUtils.getSupportedSpeed(mContext, totalTimeMs,
				initialSpeed, filePath);
		mBubbleBottomMargin = mContext.getResources().getDimension(
				R.dimen.speed_bar_bubble_bottom_margin);

		mSpeedControlButtonMaker1 = new VESpeedControlButtonMaker(mContext,
				ID_SPEED_BUTTON_1, mSpeedButtonListener, mSupportedSpeedArr);
		mSpeedControlButtonMaker2 = new VESpeedControlButtonMaker(mContext,
				ID_SPEED_BUTTON_2, mSpeedButtonListener, mSupportedSpeedArr);
		mSpeedControlButtonView1 = mSpeedControlButtonMaker1.getResultView();
		mSpeedControlButtonView2 = mSpeedControlButtonMaker2.getResultView();
		// Bubbles start invisible and only appear when a thumb is dragged or a speed area is
		// touched.
		if (mSpeedControlButtonView1 != null) {
			mSpeedControlButtonView1.setVisibility(View.INVISIBLE);
		}

		if (mSpeedControlButtonView2 != null) {
			mSpeedControlButtonView2.setVisibility(View.INVISIBLE);
		}

		// Both bubbles share one WRAP_CONTENT params object. Their real position comes from setX
		// and setY, not from layout rules.
		if (mSpeedControlButtonView1 != null)
			addView(mSpeedControlButtonView1, buttonLayoutParams);
		if (mSpeedControlButtonView2 != null)
			addView(mSpeedControlButtonView2, buttonLayoutParams);


	}

	private void makeSpeedSeekbar(int rangeMax, SPEED_AREA_NUM speedAreaNum) {
		mSpeedSeekBar = new VESpeedSeekBar(mContext, mSpeedSeekbarBottomMargin);
		mSpeedSeekBar.setId(ID_SPEED_SEEKBAR);

		// Side padding is the bar's right-side margin for that orientation plus the seek bar's
		// left margin. Both variants are stored so onConfigurationChanged can switch between them
		// without reading resources again.
		mSideBarPadding_land = (mContext.getResources().getDimension(
				R.dimen.bar_right_side_margin_landscape) + mContext
				.getResources().getDimension(R.dimen.speed_seekbar_left_margin));
		mSideBarPadding_port = (mContext.getResources().getDimension(
				R.dimen.bar_right_side_margin_portrait) + mContext
				.getResources().getDimension(R.dimen.speed_seekbar_left_margin));

		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			mSideBarPadding = mSideBarPadding_land;
		else
			mSideBarPadding = mSideBarPadding_port;

		mSpeedSeekBarparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mSpeedSeekBarparams.addRule(RelativeLayout.BELOW, ID_SPEED_BUTTON_1);
		mSpeedSeekBarparams.addRule(RelativeLayout.END_OF, ID_SPEED_ICON);
		mSpeedSeekBarparams.setMargins((int) mSideBarPadding, 0,
				(int) mSideBarPadding, 0);

		// Thumb values run from 0 to rangeMax.
		mSpeedSeekBar.setRange(0, rangeMax);
		mSpeedSeekBar.setSpeedAreaNum(speedAreaNum);
		mSpeedSeekBar
				.setOnSpeedSeekBarChangeListener(new OnSpeedSeekBarChangeListener() {

					// Handles thumb events only; speed-area events fall through to the notch
					// check. A bubble is shown only when its area has nonzero length (start !=
					// end), and the other bubble is always hidden. The external listener is called
					// for every event, after the bubbles are handled.
					@Override
					public void onSpeedSeekBarValuesChanged(
							VESpeedSeekBar barLine, int startValue1,
							int endValue1, int splitValue, int startValue2,
							int endValue2, int focus, int notchValue,
							Thumb thumb, float positionOfLine) {

						if (!Thumb.FIRST_SPEED_AREA.equals(thumb)
								&& !Thumb.SECOND_SPEED_AREA.equals(thumb)) {
							mLastFocusedThumb = thumb;
							if (Thumb.START1.equals(thumb)
									|| Thumb.END1.equals(thumb)) {
								if ((startValue1 != endValue1)) {
									mSpeedControlButtonView1
											.setVisibility(View.VISIBLE);
								} else {
									mSpeedControlButtonView1
											.setVisibility(View.INVISIBLE);
								}
								mSpeedControlButtonView2
										.setVisibility(View.INVISIBLE);
								// The text flags are the opposite of the open bubble. The first
								// flag is false while bubble 1 is active, and the second flag is
								// false while bubble 2 is active.
								mSpeedSeekBar.setSpeedTextVisible(false, true);

								float leftXPosition1 = 0f;
								if (Thumb.START1.equals(thumb)) {
									// The bubble is centred on the thumb and clamped to [0, layout
									// right edge - bubble width]. For example, with width 1000,
									// getX 0, bubble 200 and bar X 40: a thumb at 950 gives
									// 950+40-100=890, which is clamped to 800; a thumb at 30 gives
									// -30, which is clamped to 0. The half width uses integer
									// division.
									leftXPosition1 = Math.min(
											getWidth()
													+ getX()
													- mSpeedControlButtonView1
															.getWidth(),
											Math.max(
													0f,
													barLine.getFirstStartX()
															+ mSpeedSeekBar
																	.getX()
															- mSpeedControlButtonView1
																	.getWidth()
															/ 2));
								} else {
									leftXPosition1 = Math.min(
											getWidth()
													+ getX()
													- mSpeedControlButtonView1
															.getWidth(),
											Math.max(
													0f,
													barLine.getFirstEndX()
															+ mSpeedSeekBar
																	.getX()
															- mSpeedControlButtonView1
																	.getWidth()
															/ 2));
								}
								// Lifts the bubble by its own height so it sits above the bar,
								// then lowers it by mBubbleBottomMargin.
								float topYPosition1 = mSpeedSeekBar
										.getY()
										- mSpeedControlButtonView1.getHeight()
										+ mBubbleBottomMargin;

								mSpeedControlButtonView1.setX(leftXPosition1);
								mSpeedControlButtonView1.setY(topYPosition1);
							} else if (Thumb.START2.equals(thumb)
									|| Thumb.END2.equals(thumb)) {
								if ((startValue2 != endValue2)) {
									mSpeedControlButtonView2
											.setVisibility(View.VISIBLE);
								} else {
									mSpeedControlButtonView2
											.setVisibility(View.INVISIBLE);
								}
								mSpeedControlButtonView1
										.setVisibility(View.INVISIBLE);
								mSpeedSeekBar.setSpeedTextVisible(true, false);

								float leftXPosition2 = 0f;
								if (Thumb.START2.equals(thumb)) {
									leftXPosition2 = Math.min(
											getWidth()
													+ getX()
													- mSpeedControlButtonView2
															.getWidth(),
											Math.max(
													0f,
													barLine.getSecondStartX()
															+ mSpeedSeekBar
																	.getX()
															- mSpeedControlButtonView2
																	.getWidth()
															/ 2));
								} else {
									leftXPosition2 = Math.min(
											getWidth()
													+ getX()
													- mSpeedControlButtonView2
															.getWidth(),
											Math.max(
													0f,
													barLine.getSecondEndX()
															+ mSpeedSeekBar
																	.getX()
															- mSpeedControlButtonView2
																	.getWidth()
															/ 2));
								}
								float topYPosition2 = mSpeedSeekBar
										.getY()
										- mSpeedControlButtonView2.getHeight()
										+ mBubbleBottomMargin;

								mSpeedControlButtonView2.setX(leftXPosition2);
								mSpeedControlButtonView2.setY(topYPosition2);

							}
						}
						// A speed area was touched: hide the bubbles when a notch value is set
						else if (notchValue != 0) {
							hideSpeedControlButton();
						}
						if (mListener != null) {
							mListener.onSpeedSeekBarValuesChanged(barLine,
									startValue1, endValue1, splitValue,
									startValue2, endValue2, focus, notchValue,
									thumb, positionOfLine);
						}
					}

					// When the first area is touched, its bubble is anchored at the area's start
					// X, and START1 is recorded so that onLayout keeps the bubble there on later
					// layouts.
					@Override
					public void onFirstSpeedControlAreaTouched() {
						float leftXPosition1 = Math
								.min(getWidth() + getX()
										- mSpeedControlButtonView1.getWidth(),
										Math.max(
												0f,
												mSpeedSeekBar.getFirstStartX()
														+ mSpeedSeekBar.getX()
														- mSpeedControlButtonView1
																.getWidth() / 2));
						float topYPosition1 = mSpeedSeekBar.getY()
								- mSpeedControlButtonView1.getHeight()
								+ mBubbleBottomMargin;

						mSpeedControlButtonView1.setX(leftXPosition1);
						mSpeedControlButtonView1.setY(topYPosition1);
						mSpeedControlButtonView1.setVisibility(View.VISIBLE);
						mSpeedControlButtonView2.setVisibility(View.INVISIBLE);
						mSpeedSeekBar.setSpeedTextVisible(false, true);

						mLastFocusedThumb = Thumb.START1;
						if (mListener != null) {
							mListener.onFirstSpeedControlAreaTouched();
						}

					}

					// Mirrors the first-area handler for bubble 2, anchoring it at the second
					// area's start X and recording START2.
					@Override
					public void onSecondSpeedControlAreaTouched() {
						float leftXPosition1 = Math
								.min(getWidth() + getX()
										- mSpeedControlButtonView2.getWidth(),
										Math.max(
												0f,
												mSpeedSeekBar.getSecondStartX()
														+ mSpeedSeekBar.getX()
														- mSpeedControlButtonView2
																.getWidth() / 2));
						float topYPosition1 = mSpeedSeekBar.getY()
								- mSpeedControlButtonView2.getHeight()
								+ mBubbleBottomMargin;

						mSpeedControlButtonView2.setX(leftXPosition1);
						mSpeedControlButtonView2.setY(topYPosition1);
						mSpeedControlButtonView1.setVisibility(View.INVISIBLE);
						mSpeedControlButtonView2.setVisibility(View.VISIBLE);
						mSpeedSeekBar.setSpeedTextVisible(true, false);

						mLastFocusedThumb = Thumb.START2;
						if (mListener != null) {
							mListener.onSecondSpeedControlAreaTouched();
						}

					}
				});
		addView(mSpeedSeekBar, mSpeedSeekBarparams);
	}

	public VESpeedSeekBar getSpeedSeekbar() {
		return mSpeedSeekBar;
	}

	/**
	 * When either bubble is visible, each one is replaced with a fresh view from its maker and
	 * re-added invisible. bringToFront restores the seek bar above the re-added bubbles. Speed
	 * text for both areas is turned back on even when no bubble was showing. mLastFocusedThumb is
	 * kept, so onLayout still moves the hidden bubbles.
	 */
	public void hideSpeedControlButton() {
		if (isBubbleShowing()) {
			RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			if (mSpeedControlButtonView1 != null) {
				removeView(mSpeedControlButtonView1);
				mSpeedControlButtonView1 = mSpeedControlButtonMaker1
						.resetView();
				addView(mSpeedControlButtonView1, buttonLayoutParams);
				mSpeedControlButtonView1.setVisibility(View.INVISIBLE);
			}
			if (mSpeedControlButtonView2 != null) {
				removeView(mSpeedControlButtonView2);
				mSpeedControlButtonView2 = mSpeedControlButtonMaker2
						.resetView();
				addView(mSpeedControlButtonView2, buttonLayoutParams);
				mSpeedControlButtonView2.setVisibility(View.INVISIBLE);
			}
			mSpeedSeekBar.bringToFront();
			mSpeedSeekBar.removeThumbFocus();
		}
		mSpeedSeekBar.setSpeedTextVisible(true, true);
	}

	/**
	 * True when at least one existing bubble is VISIBLE. Bubbles that are null or INVISIBLE count
	 * as not showing.
	 */
	public boolean isBubbleShowing() {
		if ((mSpeedControlButtonView1 != null && mSpeedControlButtonView1
				.getVisibility() == View.VISIBLE)
				|| (mSpeedControlButtonView2 != null && mSpeedControlButtonView2
						.getVisibility() == View.VISIBLE))
			return true;
		else
			return false;

	}

	public void setOnSpeedSeekBarChangeListener(
			VESpeedSeekBar.OnSpeedSeekBarChangeListener listener) {
		this.mListener = listener;
	}

	/**
	 * Locking also dims the bar to half alpha; unlocking restores full opacity.
	 */
	public void setSpeedBarLock(boolean lock) {
		mSpeedSeekBar.setLock(lock);

		if (lock) {
			mSpeedSeekBar.setAlpha(0.5f);
		} else {
			mSpeedSeekBar.setAlpha(1f);
		}
	}

	public void setSpeedBarStateWhileTrimAnim(boolean isTrimAnimShowing) {
		mSpeedSeekBar.setTrimAnimShowing(isTrimAnimShowing);
	}

	public void setRange(int min, int max) {
		mSpeedSeekBar.setRange(min, max);
	}

	public void setSpeedPosition(int startValue1, int endValue1,
			int startValue2, int endValue2) {
		mSpeedSeekBar.setSpeedPosition(startValue1, endValue1, startValue2,
				endValue2);
	}

	/**
	 * After every layout, both bubbles are moved back above the last focused thumb, because thumb
	 * X positions can change with the bar's width. It exits until both bubbles exist and some
	 * thumb has been focused.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		if (mSpeedControlButtonView1 == null
				|| mSpeedControlButtonView2 == null || mLastFocusedThumb == null) {
			return;
		}

		// Keep the bubbles above the last focused thumb
		float leftXPosition = 0f;
		if (Thumb.START1.equals(mLastFocusedThumb)) {
			leftXPosition = Math.min(
					getWidth() + getX() - mSpeedControlButtonView1.getWidth(),
					Math.max(
							0f,
							mSpeedSeekBar.getFirstStartX()
									+ mSpeedSeekBar.getX()
									- mSpeedControlButtonView1.getWidth() / 2));
		} else if (Thumb.END1.equals(mLastFocusedThumb)) {
			leftXPosition = Math.min(
					getWidth() + getX() - mSpeedControlButtonView1.getWidth(),
					Math.max(
							0f,
							mSpeedSeekBar.getFirstEndX() + mSpeedSeekBar.getX()
									- mSpeedControlButtonView1.getWidth() / 2));
		} else if (Thumb.START2.equals(mLastFocusedThumb)) {
			leftXPosition = Math.min(
					getWidth() + getX() - mSpeedControlButtonView1.getWidth(),
					Math.max(
							0f,
							mSpeedSeekBar.getSecondStartX()
									+ mSpeedSeekBar.getX()
									- mSpeedControlButtonView1.getWidth() / 2));
		} else if (Thumb.END2.equals(mLastFocusedThumb)) {
			leftXPosition = Math.min(
					getWidth() + getX() - mSpeedControlButtonView1.getWidth(),
					Math.max(
							0f,
							mSpeedSeekBar.getSecondEndX()
									+ mSpeedSeekBar.getX()
									- mSpeedControlButtonView1.getWidth() / 2));
		}
		// Y is computed for each bubble from its own height, while both bubbles share the one X
		// computed above.
		float topYPosition1 = mSpeedSeekBar.getY()
				- mSpeedControlButtonView1.getHeight() + mBubbleBottomMargin;
		float topYPosition2 = mSpeedSeekBar.getY()
				- mSpeedControlButtonView2.getHeight() + mBubbleBottomMargin;

		mSpeedControlButtonView1.setX(leftXPosition);
		mSpeedControlButtonView2.setX(leftXPosition);

		mSpeedControlButtonView1.setY(topYPosition1);
		mSpeedControlButtonView2.setY(topYPosition2);
	}

	public void doRecycle() {
		mSpeedSeekBar.doRecycle();
	}

	/**
	 * Updates both the bar and the first bubble's maker, so the bubble's current choice matches
	 * the bar. setSecondSpeed does the same for the second area.
	 */
	public void setFirstSpeed(int initialSpeed) {
		mSpeedSeekBar.setSpeed(ORDER.FIRST, initialSpeed);
		if (mSpeedControlButtonMaker1 != null) {
			mSpeedControlButtonMaker1.setSpeed(initialSpeed);
		}
	}

	public void setSecondSpeed(int secondSpeed) {
		mSpeedSeekBar.setSpeed(ORDER.SECOND, secondSpeed);
		if (mSpeedControlButtonMaker2 != null) {
			mSpeedControlButtonMaker2.setSpeed(secondSpeed);
		}

	}

	public void setFocus(int focus) {
		mSpeedSeekBar.setFocus(focus);

	}

	public void setNotchValue(int notchValue) {
		mNotchDirection = notchValue;

	}

	/**
	 * Maps the clicked bubble's id to ORDER.FIRST or ORDER.SECOND. The order is: store the speed
	 * in the bar, have the bar notify its listener, then hide and reset both bubbles.
	 */
	private VESpeedControlButtonMaker.OnSpeedButtonClickedListener mSpeedButtonListener = new VESpeedControlButtonMaker.OnSpeedButtonClickedListener() {

		@Override
		public void onButtonClicked(int speedButtonId, int speed) {
			ORDER which = null;
			switch (speedButtonId) {
			case ID_SPEED_BUTTON_1:
				which = ORDER.FIRST;
				break;
			case ID_SPEED_BUTTON_2:
				which = ORDER.SECOND;
				break;
			}
			mSpeedSeekBar.setSpeed(which, speed);
			mSpeedSeekBar.requestNotify();
			hideSpeedControlButton();
		}
	};

	/**
	 * Rebuilds both bubbles for a new total time, initial speed or file, which re-fetches the
	 * supported speeds. The bar is then brought to the front, its thumb focus is cleared and both
	 * speed texts are shown again.
	 */
	public void refreshControlButton(int totalTimeMs, int initialSpeed,
			String filePath) {
		VLog.d(TAG);

		if (mSpeedControlButtonView1 != null) {
			removeView(mSpeedControlButtonView1);
			mSpeedControlButtonView1 = null;
		}
		if (mSpeedControlButtonMaker2 != null) {
			removeView(mSpeedControlButtonView2);
			mSpeedControlButtonView2 = null;
		}

		makeSpeedControlButton(totalTimeMs, initialSpeed, filePath);
		mSpeedSeekBar.bringToFront();
		mSpeedSeekBar.removeThumbFocus();
		mSpeedSeekBar.setSpeedTextVisible(true, true);
	}
}
