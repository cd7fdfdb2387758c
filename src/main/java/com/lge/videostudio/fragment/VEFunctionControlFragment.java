/*
 * Drives the editing control panel: a row of function buttons, a bar of tab buttons, an area where
 * the chosen tab's child fragment is placed, and original and edited size and time estimates.
 * onCreateView inflates the layout, findViews binds the views, setViews takes support flags from
 * the shared VEEditData, wires the listeners and places the first child fragment, and setLayout
 * arranges the views for the orientation and window mode. refreshButtonEnabled and setTrimMode
 * recompute which buttons are enabled from the edit state, and most clicks are passed to
 * mCallback. The mIsFindViewComplete and mIsSetViewComplete flags keep the later steps from
 * running before the views are bound.
 */
package com.lge.videostudio.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.TextViewCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.videostudio.R;
import com.lge.videostudio.engine.data.MakeVideoInfo;
import com.lge.videostudio.engine.data.VEEditData;
import com.lge.videostudio.fragment.gadget.VEDisabledTouchRelativeLayout;
import com.lge.videostudio.iface.VEConstants;
import com.lge.videostudio.util.MltUtil;
import com.lge.videostudio.util.VEConfig;
import com.lge.videostudio.util.VENotchDisplayUtils;
import com.lge.videostudio.util.VESettings;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;
import com.lge.videostudio.util.VToast;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class VEFunctionControlFragment extends VEBaseFragment {
    public final static String TAG = "VEFunctionControlFragment";
    /**
     * Tags for the dialogs and child fragments in their FragmentManager. onCreateView looks up the
     * resolution dialog by its tag in the activity's manager, so an instance that already exists
     * is reused instead of a second one being created.
     */
    public static final String TAG_RESET_DIALOG_FRAGMENT = "VETrimResetWarningDialogFragment";
    public static final String TAG_RESOLUTION_DIALOG_FRAGMENT = "VEResolutionDialogFragment";
    /**
     * Bundle key that onSaveInstanceState writes mCurrentTabMode under and onCreateView reads it
     * back from, before setViews uses it to choose the selected tab.
     */
    private static final String CURRENT_TAB_MODE = "cur_tab";
    public static final String TAG_PLAYCONTROL_FRAGMENT = "VEPlayControlFragment";
    public static final String TAG_TRIM_FRAGMENT = "VETrimControlFragment";
    public static final String TAG_CINEEFFECT_FRAGMENT = "VECineEffectFragment";
    public static final String TAG_FILTER_FRAGMENT = "VEFilterFragment";
    public static final String TAG_SOUNDTRACK_FRAGMENT = "VESoundtrackFragment";
    public static final String TAG_TEXT_FRAGMENT = "VETextEffectFragment";

    /**
     * Set only through setTrimMode. While true, the style-related tabs and several top buttons are
     * disabled, and a pending trim edit no longer counts toward enabling save/cancel or reset.
     */
    private boolean mIsTrimming = false;
    /**
     * These support flags are recomputed from the edit data in setViews. Their initial values
     * matter only for button checks that run before setViews has run once.
     */
    private boolean mIsStyleSupported = true;
    private boolean mIsResolutionSupported = true;
    private boolean mIsHighlightSupport = true;
    private boolean mIsCineSupported = false;
    private boolean mIsClipsSupported = false;
    private boolean mIsCreateMovieSupported = false;
    /**
     * Set by setViews after the first button refresh. setData, setTrimMode and toggleCleanView do
     * nothing more than store state until it is true.
     */
    private boolean mIsSetViewComplete = false;
    /**
     * Set once findViews has bound every view. setLayout, refreshButtonEnabled and the
     * configuration callbacks check it, because they dereference the view fields.
     */
    private boolean mIsFindViewComplete = false;
    /**
     * True from the start of a clean-view animation until its top animation ends. While it is
     * true, toggleCleanView ignores further calls, so two animations never overlap.
     */
    private boolean mIsAnimationShowing = false;
    /**
     * Flipped only in the top animation's onAnimationEnd, so it shows the finished state, not a
     * requested one.
     */
    private boolean mIsCleanView = false;
    /**
     * Re-entrancy guard around the synchronous reset callback in the click listener.
     */
    private boolean mIsResetButtonClick = false;

    /**
     * Which tab fragment occupies the tab area. TAB_MODE_NONE is only the state before the first
     * play-control fragment is placed; setViews turns it into TAB_MODE_PLAY.
     */
    private int mCurrentTabMode = VEConstants.TAB_MODE_NONE;

    private View mRootView;

    private LinearLayout mTabButtonLayout;
    private LinearLayout mEstTotalTextLayout;
    private LinearLayout mEstTrimTextLayout;
    private LinearLayout mFunctionsLinearLayout;
    private RelativeLayout mEstimateLayout;
    private RelativeLayout mResolutionBtn;
    private RelativeLayout mResetBtn;
    private RelativeLayout mTopLayout;
    private RelativeLayout mBottomLayout;
    private RelativeLayout mTabFragmentArea;
    private RelativeLayout mTrimBtn;

    private ImageView mEstimateSlash;

    private TextView mClipsBtnTxt;
    private TextView mHighLightBtnTxt;
    private TextView mLibraryBtnTxt;
    private TextView mEstTotalSizeTextView;
    private TextView mEstTrimSizeTextView;
    private TextView mEstTotalTimeTextView;
    private TextView mEstTrimTimeTextView;
    private TextView mResetBtnTxt;
    private TextView mResolutionBtnTxt;

    private VEPlayControlFragment mPlayControlFragment;
    private VETrimControlFragment mTrimControlFragment;
    private VECineEffectFragment mCineEffectFragment;
    private VETextEffectFragment mTextEffectFragment;
    private VEFilterFragment mFilterFragment;
    private VESoundtrackFragment mSoundtrackFragment;
    private VETrimResetWarningDialogFragment mResetDialogFragment;
    private VEResolutionDialogFragment mResolutionDialogFragment;

    private VEDisabledTouchRelativeLayout mClipsBtn;
    private VEDisabledTouchRelativeLayout mCineEffectBtn;
    private VEDisabledTouchRelativeLayout mFilterBtn;
    private VEDisabledTouchRelativeLayout mHighLightBtn;
    private VEDisabledTouchRelativeLayout mLibraryBtn;
    private VEDisabledTouchRelativeLayout mSoundtrackBtn;
    private VEDisabledTouchRelativeLayout mTextBtn;
    private VEDisabledTouchRelativeLayout mThemeButton;

    /**
     * No-arg constructor for framework re-creation. onCreateView reads mEditData without a null
     * check, so the data must be supplied through setData or inherited state before the view is
     * created.
     */
    public VEFunctionControlFragment() {
    }

    public VEFunctionControlFragment(VEEditData editData) {
        mEditData = editData;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        VLog.d(TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VLog.d(TAG);

        // A fresh reset warning dialog is made on each view creation. The resolution dialog is
        // reused if the activity's fragment manager still holds one under its tag, and is built
        // from mEditData only when the lookup fails or there is no activity.
        mResetDialogFragment = new VETrimResetWarningDialogFragment();
        if (getActivity() != null) {
            mResolutionDialogFragment = (VEResolutionDialogFragment)getActivity().getSupportFragmentManager()
                .findFragmentByTag(TAG_RESOLUTION_DIALOG_FRAGMENT);
        } else {
            VLog.d(TAG, "activity null");
        }
        if (mResolutionDialogFragment == null) {
            mResolutionDialogFragment = new VEResolutionDialogFragment(mEditData);
        }
        // Restores the tab mode saved in onSaveInstanceState, so the setViews switch below selects
        // the same tab button after re-creation.
        if (savedInstanceState != null && savedInstanceState.containsKey(CURRENT_TAB_MODE)) {
            mCurrentTabMode = savedInstanceState.getInt(CURRENT_TAB_MODE);
        }
        mRootView = inflater.inflate(R.layout.fragment_function, container, false);

        // findViews and setViews cast from a ViewGroup, so they run only when the inflated root is
        // one. Otherwise both completion flags stay false and the later view work is skipped.
        if (mRootView instanceof ViewGroup) {
            findViews((ViewGroup)mRootView);
            setViews();
        }
        // Slide-show projects start in clean view. toggleCleanView acts only if setViews has
        // already set mIsSetViewComplete, which needs an attached activity.
        if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_SLIDE_SHOW) {
            setCleanView(true);
        }

        return mRootView;
    }

    /**
     * Replaces the edit data. Once the views are set and the fragment is added, setViews runs
     * again, so the support flags, estimates and visibilities follow the new data.
     */
    public void setData(VEEditData editData) {
        mEditData = editData;
        if (mIsSetViewComplete && isAdded()) {
            VLog.d(TAG, "reset view");
            setViews();
        }
    }

    /**
     * Relayouts for the current configuration and recomputes button enablement each time the
     * fragment resumes, in case the window mode or edit state changed while it was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        VLog.d(TAG);

        setLayout(getResources().getConfiguration());
        refreshButtonEnabled();
    }

    /**
     * Binds every view field from the inflated root, applies tablet text styles where VESettings
     * reports a tablet, and builds the accessibility descriptions. It must run before setViews and
     * setLayout.
     */
    private void findViews(ViewGroup rootView) {
        mEstimateSlash = (ImageView) rootView.findViewById(R.id.size_slash);

        mFunctionsLinearLayout = (LinearLayout) rootView
                .findViewById(R.id.function_linear_layout);
        mEstimateLayout = (RelativeLayout) rootView
                .findViewById(R.id.trim_estimate_area_layout);
        mThemeButton = (VEDisabledTouchRelativeLayout) rootView.findViewById(R.id.theme_button);
        TextView button = (TextView)rootView.findViewById(R.id.theme_button_txt);
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(button, R.style.ve_trim_function_button_text_style_t);
        }
        mHighLightBtn = (VEDisabledTouchRelativeLayout) rootView.findViewById(R.id.highlight_button);
        mHighLightBtnTxt = (TextView)rootView.findViewById(R.id.highlight_button_txt);
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mHighLightBtnTxt, R.style.ve_trim_function_button_text_style_t);
        }
        mClipsBtn = (VEDisabledTouchRelativeLayout) rootView.findViewById(R.id.clips_button);
        mClipsBtnTxt = (TextView)rootView.findViewById(R.id.clips_button_txt);
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mClipsBtnTxt, R.style.ve_trim_function_button_text_style_t);
        }
        mLibraryBtn = (VEDisabledTouchRelativeLayout) rootView.findViewById(R.id.library_button);
        mLibraryBtnTxt = (TextView)rootView.findViewById(R.id.library_button_txt);
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mLibraryBtnTxt, R.style.ve_trim_function_button_text_style_t);
        }
        mResetBtn = (RelativeLayout) rootView.findViewById(R.id.revert_button);
        mResetBtnTxt = (TextView) rootView.findViewById(R.id.revert_button_txt);
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mResetBtnTxt, R.style.ve_trim_function_button_text_style_t);
        }
        mResolutionBtn = (RelativeLayout) rootView.findViewById(R.id.resolution_button);
        mResolutionBtnTxt = (TextView)rootView.findViewById(R.id.resolution_button_txt);
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mResolutionBtnTxt, R.style.ve_trim_function_button_text_style_t);
        }
        mTabButtonLayout = (LinearLayout) rootView.findViewById(R.id.tab_button_layout);
        mTrimBtn = (RelativeLayout) rootView.findViewById(R.id.trim_button);
        mCineEffectBtn = (VEDisabledTouchRelativeLayout) rootView.findViewById(R.id.cine_effect_button);
        mFilterBtn = (VEDisabledTouchRelativeLayout) rootView.findViewById(R.id.filter_button);
        mSoundtrackBtn = (VEDisabledTouchRelativeLayout) rootView.findViewById(R.id.soundtrack_button);
        mTextBtn = (VEDisabledTouchRelativeLayout) rootView.findViewById(R.id.text_button);

        mEstTrimTextLayout = (LinearLayout) rootView
                .findViewById(R.id.estimate_result_layout);
        mEstTotalTextLayout = (LinearLayout) rootView
                .findViewById(R.id.estimate_original_layout);
        mEstTotalSizeTextView = (TextView) rootView
                .findViewById(R.id.estimate_total_size_txt);
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mEstTotalSizeTextView, R.style.ve_estimate_original_text_style_t);
        }
        mEstTotalTimeTextView = (TextView) rootView
                .findViewById(R.id.estimate_total_time_txt);
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mEstTotalTimeTextView, R.style.ve_estimate_original_text_style_t);
        }
        mEstTrimSizeTextView = (TextView) rootView
                .findViewById(R.id.estimate_trim_size_txt);
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mEstTrimSizeTextView, R.style.ve_estimate_result_text_style_t);
        }
        mEstTrimTimeTextView = (TextView) rootView
                .findViewById(R.id.estimate_trim_time_txt);
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mEstTrimTimeTextView, R.style.ve_estimate_result_text_style_t);
        }
        mTopLayout = (RelativeLayout) rootView.findViewById(R.id.top_layout);
        mBottomLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_layout);
        mTabFragmentArea = (RelativeLayout) rootView.findViewById(R.id.tab_fragment_area);
        // Marks the views as bound before the accessibility setup below. setLayout and
        // refreshButtonEnabled test this flag to decide whether the fields may be dereferenced.
        mIsFindViewComplete = true;

        // The two estimate rows are made focusable so accessibility services can land on them and
        // read the content descriptions that updateTotalEstimate and updateTrimEstimate write.
        mEstTotalTextLayout.setFocusable(true);
        mEstTrimTextLayout.setFocusable(true);
        // Each description joins the button's label and a shared button-role string with a comma,
        // for example label "Trim" gives "Trim," followed by that role string.
        mThemeButton.setContentDescription(getResources().getString(R.string.vs_theme_category) + "," +
            getResources().getString(R.string.sp_button_NORMAL));
        mHighLightBtn.setContentDescription(getResources().getString(R.string.vs_highlight) + "," +
            getResources().getString(R.string.sp_button_NORMAL));
        mClipsBtn.setContentDescription(getResources().getString(R.string.vs_rearrange_files) + "," +
            getResources().getString(R.string.sp_button_NORMAL));
        mResolutionBtn.setContentDescription(getResources().getString(R.string.resolution) + "," +
            getResources().getString(R.string.sp_button_NORMAL));
        mResetBtn.setContentDescription(getResources().getString(R.string.vs_revert_for_button_label) + "," +
            getResources().getString(R.string.sp_button_NORMAL));
        mLibraryBtn.setContentDescription(getResources().getString(R.string.library) + "," +
            getResources().getString(R.string.sp_button_NORMAL));
        mTrimBtn.setContentDescription(getResources().getString(R.string.trim_action) + "," +
            getResources().getString(R.string.sp_button_NORMAL));
        mCineEffectBtn.setContentDescription(getResources().getString(R.string.initial_guide_title_cine_effect) + "," +
            getResources().getString(R.string.sp_button_NORMAL));
        mFilterBtn.setContentDescription(getResources().getString(R.string.vs_collage_filter) + "," +
            getResources().getString(R.string.sp_button_NORMAL));
        mSoundtrackBtn.setContentDescription(getResources().getString(R.string.vs_soundtrack) + "," +
            getResources().getString(R.string.sp_button_NORMAL));
        mTextBtn.setContentDescription(getResources().getString(R.string.sp_TEXT_NORMAL) + "," +
            getResources().getString(R.string.sp_button_NORMAL));
    }

    /**
     * Derives the support flags, wires the click and disabled-touch listeners, fills both
     * estimates, refreshes enablement, applies trim mode, then shows or hides buttons and places a
     * child fragment for the current mode. It bails out without an activity or bound views.
     */
    private void setViews() {
        if (getActivity() == null || !mIsFindViewComplete) {
            return;
        }
        
        // The callback's codec query is made for its side effect; its return value is not used
        // here, and a missing callback is only logged.
        if (mCallback != null) {
            mCallback.getClipVideoCodec();
        } else {
            VLog.i(TAG, "mCallback null");
        }

        // The original duration is treated as milliseconds, as updateTotalEstimate also does.
        // Highlight needs more than 16000, so a clip of exactly 16000 ms does not qualify and one
        // of 16001 ms does.
        mIsHighlightSupport = mEditData.getClipInfo().getOriginalTotalTime() > 16000;

        mIsResolutionSupported = mEditData.getClipInfo().getIsResolutionChangeSupported();
        mIsCineSupported = mEditData.getClipInfo().getIsHDRVideo();

        // Slide-show mode enables the clips button and overflow mode counts as create-movie. Both
        // later disable highlight, resolution and trim in refreshButtonEnabled.
        mIsClipsSupported = mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_SLIDE_SHOW;
        mIsCreateMovieSupported = mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW;

        // Style features are always on for overflow and slide-show projects; for other projects
        // the clip info decides.
        mIsStyleSupported = mIsCreateMovieSupported || mIsClipsSupported ||
                                    mEditData.getClipInfo().getIsStyleFunctionSupported(getContext());
        mThemeButton.setOnClickListener(mClickListener);
        mHighLightBtn.setOnClickListener(mClickListener);
        mClipsBtn.setOnClickListener(mClickListener);
        mResolutionBtn.setOnClickListener(mClickListener);
        mResetBtn.setOnClickListener(mClickListener);
        mLibraryBtn.setOnClickListener(mClickListener);
        mTrimBtn.setOnClickListener(mClickListener);
        mCineEffectBtn.setOnClickListener(mClickListener);
        mFilterBtn.setOnClickListener(mClickListener);
        mSoundtrackBtn.setOnClickListener(mClickListener);
        mTextBtn.setOnClickListener(mClickListener);

        // Disabled-touch listeners are registered on these six buttons only, so the toast listener
        // can explain why a disabled button does nothing.
        mThemeButton.setOnDisabledTouchListener(mToastTouchListener);
        mHighLightBtn.setOnDisabledTouchListener(mToastTouchListener);
        mCineEffectBtn.setOnDisabledTouchListener(mToastTouchListener);
        mFilterBtn.setOnDisabledTouchListener(mToastTouchListener);
        mSoundtrackBtn.setOnDisabledTouchListener(mToastTouchListener);
        mTextBtn.setOnDisabledTouchListener(mToastTouchListener);

        // In overflow mode the edited length is rebuilt from the trim bar. For example, total time
        // 60000, trim range 20000 and handles at 5000 and 15000 give 60000 - 20000 + 10000 = 50000
        // ms. If either handle is -1, the clip's total time is used as is.
        if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
            int originalTotalTime = mEditData.getClipInfo().getOriginalTotalTime();
            int trimStartPos = mEditData.getTrimBarInfo().getTrimStartPos();
            int trimEndPos = mEditData.getTrimBarInfo().getTrimEndPos();
            int totalTrimRange = mEditData.getTrimBarInfo().getTotalTrimRange();
            int clipTotalTime = mEditData.getClipInfo().getTotalTime();
            int projectTotalTime = trimStartPos != -1 && trimEndPos != -1 ? mEditData.getClipInfo().getTotalTime() - totalTrimRange + (trimEndPos - trimStartPos) : clipTotalTime;
            updateTotalEstimate(originalTotalTime, true);
            updateTrimEstimate(projectTotalTime, true);
        } else {
            // -1 marks an unknown value. Both the original and the selected duration then fall
            // back to the clip's total time, so the estimates never format a negative duration.
            int originalTotalTime = mEditData.getClipInfo().getOriginalTotalTime();
            if (originalTotalTime == -1) {
                originalTotalTime = mEditData.getClipInfo().getTotalTime();
            }
            int projectTotalTime = mEditData.getTrimBarInfo().getSelectedTime();
            if (projectTotalTime == -1) {
                projectTotalTime = mEditData.getClipInfo().getTotalTime();
            }
            updateTotalEstimate(originalTotalTime, true);
            updateTrimEstimate(projectTotalTime, true);
        }
        // Buttons are refreshed before mIsSetViewComplete is set. setTrimMode comes after it, so
        // the trim state that setTrimMode stored earlier without applying is now applied to the
        // buttons.
        refreshButtonEnabled();
        mIsSetViewComplete = true;

        setTrimMode(mIsTrimming);

        // The separator drawable between the two estimates is auto-mirrored, so it flips in
        // right-to-left layouts.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_vs_slomo_info_forward, null);
        drawable.setAutoMirrored(true);
        mEstimateSlash.setImageDrawable(drawable);

        // Create-movie mode hides most function buttons and the tab bar, shows the library button,
        // and places a trim fragment only once. Later setViews runs keep the existing trim
        // fragment.
        if (mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION_CREATEMOVIE) {
            mThemeButton.setVisibility(View.GONE);
            mHighLightBtn.setVisibility(View.GONE);
            mResolutionBtn.setVisibility(View.GONE);
            mCineEffectBtn.setVisibility(View.GONE);
            mFilterBtn.setVisibility(View.GONE);

            mLibraryBtn.setVisibility(View.VISIBLE);

            mBottomLayout.setVisibility(View.GONE);

            if (mTrimControlFragment == null) {
                mTrimControlFragment = new VETrimControlFragment();
                Bundle args = new Bundle();
                args.putParcelable("EditData", mEditData);
                mTrimControlFragment.setArguments(args);

                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                ft.add(R.id.tab_fragment_area, mTrimControlFragment, TAG_TRIM_FRAGMENT);
                ft.commitAllowingStateLoss();
            }
        } else if (mEditData.getCurrentMode() == VEConstants.MODE_TRIM_ONLY) {
            // Trim-only mode fixes the tab mode to trim and replaces whatever occupies the tab
            // area with a new trim fragment, using the same slide animations as a tab switch.
            mCurrentTabMode = VEConstants.TAB_MODE_TRIM;

            mThemeButton.setVisibility(View.GONE);
            mHighLightBtn.setVisibility(View.GONE);
            mBottomLayout.setVisibility(View.GONE);

            Bundle args = new Bundle();
            args.putParcelable("EditData", mEditData);

            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_bottom);

            mTrimControlFragment = new VETrimControlFragment();
            mTrimControlFragment.setArguments(args);

            ft.replace(R.id.tab_fragment_area, mTrimControlFragment, TAG_TRIM_FRAGMENT);

            mTrimBtn.setSelected(true);

            ft.commitAllowingStateLoss();

            // In multi-window mode the callback is asked to reposition the play button, because
            // the tab area content has changed.
            if (mIsInMultiWindow) {
                mCallback.onChangePlayButtonPosition();
            }
        } else {
            // HDR clips get the cine effect tab instead of the filter tab. The two are never
            // visible together in this branch, which matches their opposite enablement in
            // refreshButtonEnabled.
            if (mEditData.getClipInfo().getIsHDRVideo()) {
                mCineEffectBtn.setVisibility(View.VISIBLE);
                mFilterBtn.setVisibility(View.GONE);
            } else {
                mCineEffectBtn.setVisibility(View.GONE);
                mFilterBtn.setVisibility(View.VISIBLE);
            }

            // Slide-show and overflow projects hide highlight and cine effect regardless of HDR.
            // Only slide-show shows the clips button.
            if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_SLIDE_SHOW) {
                mHighLightBtn.setVisibility(View.GONE);
                mCineEffectBtn.setVisibility(View.GONE);
                mClipsBtn.setVisibility(View.VISIBLE);
            } else if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
                mHighLightBtn.setVisibility(View.GONE);
                mCineEffectBtn.setVisibility(View.GONE);
                mClipsBtn.setVisibility(View.GONE);
            }

            // TAB_MODE_NONE places the play-control fragment, adding a new one or re-adding an
            // existing instance that is not attached. Restored modes only mark their tab button
            // selected; no transaction is made for them here.
            switch (mCurrentTabMode) {
                case VEConstants.TAB_MODE_NONE:
                    if (mPlayControlFragment == null) {

                        Bundle args = new Bundle();
                        args.putParcelable("EditData", mEditData);
                        mPlayControlFragment = new VEPlayControlFragment();
                        mPlayControlFragment.setArguments(args);

                        FragmentManager fm = getChildFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.add(R.id.tab_fragment_area, mPlayControlFragment, TAG_PLAYCONTROL_FRAGMENT);
                        ft.commitAllowingStateLoss();
                    } else if (!mPlayControlFragment.isAdded()) {
                        FragmentManager fm = getChildFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.tab_fragment_area, mPlayControlFragment, TAG_PLAYCONTROL_FRAGMENT);
                        ft.commitAllowingStateLoss();
                    }
                    // From here on the mode is PLAY, so a later setViews call does not place the
                    // play-control fragment a second time.
                    mCurrentTabMode = VEConstants.TAB_MODE_PLAY;
                    break;
                case VEConstants.TAB_MODE_TRIM:
                    mTrimBtn.setSelected(true);
                    break;
                case VEConstants.TAB_MODE_CINEEFFECT:
                    mCineEffectBtn.setSelected(true);
                    break;
                case VEConstants.TAB_MODE_SOUNDTRACK:
                    mSoundtrackBtn.setSelected(true);
                    break;
                case VEConstants.TAB_MODE_TEXTEFFECT:
                    mTextBtn.setSelected(true);
                    break;
                case VEConstants.TAB_MODE_FILTER:
                    mFilterBtn.setSelected(true);
                    break;
            }
        }

        // Layout is applied last, after visibilities are set, because setLayout's space checks and
        // parameters depend on which views are shown.
        setLayout(getResources().getConfiguration());
    }

    /**
     * Lighter refresh than setData. It recomputes the estimates only for overflow projects, using
     * the same edited-length formula as setViews, then refreshes enablement; visibilities and
     * fragments are left alone.
     */
    public void setupViews(VEEditData editData) {
        mEditData = editData;
        if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
            int originalTotalTime = mEditData.getClipInfo().getOriginalTotalTime();
            int trimStartPos = mEditData.getTrimBarInfo().getTrimStartPos();
            int trimEndPos = mEditData.getTrimBarInfo().getTrimEndPos();
            int totalTrimRange = mEditData.getTrimBarInfo().getTotalTrimRange();
            int clipTotalTime = mEditData.getClipInfo().getTotalTime();
            int projectTotalTime = trimStartPos != -1 && trimEndPos != -1 ? mEditData.getClipInfo().getTotalTime() - totalTrimRange + (trimEndPos - trimStartPos) : clipTotalTime;
            updateTotalEstimate(originalTotalTime, true);
            updateTrimEstimate(projectTotalTime, true);
        }
        refreshButtonEnabled();
    }

    /**
     * Recomputes save/cancel visibility and each button's enabled state from the edit data and the
     * support and trim flags. It does nothing until views are bound and a callback exists.
     */
    public void refreshButtonEnabled() {
        if (mIsFindViewComplete && mCallback != null) {
            boolean isTrimEdited = mEditData.getTrimBarInfo().getIsClipEdited();
            // Any theme id other than the built-in "none" id, compared case-insensitively, counts
            // as an applied theme. An applied theme disables the trim tab below.
            boolean isThemeEdited = !mEditData.getStyleInfo().getTheme_id().equalsIgnoreCase("com.lge.theme.none");
            boolean isStyleBgmEdited = mEditData.getStyleInfo().isStyleEdited() || mEditData.getBgmInfo().isBGMEdited();
            boolean isCineFilterEdited = mEditData.getFilterInfo().isFilterEdited() || mEditData.getCineEffectInfo().isCineEdited();
            // A trim edit makes save/cancel available only once trimming has stopped. Style,
            // background music, filter or cine edits make it available at any time.
            boolean isSaveCancelEnable = (isTrimEdited && !mIsTrimming) || isStyleBgmEdited || isCineFilterEdited;
            VLog.d(TAG, "isTrimEdited : " + isTrimEdited + ", isSaveEnabled:" + isSaveCancelEnable);

            // The callback receives 4 when save/cancel should be available and 3 otherwise.
            // Overflow projects always get 4, whatever the edit state.
            int visibility = isSaveCancelEnable ? 4 : 3;
            if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
                mCallback.onChangeSaveCancelBtnVisibility(4, 0 , null);
            } else {
                mCallback.onChangeSaveCancelBtnVisibility(visibility, 0, null);
            }

            // Enablement rules: highlight needs a long enough clip, no trim, style or music edits,
            // no active trimming, and neither slide-show nor create-movie mode. Resolution needs
            // support and no trimming outside those modes. Clips follows the slide-show flag
            // alone.
            setTopButtonEnable(mThemeButton,
                    mIsStyleSupported && !mIsTrimming);
            setTopButtonEnable(mHighLightBtn,
                    !isTrimEdited && mIsHighlightSupport && !mIsTrimming && !mIsClipsSupported
                            && !mIsCreateMovieSupported && !isStyleBgmEdited);
            setTopButtonEnable(mClipsBtn, mIsClipsSupported);
            setTopButtonEnable(mResolutionBtn,
                    mIsResolutionSupported && !mIsTrimming & !mIsClipsSupported && !mIsCreateMovieSupported);

            // The trim tab ignores the trimming state. Filter is enabled exactly when cine is not
            // supported (and style is), so the HDR choice of tab is reflected in enablement too.
            setTabButtonEnable(mTrimBtn, !isThemeEdited && !mIsClipsSupported && !mIsCreateMovieSupported);
            setTabButtonEnable(mCineEffectBtn, mIsCineSupported && !mIsTrimming);
            setTabButtonEnable(mFilterBtn, !mIsCineSupported && mIsStyleSupported && !mIsTrimming);
            setTabButtonEnable(mSoundtrackBtn, mIsStyleSupported && !mIsTrimming);
            setTabButtonEnable(mTextBtn, mIsStyleSupported && !mIsTrimming);
            // Reset is enabled by the same condition that makes save/cancel available, so both
            // always agree after a refresh.
            setTopButtonEnable(mResetBtn, isSaveCancelEnable);
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (mIsFindViewComplete) {
            setLayout(getResources().getConfiguration());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        VLog.d(TAG);
        if (mIsFindViewComplete) {
            setLayout(newConfig);
        }
    }

    /**
     * Rearranges the function row, estimate area, tab bar and tab area for landscape or portrait,
     * create-movie or not, and multi-window or full screen. It edits the views' existing
     * LayoutParams objects and writes them back at the end.
     */
    private void setLayout(Configuration configuration) {
        VLog.d(TAG);
        if (!mIsFindViewComplete) {
            return;
        }
        RelativeLayout.LayoutParams topLayoutLp = (RelativeLayout.LayoutParams) mTopLayout.getLayoutParams();
        RelativeLayout.LayoutParams functionsLinearLayoutLp = (RelativeLayout.LayoutParams) mFunctionsLinearLayout.getLayoutParams();
        RelativeLayout.LayoutParams estimateLayLp = (RelativeLayout.LayoutParams) mEstimateLayout.getLayoutParams();
        RelativeLayout.LayoutParams bottomLayoutLp = (RelativeLayout.LayoutParams) mBottomLayout.getLayoutParams();
        RelativeLayout.LayoutParams tabFragmentAreaLp = (RelativeLayout.LayoutParams) mTabFragmentArea.getLayoutParams();
        // Stays null in both create-movie branches, so the tab buttons then keep their current
        // parameters.
        LinearLayout.LayoutParams tabButtonLp = null;

        Drawable hamburgerImage;
        // Landscape puts the function row at the end side, moves the background to the top layout,
        // and, outside create-movie, turns the tab bar into a vertical column along the end edge.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            VLog.d(TAG, "land");
            functionsLinearLayoutLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            functionsLinearLayoutLp.removeRule(RelativeLayout.ALIGN_PARENT_START);
            functionsLinearLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_END);
            functionsLinearLayoutLp.topMargin = 0;
            mFunctionsLinearLayout.setBackground(null);
            hamburgerImage = getResources().getDrawable(R.drawable.bg_vs, null);
            mTopLayout.setBackground(hamburgerImage);

            // In create-movie mode the three containers leave room on the end side. A minimized
            // freeform window gets no margin, multi-window gets a share of the screen width, and
            // full screen gets a fixed dimension.
            if (mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION_CREATEMOVIE) {
                if (VEUtils.isMinimizedFreeform(getContext())) {
                    topLayoutLp.setMarginEnd(0);
                    bottomLayoutLp.setMarginEnd(0);
                    tabFragmentAreaLp.setMarginEnd(0);
                }
                else if (getActivity().isInMultiWindowMode()) {
                    // The margin is 37.3% of the screen width, truncated. For example, a 1080 px
                    // width gives (int) 402.84 = 402 px.
                    topLayoutLp.setMarginEnd((int) (float) (VEUtils.getScreenWidth(getActivity()) * 0.373));
                    bottomLayoutLp.setMarginEnd((int) (float) (VEUtils.getScreenWidth(getActivity()) * 0.373));
                    tabFragmentAreaLp.setMarginEnd((int) (float) (VEUtils.getScreenWidth(getActivity()) * 0.373));
                } else {
                    topLayoutLp.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.create_movie_grid_area_landscape_width));
                    bottomLayoutLp.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.create_movie_grid_area_landscape_width));
                    tabFragmentAreaLp.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.create_movie_grid_area_landscape_width));
                }

                estimateLayLp.removeRule(RelativeLayout.BELOW);
                estimateLayLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                // The estimate area is pinned to the top. When there is room, the top function
                // buttons get a fixed width; when there is none, the estimate is hidden and they
                // share the row with equal weights.
                estimateLayLp.removeRule(RelativeLayout.BELOW);
                estimateLayLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                estimateLayLp.topMargin = getResources().getDimensionPixelSize(R.dimen.trim_estimate_area_top_margin);

                if (isAvailableSpaceForEstimateLayout(configuration)) {
                    mEstimateLayout.setVisibility(View.VISIBLE);
                    tabButtonLp = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.trim_function_button_width), LinearLayout.LayoutParams.WRAP_CONTENT);
                } else {
                    mEstimateLayout.setVisibility(View.GONE);
                    tabButtonLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                }
                mThemeButton.setLayoutParams(tabButtonLp);
                mResetBtn.setLayoutParams(tabButtonLp);
                mResolutionBtn.setLayoutParams(tabButtonLp);
                mHighLightBtn.setLayoutParams(tabButtonLp);
                mClipsBtn.setLayoutParams(tabButtonLp);

                // The top layout and tab area end where the bottom layout starts. The bottom
                // layout becomes a full-height column whose width is the tab-area dimension.
                topLayoutLp.addRule(RelativeLayout.START_OF, R.id.bottom_layout);
                topLayoutLp.height = VENotchDisplayUtils.getTopBackgroundHeight(getResources().getDimensionPixelSize(R.dimen.trim_bg_top_land), getContext());
                tabFragmentAreaLp.removeRule(RelativeLayout.ABOVE);
                tabFragmentAreaLp.addRule(RelativeLayout.START_OF, R.id.bottom_layout);
                bottomLayoutLp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_END);
                bottomLayoutLp.width = (int) getResources().getDimension(R.dimen.tab_area_height_or_width);
                bottomLayoutLp.height = RelativeLayout.LayoutParams.MATCH_PARENT;

                mTabButtonLayout.setOrientation(LinearLayout.VERTICAL);
                mTabButtonLayout.setPadding(0, getResources().getDimensionPixelSize(R.dimen.tab_area_margin_top_bottom_land), 0, 0);
                // The variable is reused: the fixed-width parameters above went to the function
                // buttons, and these wrap-content parameters go to the tab buttons at the end of
                // the method.
                tabButtonLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The tab space check applies only in multi-window mode outside clean view and
                // trim-only mode. In every other case the empty branch leaves the visibilities
                // untouched.
                if (!mIsInMultiWindow || mIsCleanView || mEditData.getCurrentMode() == VEConstants.MODE_TRIM_ONLY) {
                } else {
                    if (!(isAvailableSpaceForTabArea(configuration))) {
                        mBottomLayout.setVisibility(View.GONE);
                        mTabFragmentArea.setVisibility(View.GONE);
                    } else {
                        mBottomLayout.setVisibility(View.VISIBLE);
                        mTabFragmentArea.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // Portrait uses equal-weight function buttons. Outside create-movie, it places the
            // estimate under the function row and the tab bar as a horizontal strip along the
            // bottom.
            VLog.d(TAG, "port");
            LinearLayout.LayoutParams functionButtonLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            // Create-movie portrait clears the end margins set in landscape, keeps the function
            // row at the end with its own margin, and puts the background on the top layout.
            if (mEditData.getCurrentMode() == VEConstants.MODE_FUNCTION_CREATEMOVIE) {
                topLayoutLp.setMarginEnd(0);
                functionsLinearLayoutLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                functionsLinearLayoutLp.removeRule(RelativeLayout.ALIGN_PARENT_START);
                functionsLinearLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_END);
                functionsLinearLayoutLp.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.create_preview_style_margin_end));

                bottomLayoutLp.setMarginEnd(0);

                estimateLayLp.removeRule(RelativeLayout.BELOW);

                tabFragmentAreaLp.setMarginEnd(0);
                mFunctionsLinearLayout.setBackground(null);
                hamburgerImage = getResources().getDrawable(R.drawable.bg_vs, null);
                mTopLayout.setBackground(hamburgerImage);
            } else {
                // The function row spans the width and carries the background, while the top
                // layout's background is cleared, the reverse of landscape.
                functionsLinearLayoutLp.removeRule(RelativeLayout.ALIGN_PARENT_END);
                functionsLinearLayoutLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                functionsLinearLayoutLp.width = RelativeLayout.LayoutParams.MATCH_PARENT;

                estimateLayLp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                estimateLayLp.addRule(RelativeLayout.BELOW, R.id.function_linear_layout);
                estimateLayLp.topMargin = getResources().getDimensionPixelSize(R.dimen.trim_estimate_area_top_margin_trim_port);

                // The top background height uses the portrait dimension when the estimate fits and
                // the landscape one when it is hidden, so the top area shrinks with the hidden
                // row.
                if (isAvailableSpaceForEstimateLayout(configuration)) {
                    mEstimateLayout.setVisibility(View.VISIBLE);
                    topLayoutLp.height = VENotchDisplayUtils.getTopBackgroundHeight(getResources().getDimensionPixelSize(R.dimen.trim_bg_top_port), getContext());
                } else {
                    mEstimateLayout.setVisibility(View.GONE);
                    topLayoutLp.height = VENotchDisplayUtils.getTopBackgroundHeight(getResources().getDimensionPixelSize(R.dimen.trim_bg_top_land), getContext());
                }
                topLayoutLp.removeRule(RelativeLayout.START_OF);
                mFunctionsLinearLayout.setBackground(getResources().getDrawable(R.drawable.bg_vs, null));
                mTopLayout.setBackground(null);
                mThemeButton.setLayoutParams(functionButtonLp);
                mResetBtn.setLayoutParams(functionButtonLp);
                mResolutionBtn.setLayoutParams(functionButtonLp);
                mHighLightBtn.setLayoutParams(functionButtonLp);
                mClipsBtn.setLayoutParams(functionButtonLp);

                // The tab area sits above the bottom strip, and the bottom layout becomes a
                // full-width row at the bottom whose height is the tab-area dimension.
                tabFragmentAreaLp.addRule(RelativeLayout.ABOVE, R.id.bottom_layout);
                tabFragmentAreaLp.removeRule(RelativeLayout.START_OF);
                bottomLayoutLp.removeRule(RelativeLayout.ALIGN_PARENT_END);
                bottomLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomLayoutLp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                bottomLayoutLp.height = (int) getResources().getDimension(R.dimen.tab_area_height_or_width);

                mTabButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
                mTabButtonLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.tab_area_margin_side_port), 0,
                        getResources().getDimensionPixelSize(R.dimen.tab_area_margin_side_port), 0);
                tabButtonLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                if (!mIsInMultiWindow || mIsCleanView || mEditData.getCurrentMode() == VEConstants.MODE_TRIM_ONLY) {
                } else {
                    if (!(isAvailableSpaceForTabArea(configuration))) {
                        mBottomLayout.setVisibility(View.GONE);
                        mTabFragmentArea.setVisibility(View.GONE);
                    } else {
                        mBottomLayout.setVisibility(View.VISIBLE);
                        mTabFragmentArea.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // Setting the params again makes the views request a new layout with the rules and sizes
        // changed above.
        mTopLayout.setLayoutParams(topLayoutLp);
        mBottomLayout.setLayoutParams(bottomLayoutLp);
        mFunctionsLinearLayout.setLayoutParams(functionsLinearLayoutLp);
        if (tabButtonLp != null) {
            mTrimBtn.setLayoutParams(tabButtonLp);
            mCineEffectBtn.setLayoutParams(tabButtonLp);
            mFilterBtn.setLayoutParams(tabButtonLp);
            mSoundtrackBtn.setLayoutParams(tabButtonLp);
            mTextBtn.setLayoutParams(tabButtonLp);
        }
        // On tablets outside multi-window mode, the estimate margins are overridden per
        // orientation. getLayoutParams returns the same object held in estimateLayLp, so the
        // setLayoutParams call below applies these values.
        if (VESettings.IS_DEVICE_TABLET && !getActivity().isInMultiWindowMode()) {
            RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) mEstimateLayout.getLayoutParams();
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                relativeLayoutParams.setMarginStart((int) getResources().getDimension(R.dimen.trim_estimate_area_top_margin_land));
                relativeLayoutParams.topMargin = (int) getResources().getDimension(R.dimen.trim_estimate_area_start_margin_land);
            } else {
                relativeLayoutParams.setMarginStart((int) getResources().getDimension(R.dimen.trim_estimate_area_top_margin));
                relativeLayoutParams.topMargin = (int) getResources().getDimension(R.dimen.trim_estimate_area_start_margin);
            }
        }

        mEstimateLayout.setLayoutParams(estimateLayLp);
        // On notch displays, the top layout gets extra top padding after its params are set.
        if (VENotchDisplayUtils.NOTCH_DISPLAY) {
            VENotchDisplayUtils.addTopNotchPadding(mTopLayout, getContext());
        }
    }

    /**
     * Decides whether the estimate row fits. Outside multi-window mode it always returns true.
     */
    private boolean isAvailableSpaceForEstimateLayout(Configuration configuration) {
        // available space for estimate layout is
        // above tab button layout space and below top (Button) layout
        boolean isMultiWindowMode = mIsInMultiWindow;
        boolean isAvailable = true;
        if (isMultiWindowMode) {
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                final int estimateLayoutWidth;
                // Measuring with 0 specs, which are UNSPECIFIED, gives the estimate row's natural
                // width. If that is still 0, twice the estimate text width is used instead.
                mEstimateLayout.measure(0, 0);
                // fall back to the text width when the layout is not measured yet
                if (mEstimateLayout.getMeasuredWidth() == 0) {
                    estimateLayoutWidth = (int) (2 * getResources().getDimension(R.dimen.estimate_text_width));
                } else {
                    estimateLayoutWidth = mEstimateLayout.getMeasuredWidth();
                }
                // Landscape check: four function-button widths plus the estimate width must not
                // exceed the screen width minus the tab column. For example, 4*100 + 300 = 700 >
                // 800 - 120 = 680, so the estimate is hidden.
                if ((int) getResources().getDimension(R.dimen.trim_function_button_width) * 4 + estimateLayoutWidth >
                    VEUtils.getScreenWidth(getActivity()) - getResources().getDimension(R.dimen.tab_area_height_or_width)) {
                    isAvailable = false;
                }
            } else {
                // Portrait check: the screen height must cover two function rows, the controller
                // background, the bottom button row, the tab bar and a text-layout height.
                if (VEUtils.getScreenHeight(getActivity()) < getResources().getDimension(R.dimen.trim_function_height) * 2 +
                    getResources().getDimension(R.dimen.svg_controller_bg_size) + getResources().getDimension(R.dimen.bottom_btn_layout_height)
                    + getResources().getDimension(R.dimen.tab_area_height_or_width) + getResources().getDimension(R.dimen.text_layout_height_port)) {
                    isAvailable = false;
                }
            }
        }
        VLog.d(TAG, "isAvailableSpaceForEstimateLayout: " + isAvailable);
        return isAvailable;
    }

    /**
     * Decides whether the tab bar and tab area fit vertically. Outside multi-window mode it is
     * always true. setLayout, toggleCleanView and getBottomHeight all rely on it.
     */
    public boolean isAvailableSpaceForTabArea(Configuration configuration) {
        // available space for tab button layout is
        // below bottom_play_control_layout
        boolean isMultiWindowMode = mIsInMultiWindow;
        boolean isAvailable = true;
        if (isMultiWindowMode) {
            // Landscape needs no tab-bar height, because the tab bar is a side column there.
            // Portrait adds the tab-bar height to the same sum.
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape
                if ((VEUtils.getScreenHeight(getActivity()) < getResources().getDimension(R.dimen.trim_function_height) +
                    getResources().getDimension(R.dimen.svg_controller_bg_size) +
                    getResources().getDimension(R.dimen.bottom_btn_layout_height) + getResources().getDimension(R.dimen.text_layout_height_port))) {
                    isAvailable = false;
                }
            } else {
                // Portrait
                if ((VEUtils.getScreenHeight(getActivity()) < getResources().getDimension(R.dimen.trim_function_height) +
                    getResources().getDimension(R.dimen.svg_controller_bg_size) +
                    getResources().getDimension(R.dimen.bottom_btn_layout_height) + getResources().getDimension(R.dimen.tab_area_height_or_width) +
                    getResources().getDimension(R.dimen.text_layout_height_port))) {
                    isAvailable = false;
                }
            }
        }
        VLog.d(TAG, "isAvailableSpaceForTabArea: " + isAvailable);
        return isAvailable;
    }

    /**
     * Swaps the child fragment in the tab area. Choosing the tab that is already active returns to
     * play control. Every selected state is cleared first, and only the button for the resulting
     * mode is selected again.
     */
    private void switchTabFragment(int tabMode) {
        VLog.d(TAG, "switchTabFragment: " + tabMode + ", mCurrentTabMode = " + mCurrentTabMode);
        mTrimBtn.setSelected(false);
        mCineEffectBtn.setSelected(false);
        mFilterBtn.setSelected(false);
        mSoundtrackBtn.setSelected(false);
        mTextBtn.setSelected(false);

        // The test uses the requested mode, not the resulting one, so tapping the active tab to
        // close it still pauses the video.
        if (tabMode != VEConstants.TAB_MODE_PLAY) { // except play button
            mCallback.onVideoPause();
        }

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The custom animations are set before the transaction's replace, so they apply to both
        // the entering and the leaving fragment.
        ft.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_bottom);

        // selecting the current tab again returns to play control
        if (tabMode == mCurrentTabMode) {
            mCurrentTabMode = VEConstants.TAB_MODE_PLAY;
        } else {
            mCurrentTabMode = tabMode;
        }
        // Each tab fragment receives the shared edit data as a parcelable under the "EditData"
        // key.
        Bundle args = new Bundle();
        args.putParcelable("EditData", mEditData);

        switch (mCurrentTabMode) {
            // A new tab fragment is created on every switch, and replace removes the previous
            // occupant of the tab area.
            case VEConstants.TAB_MODE_TRIM:
                mTrimControlFragment = new VETrimControlFragment();
                mTrimControlFragment.setArguments(args);

                ft.replace(R.id.tab_fragment_area, mTrimControlFragment, TAG_TRIM_FRAGMENT);
                mTrimBtn.setSelected(true);
                break;
            case VEConstants.TAB_MODE_CINEEFFECT:
                mCineEffectFragment = new VECineEffectFragment();
                mCineEffectFragment.setArguments(args);

                ft.replace(R.id.tab_fragment_area, mCineEffectFragment, TAG_CINEEFFECT_FRAGMENT);
                mCineEffectBtn.setSelected(true);
                break;
            case VEConstants.TAB_MODE_SOUNDTRACK:
                mSoundtrackFragment = new VESoundtrackFragment();
                mSoundtrackFragment.setArguments(args);
                ft.replace(R.id.tab_fragment_area, mSoundtrackFragment, TAG_SOUNDTRACK_FRAGMENT);
                mSoundtrackBtn.setSelected(true);
                break;
            case VEConstants.TAB_MODE_TEXTEFFECT:
                mTextEffectFragment = new VETextEffectFragment();
                mTextEffectFragment.setArguments(args);
                ft.replace(R.id.tab_fragment_area, mTextEffectFragment, TAG_TEXT_FRAGMENT);
                mTextBtn.setSelected(true);
                break;
            case VEConstants.TAB_MODE_FILTER:
                mFilterFragment = new VEFilterFragment();
                mFilterFragment.setArguments(args);
                ft.replace(R.id.tab_fragment_area, mFilterFragment, TAG_FILTER_FRAGMENT);
                mFilterBtn.setSelected(true);
                break;
            // Play mode reuses the single play-control instance. It is replaced into the area only
            // when not attached, so an attached instance is not torn down.
            default:
                if (mPlayControlFragment == null) {
                    mPlayControlFragment = new VEPlayControlFragment();
                    mPlayControlFragment.setArguments(args);
                }
                if (!mPlayControlFragment.isAdded()) {
                    ft.replace(R.id.tab_fragment_area, mPlayControlFragment, TAG_PLAYCONTROL_FRAGMENT);
                }
                break;
        }
        // State loss is allowed, so a switch made after onSaveInstanceState still commits instead
        // of throwing.
        ft.commitAllowingStateLoss();

        if (mIsInMultiWindow) {
            mCallback.onChangePlayButtonPosition();
        }
    }

    public boolean isTrimMode() {
        return mIsTrimming;
    }

    /**
     * Stores the trimming flag at once but updates the buttons only once setViews has completed
     * and the fragment is added. Until then setViews applies the stored flag itself.
     */
    public void setTrimMode(boolean isOn) {
        VLog.d(TAG, "setTrimMode: " + isOn);
        mIsTrimming = isOn;
        if (!mIsSetViewComplete || !isAdded()) {
            return;
        }
        // Same pending-edit rule as refreshButtonEnabled: a trim edit counts only when not
        // trimming, and the other edit kinds always count.
        boolean isEditPending = (!mIsTrimming && mEditData.getTrimBarInfo().getIsClipEdited())
                || mEditData.getStyleInfo().isStyleEdited() || mEditData.getBgmInfo().isBGMEdited()
                || mEditData.getFilterInfo().isFilterEdited() || mEditData.getCineEffectInfo().isCineEdited();
        // Outside overflow mode, 4 means pending edits and 3 means none, as in
        // refreshButtonEnabled. Overflow projects get 0 here, unlike the 4 that
        // refreshButtonEnabled sends.
        if (mEditData.getMakeVideoInfo().getMakeVideoMode() != MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {

            int visibility = isEditPending ? 4 : 3;
            mCallback.onChangeSaveCancelBtnVisibility(visibility, 0, null);
        } else {
            mCallback.onChangeSaveCancelBtnVisibility(0, 0, null);
        }
        // Only reset, resolution, highlight, trim and cine are updated here. The theme, filter,
        // soundtrack and text buttons change only when refreshButtonEnabled runs.
        setTopButtonEnable(mResetBtn,
                isEditPending);
        setTopButtonEnable(mResolutionBtn,
                !mIsTrimming && mIsResolutionSupported);
        setTopButtonEnable(mHighLightBtn,
                !mIsTrimming && mIsHighlightSupport && !mEditData.getTrimBarInfo().getIsClipEdited());

        // Like refreshButtonEnabled, trim enablement here ignores the trimming state.
        // It depends on the applied theme and the make-video mode.
        setTabButtonEnable(mTrimBtn, mEditData.getStyleInfo().getTheme_id().equalsIgnoreCase("com.lge.theme.none")
                && !mIsClipsSupported && !mIsCreateMovieSupported);
        // Cine stays off while trimming even for HDR clips.
        setTabButtonEnable(mCineEffectBtn, mIsCineSupported && !mIsTrimming);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Fills the original-version size and time. Outside overflow mode the size uses the first
     * clip's original bitrate; overflow mode uses the shared estimate bitrate. The duration is
     * stored back as the project time.
     */
    public void updateTotalEstimate(int milliSec, boolean withDescription) {
        int clipBitrate = mEditData.getClipInfo().getOriginalFirstClipBitrate();
        if (mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
            clipBitrate = VEUtils.getBitrateForEstimate(mEditData);
        }
        VLog.d(TAG, "estimate bitrate:" + clipBitrate);
        setEstimateSize(VEUtils.getEstimateSizeMByte(milliSec, clipBitrate), mEstTotalSizeTextView);
        StringBuffer buffer = setEstimateTime(milliSec, withDescription, mEstTotalTimeTextView);
        if (getActivity() != null) {
            // The row's accessibility description joins the original-version label, the size text
            // and the spoken duration.
            mEstTotalTextLayout.setContentDescription(getString(R.string.talkback_original_version) + mEstTotalSizeTextView.getText() + "," + buffer);
        }
        // Writing the duration back keeps the trim bar's project time equal to what is displayed.
        mEditData.getTrimBarInfo().setProjectTime(milliSec);
    }

    /**
     * Fills the edited-version size and time from the estimate bitrate for every mode, then stores
     * the duration as the trim bar's selected time. setViews reads that value, so the two stay in
     * step.
     */
    public void updateTrimEstimate(int milliSec, boolean withDescription) {
        int clipBitrate = VEUtils.getBitrateForEstimate(mEditData);
        VLog.d(TAG, "estimate bitrate:" + clipBitrate);
        setEstimateSize(VEUtils.getEstimateSizeMByte(milliSec, clipBitrate), mEstTrimSizeTextView);
        StringBuffer buffer = setEstimateTime(milliSec, withDescription, mEstTrimTimeTextView);
        if (getActivity() != null) {
            mEstTrimTextLayout.setContentDescription(getString(R.string.talkback_edited_version) + mEstTrimSizeTextView.getText() + "," + buffer);
        }
        mEditData.getTrimBarInfo().setSelectedTime(milliSec);
    }

    /**
     * Writes the size as a whole number followed by the short megabyte unit, for example 25
     * followed by that unit. Nothing is written without an activity or a view.
     */
    private void setEstimateSize(int size, TextView estimateTextview) {
        if (getActivity() == null || estimateTextview == null) {
            return;
        }
        String messageForSize = String.format("%d%s", size, getActivity().getString(R.string.megabyteShort));
        estimateTextview.setText(messageForSize);
    }

    /**
     * Writes the duration as mm:ss, or hh:mm:ss once it reaches an hour, and, if asked, builds a
     * spoken form that is also set as the view's content description and returned. It returns null
     * when skipped or when no description is requested.
     */
    private StringBuffer setEstimateTime(int milliSec, boolean withDescription, TextView estimateTextView) {
        if (getActivity() == null || estimateTextView == null) {
            return null;
        }
        // Each part is the remainder after the larger units. For example, 3725000 ms gives hour 1,
        // min 62 - 60 = 2 and sec 3725 - 3720 = 5, shown as 01:02:05.
        int hour = (int)TimeUnit.MILLISECONDS.toHours(milliSec);
        int min = (int)(TimeUnit.MILLISECONDS.toMinutes(milliSec) - TimeUnit.HOURS.toMinutes(hour));
        int sec = (int)(TimeUnit.MILLISECONDS.toSeconds(milliSec) -
            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSec)));

        if (hour > 0) {
            String messageForTime = String.format("%02d:%02d:%02d" , hour, min, sec);
            estimateTextView.setText(messageForTime);
        } else {
            String messageForTime = String.format("%02d:%02d", min, sec);
            estimateTextView.setText(messageForTime);
        }

        if (withDescription) {
            StringBuffer buffer = new StringBuffer();

            String hourString = getResources().getString(R.string.dialog_file_info_hour);
            String minuteString = getResources().getString(R.string.timer_minute);
            String secondString = getResources().getString(R.string.sp_SECOND_NORMAL);

            // Zero parts are left out of the spoken form, so 65000 ms becomes "1" plus the minute
            // string plus "5" plus the second string, and 0 ms gives an empty buffer.
            if (hour != 0) {
                buffer.append(String.format(Locale.getDefault(), "%d", hour));
                buffer.append(hourString);
            }
            if (min != 0) {
                buffer.append(String.format(Locale.getDefault(), "%d", min));
                buffer.append(minuteString);
            }
            if (sec != 0) {
                buffer.append(String.format(Locale.getDefault(), "%d", sec));
                buffer.append(secondString);
            }
            estimateTextView.setContentDescription(buffer);
            VLog.d(TAG, "update talkback string buffer : " + buffer);
            return buffer;
        }
        return null;
    }

    /**
     * Toggles only when the requested state differs from the current one. A request made during an
     * animation is dropped, because toggleCleanView returns early then.
     */
    public void setCleanView(boolean isCleanView) {
        if (mIsCleanView != isCleanView) {
            toggleCleanView();
        }
    }

    /**
     * Slides the top and bottom areas out to enter clean view, or back in to leave it. The
     * listener on the top animation alone updates the flags, so the top animation's end marks the
     * toggle as complete.
     */
    public void toggleCleanView() {
        VLog.d(TAG, "mIsAnimationShowing:" + mIsAnimationShowing + ", mIsCleanView:" + mIsCleanView +
            ", mIsSetViewComplete:" + mIsSetViewComplete);
        // Nothing happens before setViews completes or while an earlier toggle is still animating.
        if (!mIsSetViewComplete || mIsAnimationShowing) {
            return;
        }
        mIsAnimationShowing = true;

        if (!mIsCleanView) {
            mCallback.onSaveBarToggle(true);
            // Translation is relative to each view's own size: the top area moves up one full
            // height, and the bottom moves down in portrait or toward the end side in landscape.
            Animation topAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
            Animation bottomPortAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
            Animation bottomLandAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                                                               Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);

            // When the top animation ends, all three areas are hidden, including those that did
            // not animate, and only then is the state recorded as clean.
            topAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    VLog.d(TAG, "toggleCleanView onAnimationEnd");
                    mTopLayout.setVisibility(View.GONE);
                    mBottomLayout.setVisibility(View.GONE);
                    mTabFragmentArea.setVisibility(View.GONE);

                    mIsCleanView = true;
                    mIsAnimationShowing = false;
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    VLog.d(TAG, "toggleCleanView onAnimationStart");
                }
            });

            // All slides last 300 ms, so the top animation's end also matches the end of the
            // bottom slides.
            topAnimation.setDuration(300);
            bottomPortAnimation.setDuration(300);
            bottomLandAnimation.setDuration(300);
            mCallback.onChangePlayButtonVisibility(View.GONE);
            // The bottom areas are animated only when the tab area fits. Otherwise they were
            // hidden by setLayout, and only the top slides.
            if (isAvailableSpaceForTabArea(getResources().getConfiguration())) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mBottomLayout.startAnimation(bottomLandAnimation);
                } else {
                    mBottomLayout.startAnimation(bottomPortAnimation);
                }
                // The tab area always slides vertically, even in landscape where the bottom layout
                // slides sideways.
                mTabFragmentArea.startAnimation(bottomPortAnimation);
            }
            mTopLayout.startAnimation(topAnimation);
        } else {
            // Leaving clean view makes the areas visible first, so the slide-in animations have
            // something to draw. The play button returns only after the top animation ends.
            mCallback.onSaveBarToggle(false);
            Animation bottomPortAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            Animation topAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            Animation bottomLandAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                                                               Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);

            topAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    VLog.d(TAG, "toggleCleanView onAnimationEnd");
                    mIsCleanView = false;
                    mIsAnimationShowing = false;
                    mCallback.onChangePlayButtonVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    VLog.d(TAG, "toggleCleanView onAnimationStart");
                }
            });

            bottomPortAnimation.setDuration(300);
            topAnimation.setDuration(300);
            bottomLandAnimation.setDuration(300);
            mTopLayout.setVisibility(View.VISIBLE);
            if (isAvailableSpaceForTabArea(getResources().getConfiguration())) {
                // In trim-only mode the tab bar stays hidden, while the tab area holding the trim
                // fragment is shown.
                if (mEditData.getCurrentMode() != VEConstants.MODE_TRIM_ONLY) {
                    mBottomLayout.setVisibility(View.VISIBLE);
                }
                mTabFragmentArea.setVisibility(View.VISIBLE);
                mTabFragmentArea.startAnimation(bottomPortAnimation);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mBottomLayout.setAnimation(bottomLandAnimation);
                } else {
                    mBottomLayout.startAnimation(bottomPortAnimation);
                }
            }
            mTopLayout.startAnimation(topAnimation);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(CURRENT_TAB_MODE, mCurrentTabMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        VLog.d(TAG);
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

    /**
     * Safe to call before findViews, when the reset button is still null.
     */
    public void setResetBtnEnable(boolean enabled) {
        if (mResetBtn != null) {
            setTopButtonEnable(mResetBtn, enabled);
        }
    }

    /**
     * Top buttons change only their enabled and focusable states. Focusability follows enablement,
     * so disabled buttons are skipped by keyboard and accessibility focus.
     */
    public void setTopButtonEnable(RelativeLayout button, boolean enabled) {
        button.setEnabled(enabled);
        button.setFocusable(enabled);
    }


    /**
     * Tab buttons are also dimmed to 40% opacity when disabled, in addition to losing their
     * enabled and focusable states.
     */
    public void setTabButtonEnable(RelativeLayout button, boolean enabled) {
        button.setEnabled(enabled);
        button.setFocusable(enabled);
        button.setAlpha(enabled ? 1.0f : 0.4f);
    }

    /**
     * Returns the height taken below the video: the active tab's content height, plus the tab bar
     * in portrait, plus the bottom button row. For example, play mode in portrait sums
     * play_control_height, tab_area_height_or_width and bottom_btn_layout_height. When the tab
     * area does not fit, only the button row is counted.
     */
    public float getBottomHeight() {
        float height = 0;
        if (isAvailableSpaceForTabArea(getResources().getConfiguration())) {
            // TAB_MODE_NONE matches no case and adds 0 for the tab content.
            switch (mCurrentTabMode) {
                case VEConstants.TAB_MODE_PLAY:
                    height = getResources().getDimension(R.dimen.play_control_height);
                    break;
                case VEConstants.TAB_MODE_TRIM:
                    height = getResources().getDimension(R.dimen.trim_height_port);
                    break;
                case VEConstants.TAB_MODE_CINEEFFECT:
                    height = getResources().getDimension(R.dimen.cine_function_height_port);
                    break;
                case VEConstants.TAB_MODE_SOUNDTRACK:
                    height = getResources().getDimension(R.dimen.soundtrack_height_port);
                    break;
                case VEConstants.TAB_MODE_TEXTEFFECT:
                    height = getResources().getDimension(R.dimen.text_layout_height_port);
                    break;
                case VEConstants.TAB_MODE_FILTER:
                    height = getResources().getDimension(R.dimen.recycler_view_layout_height);
                    break;
            }
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                height += getResources().getDimension(R.dimen.tab_area_height_or_width);
            }
        }

        height += getResources().getDimension(R.dimen.bottom_btn_layout_height);
        VLog.d(TAG, "height = " + height);
        return height;
    }

    /**
     * Leaves the trim tab for play control; any other tab mode is kept. refreshButtonEnabled
     * disables trim when a theme is applied.
     */
    public void switchPlayModeAfterSetTheme() {
        if (mCurrentTabMode == VEConstants.TAB_MODE_TRIM) {
            switchTabFragment(VEConstants.TAB_MODE_PLAY);
        }
    }

    /**
     * Always false here.
     */
    public boolean isNeedThumbnailLoading() {
        return false;
    }

    /**
     * Handles touches on disabled buttons. On ACTION_DOWN it shows a toast explaining why the
     * button is off and returns true to consume the touch, or returns false to let the touch pass.
     * Filter and any unhandled id fall through to false.
     */
    private VEDisabledTouchRelativeLayout.OnDisabledTouchListener mToastTouchListener = new VEDisabledTouchRelativeLayout.OnDisabledTouchListener() {

        @Override
        public boolean onDisabledTouchEvent(View v, MotionEvent event) {
            VLog.d(TAG);

            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                switch (v.getId()) {
                    case R.id.cine_effect_button:
                        VLog.d(TAG, "cine toast");
                        // The cine toast appears only when cine is unsupported and not merely
                        // blocked by trimming.
                        if (!mIsCineSupported && !mIsTrimming) {
                            VToast.show(getContext(), R.string.cine_not_edit_toast);
                            return true;
                        }
                        break;
                    case R.id.theme_button:
                    case R.id.soundtrack_button:
                    case R.id.text_button:
                        // If style is supported, or only trimming blocks these buttons, no toast
                        // is shown. Otherwise the message depends on whether the clip is 360 video
                        // and on the device configuration.
                        if (mIsStyleSupported || mIsTrimming) {
                            return false;
                        }
                        if (mEditData.getClipInfo().getIs360Video()) {
                            VToast.show(getContext(), R.string.library_disable_360_toast);
                        } else if (VEConfig.isSupportFullExportFor18vs9FHDResolution(getContext())) {
                            VToast.show(getContext(), R.string.library_disable_uhd_toast);
                        } else {
                            VToast.show(getContext(), R.string.library_disable_over_fhd_toast);
                        }
                        return true;
                    case R.id.highlight_button:
                        VLog.d(TAG);
                        boolean isClipEdited = mEditData.getTrimBarInfo().getIsClipEdited();
                        // The short-content toast appears only when shortness is the sole reason.
                        // If a trim edit or active trimming disabled highlight, the touch passes
                        // without a toast.
                        if (!mIsHighlightSupport && !isClipEdited && !mIsTrimming) {
                            VToast.show(getContext(), R.string.highlight_disabled_short_content);
                            return true;
                        }
                        break;
                }
            }
            return false;
        }
    };

    /**
     * Routes clicks by view id. Function buttons go to mCallback, the resolution and reset buttons
     * may open dialogs, and the tab buttons go to switchTabFragment.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            VLog.d(TAG, "onClick: " + view.getId());
            switch (view.getId()) {
                case R.id.theme_button:
                    mCallback.onStyleIconClicked(0);
                    break;

                case R.id.highlight_button:
                    mCallback.onHighLightClicked();
                    break;

                case R.id.clips_button:
                    mCallback.onMakeVideoPhotoButtonClicked();
                    break;

                case R.id.resolution_button:
                    VLog.d(TAG, "mResolutionDialogFragment:" + mResolutionDialogFragment);
                    // The dialog is shown only when it is not already added, so repeated taps open
                    // at most one copy.
                    if (mResolutionDialogFragment != null && !mResolutionDialogFragment.isAdded()) {
                        if (getActivity() != null) {
                            mResolutionDialogFragment.show(getActivity().getSupportFragmentManager(), TAG_RESOLUTION_DIALOG_FRAGMENT);
                        } else {
                            VLog.d(TAG, "activity null");
                        }
                    }
                    break;
                case R.id.revert_button:
                    // A stored preference, false by default, can skip the warning dialog. Reset
                    // also goes straight through when the dialog is missing or already showing.
                    SharedPreferences pref = getActivity().getSharedPreferences("com.lge.videostudio_preferences", Context.MODE_PRIVATE);
                    boolean warningPopupValue = pref.getBoolean("reset_warning_popup_value", false);
                    if (warningPopupValue || mResetDialogFragment == null || mResetDialogFragment.isAdded()) {
                        VLog.d(TAG, "mIsResetButtonClick:" + mIsResetButtonClick);
                        // The flag is set around the callback, so a click that re-enters during
                        // the synchronous reset is ignored.
                        if (!mIsResetButtonClick) {
                            mIsResetButtonClick = true;
                            mCallback.onTrimResetButtonClicked();
                            mIsResetButtonClick = false;
                        }
                    } else {
                        if (getActivity() != null) {
                            mResetDialogFragment.show(getActivity().getSupportFragmentManager(), TAG_RESET_DIALOG_FRAGMENT);
                        } else {
                            VLog.d(TAG, "activity null");
                        }
                    }
                    // The reset event intent is sent on every reset click, whether or not the
                    // dialog was shown. Any exception is only logged, so the click never fails
                    // because of it.
                    try {
                        MltUtil.sendIntent(getActivity().getApplicationContext(), "VideoStudio_Reset");
                    } catch (Exception e) {
                        VLog.e(TAG, "mlt log error");
                    }
                    break;
                case R.id.library_button:
                    mCallback.onFragmentSwitch(VEConstants.MODE_FUNCTION);
                    break;

                // Each tab button toggles: the first tap opens its tab and a second tap returns to
                // play control, as switchTabFragment decides.
                case R.id.trim_button:
                    switchTabFragment(VEConstants.TAB_MODE_TRIM);
                    break;

                case R.id.cine_effect_button:
                    switchTabFragment(VEConstants.TAB_MODE_CINEEFFECT);
                    break;

                case R.id.filter_button:
                    switchTabFragment(VEConstants.TAB_MODE_FILTER);
                    break;

                case R.id.soundtrack_button:
                    switchTabFragment(VEConstants.TAB_MODE_SOUNDTRACK);
                    break;

                case R.id.text_button:
                    switchTabFragment(VEConstants.TAB_MODE_TEXTEFFECT);
                    break;

                default:
                    break;
            }
        }
    };

}
