/*
 * Runs a playback overlay with a top bar (back and library buttons) and a bottom bar (play/pause
 * button, seek bar, current and total time labels). The host passes edit data and a preview flag
 * to the constructor. onCreateView binds the views, wires the listeners and applies the layout for
 * the current orientation, and onConfigurationChanged and onMultiWindowModeChanged apply it again.
 * The host pushes playback state in through setPlayPauseButton and notifyTimeChange, and user
 * input goes out through mCallback: seeks, thumb down and up, play/pause and fragment switch. The
 * clean-view flag is shared by the constructor, setLayout and the slide animations, and it decides
 * whether the two bars are shown.
 */
package com.lge.videostudio.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.TextViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lge.videostudio.R;
import com.lge.videostudio.engine.VEEngineBase;
import com.lge.videostudio.engine.data.VEEditData;
import com.lge.videostudio.iface.VEConstants;
import com.lge.videostudio.util.VENotchDisplayUtils;
import com.lge.videostudio.util.VESettings;
import com.lge.videostudio.util.VETalkbackUtils;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;

public class VEMemoriesPlayFragment extends VEBaseFragment {
    public static final String TAG = "VEMemoriesPlayFragment";

    private ImageButton  mBackBtn;
    private ImageButton  mPlayPauseButton;
    private ImageButton  mStyleBtn;
    private RelativeLayout mMemoriesTopLayout;
    private RelativeLayout mMemoriesBottomLayout;
    private RelativeLayout mButtonLayout;
    private RelativeLayout mTimeLayout;
    private SeekBar  mMemoriesSeekbar;
    private TextView mCurrentTime;
    private TextView mTotalTime;

    private int mUiVisibility = View.INVISIBLE;
    /**
     * Set when a hide or show slide starts and cleared in that slide's end callback;
     * toggleCleanView returns early while it is set, so a toggle during a running slide is
     * ignored.
     */
    private boolean mIsAnimationShowing = false;
    /**
     * True while both bars are hidden. Only the end callback of a slide changes it, so during a
     * slide it still holds the state from before the toggle.
     */
    private boolean mIsCleanView = false;

    public VEMemoriesPlayFragment() {

    }
    /**
     * In preview mode the bars start visible; otherwise the fragment starts clean and setLayout
     * leaves the bars at whatever visibility the inflated layout gives them.
     */
    public VEMemoriesPlayFragment(VEEditData ved, boolean forPreviewMode) {
        mEditData = ved;
        mIsCleanView = !forPreviewMode;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        VLog.d(TAG);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        VLog.d(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_memories, container, false);
        // Views are bound and init and setLayout run only for a ViewGroup root; init reads
        // mEditData and mCallback, so both must already be set by this point.
        if (rootView instanceof ViewGroup) {
            findViews((ViewGroup) rootView);
            init();
            setLayout(getResources().getConfiguration());
        }
        return rootView;
    }
    private  void findViews(ViewGroup rootView) {
        mMemoriesTopLayout = rootView.findViewById(R.id.memories_top_layout);
        mBackBtn = rootView.findViewById(R.id.memories_back_button);
        mStyleBtn = rootView.findViewById(R.id.memories_library_button);
        mMemoriesBottomLayout = rootView.findViewById(R.id.memories_bottom_layout);
        mPlayPauseButton = rootView.findViewById(R.id.play_button);
        mMemoriesSeekbar = rootView.findViewById(R.id.play_seekbar);
        mTimeLayout = rootView.findViewById(R.id.play_time_layout);
        mCurrentTime = rootView.findViewById(R.id.play_current_time_textview);
        // Tablets get a separate text style for both time labels.
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mCurrentTime, R.style.style_seekbar_time_text_t);
        }
        mTotalTime = rootView.findViewById(R.id.play_total_time_textview);
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mTotalTime, R.style.style_seekbar_time_text_t);
        }
        mButtonLayout = rootView.findViewById(R.id.button_layout);
    }
    private void init() {
        mBackBtn.setOnClickListener(mClickListener);
        mStyleBtn.setOnClickListener(mClickListener);
        mPlayPauseButton.setOnClickListener(mClickListener);

        // The seek bar range is the raw clip total, while the label shows that total after
        // mCallback.onChangePositionToTime; the setTimeText call below overwrites the text set
        // here.
        mTotalTime.setText(VEUtils.timeToString(mEditData.getClipInfo().getTotalTime(), false));
        mMemoriesSeekbar.setMax(mEditData.getClipInfo().getTotalTime());
        int realTime = mCallback.onChangePositionToTime(mEditData.getClipInfo().getTotalTime());
        VEUtils.setTimeText(getContext(), realTime, true, mTotalTime);
        VEUtils.setTimeText(getContext(), 0, true, mCurrentTime);
        mMemoriesSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Records every progress change, from the user or from setProgress, so the
            // announcement on release uses the position where the thumb ended, in seek-bar units
            // rather than converted time.
            int lastProgress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; progress set by notifyTimeChange skips this branch, so a
                // time update from the host does not loop back into a seek.
                if (fromUser && mCallback != null) {
                    VLog.d(TAG, "progress = " + progress);
                    mCallback.onVideoSeek(progress);
                    VEUtils.setTimeText(getContext(), mCallback.onChangePositionToTime(progress), true, mCurrentTime);
                }
                lastProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                VLog.d(TAG, "onStartTrackingTouch");
                mCallback.onSeekbarThumbDown();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                VLog.d(TAG, "onStopTrackingTouch");
                mCallback.onSeekbarThumbUp();
                // The announcement runs only when the callback, the clip info and a context are
                // all present.
                if (mCallback != null && mEditData != null && mEditData.getClipInfo() != null && getContext() != null) {
                    VETalkbackUtils.announceSeekTime(mMemoriesSeekbar, lastProgress, getContext().getApplicationContext());
                }
            }
        });

        Drawable drawable = getResources().getDrawable(R.drawable.ic_back, null);
        // Auto-mirroring flips the back arrow in right-to-left layouts.
        drawable.setAutoMirrored(true);
        mBackBtn.setImageDrawable(drawable);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Resyncs the current-time label to the trim bar's play position on return; the seek bar's
        // progress is not changed here.
        if (mCurrentTime != null && mCallback != null) {
            int realTime = mCallback.onChangePositionToTime(mEditData.getTrimBarInfo().getTrimPlayPos());
            VEUtils.setTimeText(getContext(), realTime, true, mCurrentTime);
        }
        VLog.d(TAG);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayout(newConfig);
    }
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        setLayout(getResources().getConfiguration());
    }
    /**
     * Landscape outside multi-window uses the _land dimensions; portrait, or any multi-window
     * mode, uses _port. For example, a landscape phone in split screen takes the portrait branch.
     */
    private void setLayout(Configuration config) {
        RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) mMemoriesTopLayout.getLayoutParams();
        RelativeLayout.LayoutParams timeLayoutParams =
        (RelativeLayout.LayoutParams) mTimeLayout.getLayoutParams();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE && !mIsInMultiWindow) {
                topParams.height = getResources().getDimensionPixelSize(R.dimen.memories_top_height_land);
                // The side margin goes on the start edge of the bottom bar: the right padding in
                // RTL, the left padding otherwise.
                if (VEUtils.isRTL()) {
                    mMemoriesBottomLayout.setPadding(0, 0,
                            getResources().getDimensionPixelSize(R.dimen.style_play_margin_side_land), 0);
                } else {
                    mMemoriesBottomLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.style_play_margin_side_land), 0, 0, 0);
                }
                timeLayoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.style_play_margin_side_land);
                // The seek bar gets the seek-bar spacing on its left and the side margin on its
                // right, in both orientations.
                mMemoriesSeekbar.setPadding(getResources().getDimensionPixelSize(R.dimen.style_play_seekbar_space), 0, getResources().getDimensionPixelSize(R.dimen.style_play_margin_side_land), 0);
        } else {
            topParams.height = getResources().getDimensionPixelSize(R.dimen.memories_top_height_port);
                if (VEUtils.isRTL()) {
                    mMemoriesBottomLayout.setPadding(0, 0,
                            getResources().getDimensionPixelSize(R.dimen.style_play_margin_side_port), 0);
                } else {
                    mMemoriesBottomLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.style_play_margin_side_port), 0, 0, 0);
                }
            timeLayoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.style_play_margin_side_port);
            mMemoriesSeekbar.setPadding(getResources().getDimensionPixelSize(R.dimen.style_play_seekbar_space), 0, getResources().getDimensionPixelSize(R.dimen.style_play_margin_side_port), 0);
        }
        // When addTopNotchPadding reports that it added padding, the top bar wraps its content so
        // the padding adds to its height, and the button row stops being vertically centred. In
        // the other case the rule is added back, so a later pass without notch padding restores
        // the centring.
        if (VENotchDisplayUtils.NOTCH_DISPLAY) {
            RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) mButtonLayout.getLayoutParams();
            if (VENotchDisplayUtils.addTopNotchPadding(mMemoriesTopLayout, getContext())) {
                topParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                buttonParams.removeRule(RelativeLayout.CENTER_VERTICAL);
            } else {
                buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
            }
            mButtonLayout.setLayoutParams(buttonParams);
        }
        // Setting the params again makes the views pick up the height and margin changes made
        // above.
        mMemoriesTopLayout.setLayoutParams(topParams);
        mTimeLayout.setLayoutParams(timeLayoutParams);

        // This only shows the bars; in clean view it leaves them as they are and does not hide
        // them.
        if (!mIsCleanView) {
            mMemoriesTopLayout.setVisibility(View.VISIBLE);
            mMemoriesBottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns early before the views exist or once the fragment is detached, because resources are
     * needed below.
     */
    public void setPlayPauseButton(VEEngineBase.PLAY_STATE playState) {
        if (mPlayPauseButton == null || !isAdded() || this.getActivity() == null) {
            return;
        }
        String desiredText = "";
        if (VEEngineBase.PLAY_STATE.PLAY.equals(playState)) {
            desiredText = getResources().getString(R.string.pause);
        } else {
            desiredText = getResources().getString(R.string.play);
        }
        // The content description records which icon is showing. For example, with the description
        // "Play" and state PLAY, the target is "Pause", so the play-to-pause animation starts; a
        // second PLAY call then matches and leaves the icon alone.
        if (!mPlayPauseButton.getContentDescription().toString().equalsIgnoreCase(desiredText)) {
            AnimatedVectorDrawable animatedVectorDrawable;
            if (VEEngineBase.PLAY_STATE.PLAY.equals(playState)) {
                animatedVectorDrawable = (AnimatedVectorDrawable) getResources()
                        .getDrawable(R.drawable.avd_play_to_pause_library, null);
            } else {
                animatedVectorDrawable = (AnimatedVectorDrawable) getResources()
                        .getDrawable(R.drawable.avd_pause_to_play_library, null);
            }
            VLog.d(TAG, "Not same icon. Trigger animation");
            animatedVectorDrawable.start();
            mPlayPauseButton.setImageDrawable(animatedVectorDrawable);
        }
        // Updated even when nothing changed, so the next call compares against the current state.
        mPlayPauseButton.setContentDescription(desiredText);
    }

    /**
     * realTime is shown as text as given, while playTime is a raw position fed to the seek bar.
     */
    public void notifyTimeChange(int realTime, int playTime) {
        if (mCurrentTime != null) {
            VLog.d(TAG, "notifyTimeChange : " + realTime + " / " + playTime);
            VEUtils.setTimeText(getContext(), realTime, true, mCurrentTime);

            if (mMemoriesSeekbar != null)
                mMemoriesSeekbar.setProgress(playTime);
        } else {
            VLog.d(TAG, "mCurrentTime null");
        }
    }

    /**
     * Toggles only when the requested state differs from the flag; because the flag changes at the
     * end of a slide, a call during a slide compares against the old state.
     */
    public void setCleanView(boolean isCleanView) {
        if (mIsCleanView != isCleanView) {
            toggleCleanView();
        }
    }

    public void toggleCleanView() {
        VLog.d(TAG, "toggleCleanView mIsCleanView : " + mIsCleanView + " mIsAnimationShowing : " + mIsAnimationShowing);
        if (mIsAnimationShowing) {
            return;
        }
        if (!mIsCleanView && mMemoriesTopLayout != null && mMemoriesBottomLayout != null) {
            // RELATIVE_TO_SELF -1.0 on Y moves the top bar up by its own full height, and +1.0
            // moves the bottom bar down by its height, so both leave the screen.
            final Animation topDisAppearAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f);
            final Animation bottomDisAppearAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                     Animation.RELATIVE_TO_SELF, 0.0f,
                     Animation.RELATIVE_TO_SELF, 0.0f,
                     Animation.RELATIVE_TO_SELF, 1.0f);
            // Only the top animation has a listener; both slides last 300 ms, so its end also
            // marks the end of the bottom slide.
            topDisAppearAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mIsAnimationShowing = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // A TranslateAnimation moves only the drawing, so the bars are hidden here;
                    // without this they would snap back into view.
                    mMemoriesTopLayout.setVisibility(View.INVISIBLE);
                    mMemoriesBottomLayout.setVisibility(View.INVISIBLE);
                    mIsCleanView = true;
                    mIsAnimationShowing = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            topDisAppearAnimation.setDuration(300);
            bottomDisAppearAnimation.setDuration(300);
            if (null != mMemoriesTopLayout && null != mMemoriesBottomLayout) {
                mMemoriesTopLayout.startAnimation(topDisAppearAnimation);
                mMemoriesBottomLayout.startAnimation(bottomDisAppearAnimation);
            }
        } else {
            // These slides reverse the hide: each bar starts one full height off-screen and ends
            // at its layout position.
            final Animation bottomAppearAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            final Animation topAppearAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            // The end of the bottom slide, with the same 300 ms as the top, marks the show as
            // finished.
            bottomAppearAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mIsAnimationShowing = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mIsCleanView = false;
                    mIsAnimationShowing = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            bottomAppearAnimation.setDuration(300);
            topAppearAnimation.setDuration(300);
            if (null != mMemoriesTopLayout && null != mMemoriesBottomLayout) {
                // The bars are made visible before the slides start, so the slide-in is drawn from
                // off-screen.
                mMemoriesTopLayout.setVisibility(View.VISIBLE);
                mMemoriesBottomLayout.setVisibility(View.VISIBLE);
                mMemoriesTopLayout.startAnimation(topAppearAnimation);
                mMemoriesBottomLayout.startAnimation(bottomAppearAnimation);
            }
        }
    }

    /**
     * Routes clicks by view id: back finishes the host activity, play delegates to mCallback, and
     * the library button asks for a switch to MODE_FUNCTION.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            VLog.d(TAG, "onClick: " + view.getId());
            switch (view.getId()) {
                case R.id.memories_back_button:
                    getActivity().finish();
                    break;
                case R.id.play_button:
                    mCallback.onPlayPauseButtonClicked();
                    break;
                case R.id.memories_library_button:
                    mCallback.onFragmentSwitch(VEConstants.MODE_FUNCTION);
                    break;
            }
        }
    };
}
