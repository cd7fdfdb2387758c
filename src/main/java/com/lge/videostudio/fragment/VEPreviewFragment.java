/*
 * Hosts the editor's preview render view in a fragment, keeps it sized to the chosen aspect ratio,
 * and overlays a play/pause button and a time label on it. onCreateView inflates one of two
 * layouts according to the current mode, and findViews caches their children. init then attaches
 * the engine view supplied from outside and routes touches on the root through a gesture detector.
 * setLayoutWeight works out the usable pixel area from orientation, multi-window, freeform and
 * notch state, fits the ratio picked by mVideoRatioMode into it, and applies the result through
 * setConfigurationChanged. Playback state reaches the button through setPlayPauseButton, which
 * stores it in the content description that getPlayButtonStatePlay reads back, while taps and
 * clicks are forwarded to mCallback.
 */
package com.lge.videostudio.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Bundle;
import android.support.v4.widget.TextViewCompat;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.videostudio.R;
import com.lge.videostudio.engine.VEEngineBase;
import com.lge.videostudio.engine.data.MakeVideoInfo;
import com.lge.videostudio.engine.data.VEEditData;
import com.lge.videostudio.iface.VEConstants;
import com.lge.videostudio.midlayer.lgvideoeditor.LGVideoEditorEngineView;
import com.lge.videostudio.util.VENotchDisplayUtils;
import com.lge.videostudio.util.VESettings;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;

public class VEPreviewFragment extends VEBaseFragment {

    private static final String TAG = "VEPreviewFragment";
    /**
     * Length in milliseconds of each fade run by doAnimation, passed to ValueAnimator.setDuration.
     */
    protected static final int ANIMATION_DRATION = 300;

    /**
     * Play button container in the standard layout; it stays null when the slow-motion layout is
     * inflated, which is why doAnimation returns early on null.
     */
    private FrameLayout mPlayButtonLayout;

    /**
     * RelativeLayout that receives mPreView as its child; its own size and centring are set by
     * setLayoutWeight through setConfigurationChanged.
     */
    private RelativeLayout mPreviewArea;
    /**
     * Outer FrameLayout around the preview area; it carries the touch listener, so taps anywhere
     * on it reach mGestureDetector.
     */
    private FrameLayout mPreviewRoot;
    private ViewGroup mRootView;
    /**
     * Engine render view supplied by the constructor or setPreview; the fragment only re-parents
     * and resizes it.
     */
    private LGVideoEditorEngineView mPreView = null;
    /**
     * Slow-motion-only views: the button row and the two spacers whose weights
     * setPlayButtonslomoPosition changes to move the row up or down.
     */
    private LinearLayout mSlomoPlayButtonLayout;
    private LinearLayout mSpacePlayTop;
    private LinearLayout mSpacePlayButtom;
    /**
     * Set by setPlayButtonPositionOnTextEffect and setPlayButtonPositionOnCine; in function mode
     * in landscape they move the button off centre, and text mode is checked first.
     */
    private boolean mIsTextMode = false;
    private boolean mIsCineMode = false;
    private TextView mTimeInfo;
    /**
     * Selects the target ratio in setLayoutWeight: values 1 to 10 map to fixed ratios, and any
     * other value, including the initial 0, falls back to 16:9.
     */
    private int mVideoRatioMode = 0;

    /**
     * Built in init from mSimpleGestureListener; the touch listeners call it, so it has to exist
     * before any touch arrives.
     */
    private GestureDetector mGestureDetector;

    /**
     * The framework re-creates fragments through this constructor, which leaves mPreView and
     * mEditData null; setLayoutWeight does nothing while mEditData is null.
     */
    public VEPreviewFragment () {
        super();
    }

    /**
     * Only stores the render view and edit data; the render view is added to the hierarchy later,
     * by init once onCreateView runs.
     */
    public VEPreviewFragment (LGVideoEditorEngineView preview, VEEditData editData) {
        mPreView = preview;
        mEditData = editData;
    }

    /**
     * Can be called before or after the views exist. Before onCreateView only the field is stored,
     * and init attaches the view later; afterwards the touch listener is installed and the view is
     * moved into mPreviewArea and re-fitted at once.
     */
    public void setPreview(LGVideoEditorEngineView preview) {
        this.mPreView = preview;
        if (getActivity() != null && mRootView != null && mPreviewRoot != null) {
            mPreviewRoot.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return mGestureDetector.onTouchEvent(event);
                }
            });

            if (mPreviewArea != null) {
                if (mPreView != null) {
                    // A View can have only one parent, and addView throws IllegalStateException if
                    // it already has one, so the engine view is first detached from its previous
                    // container.
                    if (mPreView.getParent() != null) {
                        ((ViewGroup) mPreView.getParent()).removeView(mPreView);
                    }
                    mPreviewArea.addView(mPreView);
                    // Re-fitting right after attaching gives the new child ratio-fitted params
                    // instead of its defaults.
                    setLayoutWeight(getResources().getConfiguration());
                } else {
                    VLog.d(TAG, "mPreview is null");
                }
            } else {
                VLog.d(TAG, "mPreviewArea is null");
            }
        }
    }

    public void changePreviewFragmentDPByOrientation() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        VLog.d(TAG);
    }

    /**
     * The mode is read from mCallback, so the callback must be available before the view is
     * created; the chosen layout decides which mode-specific fields findViews fills.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Modes 5 and 7 use the slow-motion layout
        if ((mCallback.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) || (mCallback.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE)) {
            mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_preview_slomo, container, false);
        } else {
            mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_preview, container, false);
        }

        // findViews has to run before init, because init uses mPreviewArea, mPreviewRoot and
        // mPlayPauseBtn.
        findViews(mRootView);
        init();
        return mRootView;
    }

    /**
     * Caches children of mRootView; the slow-motion fields are looked up only for the slow-motion
     * layout and mPlayButtonLayout only for the standard one, so the other set stays null.
     */
    private void findViews(ViewGroup rootView) {
        mPreviewArea = (RelativeLayout) mRootView.findViewById(R.id.preview_area);
        mPreviewRoot = (FrameLayout) mRootView.findViewById(R.id.preview_root);
        mTimeInfo = (TextView) mRootView.findViewById(R.id.timeinfo);
        // Tablets get their own text style for the time label.
        if (VESettings.IS_DEVICE_TABLET)
            TextViewCompat.setTextAppearance(mTimeInfo, R.style.timeinfo_msg_t);
        mPlayPauseBtn = (ImageButton) mRootView.findViewById(R.id.play_button);
        if ((mCallback.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) || (mCallback.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE)) {
            mSpacePlayTop = (LinearLayout) mRootView.findViewById(R.id.space_play_button_top);
            mSpacePlayButtom = (LinearLayout) mRootView.findViewById(R.id.space_play_button_bottom);
            mSlomoPlayButtonLayout = (LinearLayout) mRootView.findViewById(R.id.play_button_root);
        } else {
            mPlayButtonLayout = (FrameLayout) mRootView.findViewById(R.id.play_button_layout);
        }
        // Loads a bundled number font from the app assets on every view creation; this goes
        // through getActivity, so the fragment must be attached.
        Typeface typeface = Typeface.createFromAsset(getActivity().getResources().getAssets(), "LG_SlimNumber_Light.ttf");
        mTimeInfo.setTypeface(typeface);
    }

    private void init() {
        mGestureDetector = new GestureDetector(mRootView.getContext(), mSimpleGestureListener);
        // Without a render view, no touch listener is installed here either; setPreview installs
        // it once the view arrives.
        if (mPreView != null) {
            if (mPreView.getParent() != null) {
                ((ViewGroup) mPreView.getParent()).removeView(mPreView);
            }
            mPreviewArea.addView(mPreView);

            mPreviewRoot.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return mGestureDetector.onTouchEvent(event);
                }
            });

            setLayoutWeight(getResources().getConfiguration());
        }

        changePreviewFragmentDPByOrientation();
        // Clicks go through mClickListener, which forwards only clicks on the play_button id to
        // the callback.
        mPlayPauseBtn.setOnClickListener(mClickListener);
    }

    @Override
    public void onResume() {
        VLog.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The new orientation and screen size are passed straight to setLayoutWeight so it uses
        // the new values.
        super.onConfigurationChanged(newConfig);

        changePreviewFragmentDPByOrientation();
        setLayoutWeight(newConfig);
    }

    /**
     * previewAreaParam sizes and centres the area inside its FrameLayout parent, and preViewParam
     * sizes the render view inside the RelativeLayout; each is skipped when its view is null.
     */
    public void setConfigurationChanged(FrameLayout.LayoutParams previewAreaParam,
                                        RelativeLayout.LayoutParams preViewParam) {
        if (mPreviewArea != null) {
            mPreviewArea.setLayoutParams(previewAreaParam);
        }

        if (mPreView != null) {
            mPreView.setLayoutParams(preViewParam);
        }
    }

    public int getRatioMode() {
        return mVideoRatioMode;
    }

    /**
     * Stores the mode and re-fits at once if attached; if detached, the new mode takes effect at
     * the next setLayoutWeight call.
     */
    public void setRatioMode(int ratioMode) {
        mVideoRatioMode = ratioMode;
        if (getActivity() != null) {
            setLayoutWeight(getActivity().getResources().getConfiguration());
        }
    }

    /* Sizes the preview area to the largest frame of the video ratio that fits the available space */
    public void setLayoutWeight(Configuration newConfig) {
        // Returns silently unless the callback, the edit data and an attached activity are all
        // present, since every branch below reads from them.
        if (mCallback == null || mEditData == null || getActivity() == null)
            return;

        int orientation = newConfig.orientation;

        int previewAreaWidth;
        int previewAreaHeight;

        int screenHeight;

        // Time label margin: a freeform window minimized in height puts it at the trim function
        // height, landscape or multi-window uses the landscape margin, and everything else uses
        // the portrait margin.
        if (mTimeInfo != null) {
            if (VEUtils.isMinimizedFreeform_Height(getContext())) {
                ((FrameLayout.LayoutParams) mTimeInfo.getLayoutParams()).topMargin =
                        (int) getResources().getDimension(R.dimen.trim_function_height);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE || mIsInMultiWindow) {
                ((FrameLayout.LayoutParams) mTimeInfo.getLayoutParams()).topMargin =
                        (int) getResources().getDimension(R.dimen.time_info_top_margin_land);
            } else {
                ((FrameLayout.LayoutParams) mTimeInfo.getLayoutParams()).topMargin =
                        (int) getResources().getDimension(R.dimen.time_info_top_margin_port);
            }
        }

        // The button is placed before the preview is resized; setPlayButtonPosition works from
        // screen height and the bottom UI height, not from the preview size.
        setPlayButtonPosition();

        // Create-movie overflow mode shares the screen with a grid and bottom buttons, so its
        // usable area is reduced differently from other modes.
        if (mCallback.getCurrentMode() == VEConstants.MODE_FUNCTION_CREATEMOVIE &&
                mEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && (getActivity() != null) && !getActivity().isInMultiWindowMode()) {
                /*In landscape, leave room for the grid area and the bottom buttons*/
                previewAreaWidth = VEUtils.getScreenWidth(getActivity()) -
                        getResources().getDimensionPixelSize(R.dimen.create_movie_grid_area_landscape_width);
                previewAreaHeight = VEUtils.getScreenHeight(getActivity()) - getResources().getDimensionPixelSize(R.dimen.bottom_btn_layout_height);
            } else if (getActivity() != null && getActivity().isInMultiWindowMode()) {
                // In multi-window, the size comes from the configuration's dp width and height
                // converted to pixels; for example, 360 dp at density 3.0 gives 1080 px.
                previewAreaWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        newConfig.screenWidthDp, getResources().getDisplayMetrics());
                previewAreaHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        newConfig.screenHeightDp, getResources().getDisplayMetrics()) -
                        getResources().getDimensionPixelSize(R.dimen.bottom_btn_layout_height);
                if (previewAreaHeight == -1){
                    previewAreaHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            newConfig.screenWidthDp, getResources().getDisplayMetrics());
                }
            } else {
                previewAreaWidth = VEUtils.getScreenWidth(getActivity());
                // In portrait full-window create-movie, the height comes from the callback, and a
                // result of -1 falls back to the full screen height.
                previewAreaHeight = mCallback.getCreateMoviePreview(1);
                if (previewAreaHeight == -1)
                    previewAreaHeight = VEUtils.getScreenHeight(getActivity());
            }
        } else if (getActivity() != null && getActivity().isInMultiWindowMode()) {
            screenHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    newConfig.screenHeightDp, getResources().getDisplayMetrics());
            previewAreaWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    newConfig.screenWidthDp, getResources().getDisplayMetrics());
            previewAreaHeight = screenHeight;
            if (VEUtils.isInFreeformMode(getActivity())) {
                // In freeform, the decor view is taller than android.R.id.content by whatever the
                // window adds around the content; that difference is subtracted so only content
                // space counts.
                int actionBarHeight  = getActivity().getWindow().getDecorView().getHeight() - getActivity().findViewById(android.R.id.content).getHeight();
                previewAreaHeight -= actionBarHeight;
            }
        } else {
            // Outside create-movie overflow and multi-window, the whole screen is used; the
            // overlaid button and label do not shrink it.
            previewAreaWidth = VEUtils.getScreenWidth(getActivity());
            previewAreaHeight = VEUtils.getScreenHeight(getActivity());
        }

        // Only portrait full-window loses the notch padding from its height, but the three
        // overlaid views are shifted by setTranslateYforNotch in every notch case, multi-window
        // included.
        if (VENotchDisplayUtils.NOTCH_DISPLAY) {
            if (!getActivity().isInMultiWindowMode()) {
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    previewAreaHeight -= VENotchDisplayUtils.getNotchPadding(getContext());
                }
            }
            VENotchDisplayUtils.setTranslateYforNotch(mPreviewArea, getContext());
            VENotchDisplayUtils.setTranslateYforNotch(mPlayPauseBtn, getContext());
            VENotchDisplayUtils.setTranslateYforNotch(mTimeInfo, getContext());
        }

        float fScreenRatio;
        float fVideoRatio;
        FrameLayout.LayoutParams framelp = new FrameLayout.LayoutParams(0, 0);
        float fTargetRatioWidth = 1.0f;
        float fTargetRatioHeight = 1.0f;

        VLog.d(TAG, "screen_width = " + previewAreaWidth + " screen_height = " + previewAreaHeight);
        // Width over height as a float; for example, 1080 by 1920 gives 0.5625. A height of 0
        // gives Infinity (NaN if the width is also 0) instead of throwing.
        fScreenRatio  = (float)previewAreaWidth/previewAreaHeight;
        VLog.d(TAG, "fScreenRatio : " + fScreenRatio);
        VLog.d(TAG, "mVideoRatioMode : " + mVideoRatioMode);

        // Width-to-height pairs: 1 is 9:16, 2 and 3 are 2:1 and 1:2, and 4 is square. Modes 5 to
        // 10 come in landscape and portrait pairs of 19.5:9, 18.9:9 and 20.5:9.
        switch(mVideoRatioMode) {
            case 1:
                fTargetRatioWidth = 9.0f;
                fTargetRatioHeight = 16.0f;
                break;
            case 2:
                fTargetRatioWidth = 2.0f;
                fTargetRatioHeight = 1.0f;
                break;
            case 3:
                fTargetRatioWidth = 1.0f;
                fTargetRatioHeight = 2.0f;
                break;
            case 4:
                fTargetRatioWidth = 1.0f;
                fTargetRatioHeight = 1.0f;
                break;
            case 5:
                fTargetRatioWidth = 19.5f;
                fTargetRatioHeight = 9.0f;
                break;
            case 6:
                fTargetRatioWidth = 9.0f;
                fTargetRatioHeight = 19.5f;
                break;
            case 7:
                fTargetRatioWidth = 18.9f;
                fTargetRatioHeight = 9.0f;
                break;
            case 8:
                fTargetRatioWidth = 9.0f;
                fTargetRatioHeight = 18.9f;
                break;
            case 9:
                fTargetRatioWidth = 20.5f;
                fTargetRatioHeight = 9.0f;
                break;
            case 10:
                fTargetRatioWidth = 9.0f;
                fTargetRatioHeight = 20.5f;
                break;
            default:
                fTargetRatioWidth = 16.0f;
                fTargetRatioHeight = 9.0f;
                break;
        }

        VLog.d(TAG, "targetRatioWidth : " + fTargetRatioWidth);
        VLog.d(TAG, "targetRatioHeight : " + fTargetRatioHeight);

        fVideoRatio = fTargetRatioWidth/fTargetRatioHeight;

        // A video narrower than the area fills the height and scales the width; a wider one fills
        // the width and scales the height; equal ratios fill both. Example: for a 1080x1920 area
        // in mode 0, 1.78 > 0.5625, so the frame is 1080 wide and 9*1080/16 = 607.5, cast to 607,
        // high. For a 2340x1080 area, 2.17 > 1.78, so it is 1080 high and 16*1080/9 = 1920 wide.
        if (fVideoRatio < fScreenRatio) {
            framelp.width = (int)(fTargetRatioWidth * previewAreaHeight / fTargetRatioHeight);
            framelp.height = previewAreaHeight;
        } else if (fVideoRatio > fScreenRatio) {
            framelp.width = previewAreaWidth;
            framelp.height = (int)(fTargetRatioHeight * previewAreaWidth / fTargetRatioWidth);
        } else {
            framelp.width = previewAreaWidth;
            framelp.height = previewAreaHeight;
        }

        VLog.d(TAG, "framelp.width : " + framelp.width);
        VLog.d(TAG, "framelp.height : " + framelp.height);

        // Centre gravity places the fitted box in the middle of mPreviewRoot, leaving equal bars
        // on the unfilled sides.
        framelp.gravity = Gravity.CENTER;

        // The render view gets the same pixel size as its container, so it fills it exactly.
        RelativeLayout.LayoutParams relativelp = new RelativeLayout.LayoutParams(framelp.width, framelp.height);

        setConfigurationChanged(framelp, relativelp);
    }

    public void setPlayButtonPosition() {
        float uiHeight = 0.0f;
        int relativeTopMargin = 0;

        // In function mode, full-window outside desktop mode uses fixed positions; otherwise the
        // position depends on the height of the bottom UI reported by the callback.
        if ((mCallback.getCurrentMode() == VEConstants.MODE_FUNCTION)) {
            FrameLayout.LayoutParams curParam =
                    (FrameLayout.LayoutParams) mPlayPauseBtn.getLayoutParams();
            if (!mIsInMultiWindow &&  !(VEUtils.isDesktopModeOn(getContext()))) {
                if (mIsTextMode && getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_LANDSCAPE) {
                    curParam.gravity = Gravity.CENTER_HORIZONTAL;
                    curParam.topMargin = getResources().getDimensionPixelSize(R.dimen.text_playicon_margin_top_land);
                } else if (mIsCineMode && getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_LANDSCAPE) {
                    curParam.gravity = Gravity.CENTER_HORIZONTAL;
                    curParam.topMargin = getResources().getDimensionPixelSize(R.dimen.cine_playicon_margin_top_land);
                } else {
                    curParam.gravity = Gravity.CENTER;
                    curParam.topMargin = 0;
                }
            } else {
                uiHeight = mCallback.getBottomHeight();
                // The button stays centred while the bottom UI is below half the screen minus half
                // the button size. Example: with a 2000 px screen and a 200 px button the
                // threshold is 900, so a 600 px bottom height keeps the button centred.
                if (uiHeight < VEUtils.getScreenHeight(getActivity()) / 2 -
                        (getResources().getDimension(R.dimen.svg_controller_bg_size) / (float)2)) {
                    /*check if uiHeight does not exist*/
                    VLog.d(TAG, "center");
                    curParam.gravity = Gravity.CENTER;
                    curParam.topMargin = 0;
                } else {/*In case if ui exist*/
                    curParam.gravity = Gravity.CENTER_HORIZONTAL;
                    uiHeight = getResources().getDimension(R.dimen.trim_function_height) + uiHeight;
                    VLog.d(TAG, "uiHeight = " + (int) uiHeight);
                    // The button is centred in the space above the bottom UI. Example: screen
                    // 2000, bottom 800, trim height 100, button 200 gives uiHeight 900, margin
                    // (2000-900-200)/2 = 450, and topMargin 450+100 = 550. A negative margin falls
                    // back to centring.
                    relativeTopMargin = (int) ((VEUtils.getScreenHeight(getActivity())
                            - (int) uiHeight - (getResources().getDimension(R.dimen.svg_controller_bg_size)))
                            / (float) 2);
                    relativeTopMargin = relativeTopMargin + 0;
                    VLog.d(TAG, "margin = " + relativeTopMargin);
                    if (relativeTopMargin < 0) {
                        curParam.gravity = Gravity.CENTER;
                        curParam.topMargin = 0;
                    } else {
                        curParam.topMargin = relativeTopMargin + getResources().getDimensionPixelSize(R.dimen.trim_function_height);
                    }
                }
            }
            mPlayPauseBtn.setLayoutParams(curParam);
        } else if ((mCallback.getCurrentMode() == VEConstants.MODE_SLOMO_PLAY) || (mCallback.getCurrentMode() == VEConstants.MODE_EXTENDED_SPEED_CONTROL_MODE)) {
            // slow-motion layouts position the button in setPlayButtonslomoPosition
        } else {
            // Other modes reapply the current params unchanged; setLayoutParams requests a new
            // layout pass.
            FrameLayout.LayoutParams curParam =
                    (FrameLayout.LayoutParams) mPlayPauseBtn.getLayoutParams();
            mPlayPauseBtn.setLayoutParams(curParam);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Needs the views to exist, since mTimeInfo is used without a null check.
     */
    public void setTimeInfo(int time, boolean isHour) {
        mTimeInfo.setText(timeToString(time, isHour));
    }

    public String timeToString(int current, boolean isHour) {
        // The hour format is used only if the caller asks for it and the total trim range exceeds
        // 10000; a range of exactly 10000 gets the short format even when isHour is true.
        boolean isHourUsed = (mEditData.getTrimBarInfo().getTotalTrimRange() > 10000) ? true : false;
        return isHour && isHourUsed ?
                VEUtils.timeToString(current, true) : VEUtils.timeToString(current, false);
    }

    public void setTimeInfoVisibility(int visibility) {
        if (mTimeInfo != null) {
            mTimeInfo.setVisibility(visibility);
        }
    }

    /**
     * Shows or hides the whole fragment view; ignored before the view exists.
     */
    public void setVisiblity(int visibility) {
        if (mRootView != null) {
            mRootView.setVisibility(visibility);
        }
    }

    public void setPlayButtonVisibility(int visibility) {
        VLog.d(TAG, "setPlayButtonVisibility: " + visibility);
        if (mPlayPauseBtn != null) {
            mPlayPauseBtn.setVisibility(visibility);
        }
    }

    public void setContentDescriptionToPreview(boolean flag) {
        // Passes the flag and the preview area to VEUtils.announceViewState for accessibility.
        VEUtils.announceViewState(mPreviewArea, flag, getContext());
    }

    public void setPlayPauseButton(VEEngineBase.PLAY_STATE playstate, boolean forceSkip) {
        // The visibility part runs only when forceSkip is false and the fragment is visible, while
        // the icon part below runs whenever the fragment is attached, so forceSkip updates the
        // icon without touching visibility.
        if (!forceSkip && mPlayPauseBtn != null && isVisible()) {
            // Hide the button while playing, show it otherwise
            if (VEEngineBase.PLAY_STATE.PLAY.equals(playstate)) {
                mPlayPauseBtn.setVisibility(View.GONE);
            } else {
                mPlayPauseBtn.setVisibility(View.VISIBLE);
            }
        }

        if(mPlayPauseBtn != null && isAdded() && getActivity() != null){
            String descString;
            AnimatedVectorDrawable d;
            if (VEEngineBase.PLAY_STATE.PLAY.equals(playstate)) {
                descString = getResources().getString(R.string.pause);
            } else {
                descString = getResources().getString(R.string.play);
            }
            // The content description doubles as stored state, so the icon is swapped and animated
            // only on a real change. Example: PLAY while the description is "play" starts the
            // play-to-pause animation, and a second PLAY finds "pause" already set and only
            // reassigns the description.
            if(!mPlayPauseBtn.getContentDescription().toString().equalsIgnoreCase(descString)){
                if (VEEngineBase.PLAY_STATE.PLAY.equals(playstate)) {
                    d = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.avd_play_to_pause, null);
                } else {
                    d = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.avd_pause_to_play, null);
                }

                VLog.d(TAG, "Not same icon. Trigger animation");
                d.start();
                mPlayPauseBtn.setImageDrawable(d);
            }
            mPlayPauseBtn.setContentDescription(descString);
        }
    }

    public boolean getPlayButtonStatePlay() {
        // true when the button currently offers "play"
        if (mPlayPauseBtn != null) {
            // A description matching neither string, or a missing button, gives false.
            if (getResources().getString(R.string.pause).equals(mPlayPauseBtn.getContentDescription())) {
                return false;
            } else if (getResources().getString(R.string.play).equals(mPlayPauseBtn.getContentDescription())) {
                return true;
            }
        }
        return false;
    }

    public void setPlayButtonPositionOnTextEffect(boolean isPush) {
        // Stores the flag, then re-positions; it only changes placement in function mode, in
        // landscape, full-window.
        mIsTextMode = isPush;
        setPlayButtonPosition();
    }

    public void setPlayButtonPositionOnCine(boolean isPush) {
        mIsCineMode = isPush;
        setPlayButtonPosition();
    }

    /**
     * Moves the slow-motion button row by setting the weights of the spacers above and below it,
     * parsed from string resources. When pushed, landscape multi-window (or detached), landscape
     * full-window and portrait each use their own weights; otherwise equal weights of 1 centre the
     * row.
     */
    public void setPlayButtonslomoPosition(boolean isPush) {
        try {
            FrameLayout.LayoutParams curParam = (FrameLayout.LayoutParams) mSlomoPlayButtonLayout.getLayoutParams();
            LinearLayout.LayoutParams slomotop = (LinearLayout.LayoutParams) mSpacePlayTop.getLayoutParams();
            LinearLayout.LayoutParams slomobottom = (LinearLayout.LayoutParams) mSpacePlayButtom.getLayoutParams();
            if (isPush) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (getActivity() == null || getActivity().isInMultiWindowMode()) {
                        curParam.gravity = Gravity.CENTER;
                        curParam.topMargin = 0;
                        slomotop.weight = Float.parseFloat(getResources().getString(R.string.slomo_play_top_weight_multiwindow_land));
                        slomobottom.weight = Float.parseFloat(getResources().getString(R.string.slomo_play_bottom_weight_multiwindow_land));
                        mSpacePlayTop.setLayoutParams(slomotop);
                        mSpacePlayButtom.setLayoutParams(slomobottom);
                    } else {
                        curParam.gravity = Gravity.CENTER;
                        slomotop.weight = Float.parseFloat(getResources().getString(R.string.slomo_play_top_weight_land));
                        slomobottom.weight = Float.parseFloat(getResources().getString(R.string.slomo_play_bottom_weight_land));
                        mSpacePlayTop.setLayoutParams(slomotop);
                        mSpacePlayButtom.setLayoutParams(slomobottom);
                    }
                } else {
                    curParam.gravity = Gravity.CENTER;
                    slomotop.weight = Float.parseFloat(getResources().getString(R.string.slomo_play_top_weight_port));
                    slomobottom.weight = Float.parseFloat(getResources().getString(R.string.slomo_play_bottom_weight_port));
                    mSpacePlayTop.setLayoutParams(slomotop);
                    mSpacePlayButtom.setLayoutParams(slomobottom);
                }
            } else {
                curParam.gravity = Gravity.CENTER;
                curParam.topMargin = 0;
                slomotop.weight = 1;
                slomobottom.weight = 1;
                mSpacePlayTop.setLayoutParams(slomotop);
                mSpacePlayButtom.setLayoutParams(slomobottom);
            }
            mSlomoPlayButtonLayout.setLayoutParams(curParam);
        } catch (Exception e) {
            VLog.e(TAG, e.getLocalizedMessage());
        }
    }

    GestureDetector.SimpleOnGestureListener mSimpleGestureListener =
            new GestureDetector.SimpleOnGestureListener() {
        // Returning true on down makes the touch listener consume the gesture, so the view keeps
        // receiving its later events and the tap callbacks can fire.
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            VLog.d(TAG, "onSingleTapConfirmed");
            mCallback.onPreviewAreaClicked();
            return super.onSingleTapConfirmed(e);
        }
    };


    /**
     * Dispatches by view id; only play_button is handled.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.play_button:
                    mCallback.onPlayPauseButtonClicked();
                break;
            }
        }
    };

    /**
     * Kept as fields so each direction can cancel the other's running fade before it starts.
     */
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;

    /**
     * Fades mPlayButtonLayout in or out. A show applies the visibility at start and raises alpha
     * from 0 to 1. Any other value lowers alpha from 1 to 0, then at the end applies the
     * visibility and resets alpha to 1, so the next show starts from a known state.
     */
    private void doAnimation(int visible){
        VLog.d(TAG, "doAnimation: " + visible);
        if(mPlayButtonLayout == null)
            return;

        if(visible == View.VISIBLE){
            if(hideAnimator != null && hideAnimator.isRunning()){
                // On Android, cancel also runs onAnimationEnd, so cancelling a hide applies its
                // visibility before the show's onAnimationStart makes the layout visible again.
                hideAnimator.cancel();
            }
            showAnimator = ValueAnimator.ofFloat(0.0f,1.0f);
            showAnimator.setDuration(ANIMATION_DRATION);
            showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float)animation.getAnimatedValue();
                    mPlayButtonLayout.setAlpha(value);
                }
            });

            showAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mPlayButtonLayout.setAlpha(0);
                    mPlayButtonLayout.setVisibility(visible);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mPlayButtonLayout.setAlpha(1);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            showAnimator.start();
        }else{
            if(showAnimator != null && showAnimator.isRunning()){
                showAnimator.cancel();
            }
            // Both animators run from 0 to 1; the hide update listener inverts the value to get a
            // falling alpha.
            hideAnimator = ValueAnimator.ofFloat(0.0f,1.0f);
            hideAnimator.setDuration(ANIMATION_DRATION);
            hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float)animation.getAnimatedValue();
                    mPlayButtonLayout.setAlpha(1-value);
                }
            });

            hideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                   mPlayButtonLayout.setAlpha(1);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mPlayButtonLayout.setAlpha(1);
                    mPlayButtonLayout.setVisibility(visible);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            hideAnimator.start();
        }

    }

    /**
     * Re-fits once after a layout pass, when view sizes are known, then unregisters itself so it
     * does not run on every later layout.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            setLayoutWeight(getResources().getConfiguration());
            mPreviewArea.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        }
    };
}
