/*
 * Base fragment for the editor screens. It binds to the hosting activity through
 * FragmentCommunicationInterface and tracks multi-window mode. It keeps the shared VEEditData
 * across recreation and animates the play/pause button. onAttach casts the activity, records
 * multi-window state and registers the fragment with the activity. onCreate reads back the edit
 * data that onSaveInstanceState stored under the same key. onDestroyView hands the view tree to
 * VEUtils.releaseViews before the superclass tears it down.
 */
package com.lge.videostudio.videostudiointernal.fragment;

import android.app.Activity;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;

import com.lge.videostudio.R;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.videostudiointernal.VInternalLog;
import com.lge.videostudio.videostudiointernal.engine.VEEngine;
import com.lge.videostudio.videostudiointernal.engine.data.VEEditData;
import com.lge.videostudio.videostudiointernal.fragment.gadget.VETrimSeekBar;

public class VEBaseFragment extends Fragment {
    public static final String TAG = "VEBaseFragment";

    /**
     * Set by subclass constructors or restored in onCreate. It survives recreation even when the
     * fragment is rebuilt through a no-argument constructor.
     */
    protected VEEditData mEditData;
    public FragmentCommunicationInterface mCallback;

    /**
     * Subclasses assign this; while it is null, setPlayPauseButton does nothing.
     */
    protected ImageButton mPlayPauseBtn;

    /**
     * Set when attached, then kept current by onMultiWindowModeChanged.
     */
    protected boolean mIsInMultiWindow;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if(activity != null) {
            mIsInMultiWindow = activity.isInMultiWindowMode();
        }
        try {
            mCallback = (FragmentCommunicationInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }

        // Called only after the cast succeeds, so the activity is told about each attached
        // fragment instance.
        mCallback.onFragmentAttached(this);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        mIsInMultiWindow = isInMultiWindowMode;
    }

    @Override
    public void onDestroyView() {
        VInternalLog.i(TAG);
        View v = getView();
        // Runs before super.onDestroyView, while the view can still be reached through getView.
        VEUtils.releaseViews(v);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the key that onCreate checks for when restoring.
        outState.putParcelable("EditData", mEditData);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if( savedInstanceState != null ) {
            // Without a saved copy, mEditData keeps whatever a constructor set.
            if( savedInstanceState.containsKey("EditData") ) {
                mEditData = (VEEditData)savedInstanceState.get("EditData");
            }
        }
    }

    /**
     * The host activity's contract; onAttach throws if the activity does not implement it.
     */
    public interface FragmentCommunicationInterface {
        public void onFragmentAttached(VEBaseFragment fragment);

        public void onCancelClicked(int callerFragmentID);

        public void onTrimOKClicked();

        public void onPlayPauseButtonClicked();

        public void onSaveClicked();

        public void onPreviewClicked(boolean bPlayorPause);

        public void onPreviewSurfaceCreated(SurfaceHolder holder);

        public void onTrimSeekbarPlayChanged(int progress, int startthumb, float nDistPerMilliSec, boolean moveable);

        public void onTrimSeekbarStartChanged(int progress, int startthumb, int endthumb, float nDistPerMilliSec, boolean moveable);

        public void onTrimSeekbarEndChanged(int progress, int startthumb, int endthumb, float nDistPerMilliSec, boolean moveable);

        public void onTrimSeekbarRangeTouched(int msec);

        public void onTrimSeekbarRangeChanged(int progress, int startthumb, int endthumb, float nDistPerMilliSec);

        public void onTrimSeekbarLongPressed(boolean onOff, VETrimSeekBar.Thumb flag, int progress, boolean moving);

        public void onResolutionSelectButtonClicked();

        public void onTrimResetButtonClicked();

        public void onTrimCenterButtonClicked();

        public void onTrimThumbnailBarReadyToDraw();

        public void onLimitTrimSaveClicked();
    }

    /**
     * Matches the button to playStatus. PLAY gives the pause description and the play-to-pause
     * animation, and any other state gives play and the reverse animation. The content description
     * records which icon is current, so the animation starts only when the description changes.
     * For example, two PLAY calls in a row animate once, then just set the same text again. A
     * hidden fragment or a null button is skipped.
     */
    public void setPlayPauseButton(VEEngine.PLAY_STATE playStatus) {

        if(mPlayPauseBtn != null && isVisible()) {

            String playPauseDescription;
            if(VEEngine.PLAY_STATE.PLAY.equals(playStatus)) {
                playPauseDescription = getResources().getString(R.string.pause);

            } else {
                playPauseDescription = getResources().getString(R.string.play);
            }

            if(!mPlayPauseBtn.getContentDescription().toString().equalsIgnoreCase(playPauseDescription)) {
                AnimatedVectorDrawable avd;
                if(VEEngine.PLAY_STATE.PLAY.equals(playStatus)) {
                    avd = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.avd_play_to_pause, null);
                } else {
                    avd = (AnimatedVectorDrawable) getResources().getDrawable(R.drawable.avd_pause_to_play, null);
                }
                VInternalLog.d(TAG, "Not same icon. Trigger animation");
                // The drawable starts before it is set on the button, so the change shows as an
                // animation rather than a jump.
                avd.start();
                mPlayPauseBtn.setImageDrawable(avd);
            }
            mPlayPauseBtn.setContentDescription(playPauseDescription);
        }
    }
}
