/*
 * A fragment panel that shows the chosen soundtrack's name and two 0–100 volume bars, one for the
 * background music and one for the recorded video's own sound. onCreateView inflates the layout,
 * findViews caches the views, and init sets up the bars and listeners. Every progress change
 * reports both values to the host callback. Releasing a thumb sends only the enabled bars' values
 * through applyVolume. The host pushes state back through setBGMVolumePopupVisibility and
 * setBGMVolumeSeekbarProgress. setLayout arranges the bars side by side in full-window landscape
 * and stacks them otherwise, and runs again on configuration changes, multi-window changes and
 * resume.
 */
package com.lge.videostudio.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.TextViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lge.videostudio.R;
import com.lge.videostudio.bgm.VEBGMData;
import com.lge.videostudio.engine.data.VEEditData;
import com.lge.videostudio.util.VESettings;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;

public class VESoundtrackFragment extends VEBaseFragment {

    private static final String TAG = "VESoundtrackFragment";
    /**
     * Thumb alpha for an enabled bar: fully opaque.
     */
    private static final int ALPHA_SEEKBAR_ENABLED = 255;
    /**
     * Thumb alpha for a disabled bar: fully transparent, so the thumb is hidden rather than
     * greyed.
     */
    private static final int ALPHA_SEEKBAR_DISABLED = 0;

    private static final String ORIGINAL_BGM_INFO = "original_bgm_info";

    private RelativeLayout mSoundtrackLayout;
    private LinearLayout mBGMNameLayout;
    private ImageView mBGMNameIcon;
    private ImageView mBGMMoreIcon;
    private TextView mBGMNameText;
    private LinearLayout mBGMSelectButton;

    private RelativeLayout mSpaceStart;
    private RelativeLayout mSpaceCenter;
    private RelativeLayout mSpaceEnd;
    private LinearLayout mBGMVolumeArea;
    private LinearLayout mVideoVolumeArea;

    private TextView mBGMVolumeTextView;
    private SeekBar mBGMVolumeSeekbar;
    private TextView mVideoVolumeTextView;
    private SeekBar mRecordedVolumeSeekbar;
    private LinearLayout mVolumeLayout;
    private RelativeLayout mBGMVolumeSeekbarLayout;
    private RelativeLayout mVideoVolumeSeekbarLayout;

    /**
     * Written into the saved state under ORIGINAL_BGM_INFO; clearOriginalBGMData is the only shown
     * code that assigns it.
     */
    private VEBGMData mOriginalBGMData = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            VLog.d(TAG, "getEditdata");
            // The edit data comes from the "EditData" argument and is read later for the
            // soundtrack name. Without arguments the field keeps whatever value the base class
            // holds.
            mEditData = (VEEditData) getArguments().getParcelable("EditData");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        VLog.d(TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        VLog.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_soundtrack,
                container, false);
        // The view lookups and init run only when the inflated root is a ViewGroup; otherwise
        // every view field stays null.
        if (view instanceof ViewGroup) {
            findViews((ViewGroup) view);
            init();
        }
        return view;
    }

    private void findViews(ViewGroup container) {
        mSoundtrackLayout = (RelativeLayout) container
                .findViewById(R.id.soundtrack_layout);
        mBGMNameLayout = (LinearLayout) container
                .findViewById(R.id.bgm_name_layout);
        mBGMSelectButton = (LinearLayout) container
                .findViewById(R.id.bgm_select_button);
        mBGMNameText = (TextView) container
                .findViewById(R.id.bgm_name_text);
        // On tablets the name text gets the tablet text style; phones keep the style from the
        // layout.
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mBGMNameText, R.style.bgm_title_text_t);
        }
        mBGMNameIcon = (ImageView) container
                .findViewById(R.id.bgm_name_icon);
        mBGMMoreIcon = (ImageView) container
                .findViewById(R.id.bgm_select_more_icon);

        mVolumeLayout = (LinearLayout) container
                .findViewById(R.id.volume_layout);

        mSpaceStart = (RelativeLayout) container
                .findViewById(R.id.space_start);
        mSpaceCenter = (RelativeLayout) container
                .findViewById(R.id.space_center);
        mSpaceEnd = (RelativeLayout) container
                .findViewById(R.id.space_end);

        mBGMVolumeArea = (LinearLayout) container
                .findViewById(R.id.bgm_volume_seek_area);
        mVideoVolumeArea = (LinearLayout) container
                .findViewById(R.id.video_volume_seek_area);

        mBGMVolumeSeekbarLayout = (RelativeLayout) container
                .findViewById(R.id.bgm_volume_seekbar_layout);
        mVideoVolumeSeekbarLayout = (RelativeLayout) container
                .findViewById(R.id.video_volume_seekbar_layout);

        mBGMVolumeSeekbar = (SeekBar) container
                .findViewById(R.id.bgm_volume_seekbar);
        mRecordedVolumeSeekbar = (SeekBar) container
                .findViewById(R.id.recorded_volume_seekbar);

        mBGMVolumeTextView = (TextView) container.findViewById(R.id.bgm_volume_textview);
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mBGMVolumeTextView, R.style.bgm_volume_text_t);
        }
        mVideoVolumeTextView = (TextView) container.findViewById(R.id.video_volume_textview);
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mVideoVolumeTextView, R.style.bgm_volume_text_t);
        }
    }

    private void init() {
        // In right-to-left layouts the "more" arrow is turned 180 degrees so it points in the
        // reading direction.
        if (VEUtils.isRTL()) {
            mBGMMoreIcon.setRotation(180f);
        }
        // The layout is applied before the bars are configured, at a point where the views have
        // not been measured yet (see the portrait branch of setLayout).
        setLayout();

        // Both bars run from 0 to 100 and start at full volume.
        mBGMVolumeSeekbar.setMax(100);
        mRecordedVolumeSeekbar.setMax(100);
        // The start values are set before any listener is attached, so they produce no volume
        // callbacks.
        mBGMVolumeSeekbar.setProgress(100);
        mRecordedVolumeSeekbar.setProgress(100);

        mCallback.onSoundtrackButtonClicked();

        mBGMVolumeSeekbar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // On release, the enabled bars' values are applied first, then the host
                        // refreshes its save button.
                        applyVolume();
                        mCallback.onRefershSaveButtonByStyleView();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                            int progress, boolean fromUser) {
                        // Arguments go in the order (recorded, BGM), so this bar passes the other
                        // bar's progress first. Dragging BGM to 40 while video sits at 70 calls
                        // onBGMVolumeChanged(70, 40). fromUser is ignored, so setProgress calls
                        // from code fire this too.
                        mCallback.onBGMVolumeChanged(mRecordedVolumeSeekbar.getProgress(), progress);
                    }
                });
        mRecordedVolumeSeekbar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        applyVolume();
                        mCallback.onRefershSaveButtonByStyleView();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                            int progress, boolean fromUser) {
                        // Same (recorded, BGM) order, with this bar's own progress first.
                        mCallback.onBGMVolumeChanged(progress, mBGMVolumeSeekbar.getProgress());
                    }
                });
        // The click listener acts only on the select button's id.
        mBGMSelectButton.setOnClickListener(mClickListener);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        VLog.d(TAG, "onMultiWindowModeChanged: " + isInMultiWindowMode);
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Multi-window mode changes the landscape test in setLayout, so the layout is rebuilt.
        setLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayout();
    }

    /**
     * In full-window landscape, mVolumeLayout goes horizontal with spacer weights 1 : 2.1 : 1
     * (start : center : end). Each volume area wraps its content, and each bar's container gets
     * the fixed seekbar width. Otherwise mVolumeLayout goes vertical, the spacers get fixed
     * heights from dimens, and each volume area fills the width.
     */
    private void setLayout() {
        VLog.d(TAG);
        LinearLayout.LayoutParams layoutParams = null;

        if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) && !mIsInMultiWindow) {
            // Layout
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) mSoundtrackLayout.getLayoutParams();
            // The existing params object is edited in place; the new height takes effect when the
            // view is next laid out.
            params.height = getResources()
                    .getDimensionPixelSize(R.dimen.soundtrack_height_land);

            mBGMNameLayout.setPadding(0,
                    getResources().
                            getDimensionPixelSize(R.dimen.soundtrack_name_top_margin_land),
                    0,
                    getResources().
                            getDimensionPixelSize(R.dimen.soundtrack_name_bottom_margin_land));
            // In landscape the name may be as wide as two seekbars.
            mBGMNameText.setMaxWidth(getResources().
                    getDimensionPixelSize(R.dimen.soundtrack_volume_seekbar_width) * 2);

            mVolumeLayout.setOrientation(LinearLayout.HORIZONTAL);
            layoutParams = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            // mSpaceStart and mSpaceEnd share one LayoutParams object, so a later change to one
            // would also change the other.
            mSpaceStart.setLayoutParams(layoutParams);
            mSpaceEnd.setLayoutParams(layoutParams);
            layoutParams = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 2.1f);
            mSpaceCenter.setLayoutParams(layoutParams);

            layoutParams = (LinearLayout.LayoutParams)mBGMVolumeArea.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams = (LinearLayout.LayoutParams)mVideoVolumeArea.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            mBGMVolumeSeekbarLayout.getLayoutParams().width =
                    getResources().getDimensionPixelSize(R.dimen.soundtrack_volume_seekbar_width);
            mVideoVolumeSeekbarLayout.getLayoutParams().width =
                    getResources().getDimensionPixelSize(R.dimen.soundtrack_volume_seekbar_width);
        } else {
            // Layout
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) mSoundtrackLayout.getLayoutParams();
            params.height = getResources()
                    .getDimensionPixelSize(R.dimen.soundtrack_height_port);

            mBGMNameLayout.setPadding(0,
                    getResources().getDimensionPixelSize(R.dimen.soundtrack_name_top_margin_port),
                    0,
                    0);
            // In portrait the name fits within one seekbar width minus both icons and the label's
            // start padding. Measured widths are 0 before the first measure pass, so on the call
            // from init only the padding is subtracted.
            mBGMNameText.setMaxWidth(getResources().
                    getDimensionPixelSize(R.dimen.soundtrack_volume_seekbar_width) -
                    mBGMNameIcon.getMeasuredWidth() - mBGMMoreIcon.getMeasuredWidth() -
                    mBGMVolumeTextView.getPaddingStart());

            mVolumeLayout.setOrientation(LinearLayout.VERTICAL);
            layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    getResources().
                            getDimensionPixelSize(R.dimen.soundtrack_volume_top_margin));
            mSpaceStart.setLayoutParams(layoutParams);
            layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    getResources().
                            getDimensionPixelSize(R.dimen.soundtrack_volume_center_margin));
            mSpaceCenter.setLayoutParams(layoutParams);
            layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    getResources().
                            getDimensionPixelSize(R.dimen.soundtrack_volume_bottom_margin));
            mSpaceEnd.setLayoutParams(layoutParams);

            layoutParams = (LinearLayout.LayoutParams)mBGMVolumeArea.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams = (LinearLayout.LayoutParams)mVideoVolumeArea.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            mBGMVolumeSeekbarLayout.getLayoutParams().width =
                    getResources().getDimensionPixelSize(R.dimen.soundtrack_volume_seekbar_width);
            mVideoVolumeSeekbarLayout.getLayoutParams().width =
                    getResources().getDimensionPixelSize(R.dimen.soundtrack_volume_seekbar_width);
        }
    }

    /**
     * Called by the host to show which sound sources exist. It returns early until the views have
     * been found. For each source: an enabled bar shows the given volume, except that a bar that
     * was disabled resets to 100 instead. A missing source shows a "no sound" label, progress 0, a
     * disabled bar and a hidden thumb. The method also sets the D-pad focus chain.
     */
    public void setBGMVolumePopupVisibility(boolean recVideoEnabled, boolean bgmEnabled,
                                            int recordedVolume, int bgmVolume) {
        VLog.d(TAG, "recordedEnable:" + recVideoEnabled + ", bgmEnable:" + bgmEnabled +
                ", recordedVolume: " + recordedVolume + ", bgmVolume: " + bgmVolume);

        if (mVideoVolumeTextView == null || mBGMVolumeTextView == null ||
                mRecordedVolumeSeekbar== null || mBGMVolumeSeekbar == null) {
            return;
        }

        // button text
        if (recVideoEnabled) {
            mVideoVolumeTextView.setText(R.string.vs_video_volume);
            // A bar that was disabled, such as after a source was missing, restarts at 100. For
            // example, with the bar disabled and recordedVolume 30, it shows 100.
            if(!mRecordedVolumeSeekbar.isEnabled()) {
                mRecordedVolumeSeekbar.setProgress(100);
            } else {
                mRecordedVolumeSeekbar.setProgress(recordedVolume);
            }
            mRecordedVolumeSeekbar.setEnabled(true);
            mRecordedVolumeSeekbar.getThumb().setAlpha(ALPHA_SEEKBAR_ENABLED);
        } else {
            mVideoVolumeTextView.setText(R.string.vs_no_video_sound);
            // Progress is set to 0 while the bar is still enabled, so the listener reports 0 to
            // the host.
            mRecordedVolumeSeekbar.setProgress(0);
            mRecordedVolumeSeekbar.setEnabled(false);
            mRecordedVolumeSeekbar.getThumb().setAlpha(ALPHA_SEEKBAR_DISABLED);
        }
        if (bgmEnabled) {
            // When BGM is enabled, this assumes the edit data holds BGM info with a name.
            mBGMNameText.setText(mEditData.getBgmInfo().getBgmName());
            // The talkback label is built from the displayed name plus the button's role text.
            String talkbackForSoundtrack = String.format(
                    getString(R.string.talkback_for_soundtrack),
                    mBGMNameText.getText().toString());
            mBGMSelectButton.setContentDescription(
                    talkbackForSoundtrack + ", " + getActivity().getResources()
                            .getString(R.string.talkback_soundtrack_button));
            mBGMVolumeTextView.setText(R.string.vs_soundtrack_volume);
            if(!mBGMVolumeSeekbar.isEnabled()) {
                mBGMVolumeSeekbar.setProgress(100);
            } else {
                mBGMVolumeSeekbar.setProgress(bgmVolume);
            }
            mBGMVolumeSeekbar.setEnabled(true);
            mBGMVolumeSeekbar.getThumb().setAlpha(ALPHA_SEEKBAR_ENABLED);
        } else {
            mBGMNameText.setText(R.string.vs_no_soundtrack);
            mBGMSelectButton.setContentDescription(
                    getActivity().getResources().getString(R.string.vs_no_soundtrack) +
                    ", " + getActivity().getResources()
                    .getString(R.string.talkback_soundtrack_button));
            mBGMVolumeTextView.setText(R.string.vs_no_soundtrack);
            mBGMVolumeSeekbar.setProgress(0);
            mBGMVolumeSeekbar.setEnabled(false);
            mBGMVolumeSeekbar.getThumb().setAlpha(ALPHA_SEEKBAR_DISABLED);
        }
        // Down-focus goes from the select button to the BGM bar, then to the video bar, then to
        // the play button, skipping any bar whose source is missing.
        if (bgmEnabled) {
            mBGMSelectButton.setNextFocusDownId(R.id.bgm_volume_seekbar);
            if (recVideoEnabled) {
                mBGMVolumeSeekbar.setNextFocusDownId(R.id.recorded_volume_seekbar);
            } else {
                mBGMVolumeSeekbar.setNextFocusDownId(R.id.play_button);
            }
        } else {
            if (recVideoEnabled) {
                mBGMSelectButton.setNextFocusDownId(R.id.recorded_volume_seekbar);
            } else {
                mBGMSelectButton.setNextFocusDownId(R.id.play_button);
            }
        }
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            VLog.d(TAG, "onClick : " + v.getId());
            if (v.getId() == R.id.bgm_select_button) {
                mCallback.onBGMIconClicked();
            }
        }
    };

    /**
     * The host sets the BGM level here. A disabled bar is first re-enabled, with its label and
     * thumb restored. The setProgress call fires onBGMVolumeChanged through the bar's listener.
     */
    public void setBGMVolumeSeekbarProgress(int progress) {
        VLog.d(TAG, "setBGMVolumeSeekbarProgress: " + progress);
        if (!mBGMVolumeSeekbar.isEnabled()) {
            mBGMVolumeTextView.setText(R.string.vs_soundtrack_volume);
            mBGMVolumeSeekbar.setEnabled(true);
            mBGMVolumeSeekbar.getThumb().setAlpha(ALPHA_SEEKBAR_ENABLED);
        }
        mBGMVolumeSeekbar.setProgress(progress);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        VLog.d(TAG);
    }

    @Override
    public void onResume() {
        // On every resume, the host refreshes the save button, the layout is re-applied, and the
        // host is notified twice before the framework resume runs.
        mCallback.onRefershSaveButtonByStyleView();
        setLayout();
        mCallback.onIsCustomMusicFileExists();
        mCallback.onSoundtrackButtonClicked();
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        VLog.d(TAG);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The value may be null; it is stored under the ORIGINAL_BGM_INFO key.
        outState.putParcelable(ORIGINAL_BGM_INFO, mOriginalBGMData);
        super.onSaveInstanceState(outState);
    }

    /**
     * A disabled bar contributes 0 whatever its progress. With video disabled and BGM at 60, the
     * host gets onBGMVolumeApply(0, 60).
     */
    private void applyVolume() {
        int recordedVolumeProgress = 0;
        int bgmVolumeProgress = 0;
        if (mRecordedVolumeSeekbar.isEnabled()) {
            recordedVolumeProgress = mRecordedVolumeSeekbar.getProgress();
        }
        if (mBGMVolumeSeekbar.isEnabled()) {
            bgmVolumeProgress = mBGMVolumeSeekbar.getProgress();
        }

        mCallback.onBGMVolumeApply(recordedVolumeProgress, bgmVolumeProgress);
    }

    public void clearOriginalBGMData() {
        // After this call the saved state stores null under ORIGINAL_BGM_INFO.
        mOriginalBGMData = null;
    }
}
