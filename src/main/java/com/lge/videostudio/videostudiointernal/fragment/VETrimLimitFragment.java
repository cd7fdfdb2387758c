/*
 * Provides a restricted trim screen on VETrimBaseFragment with no floating bubble. Save is
 * relabelled as done and reset is hidden. The resolution button appears only when more than one
 * output resolution is offered. Trim mode starts on its own when the requested duration is shorter
 * than the original video. Seek bar and button events go straight to mCallback, and focus is reset
 * on mode 0 events.
 */
package com.lge.videostudio.videostudiointernal.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lge.videostudio.R;
import com.lge.videostudio.videostudiointernal.VInternalLog;
import com.lge.videostudio.videostudiointernal.engine.VEThumbnailData;
import com.lge.videostudio.videostudiointernal.engine.data.VEEditData;
import com.lge.videostudio.videostudiointernal.fragment.gadget.VEPinchScrollView;
import com.lge.videostudio.videostudiointernal.fragment.gadget.VETrimSeekBar;

import java.util.ArrayList;

public class VETrimLimitFragment extends VETrimBaseFragment {
	public static final String TAG = "VETrimLimitFragment";

	/**
	 * mEditData is read in setViews and the long-press handler, so this constructor's data must be
	 * in place before views are set.
	 */
	public VETrimLimitFragment(VEEditData ved) {
		mEditData = ved;
	}

	public VETrimLimitFragment() {
		super();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		VInternalLog.d(TAG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The listeners are assigned before super.onCreateView builds the views.
		initListener();

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initViews(ViewGroup viewGroup) {
		super.initViews(viewGroup);

	}

	@Override
	protected void setViews() {
		super.setViews();

		mResetBtn.setVisibility(View.GONE);
		mTrimSaveBtn.setText(R.string.done_to_finish);
		mResetBtn.setVisibility(View.GONE);

		// A null or single-entry resolution list hides the button and removes it from focus. Two
		// or more entries show it.
		if (mEditData.getRequestInfo().getOutputResolution() == null
				|| mEditData.getRequestInfo().getOutputResolution().length <= 1) {
			mResolutionBtn.setVisibility(View.GONE);
			mResolutionBtn.setFocusable(false);
		} else {
			mResolutionBtn.setVisibility(View.VISIBLE);
			mResolutionBtn.setFocusable(true);
		}

		// Enters trim mode only for a positive duration below the original one. For example, 15000
		// against 60000 enters it, while 0 or 60000 does not.
		if (mEditData.getRequestInfo().getCalcuratedDuration() > 0
				&& mEditData.getRequestInfo().getCalcuratedDuration() < mEditData.getVideoInfo()
				.getVideoOriginalDuration()) {
			setTrimMode(true);
		}
	}

	private void initListener() {
		// Save goes to onLimitTrimSaveClicked rather than onSaveClicked, and cancel passes 1.
		// Clicks on any other id are ignored.
		mClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.trim_area_save) {
					mCallback.onLimitTrimSaveClicked();
				} else if (id == R.id.resolution_btn) {
					mCallback.onResolutionSelectButtonClicked();
				} else if (id == R.id.trim_area_cancel) {
					mCallback.onCancelClicked(1);
				} else if (id == R.id.trim_area_play_pause) {
					mCallback.onPlayPauseButtonClicked();
				}
			}
		};
		// Same forwarding as the control screen, without moving a bubble: mode 0 resets focus and
		// every event reaches mCallback.
		mTrimSeekBarListener = new VETrimSeekBar.OnTrimSeekBarChangeListener() {
			@Override
			public void onTrimSeekBarStartChanged(VETrimSeekBar trimSeekBar, int start, int last, int mode,
					float manualValue, boolean bFromUser) {

				if (mode == 0)
					setFocus(0);
				mCallback.onTrimSeekbarStartChanged(start, last, mode, manualValue, bFromUser);
			}

			@Override
			public void onTrimSeekBarEndChanged(VETrimSeekBar trimSeekBar, int end, int last, int mode, float manualValue,
					boolean bFromUser) {
				if (mode == 0)
					setFocus(0);
				mCallback.onTrimSeekbarEndChanged(end, last, mode, manualValue, bFromUser);
			}

			@Override
			public void onTrimSeekBarPlayChanged(VETrimSeekBar trimSeekBar, int play, int mode, float manualValue,
					boolean bFromUser) {

				if (mode == 0)
					setFocus(0);
				mCallback.onTrimSeekbarPlayChanged(play, mode, manualValue, bFromUser);
			}

			@Override
			public void onTrimSeekBarLongPressed(VETrimSeekBar trimSeekBar, boolean bFromUser,
					VETrimSeekBar.Thumb targetThumb, int pos, boolean bAdded) {
				// Focus is always reset, and the long press is forwarded only when the trimmed
				// duration exceeds 10000.
				int totalTime = mEditData.getTrimBarInfo().getTrimmedDuration();
				VInternalLog.d(TAG, "getTotalTime:" + totalTime);
				setFocus(0);
				if (totalTime > 10000)
					mCallback.onTrimSeekbarLongPressed(bFromUser, targetThumb, pos, bAdded);

			}

			@Override
			public void onTrimSeekBarRangeChanged(VETrimSeekBar trimSeekbar, int left, int right, int mode,
					float manualValue, VETrimSeekBar.Thumb focusedValue) {
				if (mode == 0)
					setFocus(0);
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
	}

	@Override
	public void setExpand(boolean isExpand, int centerTime, ArrayList<VEThumbnailData> thumbnailData,
			final VETrimSeekBar.Thumb focusedThumb, int[] positions) {
		super.setExpand(isExpand, centerTime, thumbnailData, focusedThumb, positions);

		// The done listener is left empty because this screen has no bubble to position after
		// expanding.
		mPinchScrollView.setExpand(isExpand, centerTime, thumbnailData, new VEPinchScrollView.onExpandDoneListener() {
			@Override
			public void onExpandDone(VETrimSeekBar trimSeekBar) {
			}
		}, positions, focusedThumb);
	}
}
