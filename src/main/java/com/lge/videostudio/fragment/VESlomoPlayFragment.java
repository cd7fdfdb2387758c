/*
 * Runs the slow-motion editing screen. It inflates one layout and ties three parts to a single
 * VEEditData: a speed seek bar with up to five speed areas, a pinch-zoomable trim bar, and a
 * moment controller. User events from these parts go to the host through mCallback. onCreateView
 * calls findViews before setViews, and most public methods check mIsFindViewComplete or
 * mIsSetViewComplete, so calls that arrive too early are skipped or replayed later. Focus, view
 * mode, play position, trim times and estimates are written back into the shared edit data as the
 * user acts. Trim mode shows a floating bubble over the trim thumbs, and a clean-view toggle
 * slides the top and bottom bars away.
 */
package com.lge.videostudio.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import com.lge.videostudio.engine.data.VEEditData;
import com.lge.videostudio.fragment.gadget.VEPinchScrollView;
import com.lge.videostudio.fragment.gadget.VESlomoController;
import com.lge.videostudio.fragment.gadget.VESlomoSeekBar;
import com.lge.videostudio.fragment.gadget.VESlomoSeekBarLayout;
import com.lge.videostudio.fragment.gadget.VETrimSeekBar;
import com.lge.videostudio.iface.VEConstants;
import com.lge.videostudio.util.MltUtil;
import com.lge.videostudio.util.VENotchDisplayUtils;
import com.lge.videostudio.util.VESettings;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class VESlomoPlayFragment extends VEBaseFragment {
    public static final String TAG = "VESlomoPlayFragment";
    /**
     * Tag used when the reset button handler shows the reset warning dialog through the activity's
     * fragment manager.
     */
    public static final String TAG_SLOMO_RESET_DIALOG_FRAGMENT = "VESlomoResetDilaogFagment";

    /**
     * One Rect is reused for every layout change of the speed seek bar, so no new list is built
     * per layout pass. Each instance has its own list.
     */
    private final List<Rect> mGestureExclusionRects = Collections.singletonList(new Rect());

    /**
     * Moment area that findViews hands to the controller. It is shown in the multi-area moment
     * view and set to GONE whenever the trim view is selected.
     */
    private LinearLayout mSlomoMomentTotalLayout;
    /**
     * Container of the pinch trim bar. It is visible in the trim view and while a speed area is
     * focused. Its Y position anchors the trim bubble, and each layout pass of it repositions the
     * bubble.
     */
    private LinearLayout mPinchviewTotalLayout;

    private ImageView mSlomoMomentBtn;
    private ImageView mSlomoTrimBtn;

    /**
     * Last value given to setViewMode. buttonClicked sets 0 for the multi-area moment view and 1
     * for the trim view, and setSeekbarFocus sets 2. The click listener compares against it to
     * ignore repeated taps. It starts at 0 until a mode is set.
     */
    private int mViewMode;
    private VESlomoSeekBarLayout mSlomoSeekBarLayout;
    private ImageView mEstimateSlash;
    private VEPinchScrollView mPinchScrollView;
    private VESlomoController mSlomoController;

    /**
     * Thumb the bubble was last anchored to. It is saved under "bubble_thumb" and restored in
     * onCreateView. setBubblePosition falls back to it when it is called with a thumb that is
     * neither START nor END, as the global layout listener does.
     */
    private VETrimSeekBar.Thumb mLastFocusedTrimThumb;

    private ImageButton mBackButton;
    private RelativeLayout mResetBtn;
    private TextView mSlomoResetBtnTxt;
    private RelativeLayout mSlomoMusicBtn;
    private TextView mSlomoMusicBtnTxt;
    private RelativeLayout mTimeTextLayout;
    private RelativeLayout mEstimateLayout;
    private TextView mCurrentTimeTextView;
    private TextView mTotalTimeTextView;
    private TextView mEstTotalTimeTextView;
    private TextView mEstTrimTimeTextView;

    private TextView mEstTrimSizeTextView;
    private TextView mEstTotalSizeTextView;
    private RelativeLayout mControllerLayout;
    private LinearLayout mEstTotalTextLayout;
    private LinearLayout mEstTrimTextLayout;

    private RelativeLayout mSwitchButtonArea;

    /**
     * Root of the inflated trim bubble, not a single button. addBubble replaces it on every call,
     * so the three action views below are looked up again each time.
     */
    private View mTrimButton;
    private TextView mTrimOkButton;
    private TextView mTrimCancelButton;
    private TextView mTrimDeleteButton;
    /**
     * True while a trimmed range is pending. It locks the speed bar, disables the moment button
     * and allows the bubble to show. setTrimMode stores it before checking whether views are
     * ready, so an early request takes effect when setViews replays it.
     */
    private boolean mIsTrimming = false;
    /**
     * Cleared in setViews when the clip info reports no speed control support. After that,
     * setupSpeedSeekBar returns at once and setTrimMode keeps the speed bar locked whatever the
     * trim state.
     */
    private boolean mIsSpeedControlSupported = true;
    private boolean mIsExpandMode = false;
    /**
     * Set near the end of setViews. It gates setTrimMode and toggleCleanView, so neither changes
     * the UI before the views hold edit data.
     */
    private boolean mIsSetViewComplete = false;
    /**
     * Set once findViews has looked up every view. Methods that touch found views check it, and
     * addBubble does nothing until it is true.
     */
    private boolean mIsFindViewComplete = false;

    private  VETrimResetWarningDialogFragment mResetDialogFragment;
    private VEEditData mEditData;
    /**
     * Last time shown in the current time text, in milliseconds. setSeekbarFocus redraws the text
     * from it after a focus change.
     */
    private int mCurrentTime;

    private float mSideBarPadding;
    private float mSideBarPadding_port;
    private float mSideBarPadding_land;

    /**
     * True once the clean-view slide has hidden the bars. It flips only in the animation end
     * callbacks, so it reflects a finished transition and not a requested one.
     */
    private boolean mIsCleanView = false;
    /**
     * Blocks a second clean-view toggle while a slide animation is running. It is cleared in the
     * same end callback that updates mIsCleanView.
     */
    private boolean mIsAnimationShowing = false;
    /**
     * Guards against a nested reset while onTrimResetButtonClicked runs. It is set just before
     * that call and cleared right after it returns.
     */
    private boolean mIsResetButtonClick = false;
    private boolean mIsTrimAnimating = false;

    /**
     * True only when showTrimBubble made the bubble visible during trimming. Hiding, cancelling or
     * calling showTrimBubble outside trim mode clears it. getIsTrimBubbleShow reads it.
     */
    private boolean mIsBubbleShowing = false;

    private LinearLayout mFunctionsLinearLayout;

    private RelativeLayout mTopLayout;
    private RelativeLayout mBottomLayout;

    private View mBottomBG;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        VLog.d(TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VLog.d(TAG);
        if (getArguments() != null) {
            VLog.d(TAG, "getEditdata");
            // The edit data comes from the "edit_data" parcelable argument. Without arguments
            // mEditData stays null until setupViews supplies it.
            mEditData = getArguments().getParcelable("edit_data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VLog.d(TAG);

        // A new warning dialog is created for each view hierarchy. The reset handler resets
        // directly instead of showing the dialog when this instance is already added.
        mResetDialogFragment = new VETrimResetWarningDialogFragment();
        // Restores the thumb the bubble was anchored to, so the first global layout pass can put
        // the bubble back over it.
        if (savedInstanceState != null && savedInstanceState.containsKey("bubble_thumb")) {
            mLastFocusedTrimThumb = (VETrimSeekBar.Thumb) savedInstanceState.getSerializable("bubble_thumb");
        }

        View rootView = inflater.inflate(R.layout.fragment_slomoplay, container, false);

        // findViews must run before setViews. setViews does nothing unless findViews completed and
        // the fragment is attached to an activity.
        if (rootView instanceof ViewGroup) {
            ViewGroup rootViewGroup = (ViewGroup) rootView;
            findViews(rootViewGroup);
            setViews();
        }
        // enter trim view if the edit data has no speed area
        if (mEditData != null && !mEditData.getSlomoSpeedBarInfo().isSpeedAreaExist()) {
            buttonClicked(R.id.slomo_trim_btn);
        }
        // The host is told the screen resumed each time the view is created.
        // onConfigurationChanged and onMultiWindowModeChanged send the same notice.
        if (mCallback != null) {
            mCallback.onslomoResumed(true);
        }
        return rootView;
    }

    /**
     * Looks up every view, applies tablet text styles when VESettings.IS_DEVICE_TABLET is set, and
     * creates the controller bound to this fragment. It sets mIsFindViewComplete last, before
     * calling addBubble, because addBubble returns early without that flag.
     */
    private void findViews(ViewGroup rootViewGroup) {

        mEstimateSlash = rootViewGroup.findViewById(R.id.slomo_size_slash);

        mFunctionsLinearLayout = rootViewGroup.findViewById(R.id.slomo_function_linear_layout);

        mEstimateLayout = rootViewGroup.findViewById(R.id.slomo_estimate_area_layout);
        mSlomoSeekBarLayout = rootViewGroup.findViewById(R.id.slomo_speed_seekbar_layout);
        mTimeTextLayout = rootViewGroup.findViewById(R.id.time_layout);
        mPinchScrollView = rootViewGroup.findViewById(R.id.slomo_pinch_view);

        // A new controller is built for each view hierarchy. It receives the moment area a few
        // lines below.
        mSlomoController = new VESlomoController(this);

        mResetBtn = rootViewGroup.findViewById(R.id.slomo_reset_btn);
        mSlomoResetBtnTxt = rootViewGroup.findViewById(R.id.slomo_reset_btn_txt);
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mSlomoResetBtnTxt, R.style.ve_trim_function_button_text_style_t);
        }
        mSlomoMusicBtn = rootViewGroup.findViewById(R.id.slomo_music_btn);
        mSlomoMusicBtnTxt = rootViewGroup.findViewById(R.id.slomo_music_btn_text);
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mSlomoMusicBtnTxt, R.style.ve_trim_function_button_text_style_t);
        }

        mControllerLayout = rootViewGroup.findViewById(R.id.slomo_control_layout);
        mTotalTimeTextView = rootViewGroup.findViewById(R.id.time_duration);
        mCurrentTimeTextView = rootViewGroup.findViewById(R.id.time_current);
        mEstTotalSizeTextView = rootViewGroup.findViewById(R.id.slomo_estimate_total_size_txt);
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mEstTotalSizeTextView, R.style.ve_estimate_original_text_style_t);
        }
        mEstTotalTimeTextView = rootViewGroup.findViewById(R.id.slomo_estimate_total_time_txt);
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mEstTotalTimeTextView, R.style.ve_estimate_original_text_style_t);
        }
        mEstTotalTextLayout = rootViewGroup.findViewById(R.id.estimate_original_layout);

        mEstTrimSizeTextView = rootViewGroup.findViewById(R.id.slomo_estimate_trim_size_txt);
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mEstTrimSizeTextView, R.style.ve_estimate_result_text_style_t);
        }
        mEstTrimTimeTextView = rootViewGroup.findViewById(R.id.slomo_estimate_trim_time_txt);
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mEstTrimTimeTextView, R.style.ve_estimate_result_text_style_t);
        }
        mEstTrimTextLayout = rootViewGroup.findViewById(R.id.slomo_estimate_result_layout);

        mPinchviewTotalLayout = rootViewGroup.findViewById(R.id.slomo_pinch_view_total_layout);
        mSlomoMomentTotalLayout = rootViewGroup.findViewById(R.id.slomo_moment_area);
        mSlomoController.addView(mSlomoMomentTotalLayout);

        mTopLayout = rootViewGroup.findViewById(R.id.slomo_top_layout);
        mBottomLayout = rootViewGroup.findViewById(R.id.slomo_bottom_layout);

        mBackButton = rootViewGroup.findViewById(R.id.slomo_back_button);

        mSlomoMomentBtn = rootViewGroup.findViewById(R.id.slomo_moment_btn);
        mSlomoTrimBtn = rootViewGroup.findViewById(R.id.slomo_trim_btn);
        // Moment starts selected. buttonClicked and slomo_trim_restore swap these two selection
        // states.
        mSlomoMomentBtn.setSelected(true);
        mSlomoTrimBtn.setSelected(false);

        mSwitchButtonArea = rootViewGroup.findViewById(R.id.slomo_switch_button_area);

        mBottomBG = rootViewGroup.findViewById(R.id.slomo_background_bottom);

        mIsFindViewComplete = true;

        // Making the estimate rows focusable lets accessibility read each row as one item, using
        // the combined description that updateTotalEstimate and updateTrimEstimate set.
        mEstTotalTextLayout.setFocusable(true);
        mEstTrimTextLayout.setFocusable(true);

        addBubble();
    }

    /**
     * Removes the current bubble and inflates a new one, which starts GONE. It is called when trim
     * mode ends and before the trim animation, so no bubble from the previous range stays on
     * screen.
     */
    private void resetTrimBubble() {
        if (mControllerLayout != null) {
            mControllerLayout.removeView(mTrimButton);
        }
        addBubble();
    }

    /**
     * Inflates the bubble with no parent and wires its three actions and both mode buttons to
     * mClickListener. It then adds the bubble to the controller layout, hidden, with wrap-content
     * params; setBubblePosition later places it by absolute X and Y.
     */
    private void addBubble() {
        if (mIsFindViewComplete) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            mTrimButton = getActivity().getLayoutInflater().inflate(R.layout.ve_trim_bubble, null);

            if (getResources() != null) {
                // When this resource integer is nonzero, the delete action set is set to GONE in
                // the bubble layout, so the bubble shows only trim and cancel.
                if (getResources().getInteger(R.integer.max_slomo_save_resolution_width) != 0) {
                    mTrimButton.findViewById(R.id.trim_bubble_delete_button_set).setVisibility(View.GONE);
                }
            }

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
            mTrimOkButton.setOnClickListener(mClickListener);
            mTrimCancelButton.setOnClickListener(mClickListener);
            mTrimDeleteButton.setOnClickListener(mClickListener);
            // The mode buttons are wired again on every call; setting the same listener again
            // simply replaces it.
            mSlomoTrimBtn.setOnClickListener(mClickListener);
            mSlomoMomentBtn.setOnClickListener(mClickListener);

            mTrimButton.setVisibility(View.GONE);
            if (null != mControllerLayout) {
                mControllerLayout.addView(mTrimButton, params);
                // The newly added bubble would otherwise be the last child. Bringing the pinch
                // container to the front makes the trim bar draw above the bubble and receive
                // touches first.
                mControllerLayout.bringChildToFront(mPinchviewTotalLayout);
            }
        }
    }

    /**
     * Shows the bubble only while trimming and reveals the trim bar thumb. Outside trim mode it
     * only clears mIsBubbleShowing and leaves the bubble's visibility unchanged.
     */
    private void showTrimBubble() {
        if (mTrimButton != null && mIsTrimming) {
            mTrimButton.setVisibility(View.VISIBLE);
            mIsBubbleShowing = true;
            if (mPinchScrollView != null) {
                mPinchScrollView.getTrimBar().showThumb();
            }
        } else {
            mIsBubbleShowing = false;
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the bubble stays laid out and keeps its size for
     * setBubblePosition. The trim thumb is hidden with it.
     */
    public void hideTrimBubble() {
        if (mTrimButton != null) {
            mTrimButton.setVisibility(View.INVISIBLE);
        }
        if (mPinchScrollView != null) {
            mPinchScrollView.getTrimBar().hideThumb();
        }
        mIsBubbleShowing = false;
    }

    /**
     * Binds the found views to mEditData. It sets up the trim bar and controller, builds the speed
     * bar from the clip's fps, duration, resolution and codec, and fills the estimates and current
     * time. It then applies focus, trim mode, margins and multi-window visibility. mEditData must
     * be non-null whenever the activity exists and findViews completed.
     */
    private void setViews() {
        if (getActivity() != null && mIsFindViewComplete) {
            mPinchScrollView.setIsSlomoMode(true);
            mPinchScrollView.setTrimListener(mTrimSeekBarListener);
            mPinchScrollView.setupTrimBar(mEditData);
            mPinchScrollView.setmargin(mIsInMultiWindow);

            mSlomoController.setView(mEditData, mIsInMultiWindow);
            mSlomoSeekBarLayout.removeAllViews();
            // The speed bar is always built with five areas here.
            VESlomoSeekBar.SPEED_AREA_NUM speedAreaNum = VESlomoSeekBar.SPEED_AREA_NUM.SPEED_AREA_5;
         // Without a callback the codec passed to the speed bar stays "none".
         String videoCodec = "none";
            if (mCallback != null) {
                videoCodec = mCallback.getClipVideoCodec();
            } else {
                VLog.i(TAG, "mCallback null");
            }

            mSlomoSeekBarLayout.makeViews(mEditData.getClipInfo().getFps(),
                    mEditData.getClipInfo().getTotalTime(), speedAreaNum,
                    mEditData.getClipInfo().getFirstClipResolution(), videoCodec);
            // Without speed control support, the speed control button is hidden, the speed bar is
            // locked, and no change listener is registered.
            if (!mEditData.getClipInfo().getIsSpeedControlSupported(getContext())) {
                mIsSpeedControlSupported = false;
                mSlomoSeekBarLayout.hideSpeedControlButton();
                mSlomoSeekBarLayout.setSpeedBarLock(true);
            } else {
                setupSpeedSeekBar(mEditData);
            }
            // With a single speed area and a stored view mode other than 1, focus goes to area 1
            // through the value 6, which setSeekbarFocus treats as area 1, and the play icon is
            // shown.
            if (mCallback != null && mEditData.getSlomoSpeedBarInfo().isOnlyOneSpeedArea()
                    && mEditData.getSlomoSpeedBarInfo().getViewMode() != 1) {
                setSeekbarFocus(6);
                showPlayIcon();
            }

            mResetBtn.setOnClickListener(mClickListener);
            mBackButton.setOnClickListener(mClickListener);
            mSlomoMusicBtn.setOnClickListener(mClickListener);

            // A stored time of -1 means nothing was stored yet, and the clip total is used
            // instead. For example, a 12000 ms clip with both trim times at -1 shows 12000 ms as
            // both the original and the edited duration.
            int totalTime = mEditData.getTrimBarInfo().getProjectTime();
            if (totalTime == -1) {
                totalTime = mEditData.getClipInfo().getTotalTime();
            }

            int trimTime = mEditData.getTrimBarInfo().getSelectedTime();
            if (trimTime == -1) {
                trimTime = mEditData.getClipInfo().getTotalTime();
            }

            updateTotalEstimate(totalTime, true);
            updateTrimEstimate(trimTime, true);

            // The stored play position is converted to a time by the host before it is shown as
            // the current time.
            if (mCallback != null) {
                notifyTimeChange(mCallback.onChangePositionToTime(mEditData.getSlomoSpeedBarInfo().getPlayPos()));
            }

            // Every layout pass of the pinch container moves the bubble back over the restored or
            // last anchored thumb, so rotation and resizing keep it in place. It passes a null
            // thumb, which selects the mLastFocusedTrimThumb branch of setBubblePosition.
            mPinchviewTotalLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    setBubblePosition(mLastFocusedTrimThumb, mPinchScrollView.getTrimBar());
                }
            });
            // The order matters here. setTrimMode checks mIsSetViewComplete, so it has to come
            // after the flag is set; that lets it replay a trim-mode request that arrived earlier.
            refreshButtonEnabled();
            setFocus(mEditData.getTrimBarInfo().getFocusedArea());
            mIsSetViewComplete = true;

            setTrimMode(mIsTrimming);

            // Auto-mirrored drawables flip horizontally in right-to-left layouts, so the arrow and
            // the back icon point the right way there.
            Drawable slash = getResources().getDrawable(R.drawable.ic_vs_slomo_info_forward, null);
            slash.setAutoMirrored(true);
            mEstimateSlash.setImageDrawable(slash);

            String setCancelPlay = getResources().getString(R.string.vs_save_copy);
            mCallback.onChangeSaveCancelBtnVisibility(0, 5, setCancelPlay);
            mPinchScrollView.setTrimPreviewShow(false, false);

            mBackButton.setVisibility(View.VISIBLE);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_back, null);
            drawable.setAutoMirrored(true);
            mBackButton.setImageDrawable(drawable);
            // Applies the margins for the orientation in effect now; later changes come through
            // onConfigurationChanged.
            setMargin(getResources().getConfiguration());

            // In multi-window mode the bottom area, its background, the save area, reset, music
            // and the estimates are hidden. onMultiWindowModeChanged restores them when the mode
            // ends.
            if (mIsInMultiWindow) {
                mBottomLayout.setVisibility(View.GONE);
                mBottomBG.setVisibility(View.GONE);
                mCallback.onChangeSaveBtnAreaVisibility(View.GONE);
                mResetBtn.setVisibility(View.GONE);
                mSlomoMusicBtn.setVisibility(View.GONE);
                mEstimateLayout.setVisibility(View.GONE);
            }
        }
        // On Android 10 and later, the speed bar's bounds are registered with the controller
        // layout as a system gesture exclusion area after each layout. The one shared Rect is
        // updated in place and the same list is passed again.
        mSlomoSeekBarLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @TargetApi(Build.VERSION_CODES.Q)
            @Override
            public void onLayoutChange(View v,
                    int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        mGestureExclusionRects.get(0).set(left, top, right, bottom);
                        mControllerLayout.setSystemGestureExclusionRects(mGestureExclusionRects);
                    }
            }
        });
    }

    /**
     * Estimates the untrimmed output size in megabytes from VEUtils' bitrate for the edit data and
     * totalTime. It shows that size and the duration, builds the spoken row description, and
     * stores totalTime as the project time, which setViews reads back on the next setup.
     */
    public void updateTotalEstimate(int totalTime, boolean isContentDescription) {
        int bitrate = VEUtils.getBitrateForEstimate(mEditData);
        VLog.d(TAG, "estimate bitrate:" + bitrate);
        setEstimateSize(VEUtils.getEstimateSizeMByte(totalTime, bitrate), mEstTotalSizeTextView);
        StringBuffer totalTime_talkback =
                setTime(totalTime, isContentDescription, mEstTotalTimeTextView);

        mEstTotalTextLayout.setContentDescription(getString(R.string.talkback_original_version)
                + mEstTotalSizeTextView.getText() + "," + totalTime_talkback );
        mEditData.getTrimBarInfo().setProjectTime(totalTime);
    }

    /**
     * Same as the total estimate but for the trimmed result. It also writes the time into the main
     * duration text and stores it as the selected time in the trim info.
     */
    public void updateTrimEstimate(int trimTime, boolean isContentDescription) {
        int bitrate = VEUtils.getBitrateForEstimate(mEditData);
        VLog.d(TAG, "estimate bitrate:" + bitrate);
        setEstimateSize(VEUtils.getEstimateSizeMByte(trimTime, bitrate), mEstTrimSizeTextView);
        setTime(trimTime, isContentDescription, mEstTrimTimeTextView);
        setTime(trimTime, isContentDescription, mTotalTimeTextView);
        StringBuffer trimTime_talkback =
                setTime(trimTime, isContentDescription, mEstTrimTimeTextView);

        mEstTrimTextLayout.setContentDescription(getString(R.string.talkback_edited_version)
                + mEstTrimSizeTextView.getText() + "," + trimTime_talkback );
        mEditData.getTrimBarInfo().setSelectedTime(trimTime);
    }

    /**
     * Shows the integer size followed directly by the megabyteShort string, with no space in
     * between. It does nothing when the fragment has no activity or the view is null.
     */
    private void setEstimateSize(int size, TextView view) {
        if (getActivity() != null) {
            if (view != null) {
                view.setText(String.format("%d%s", size, getActivity().getString(R.string.megabyteShort)));
            }
        }
    }

    /**
     * Writes currentDuration in milliseconds into view as hh:mm:ss or mm:ss. When asked, it also
     * builds a spoken form and sets it as the view's content description. It returns that spoken
     * text, or null when there is no activity, no view, or no description was requested.
     */
    private StringBuffer setTime(int currentDuration, boolean isContentDescription, TextView view) {
        if (getActivity() != null) {
            if (view != null) {
                // Hours come first, then minutes with the whole hours removed, then seconds with
                // the whole minutes removed. For example, 3,725,000 ms gives 1 h, 62 − 60 = 2 min
                // and 3725 − 3720 = 5 s, shown as "01:02:05"; 65,000 ms shows as "01:05".
                int hour = (int) TimeUnit.MILLISECONDS.toHours(currentDuration);
                int min = (int) (TimeUnit.MILLISECONDS.toMinutes(currentDuration) - TimeUnit.HOURS.toMinutes(hour));
                int sec = (int) (TimeUnit.MILLISECONDS.toSeconds(currentDuration) - TimeUnit.MINUTES
                        .toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentDuration)));

                if (hour > 0) {
                    view.setText(String.format("%02d:%02d:%02d", hour, min, sec));
                } else {
                    view.setText(String.format("%02d:%02d", min, sec));
                }

                if (isContentDescription) {
                    StringBuffer strBuff = new StringBuffer();

                    String strTalkbackHour = getResources().getString(R.string.dialog_file_info_hour);
                    String strTalkbackMin = getResources().getString(R.string.timer_minute);
                    String strTalkbackSec = getResources().getString(R.string.sp_SECOND_NORMAL);

                    // Only nonzero units are spoken. For example, 65,000 ms speaks as 1 minute and
                    // 5 seconds with no hour part, and a zero duration gives an empty description.
                    if (hour != 0) {
                        strBuff.append(String.format(Locale.getDefault(), "%d", hour));
                        strBuff.append(strTalkbackHour);
                    }

                    if (min != 0) {
                        strBuff.append(String.format(Locale.getDefault(), "%d", min));
                        strBuff.append(strTalkbackMin);
                    }

                    if (sec != 0) {
                        strBuff.append(String.format(Locale.getDefault(), "%d", sec));
                        strBuff.append(strTalkbackSec);
                    }
                    view.setContentDescription(strBuff);
                    // Keeping the time text out of touch-mode focus stops it from taking focus
                    // away from the controls.
                    view.setFocusableInTouchMode(false);
                    return strBuff;
                }
            }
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
        // If the trim bar still needs thumbnails, the host is asked to draw them. The button
        // refresh below also re-enables the music button that buttonBlockForJumpActivity disabled
        // before the jump.
        if (mPinchScrollView != null) {
            if (mPinchScrollView.isNeedThumbnailLoading()) {
                mCallback.onTrimThumbnailBarReadyToDraw();
            }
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

    /**
     * Switches the bottom area between the moment view and the trim view.
     */
    public void buttonClicked(int id) {
        // Each branch changes the speed bar's own params object, and the object is applied once at
        // the end. addRule with ABOVE replaces the previous anchor, so the speed bar ends up
        // directly above whichever bottom area is shown.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSlomoSeekBarLayout.getLayoutParams();

        switch (id) {
            case R.id.slomo_moment_btn:
                // With a single speed area, the moment button does not show the moment area. It
                // focuses area 1 through setSeekbarFocus(6) and sets view mode 2, which the click
                // listener then treats as the mode already shown.
                if (mEditData.getSlomoSpeedBarInfo().isOnlyOneSpeedArea()) {
                    setSeekbarFocus(6);
                    setViewMode(2);
                    showPlayIcon();
                } else {
                    // Leaves the pinch view's detail control and shows the controller area. It
                    // hides the trim bar and restores the moment icon that setSeekbarFocus may
                    // have swapped for the back icon.
                    mPinchScrollView.setSlomoModeUsingDetailControl(false, 6, mIsInMultiWindow);
                    if (mSlomoController != null) {
                        mSlomoController.setVisibleTotalLayout(View.VISIBLE);
                    }
                    mPinchviewTotalLayout.setVisibility(View.GONE);
                    setViewMode(0);
                    params.addRule(RelativeLayout.ABOVE, R.id.slomo_moment_area);
                    mSlomoMomentBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.selector_button_slomo_moment));
                }
                mSlomoMomentBtn.setSelected(true);
                mSlomoTrimBtn.setSelected(false);
                // Both branches close the speed control bubble, so no area editor stays open over
                // the new view.
                mSlomoSeekBarLayout.hideSpeedControlButton();
                break;
            case R.id.slomo_trim_btn:
                // The trim view turns off detail control for a single area too, hides the moment
                // area and sets mode 1. The click listener uses that mode to ignore a second tap
                // on the trim button.
                mPinchScrollView.setSlomoModeUsingDetailControl(false, 6, mIsInMultiWindow);
                mSlomoMomentTotalLayout.setVisibility(View.GONE);
                mPinchviewTotalLayout.setVisibility(View.VISIBLE);
                mSlomoMomentBtn.setSelected(false);
                mSlomoTrimBtn.setSelected(true);
                setViewMode(1);
                mSlomoSeekBarLayout.hideSpeedControlButton();
                mSlomoMomentBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.selector_button_slomo_moment));
                params.addRule(RelativeLayout.ABOVE, R.id.slomo_pinch_view_total_layout);
                break;
            default:
                break;
        }
        mSlomoSeekBarLayout.setLayoutParams(params);
    }

    /**
     * Re-applies the trim view from the trim info stored in mEditData. It selects the trim view,
     * turns trim mode on when the stored range is shorter than the clip, and restores the bubble,
     * speed bar focus, button selection and delete enablement.
     */
    public void slomo_trim_restore() {
        buttonClicked(R.id.slomo_trim_btn);
        RelativeLayout.LayoutParams params = null;

        if (mSlomoSeekBarLayout != null) {
            params = (RelativeLayout.LayoutParams) mSlomoSeekBarLayout.getLayoutParams();
        }
        // A kept range shorter than the clip means a trim is pending. For example, start 1000 and
        // end 8000 in a 10000 ms clip keep 7000 ms, which is less than 10000, so trim mode turns
        // on.
        if ((mEditData != null)
                && (mEditData.getTrimBarInfo().getTrimEndPos()
                - mEditData.getTrimBarInfo().getTrimStartPos()) < mEditData.
                getClipInfo().getTotalTime()) {
            setTrimMode(true);
        }

        if (mSlomoMomentTotalLayout != null) {
            mSlomoMomentTotalLayout.setVisibility(View.GONE);
        }
        if (mPinchviewTotalLayout != null) {
            mPinchviewTotalLayout.setVisibility(View.VISIBLE);
        }
        if (mSlomoTrimBtn != null) {
            mSlomoTrimBtn.setSelected(true);
        }
        // The bubble, the touch-up state of the trim bar and the hidden play icon are restored
        // only while a trim is pending.
        if (mIsTrimming) {
            showTrimBubble();
            setTrimBarTouchUp();
            hidePlayIcon();
        }
        if (mSlomoSeekBarLayout != null) {
            if (mEditData != null) {
                // For a single speed area, the speed bar is put back in full slow-motion mode with
                // area 1 focused, as after a trim with isFullSlomo set.
                if (mEditData.getSlomoSpeedBarInfo().isOnlyOneSpeedArea()) {
                    mSlomoSeekBarLayout.setFullSlomoMode(true);
                    mSlomoSeekBarLayout.setFocusedArea(1);
                }
            }
        }
        if (mSlomoMomentBtn != null) {
            mSlomoMomentBtn.setSelected(false);
            mSlomoMomentBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.selector_button_slomo_moment));
        }
        // disable delete when less than one second would be removed
        if (getIsTrimBubbleShow()) {
            // The removed time is the clip total minus the kept range. For example, total 10000
            // with start 500 and end 9800 keeps 9300 and removes 700, so delete is disabled; start
            // 2000 instead removes 2700 and enables it.
            if ((mEditData.getClipInfo().getTotalTime() -
                    (mEditData.getTrimBarInfo().getTrimEndPos() -
                            mEditData.getTrimBarInfo().getTrimStartPos())) < 1000) {
                if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                    setDeleteButtonEnabled(false);
                } else {
                    setDeleteButtonEnabled(false);
                }
            } else {
                if (mEditData.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) {
                    setDeleteButtonEnabled(true);
                } else {
                    setDeleteButtonEnabled(true);
                }
            }
        }
        if (params != null) {
            params.addRule(RelativeLayout.ABOVE, R.id.slomo_pinch_view_total_layout);
        }
    }

    /**
     * Replaces the edit data and pushes it into the trim bar and controller once views exist, then
     * into the speed bar when speed control is supported. setupSpeedSeekBar checks
     * mIsFindViewComplete itself, and the button states are refreshed last.
     */
    public void setupViews(VEEditData editData) {

        this.mEditData = editData;
        if (mIsFindViewComplete) {
            mPinchScrollView.setupTrimBar(mEditData);
            mSlomoController.setupControlBar(mEditData);
        }

        if (mIsSpeedControlSupported) {
            setupSpeedSeekBar(mEditData);
        }

        refreshButtonEnabled();
    }

    /**
     * Zooms the pinch trim bar in or out around pos, using the given thumbnails and range. When
     * trimming, the bubble is made visible first and is placed on thumb once the pinch view
     * reports the expansion done. While expanded, setBubblePosition hides it again if that thumb
     * has scrolled out of view.
     */
    public void setExpand(final boolean isExpand, final int pos,
            ArrayList<VEThumbnailData> thumbnailArray, final VETrimSeekBar.Thumb thumb, final int... thumbnailRange) {
        this.mIsExpandMode = isExpand;
        if (mIsTrimming) {
            mTrimButton.setVisibility(View.VISIBLE);
        }
        mPinchScrollView.setExpand(isExpand, pos, thumbnailArray, new VEPinchScrollView.onExpandDoneListener() {
            @Override
            public void onExpandDone(VETrimSeekBar trimSeekBar) {
                setBubblePosition(thumb, trimSeekBar);
            }
        }, thumbnailRange);

    }

    /**
     * Stores the focused area in the trim info and passes it to the pinch view, the speed bar and
     * the controller, in that order. The trim bar listeners call it with 0 to clear focus.
     */
    public void setFocus(int newFocusPos) {
        mEditData.getTrimBarInfo().setFocusedArea(newFocusPos);
        if (mPinchScrollView != null) {
            mPinchScrollView.setFocus(newFocusPos);
        }
        if (mSlomoSeekBarLayout != null) {
            // With a single speed area, the speed bar is always focused on area 1 and its control
            // button is shown, whatever newFocusPos is.
            if (mEditData.getSlomoSpeedBarInfo().isOnlyOneSpeedArea()) {
                mSlomoSeekBarLayout.showSpeedControlButton(1);
                mSlomoSeekBarLayout.setFocus(1);
            } else {
                mSlomoSeekBarLayout.setFocus(newFocusPos);
                // Only areas 1 to 5 keep the speed control button. Any other value, such as the 0
                // the trim bar listeners pass, hides it.
                if (newFocusPos != 1 && newFocusPos != 2 && newFocusPos != 3 && newFocusPos != 4
                        && newFocusPos != 5) {
                    if (mSlomoSeekBarLayout != null) {
                        mSlomoSeekBarLayout.hideSpeedControlButton();
                    }
                }
            }
        }
        if (mSlomoController != null) {
            mSlomoController.setFocus(newFocusPos);
        }

    }

    public void setControllerFocus(int focusPos) {
        if (mSlomoController != null) {
            mSlomoController.setFocus(focusPos);
        }
    }

    /**
     * After a trim, a full slow-motion clip goes back to full mode with area 1 focused. Otherwise
     * the controller follows the area the speed bar currently has focused.
     */
    public void setFocusAfterTrim(boolean isFullSlomo) {
        if (isFullSlomo) {
                if (mSlomoSeekBarLayout != null) {
                    setFullSlomoMode(true);
                    mSlomoSeekBarLayout.setFocusedArea(1);
                }
        } else {
            setControllerFocus(mSlomoSeekBarLayout.getFocus());
        }
    }

    /**
     * Focuses one speed area for detail editing in the pinch view. It sets view mode 2, updates
     * the speed bar focus and icon, works out the area's bounds and the limits set by its
     * neighbours, and hands all four to the pinch view. The value 6 skips the focus and icon step
     * and is then handled as area 1.
     */
    public void setSeekbarFocus(int focusPos) {
        int startPos = 0;
        int endPos = 0;
        int prevAreaEndPos = 0;
        int nextAreaStartPos = 0;
        setViewMode(2);
        if (mSlomoSeekBarLayout != null) {
            if (mEditData != null
                    && mEditData.getSlomoSpeedBarInfo().isOnlyOneSpeedArea()) {
                mSlomoSeekBarLayout.setFullSlomoMode(true);
            }
        }
        if (focusPos != 6) {
            if (mSlomoSeekBarLayout != null) {
                // A tap on the area that already has focus toggles: it closes the speed control
                // bubble when one is open, otherwise it sets the same focus again.
                if (focusPos == mSlomoSeekBarLayout.getFocus()) {
                    if (mSlomoSeekBarLayout != null
                            && mSlomoSeekBarLayout.isBubbleShowing()) {
                        mSlomoSeekBarLayout.hideSpeedControlButton();
                    } else {
                        mSlomoSeekBarLayout.setFocus(focusPos);
                    }
                } else {
                    mSlomoSeekBarLayout.setFocus(focusPos);
                }
            }
            if (mSlomoMomentBtn != null) {
                // With several areas, the moment button becomes a back icon while an area is
                // focused. buttonClicked restores the moment icon.
                if (!mEditData.getSlomoSpeedBarInfo().isOnlyOneSpeedArea()) {
                    mSlomoMomentBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.selector_button_slomo_back));
                }
            }
        }

        if (focusPos == 6) {
            focusPos = 1;
        }

        // area bounds plus the end of the previous area and the start of the next one
        if (mEditData != null) {
            // A next start of -1 means that area is absent, and the clip total is used. For
            // example, with area 1 ending at 3000, area 2 spanning 4000 to 6000 and no area 3 in a
            // 10000 ms clip, the pinch view gets 4000, 6000, 3000 and 10000. An unknown area
            // leaves all four values at 0.
            switch (focusPos) {
                case 1:
                    prevAreaEndPos = 0;
                    nextAreaStartPos = (mEditData.getSlomoSpeedBarInfo().getSpeed2StartPos() == -1)
                            ? mEditData.getClipInfo().getTotalTime()
                            : mEditData.getSlomoSpeedBarInfo().getSpeed2StartPos();
                    startPos = mEditData.getSlomoSpeedBarInfo().getSpeed1StartPos();
                    endPos = mEditData.getSlomoSpeedBarInfo().getSpeed1EndPos();
                    break;
                case 2:
                    prevAreaEndPos = mEditData.getSlomoSpeedBarInfo().getSpeed1EndPos();
                    nextAreaStartPos = (mEditData.getSlomoSpeedBarInfo().getSpeed3StartPos() == -1)
                            ? mEditData.getClipInfo().getTotalTime()
                            : mEditData.getSlomoSpeedBarInfo().getSpeed3StartPos();
                    startPos = mEditData.getSlomoSpeedBarInfo().getSpeed2StartPos();
                    endPos = mEditData.getSlomoSpeedBarInfo().getSpeed2EndPos();
                    break;
                case 3:
                    prevAreaEndPos = mEditData.getSlomoSpeedBarInfo().getSpeed2EndPos();
                    nextAreaStartPos = (mEditData.getSlomoSpeedBarInfo().getSpeed4StartPos() == -1)
                            ? mEditData.getClipInfo().getTotalTime()
                            : mEditData.getSlomoSpeedBarInfo().getSpeed4StartPos();
                    startPos = mEditData.getSlomoSpeedBarInfo().getSpeed3StartPos();
                    endPos = mEditData.getSlomoSpeedBarInfo().getSpeed3EndPos();
                    break;
                case 4:
                    prevAreaEndPos = mEditData.getSlomoSpeedBarInfo().getSpeed3EndPos();
                    nextAreaStartPos = (mEditData.getSlomoSpeedBarInfo().getSpeed5StartPos() == -1)
                            ? mEditData.getClipInfo()
                            .getTotalTime()
                            : mEditData.getSlomoSpeedBarInfo().getSpeed5StartPos();
                    startPos = mEditData.getSlomoSpeedBarInfo().getSpeed4StartPos();
                    endPos = mEditData.getSlomoSpeedBarInfo().getSpeed4EndPos();
                    break;
                case 5:
                    prevAreaEndPos = mEditData.getSlomoSpeedBarInfo().getSpeed4EndPos();
                    nextAreaStartPos = mEditData.getClipInfo().getTotalTime();
                    startPos = mEditData.getSlomoSpeedBarInfo().getSpeed5StartPos();
                    endPos = mEditData.getSlomoSpeedBarInfo().getSpeed5EndPos();
                    break;
                default:
                    break;
            }
        }
        // Redraws the last known current time, which setViews or notifyTimeChange stored in
        // mCurrentTime.
        if (mCallback != null) {
            setTime(mCurrentTime, true, mCurrentTimeTextView);
        }
        // The play icon is hidden while the speed control bubble is open, so the two do not
        // overlap.
        if (mSlomoSeekBarLayout.isBubbleShowing()) {
            hidePlayIcon();
        }
        if (mPinchviewTotalLayout != null) {
            mPinchviewTotalLayout.setVisibility(View.VISIBLE);
        }
        if (mPinchScrollView != null) {
            mPinchScrollView.setSlomoModeUsingDetailControl(true, focusPos, mIsInMultiWindow);
            mPinchScrollView.setAreaforSlomoDetailControl(startPos, endPos,
                    prevAreaEndPos, nextAreaStartPos);
        }
    }

    public void hideSpeedControlButton() {
        if (mSlomoSeekBarLayout != null) {
            mSlomoSeekBarLayout.hideSpeedControlButton();
        }
    }

    public void hidePlayIcon() {
        if (mSlomoSeekBarLayout != null) {
            mSlomoSeekBarLayout.hidePlayIcon();
        }
    }

    public void showPlayIcon() {
        if (mSlomoSeekBarLayout != null) {
            mSlomoSeekBarLayout.showPlayIcon();
        }
    }

    public void adjustSpeedArea(int trimStart, int trimEnd,
            boolean keepDuration, final int pos) {
        if (mSlomoSeekBarLayout != null) {
            mSlomoSeekBarLayout.adjustSpeedArea(trimStart, trimEnd,
                    keepDuration, pos);
        }
    }

    /**
     * Keeps three copies in step: the speed bar, mViewMode, and the speed bar info in mEditData,
     * which setViews reads back when the view is built again.
     */
    public void setViewMode(int mode) {
        if (mSlomoSeekBarLayout != null) {
            mSlomoSeekBarLayout.setViewMode(mode);
        }

        mViewMode = mode;
        if (mEditData != null) {
            mEditData.getSlomoSpeedBarInfo().setViewMode(mode);
        }
    }
    public int getViewMode() {
        return mViewMode;
    }

    /**
     * Stores the flag first and applies the UI only after setViews completed and while the
     * fragment is added and has a callback. When trim mode starts, the speed bar is locked, its
     * control bubble closes and the moment button is disabled. When it ends, the bubble is rebuilt
     * hidden and the moment button is re-enabled only if a speed area exists.
     */
    public void setTrimMode(boolean isOn) {
        mIsTrimming = isOn;

        if (mIsSetViewComplete) {
            if (this.isAdded()) {
                if (mCallback != null) {
                    if (mSlomoSeekBarLayout != null) {
                        // The speed bar stays locked while trimming, and always when speed control
                        // is unsupported.
                        mSlomoSeekBarLayout.setSpeedBarLock(!mIsSpeedControlSupported || mIsTrimming);
                    }
                    // The host receives a visibility update three times here: this one, (0, 0,
                    // null) below, and the calls inside refreshButtonEnabled. The last one it
                    // receives comes from refreshButtonEnabled.
                    int saveBtnVisibility = mIsTrimming ? 3 : 4;
                    mCallback.onChangeSaveCancelBtnVisibility(saveBtnVisibility, 0, null);
                    if (mPinchScrollView != null) {
                        mPinchScrollView.setTrimMode(mIsTrimming);
                    }
                    if (mIsTrimming) {
                        if (mSlomoSeekBarLayout != null) {
                            mSlomoSeekBarLayout.hideSpeedControlButton();
                        }
                        if (mSlomoMomentBtn != null) {
                            mSlomoMomentBtn.setEnabled(false);
                        }
                    } else {
                        resetTrimBubble();
                        refreshMomentBtn();
                    }
                    mCallback.onChangeSaveCancelBtnVisibility(0, 0, null);
                    refreshButtonEnabled();
                }
            }
        }
    }

    /**
     * One click handler for back, both mode buttons, the three bubble actions, music and reset.
     * The mode cases return early when their view is already shown.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.slomo_back_button:
                    mCallback.onCancelClicked(1);
                    break;
                case R.id.slomo_moment_btn:
                    // buttonClicked sets mode 2 for a single speed area and mode 0 otherwise, so
                    // these checks ignore a tap on the view already shown. Mode -1 is ignored as
                    // well.
                    if (mViewMode == -1
                            || (mEditData.getSlomoSpeedBarInfo()
                            .isOnlyOneSpeedArea()
                            && mViewMode == 2)
                            || (!mEditData.getSlomoSpeedBarInfo()
                            .isOnlyOneSpeedArea()
                            && mViewMode == 0)) {
                        VLog.d(TAG, "Already frame or thumbnail mode ignore button touch");
                        return;
                    }
                    // Before leaving the trim view, the trim bar is cleared to the full clip and
                    // the host is told to cancel, so no pending trim carries over into the moment
                    // view.
                    if (mIsFindViewComplete) {
                        mPinchScrollView.setTrimBarClear(
                                mEditData.getClipInfo().getTotalTime());
                    }
                    mCallback.onCancelClicked(3);
                    buttonClicked(v.getId());
                    break;

                case R.id.slomo_trim_btn:
                    if (mViewMode == 1) {
                        VLog.d(TAG, "Already trim mode ignore button touch");
                        return;
                    }
                    buttonClicked(v.getId());
                    break;

                // Cancel clears the range to the full clip and tells the host, then leaves trim
                // mode. It clears the bubble flag and hides the thumb and the trim preview
                // directly, because a new bubble built by setTrimMode starts hidden.
                case R.id.trim_bubble_cancel:
                    if (mIsFindViewComplete) {
                        mPinchScrollView.setTrimBarClear(
                                mEditData.getClipInfo().getTotalTime());
                    }
                    mCallback.onCancelClicked(2);
                    setTrimMode(false);
                    mIsBubbleShowing = false;
                    if (mPinchScrollView != null) {
                        mPinchScrollView.getTrimBar().hideThumb();
                        mPinchScrollView.setTrimPreviewShow(false, false);
                    }
                    break;

                // Trim OK removes the bubble, locks the speed bar for the duration of the
                // animation, and runs the pinch view's trim animation. The host hears about the
                // trim only when the animation ends; only then is the speed bar unlocked and the
                // moment button refreshed.
                case R.id.trim_bubble_trim:
                    resetTrimBubble();
                    if (mSlomoSeekBarLayout != null) {
                        mSlomoSeekBarLayout.setSpeedBarStateWhileTrimAnim(true);
                    }
                    if (mPinchScrollView != null) {
                        mIsTrimAnimating = true;
                        mPinchScrollView.doTrimAnimation(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                mCallback.onSlomoTrimOKClicked();
                                if (mSlomoSeekBarLayout != null) {
                                    mSlomoSeekBarLayout.setSpeedBarStateWhileTrimAnim(false);
                                }
                                mIsTrimAnimating = false;
                                refreshMomentBtn();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        }, true);
                    }
                    MltUtil.sendIntent(getActivity().getApplicationContext(), "VideoStudio_Trim_Ok");
                    break;

                // The analytics intent is sent inside a try so a failure there is only logged and
                // the host still receives the delete.
                case R.id.trim_bubble_delete:
                    try {
                        MltUtil.sendIntent(getActivity().getApplicationContext(), "VideoStudio_Trim_Delete");
                    } catch (Exception e) {
                        VLog.e(TAG, "mlt log error");
                    }
                    mCallback.onTrimCenterButtonClicked();
                    break;

                case R.id.slomo_music_btn:
                    // Reset and music are disabled before the host opens the music screen;
                    // onResume re-enables them through refreshButtonEnabled.
                    buttonBlockForJumpActivity();
                    mCallback.onBGMIconClicked();
                    break;

                case R.id.slomo_reset_btn:
                    // The reset runs at once when the stored "reset_warning_popup_value"
                    // preference is true, or when the dialog is missing or already added.
                    // Otherwise the warning dialog is shown and the reset waits for it.
                    SharedPreferences sp =
                            getActivity().getSharedPreferences("com.lge.videostudio_preferences", Context.MODE_PRIVATE);
                    if (sp.getBoolean("reset_warning_popup_value", false)
                            || mResetDialogFragment == null || mResetDialogFragment.isAdded()) {
                        VLog.d(TAG, "mIsResetButtonClick:" + mIsResetButtonClick);
                        if (!mIsResetButtonClick) {
                            mIsResetButtonClick = true;
                            mCallback.onTrimResetButtonClicked();
                            mIsResetButtonClick = false;
                        }
                    } else {
                        if (getActivity() != null) {
                            mResetDialogFragment.show(getActivity().getSupportFragmentManager(),
                                    TAG_SLOMO_RESET_DIALOG_FRAGMENT);
                        } else {
                            VLog.e(TAG, "activity null");
                        }
                    }
                    // This analytics intent is sent whether the reset ran at once or the dialog
                    // was shown.
                    try {
                        MltUtil.sendIntent(getActivity().getApplicationContext(),
                                "VideoStudio_Reset");
                    } catch (Exception e) {
                        VLog.e(TAG, "mlt log error");
                    }
                    break;

                default:
                    break;
            }
        }
    };

    public void setFullSlomoMode(boolean isFullModel) {
        if (mSlomoSeekBarLayout != null) {
            mSlomoSeekBarLayout.setFullSlomoMode(isFullModel);
        }
    }

    /**
     * Registers a listener that forwards speed bar changes to the host, then seeds the bar from
     * editData: range 0 to the clip total, all five area bounds and the five speeds. It returns at
     * once when speed control is unsupported, and it needs findViews to have run.
     */
    public void setupSpeedSeekBar(VEEditData editData) {
        if (!mIsSpeedControlSupported) {
            return;
        }
        if (mIsFindViewComplete) {
            mSlomoSeekBarLayout.setOnSpeedSeekBarChangeListener(new VESlomoSeekBar.OnSpeedSeekBarChangeListener() {
                @Override
                public void onSpeedSeekBarValuesChanged(VESlomoSeekBar slomoSeekBar, int speedSeek1Start,
                        int speedSeek1End, int speedSeek2Start, int speedSeek2End, int speedSeek3Start, int speedSeek3End,
                        int speedSeek4Start, int speedSeek4End, int speedSeek5Start, int speedSeek5End, int speedSeek1Value,
                        int speedSeek2Value, int speedSeek3Value, int speedSeek4Value, int speedSeek5Value, int progress,
                        VESlomoSeekBar.Thumb pressedThumb, float ratio) {
                    mCallback.onSpeedSeekbarChanged(speedSeek1Start, speedSeek1End, speedSeek2Start,
                            speedSeek2End, speedSeek3Start, speedSeek3End, speedSeek4Start, speedSeek4End, speedSeek5Start, speedSeek5End,
                            speedSeek1Value, speedSeek2Value, speedSeek3Value, speedSeek4Value, speedSeek5Value,
                            pressedThumb, progress, ratio);
                }

                @Override
                public void onFullModeSpeedControlAreaTouched() {
                    showPlayIcon();
                }

                @Override
                public void onFirstSpeedControlAreaTouched() {
                    mCallback.onSpeedAreaTouched();
                }

                @Override
                public void onSecondSpeedControlAreaTouched() {
                    mCallback.onSpeedAreaTouched();
                }

                @Override
                public void onThirdSpeedControlAreaTouched() {
                    mCallback.onSpeedAreaTouched();
                }

                @Override
                public void onFourthSpeedControlAreaTouched() {
                    mCallback.onSpeedAreaTouched();
                }

                @Override
                public void onFifthSpeedControlAreaTouched() {
                    mCallback.onSpeedAreaTouched();
                }

                @Override
                public void onSpeedSeekbarTouched(int focus, int areaNum,
                        int pos, int viewmode) {
                    // In view mode 2 with several speed areas, a touch on the speed bar returns to
                    // the moment view. Otherwise the controller follows the touched area and the
                    // host gets the focus and position.
                    if (viewmode == 2
                            && !mEditData.getSlomoSpeedBarInfo().isOnlyOneSpeedArea()) {
                        buttonClicked(R.id.slomo_moment_btn);
                    } else {
                        setControllerFocus(areaNum);
                        mCallback.onSpeedSeekbarRangeTouched(focus, pos);
                    }
                }

                @Override
                public void onSpeedSeekbarAreaChanged(int focus, int time) {
                    setControllerFocus(focus);
                    // keep the play position in the edit data
                    mEditData.getTrimBarInfo().setTrimPlayPos(time);
                    mEditData.getSlomoSpeedBarInfo().setPlayPos(time);
                }
            });

            // Without editData only the play position is set. That value is read from mEditData,
            // not from the argument.
            if (editData != null) {
                mSlomoSeekBarLayout.setRange(0,
                        editData.getClipInfo().getTotalTime());
                mSlomoSeekBarLayout.setSpeedPosition(
                        editData.getSlomoSpeedBarInfo().getSpeed1StartPos(),
                        editData.getSlomoSpeedBarInfo().getSpeed1EndPos(),
                        editData.getSlomoSpeedBarInfo().getSpeed2StartPos(),
                        editData.getSlomoSpeedBarInfo().getSpeed2EndPos(),
                        editData.getSlomoSpeedBarInfo().getSpeed3StartPos(),
                        editData.getSlomoSpeedBarInfo().getSpeed3EndPos(),
                        editData.getSlomoSpeedBarInfo().getSpeed4StartPos(),
                        editData.getSlomoSpeedBarInfo().getSpeed4EndPos(),
                        editData.getSlomoSpeedBarInfo().getSpeed5StartPos(),
                        editData.getSlomoSpeedBarInfo().getSpeed5EndPos());
                mSlomoSeekBarLayout.setFirstSpeed(
                        editData.getSlomoSpeedBarInfo().getSpeed1());
                mSlomoSeekBarLayout.setSecondSpeed(
                        editData.getSlomoSpeedBarInfo().getSpeed2());
                mSlomoSeekBarLayout.setThirdSpeed(
                        editData.getSlomoSpeedBarInfo().getSpeed3());
                mSlomoSeekBarLayout.setFourthSpeed(
                        editData.getSlomoSpeedBarInfo().getSpeed4());
                mSlomoSeekBarLayout.setFifthSpeed(
                        editData.getSlomoSpeedBarInfo().getSpeed5());
            }
            mSlomoSeekBarLayout.setTrimPlayPos(mEditData
                    .getTrimBarInfo().getTrimPlayPos());
        }
    }

    /**
     * Rewrites layout params for the given orientation. It sets the function buttons to wrap width
     * aligned to the end, removes the BELOW rule from the estimate area, and sets the reset button
     * width, switch area padding, time text side margins, thumbnail area top margins and bottom
     * background height. All params are then applied again. It does nothing before findViews
     * completes.
     */
    private void setMargin(Configuration newConfig) {
        if (mIsFindViewComplete) {
            // Top area
            RelativeLayout.LayoutParams linearParam =
                    (RelativeLayout.LayoutParams) mTopLayout.getLayoutParams();
            // Button Area
            RelativeLayout.LayoutParams functionsParam =
					(RelativeLayout.LayoutParams) mFunctionsLinearLayout.getLayoutParams();
            RelativeLayout.LayoutParams estimateLayoutParams =
                    (RelativeLayout.LayoutParams) mEstimateLayout.getLayoutParams();
            RelativeLayout.LayoutParams bottomLayoutParams =
					(RelativeLayout.LayoutParams) mBottomLayout.getLayoutParams();

            RelativeLayout.LayoutParams switchAreaLayoutParams =
                    (RelativeLayout.LayoutParams) mSwitchButtonArea.getLayoutParams();

            RelativeLayout.LayoutParams timeTextLayoutParams =
                    (RelativeLayout.LayoutParams) mTimeTextLayout.getLayoutParams();

            RelativeLayout.LayoutParams speedSeekbarLayoutParam =
                    (RelativeLayout.LayoutParams) mSlomoSeekBarLayout.getLayoutParams();
            RelativeLayout.LayoutParams momentParam =
                    (RelativeLayout.LayoutParams) mSlomoMomentTotalLayout.getLayoutParams();
            RelativeLayout.LayoutParams pinchParam =
                    (RelativeLayout.LayoutParams) mPinchviewTotalLayout.getLayoutParams();
            RelativeLayout.LayoutParams bottomBgParam =
                    (RelativeLayout.LayoutParams) mBottomBG.getLayoutParams();

            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                functionsParam.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				functionsParam.removeRule(RelativeLayout.ALIGN_PARENT_START);
				functionsParam.addRule(RelativeLayout.ALIGN_PARENT_END);

				functionsParam.topMargin = 0;
				estimateLayoutParams.removeRule(RelativeLayout.BELOW);
                estimateLayoutParams.topMargin = 0;
                // In landscape the reset button gets a fixed width from trim_function_button_width
                // and no weight.
                int marginSizeStart =
						(int) getResources().getDimension(R.dimen.trim_function_button_width);
				LinearLayout.LayoutParams vetParams = new LinearLayout.LayoutParams(
                        marginSizeStart,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                mResetBtn.setLayoutParams(vetParams);
                mSwitchButtonArea.setPadding(0, 0, 0, getResources().getDimensionPixelSize(
                        R.dimen.slomo_switch_btn_margin_bottom_land));
                timeTextLayoutParams.setMarginStart(getResources().getDimensionPixelSize(
                        R.dimen.slomo_seekbar_side_margin_land));
                timeTextLayoutParams.setMarginEnd(getResources().getDimensionPixelSize(
                        R.dimen.slomo_seekbar_side_margin_land));

                momentParam.topMargin = getResources().getDimensionPixelSize(
                        R.dimen.slomo_thumbnail_area_top_margin_land);
                pinchParam.topMargin = getResources().getDimensionPixelSize(
                        R.dimen.slomo_thumbnail_area_top_margin_land);
                // The background height is the orientation's bottom background dimension minus the
                // bottom button row height. For example, 300 px minus 120 px gives 180 px.
                bottomBgParam.height = getResources().getDimensionPixelSize(
                        R.dimen.slomo_bottom_bg_land_height)
                        - getResources().getDimensionPixelSize(
                        R.dimen.bottom_btn_layout_height);
            } else { // portrait
                // In portrait the reset button starts with weight 1 and zero width; its width is
                // then set to the same fixed button width used in landscape, and the weight stays
                // 1.
                LinearLayout.LayoutParams vetParams = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                functionsParam.topMargin = (int) getResources().getDimension(
						R.dimen.trim_functions_layout_top_margin);

				functionsParam.topMargin = 0;

                functionsParam.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				functionsParam.removeRule(RelativeLayout.ALIGN_PARENT_START);
				functionsParam.addRule(RelativeLayout.ALIGN_PARENT_END);

				estimateLayoutParams.removeRule(RelativeLayout.BELOW);
                estimateLayoutParams.topMargin = 0;

                vetParams.width = (int) getResources().getDimension(R.dimen.trim_function_button_width);
                vetParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                mResetBtn.setLayoutParams(vetParams);
                mSwitchButtonArea.setPadding(0, 0, 0, getResources().getDimensionPixelSize(
                        R.dimen.slomo_switch_btn_margin_bottom_port));
                timeTextLayoutParams.setMarginStart(getResources().getDimensionPixelSize(
                        R.dimen.slomo_seekbar_side_margin_port));
                timeTextLayoutParams.setMarginEnd(getResources().getDimensionPixelSize(
                        R.dimen.slomo_seekbar_side_margin_port));

                momentParam.topMargin = getResources().getDimensionPixelSize(
                        R.dimen.slomo_thumbnail_area_top_margin_port);
                pinchParam.topMargin = getResources().getDimensionPixelSize(
                        R.dimen.slomo_thumbnail_area_top_margin_port);
                bottomBgParam.height = getResources().getDimensionPixelSize(
                        R.dimen.slomo_bottom_bg_port_height)
                        - getResources().getDimensionPixelSize(
                        R.dimen.bottom_btn_layout_height);
            }
			mBottomLayout.setLayoutParams(bottomLayoutParams);

            mFunctionsLinearLayout.setLayoutParams(functionsParam);
			mSwitchButtonArea.setLayoutParams(switchAreaLayoutParams);
            mTimeTextLayout.setLayoutParams(timeTextLayoutParams);

            mSlomoSeekBarLayout.setLayoutParams(speedSeekbarLayoutParam);
            mSlomoMomentTotalLayout.setLayoutParams(momentParam);
            mPinchviewTotalLayout.setLayoutParams(pinchParam);

            mBottomBG.setLayoutParams(bottomBgParam);

            // On tablets outside multi-window mode, the estimate margins depend on orientation.
            // getLayoutParams returns the same object as estimateLayoutParams, so the
            // setLayoutParams call below applies these values.
            if (VESettings.IS_DEVICE_TABLET) {
                if (!getActivity().isInMultiWindowMode()) {
                    RelativeLayout.LayoutParams estimateParams =
                            (RelativeLayout.LayoutParams) mEstimateLayout.
                                    getLayoutParams();
                    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        estimateParams.setMarginStart((int) getResources().getDimension(
                                    R.dimen.trim_estimate_area_top_margin_land));
                        estimateParams.topMargin = (int) getResources().getDimension(
                                R.dimen.trim_estimate_area_start_margin_land);
                    } else {
                        estimateParams.setMarginStart((int) getResources().getDimension(
                                R.dimen.trim_estimate_area_top_margin));
                        estimateParams.topMargin = (int) getResources().getDimension(
                                R.dimen.trim_estimate_area_start_margin);
                    }
                }
            }
            mEstimateLayout.setLayoutParams(estimateLayoutParams);

            // On notch displays, padding is added to the top area so it clears the cutout.
            if (VENotchDisplayUtils.NOTCH_DISPLAY) {
                VENotchDisplayUtils.addTopNotchPadding(mTopLayout, getContext());
            }
        }
    }

    /**
     * Places the bubble horizontally centred over a trim thumb and just above the pinch container.
     * A START or END thumb also becomes mLastFocusedTrimThumb; any other value reuses the last
     * one. In expand mode, a thumb outside the visible pinch view hides the bubble instead.
     * Nothing happens when trimBar is null.
     */
    private void setBubblePosition(VETrimSeekBar.Thumb pressedThumb, VETrimSeekBar trimBar) {
        if (trimBar != null) {

            if (VETrimSeekBar.Thumb.START.equals(pressedThumb)) {
                mLastFocusedTrimThumb = VETrimSeekBar.Thumb.START;
                float startThumbPositionX = trimBar.getStartValueXForBubble() + trimBar.getX();
                if (mIsExpandMode && (startThumbPositionX < trimBar.getX() || startThumbPositionX >
                        mPinchScrollView.getWidth() + mPinchScrollView.getX())) {
                    mTrimButton.setVisibility(View.GONE);
                } else {
                    // The bubble is centred on the thumb and clamped to the pinch view's right
                    // edge. For example, a thumb at x 30 with a 200 px bubble gives 30 − 100 =
                    // −70, which is raised to 0; a thumb at 1050 in a 1080 px view gives 950,
                    // which is lowered to 880.
                    startThumbPositionX = Math.max(startThumbPositionX - (mTrimButton.getWidth() / 2), 0);
                    startThumbPositionX = Math.min(startThumbPositionX,
                            mPinchScrollView.getWidth() + mPinchScrollView.getX() - mTrimButton.getWidth());
                    mTrimButton.setX(startThumbPositionX);
                    // The bubble's bottom rests 20% of its height below the container's top. For
                    // example, a 100 px bubble over a container at y 500 is placed at 500 − 100 +
                    // 20 = 420.
                    mTrimButton.setY(mPinchviewTotalLayout.getY()
                            - mTrimButton.getHeight() + (float) (mTrimButton.getHeight() * 0.2));
                }
            } else if (VETrimSeekBar.Thumb.END.equals(pressedThumb)) {
                mLastFocusedTrimThumb = VETrimSeekBar.Thumb.END;
                float endThumbPositionX = trimBar.getEndValueXForBubble() + trimBar.getX();
                if (mIsExpandMode && (endThumbPositionX < trimBar.getX() || endThumbPositionX >
                        mPinchScrollView.getWidth() + mPinchScrollView.getX())) {
                    mTrimButton.setVisibility(View.GONE);
                } else {
                    endThumbPositionX = Math.max(endThumbPositionX - (mTrimButton.getWidth() / 2), 0);
                    endThumbPositionX = Math.min(endThumbPositionX, mPinchScrollView.getWidth() + mPinchScrollView.getX() - mTrimButton.getWidth());
                    mTrimButton.setX(endThumbPositionX);
                    mTrimButton.setY(mPinchviewTotalLayout.getY()
                            - mTrimButton.getHeight() + (float) (mTrimButton.getHeight() * 0.2));
                }
            } else {
                // With no valid thumb and no remembered one, x stays 0, so the clamping below puts
                // the bubble at the left edge.
                float thumbPositionX = 0.0f;
                if (VETrimSeekBar.Thumb.START.equals(mLastFocusedTrimThumb)) {
                    thumbPositionX = trimBar.getStartValueXForBubble() + trimBar.getX();
                } else if (VETrimSeekBar.Thumb.END.equals(mLastFocusedTrimThumb)) {
                    thumbPositionX = trimBar.getEndValueXForBubble() + trimBar.getX();
                }
                if (mIsExpandMode && (thumbPositionX < trimBar.getX() || thumbPositionX >
                        mPinchScrollView.getWidth() + mPinchScrollView.getX())) {
                    mTrimButton.setVisibility(View.GONE);
                } else {
                    thumbPositionX = Math.max(thumbPositionX - (mTrimButton.getWidth() / 2), 0);
                    thumbPositionX = Math.min(thumbPositionX, mPinchScrollView.getWidth() + mPinchScrollView.getX() - mTrimButton.getWidth());
                    mTrimButton.setX(thumbPositionX);
                    mTrimButton.setY(mPinchviewTotalLayout.getY()
                            - mTrimButton.getHeight() + (float) (mTrimButton.getHeight() * 0.2));
                }
            }
            // The trim bar marks the bubble's thumb as focused only while the bubble is visible,
            // so a hidden bubble leaves the thumb focus unchanged.
            if (mTrimButton.getVisibility() == View.VISIBLE) {
                trimBar.setBubbleFocusedThumb(mLastFocusedTrimThumb);
            }
        }
    }

    /**
     * Recomputes reset, music and save/cancel states from the edit data, trim mode and the host's
     * change checks. Reset starts disabled and is enabled only when something changed and no trim
     * is pending. It does nothing before findViews completes or without a callback.
     */
    public void refreshButtonEnabled() {
        if (!mIsFindViewComplete || mCallback == null) {
            return;
        }

        mResetBtn.setEnabled(false);
        mResetBtn.setFocusable(false);

        boolean isEnabled = mEditData.getTrimBarInfo().getIsClipEdited();
        boolean isSaveBtnEnabled = false;
        if (isEnabled) {
            isSaveBtnEnabled = !mIsTrimming;
        }

        VLog.d(TAG, "isEnabled : " + isEnabled + ", isSaveEnabled:" + isSaveBtnEnabled);

        int cancelSaveBtnVisibility = isSaveBtnEnabled ? 4 : 3;
        mCallback.onChangeSaveCancelBtnVisibility(cancelSaveBtnVisibility, 0, null);

        mSlomoMusicBtn.setEnabled(true);
        mSlomoMusicBtn.setFocusable(true);

        // Full slomo counts as changed unless it keeps the default speed and range
        boolean isSlomoReset;
        // For full slow motion, the default range runs from 15% to 85% of the clip. For example, a
        // 10000 ms clip expects area 1 at 1500 to 8500 with the default speed; any other speed or
        // bound counts as a change.
        if (mEditData.getSlomoSpeedBarInfo().isFullSlomo()) {
            int speed_both = mEditData.getSlomoSpeedBarInfo().getSpeed1();
            int posFront = mEditData.getSlomoSpeedBarInfo().getSpeed1StartPos();
            int posBack = mEditData.getSlomoSpeedBarInfo().getSpeed1EndPos();
            float origin_time = mEditData.getClipInfo().getTotalTime();
            int posFrontSlomo = (int) (origin_time * 0.15f);
            int posBackSlomo = (int) (origin_time * 0.85f);
            boolean isDefaultSpeed;
            // The expected default speed depends on whether the clip is above 132 fps and whether
            // VEUtils reports super slow support, giving four fixed values.
            if (mEditData.getClipInfo().getFps() > 132.0f) {
                if (VEUtils.isSupportSuperSlowModel(getContext())) {
                    isDefaultSpeed = speed_both == 3;
                } else {
                    isDefaultSpeed = speed_both == 12;
                }
            } else {
                if (VEUtils.isSupportSuperSlowModel(getContext())) {
                    isDefaultSpeed = speed_both == 6;
                } else {
                    isDefaultSpeed = speed_both == 25;
                }
            }
            isSlomoReset = !(isDefaultSpeed && posFront == posFrontSlomo && posBack == posBackSlomo);
        } else {
            isSlomoReset = mCallback.isSlomoSpeedDataChanged();
        }

        // Enable reset when BGM, trim or speed changed
        if ((mCallback.isBGMChanged()
                || mEditData.getTrimBarInfo().isTrimEdited()
                || isSlomoReset) && !mIsTrimming) {
            mResetBtn.setEnabled(true);
            mResetBtn.setFocusable(true);
        }
        // This final visibility update depends only on trim mode, and it follows the save-state
        // update above.
        cancelSaveBtnVisibility = mIsTrimming ? 3 : 4;
        mCallback.onChangeSaveCancelBtnVisibility(cancelSaveBtnVisibility, 0, null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Margins and child margins are applied again for the new configuration, then the host is
        // told the screen resumed.
        if (mIsFindViewComplete) {
            setMargin(newConfig);
            mPinchScrollView.setmargin(mIsInMultiWindow);
            mSlomoController.setmargin(mIsInMultiWindow);
        }
        if (mCallback != null) {
            mCallback.onslomoResumed(true);
        }
    }

    public void setThumbnails(ArrayList<VEThumbnailData> thumbnailArray, int... thumbnailRange) {
        if (mPinchScrollView != null) {
            // The range is set before the thumbnails, so the pinch view knows which slice they
            // cover.
            mPinchScrollView.setThumbnailRange(thumbnailRange);
            mPinchScrollView.setThumbnails(thumbnailArray);
        }
    }

    public void removeAllThumbnail() {
        if (mPinchScrollView != null) {
            mPinchScrollView.removeAllThumbnail();
        }
    }

    public void setTrimBarEnabled(boolean enabled) {
        if (mPinchScrollView != null) {
            mPinchScrollView.setTrimBarEnabled(enabled);
        }
    }

    /**
     * Passes the trim preview state to the pinch view and the speed bar.
     */
    public void setTrimPreviewShow(boolean isExpand, boolean isImmediate) {
        if (mPinchScrollView != null) {
            mPinchScrollView.setTrimPreviewShow(isExpand, isImmediate);
        }
        if (mSlomoSeekBarLayout != null) {
            mSlomoSeekBarLayout.setTrimPreviewShow(isExpand, isImmediate);
        }
    }

    public void setTrimBarClear(int time, boolean fillBlack) {
        if (mSlomoSeekBarLayout != null) {
            // With fillBlack set, the speed bar's play position goes to 0 instead of time; the
            // pinch trim bar is cleared to time either way.
            if (fillBlack) {
                mSlomoSeekBarLayout.setTrimPlayPos(0);
            } else {
                mSlomoSeekBarLayout.setTrimPlayPos(time);
            }
        }
        if (mPinchScrollView != null) {
            mPinchScrollView.setTrimBarClear(time);
        }
    }

    /**
     * Set Start value.
     */
    public void resetStartValue(int startTime) {
        // Area 1 is passed when the first speed area starts at or before 0 and has a positive end;
        // otherwise the value 6 is passed. The current time display resets to 0 in both cases.
        if (mSlomoSeekBarLayout != null) {
            if (mEditData.getSlomoSpeedBarInfo().getSpeed1StartPos() <= 0
                    && mEditData.getSlomoSpeedBarInfo().getSpeed1EndPos() > 0) {
                mSlomoSeekBarLayout.resetStartValue(startTime, 1);
            } else {
                mSlomoSeekBarLayout.resetStartValue(startTime, 6);
            }
        }
        notifyTimeChange(0);
    }

    public void setTrimPlayPos(int ms) {
        if (mSlomoSeekBarLayout != null) {
            mSlomoSeekBarLayout.setTrimPlayPos(ms);
        }
    }
    /**
     * Returns 6 when no speed bar exists, the same value setSeekbarFocus treats as area 1.
     */
    public int getFocusByPlayPos(int ms) {
        if (mSlomoSeekBarLayout != null) {
            return mSlomoSeekBarLayout.getFocusByPlayPos(ms);
        }
        return 6;
    }

    public void setDeleteButtonEnabled(boolean isEnabled) {
        if (mTrimDeleteButton != null) {
            mTrimDeleteButton.setEnabled(isEnabled);
        }
    }

    public void setTrimStartPos(int ms) {
        if (mPinchScrollView != null) {
            mPinchScrollView.setTrimStartPos(ms);
        }
    }

    public boolean isNeedThumbnailLoading() {
        if (mPinchScrollView != null) {
            return mPinchScrollView.isNeedThumbnailLoading();
        }
        return false;
    }

    public void setTrimEndPos(int ms) {
        if (mPinchScrollView != null) {
            mPinchScrollView.setTrimEndPos(ms);
        }
    }

    public void setTrimPlayPosToPinchScrollView(int ms) {
        if (mPinchScrollView != null) {
            mPinchScrollView.setTrimPlayPos(ms);
        }
    }

    /**
     * Stores seek as the play position in both the trim info and the speed info. The speed bar
     * gets 0 when seek passes maxSeek; for example, seek 12000 with maxSeek 10000 sends 0, while
     * 8000 is sent as is. currentTime is shown and kept for later redraws.
     */
    public void notifyTimeChange(int seek, int maxSeek, int currentTime) {
        mEditData.getTrimBarInfo().setTrimPlayPos(seek);
        mEditData.getSlomoSpeedBarInfo().setPlayPos(seek);
        setTrimPlayPos(seek > maxSeek ? 0 : seek);

        setTime(currentTime, true, mCurrentTimeTextView);
        mCurrentTime = currentTime;
    }

    /**
     * Updates only the current time display and mCurrentTime; the stored play position is not
     * changed.
     */
    public void notifyTimeChange(int currentTime) {
        setTime(currentTime, true, mCurrentTimeTextView);
        mCurrentTime = currentTime;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The bubble's thumb survives recreation, and onCreateView reads it back under the same
        // key.
        outState.putSerializable("bubble_thumb", mLastFocusedTrimThumb);
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs the same lock, animate, unlock sequence as the bubble's trim action. Here the caller's
     * onAnimationEnd runs before the speed bar is unlocked and the moment button refreshed, and
     * only onAnimationEnd is forwarded. It does nothing without a pinch view.
     */
    public void doTrimAnimation(final Animation.AnimationListener listener, boolean moveToThumb) {
        if (mPinchScrollView != null) {
            if (mSlomoSeekBarLayout != null) {
                mSlomoSeekBarLayout.setSpeedBarStateWhileTrimAnim(true);
            }
            mPinchScrollView.doTrimAnimation(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    listener.onAnimationEnd(animation);
                    if (mSlomoSeekBarLayout != null) {
                        mSlomoSeekBarLayout.setSpeedBarStateWhileTrimAnim(false);
                    }
                    // refresh moment btn
                    refreshMomentBtn();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            }, moveToThumb);
        }
    }

    /**
     * Disables reset and music and sends the host visibility codes (3, 3) before another screen
     * opens. refreshButtonEnabled re-enables them later.
     */
    public void buttonBlockForJumpActivity() {
        mResetBtn.setEnabled(false);
        mSlomoMusicBtn.setEnabled(false);
        mCallback.onChangeSaveCancelBtnVisibility(3, 3, null);
    }

    public void setupSlomoContoller(VEEditData editData) {
        if (getActivity() != null) {
            if (mIsFindViewComplete) {
                mSlomoController.setView(editData, mIsInMultiWindow);
            }
        }
    }

    /**
     * The moment button is enabled only when the edit data has at least one speed area.
     */
    public void refreshMomentBtn() {
        if (mEditData != null) {
            mSlomoMomentBtn.setEnabled(mEditData.getSlomoSpeedBarInfo().isSpeedAreaExist());
        }
    }

    /**
     * Reloads the controller with editData and focuses the controller on the area that holds the
     * stored play position. This needs an activity, an existing mEditData and found views. If the
     * trim bar is visible, the host is told thumbnails are loaded and the bar is ready to draw.
     * Button states are refreshed last.
     */
    public void reLoad(VEEditData editData) {
        VLog.d(TAG);
        if (getActivity() != null && mEditData != null) {
            if (mSlomoController != null) {
                if (mIsFindViewComplete) {
                    mSlomoController.reLoad(editData, mIsInMultiWindow);
                    setControllerFocus(getFocusByPlayPos(mEditData.getSlomoSpeedBarInfo().getPlayPos()));
                }
            }
        }
        if (mCallback != null && mPinchviewTotalLayout != null) {
            if (mPinchviewTotalLayout.getVisibility() == View.VISIBLE) {
                mCallback.onSlomoThumbnailLoadingDone();
                mCallback.onTrimThumbnailBarReadyToDraw();
            }
        }
        refreshButtonEnabled();
    }

    /**
     * Handles trim bar events. Mode 0 on a thumb change clears focus, mode 1 positions and shows
     * the bubble, and any other mode hides it; every event is also forwarded to the host.
     */
    private VETrimSeekBar.OnTrimSeekBarChangeListener mTrimSeekBarListener =
            new VETrimSeekBar.OnTrimSeekBarChangeListener() {

        @Override
        public void onTrimSeekBarStartChanged(
                VETrimSeekBar seekBar, int progress, int frameMode,
                int mode, float progressRatio,
                boolean firstPlayFromUser) {
            if (mode == 0) {
                setFocus(0);
            } else if (mode == 1) {
                setBubblePosition(VETrimSeekBar.Thumb.START, seekBar);
                showTrimBubble();
            } else {
                hideTrimBubble();
            }
            mCallback.onTrimSeekbarStartChanged(progress, frameMode, mode,
                    progressRatio, firstPlayFromUser);
        }

        @Override
        public void onTrimSeekBarEndChanged(
                VETrimSeekBar seekBar, int progress, int frameMode,
                int mode, float progressRatio,
                boolean firstPlayFromUser) {
            if (mode == 0) {
                setFocus(0);
            } else if (mode == 1) {
                setBubblePosition(VETrimSeekBar.Thumb.END, seekBar);
                showTrimBubble();
            } else {
                hideTrimBubble();
            }
            mCallback.onTrimSeekbarEndChanged(progress, frameMode, mode,
                    progressRatio, firstPlayFromUser);
        }

        @Override
        public void onTrimSeekBarPlayChanged(VETrimSeekBar seekBar, int progress,
                int fromUser, float progressRatio, boolean frombuttonEvent) {
            // all speed set + trimbar click -> show speed control button
            if (fromUser == 0) {
                setFocus(0);
            } else {
                // all speed set + play mode + seekbar go -> hide speed control button
                mSlomoSeekBarLayout.hideSpeedControlButton();
            }
            mCallback.onTrimSeekbarPlayChanged(progress, fromUser,
                    progressRatio, frombuttonEvent);
        }

        // Only trim ranges over 10000 ms forward the long press and move the bubble. For example,
        // a 9000 ms range only has its focus cleared, and only in the trim view.
        @Override
        public void onTrimSeekBarLongPressed(VETrimSeekBar seekBar, boolean isLongPressed,
                VETrimSeekBar.Thumb whichThumb, int mode, boolean isPrecise) {
            int totalTime = mEditData.getTrimBarInfo()
                    .getTotalTrimRange();
            VLog.d(TAG, "getTotalTime:" + totalTime);
            if (mViewMode == 1) {
                setFocus(0);
            }
            if (totalTime > 10000) {
                mCallback.onTrimSeekbarLongPressed(isLongPressed,
                        whichThumb, mode, isPrecise);
                setBubblePosition(whichThumb, seekBar);
            }
        }

        @Override
        public void onTrimSeekBarRangeChanged(
                VETrimSeekBar seekBar, int startValue, int endValue,
                int fromUser, float progressRatio, VETrimSeekBar.Thumb whichThumb) {
            // The bubble follows range changes only when they come from the user (fromUser
            // nonzero); programmatic changes leave it where it is.
            if (fromUser != 0) {
                setBubblePosition(whichThumb, seekBar);
            }
            mCallback.onTrimSeekbarRangeChanged(startValue, endValue, fromUser,
                    progressRatio);
        }

        @Override
        public void onTrimThumbnailBarReadyToDraw() {
            mCallback.onTrimThumbnailBarReadyToDraw();
        }

        // When the controller moves, the speed areas are fitted to the new range, the controller
        // is asked for thumbnails of that range, and the host receives the position and end value.
        @Override
        public void onTrimControllerChanged(int startValue, int endValue, int slomo_tread, boolean animating, boolean isFinal) {
            if (mSlomoSeekBarLayout != null) {
                mSlomoSeekBarLayout.adjustSpeedArea(startValue, endValue, animating, slomo_tread);
            }
            if (mSlomoController != null) {
                mSlomoController.requestThumbnails(startValue, endValue, slomo_tread, animating);
            }
            mCallback.onTrimControllerChanged(slomo_tread, endValue, isFinal);
        }

        @Override
        public void onTrimControllerAreaTouched(int slomo_tread) {
            // Only the value 1 acts here. It toggles the speed control bubble on the focused area,
            // using area 1 for a single speed area, and hides the play icon when opening it in
            // that case.
            int slomoPlayPos = slomo_tread;
            int slomoFocusedArea = mSlomoSeekBarLayout.getFocus();
            if (mEditData.getSlomoSpeedBarInfo().isOnlyOneSpeedArea()) {
                slomoFocusedArea = 1;
            }

            if (slomoPlayPos == 1) {
                if (mSlomoSeekBarLayout != null) {
                    if (mSlomoSeekBarLayout.isBubbleShowing()) {
                        mSlomoSeekBarLayout.hideSpeedControlButton();
                    } else {
                        mSlomoSeekBarLayout.setFocusWithoutPlayPos(slomoFocusedArea);

                        if (mEditData.getSlomoSpeedBarInfo().isOnlyOneSpeedArea()) {
                            hidePlayIcon();
                        }
                        mSlomoSeekBarLayout.showSpeedControlButton(slomoFocusedArea);

                    }
                }
            }
        }

        // A touch on the trim range closes any open speed control bubble, clears focus with 0, and
        // forwards the touch to the host.
        @Override
        public void onTrimSeekBarRangeTouched(int slomo_tread) {
            if (mSlomoSeekBarLayout.isBubbleShowing()) {
                mSlomoSeekBarLayout.hideSpeedControlButton();
            }
            setFocus(0);
            mCallback.onTrimSeekbarRangeTouched(slomo_tread);
        }
    };

    /**
     * Toggles only when the requested state differs from the one reached by the last finished
     * animation.
     */
    public void setCleanView(boolean isCleanView) {
        if (mIsCleanView != isCleanView) {
            toggleCleanView();
        }
    }

    /**
     * Slides the top bar up and the bottom bar and its background down to hide them, or the
     * reverse to show them. It runs only after setViews and never while a slide is running. The
     * state flags change when the top bar's animation ends.
     */
    public void toggleCleanView() {
        VLog.d(TAG, "mIsAnimationShowing:" + mIsAnimationShowing
                + ", mIsCleanView:" + mIsCleanView
                + ", mIsSetViewComplete:" + mIsSetViewComplete);
        if (mIsSetViewComplete && !mIsAnimationShowing) {
            mIsAnimationShowing = true;

            if (!mIsCleanView) {
                mCallback.onSaveBarToggle(true);
                // Relative-to-self translations move each view by its own height: −1.0 moves the
                // top bar fully up and 1.0 moves the bottom bar fully down, each over 300 ms.
                Animation slideUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                        0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);

                Animation slideDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                        0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);

                slideUp.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The bars become GONE only after the slide ends; otherwise they would
                        // disappear before the animation could play.
                        mTopLayout.setVisibility(View.GONE);
                        mBottomLayout.setVisibility(View.GONE);
                        mBottomBG.setVisibility(View.GONE);
                        mIsCleanView = true;
                        mIsAnimationShowing = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                slideUp.setDuration(300);
                slideDown.setDuration(300);

                mCallback.onChangePlayButtonVisibility(View.GONE);

                // In multi-window mode the bottom bar is already hidden, so only the top bar
                // slides.
                if (!mIsInMultiWindow) {
                    mBottomLayout.startAnimation(slideDown);
                    mBottomBG.startAnimation(slideDown);
                }

                mTopLayout.startAnimation(slideUp);
            } else {
                // Showing the bars passes the multi-window state to the save bar toggle, so the
                // save bar stays hidden in multi-window mode.
                mCallback.onSaveBarToggle(mIsInMultiWindow);
                Animation slideUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                        0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

                Animation slideDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                        0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

                slideDown.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mIsCleanView = false;
                        mIsAnimationShowing = false;
                        mCallback.onChangePlayButtonVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                slideUp.setDuration(300);
                slideDown.setDuration(300);

                // Views are made visible before they start sliding in, so the animation has
                // something to draw. In multi-window mode the bottom controls stay hidden.
                mTopLayout.setVisibility(View.VISIBLE);

                if (!mIsInMultiWindow) {
                    mBottomBG.setVisibility(View.VISIBLE);
                    mBottomLayout.setVisibility(View.VISIBLE);
                    mResetBtn.setVisibility(View.VISIBLE);
                    mSlomoMusicBtn.setVisibility(View.VISIBLE);
                    mEstimateLayout.setVisibility(View.VISIBLE);
                    mBottomLayout.startAnimation(slideUp);
                    mBottomBG.startAnimation(slideUp);
                }

                // The clean-view state ends and the play button returns only when this top bar
                // slide finishes.
                mTopLayout.startAnimation(slideDown);
            }
        }

    }

    public boolean isTrimMode() {
        return mIsTrimming;
    }

    public void setTrimBarTouchUp() {
        if (mPinchScrollView != null) {
            mPinchScrollView.setTrimBarTouchUp();
        }
    }

    public boolean getIsTrimBubbleShow() {
        return mIsBubbleShowing;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiMode) {
        super.onMultiWindowModeChanged(isInMultiMode);
        // Margins use the base class's mIsInMultiWindow, while the visibility changes below use
        // the isInMultiMode argument.
        if (mIsFindViewComplete) {
            setMargin(getResources().getConfiguration());
            mPinchScrollView.setmargin(mIsInMultiWindow);
            mSlomoController.setmargin(mIsInMultiWindow);
        }
        if (mCallback != null) {
            mCallback.onslomoResumed(true);
            if (isInMultiMode) {
                mBottomLayout.setVisibility(View.GONE);
                mBottomBG.setVisibility(View.GONE);
                mCallback.onChangeSaveBtnAreaVisibility(View.GONE);
                mResetBtn.setVisibility(View.GONE);
                mSlomoMusicBtn.setVisibility(View.GONE);
                mEstimateLayout.setVisibility(View.GONE);
            } else {
                // Leaving multi-window mode restores the bottom controls and the save area only
                // when clean view is off; otherwise they stay hidden until the clean view toggles
                // back.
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
        if (mSlomoController != null) {
            return mSlomoController.getIsThumbnailLoadingDone();
        }
        // Reports loading as done when there is no controller, so callers do not wait for one.
        return true;
    }

    public void setResetBtnEnable(boolean isClick) {
        if (mResetBtn != null) {
            mResetBtn.setEnabled(isClick);
            mResetBtn.setFocusable(isClick);
        }
    }

    public int getmViewMode() {
        return mViewMode;
    }
}
