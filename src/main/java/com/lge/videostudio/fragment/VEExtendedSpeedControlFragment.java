/*
 * Runs the extended speed-control editing screen: a pinch-zoom trim bar with a floating bubble of
 * trim, cancel and delete actions, a speed seek-bar layout anchored above it, and an estimate area
 * showing output size and duration. onCreateView inflates the layout, findViews resolves the views
 * and builds the bubble, setViews pushes the parcelled VEEditData into every widget, and the
 * screen then opens in trim mode. The trim-bar and speed-bar listeners mirror gestures into the
 * shared VEEditData (play position, focused area, view mode, project and selected times) and
 * forward them to mCallback, which handles playback and saving. Many public methods guard on
 * mIsFindViewComplete or mIsSetViewComplete, so calls made before those flags are set do nothing
 * or only record state.
 */
package com.lge.videostudio.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.videostudio.R;
import com.lge.videostudio.engine.VEThumbnailData;
import com.lge.videostudio.engine.data.ExtendedSpeedBarInfo;
import com.lge.videostudio.engine.data.VEEditData;
import com.lge.videostudio.fragment.gadget.VEExtendedSpeedController;
import com.lge.videostudio.fragment.gadget.VEExtendedSpeedSeekBar;
import com.lge.videostudio.fragment.gadget.VEExtendedSpeedSeekBarLayout;
import com.lge.videostudio.fragment.gadget.VEPinchScrollView;
import com.lge.videostudio.fragment.gadget.VETrimSeekBar;
import com.lge.videostudio.iface.VEConstants;
import com.lge.videostudio.util.MltUtil;
import com.lge.videostudio.util.VENotchDisplayUtils;
import com.lge.videostudio.util.VESettings;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class VEExtendedSpeedControlFragment extends VEBaseFragment {
    public static final String TAG = "VEExtendedSpeedControlFragment";
    /**
     * Used as the FragmentManager tag when the reset warning dialog is shown from the reset button
     * handler.
     */
    public static final String TAG_EXTENDED_SPEED_CONTROL_RESET_DIALOG_FRAGMENT = "VEExtendedSpeedControlFragment";
    /**
     * View modes kept in mViewMode and mirrored into the seek-bar layout and the edit data by
     * setViewMode; the moment-button handler also treats a mode of -1 as one to ignore.
     */
    private static final int MODE_DEFAULT = 0;
    private static final int MODE_TRIM = 1;
    private static final int MODE_SLOMO = 2;

    private TextView mTrimOkButton;
    private TextView mTrimCancelButton;
    private TextView mTrimDeleteButton;
    private View mTrimButton;

    private RelativeLayout mResetBtn;
    private TextView mSlomoResetBtnTxt;
    private RelativeLayout mSlomoMusicBtn;
    private TextView mSlomoMusicBtnTxt;
    private RelativeLayout mControllerLayout;
    private TextView mTotalTimeTextView;
    private TextView mCurrentTimeTextView;
    private LinearLayout mEstTotalTextLayout;
    private TextView mEstTotalSizeTextView;
    private TextView mEstTotalTimeTextView;
    private LinearLayout mEstTrimTextLayout;
    private TextView mEstTrimSizeTextView;
    private TextView mEstTrimTimeTextView;
    /**
     * Thumb the trim bubble was last anchored to; saved under "bubble_thumb" in
     * onSaveInstanceState and read back in onCreateView, so the layout listener in setViews
     * re-anchors the bubble to the same side after recreation.
     */
    private VETrimSeekBar.Thumb mLastFocusedTrimThumb;
    private VEExtendedSpeedSeekBarLayout mExtendedSeekBarLayout;
    private VETrimResetWarningDialogFragment mResetDialogFragment;
    private VEPinchScrollView mPinchScrollView;

    private ImageButton mBackButton;

    private ImageView mSlomoTrimBtn;
    private ImageView mSlomoMomentBtn;

    private RelativeLayout mSwitchButtonArea;
    private ImageView mEstimateSlash;

    private RelativeLayout mTimeTextLayout;
    private RelativeLayout mEstimateLayout;
    private LinearLayout mFunctionsLinearLayout;
    private RelativeLayout mTopLayout;
    private RelativeLayout mBottomLayout;
    private View mBottomBG;

    private LinearLayout mSlomoMomentTotalLayout;
    private LinearLayout mPinchviewTotalLayout;

    /**
     * Written only through setViewMode, so it always matches the mode last pushed into the
     * seek-bar layout and, when edit data exists, into its speed bar info.
     */
    private int mViewMode;
    private VEExtendedSpeedController mExtendedSpeedController;
    private VEEditData mEditData;
    /**
     * True while a trim range is pending confirmation; showTrimBubble refuses to show the bubble
     * without it, setTrimMode locks the speed bar with it, and refreshButtonEnabled keeps reset
     * disabled while it is set.
     */
    private boolean mIsTrimming = false;
    /**
     * Cleared in setViews when the clip reports no speed-control support; once false,
     * setupSpeedSeekBar returns at once and setTrimMode keeps the speed bar locked.
     */
    private boolean mIsSpeedControlSupported = true;
    private boolean mIsExpandMode = false;
    /**
     * Set near the end of setViews; setTrimMode skips its UI work and toggleCleanView returns
     * early until it is true.
     */
    private boolean mIsSetViewComplete = false;
    /**
     * Set in findViews once every view reference is assigned; addBubble, setMargin, setupViews and
     * several refresh methods skip their view work until then.
     */
    private boolean mIsFindViewComplete = false;
    /**
     * mIsCleanView records whether the top and bottom bars are hidden; mIsAnimationShowing blocks
     * a second toggleCleanView while a slide animation is still running.
     */
    private boolean mIsCleanView = false;
    private boolean mIsAnimationShowing = false;
    /**
     * Re-entry guard around the host's reset call in the reset button handler; it is set just
     * before that call and cleared right after it returns.
     */
    private boolean mIsResetButtonClick = false;
    private boolean mIsTrimAnimating = false;
    private boolean mIsBubbleShowing = false;
    /**
     * Last time passed to notifyTimeChange; setSeekbarFocus re-renders it into the current-time
     * text.
     */
    private int mCurrentTime;

    private float mSideBarPadding_port;
    private float mSideBarPadding_land;
    private float mSideBarPadding;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        VLog.d(TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VLog.d(TAG);

        // The edit data arrives as a Parcelable under "edit_data"; without arguments mEditData
        // stays null until setupViews assigns it.
        if (getArguments() != null) {
            VLog.d(TAG, "getEditdata");
            mEditData = getArguments().getParcelable("edit_data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VLog.d(TAG);

        // A new reset warning dialog is created for each view creation; the reset handler only
        // shows it while it is not already added.
        mResetDialogFragment = new VETrimResetWarningDialogFragment();

        // Restores which thumb the bubble followed before the fragment was recreated, so the
        // global layout listener registered in setViews can put the bubble back over that thumb.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("bubble_thumb"))
                mLastFocusedTrimThumb = (VETrimSeekBar.Thumb) savedInstanceState.getSerializable("bubble_thumb");
        }

        View view = inflater.inflate(R.layout.fragment_extendedspeedplay, container, false);

        // findViews must run before setViews, because setViews returns early unless
        // mIsFindViewComplete has been set by findViews.
        if (view instanceof ViewGroup) {
            findViews((ViewGroup) view);
            setViews();
        }

        // start in trim mode
        buttonClicked(R.id.slomo_trim_btn);

        // Tells the host the slow-motion screen is active; the same notification is sent again on
        // configuration and multi-window changes.
        if (mCallback != null)
            mCallback.onslomoResumed(true);

        return view;
    }

    /**
     * Resolves every view reference, applies tablet text appearances, creates the speed controller
     * and hands it the moment area, and only then sets mIsFindViewComplete so addBubble can
     * inflate the trim bubble into the controller layout.
     */
    private void findViews(ViewGroup fromView) {

        mEstimateSlash = (ImageView) fromView.findViewById(R.id.slomo_size_slash);
        mFunctionsLinearLayout = (LinearLayout) fromView.findViewById(R.id.slomo_function_linear_layout);
        mEstimateLayout = (RelativeLayout) fromView.findViewById(R.id.slomo_estimate_area_layout);
        mExtendedSeekBarLayout = (VEExtendedSpeedSeekBarLayout) fromView.findViewById(R.id.extended_speed_seekbar_layout);
        mTimeTextLayout = (RelativeLayout) fromView.findViewById(R.id.time_layout);

        mPinchScrollView = (VEPinchScrollView) fromView.findViewById(R.id.extended_speed_control_pinch_view);
        // The controller is created with this fragment before any data exists; setViews later
        // calls its setView with the edit data and multi-window flag.
        mExtendedSpeedController = new VEExtendedSpeedController(this);

        mResetBtn = (RelativeLayout) fromView.findViewById(R.id.slomo_reset_btn);
        mSlomoResetBtnTxt = (TextView) fromView.findViewById(R.id.slomo_reset_btn_txt);
        if (VESettings.IS_DEVICE_TABLET)
            TextViewCompat.setTextAppearance(mSlomoResetBtnTxt, R.style.ve_trim_function_button_text_style_t);

        mSlomoMusicBtn = (RelativeLayout) fromView.findViewById(R.id.slomo_music_btn);
        mSlomoMusicBtnTxt = (TextView) fromView.findViewById(R.id.slomo_music_btn_text);
        if (VESettings.IS_DEVICE_TABLET)
            TextViewCompat.setTextAppearance(mSlomoMusicBtnTxt, R.style.ve_trim_function_button_text_style_t);

        mControllerLayout = (RelativeLayout) fromView.findViewById(R.id.slomo_control_layout);

        mTotalTimeTextView = (TextView) fromView.findViewById(R.id.time_duration);
        mCurrentTimeTextView = (TextView) fromView.findViewById(R.id.time_current);
        mEstTotalSizeTextView = (TextView) fromView.findViewById(R.id.slomo_estimate_total_size_txt);
        if (VESettings.IS_DEVICE_TABLET)
            TextViewCompat.setTextAppearance(mEstTotalSizeTextView, R.style.ve_estimate_original_text_style_t);

        mEstTotalTimeTextView = (TextView) fromView.findViewById(R.id.slomo_estimate_total_time_txt);
        if (VESettings.IS_DEVICE_TABLET)
            TextViewCompat.setTextAppearance(mEstTotalTimeTextView, R.style.ve_estimate_original_text_style_t);

        mEstTotalTextLayout = (LinearLayout) fromView.findViewById(R.id.estimate_original_layout);

        mEstTrimSizeTextView = (TextView) fromView.findViewById(R.id.slomo_estimate_trim_size_txt);
        if (VESettings.IS_DEVICE_TABLET)
            TextViewCompat.setTextAppearance(mEstTrimSizeTextView, R.style.ve_estimate_result_text_style_t);

        mEstTrimTimeTextView = (TextView) fromView.findViewById(R.id.slomo_estimate_trim_time_txt);
        if (VESettings.IS_DEVICE_TABLET)
            TextViewCompat.setTextAppearance(mEstTrimTimeTextView, R.style.ve_estimate_result_text_style_t);

        mEstTrimTextLayout = (LinearLayout) fromView.findViewById(R.id.slomo_estimate_result_layout);

        mPinchviewTotalLayout = (LinearLayout) fromView.findViewById(R.id.extended_speed_control_pinch_view_total_layout);
        mSlomoMomentTotalLayout = (LinearLayout) fromView.findViewById(R.id.slomo_moment_area);
        mExtendedSpeedController.addView(mSlomoMomentTotalLayout);
        mTopLayout = (RelativeLayout) fromView.findViewById(R.id.slomo_top_layout);
        mBottomLayout = (RelativeLayout) fromView.findViewById(R.id.slomo_bottom_layout);

        mBackButton = (ImageButton) fromView.findViewById(R.id.slomo_back_button);

        mSlomoMomentBtn = (ImageView) fromView.findViewById(R.id.slomo_moment_btn);
        mSlomoTrimBtn = (ImageView) fromView.findViewById(R.id.slomo_trim_btn);
        // The moment button starts selected, but the trim-mode switch in onCreateView then hides
        // both switch buttons until a mode change shows them again.
        mSlomoMomentBtn.setSelected(true);
        mSlomoTrimBtn.setSelected(false);

        mSwitchButtonArea = (RelativeLayout) fromView.findViewById(R.id.slomo_switch_button_area);

        mBottomBG = fromView.findViewById(R.id.slomo_background_bottom);
        // The flag must be set before addBubble runs, because addBubble does nothing while it is
        // false.
        mIsFindViewComplete = true;

        mEstTotalTextLayout.setFocusable(true);
        mEstTrimTextLayout.setFocusable(true);

        addBubble();
    }

    // Re-create the trim bubble
    private void resetTrimBubble() {
        // Removing the current bubble first keeps a single bubble in the controller layout;
        // addBubble then inflates a new hidden one and wires its listeners again.
        if (mControllerLayout != null)
            mControllerLayout.removeView(mTrimButton);

        addBubble();
    }

    // Make Bubble Btn
    private void addBubble() {

        // The bubble is inflated with a null parent, so the WRAP_CONTENT params built above are
        // what the controller layout applies in addView. The two switch buttons get their click
        // listeners here rather than in findViews, so they are registered again each time the
        // bubble is rebuilt.
        if (mIsFindViewComplete) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            mTrimButton = getActivity().getLayoutInflater().inflate(R.layout.ve_trim_bubble, null);
            mTrimOkButton = (TextView) mTrimButton.findViewById(R.id.trim_bubble_trim);
            if (VESettings.IS_DEVICE_TABLET)
                TextViewCompat.setTextAppearance(mTrimOkButton, R.style.vs_bubble_nor_t);

            mTrimCancelButton = (TextView) mTrimButton.findViewById(R.id.trim_bubble_cancel);
            if (VESettings.IS_DEVICE_TABLET)
                TextViewCompat.setTextAppearance(mTrimCancelButton, R.style.vs_bubble_nor_t);

            mTrimDeleteButton = (TextView) mTrimButton.findViewById(R.id.trim_bubble_delete);
            if (VESettings.IS_DEVICE_TABLET)
                TextViewCompat.setTextAppearance(mTrimDeleteButton, R.style.vs_bubble_nor_t);

            mTrimOkButton.setOnClickListener(mClickListener);
            mTrimCancelButton.setOnClickListener(mClickListener);
            mTrimDeleteButton.setOnClickListener(mClickListener);
            mSlomoTrimBtn.setOnClickListener(mClickListener);
            mSlomoMomentBtn.setOnClickListener(mClickListener);

            // The bubble starts GONE; only showTrimBubble makes it visible, while hideTrimBubble
            // uses INVISIBLE so it keeps its measured size for positioning.
            mTrimButton.setVisibility(View.GONE);

            if (mControllerLayout != null) {
                mControllerLayout.addView(mTrimButton, params);
                // Moving the pinch-view container to the end of the child list after adding the
                // bubble makes it draw above the newly added bubble view.
                mControllerLayout.bringChildToFront(mPinchviewTotalLayout);
            }
        }
    }

    private void showTrimBubble() {
        // The bubble is shown only while trimming; otherwise only the showing flag is cleared and
        // the bubble view's visibility is left as it was.
        if (mTrimButton != null && mIsTrimming) {
            mTrimButton.setVisibility(View.VISIBLE);
            mIsBubbleShowing = true;

            if (mPinchScrollView != null)
                mPinchScrollView.getTrimBar().showThumb();
        } else
            mIsBubbleShowing = false;
    }

    public void hideTrimBubble() {
        // Hides the bubble and the trim-bar thumb together and clears the flag read by
        // getIsTrimBubbleShow.
        if (mTrimButton != null)
            mTrimButton.setVisibility(View.INVISIBLE);

        if (mPinchScrollView != null)
            mPinchScrollView.getTrimBar().hideThumb();

        mIsBubbleShowing = false;
    }

    private void setViews() {
        // Needs an attached activity and a finished findViews. The order matters: data goes into
        // the pinch view, controller and speed layout first, then estimates, time text and focus,
        // and mIsSetViewComplete is set before setTrimMode so its guarded block actually runs.
        if (getActivity() == null || !mIsFindViewComplete) {
            return;
        }

        mPinchScrollView.setIsSlomoMode(true);
        mPinchScrollView.setTrimListener(mTrimSeekBarListener);
        mPinchScrollView.setupTrimBar(mEditData);
        mPinchScrollView.setmargin(mIsInMultiWindow);

        // Setup SlomoControlBar
        mExtendedSpeedController.setView(mEditData, mIsInMultiWindow);

        // The speed layout is emptied before makeViews so repeated setup does not stack speed
        // views.
        if (mExtendedSeekBarLayout != null)
            mExtendedSeekBarLayout.removeAllViews();

        // makeViews creates one speed view per entry of the speed info list; the codec name stays
        // "none" when no host callback is attached.
        int numberChild = mEditData.getExtendedSpeedBarInfo().getSpeedInfo().size();
        String codecName = "none";
        if (null != mCallback) {
            codecName = mCallback.getClipVideoCodec();
        } else {
            VLog.i(TAG, "mCallback null");
        }
        mExtendedSeekBarLayout.makeViews(mEditData.getClipInfo().getFps(), mEditData.getClipInfo().getTotalTime(),
                numberChild, mEditData.getClipInfo().getFirstClipResolution(), codecName);

        // For clips without speed-control support the speed bubble is hidden and the bar locked,
        // and setupSpeedSeekBar is skipped entirely.
        if (!mEditData.getClipInfo().getIsSpeedControlSupported(getContext())) {
            mIsSpeedControlSupported = false;
            mExtendedSeekBarLayout.hideSpeedControlButton();
            mExtendedSeekBarLayout.setSpeedBarLock(true);
        } else {
            setupSpeedSeekBar(mEditData);
        }

        if (mCallback != null) {
            // When a single speed area covers the clip and the stored mode is not trim, focus goes
            // straight to that area (setSeekbarFocus treats -1 as area 0) and the play icon is
            // shown.
            if (mEditData.getExtendedSpeedBarInfo().isOnlyOneSpeedArea() && mEditData.getExtendedSpeedBarInfo().getViewMode() != MODE_TRIM) {
                setSeekbarFocus(-1);
                showPlayIcon();
            }
        }
        mResetBtn.setOnClickListener(mClickListener);
        mBackButton.setOnClickListener(mClickListener);
        mSlomoMusicBtn.setOnClickListener(mClickListener);

        // A stored project or selected time of -1 means it was never set, so the clip's total time
        // is used; e.g. a 60000 clip with both at -1 shows both estimates for 60000, and each
        // update writes its value back into the trim bar info.
        int trimBarInfoProjectTime = mEditData.getTrimBarInfo().getProjectTime();
        trimBarInfoProjectTime = (trimBarInfoProjectTime == -1 ? mEditData.getClipInfo().getTotalTime() : trimBarInfoProjectTime);
        int trimBarInfoSelectedTime = mEditData.getTrimBarInfo().getSelectedTime();
        trimBarInfoSelectedTime = (trimBarInfoSelectedTime == -1 ? mEditData.getClipInfo().getTotalTime() : trimBarInfoSelectedTime);
        updateTotalEstimate(trimBarInfoProjectTime, true);
        updateTrimEstimate(trimBarInfoSelectedTime, true);

        if (null != mCallback) {
            // The stored play position is converted to a display time by the host before it is
            // shown.
            notifyTimeChange(mCallback.onChangePositionToTime(mEditData.getExtendedSpeedBarInfo().getPlayPos()));
        }

        // Check Bubble Point
        mPinchviewTotalLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on each layout pass of the pinch-view container, passing the remembered
                // thumb so the bubble follows it after rotation, expansion or restore.
                setBubblePosition(mLastFocusedTrimThumb, mPinchScrollView.getTrimBar());
            }
        });

        refreshButtonEnabled();

        // Reapplies the focused area stored in the trim bar info, which listeners set to -2 when
        // clearing focus.
        setFocus(mEditData.getTrimBarInfo().getFocusedArea());

        mIsSetViewComplete = true;

        setTrimMode(mIsTrimming);

        Drawable backbtn = getResources().getDrawable(R.drawable.ic_vs_slomo_info_forward, null);
        backbtn.setAutoMirrored(true);
        mEstimateSlash.setImageDrawable(backbtn);

        String saveBtnText = getResources().getString(R.string.vs_save_copy);

        // Shows the save-copy label through the host with code 5 as the second argument; the codes
        // are interpreted by the host.
        mCallback.onChangeSaveCancelBtnVisibility(View.VISIBLE, 5, saveBtnText);

        mPinchScrollView.setTrimPreviewShow(false, false);

        mBackButton.setVisibility(View.VISIBLE);
        Drawable backBtn = getResources().getDrawable(R.drawable.ic_back, null);
        backBtn.setAutoMirrored(true);
        mBackButton.setImageDrawable(backBtn);
        setMargin(getResources().getConfiguration());

        // In multi-window the bottom controls, background, host save area, reset and music buttons
        // and the estimate area are hidden; onMultiWindowModeChanged and toggleCleanView restore
        // them later.
        if (mIsInMultiWindow) {
            mBottomLayout.setVisibility(View.GONE);
            mBottomBG.setVisibility(View.GONE);
            mCallback.onChangeSaveBtnAreaVisibility(View.GONE);
            mResetBtn.setVisibility(View.GONE);
            mSlomoMusicBtn.setVisibility(View.GONE);
            mEstimateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The size estimate comes from VEUtils using a bitrate chosen for this edit data and the given
     * duration; the talkback description joins the original-version label, the size text and the
     * spoken duration, and the duration is stored back as the project time.
     */
    public void updateTotalEstimate(int totalTime, boolean showContentDescription) {
        int bitrate = VEUtils.getBitrateForEstimate(mEditData);

        VLog.d(TAG, "estimate bitrate:" + bitrate);

        setEstimateSize(VEUtils.getEstimateSizeMByte(totalTime, bitrate), mEstTotalSizeTextView);

        StringBuffer desc = setTime(totalTime, showContentDescription, mEstTotalTimeTextView);

        mEstTotalTextLayout.setContentDescription(getString(R.string.talkback_original_version) + mEstTotalSizeTextView.getText() + "," + desc);
        mEditData.getTrimBarInfo().setProjectTime(totalTime);
    }

    /**
     * The trimmed duration also drives the main total-time text, so the visible total reflects the
     * selected range rather than the whole clip; the value is stored back as the selected time.
     */
    public void updateTrimEstimate(int trimTime, boolean showContentDescription) {
        int bitrate = VEUtils.getBitrateForEstimate(mEditData);

        VLog.d(TAG, "estimate bitrate:" + bitrate);

        setEstimateSize(VEUtils.getEstimateSizeMByte(trimTime, bitrate), mEstTrimSizeTextView);

        setTime(trimTime, showContentDescription, mEstTrimTimeTextView);
        setTime(trimTime, showContentDescription, mTotalTimeTextView);

        StringBuffer desc = setTime(trimTime, showContentDescription, mEstTrimTimeTextView);
        mEstTrimTextLayout.setContentDescription(getString(R.string.talkback_edited_version) + mEstTrimSizeTextView.getText() + "," + desc);
        mEditData.getTrimBarInfo().setSelectedTime(trimTime);
    }

    /**
     * Formats whole megabytes followed by the localized short unit label, e.g. 45 and the label;
     * nothing is set when the fragment is detached or the view is missing.
     */
    private void setEstimateSize(int estimateSize, TextView textView) {
        if (getActivity() == null || textView == null)
            return;

        textView.setText(String.format("%d%s", estimateSize, getActivity().getString(R.string.megabyteShort)));
    }

    /**
     * Splits milliseconds by subtracting whole larger units: 3725000 gives h=1, m=62-60=2,
     * s=3725-3720=5, shown as 01:02:05; below an hour only mm:ss is shown, e.g. 65000 gives 01:05.
     * Leftover milliseconds are truncated.
     */
    private StringBuffer setTime(int timeMillisecs, boolean showContentDescription, TextView textView) {
        if (getActivity() == null || textView == null)
            return null;

        int h = (int) TimeUnit.MILLISECONDS.toHours(timeMillisecs);
        int m = (int) (TimeUnit.MILLISECONDS.toMinutes(timeMillisecs) - TimeUnit.HOURS.toMinutes(h));
        int s = (int) (TimeUnit.MILLISECONDS.toSeconds(timeMillisecs) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeMillisecs)));

        if (h > 0)
            textView.setText(String.format("%02d:%02d:%02d", h, m, s));
        else
            textView.setText(String.format("%02d:%02d", m, s));

        if (showContentDescription) {
            StringBuffer desc = new StringBuffer();
            String hourStr = getResources().getString(R.string.dialog_file_info_hour);
            String minStr = getResources().getString(R.string.timer_minute);
            String secStr = getResources().getString(R.string.sp_SECOND_NORMAL);

            // The spoken description skips zero parts, so 65000 reads as 1 with the minute label
            // then 5 with the second label, and 0 gives an empty description; null is returned
            // when no description is requested or the view is detached.
            if (h != 0) {
                desc.append(String.format(Locale.getDefault(), "%d", h));
                desc.append(hourStr);
            }

            if (m != 0) {
                desc.append(String.format(Locale.getDefault(), "%d", m));
                desc.append(minStr);
            }

            if (s != 0) {
                desc.append(String.format(Locale.getDefault(), "%d", s));
                desc.append(secStr);
            }

            textView.setContentDescription(desc);
            textView.setFocusableInTouchMode(false);
            return desc;
        }
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        VLog.d(TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        VLog.d(TAG);

        // Asks the host to redraw the thumbnail bar if the pinch view still needs thumbnails, then
        // reapplies margins for the current configuration and recomputes button states.
        if (mPinchScrollView != null && mPinchScrollView.isNeedThumbnailLoading()) {
            mCallback.onTrimThumbnailBarReadyToDraw();
        }

        setMargin(getResources().getConfiguration());
        refreshButtonEnabled();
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        VLog.d(TAG);
    }

    // ~ Set Button Listener ~
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.trim_bubble_trim:
                    // Rebuilds the bubble (leaving it hidden) and locks the speed bar for the trim
                    // animation; the host learns the trim is confirmed only in onAnimationEnd,
                    // after which the speed bar unlocks and the moment button follows whether a
                    // speed area exists. mIsTrimAnimating marks the time in between.
                    resetTrimBubble();
                    if (mExtendedSeekBarLayout != null)
                        mExtendedSeekBarLayout.setSpeedBarStateWhileTrimAnim(true);

                    if (mPinchScrollView != null) {
                        mIsTrimAnimating = true;
                        mPinchScrollView.doTrimAnimation(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation arg0) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {
                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                mCallback.onExtendedSpeedTrimOKClicked();
                                if (mExtendedSeekBarLayout != null)
                                    mExtendedSeekBarLayout.setSpeedBarStateWhileTrimAnim(false);

                                mIsTrimAnimating = false;
                                refreshMomentBtn();
                            }
                        }, true);
                    }
                    // The trim confirmation is reported through MltUtil immediately, before the
                    // animation ends.
                    MltUtil.sendIntent(getActivity().getApplicationContext(), "VideoStudio_Trim_Ok");
                    break;
                case R.id.trim_bubble_cancel:
                    // Cancel restores the trim bar to the full clip length, tells the host with
                    // code 2, leaves trim mode (which rebuilds the bubble), then hides the thumb
                    // and trim preview.
                    if (mIsFindViewComplete) {
                        mPinchScrollView.setTrimBarClear(mEditData.getClipInfo().getTotalTime());
                    }
                    mCallback.onCancelClicked(2);
                    setTrimMode(false);
                    mIsBubbleShowing = false;
                    if (mPinchScrollView != null) {
                        mPinchScrollView.getTrimBar().hideThumb();
                        mPinchScrollView.setTrimPreviewShow(false, false);
                    }
                    break;
                case R.id.trim_bubble_delete:
                    // A failure while sending the log intent is caught so the host's delete call
                    // still runs.
                    try {
                        MltUtil.sendIntent(getActivity().getApplicationContext(), "VideoStudio_Trim_Delete");
                    } catch (Exception e) {
                        VLog.e(TAG, "mlt log error");
                    }
                    mCallback.onTrimCenterButtonClicked();
                    break;
                case R.id.slomo_reset_btn:
                    // Unless the "reset_warning_popup_value" preference is true, the warning
                    // dialog is shown instead of resetting; if the dialog is missing or already
                    // added, the reset runs directly through the host, wrapped by
                    // mIsResetButtonClick against re-entry during that synchronous call.
                    final SharedPreferences prefs = getActivity().getSharedPreferences("com.lge.videostudio_preferences",
                            Context.MODE_PRIVATE);
                    if (!prefs.getBoolean("reset_warning_popup_value", false)
                            && mResetDialogFragment != null && !mResetDialogFragment.isAdded()) {
                        if (getActivity() != null) {
                            mResetDialogFragment.show(getActivity().getSupportFragmentManager(),
                                    TAG_EXTENDED_SPEED_CONTROL_RESET_DIALOG_FRAGMENT);
                        } else {
                            VLog.e(TAG, "activity null");
                        }
                    } else {
                        VLog.d(TAG, "mIsResetButtonClick:" + mIsResetButtonClick);
                        if (!mIsResetButtonClick) {
                            mIsResetButtonClick = true;

                            mCallback.onTrimResetButtonClicked();

                            mIsResetButtonClick = false;
                        }
                    }
                    try {
                        MltUtil.sendIntent(getActivity().getApplicationContext(), "VideoStudio_Reset");
                    } catch (Exception e) {
                        VLog.e(TAG, "mlt log error");
                    }
                    break;
                case R.id.slomo_moment_btn:
                    // Ignored when the mode is -1, already MODE_SLOMO with a single speed area, or
                    // already MODE_DEFAULT with several areas, i.e. when the moment view already
                    // matches the data; otherwise the trim bar is cleared, the host is told with
                    // code 3 and the layout switches.
                    if (mViewMode == -1 ||
                            (mEditData.getExtendedSpeedBarInfo().isOnlyOneSpeedArea() && mViewMode == MODE_SLOMO) ||
                            (!mEditData.getExtendedSpeedBarInfo().isOnlyOneSpeedArea() && mViewMode == MODE_DEFAULT)) {
                        VLog.d(TAG, "Already frame or thumbnail mode ignore button touch");
                        return;
                    }
                    if (mIsFindViewComplete)
                        mPinchScrollView.setTrimBarClear(mEditData.getClipInfo().getTotalTime());
                    mCallback.onCancelClicked(3);
                    buttonClicked(R.id.slomo_moment_btn);
                    break;
                case R.id.slomo_trim_btn:
                    // Re-entering trim mode is ignored so the layout switch and mode push are not
                    // repeated.
                    if (mViewMode == MODE_TRIM) {
                        VLog.d(TAG, "Already trim mode ignore button touch");
                        return;
                    }
                    buttonClicked(R.id.slomo_trim_btn);
                    break;
                case R.id.slomo_music_btn:
                    // Reset and music buttons are disabled and the host receives codes 3 and 3
                    // before the BGM action, so they cannot be tapped again while it runs;
                    // refreshButtonEnabled later re-enables the music button.
                    buttonBlockForJumpActivity();
                    mCallback.onBGMIconClicked();
                    break;
                case R.id.slomo_back_button:
                    // The back button is reported to the host as a cancel with code 1.
                    mCallback.onCancelClicked(1);
                    break;
            }
        }
    };

    /**
     * Turns trim-bar gestures into bubble and focus changes and forwards each event to the host
     * with the same arguments. In the start and end handlers option 0 clears focus with -2, option
     * 1 anchors the bubble to the moved thumb and shows it, and any other option hides it.
     */
    private VETrimSeekBar.OnTrimSeekBarChangeListener mTrimSeekBarListener =
            new VETrimSeekBar.OnTrimSeekBarChangeListener() {
                @Override
                public void onTrimSeekBarStartChanged(VETrimSeekBar bar, int start, int end, int option, float left, boolean fromuser) {
                    if (option == 0) {
                        setFocus(-2);
                    } else if (option == 1) {
                        setBubblePosition(VETrimSeekBar.Thumb.START, bar);
                        showTrimBubble();
                    } else {
                        hideTrimBubble();
                    }
                    mCallback.onTrimSeekbarStartChanged(start, end, option, left, fromuser);
                }

                @Override
                public void onTrimSeekBarEndChanged(VETrimSeekBar bar, int start, int end, int option, float left, boolean fromuser) {
                    if (option == 0) {
                        setFocus(-2);
                    } else if (option == 1) {
                        setBubblePosition(VETrimSeekBar.Thumb.END, bar);
                        showTrimBubble();
                    } else {
                        hideTrimBubble();
                    }
                    mCallback.onTrimSeekbarEndChanged(start, end, option, left, fromuser);
                }

                @Override
                public void onTrimSeekBarPlayChanged(VETrimSeekBar bar, int current, int option, float left, boolean fromuser) {
                    // Option 0 clears focus; any other option only hides the speed bubble, leaving
                    // focus as it was.
                    if (option == 0) {
                        setFocus(-2);
                    } else {
                        mExtendedSeekBarLayout.hideSpeedControlButton();
                    }
                    mCallback.onTrimSeekbarPlayChanged(current, option, left, fromuser);
                }

                @Override
                public void onTrimSeekBarLongPressed(VETrimSeekBar bar, boolean longpress, VETrimSeekBar.Thumb focusedthumb, int thumbX, boolean fromuser) {
                    // Focus is cleared in trim mode first; the host is notified and the bubble
                    // re-anchored only when the total trim range exceeds 10000, so e.g. a range of
                    // 8000 leaves the long press unforwarded.
                    int totalTrimRange = mEditData.getTrimBarInfo().getTotalTrimRange();

                    VLog.d(TAG, "getTotalTime:" + totalTrimRange);
                    if (mViewMode == MODE_TRIM) {
                        setFocus(-2);
                    }

                    if (totalTrimRange > 10000) {
                        mCallback.onTrimSeekbarLongPressed(longpress, focusedthumb, thumbX, fromuser);
                        setBubblePosition(focusedthumb, bar);
                    }
                }

                @Override
                public void onTrimSeekBarRangeChanged(VETrimSeekBar bar, int start, int end, int option, float left, VETrimSeekBar.Thumb focusedThumb) {

                    // Option 0 skips re-anchoring; any other option keeps the bubble over the
                    // focused thumb while the range moves.
                    if (option != 0) {
                        setBubblePosition(focusedThumb, bar);
                    }

                    mCallback.onTrimSeekbarRangeChanged(start, end, option, left);
                }

                @Override
                public void onTrimThumbnailBarReadyToDraw() {
                    mCallback.onTrimThumbnailBarReadyToDraw();
                }

                @Override
                public void onTrimControllerChanged(int start, int end, int speedIndex, boolean fromUser, boolean fromRefresh) {
                    // Brings the speed areas and the controller's thumbnails in line with the new
                    // bounds before telling the host the speed index, end and refresh flag.
                    if (mExtendedSeekBarLayout != null)
                        mExtendedSeekBarLayout.adjustSpeedArea(start, end, fromUser, speedIndex);

                    if (null != mExtendedSpeedController)
                        mExtendedSpeedController.requestThumbnails(start, end, speedIndex, fromUser);

                    mCallback.onTrimControllerChanged(speedIndex, end, fromRefresh);
                }

                @Override
                public void onTrimControllerAreaTouched(int offset) {
                    // With a single speed area focus is forced to area 0. Offset 1 toggles the
                    // speed bubble: hidden if showing, otherwise the area is focused without
                    // moving the play position, the play icon is hidden in the single-area case,
                    // and the bubble is shown. Other offsets change nothing.
                    int focusArea = mExtendedSeekBarLayout.getFocus();

                    if (mEditData.getExtendedSpeedBarInfo().isOnlyOneSpeedArea()) {
                        focusArea = 0;
                    }

                    if (offset == 1 && mExtendedSeekBarLayout != null) {
                        if (mExtendedSeekBarLayout.isBubbleShowing()) {
                            mExtendedSeekBarLayout.hideSpeedControlButton();
                        } else {
                            mExtendedSeekBarLayout.setFocusWithoutPlayPos(focusArea);

                            if (mEditData.getExtendedSpeedBarInfo().isOnlyOneSpeedArea()) {
                                hidePlayIcon();
                            }

                            mExtendedSeekBarLayout.showSpeedControlButton(focusArea);
                        }
                    }
                }

                @Override
                public void onTrimSeekBarRangeTouched(int option) {
                    // Touching the trim range hides any speed bubble and clears focus before the
                    // host is notified.
                    if (mExtendedSeekBarLayout.isBubbleShowing())
                        mExtendedSeekBarLayout.hideSpeedControlButton();

                    setFocus(-2);

                    mCallback.onTrimSeekbarRangeTouched(option);
                }
            };

    public void buttonClicked(int viewId) {
        // Switches between moment and trim layouts and anchors the speed seek-bar layout above
        // whichever bottom panel is shown. addRule replaces any earlier ABOVE anchor on the shared
        // params, which are applied again at the end so the change takes effect.
        RelativeLayout.LayoutParams seekBarLayoutParams = (RelativeLayout.LayoutParams) mExtendedSeekBarLayout.getLayoutParams();

        if (viewId == R.id.slomo_moment_btn) {
            // A single speed area goes straight to detail focus in MODE_SLOMO; several areas show
            // the moment list in MODE_DEFAULT with the pinch view hidden.
            if (mEditData.getSlomoSpeedBarInfo().isOnlyOneSpeedArea()) {
                setSeekbarFocus(-1);
                setViewMode(MODE_SLOMO);
                showPlayIcon();
            } else {
                mPinchScrollView.setSlomoModeUsingDetailControl(false, -1, getActivity().isInMultiWindowMode());
                if (mExtendedSpeedController != null)
                    mExtendedSpeedController.setVisibleTotalLayout(View.VISIBLE);

                mPinchviewTotalLayout.setVisibility(View.GONE);
                setViewMode(MODE_DEFAULT);
                seekBarLayoutParams.addRule(RelativeLayout.ABOVE, R.id.slomo_moment_area);
                mSlomoMomentBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.selector_button_slomo_moment));
            }
            mSlomoMomentBtn.setSelected(true);
            mSlomoTrimBtn.setSelected(false);
            mExtendedSeekBarLayout.hideSpeedControlButton();
        } else if (viewId == R.id.slomo_trim_btn) {
            // Trim mode hides the moment area and both switch buttons, shows the pinch view and
            // sets MODE_TRIM.
            mPinchScrollView.setSlomoModeUsingDetailControl(false, 6, getActivity().isInMultiWindowMode());
            mSlomoMomentTotalLayout.setVisibility(View.GONE);
            mPinchviewTotalLayout.setVisibility(View.VISIBLE);
            mSlomoMomentBtn.setVisibility(View.GONE);
            mSlomoTrimBtn.setVisibility(View.GONE);
            setViewMode(MODE_TRIM);
            mExtendedSeekBarLayout.hideSpeedControlButton();
            seekBarLayoutParams.addRule(RelativeLayout.ABOVE, R.id.extended_speed_control_pinch_view_total_layout);
        }

        mExtendedSeekBarLayout.setLayoutParams(seekBarLayoutParams);
    }

    public void speed_trim_restore() {
        // Re-enters the trim layout, then turns trimming back on only when the stored range is
        // shorter than the clip; e.g. start 2000 and end 50000 on a 60000 clip gives 48000, so
        // trimming resumes with the bubble, thumb touch-up and hidden play icon.
        buttonClicked(R.id.slomo_trim_btn);

        RelativeLayout.LayoutParams seekBarLayoutParams = null;
        if (mExtendedSeekBarLayout != null)
            seekBarLayoutParams = (RelativeLayout.LayoutParams) mExtendedSeekBarLayout.getLayoutParams();

        if (null != mEditData && mEditData.getTrimBarInfo().getTrimEndPos() - mEditData.getTrimBarInfo().getTrimStartPos()
                < mEditData.getClipInfo().getTotalTime()) {
            setTrimMode(true);
        }

        if (null != mSlomoMomentTotalLayout)
            mSlomoMomentTotalLayout.setVisibility(View.GONE);

        if (null != mPinchviewTotalLayout)
            mPinchviewTotalLayout.setVisibility(View.VISIBLE);

        if (null != mSlomoTrimBtn)
            mSlomoTrimBtn.setSelected(true);

        if (mIsTrimming) {
            showTrimBubble();
            setTrimBarTouchUp();
            hidePlayIcon();
        }

        // A single speed area puts the seek bar into full slomo mode focused on area 0.
        if (null != mExtendedSeekBarLayout && null != mEditData
                && mEditData.getExtendedSpeedBarInfo().isOnlyOneSpeedArea()) {
            mExtendedSeekBarLayout.setFullSlomoMode(true);
            mExtendedSeekBarLayout.setFocusedArea(0);
        }

        if (null != mSlomoMomentBtn) {
            mSlomoMomentBtn.setSelected(false);
            mSlomoMomentBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.selector_button_slomo_moment));
        }

        if (getIsTrimBubbleShow()) {
            // delete is only allowed when at least one second would be removed
            int trimmedLength = mEditData.getTrimBarInfo().getTrimEndPos() - mEditData.getTrimBarInfo().getTrimStartPos();
            // E.g. on a 60000 clip, start 0 and end 59500 leave 500 removed, so delete is
            // disabled; end 58000 removes 2000 and enables it.
            if (mEditData.getClipInfo().getTotalTime() - trimmedLength < 1000) {
                if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                    setDeleteButtonEnabled(false);
                } else {
                    setDeleteButtonEnabled(false);
                }
            } else if (mEditData.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE) {
                setDeleteButtonEnabled(true);
            } else {
                setDeleteButtonEnabled(true);
            }
        }

        if (seekBarLayoutParams != null)
            seekBarLayoutParams.addRule(RelativeLayout.ABOVE, R.id.extended_speed_control_pinch_view_total_layout);
    }

    public void setupViews(VEEditData data) {
        // Replaces the edit data and feeds it again to the trim bar and controller once views
        // exist; the speed seek bar is set up again whenever speed control is supported, though
        // setupSpeedSeekBar itself also waits for findViews.
        mEditData = data;

        if (mIsFindViewComplete) {
            mPinchScrollView.setupTrimBar(mEditData);
            if (mExtendedSpeedController != null) {
                mExtendedSpeedController.setupControlBar(mEditData);
            }
        }
        if (mIsSpeedControlSupported) {
            setupSpeedSeekBar(mEditData);
        }
        refreshButtonEnabled();
    }

    public void setExpand(boolean isExpand, int thumbNailWidth, ArrayList<VEThumbnailData> thumbnailDataList,
                          final VETrimSeekBar.Thumb thumb, int[] thumbnailRange) {
        // Expand mode is read by setBubblePosition to hide the bubble when its thumb scrolls out
        // of view; the bubble is re-anchored only after the pinch view reports the expansion done,
        // once thumb coordinates reflect the new thumbnail width.
        mIsExpandMode = isExpand;
        if (mIsTrimming)
            mTrimButton.setVisibility(View.VISIBLE);

        mPinchScrollView.setExpand(mIsExpandMode, thumbNailWidth, thumbnailDataList, new VEPinchScrollView.onExpandDoneListener() {
            @Override
            public void onExpandDone(VETrimSeekBar bar) {
                setBubblePosition(thumb, bar);
            }
        }, thumbnailRange);
    }

    public void setFocus(int focusArea) {

        // Stores the focused area in the trim bar info and pushes it to the pinch view, seek-bar
        // layout and controller; listeners pass -2 to clear focus.
        mEditData.getTrimBarInfo().setFocusedArea(focusArea);

        if (mPinchScrollView != null)
            mPinchScrollView.setFocus(focusArea);

        if (mExtendedSeekBarLayout != null) {
            // With a single speed area the seek bar always focuses area 0 and shows its bubble;
            // otherwise an index outside 0..size-1, e.g. -2, or 3 with three areas, hides the
            // bubble.
            if (mEditData.getExtendedSpeedBarInfo().isOnlyOneSpeedArea()) {
                mExtendedSeekBarLayout.showSpeedControlButton(0);
                mExtendedSeekBarLayout.setFocus(0);
            } else {
                mExtendedSeekBarLayout.setFocus(focusArea);
                if ((focusArea < 0 || focusArea >= mEditData.getExtendedSpeedBarInfo().getSpeedInfo().size()) && null != mExtendedSeekBarLayout) {
                    mExtendedSeekBarLayout.hideSpeedControlButton();
                }
            }

        }

        if (mExtendedSpeedController != null) {
            mExtendedSpeedController.setFocus(focusArea);
        }
    }

    public void setControllerFocus(int areaIndex) {
        // Changes only the controller's focus, leaving the trim info, pinch view and seek bar
        // untouched.
        if (null != mExtendedSpeedController) {
            mExtendedSpeedController.setFocus(areaIndex);
        }
    }

    public void setFocusAfterTrim(boolean isOnly) {
        // After a trim, a single remaining area puts the seek bar in full slomo mode on area 0;
        // otherwise the controller follows the seek bar's current focus.
        if (isOnly) {
            if (null != mExtendedSeekBarLayout) {
                mExtendedSeekBarLayout.setFullSlomoMode(true);
                mExtendedSeekBarLayout.setFocusedArea(0);
            }
        } else {
            setControllerFocus(mExtendedSeekBarLayout.getFocus());
        }
    }

    public void setSeekbarFocus(int offset) {

        // Enters MODE_SLOMO and opens the detail control for one speed area. An offset of -1
        // leaves seek-bar focus alone and uses area 0 for the bounds; tapping the area that
        // already has focus toggles its speed bubble off.
        setViewMode(MODE_SLOMO);

        if (null != mExtendedSeekBarLayout && null != mEditData) {
            if (mEditData.getExtendedSpeedBarInfo().isOnlyOneSpeedArea()) {
                mExtendedSeekBarLayout.setFullSlomoMode(true);
            }
        }

        if (offset != -1) {
            if (null != mExtendedSeekBarLayout) {
                if (offset == mExtendedSeekBarLayout.getFocus()) {
                    if (null != mExtendedSeekBarLayout && mExtendedSeekBarLayout.isBubbleShowing()) {
                        mExtendedSeekBarLayout.hideSpeedControlButton();
                    } else {
                        mExtendedSeekBarLayout.setFocus(offset);
                    }
                } else {
                    mExtendedSeekBarLayout.setFocus(offset);
                }
            }

            // With several areas the moment button shows the back drawable while an area is open
            // in detail.
            if (mSlomoMomentBtn != null && !mEditData.getExtendedSpeedBarInfo().isOnlyOneSpeedArea()) {
                mSlomoMomentBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.selector_button_slomo_back));
            }
        }

        // start and end are the chosen area's own bounds; globalStart and globalEnd are its
        // limits, from the previous area's end to the next area's start, or 0 and the clip end at
        // the edges. E.g. areas [1000,3000], [5000,7000], [9000,9500] on a 10000 clip with offset
        // 1 give 3000..9000 around 5000..7000.
        int start =  0;
        int end = 0;
        int globalStart = 0;
        int globalEnd = 0;

        if (offset == -1) {
            offset = 0;
        }
        if (null != mEditData) {
            int size = mEditData.getExtendedSpeedBarInfo().getSpeedInfo().size();
            if (offset == 0) {
                globalStart = 0;
                globalEnd = size == 1 ? mEditData.getClipInfo().getTotalTime() : mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(1).start;
                start = mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(0).start;
                end = mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(0).end;
            } else if (offset == size - 1) {
                globalStart = mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(size - 2).end;
                globalEnd = mEditData.getClipInfo().getTotalTime();
                start = mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(size - 1).start;
                end = mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(size - 1).end;
            } else {
                globalStart = mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(offset - 1).end;
                globalEnd = size == offset + 1 ? mEditData.getClipInfo().getTotalTime() : mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(offset + 1).start;
                start = mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(offset).start;
                end = mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(offset).end;
            }
        }

        if (null != mCallback) {
            // Re-renders the last stored time, with its spoken description, into the current-time
            // text.
            setTime(mCurrentTime, true, mCurrentTimeTextView);
        }

        if (mExtendedSeekBarLayout.isBubbleShowing()) {
            hidePlayIcon();
        }

        if (null != mPinchviewTotalLayout) {
            mPinchviewTotalLayout.setVisibility(View.VISIBLE);
        }

        if (mPinchScrollView != null) {
            // The pinch view switches into detail control for the chosen area and receives both
            // the area bounds and its limits.
            mPinchScrollView.setSlomoModeUsingDetailControl(true, offset, getActivity().isInMultiWindowMode());
            mPinchScrollView.setAreaforSlomoDetailControl(start, end, globalStart, globalEnd);
        }
    }

    public void hideSpeedControlButton() {
        if (mExtendedSeekBarLayout != null) {
            mExtendedSeekBarLayout.hideSpeedControlButton();
        }
    }

    public void hidePlayIcon() {
        if (mExtendedSeekBarLayout != null) {
            mExtendedSeekBarLayout.hidePlayIcon();
        }
    }

    public void showPlayIcon() {
        if (mExtendedSeekBarLayout != null) {
            mExtendedSeekBarLayout.showPlayIcon();
        }
    }

    public void adjustSpeedArea(int startPos, int endPos, boolean isTrimming, int areaIndex) {
        // Forwards new area bounds straight to the seek-bar layout; unlike the trim controller
        // listener, no thumbnails are requested and the host is not told.
        if (mExtendedSeekBarLayout != null) {
            mExtendedSeekBarLayout.adjustSpeedArea(startPos, endPos, isTrimming, areaIndex);
        }
    }

    public void setViewMode(int viewMode) {
        // Keeps three copies of the mode together: the seek-bar layout, mViewMode and the edit
        // data's speed bar info, which setViews reads back.
        if (mExtendedSeekBarLayout != null) {
            mExtendedSeekBarLayout.setViewMode(viewMode);
        }
        mViewMode = viewMode;
        if (null != mEditData) {
            mEditData.getExtendedSpeedBarInfo().setViewMode(viewMode);
        }
    }

    public int getViewMode() {
        return mViewMode;
    }

    public void setTrimMode(boolean isTrimming) {
        // Always records the flag, but applies UI changes only after setViews has finished, while
        // attached and with a host callback, which is why setViews calls it again at its end. The
        // speed bar is locked while trimming or when speed control is unsupported.
        mIsTrimming = isTrimming;
        if (mIsSetViewComplete && isAdded() && null != mCallback) {
            if (mExtendedSeekBarLayout != null)
                mExtendedSeekBarLayout.setSpeedBarLock(!mIsSpeedControlSupported || mIsTrimming);

            // Code 3 is sent while trimming and 4 otherwise, then VISIBLE, and
            // refreshButtonEnabled finishes by sending its own codes.
            int saveVisibility = mIsTrimming ? 3 : 4;
            mCallback.onChangeSaveCancelBtnVisibility(saveVisibility, 0, null);

            if (mPinchScrollView != null)
                mPinchScrollView.setTrimMode(isTrimming);

            // Entering trim mode hides the speed bubble and disables the moment button; leaving it
            // rebuilds the bubble and re-enables the moment button when a speed area exists.
            if (isTrimming) {
                if (mExtendedSeekBarLayout != null)
                    mExtendedSeekBarLayout.hideSpeedControlButton();

                if (null != mSlomoMomentBtn) {
                    mSlomoMomentBtn.setEnabled(false);
                }
            } else {
                resetTrimBubble();
                refreshMomentBtn();
            }
            mCallback.onChangeSaveCancelBtnVisibility(View.VISIBLE, 0, null);
            refreshButtonEnabled();
        }
    }
    public void setFullSlomoMode(boolean isFull) {
        if (null != mExtendedSeekBarLayout) {
            mExtendedSeekBarLayout.setFullSlomoMode(isFull);
        }
    }

    public void setupSpeedSeekBar(final VEEditData data) {

        if (!mIsSpeedControlSupported)
            return;

        if (mIsFindViewComplete) {
            mExtendedSeekBarLayout.setOnSpeedSeekBarChangeListener(new VEExtendedSpeedSeekBar.OnSpeedSeekBarChangeListener() {
                @Override
                public void onSpeedSeekBarValuesChanged(VEExtendedSpeedSeekBar seekbar,
                                                        ExtendedSpeedBarInfo.SpeedInfo[] speedInfos,
                                                        int viewZ, int orderIndex,
                                                        VEExtendedSpeedSeekBar.Thumb thumbType, float value) {
                    mCallback.onSpeedSeekbarChanged(speedInfos, viewZ, thumbType, orderIndex, value);
                }

                @Override
                public void onFullModeSpeedControlAreaTouched() {
                    showPlayIcon();
                }

                @Override
                public void onSpeedControlAreaTouched(int view) {
                    mCallback.onSpeedAreaTouched();
                }

                @Override
                public void onSpeedSeekbarTouched(int start, int offset, int end, int option) {
                    // Option 2 with several areas returns to the moment list; otherwise the
                    // controller focuses the touched area and the host gets its range.
                    if (option == 2 && !mEditData.getExtendedSpeedBarInfo().isOnlyOneSpeedArea()) {
                        buttonClicked(R.id.slomo_moment_btn);
                    } else {
                        setControllerFocus(offset);
                        mCallback.onExtendedSpeedSeekbarRangeTouched(start, end);
                    }
                }

                @Override
                public void onSpeedSeekbarAreaChanged(int areaIndex, int currentTime) {
                    setControllerFocus(areaIndex);
                    // Both the trim bar info and the speed bar info receive the same play
                    // position, keeping them equal.
                    mEditData.getTrimBarInfo().setTrimPlayPos(currentTime);
                    mEditData.getExtendedSpeedBarInfo().setPlayPos(currentTime);
                }
            });

            if (data != null) {
                mExtendedSeekBarLayout.setRange(0, data.getClipInfo().getTotalTime());
                ExtendedSpeedBarInfo.SpeedInfo[] speedInfo = new ExtendedSpeedBarInfo.SpeedInfo[mEditData.getExtendedSpeedBarInfo().getSpeedInfo().size()];
                VLog.d(TAG, "speed info size : " + mEditData.getExtendedSpeedBarInfo().getSpeedInfo().size());
                VLog.d(TAG, "speedInfo.length : " + speedInfo.length);
                for (int index = 0; index < speedInfo.length; index++) {
                    VLog.d(TAG, "index : " + index);
                    speedInfo[index] = new ExtendedSpeedBarInfo.SpeedInfo();
                    speedInfo[index].start = mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(index).start;
                    speedInfo[index].end = mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(index).end;
                    speedInfo[index].speed = mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(index).speed;
                    VLog.d(TAG, "speedInfo[index].start : " + speedInfo[index].start);
                }
                mExtendedSeekBarLayout.setSpeedPosition(speedInfo);
            }

            mExtendedSeekBarLayout.setTrimPlayPos(mEditData.getTrimBarInfo().getTrimPlayPos());
        }
    }

    /**
     * Lays out the top, functions, estimate, time, thumbnail and bottom background areas for the
     * orientation from the _land or _port dimension resources; the background height is the
     * orientation's height minus the bottom button layout height, e.g. 300 and 100 give 200. Each
     * params object is set again so the change triggers a layout.
     */
    private void setMargin(final Configuration config) {

        if (mIsFindViewComplete) {
            RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) mTopLayout.getLayoutParams();
            RelativeLayout.LayoutParams functionsLinearLayoutParams = (RelativeLayout.LayoutParams) mFunctionsLinearLayout.getLayoutParams();
            RelativeLayout.LayoutParams estimateLayoutParams = (RelativeLayout.LayoutParams) mEstimateLayout.getLayoutParams();
            RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) mBottomLayout.getLayoutParams();
            RelativeLayout.LayoutParams switchBtnLayoutParams = (RelativeLayout.LayoutParams) mSwitchButtonArea.getLayoutParams();
            RelativeLayout.LayoutParams timeLayoutParams = (RelativeLayout.LayoutParams) mTimeTextLayout.getLayoutParams();
            RelativeLayout.LayoutParams extendedSeekBarLayoutParams = (RelativeLayout.LayoutParams) mExtendedSeekBarLayout.getLayoutParams();
            RelativeLayout.LayoutParams slomoMomentAreaParams = (RelativeLayout.LayoutParams) mSlomoMomentTotalLayout.getLayoutParams();
            RelativeLayout.LayoutParams pinchViewParams = (RelativeLayout.LayoutParams) mPinchviewTotalLayout.getLayoutParams();
            RelativeLayout.LayoutParams bottomBGParams = (RelativeLayout.LayoutParams) mBottomBG.getLayoutParams();

            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                functionsLinearLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                functionsLinearLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
                functionsLinearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                functionsLinearLayoutParams.topMargin = 0;

                estimateLayoutParams.removeRule(RelativeLayout.BELOW);
                estimateLayoutParams.topMargin = 0;

                int func_button_width = (int) getResources().getDimension(R.dimen.trim_function_button_width);
                LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(func_button_width, RelativeLayout.LayoutParams.WRAP_CONTENT);
                mResetBtn.setLayoutParams(btnLayoutParams);

                mSwitchButtonArea.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.slomo_switch_btn_margin_bottom_land));

                timeLayoutParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.slomo_seekbar_side_margin_land));
                timeLayoutParams.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.slomo_seekbar_side_margin_land));

                slomoMomentAreaParams.topMargin = getResources().getDimensionPixelSize(R.dimen.slomo_thumbnail_area_top_margin_land);
                pinchViewParams.topMargin = getResources().getDimensionPixelSize(R.dimen.slomo_thumbnail_area_top_margin_land);

                bottomBGParams.height = getResources().getDimensionPixelSize(R.dimen.slomo_bottom_bg_land_height) - getResources().getDimensionPixelSize(R.dimen.bottom_btn_layout_height);
            } else {
                // The weighted zero-width params get the fixed button width below, so the reset
                // button has the same width in both orientations.
                LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.WRAP_CONTENT, 1);

                functionsLinearLayoutParams.topMargin = (int) getResources().getDimension(R.dimen.trim_functions_layout_top_margin);
                functionsLinearLayoutParams.topMargin = 0;
                functionsLinearLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                functionsLinearLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
                functionsLinearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);

                estimateLayoutParams.removeRule(RelativeLayout.BELOW);
                estimateLayoutParams.topMargin = 0;

                btnLayoutParams.width = (int) getResources().getDimension(R.dimen.trim_function_button_width);
                btnLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                mResetBtn.setLayoutParams(btnLayoutParams);

                mSwitchButtonArea.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.slomo_switch_btn_margin_bottom_port));

                timeLayoutParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.slomo_seekbar_side_margin_port));
                timeLayoutParams.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.slomo_seekbar_side_margin_port));

                slomoMomentAreaParams.topMargin = getResources().getDimensionPixelSize(R.dimen.slomo_thumbnail_area_top_margin_port);
                pinchViewParams.topMargin = getResources().getDimensionPixelSize(R.dimen.slomo_thumbnail_area_top_margin_port);

                bottomBGParams.height = getResources().getDimensionPixelSize(R.dimen.slomo_bottom_bg_port_height) - getResources().getDimensionPixelSize(R.dimen.bottom_btn_layout_height);
            }

            mBottomLayout.setLayoutParams(bottomLayoutParams);
            mFunctionsLinearLayout.setLayoutParams(functionsLinearLayoutParams);
            mSwitchButtonArea.setLayoutParams(switchBtnLayoutParams);
            mTimeTextLayout.setLayoutParams(timeLayoutParams);
            mExtendedSeekBarLayout.setLayoutParams(extendedSeekBarLayoutParams);
            mSlomoMomentTotalLayout.setLayoutParams(slomoMomentAreaParams);
            mPinchviewTotalLayout.setLayoutParams(pinchViewParams);
            mBottomBG.setLayoutParams(bottomBGParams);

            // Tablets outside multi-window also receive estimate-area margins for the current
            // orientation.
            if (VESettings.IS_DEVICE_TABLET && !getActivity().isInMultiWindowMode()) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mEstimateLayout.getLayoutParams();

                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    layoutParams.setMarginStart((int) getResources().getDimension(R.dimen.trim_estimate_area_top_margin_land));
                    layoutParams.topMargin = (int) getResources().getDimension(R.dimen.trim_estimate_area_start_margin_land);
                } else {
                    layoutParams.setMarginStart((int) getResources().getDimension(R.dimen.trim_estimate_area_top_margin));
                    layoutParams.topMargin = (int) getResources().getDimension(R.dimen.trim_estimate_area_start_margin);
                }
            }

            mEstimateLayout.setLayoutParams(estimateLayoutParams);

            // On notch displays the top layout gets extra top padding after the margins are
            // applied.
            if (VENotchDisplayUtils.NOTCH_DISPLAY) {
                VENotchDisplayUtils.addTopNotchPadding(mTopLayout, getContext());
            }
        }
    }

    private void setBubblePosition(final VETrimSeekBar.Thumb thumb, VETrimSeekBar bar) {
        // Centres the bubble over the thumb's x (its offset in the bar plus the bar's x), clamped
        // to at least 0 and at most the pinch view's right edge minus the bubble width; e.g. a
        // thumb at 500 with a 200-wide bubble gives x 400. Vertically it sits one bubble height
        // above the pinch container, overlapping it by 20% of its height.
        if (bar != null) {
            float focusOffset;
            if (VETrimSeekBar.Thumb.START.equals(thumb)) {
                mLastFocusedTrimThumb = VETrimSeekBar.Thumb.START;

                focusOffset = bar.getStartValueXForBubble() + bar.getX();

                // If expand ON
                if (mIsExpandMode && (focusOffset < bar.getX() || focusOffset > mPinchScrollView.getWidth() + mPinchScrollView.getX())) {
                    mTrimButton.setVisibility(View.GONE);
                } else {
                    float minValue = Math.max(focusOffset - mTrimButton.getWidth() / 2, 0);
                    float maxValue = mPinchScrollView.getWidth() + mPinchScrollView.getX() - mTrimButton.getWidth();

                    mTrimButton.setX(Math.min(minValue, maxValue));
                    mTrimButton.setY(mPinchviewTotalLayout.getY() - mTrimButton.getHeight() + (float) (mTrimButton.getHeight() * 0.2));

                }
            } else if (VETrimSeekBar.Thumb.END.equals(thumb)) {
                mLastFocusedTrimThumb = VETrimSeekBar.Thumb.END;

                focusOffset = bar.getEndValueXForBubble() + bar.getX();

                // If expand ON
                if (mIsExpandMode && (focusOffset < bar.getX() || focusOffset > mPinchScrollView.getWidth() + mPinchScrollView.getX())) {
                    mTrimButton.setVisibility(View.GONE);
                } else {
                    float minValue = Math.max(focusOffset - mTrimButton.getWidth() / 2, 0);
                    float maxValue = mPinchScrollView.getWidth() + mPinchScrollView.getX() - mTrimButton.getWidth();
                    mTrimButton.setX(Math.min(minValue, maxValue));
                    mTrimButton.setY(mPinchviewTotalLayout.getY() - mTrimButton.getHeight() + (float) (mTrimButton.getHeight() * 0.2));
                }
            } else {
                // A null thumb, as passed by the layout listener before any restore, falls back to
                // the last focused thumb, or to x 0 if none was recorded.
                if (VETrimSeekBar.Thumb.START.equals(mLastFocusedTrimThumb)) {
                    focusOffset = bar.getStartValueXForBubble() + bar.getX();
                } else if (VETrimSeekBar.Thumb.END.equals(mLastFocusedTrimThumb)) {
                    focusOffset = bar.getEndValueXForBubble() + bar.getX();
                } else {
                    focusOffset = 0.0f;
                }

                if (mIsExpandMode && (focusOffset < bar.getX() || focusOffset > mPinchScrollView.getWidth() + mPinchScrollView.getX())) {
                    mTrimButton.setVisibility(View.GONE);
                } else {

                    float minValue = Math.max(focusOffset - mTrimButton.getWidth() / 2, 0);
                    float maxValue = mPinchScrollView.getWidth() + mPinchScrollView.getX() - mTrimButton.getWidth();

                    mTrimButton.setX(Math.min(minValue, maxValue));
                    mTrimButton.setY(mPinchviewTotalLayout.getY() - mTrimButton.getHeight() + (float) (mTrimButton.getHeight() * 0.2));
                }
            }
            // Only a visible bubble tells the bar which thumb it is attached to.
            if(mTrimButton.getVisibility() == View.VISIBLE)
                bar.setBubbleFocusedThumb(mLastFocusedTrimThumb);
        }
    }

    public void refreshButtonEnabled() {

        if (mIsFindViewComplete && null != mCallback) {
            mResetBtn.setEnabled(false);
            mResetBtn.setFocusable(false);

            boolean isResetAndSaveEnabled = mEditData.getTrimBarInfo().getIsClipEdited();
            boolean isSaveEnable = isResetAndSaveEnabled && !mIsTrimming;

            VLog.d(TAG, "isEnabled : " + isResetAndSaveEnabled + ", isSaveEnabled:" + isSaveEnable);
            int saveVisibility = isSaveEnable ? 4 : 3;
            mCallback.onChangeSaveCancelBtnVisibility(saveVisibility, 0, null);

            mSlomoMusicBtn.setEnabled(true);
            mSlomoMusicBtn.setFocusable(true);

            boolean isSlomoEdited;
            // A full-slomo clip counts as edited unless its only area keeps the default speed and
            // spans exactly 15%..85% of the clip, e.g. 1500..8500 on a 10000 clip. The default
            // speed is 3 or 12 above 132 fps and 6 or 25 otherwise, chosen by the super-slow model
            // check.
            if (mEditData.getExtendedSpeedBarInfo().isFullSlomo()) {
                int min = (int) (mEditData.getClipInfo().getTotalTime() * 0.15f);
                int max = (int) (mEditData.getClipInfo().getTotalTime() * 0.85f);

                boolean isSuperSlowModel = VEUtils.isSupportSuperSlowModel(getContext());
                int speed = mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(0).speed;

                if (mEditData.getClipInfo().getFps() > 132) {
                    int defaultSpeed = isSuperSlowModel ? 3 : 12;
                    isSlomoEdited = !(speed == defaultSpeed && mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(0).start == min && mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(0).end == max);
                } else {
                    int defaultSpeed = isSuperSlowModel ? 6 : 25;
                    isSlomoEdited = !(speed == defaultSpeed && mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(0).start == min && mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(0).end == max);
                }
            } else {
                isSlomoEdited = mCallback.isSlomoSpeedDataChanged();
            }

            // Reset is enabled when the BGM changed, the trim was edited or slow motion was
            // edited, and never while trimming; the last code sent is 3 while trimming and 4
            // otherwise.
            isResetAndSaveEnabled = mCallback.isBGMChanged() || mEditData.getTrimBarInfo().isTrimEdited() || isSlomoEdited;

            if (isResetAndSaveEnabled && !mIsTrimming) {
                mResetBtn.setEnabled(true);
                mResetBtn.setFocusable(true);
            }

            int resetVisibility = mIsTrimming ? 3 : 4;
            mCallback.onChangeSaveCancelBtnVisibility(resetVisibility, 0, null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Margins for the new orientation are applied to this screen, the pinch view and the
        // controller before the host is told the screen is active again.
        if (mIsFindViewComplete) {
            setMargin(newConfig);
            mPinchScrollView.setmargin(mIsInMultiWindow);
            if (mExtendedSpeedController != null) {
                mExtendedSpeedController.setmargin(mIsInMultiWindow);
            }
        }
        if(mCallback != null)
            mCallback.onslomoResumed(true);
    }

    public void setThumbnails(ArrayList<VEThumbnailData> thumbnailData, int[] mThumbnailRange) {
        if (null != mPinchScrollView) {
            // The thumbnail range is set before the thumbnails so the pinch view places them
            // against the new range.
            mPinchScrollView.setThumbnailRange(mThumbnailRange);
            mPinchScrollView.setThumbnails(thumbnailData);
        }
    }

    public void removeAllThumbnail() {
        if (mPinchScrollView != null)
            mPinchScrollView.removeAllThumbnail();
    }

    public void setTrimBarEnabled(boolean enabled) {
        if (mPinchScrollView != null)
            mPinchScrollView.setTrimBarEnabled(enabled);
    }

    public void setTrimPreviewShow(boolean enable, boolean isTrimming) {
        if (null != mPinchScrollView)
            mPinchScrollView.setTrimPreviewShow(enable, isTrimming);

        if (null != mExtendedSeekBarLayout) {
            mExtendedSeekBarLayout.setTrimPreviewShow(enable, isTrimming);
        }
    }

    public void setTrimBarClear(int totalTime, boolean needClearPlayPos) {
        if (null != mExtendedSeekBarLayout) {
            // With needClearPlayPos the seek-bar play position returns to 0, otherwise it moves to
            // totalTime; the pinch view's trim bar then spans totalTime.
            if (needClearPlayPos) {
                mExtendedSeekBarLayout.setTrimPlayPos(0);
            } else {
                mExtendedSeekBarLayout.setTrimPlayPos(totalTime);
            }
        }
        if (mPinchScrollView != null)
            mPinchScrollView.setTrimBarClear(totalTime);
    }

    public void resetStartValue(int pos) {
        if (mExtendedSeekBarLayout != null) {
            // If the first speed area starts at or before 0 and ends after 0, the layout is told
            // area 0, otherwise -1; e.g. [0,4000] gives 0 and [2000,4000] gives -1, as does an
            // empty list. The time text then resets to 00:00.
            if (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().size() != 0 && mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(0).start <= 0
                    && mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(0).end > 0) {
                mExtendedSeekBarLayout.resetStartValue(pos, 0);
            } else {
                mExtendedSeekBarLayout.resetStartValue(pos, -1);
            }
        }

        notifyTimeChange(0);
    }

    public void setTrimPlayPos(int time) {
        if (mExtendedSeekBarLayout != null)
            mExtendedSeekBarLayout.setTrimPlayPos(time);
    }

    public int getFocusByPlayPos(int playPos) {
        // Returns -1 when the seek-bar layout is missing, the same value setSeekbarFocus treats as
        // no specific area.
        if (mExtendedSeekBarLayout != null)
            return mExtendedSeekBarLayout.getFocusByPlayPos(playPos);
        else
            return -1;
    }

    public void setDeleteButtonEnabled(boolean enabled) {
        if (null != mTrimDeleteButton)
            mTrimDeleteButton.setEnabled(enabled);
    }

    public void setTrimStartPos(int pos) {
        if (null != mPinchScrollView)
            mPinchScrollView.setTrimStartPos(pos);
    }

    public boolean isNeedThumbnailLoading() {
        if (mPinchScrollView != null)
            return mPinchScrollView.isNeedThumbnailLoading();
        else
            return false;
    }

    public void setTrimEndPos(int pos) {
        if (null != mPinchScrollView)
            mPinchScrollView.setTrimEndPos(pos);
    }

    public void setTrimPlayPosToPinchScrollView(int pos) {
        if (null != mPinchScrollView)
            mPinchScrollView.setTrimPlayPos(pos);
    }

    public void notifyTimeChange(int firstCutTime, int trimStartPos, int currentTime) {

        // firstCutTime becomes both stored play positions, but the seek bar gets 0 when it lies
        // after trimStartPos; e.g. 5000 with a start of 2000 gives 0, while 1000 gives 1000. The
        // displayed and remembered time is currentTime, separate from firstCutTime.
        mEditData.getTrimBarInfo().setTrimPlayPos(firstCutTime);
        mEditData.getExtendedSpeedBarInfo().setPlayPos(firstCutTime);

        setTrimPlayPos(firstCutTime > trimStartPos ? 0 : firstCutTime);
        setTime(currentTime, true, mCurrentTimeTextView);

        mCurrentTime = currentTime;
    }

    public void notifyTimeChange(int currentTime) {

        // Only the shown and remembered time change; no play position is stored.
        setTime(currentTime, true, mCurrentTimeTextView);

        mCurrentTime = currentTime;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The bubble's thumb is saved so onCreateView can restore it before the bubble is placed
        // again.
        outState.putSerializable("bubble_thumb", mLastFocusedTrimThumb);

        super.onSaveInstanceState(outState);
    }

    public void doTrimAnimation(final Animation.AnimationListener animationListener, final boolean force) {
        // Locks the speed bar around the pinch view's trim animation like the bubble's trim
        // action, but passes only onAnimationEnd to the caller, before the speed bar unlocks;
        // without a pinch view the caller's listener is never called.
        if (mPinchScrollView != null) {
            if (mExtendedSeekBarLayout != null)
                mExtendedSeekBarLayout.setSpeedBarStateWhileTrimAnim(true);

            mPinchScrollView.doTrimAnimation(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    animationListener.onAnimationEnd(arg0);
                    if (mExtendedSeekBarLayout != null) {
                        mExtendedSeekBarLayout.setSpeedBarStateWhileTrimAnim(false);
                    }
                    refreshMomentBtn();
                }
            }, force);
        }
    }

    public void buttonBlockForJumpActivity() {
        // Disables reset and music and sends codes 3 and 3 to the host; refreshButtonEnabled
        // re-enables music and may re-enable reset.
        mResetBtn.setEnabled(false);
        mSlomoMusicBtn.setEnabled(false);
        mCallback.onChangeSaveCancelBtnVisibility(3, 3, null);
    }

    // Re-initializes the speed controller with the given data
    public void setupSlomoContoller(VEEditData data) {
        // mEditData is not replaced here; only the controller sees the given data.
        if (getActivity() == null || !mIsFindViewComplete)
            return;
        if (mExtendedSpeedController != null) {
            mExtendedSpeedController.setView(data, mIsInMultiWindow);
        }
    }

    public void refreshMomentBtn() {

        if (null != mEditData) {
            mSlomoMomentBtn.setEnabled(mEditData.getExtendedSpeedBarInfo().isSpeedAreaExist());
        }
    }

    public void reLoad(final VEEditData data) {
        VLog.d(TAG);

        // Reloads the controller, then focuses the area the seek-bar layout maps the stored play
        // position to, or -1 when it maps none. If the pinch view is showing, the host is told
        // thumbnail loading is done and the bar may draw; buttons are refreshed in every case.
        if (getActivity() != null && mEditData != null) {
            if(null != mExtendedSpeedController && mIsFindViewComplete) {
                mExtendedSpeedController.reLoad(data, mIsInMultiWindow);
                setControllerFocus(getFocusByPlayPos(mEditData.getExtendedSpeedBarInfo().getPlayPos()));
            }
        }

        if(null != mCallback && null != mPinchviewTotalLayout && mPinchviewTotalLayout.getVisibility() == View.VISIBLE) {
            mCallback.onSlomoThumbnailLoadingDone();
            mCallback.onTrimThumbnailBarReadyToDraw();
        }

        refreshButtonEnabled();

    }

    public void setCleanView(boolean isCleanView) {
        // Toggles only on a mismatch; a toggle refused during a running animation or before
        // setViews leaves the state unchanged.
        if (mIsCleanView != isCleanView) {
            toggleCleanView();
        }
    }

    public void toggleCleanView() {
        // Hiding slides the top bar up and the bottom bar and background down by their own height
        // over 300 ms, setting them GONE when the top animation ends; showing makes them VISIBLE
        // first and slides them back. Only the top animation's listener updates the flags, and in
        // multi-window only the top bar moves.
        VLog.d(TAG, "mIsAnimationShowing:" + mIsAnimationShowing + ", mIsCleanView:" + mIsCleanView+", mIsSetViewComplete:"+mIsSetViewComplete);
        if (!mIsSetViewComplete || mIsAnimationShowing)
            return;

        mIsAnimationShowing = true;

        if (!mIsCleanView) {
            // The host's save bar is toggled before hiding, and the play button is hidden at the
            // start of hiding but shown only at the end of showing.
            mCallback.onSaveBarToggle(true);

            TranslateAnimation anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f);       //move up : (0.0f, 0.0f, 0.0f, -1.0f);

            TranslateAnimation anim2 = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f);       //move down : (0.0f, 0.0f, 0.0f, 1.0f);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mTopLayout.setVisibility(View.GONE);
                    mBottomLayout.setVisibility(View.GONE);
                    mBottomBG.setVisibility(View.GONE);
                    mIsCleanView = true;
                    mIsAnimationShowing = false;
                }
            });

            anim.setDuration(300);
            anim2.setDuration(300);
            mCallback.onChangePlayButtonVisibility(View.GONE);
            if(getActivity() != null && !getActivity().isInMultiWindowMode()) {
                mBottomLayout.startAnimation(anim2);
                mBottomBG.startAnimation(anim2);
            }
            mTopLayout.startAnimation(anim);
        } else {
            // When showing, the host receives false outside multi-window and true inside it,
            // matching the bottom bars that are not restored there.
            mCallback.onSaveBarToggle(getActivity() != null && !getActivity().isInMultiWindowMode() ? false : true);

            TranslateAnimation anim2 = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);

            TranslateAnimation anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);


            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    mIsCleanView = false;
                    mIsAnimationShowing = false;
                    mCallback.onChangePlayButtonVisibility(View.VISIBLE);
                }
            });

            anim2.setDuration(300);
            anim.setDuration(300);

            // Views must be VISIBLE before their slide-in starts; reset, music and estimate are
            // restored too, since multi-window handling may have set them GONE.
            mTopLayout.setVisibility(View.VISIBLE);
            if(getActivity() != null && !getActivity().isInMultiWindowMode()) {
                mBottomBG.setVisibility(View.VISIBLE);
                mBottomLayout.setVisibility(View.VISIBLE);
                mResetBtn.setVisibility(View.VISIBLE);
                mSlomoMusicBtn.setVisibility(View.VISIBLE);
                mEstimateLayout.setVisibility(View.VISIBLE);
                mBottomLayout.startAnimation(anim2);
                mBottomBG.startAnimation(anim2);
            }
            mTopLayout.startAnimation(anim);
        }
    }

    //Is Trim Mode
    public boolean isTrimMode() {
        return mIsTrimming;
    }

    public void setTrimBarTouchUp() {
        if(mPinchScrollView != null)
            mPinchScrollView.setTrimBarTouchUp();
    }

    public boolean getIsTrimBubbleShow()
    {
        return mIsBubbleShowing;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isinMultiWindowMode) {
        super.onMultiWindowModeChanged(isinMultiWindowMode);

        if (mIsFindViewComplete) {
            setMargin(getResources().getConfiguration());
            mPinchScrollView.setmargin(mIsInMultiWindow);
            if (mExtendedSpeedController != null) {
                mExtendedSpeedController.setmargin(mIsInMultiWindow);
            }
        }
        if(mCallback != null) {
            mCallback.onslomoResumed(true);
            if (isinMultiWindowMode) {
                mBottomLayout.setVisibility(View.GONE);
                mBottomBG.setVisibility(View.GONE);
                mCallback.onChangeSaveBtnAreaVisibility(View.GONE);
                mResetBtn.setVisibility(View.GONE);
                mSlomoMusicBtn.setVisibility(View.GONE);
                mEstimateLayout.setVisibility(View.GONE);
            } else {
                if (!mIsCleanView) {
                    mResetBtn.setVisibility(View.VISIBLE);
                    mSlomoMusicBtn.setVisibility(View.VISIBLE);
                    mEstimateLayout.setVisibility(View.VISIBLE);
                    mBottomLayout.setVisibility(View.VISIBLE);
                    mBottomBG.setVisibility(View.VISIBLE);
                    mCallback.onChangeSaveBtnAreaVisibility(View.VISIBLE);
                }
            }
        }
    }

    public boolean getIsThumbnailLoadingDone() {
        // Reports done when there is no controller, so callers do not wait for thumbnails that
        // will never load.
        if(null != mExtendedSpeedController)
            return mExtendedSpeedController.getIsThumbnailLoadingDone();
        else
            return true;
    }

    public void setResetBtnEnable(boolean enable) {
        // Reset's enabled and focusable states are changed together, as refreshButtonEnabled does.
        if(null != mResetBtn) {
            mResetBtn.setEnabled(enable);
            mResetBtn.setFocusable(enable);
        }
    }

    public int getmViewMode(){ return mViewMode; }

}
