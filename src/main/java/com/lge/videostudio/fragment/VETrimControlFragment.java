/*
 * Hosts a video clip's trim bar, its two-area speed bar and a floating bubble with trim, cancel
 * and delete buttons. Edit data, held in the inherited mEditData, comes from the "EditData"
 * argument or from setData and setupViews. findViews and setViews then build the views and attach
 * listeners. Trim-bar and speed-bar changes go to the inherited mCallback, while the fragment
 * writes the focused area into the edit data and places the bubble over the focused trim thumb.
 * The flags mIsFindViewComplete and mIsSetViewComplete guard view access, so some public setters
 * can run before the views exist and are applied later.
 */
package com.lge.videostudio.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.TextViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.lge.videostudio.R;
import com.lge.videostudio.engine.VEThumbnailData;
import com.lge.videostudio.engine.data.MakeVideoInfo;
import com.lge.videostudio.engine.data.VEEditData;
import com.lge.videostudio.fragment.gadget.VEPinchScrollView;
import com.lge.videostudio.fragment.gadget.VEPinchScrollView.onExpandDoneListener;
import com.lge.videostudio.fragment.gadget.VESpeedSeekBar;
import com.lge.videostudio.fragment.gadget.VESpeedSeekBar.OnSpeedSeekBarChangeListener;
import com.lge.videostudio.fragment.gadget.VESpeedSeekBar.SPEED_AREA_NUM;
import com.lge.videostudio.fragment.gadget.VESpeedSeekBarLayout;
import com.lge.videostudio.fragment.gadget.VETrimSeekBar;
import com.lge.videostudio.fragment.gadget.VETrimSeekBar.Thumb;
import com.lge.videostudio.iface.VEConstants;
import com.lge.videostudio.util.MltUtil;
import com.lge.videostudio.util.VENotchDisplayUtils;
import com.lge.videostudio.util.VESettings;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;

import java.util.ArrayList;

public class VETrimControlFragment extends VEBaseFragment {

	public static final String TAG = "VETrimControlFragment";
	private View mRootView;

	private VESpeedSeekBarLayout mSpeedSeekBarLayout;
	private RelativeLayout mControllerLayout;
	private LinearLayout mPinchviewTotalLayout;
	private View mTrimButton;

	private TextView mTrimOkButton;
	private TextView mTrimCancelButton;

	private TextView mTrimDeleteButton;

	private ImageView mTrimBackground;

	/**
	 * True while trim mode is on; it locks the speed bar, shows the bubble and picks the
	 * save/cancel button type passed to the callback.
	 */
	private boolean mIsTrimming = false;
	/**
	 * Set by setViews from the clip. While false, setupSpeedSeekBar returns early and setTrimMode
	 * keeps the speed bar locked even outside trim mode.
	 */
	private boolean mIsSpeedControlSupported = true;
	/**
	 * The thumb the bubble last followed. It is saved under "bubble_thumb" and restored in
	 * onCreateView, and setBubblePosition falls back to it when given a thumb other than START or
	 * END.
	 */
	private Thumb mLastFocusedTrimThumb;
	/**
	 * Set by setExpand; while true, setBubblePosition hides the bubble instead of clamping it when
	 * the thumb leaves the visible pinch view.
	 */
	private boolean mIsExpandMode = false;

	/**
	 * Set inside setViews just before it calls setTrimMode, so the guarded body of setTrimMode
	 * runs there.
	 */
	private boolean mIsSetViewComplete = false;
	private boolean mIsFindViewComplete = false;
	/**
	 * True from a tap on the bubble's trim button until its trim animation ends; read through
	 * isTrimAnimating.
	 */
	private boolean mIsTrimAnimating = false;

	private Rect mRect = null;
	private int mDeviceDirection = 0;
	/**
	 * Kept so setViews can remove the listener it added before; otherwise each setViews call would
	 * stack one more bubble-positioning listener.
	 */
	private OnGlobalLayoutListener mBubbleLayoutListener;

	/**
	 * Shared by the three bubble buttons and dispatched by view id. addBubble attaches it again
	 * every time it inflates a new bubble.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.trim_bubble_trim:
					// Re-inflates the bubble in GONE state, which hides it while the trim
					// animation plays.
					resetTrimBubble();
					if (mSpeedSeekBarLayout != null) {
						mSpeedSeekBarLayout.setSpeedBarStateWhileTrimAnim(true);
					}
					if (mPinchScrollView != null) {
						mIsTrimAnimating = true;
						mPinchScrollView.doTrimAnimation(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {

								// onTrimOKClicked fires only from the animation end, so nothing
								// reaches the callback if mPinchScrollView is null.
								mCallback.onTrimOKClicked();
								if (mSpeedSeekBarLayout != null) {
									mSpeedSeekBarLayout.setSpeedBarStateWhileTrimAnim(false);
								}

								mIsTrimAnimating = false;
							}
						}, true);
					}

					MltUtil.sendIntent(getActivity().getApplicationContext(), "VideoStudio_Trim_Ok");
					break;
				case R.id.trim_bubble_cancel:
					// Resets the trim bar to the full length: the total trim range in overflow
					// mode, the clip's total time otherwise.
					if (mIsFindViewComplete) {
						if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
							mPinchScrollView.setTrimBarClear(mEditData.getTrimBarInfo().getTotalTrimRange());
						} else {
							mPinchScrollView.setTrimBarClear(mEditData.getClipInfo().getTotalTime());
						}
					}
					mCallback.onCancelClicked(0);
					// Leaving trim mode also rebuilds the bubble through resetTrimBubble.
					setTrimMode(false);
					break;
				case R.id.trim_bubble_delete:
					// A failed log intent is caught and logged, so onTrimCenterButtonClicked still
					// runs.
					try {
						MltUtil.sendIntent(getActivity().getApplicationContext(), "VideoStudio_Trim_Delete");
					} catch (Exception e) {
						VLog.e(TAG, "mlt log error");
					}

					mCallback.onTrimCenterButtonClicked();
					break;

				default:
					break;
			}
		}
	};

	private VEPinchScrollView mPinchScrollView;
	/**
	 * Trim bar events share one rule: focused area 0 resets focus through setFocus(0), which also
	 * hides the speed control button; any other area moves the bubble to the changed thumb. Every
	 * event is then forwarded to the callback.
	 */
	private VETrimSeekBar.OnTrimSeekBarChangeListener mTrimSeekBarListener = new VETrimSeekBar.OnTrimSeekBarChangeListener() {

		@Override
		public void onTrimSeekBarStartChanged(VETrimSeekBar layout, int start,
											  int end, int focusedArea, float percent, boolean fromUser) {

			if (focusedArea == 0)
				setFocus(0);
			else
				setBubblePosition(Thumb.START, layout);

			mCallback.onTrimSeekbarStartChanged(start, end, focusedArea,
					percent, fromUser);

		}

		@Override
		public void onTrimSeekBarEndChanged(VETrimSeekBar layout, int start,
											int end, int focusedArea, float percent, boolean fromUser) {
			if (focusedArea == 0)
				setFocus(0);
			else
				setBubblePosition(Thumb.END, layout);

			mCallback.onTrimSeekbarEndChanged(start, end, focusedArea,
					percent, fromUser);

		}

		@Override
		public void onTrimSeekBarPlayChanged(VETrimSeekBar layout,
											 int progress, int focusedArea, float percent, boolean fromUser) {

			// Moving the play head never moves the bubble; outside area 0 it only hides the speed
			// control button.
			if (focusedArea == 0)
				setFocus(0);
			else
				mSpeedSeekBarLayout.hideSpeedControlButton();

			mCallback.onTrimSeekbarPlayChanged(progress, focusedArea, percent, fromUser);
		}

		@Override
		public void onTrimSeekBarRangeChanged(VETrimSeekBar layout, int start,
											  int end, int focusedArea, float percent, Thumb curBudbleThumb) {

			// During a range drag the bubble follows the thumb the trim bar reports, not a fixed
			// start or end.
			if (focusedArea == 0)
				setFocus(0);
			else
				setBubblePosition(curBudbleThumb, layout);

			mCallback.onTrimSeekbarRangeChanged(start, end, focusedArea,
					percent);

		}

		@Override
		public void onTrimThumbnailBarReadyToDraw() {
			mCallback.onTrimThumbnailBarReadyToDraw();
		}

		@Override
		public void onTrimSeekBarRangeTouched(int progress) {

			if (mSpeedSeekBarLayout.isBubbleShowing())
				mSpeedSeekBarLayout.hideSpeedControlButton();

			setFocus(0);
			mCallback.onTrimSeekbarRangeTouched(progress);
		}

		@Override
		public void onTrimControllerAreaTouched(int progress) {
		}

		@Override
		public void onTrimSeekBarLongPressed(VETrimSeekBar layout, boolean handled, Thumb thumb, int curTime, boolean isNowPlaying) {

			// A long press acts only when the total trim range is above 10000. For example, 8000
			// only resets focus, while 12000 also hides the speed button, forwards the press and
			// moves the bubble to the pressed thumb.
			int trimRange = mEditData.getTrimBarInfo().getTotalTrimRange();
			VLog.d(TAG, "getTotalTime:" + trimRange);
			setFocus(0);

			if (trimRange > 10000) {
				mSpeedSeekBarLayout.hideSpeedControlButton();
				mCallback.onTrimSeekbarLongPressed(handled, thumb, curTime, isNowPlaying);
				setBubblePosition(thumb, layout);
			}
		}

		@Override
		public void onTrimControllerChanged(int start, int end,
											int focusedArea, boolean fromUser, boolean playing) {
			// Not used
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// findViews reads mEditData, so edit data must come from here or from setData before
		// onCreateView runs.
		if (getArguments() != null) {
			VLog.d(TAG, "getEditdata");
			mEditData = getArguments().getParcelable("EditData");
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		VLog.d(TAG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Restored before the views are built, so the first global layout can place the bubble
		// over the same thumb as before recreation.
		if (savedInstanceState != null && savedInstanceState.containsKey("bubble_thumb")) {
			mLastFocusedTrimThumb = (Thumb) savedInstanceState.getSerializable("bubble_thumb");
		}

		mRootView = inflater.inflate(R.layout.fragment_trim_control, container, false);

		// Views are wired only when the inflated root is a ViewGroup; otherwise both completion
		// flags stay false and the guarded methods do nothing.
		if (mRootView instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) mRootView;
			findViews(group);
			setViews();
		}

		// Read by setTrimBubbleNotchPadding, which returns its input unchanged while this is null.
		mRect = new Rect();

		return mRootView;
	}

	/**
	 * Replaces the data at any time, but rebuilds views only after setViews has run once and the
	 * fragment is attached. Before that, onCreateView picks up the new data.
	 */
	public void setData(VEEditData data) {
		mEditData = data;

		if (mIsSetViewComplete && isAdded()) {
			VLog.d(TAG, "reset view");
			setViews();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		VLog.d(TAG);

		// Thumbnails are requested again when the pinch view reports it still needs them, for
		// example after coming back to this screen.
		if (mPinchScrollView != null && mPinchScrollView.isNeedThumbnailLoading()) {
			mCallback.onTrimThumbnailBarReadyToDraw();
		}
		mCallback.onTrimButtonClicked();
		setLayout(getResources().getConfiguration());
		refreshButtonEnabled();
	}

	public boolean isNeedThumbnailLoading() {
		if (mPinchScrollView != null)
			return mPinchScrollView.isNeedThumbnailLoading();
		else
			return false;
	}

	private void findViews(ViewGroup group) {

		mTrimBackground = group.findViewById(R.id.trim_background);
		mSpeedSeekBarLayout = group.findViewById(R.id.speed_seekbar_layout);
		mPinchScrollView = group.findViewById(R.id.pinch_view);

		// In overflow mode the pinch view is switched to create-movie mode and given the
		// activity's current multi-window state.
		if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW)
			mPinchScrollView.setIsCreateMovie(true, getActivity().isInMultiWindowMode());

		mControllerLayout = group.findViewById(R.id.trim_control_layout);
		mPinchviewTotalLayout = group.findViewById(R.id.pinch_view_total_layout);

		// Must be set before addBubble, which does nothing while this flag is false.
		mIsFindViewComplete = true;

		addBubble();
	}

	private void resetTrimBubble() {
		if (mControllerLayout != null)
			mControllerLayout.removeView(mTrimButton);
		addBubble();
	}

	/**
	 * Inflates a new bubble on every call and adds it hidden. A new delete button starts from its
	 * layout state, so an earlier setDeleteButtonEnabled does not carry over to it.
	 */
	private void addBubble() {
		if (mIsFindViewComplete) {
			LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Inflated without a parent, so lp supplies its layout params when it is added to the
			// controller layout.
			mTrimButton = getActivity().getLayoutInflater().inflate(R.layout.ve_trim_bubble, null);
			mTrimOkButton = mTrimButton.findViewById(R.id.trim_bubble_trim);

			if (VESettings.IS_DEVICE_TABLET) {
				TextViewCompat.setTextAppearance(mTrimOkButton, R.style.vs_bubble_nor_t);
			}

			mTrimCancelButton = mTrimButton.findViewById(R.id.trim_bubble_cancel);

			if (VESettings.IS_DEVICE_TABLET) {
				TextViewCompat.setTextAppearance(mTrimCancelButton, R.style.vs_bubble_nor_t);
			}

			mTrimDeleteButton = mTrimButton.findViewById(R.id.trim_bubble_delete);

			if (VESettings.IS_DEVICE_TABLET) {
				TextViewCompat.setTextAppearance(mTrimDeleteButton, R.style.vs_bubble_nor_t);
			}

			// Overflow and trim-only modes hide the delete button group and change the trim
			// button's padding to fit the smaller bubble.
			if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW
					|| mEditData.getCurrentMode() == VEConstants.MODE_TRIM_ONLY) {
				mTrimButton.findViewById(R.id.trim_bubble_delete_button_set).setVisibility(View.GONE);
				mTrimOkButton.setPaddingRelative((int) getResources().getDimension(R.dimen.trim_bubble_internal_margin),
						0, (int) getResources().getDimension(R.dimen.trim_bubble_side_margin), 0);
			}
			mTrimOkButton.setOnClickListener(mClickListener);
			mTrimCancelButton.setOnClickListener(mClickListener);
			mTrimDeleteButton.setOnClickListener(mClickListener);


			mTrimButton.setVisibility(View.GONE);
			mControllerLayout.addView(mTrimButton, lp);

			// Raises the pinch view layout above the newly added bubble in the controller layout's
			// drawing order.
			mControllerLayout.bringChildToFront(mPinchviewTotalLayout);
		}

	}

	/**
	 * Full rebuild: it binds the trim bar, rebuilds the speed bar, re-adds the bubble layout
	 * listener, restores focus and trim mode, then applies mode-specific visibility and sizes. It
	 * returns early while detached or before findViews.
	 */
	private void setViews() {

		if (getActivity() == null || !mIsFindViewComplete)
			return;

		mPinchScrollView.setTrimListener(mTrimSeekBarListener);
		mPinchScrollView.setupTrimBar(mEditData);
		mPinchScrollView.setmargin(mIsInMultiWindow);
		// Clearing first lets repeated setViews calls rebuild the speed bar without duplicating
		// its children.
		mSpeedSeekBarLayout.removeAllViews();

		SPEED_AREA_NUM area = SPEED_AREA_NUM.SPEED_AREA_2;

		// "none" stays the codec string when no callback is set yet.
		String codec = "none";
		if (mCallback != null) {
			codec = mCallback.getClipVideoCodec();
		} else {
			VLog.i(TAG, "mCallback null");
		}

		mSpeedSeekBarLayout.makeViews(mEditData.getClipInfo().getFps(), mEditData.getClipInfo().getTotalTime(), area, mEditData.getClipInfo().getFirstClipResolution(), codec);
		// The speed bar is hidden while the window is a height-minimized freeform window.
		mSpeedSeekBarLayout.setVisibility(VEUtils.isMinimizedFreeform_Height(getContext()) ? View.GONE : View.VISIBLE);
		// Check if the clip supports speed control.

		if (!mEditData.getClipInfo().getIsSpeedControlSupported(getContext())) {
			// While cleared, setupViews and setupSpeedSeekBar skip the speed bar until a
			// supported clip is set here again.
			mIsSpeedControlSupported = false;
			mSpeedSeekBarLayout.hideSpeedControlButton();
			mSpeedSeekBarLayout.setSpeedBarLock(true);

		} else {
			mIsSpeedControlSupported = true;
			setupSpeedSeekBar(mEditData);
		}


		// The old listener must be removed from the same layout's observer before a new one
		// replaces the field.
		if (mBubbleLayoutListener != null)
			mPinchviewTotalLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mBubbleLayoutListener);
		mBubbleLayoutListener = new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				// Runs after every global layout of the pinch view layout, so the bubble stays
				// over the last focused thumb after size or position changes.
				setBubblePosition(mLastFocusedTrimThumb, mPinchScrollView.getTrimBar());

			}
		};
		mPinchviewTotalLayout.getViewTreeObserver().addOnGlobalLayoutListener(mBubbleLayoutListener);

		refreshButtonEnabled();
		// Restores the focused area saved in the edit data's trim bar info.
		setFocus(mEditData.getTrimBarInfo().getFocusedArea());

		mIsSetViewComplete = true;

		// Reapplies trim mode, including a value set before the views were ready.
		setTrimMode(mIsTrimming);

		Drawable imgHate = getResources().getDrawable(R.drawable.ic_vs_slomo_info_forward, null);
		imgHate.setAutoMirrored(true);

		if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
			mSpeedSeekBarLayout.setVisibility(View.GONE);

			// New params replace the ones inflated from XML, so the controller layout keeps only
			// full width, wrap height and no bottom margin.
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.bottomMargin = 0;
			mControllerLayout.setLayoutParams(params);
			mControllerLayout.setClickable(false);
		}

		if (mEditData.getCurrentMode() == VEConstants.MODE_TRIM_ONLY) {
			mSpeedSeekBarLayout.setVisibility(View.GONE);
		}

		setLayout(getResources().getConfiguration());
	}

	/**
	 * Lighter than setViews: it rebinds the trim bar and speed values to new data without
	 * rebuilding views or listeners.
	 */
	public void setupViews(VEEditData editData) {

		mEditData = editData;

		if (mIsFindViewComplete) {
			mPinchScrollView.setupTrimBar(mEditData);
		}

		if (mIsSpeedControlSupported) {
			setupSpeedSeekBar(mEditData);
		}

		refreshButtonEnabled();
	}

	public void refreshButtonEnabled() {
		if (mIsFindViewComplete && mCallback != null) {
			// Type 4 is sent only when the clip is edited and trim mode is off, otherwise 3. For
			// example, edited and trimming gives 3. Overflow mode always sends 4.
			boolean isEnabled = mEditData.getTrimBarInfo().getIsClipEdited();
			boolean isSaveEnabled = isEnabled && !mIsTrimming ? true : false;

			VLog.d(TAG, "isEnabled : " + isEnabled + ", isSaveEnabled:" + isSaveEnabled);
			int type = 3;

			if (isSaveEnabled) {
				type = 4;
			}

			if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
				mCallback.onChangeSaveCancelBtnVisibility(4, 0, null);
			} else {
				mCallback.onChangeSaveCancelBtnVisibility(type, 0, null);
			}
		}
	}

	@Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
		super.onMultiWindowModeChanged(isInMultiWindowMode);
		if (mIsFindViewComplete) {
			setLayout(getResources().getConfiguration());
			mPinchScrollView.setmargin(isInMultiWindowMode);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		VLog.d(TAG);

		// The speed bar visibility is recomputed only in normal mode, because overflow and
		// trim-only modes keep it gone.
		if (mIsFindViewComplete) {

			if (mEditData.getMakeVideoInfo().getMakeVideoMode() != MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
				if (mEditData.getCurrentMode() != VEConstants.MODE_TRIM_ONLY) {
					mSpeedSeekBarLayout.setVisibility(VEUtils.isMinimizedFreeform_Height(getContext()) ? View.GONE : View.VISIBLE);
				}
			}

			setLayout(newConfig);
			mPinchScrollView.setmargin(mIsInMultiWindow);
		}
	}

	public void setThumbnails(ArrayList<VEThumbnailData> t, int[] range) {
		if (mPinchScrollView != null) {
			// The range is set before the thumbnails it describes.
			mPinchScrollView.setThumbnailRange(range);
			mPinchScrollView.setThumbnails(t);
		}
	}

	private void setLayout(Configuration newConfig) {
		VLog.d(TAG);

		// The background drawable depends only on the mode and is set on every call.
		if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
			mTrimBackground.setBackgroundResource(R.drawable.vs_bg_gradation_bottom);
		} else {
			mTrimBackground.setBackgroundResource(R.drawable.bg_vs);
		}
		if (mIsFindViewComplete) {

			// The height is taken from a dimension per orientation once the views exist.
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mTrimBackground.getLayoutParams().height = (int) getResources().getDimension(R.dimen.trim_height_land);
			} else {
				mTrimBackground.getLayoutParams().height = (int) getResources().getDimension(R.dimen.trim_height_port);
			}
		}

		if (mEditData.getCurrentMode() == VEConstants.MODE_TRIM_ONLY) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTrimBackground.getLayoutParams();
			// Trim-only height is trim_bg_bottom_attach minus bottom_btn_layout_height. For
			// example, 300 px minus 100 px gives 200 px.
			params.height = getResources().getDimensionPixelSize(R.dimen.trim_bg_bottom_attach) - getResources().getDimensionPixelSize(R.dimen.bottom_btn_layout_height);
			mTrimBackground.setLayoutParams(params);
		}
	}

	/**
	 * These pass-throughs do nothing until findViews has set mPinchScrollView.
	 */
	public void setTrimStartPos(int progress) {
		if (mPinchScrollView != null)
			mPinchScrollView.setTrimStartPos(progress);
	}

	public void setTrimEndPos(int progress) {
		if (mPinchScrollView != null)
			mPinchScrollView.setTrimEndPos(progress);
	}

	public void setTrimPlayPos(int progress) {
		if (mPinchScrollView != null)
			mPinchScrollView.setTrimPlayPos(progress);
	}

	public void setTrimBarClear(int progress) {
		if (mPinchScrollView != null)
			mPinchScrollView.setTrimBarClear(progress);
	}

	public void removeAllThumbnail() {
		if (mPinchScrollView != null)
			mPinchScrollView.removeAllThumbnail();
	}

	/**
	 * Attaches the speed bar listener and applies the range, area positions and speeds from
	 * editData. It does nothing when speed control is unsupported or the views are not found yet.
	 */
	public void setupSpeedSeekBar(VEEditData editData) {

		if (!mIsSpeedControlSupported)
			return;

		if (!mIsFindViewComplete)
			return;

		mSpeedSeekBarLayout.setOnSpeedSeekBarChangeListener(new OnSpeedSeekBarChangeListener() {

			@Override
			public void onSpeedSeekBarValuesChanged(VESpeedSeekBar layout,
													int start1, int end1, int speed1, int start2,
													int end2, int speed2, int mode, VESpeedSeekBar.Thumb thumb, float percent) {

				// In mode 0 a thumb move only moves focus: START1 or END1 focuses area 1, START2
				// or END2 focuses area 2. Any other mode forwards all values to the callback.
				if (mode == 0) {
					if (VESpeedSeekBar.Thumb.START1.equals(thumb) || VESpeedSeekBar.Thumb.END1.equals(thumb))
						setFocus(1);
					else if (VESpeedSeekBar.Thumb.START2.equals(thumb) || VESpeedSeekBar.Thumb.END2.equals(thumb))
						setFocus(2);
				} else {
					mCallback.onSpeedSeekbarChanged(start1, end1, speed1,
							start2, end2, speed2, thumb,
							mode, percent);
				}

			}

			@Override
			public void onFirstSpeedControlAreaTouched() {
				setFocus(1);
				mCallback.onSpeedAreaTouched();
			}

			@Override
			public void onSecondSpeedControlAreaTouched() {
				setFocus(2);
				mCallback.onSpeedAreaTouched();
			}
		});

		VLog.d(TAG, "start1:" + editData.getSpeedBarInfo().getSpeed1StartPos());
		VLog.d(TAG, "end1:" + editData.getSpeedBarInfo().getSpeed1EndPos());
		VLog.d(TAG, "start2:" + editData.getSpeedBarInfo().getSpeed2StartPos());
		VLog.d(TAG, "end2:" + editData.getSpeedBarInfo().getSpeed2EndPos());
		VLog.d(TAG, "range:" + editData.getTrimBarInfo().getTotalTrimRange());

		if (editData != null) {
			// The speed bar spans 0 to the total trim range, the same range the trim bar uses in
			// overflow mode.
			mSpeedSeekBarLayout.setRange(0, editData.getTrimBarInfo().getTotalTrimRange());
			mSpeedSeekBarLayout.setSpeedPosition(
					editData.getSpeedBarInfo().getSpeed1StartPos(),
					editData.getSpeedBarInfo().getSpeed1EndPos(),
					editData.getSpeedBarInfo().getSpeed2StartPos(),
					editData.getSpeedBarInfo().getSpeed2EndPos());

			mSpeedSeekBarLayout.setFirstSpeed(editData.getSpeedBarInfo().getSpeed1());
			mSpeedSeekBarLayout.setSecondSpeed(editData.getSpeedBarInfo().getSpeed2());
		}
	}

	public boolean isTrimMode() {
		return mIsTrimming;
	}

	/**
	 * The flag is stored at once, but views change only after setViews on an attached fragment,
	 * which calls this again with the stored flag.
	 */
	public void setTrimMode(boolean isTrim) {
		mIsTrimming = isTrim;
		if (mIsSetViewComplete && isAdded()) {

            // The speed bar is locked while trimming or whenever the clip does not support speed
            // control.
            mSpeedSeekBarLayout.setSpeedBarLock(!mIsSpeedControlSupported || mIsTrimming);


			if (mEditData.getMakeVideoInfo().getMakeVideoMode() != MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
				int type = 3;

				// Same rule as refreshButtonEnabled: 4 only when edited and not trimming,
				// otherwise 3. Overflow mode skips this call.
				if (!mIsTrimming && mEditData.getTrimBarInfo().getIsClipEdited()) {
					type = 4;
				}

				mCallback.onChangeSaveCancelBtnVisibility(type, 0, null);
			}

			mPinchScrollView.setTrimMode(mIsTrimming);

			if (mIsTrimming) {
				mTrimButton.setVisibility(View.VISIBLE);
				mSpeedSeekBarLayout.hideSpeedControlButton();
			} else {
				// Leaving trim mode rebuilds the bubble hidden instead of just hiding it.
				resetTrimBubble();
			}
			// This follow-up call with type 0 is made in every mode, after any type 3 or 4 call
			// above.
			mCallback.onChangeSaveCancelBtnVisibility(0, 0, null);
		}
	}

	public void hideSpeedControlButton() {
		if (mSpeedSeekBarLayout != null)
			mSpeedSeekBarLayout.hideSpeedControlButton();
	}

	/**
	 * Stores the expand state, shows the bubble again while trimming, and lets the pinch view
	 * expand. When expansion ends, the bubble moves to curBubbleThumb measured on the trim bar
	 * passed back.
	 */
	public void setExpand(boolean isExpand, int widthDiff, ArrayList<VEThumbnailData> t, Thumb curBubbleThumb, int[] range) {

		mIsExpandMode = isExpand;

		if (mIsTrimming)
			mTrimButton.setVisibility(View.VISIBLE);

		mPinchScrollView.setExpand(isExpand, widthDiff, t, new onExpandDoneListener() {
			@Override
			public void onExpandDone(VETrimSeekBar layout) {
				setBubblePosition(curBubbleThumb, layout);
			}
		}, range);
	}

	@Override
	public void onStart() {
		super.onStart();

		VLog.d(TAG);
	}

	@Override
	public void onDestroyView() {
		// Both custom views are recycled before the base class tears down the view.
		mSpeedSeekBarLayout.doRecycle();
		mPinchScrollView.doRecycle();

		super.onDestroyView();
	}

	public void setTrimBarEnabled(boolean isEnabled) {
		if (mPinchScrollView != null) {
			mPinchScrollView.setTrimBarEnabled(isEnabled);
		}
	}

	/**
	 * For START or END it records that thumb and uses its bubble x plus the trim bar's x. For any
	 * other value it uses the last focused thumb, and x stays 0 if there is none. In expand mode
	 * an x outside the trim bar's left edge or the pinch view's right edge hides the bubble.
	 * Otherwise the bubble is centred on x and clamped.
	 */
	private void setBubblePosition(Thumb mBubbleThumb, VETrimSeekBar layout) {

		if (layout != null) {
			if (Thumb.START.equals(mBubbleThumb)) {
				mLastFocusedTrimThumb = Thumb.START;

				float x = layout.getStartValueXForBubble() + layout.getX();
				if (mIsExpandMode && (x < layout.getX() || x > mPinchScrollView.getWidth() + mPinchScrollView.getX())) {
					mTrimButton.setVisibility(View.GONE);
				} else {
					// Clamped to [0, pinch view right minus bubble width]. With bubble width 100
					// and a pinch view at x 0 and width 1000: x 30 gives max(-20, 0) = 0, and x
					// 980 gives min(930, 900) = 900.
					x = Math.min(Math.max(x - mTrimButton.getWidth() / 2, 0), mPinchScrollView.getWidth() + mPinchScrollView.getX() - mTrimButton.getWidth());
					mTrimButton.setX(x);
					// Sits above the pinch view layout, overlapping it by 20% of the bubble
					// height. For example, layout y 500 and bubble height 100 give 500 - 100 + 20
					// = 420.
					mTrimButton.setY((mPinchviewTotalLayout.getY() - mTrimButton.getHeight()) + (float) (mTrimButton.getHeight() * 0.2));
				}

			} else if (Thumb.END.equals(mBubbleThumb)) {
				mLastFocusedTrimThumb = Thumb.END;

				float x = layout.getEndValueXForBubble() + layout.getX();
				if (mIsExpandMode && (x < layout.getX() || x > mPinchScrollView.getWidth() + mPinchScrollView.getX())) {
					mTrimButton.setVisibility(View.GONE);
				} else {
					x = Math.min(Math.max(x - mTrimButton.getWidth() / 2, 0), mPinchScrollView.getWidth() + mPinchScrollView.getX() - mTrimButton.getWidth());
					mTrimButton.setX(x);
					mTrimButton.setY((mPinchviewTotalLayout.getY() - mTrimButton.getHeight()) + (float) (mTrimButton.getHeight() * 0.2));
				}
			} else {

				float x = 0;

				if (Thumb.START.equals(mLastFocusedTrimThumb)) {
					x = layout.getStartValueXForBubble() + layout.getX();
				} else if (Thumb.END.equals(mLastFocusedTrimThumb)) {
					x = layout.getEndValueXForBubble() + layout.getX();
				}

				if (mIsExpandMode && (x < layout.getX() || x > mPinchScrollView.getWidth() + mPinchScrollView.getX())) {
					mTrimButton.setVisibility(View.GONE);
				} else {
					x = Math.min(Math.max(x - mTrimButton.getWidth() / 2, 0), mPinchScrollView.getWidth() + mPinchScrollView.getX() - mTrimButton.getWidth());
					mTrimButton.setX(x);
					mTrimButton.setY((mPinchviewTotalLayout.getY() - mTrimButton.getHeight()) + (float) (mTrimButton.getHeight() * 0.2));
				}
			}

			// The trim bar learns the focused thumb only while the bubble is visible; this method
			// never makes the bubble visible itself.
			if (mTrimButton.getVisibility() == View.VISIBLE)
				layout.setBubbleFocusedThumb(mLastFocusedTrimThumb);
		}
	}

	/**
	 * The raw position goes into the edit data, but the bar shows 0 once it passes the trim
	 * length. For example, 12000 with a total of 10000 draws at 0.
	 */
	public void notifyTimeChange(final int playPos, int totalTrimTime) {
		mEditData.getTrimBarInfo().setTrimPlayPos(playPos);
		setTrimPlayPos(playPos > totalTrimTime ? 0 : playPos);
	}

	public void setTrimPreviewShow(boolean isPreviewShow, boolean isAnimation) {
		if (mPinchScrollView != null)
			mPinchScrollView.setTrimPreviewShow(isPreviewShow, isAnimation);
	}

	/**
	 * Wraps the caller's listener so the speed bar leaves its animation state after
	 * l.onAnimationEnd runs. Only the end event reaches l, and l is never called if the pinch view
	 * is null.
	 */
	public void doTrimAnimation(final AnimationListener l, boolean isFadeIn) {
		if (mPinchScrollView != null) {
			if (mSpeedSeekBarLayout != null)
				mSpeedSeekBarLayout.setSpeedBarStateWhileTrimAnim(true);
			mPinchScrollView.doTrimAnimation(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					l.onAnimationEnd(animation);
					if (mSpeedSeekBarLayout != null)
						mSpeedSeekBarLayout.setSpeedBarStateWhileTrimAnim(false);
				}
			}, isFadeIn);
		}
	}

	/**
	 * Applies to the current bubble's delete button only.
	 */
	public void setDeleteButtonEnabled(boolean isEnabled) {
		if (mTrimDeleteButton != null)
			mTrimDeleteButton.setEnabled(isEnabled);
	}

	/**
	 * The area is written to the edit data first, so setViews can restore it later. Areas 1 and 2
	 * are the two speed areas; any other value also hides the speed control button.
	 */
	public void setFocus(int area) {
		mEditData.getTrimBarInfo().setFocusedArea(area);
		if (mPinchScrollView != null)
			mPinchScrollView.setFocus(area);

		if (mSpeedSeekBarLayout != null)
			mSpeedSeekBarLayout.setFocus(area);

		if (area != 1 && area != 2)
			hideSpeedControlButton();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Read back in onCreateView so the bubble reopens over the same thumb.
		outState.putSerializable("bubble_thumb", mLastFocusedTrimThumb);
		super.onSaveInstanceState(outState);
	}

	public boolean isTrimAnimating() {
		return mIsTrimAnimating;
	}

	/**
	 * Returns paddingStart unchanged without a context or rect. Otherwise it computes a
	 * notch-adjusted position from the device direction, multi-window state, the bubble's right
	 * limit and the rect's left edge.
	 */
	private float setTrimBubbleNotchPadding(float paddingStart) {
		if (getContext() == null || mRect == null) {
			VLog.d(TAG, "getContext() : " + getContext() + " mRect : " + mRect);
			return paddingStart;
		}

		return VENotchDisplayUtils.calcNotchTrimBubblePosition(mDeviceDirection, paddingStart, ((Activity) getContext()).isInMultiWindowMode(), getContext(),
				mPinchScrollView.getWidth() + mPinchScrollView.getX() - mTrimButton.getWidth(), mRect.left);
	}

	@Override
	public void onPause() {
		super.onPause();

		VLog.d(TAG);
	}

	@Override
	public void onStop() {
		super.onStop();

		VLog.d(TAG);
	}

	public void checkCodecLimitation() {
		if (mCallback != null) {
			if (mCallback.getClipVideoCodec() != null) {
				// Acts only for codecs whose name contains "video/mpeg4". It sends codec-checked
				// speeds for both areas with their current positions to the callback, as
				// FIRST_SPEED_AREA in mode 1 with percent 0.
				if (mCallback.getClipVideoCodec().contains("video/mpeg4")) {
					int mCheckedSpeed1 = VEUtils.getCodecCheckedSpeed(getContext(), mCallback.getClipVideoCodec(), mEditData.getSpeedBarInfo().getSpeed1());
					int mCheckedSpeed2 = VEUtils.getCodecCheckedSpeed(getContext(), mCallback.getClipVideoCodec(), mEditData.getSpeedBarInfo().getSpeed2());

					VLog.d(TAG, "checked speed 1 : " + mCheckedSpeed1);
					VLog.d(TAG, "checked speed 2 : " + mCheckedSpeed2);

					mCallback.onSpeedSeekbarChanged(
							mEditData.getSpeedBarInfo().getSpeed1StartPos(),
							mEditData.getSpeedBarInfo().getSpeed1EndPos(),
							mCheckedSpeed1,
							mEditData.getSpeedBarInfo().getSpeed2StartPos(),
							mEditData.getSpeedBarInfo().getSpeed2EndPos(),
							mCheckedSpeed2,
							VESpeedSeekBar.Thumb.FIRST_SPEED_AREA,
							1,
							0
					);

					// When views are ready and speed control is supported, the speed bar is
					// rebound from the edit data and its control button is refreshed for the
					// clip's fps, resolution and codec.
					if (mIsFindViewComplete) {
						if (mIsSpeedControlSupported) {
							if (mCallback != null) {
								setupSpeedSeekBar(mEditData);
								mSpeedSeekBarLayout.refreshControlButton(
										mEditData.getClipInfo().getFps(),
										mEditData.getClipInfo().getFirstClipResolution(),
										mCallback.getClipVideoCodec());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Reports the pinch view's animation state, and false before findViews has set it.
	 */
	public boolean isAnimationShowing() {
		if (mPinchScrollView != null) {
			return mPinchScrollView.isAnimationDoing();
		} else {
			return false;
		}
	}
}
