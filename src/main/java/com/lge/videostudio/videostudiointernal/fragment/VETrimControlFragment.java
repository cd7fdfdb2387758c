/*
 * Adds trim-editing controls on top of VETrimBaseFragment. It inflates a floating bubble with
 * trim, cancel and delete actions, places it over the focused start or end thumb of the trim seek
 * bar, and forwards seek bar and button events to mCallback. setViews registers a global-layout
 * listener that re-anchors the bubble on each layout pass to the last focused thumb, and that
 * thumb is saved and restored under "bubble_thumb". setTrimMode only touches the bubble after
 * setViews has set mIsSetViewComplete. The save and reset buttons follow the clip-edited flag in
 * the trim bar info.
 */
package com.lge.videostudio.videostudiointernal.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.TextViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.videostudio.R;
import com.lge.videostudio.util.MltUtil;
import com.lge.videostudio.util.VESettings;
import com.lge.videostudio.videostudiointernal.VInternalLog;
import com.lge.videostudio.videostudiointernal.engine.VEThumbnailData;
import com.lge.videostudio.videostudiointernal.engine.data.VEEditData;
import com.lge.videostudio.videostudiointernal.fragment.gadget.VEPinchScrollView;
import com.lge.videostudio.videostudiointernal.fragment.gadget.VETrimSeekBar;

import java.util.ArrayList;

public class VETrimControlFragment extends VETrimBaseFragment {
	public static final String TAG = "VETrimControlFragment";

	private View mTrimButton;
	private TextView mTrimOkButton;
	private TextView mTrimCancelButton;
	private TextView mTrimDeleteButton;
	public static final String TAG_RESET_DIALOG_FRAGMENT = "VETrimResetWarningDialogFragment";
	private VETrimResetWarningDialogFragment mResetDialogFragment;

	/**
	 * Thumb the bubble last attached to. setBubblePosition falls back to it when no START or END
	 * thumb is passed, and it survives recreation through the saved instance state.
	 */
	private VETrimSeekBar.Thumb mLastFocusedTrimThumb;

	/**
	 * mEditData is read by refreshButtonEnabled, setTrimMode and the listeners, so it must be set
	 * before setViews runs.
	 */
	public VETrimControlFragment(VEEditData ved) {
		mEditData = ved;
	}

	public VETrimControlFragment() {
		super();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		VInternalLog.d(TAG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The dialog and both listeners are created here, before super.onCreateView builds the
		// views.
		mResetDialogFragment = new VETrimResetWarningDialogFragment();
		initListener();

		// Restoring the thumb lets the first global-layout pass put the bubble back over the same
		// thumb after recreation.
		if (savedInstanceState != null && savedInstanceState.containsKey("bubble_thumb")) {
			mLastFocusedTrimThumb = (VETrimSeekBar.Thumb) savedInstanceState.getSerializable("bubble_thumb");
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initViews(ViewGroup viewGroup) {
		super.initViews(viewGroup);

		addBubble();
	}

	/**
	 * Hides the bubble by replacing it: the old view is removed and addBubble inflates a new one
	 * that starts INVISIBLE.
	 */
	private void resetTrimBubble() {
		mControllerLayout.removeView(mTrimButton);
		addBubble();
	}

	/**
	 * Inflated with a null root, so its size comes from the WRAP_CONTENT params given to addView.
	 * Every call also rebinds the three button fields and their click listener to the new views.
	 */
	private void addBubble() {
		RelativeLayout.LayoutParams bubblelayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		mTrimButton = getActivity().getLayoutInflater().inflate(R.layout.ve_trim_bubble_internal, null);

		mTrimOkButton = (TextView) mTrimButton.findViewById(R.id.trim_bubble_trim);
		if (VESettings.IS_DEVICE_TABLET) {
			TextViewCompat.setTextAppearance(mTrimOkButton, R.style.vs_bubble_nor_t);
		}

		mTrimCancelButton = (TextView) mTrimButton.findViewById(R.id.trim_bubble_cancel);
		if (VESettings.IS_DEVICE_TABLET) {
			TextViewCompat.setTextAppearance(mTrimCancelButton, R.style.vs_bubble_nor_t);
		}

		mTrimDeleteButton = (TextView) mTrimButton.findViewById(R.id.trim_bubble_delete);
		if (VESettings.IS_DEVICE_TABLET) {
			TextViewCompat.setTextAppearance(mTrimDeleteButton, R.style.vs_bubble_nor_t);
		}

		mTrimOkButton.setOnClickListener(mClickListener);
		mTrimCancelButton.setOnClickListener(mClickListener);
		mTrimDeleteButton.setOnClickListener(mClickListener);

		// Stays hidden until trim mode or setExpand makes it visible.
		mTrimButton.setVisibility(View.INVISIBLE);
		mControllerLayout.addView(mTrimButton, bubblelayoutParams);

		// Moving the pinch layout to the end of the child list draws it above the newly added
		// bubble.
		mControllerLayout.bringChildToFront(mPinchviewTotalLayout);
	}

	@Override
	protected void setViews() {
		super.setViews();

		// Runs on every layout pass of the pinch layout. This keeps the bubble over the last
		// focused thumb when sizes or positions change.
		mPinchviewTotalLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						setBubblePosition(mLastFocusedTrimThumb, mPinchScrollView.getTrimBar());
					}
				});

		mResolutionBtn.setVisibility(View.GONE);
		refreshButtonEnabled();

		// The flag must be set before setTrimMode, or that call would skip the bubble and
		// save-button updates. The call then applies the trim state already held in mIsTrimming.
		mIsSetViewComplete = true;

		setTrimMode(mIsTrimming);
	}

	@Override
	public void setupViews(VEEditData ved) {
		super.setupViews(ved);

		refreshButtonEnabled();
	}

	@Override
	public void refreshButtonEnabled() {
		// Focusability mirrors enabled state, so disabled buttons are also skipped by focus
		// navigation.
		final boolean isClipEdited = mEditData.getTrimBarInfo().getIsClipEdited();

		mTrimSaveBtn.setEnabled(isClipEdited);
		mTrimSaveBtn.setFocusable(isClipEdited);
		mResetBtn.setEnabled(isClipEdited);
		mResetBtn.setFocusable(isClipEdited);
	}

	@Override
	public void setTrimMode(boolean enable) {
		super.setTrimMode(enable);
		if (mIsSetViewComplete) {
			// Save is disabled while trimming, even for an edited clip. For example, enable=true
			// gives false, and enable=false with an edited clip gives true.
			mTrimSaveBtn.setEnabled(!enable && mEditData.getTrimBarInfo().getIsClipEdited());
			if (enable) {
				mTrimButton.setVisibility(View.VISIBLE);
			} else {
				// Leaving trim mode rebuilds the bubble in its hidden state.
				resetTrimBubble();
			}
			mTrimSaveBtn.setFocusable(mTrimSaveBtn.isEnabled());
		}

	}

	@Override
	public void setExpand(boolean isExpand, int centerTime, ArrayList<VEThumbnailData> thumbnailData,
			final VETrimSeekBar.Thumb focusedThumb, int[] positions) {
		super.setExpand(isExpand, centerTime, thumbnailData, focusedThumb, positions);

		// The bubble is only made visible here. Its position is applied later, when the pinch
		// scroll view reports the expand is done.
		if (mIsTrimming) {
			mTrimButton.setVisibility(View.VISIBLE);
		}

		mPinchScrollView.setExpand(isExpand, centerTime, thumbnailData, new VEPinchScrollView.onExpandDoneListener() {
			@Override
			public void onExpandDone(VETrimSeekBar trimSeekBar) {
				setBubblePosition(focusedThumb, trimSeekBar);
			}

		}, positions, focusedThumb);
	}

	/**
	 * Picks the anchor x in order of preference: the passed thumb (which also becomes the last
	 * focused one), then the last focused thumb, then 0. The bubble is centred on x and clamped to
	 * [0, pinch right edge − bubble width]. For example, x=500, width 200, pinch width 1000 at x
	 * 40 gives min(max(400,0), 840) = 400. Its bottom overlaps the pinch layout top by 20% of its
	 * height: top 300 and height 100 give y = 220.
	 */
	private void setBubblePosition(VETrimSeekBar.Thumb focusedThumb, VETrimSeekBar trimSeekBar) {
		float valueX = 0;

		if (trimSeekBar != null) {
			if (VETrimSeekBar.Thumb.START.equals(focusedThumb)) {
				mLastFocusedTrimThumb = VETrimSeekBar.Thumb.START;

				valueX = trimSeekBar.getStartValueXForBubble() + trimSeekBar.getX();

				// In expand mode, a thumb left of the seek bar origin or past the pinch view's
				// right edge hides the bubble. The else branch only moves it and does not make it
				// visible.
				if (mIsExpandMode && (valueX < trimSeekBar.getX() || (valueX > (mPinchScrollView.getWidth() + mPinchScrollView
						.getX())))) {
					mTrimButton.setVisibility(View.INVISIBLE);
				} else {
					mTrimButton.setX(Math.min(Math.max(valueX - (mTrimButton.getWidth() / 2), 0), (mPinchScrollView
							.getWidth() + mPinchScrollView.getX()) - mTrimButton.getWidth()));
					mTrimButton.setY(mPinchviewTotalLayout.getY() - mTrimButton.getHeight() + (float) (mTrimButton
							.getHeight() * 0.2));

				}
			} else if (VETrimSeekBar.Thumb.END.equals(focusedThumb)) {
				mLastFocusedTrimThumb = VETrimSeekBar.Thumb.END;

				valueX = trimSeekBar.getEndValueXForBubble() + trimSeekBar.getX();

				if (mIsExpandMode && (valueX < trimSeekBar.getX() || (valueX > (mPinchScrollView.getWidth() + mPinchScrollView
						.getX())))) {
					mTrimButton.setVisibility(View.INVISIBLE);
				} else {
					mTrimButton.setX(Math.min(Math.max(valueX - (mTrimButton.getWidth() / 2), 0), (mPinchScrollView
							.getWidth() + mPinchScrollView.getX()) - mTrimButton.getWidth()));
					mTrimButton.setY(mPinchviewTotalLayout.getY() - mTrimButton.getHeight() + (float) (mTrimButton
							.getHeight() * 0.2));
				}
			} else if (VETrimSeekBar.Thumb.START.equals(mLastFocusedTrimThumb)) {
				valueX = trimSeekBar.getStartValueXForBubble() + trimSeekBar.getX();

				if (mIsExpandMode && (valueX < trimSeekBar.getX() || (valueX > (mPinchScrollView.getWidth() + mPinchScrollView
						.getX())))) {
					mTrimButton.setVisibility(View.INVISIBLE);
				} else {
					mTrimButton.setX(Math.min(Math.max(valueX - (mTrimButton.getWidth() / 2), 0), (mPinchScrollView
							.getWidth() + mPinchScrollView.getX()) - mTrimButton.getWidth()));
					mTrimButton.setY(mPinchviewTotalLayout.getY() - mTrimButton.getHeight() + (float) (mTrimButton
							.getHeight() * 0.2));
				}
			} else if (VETrimSeekBar.Thumb.END.equals(mLastFocusedTrimThumb)) {
				valueX = trimSeekBar.getEndValueXForBubble() + trimSeekBar.getX();

				if (mIsExpandMode && (valueX < trimSeekBar.getX() || (valueX > (mPinchScrollView.getWidth() + mPinchScrollView
						.getX())))) {
					mTrimButton.setVisibility(View.INVISIBLE);
				} else {
					mTrimButton.setX(Math.min(Math.max(valueX - (mTrimButton.getWidth() / 2), 0), (mPinchScrollView
							.getWidth() + mPinchScrollView.getX()) - mTrimButton.getWidth()));
					mTrimButton.setY(mPinchviewTotalLayout.getY() - mTrimButton.getHeight() + (float) (mTrimButton
							.getHeight() * 0.2));
				}
			} else {
				// No thumb focused yet: position from x = 0
				if (mIsExpandMode && (valueX < trimSeekBar.getX() || (valueX > (mPinchScrollView.getWidth() + mPinchScrollView
						.getX())))) {
					mTrimButton.setVisibility(View.INVISIBLE);
				} else {
					mTrimButton.setX(Math.min(Math.max(valueX - (mTrimButton.getWidth() / 2), 0), (mPinchScrollView
							.getWidth() + mPinchScrollView.getX()) - mTrimButton.getWidth()));
					mTrimButton.setY(mPinchviewTotalLayout.getY() - mTrimButton.getHeight() + (float) (mTrimButton
							.getHeight() * 0.2));
				}
			}

			// The seek bar is told which thumb the bubble marks only while the bubble is shown.
			if (mTrimButton.getVisibility() == View.VISIBLE) {
				trimSeekBar.setBubbleFocusedThumb(mLastFocusedTrimThumb);
			}
		}
	}

	@Override
	public void setDeleteButtonEnabled(boolean bEnable) {
		mTrimDeleteButton.setEnabled(bEnable);
	}

	@Override
	public void setFocus(int id) {
		super.setFocus(id);
	}

	private void initListener() {
		// For start, end and range changes, mode 0 resets focus and any other mode moves the
		// bubble to the changed thumb. Every event is still forwarded to mCallback.
		mTrimSeekBarListener = new VETrimSeekBar.OnTrimSeekBarChangeListener() {
			@Override
			public void onTrimSeekBarStartChanged(VETrimSeekBar trimSeekBar, int start, int last, int mode,
					float manualValue, boolean bFromUser) {
				if (mode == 0) {
					setFocus(0);
				} else {
					setBubblePosition(VETrimSeekBar.Thumb.START, trimSeekBar);
				}

				mCallback.onTrimSeekbarStartChanged(start, last, mode, manualValue, bFromUser);
			}

			@Override
			public void onTrimSeekBarEndChanged(VETrimSeekBar trimSeekBar, int end, int last, int mode,
					float manualValue, boolean bFromUser) {
				if (mode == 0) {
					setFocus(0);
				} else {
					setBubblePosition(VETrimSeekBar.Thumb.END, trimSeekBar);
				}

				mCallback.onTrimSeekbarEndChanged(end, last, mode, manualValue, bFromUser);
			}

			@Override
			public void onTrimSeekBarPlayChanged(VETrimSeekBar trimSeekBar, int play, int mode, float manualValue,
					boolean bFromUser) {
				if (mode == 0) {
					setFocus(0);
				}

				mCallback.onTrimSeekbarPlayChanged(play, mode, manualValue, bFromUser);
			}

			@Override
			public void onTrimSeekBarLongPressed(VETrimSeekBar trimSeekBar, boolean bFromUser,
					VETrimSeekBar.Thumb targetThumb, int pos, boolean bAdded) {
				// Focus is always reset. The long press is forwarded, and the bubble moved, only
				// when the trimmed duration exceeds 10000.
				int totalTime = mEditData.getTrimBarInfo().getTrimmedDuration();
				VInternalLog.d(TAG, "getTotalTime:" + totalTime);
				setFocus(0);
				if (totalTime > 10000) {
					mCallback.onTrimSeekbarLongPressed(bFromUser, targetThumb, pos, bAdded);
					setBubblePosition(targetThumb, trimSeekBar);
				}
			}

			@Override
			public void onTrimSeekBarRangeChanged(VETrimSeekBar trimSeekbar, int left, int right, int mode,
					float manualValue, VETrimSeekBar.Thumb focusedValue) {
				if (mode == 0) {
					setFocus(0);
				} else {
					setBubblePosition(focusedValue, trimSeekbar);
				}

				mCallback.onTrimSeekbarRangeChanged(left, right, mode, manualValue);
			}

			@Override
			public void onTrimThumbnailBarReadyToDraw() {
				mCallback.onTrimThumbnailBarReadyToDraw();
			}

			@Override
			public void onTrimSeekBarRangeTouched(int pos) {
				setFocus(0);
				mCallback.onTrimSeekbarRangeTouched(pos);
			}
		};

		mClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.trim_area_save) {
					mCallback.onSaveClicked();
				} else if (id == R.id.trim_bubble_cancel) {
					// Cancel puts the trim bar back at the stored front and rear positions. It
					// passes 0 to onCancelClicked, where the area cancel button passes 1, then
					// leaves trim mode, which hides the bubble.
					mPinchScrollView.setTrimBarClear(new int[] { mEditData.getTrimBarInfo().getFrontTrimPos(),
							mEditData.getTrimBarInfo().getRearTrimPos() });
					mCallback.onCancelClicked(0);
					setTrimMode(false);
				} else if (id == R.id.trim_bubble_trim) {
					// The bubble is hidden before the trim animation starts, and onTrimOKClicked
					// waits until the animation ends.
					resetTrimBubble();

					Animation.AnimationListener aniListener = new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							mCallback.onTrimOKClicked();
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					};

					mPinchScrollView.doTrimAnimation(aniListener, true);

					MltUtil.sendIntent(getActivity().getApplicationContext(), "VideoStudio_Trim_Ok");
				} else if (id == R.id.trim_bubble_delete) {
					mCallback.onTrimCenterButtonClicked();
				} else if (id == R.id.trim_area_cancel) {
					mCallback.onCancelClicked(1);
				} else if (id == R.id.trim_area_play_pause) {
					mCallback.onPlayPauseButtonClicked();
				} else if (id == R.id.trim_reset_btn) {
					// The warning dialog is shown unless the "reset_warning_popup_value"
					// preference is true or the dialog is already added, which prevents a second
					// show. Otherwise the reset goes straight to mCallback.
					final SharedPreferences prefs = getActivity().getSharedPreferences(
							"com.lge.videostudio_preferences", Activity.MODE_PRIVATE);
					if (prefs.getBoolean("reset_warning_popup_value", false) == false
							&& mResetDialogFragment != null && !mResetDialogFragment.isAdded()) {
						if (getActivity() != null) {
							mResetDialogFragment.show(getActivity().getSupportFragmentManager(),
									TAG_RESET_DIALOG_FRAGMENT);
						} else {
							VInternalLog.d(TAG, "activity null");
						}
					} else {
						mCallback.onTrimResetButtonClicked();
					}

					// A failure while sending the log intent is caught and logged, so it cannot
					// break the reset click.
					try {
						MltUtil.sendIntent(getActivity().getApplicationContext(), "VideoStudio_Reset");
					} catch (Exception e) {
						VInternalLog.e(TAG, "mlt log error");
					}

				}
			}
		};
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Read back in onCreateView under the same key.
		outState.putSerializable("bubble_thumb", mLastFocusedTrimThumb);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
		super.onMultiWindowModeChanged(isInMultiWindowMode);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
}
