/*
 * Drives the trim screen: a pinch-zoomable trim bar, save, cancel, play, reset and resolution
 * buttons, and two estimate panels comparing the original clip with the trimmed output in size,
 * duration and resolution. onCreateView inflates the layout, initViews looks up and styles the
 * views, and setViews binds them to the shared mEditData, whose trim-bar info holds the positions,
 * project time and focused area. The trim bar itself lives in VEPinchScrollView, and most public
 * methods here only forward to it. toggleCleanView slides the top and bottom bars off screen or
 * back, guarded by two flags.
 */
package com.lge.videostudio.videostudiointernal.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.TextViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.videostudio.R;
import com.lge.videostudio.util.VENotchDisplayUtils;
import com.lge.videostudio.util.VESettings;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.videostudiointernal.VInternalLog;
import com.lge.videostudio.videostudiointernal.engine.VEThumbnailData;
import com.lge.videostudio.videostudiointernal.engine.data.VEEditData;
import com.lge.videostudio.videostudiointernal.fragment.gadget.VEPinchScrollView;
import com.lge.videostudio.videostudiointernal.fragment.gadget.VETrimSeekBar;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Host fragment for the trim UI; it keeps no trim logic of its own beyond the estimate text and
 * the clean-view animation.
 */
public class VETrimBaseFragment extends VEBaseFragment {
    public static final String TAG = "VETrimLimitFragment";
    protected Button mTrimSaveBtn;
    protected Button mCancelBtn;
    protected RelativeLayout mResolutionBtn;
    protected RelativeLayout mResetBtn;
    protected RelativeLayout mControllerLayout;
    /**
     * Set only in initViews, so the forwarding methods that may run before onCreateView check it
     * for null first.
     */
    protected VEPinchScrollView mPinchScrollView;
    /**
     * Passed as it stands to every button in setViews, so it has to be assigned before setViews
     * runs or the buttons get a null listener.
     */
    protected View.OnClickListener mClickListener;
    /**
     * Passed to the trim bar in setViews under the same rule: assign it before the view is built.
     */
    protected VETrimSeekBar.OnTrimSeekBarChangeListener mTrimSeekBarListener;
    protected TextView mEstTotalResoltuionTextView;

    protected TextView mEstTotalSizeTextView;

    protected TextView mEstTotalTimeTextView;

    protected TextView mEstTrimResoltuionTextView;

    protected TextView mEstTrimSizeTextView;

    protected TextView mEstTrimTimeTextView;

    /**
     * Kept here so a setTrimMode call made before the view exists still takes effect when setViews
     * passes it to the trim bar.
     */
    protected boolean mIsTrimming = false;
    /**
     * Written only by setExpand.
     */
    protected boolean mIsExpandMode = false;
    protected View mRootView;
    protected LinearLayout mPinchviewTotalLayout;

    private TextView mResolutionBtnTxt;
    private TextView mResetBtnTxt;

    /**
     * When true, setData rebinds the views at once; otherwise the new data is only stored and is
     * read the next time setViews runs.
     */
    protected boolean mIsSetViewComplete = false;
    /**
     * True while the top and bottom bars are hidden; it changes only when the slide-up animation
     * ends, not when it starts.
     */
    private boolean mIsCleanView = false;
    /**
     * Blocks toggleCleanView from starting a second animation while one is still running; both
     * animation branches clear it in their end listener.
     */
    private boolean mIsAnimationShowing = false;

    private ImageView mBackgroundTop;
    private ImageView mBackgroundBottom;

    private RelativeLayout mTopLayout;
    private RelativeLayout mBottomLayout;

    private LinearLayout mEstTrimTextLayout;
    private LinearLayout mEstTotalTextLayout;

    private ImageView mEstimateSlash;


    public VETrimBaseFragment() {
    }

    /**
     * Stores the edit data before any view exists, because onCreateView calls setViews, which
     * reads it at once.
     */
    public VETrimBaseFragment(VEEditData data) {
        super();
        mEditData = data;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        VInternalLog.d(TAG);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.fragment_trim_internal, container,
                false);
        // The inflated root is cast to ViewGroup before initViews looks up the child views, so the
        // binding is skipped if the root is not a ViewGroup.
        if (mRootView instanceof ViewGroup) {
            initViews((ViewGroup) mRootView);
            setViews();
        }
        return mRootView;
    }

    /**
     * Replaces the data the views are built from; see mIsSetViewComplete for when the views are
     * refreshed.
     */
    public void setData(VEEditData data) {
        mEditData = data;
        if (mIsSetViewComplete) {
            VInternalLog.d(TAG, "reset view");
            setViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the callback on each resume while the trim bar still reports missing thumbnails,
        // so they can be loaded once the view is ready to draw.
        if (mPinchScrollView != null && mPinchScrollView.isNeedThumbnailLoading()) {
            //Note : call when ready to draw complete.
            mCallback.onTrimThumbnailBarReadyToDraw();
        }
    }

    /**
     * Only looks up and styles the views; it binds no data and sets no listeners, which is left to
     * setViews.
     */
    protected void initViews(ViewGroup root) {
        // background_top
        mBackgroundTop = root.findViewById(R.id.trim_background_top);
        // background_bottom
        mBackgroundBottom = root.findViewById(R.id.trim_background_bottom);
        mEstimateSlash = root.findViewById(R.id.size_slash);
        // pinch scroll view
        mPinchScrollView = root.findViewById(R.id.pinch_view);
        mTrimSaveBtn = root.findViewById(R.id.trim_area_save);
        mCancelBtn = root.findViewById(R.id.trim_area_cancel);
        mResolutionBtn = root.findViewById(R.id.resolution_btn);
        mResolutionBtnTxt = root.findViewById(R.id.internal_resolution_btn_txt);
        // Tablets get their own text appearance for each button label and estimate text; other
        // devices keep the styles from the layout.
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mResolutionBtnTxt, R.style.ve_trim_function_button_text_style_t);
        }
        mResetBtn = root.findViewById(R.id.trim_reset_btn);
        mResetBtnTxt = root.findViewById(R.id.internal_reset_btn_txt);
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mResetBtnTxt, R.style.ve_trim_function_button_text_style_t);
        }
        mControllerLayout = root.findViewById(R.id.trim_control_layout);
        mEstTotalSizeTextView = root.findViewById(R.id.estimate_total_size_txt);
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mEstTotalSizeTextView, R.style.ve_estimate_original_text_style_t);
        }
        mEstTotalTimeTextView = root.findViewById(R.id.estimate_total_time_txt);
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mEstTotalTimeTextView, R.style.ve_estimate_original_text_style_t);
        }
        mEstTotalResoltuionTextView = root.findViewById(R.id.estimate_total_resolution_txt);
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mEstTotalResoltuionTextView, R.style.ve_estimate_original_text_style_t);
        }
        mEstTrimSizeTextView = root.findViewById(R.id.estimate_trim_size_txt);
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mEstTrimSizeTextView, R.style.ve_estimate_result_text_style_t);
        }
        mEstTrimTimeTextView = root.findViewById(R.id.estimate_trim_time_txt);
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mEstTrimTimeTextView, R.style.ve_estimate_result_text_style_t);
        }
        mEstTrimResoltuionTextView = root.findViewById(R.id.estimate_trim_resolution_txt);
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mEstTrimResoltuionTextView, R.style.ve_estimate_result_text_style_t);
        }

        mPinchviewTotalLayout = root.findViewById(R.id.pinch_view_total_layout);
        mPlayPauseBtn = root.findViewById(R.id.trim_area_play_pause);

        mTopLayout = root.findViewById(R.id.top_layout);
        mBottomLayout = root.findViewById(R.id.bottom_layout);

        mEstTrimTextLayout = root.findViewById(R.id.estimate_result_layout);
        mEstTotalTextLayout = root.findViewById(R.id.estimate_original_layout);

        // Making the two estimate layouts focusable lets accessibility focus each one as a whole
        // and read the content description that updateTotalEstimate and updateTrimEstimate build.
        mEstTotalTextLayout.setFocusable(true);
        mEstTrimTextLayout.setFocusable(true);

        // The spoken label is the button name, a comma, and the generic button suffix string.
        mResetBtn.setContentDescription(getResources().getString(R.string.vs_revert_for_button_label) + ","
                + getResources().getString(R.string.sp_button_NORMAL));
        mResolutionBtn.setContentDescription(getResources().getString(R.string.resolution) + ","
                + getResources().getString(R.string.sp_button_NORMAL));
    }

    protected void setViews() {
        int frontTrimPos = mEditData.getTrimBarInfo().getFrontTrimPos();
        int rearTrimPos = mEditData.getTrimBarInfo().getRearTrimPos();

        // Trim mode and the listener are set before setupTrimBar, so the bar is built with the
        // current mode and can report changes from the start.
        mPinchScrollView.setTrimMode(mIsTrimming);
        mPinchScrollView.setTrimListener(mTrimSeekBarListener);
        mPinchScrollView.setupTrimBar(mEditData);
        mPinchScrollView.setmargin(mIsInMultiWindow);

        mTrimSaveBtn.setOnClickListener(mClickListener);
        mCancelBtn.setOnClickListener(mClickListener);
        mPlayPauseBtn.setOnClickListener(mClickListener);
        mResetBtn.setOnClickListener(mClickListener);
        mResolutionBtn.setOnClickListener(mClickListener);

        // A project time of -1 falls back to the trimmed duration; updateTotalEstimate then writes
        // the value back through setProjectTime, so later calls find a real value.
        int mTotalTime = mEditData.getTrimBarInfo().getProjectTime();
        int mFrontSlidePos = mEditData.getTrimBarInfo().getTrimStartPos();
        // The selected span is end minus start; for example start 2000 and end 12000 give 10000
        // ms, and that is what the trimmed estimate describes.
        int mTrimDuration = mEditData.getTrimBarInfo().getTrimEndPos() - mFrontSlidePos;

        if (mTotalTime == -1) {
            mTotalTime = mEditData.getTrimBarInfo().getTrimmedDuration();
        }

        // Sends the stored focused area through setFocus, which writes it back to the edit data
        // and to the trim bar.
        setFocus(mEditData.getTrimBarInfo().getFocusedArea());
        Drawable drawSlash = getResources().getDrawable(R.drawable.ic_vs_slomo_info_forward, null);
        // Auto-mirroring flips the separator arrow in right-to-left layouts so it still points
        // from the original panel to the result panel.
        drawSlash.setAutoMirrored(true);
        mEstimateSlash.setImageDrawable(drawSlash);

        String selectedResolution = mEditData.getRequestInfo().getOutputSelectedResolution();
        // With no output resolution selected, both resolution texts are hidden; otherwise the
        // original shows the source size and the result shows the preset size.
        if (selectedResolution == null) {
            mEstTotalResoltuionTextView.setVisibility(View.GONE);
            mEstTrimResoltuionTextView.setVisibility(View.GONE);
        } else {
            int origVideoWidth = mEditData.getVideoInfo().getVideoWidth();
            int origVideoHeight = mEditData.getVideoInfo().getVideoHeight();
            String resolutionWidth = String.valueOf(origVideoWidth);
            String resolutionHeight = String.valueOf(origVideoHeight);

            mEstTotalResoltuionTextView.setText(resolutionWidth + "x" + resolutionHeight);
            updateOutputResolution(origVideoWidth, origVideoHeight, selectedResolution);
        }

        // On notch devices the top bar gets extra padding, the play button is shifted down, and
        // the top background height is recomputed; onConfigurationChanged and
        // onMultiWindowModeChanged repeat the same steps.
        if (VENotchDisplayUtils.NOTCH_DISPLAY) {
            VInternalLog.d(TAG, "Notch display set");
            VENotchDisplayUtils.addTopNotchPadding(mTopLayout, getContext());
            VENotchDisplayUtils.setTranslateYforNotch(mPlayPauseBtn, getContext());
            RelativeLayout.LayoutParams tmp = (RelativeLayout.LayoutParams) mBackgroundTop.getLayoutParams();
            tmp.height = VENotchDisplayUtils.getTopBackgroundHeight(getResources()
                    .getDimensionPixelSize(R.dimen.trim_bg_top_attach), getContext());
            mBackgroundTop.setLayoutParams(tmp);
        }

        // Passing true builds the spoken descriptions as well as the visible text.
        updateTotalEstimate(mTotalTime, true);
        updateTrimEstimate(mTrimDuration, true);
    }

    /**
     * Maps a preset name to fixed output dimensions, matched case-insensitively, and keeps the
     * source orientation: a landscape or square source gets the wider value as width, a portrait
     * source gets it as height. For example a 1080x1920 source with "qvga" shows 240x320. An
     * unknown name leaves both values at 0, so the text reads 0x0.
     */
    public void updateOutputResolution(int origVideoWidth, int origVideoHeight, String selectedResolution) {
        int realOutputWidth = 0;
        int realOutputHeight = 0;

        if ("qcif".equalsIgnoreCase(selectedResolution)) {
            if (origVideoWidth >= origVideoHeight) {
                realOutputWidth = 176;
                realOutputHeight = 144;
            } else {
                realOutputHeight = 176;
                realOutputWidth = 144;
            }
        } else if ("qvga".equalsIgnoreCase(selectedResolution)) {
            if (origVideoWidth >= origVideoHeight) {
                realOutputWidth = 320;
                realOutputHeight = 240;
            } else {
                realOutputHeight = 320;
                realOutputWidth = 240;
            }
        } else if ("vga".equalsIgnoreCase(selectedResolution)) {
            if (origVideoWidth >= origVideoHeight) {
                realOutputWidth = 640;
                realOutputHeight = 480;
            } else {
                realOutputHeight = 640;
                realOutputWidth = 480;
            }
        }

        String resolutionWidth = String.valueOf(realOutputWidth);
        String resolutionHeight = String.valueOf(realOutputHeight);
        mEstTrimResoltuionTextView.setText(resolutionWidth + "x" + resolutionHeight);
    }

    /**
     * Fills the original panel from the source bitrate and the given duration, then stores that
     * duration as the project time. The size text is always updated, but the time text and the
     * panel's spoken description only while the fragment is attached to an activity.
     */
    public void updateTotalEstimate(int duration, boolean isTalkback) {
        int totalBitrate = mEditData.getVideoInfo().getVideoBitrate();

        VInternalLog.d(TAG, "estimate bitrate:" + totalBitrate);
        setEstimateSize(VEUtils.getEstimateSizeMByte(duration, totalBitrate), mEstTotalSizeTextView);
        StringBuffer talkbackStr = null;
        if (getActivity() != null) {

            talkbackStr = setEstimateTime(duration, isTalkback, mEstTotalTimeTextView);
            mEstTotalTextLayout.setContentDescription(getString(R.string.talkback_original_version) + mEstTotalSizeTextView.getText() + ","
                    + talkbackStr + ", " + mEstTotalResoltuionTextView.getText());
        }
        mEditData.getTrimBarInfo().setProjectTime(duration);
    }

    /**
     * Fills the trimmed panel. In limit mode a known preset replaces the source bitrate with a
     * fixed value for that preset; an unknown or missing preset keeps the source bitrate. The size
     * comes from VEUtils.getEstimateSizeMByte with that bitrate and the duration.
     */
    public void updateTrimEstimate(int duration, boolean isTalkback) {
        int totalBitrate = mEditData.getVideoInfo().getVideoBitrate();
        if (mEditData.getRequestInfo().isLimitMode()) {
            if ("qcif".equalsIgnoreCase(mEditData.getRequestInfo().getOutputSelectedResolution())) {
                totalBitrate = 140800;
            } else if ("qvga".equalsIgnoreCase(mEditData.getRequestInfo().getOutputSelectedResolution())) {
                totalBitrate = 268800;
            } else if ("vga".equalsIgnoreCase(mEditData.getRequestInfo().getOutputSelectedResolution())) {
                totalBitrate = 524800;
            }
        }
        VInternalLog.d(TAG, "estimate bitrate:" + totalBitrate);
        setEstimateSize(VEUtils.getEstimateSizeMByte(duration, totalBitrate), mEstTrimSizeTextView);
        StringBuffer talkbackStr = null;

        if (getActivity() != null) {

            talkbackStr = setEstimateTime(duration, isTalkback, mEstTrimTimeTextView);
            mEstTrimTextLayout.setContentDescription(getString(R.string.talkback_edited_version) + mEstTrimSizeTextView.getText() + ", "
                    + talkbackStr + ", " + mEstTrimResoltuionTextView.getText());
        }
    }

    /**
     * Writes the size as a whole number followed by the localized short megabyte unit, for example
     * 12 becomes "12" plus the unit.
     */
    private void setEstimateSize(int size, TextView textview) {
        textview.setText(String.format("%d%s", size, getActivity().getString(R.string.megabyteShort)));
    }

    /**
     * Splits a millisecond duration into hours, minutes and seconds, dropping any leftover
     * milliseconds. For example 3725000 ms gives 1 h, 2 min and 5 s and shows "01:02:05", while
     * 125000 ms has no hours and shows "02:05". Returns the spoken form only when isTalkback is
     * set and an activity is attached, otherwise null.
     */
    private StringBuffer setEstimateTime(int duration, boolean isTalkback, TextView textview) {
        if (getActivity() != null) {
            final int mTrimHour = (int) TimeUnit.MILLISECONDS.toHours(duration);
            // Minutes are taken from the total minutes minus the whole hours: 62 minus 60 gives 2
            // for the example above.
            final int mTrimMinutes = (int) (TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(mTrimHour));
            // Seconds are the total seconds minus the whole minutes: 3725 minus 3720 gives 5.
            final int mTrimSeconds = (int) (TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES
                    .toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));

            if (mTrimHour > 0) {
                textview.setText(String.format("%02d:%02d:%02d", mTrimHour, mTrimMinutes, mTrimSeconds));
            } else {
                textview.setText(String.format("%02d:%02d", mTrimMinutes, mTrimSeconds));
            }

            if (isTalkback) {
                StringBuffer sb = new StringBuffer();
                String mHour = getResources().getString(R.string.dialog_file_info_hour);
                String mMinutes = getResources().getString(R.string.timer_minute);
                String mSeconds = getResources().getString(R.string.sp_SECOND_NORMAL);

                String sHour = "";
                String sMinutes = "";
                String sSeconds = "";

                // Zero parts are left out of the spoken form, so 125000 ms reads as minutes and
                // seconds only, and a zero duration gives an empty buffer.
                if (mTrimHour != 0) {
                    sHour = String.format(Locale.getDefault(), "%d", mTrimHour);
                    sb.append(sHour);
                    sb.append(mHour);
                }
                if (mTrimMinutes != 0) {
                    sMinutes = String.format(Locale.getDefault(), "%d", mTrimMinutes);
                    sb.append(sMinutes);
                    sb.append(mMinutes);
                }
                if (mTrimSeconds != 0) {
                    sSeconds = String.format(Locale.getDefault(), "%d", mTrimSeconds);
                    sb.append(sSeconds);
                    sb.append(mSeconds);
                }
                textview.setContentDescription(sb);
                VInternalLog.d(TAG, "update talkback string buffer : " + sb);
                return sb;
            }
        }
        return null;
    }

    /**
     * Records the focused area in the edit data first, so the next setViews restores the same
     * focus, then shows it on the trim bar.
     */
    public void setFocus(int focusPosition) {
        mEditData.getTrimBarInfo().setFocusedArea(focusPosition);
        mPinchScrollView.setFocus(focusPosition);
    }

    public boolean isTrimMode() {
        return mIsTrimming;
    }

    /**
     * Stores the mode even before the view exists; it is forwarded now only if the trim bar is
     * already built.
     */
    public void setTrimMode(boolean isTrimming) {
        mIsTrimming = isTrimming;
        if (mPinchScrollView != null) {
            mPinchScrollView.setTrimMode(isTrimming);
        }
    }

    public boolean isNeedThumbnailLoading() {
        if (mPinchScrollView != null) {
            return mPinchScrollView.isNeedThumbnailLoading();
        }
        return false;
    }

    /**
     * Margins and the notch sizes depend on the current window, so they are recomputed on each
     * configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mPinchScrollView.setmargin(mIsInMultiWindow);

        if (VENotchDisplayUtils.NOTCH_DISPLAY) {
            RelativeLayout.LayoutParams tmp = (RelativeLayout.LayoutParams) mBackgroundTop.getLayoutParams();
            tmp.height = VENotchDisplayUtils.getTopBackgroundHeight(getResources()
                    .getDimensionPixelSize(R.dimen.trim_bg_top_attach), getContext());
            mBackgroundTop.setLayoutParams(tmp);
            VENotchDisplayUtils.setTranslateYforNotch(mPlayPauseBtn, getContext());
            VENotchDisplayUtils.addTopNotchPadding(mTopLayout, getContext());
        }
    }

    /**
     * Repeats the notch layout steps when multi-window mode changes; unlike onConfigurationChanged
     * it does not reset the trim bar margin.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        if (VENotchDisplayUtils.NOTCH_DISPLAY) {
            RelativeLayout.LayoutParams tmp = (RelativeLayout.LayoutParams) mBackgroundTop.getLayoutParams();
            tmp.height = VENotchDisplayUtils.getTopBackgroundHeight(getResources()
                    .getDimensionPixelSize(R.dimen.trim_bg_top_attach), getContext());
            mBackgroundTop.setLayoutParams(tmp);
            VENotchDisplayUtils.setTranslateYforNotch(mPlayPauseBtn, getContext());
            VENotchDisplayUtils.addTopNotchPadding(mTopLayout, getContext());
        }
    }

    /**
     * The thumbnail range is given to the trim bar before the thumbnails themselves.
     */
    public void setThumbnails(ArrayList<VEThumbnailData> thumbInfos, int[] rangeThumbnail) {
        if (mPinchScrollView != null) {
            mPinchScrollView.setThumbnailRange(rangeThumbnail);
            mPinchScrollView.setThumbnails(thumbInfos);
        }
    }

    public void setTrimStartPos(int trimStartPos) {
        if (mPinchScrollView != null) {
            mPinchScrollView.setTrimStartPos(trimStartPos);
        }
    }

    public void setTrimEndPos(int trimEndPos) {
        if (mPinchScrollView != null) {
            mPinchScrollView.setTrimEndPos(trimEndPos);
        }
    }

    public void setTrimPlayPos(int trimPlayPos) {
        if (mPinchScrollView != null) {
            mPinchScrollView.setTrimPlayPos(trimPlayPos);
        }
    }

    /**
     * Rebuilds only the trim bar from the new data; unlike setViews it does not reset listeners,
     * focus or estimates.
     */
    public void setupViews(VEEditData data) {
        mEditData = data;
        mPinchScrollView.setupTrimBar(mEditData);
    }

    /**
     * Unlike the null-guarded forwarders above, this and removeAllThumbnail need the view to exist
     * already.
     */
    public void setTrimBarClear(int[] rangeThumbnail) {
        mPinchScrollView.setTrimBarClear(rangeThumbnail);
    }

    public void removeAllThumbnail() {
        mPinchScrollView.removeAllThumbnail();
    }

    /**
     * Only records isTrimming as the expand-mode flag; the other arguments have no effect in this
     * class.
     */
    public void setExpand(boolean isTrimming, int focusedThumb, ArrayList<VEThumbnailData> ThumbnailInfos, VETrimSeekBar.Thumb touchedThumb, int[] rangeThumbnail) {
        mIsExpandMode = isTrimming;
    }

    @Override
    public void onDestroyView() {
        // The trim bar releases its resources before the base class tears down the view.
        mPinchScrollView.doRecycle();
        super.onDestroyView();
    }

    public void setTrimBarEnabled(boolean isTrimBarEnabled) {
        if (mPinchScrollView != null) {
            mPinchScrollView.setTrimBarEnabled(isTrimBarEnabled);
        }
    }

    /**
     * Stores the raw play position in the edit data, but the trim bar is shown a clamped one: a
     * position on or beyond either trim edge snaps to the start. With start 2000 and end 12000,
     * 12000 is shown as 2000 while 5000 is shown as is.
     */
    public void notifyTimeChange(int currentPos) {
        mEditData.getTrimBarInfo().setTrimPlayPos(currentPos);
        int mFrontSlidePos = mEditData.getTrimBarInfo().getTrimStartPos();
        int mRearSlidePos = mEditData.getTrimBarInfo().getTrimEndPos();

        if ((currentPos <= mFrontSlidePos) || (currentPos >= mRearSlidePos)) currentPos = mFrontSlidePos;

        setTrimPlayPos(currentPos);
    }

    public void setTrimPreviewShow(boolean isTrimPreviewMode, boolean isTrimMode) {
        if (mPinchScrollView != null) {
            mPinchScrollView.setTrimPreviewShow(isTrimPreviewMode, isTrimMode);
        }
    }

    public void doTrimAnimation(Animation.AnimationListener listener, boolean isExpansion) {
        if (mPinchScrollView != null) {
            mPinchScrollView.doTrimAnimation(listener, isExpansion);
        }
    }

    /**
     * Does nothing in this class.
     */
    public void refreshButtonEnabled() {
        return;
    }

    /**
     * Does nothing in this class.
     */
    public void setDeleteButtonEnabled(boolean enabled) {
        return;
    }

    /**
     * Toggles only when the requested state differs; if an animation is already running,
     * toggleCleanView ignores the call and the request is dropped.
     */
    public void setCleanView(boolean toCleanView) {
        if (mIsCleanView != toCleanView) {
            toggleCleanView();
        }
    }

    /**
     * Hiding moves the top bars up and the bottom bars down by their own height over 300 ms and
     * hides the play button at once. Showing does the reverse and brings the play button back only
     * at the end. Each animation object is shared by the background and layout on the same side.
     */
    public void toggleCleanView() {
        VInternalLog.d(TAG, "mIsAnimationShowing:" + mIsAnimationShowing + ", mIsCleanView:" + mIsCleanView);
        if (mIsAnimationShowing) return;
        mIsAnimationShowing = true;
        if (!mIsCleanView) {
            TranslateAnimation slideup = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
            TranslateAnimation slidedown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
            slideup.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // A TranslateAnimation does not keep its end position, so the bars are made
                    // invisible here, or they would jump back on screen when it ends.
                    mBackgroundTop.setVisibility(View.INVISIBLE);
                    mTopLayout.setVisibility(View.INVISIBLE);

                    mBackgroundBottom.setVisibility(View.INVISIBLE);
                    mBottomLayout.setVisibility(View.INVISIBLE);

                    mIsCleanView = true;
                    mIsAnimationShowing = false;
                }
            });
            // Both animations run for the same 300 ms, which is why only slideup carries the
            // listener that updates the flags.
            slideup.setDuration(300);
            slidedown.setDuration(300);
            mPlayPauseBtn.setVisibility(View.INVISIBLE);
            mBackgroundBottom.startAnimation(slidedown);
            mBottomLayout.startAnimation(slidedown);
            mBackgroundTop.startAnimation(slideup);
            mTopLayout.startAnimation(slideup);
        } else {
            TranslateAnimation slideup = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
            TranslateAnimation slidedown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
            slideup.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    mIsCleanView = false;
                    mIsAnimationShowing = false;
                    mPlayPauseBtn.setVisibility(View.VISIBLE);
                }
            });

            slideup.setDuration(300);
            slidedown.setDuration(300);
            // The bars are made visible before they animate, starting one full height off screen
            // and sliding back to their place.
            mBackgroundTop.setVisibility(View.VISIBLE);
            mTopLayout.setVisibility(View.VISIBLE);
            mBackgroundBottom.setVisibility(View.VISIBLE);
            mBottomLayout.setVisibility(View.VISIBLE);
            mBackgroundBottom.startAnimation(slideup);
            mBottomLayout.startAnimation(slideup);
            mBackgroundTop.startAnimation(slidedown);
            mTopLayout.startAnimation(slidedown);
        }
    }

    /**
     * Guards against a null button, since mPlayPauseBtn is only set once initViews has run.
     */
    public void setPlayButtonVisible(int visibility) {
        if (mPlayPauseBtn != null) {
            mPlayPauseBtn.setVisibility(visibility);
        }
    }
}
