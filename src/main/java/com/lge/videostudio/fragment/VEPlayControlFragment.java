/*
 * Provides a bottom playback control made of a seek bar with current and total time labels.
 * onCreate takes the edit data from the "EditData" parcelable argument. onCreateView binds the
 * views, and init sets the range and labels from the clip total and wires the seek listener. User
 * drags go out through mCallback, while the host pushes progress in with notifyTimeChange and
 * range changes with setTotalTime. Seek bar values are raw positions, and a label showing a
 * position first passes it through mCallback.onChangePositionToTime.
 */
package com.lge.videostudio.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.TextViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lge.videostudio.R;
import com.lge.videostudio.engine.data.VEEditData;
import com.lge.videostudio.util.VESettings;
import com.lge.videostudio.util.VETalkbackUtils;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;

import java.util.Collections;
import java.util.List;

public class VEPlayControlFragment extends VEBaseFragment {
    private static final String TAG = "VEPlayControlFragment";
    private SeekBar mPlaySeekbar;
    private TextView mPlayCurrentTime;
    private TextView mPlayTotalTime;
    /**
     * A single Rect is reused on each layout pass. Each instance has its own list.
     */
    private final List<Rect> mGestureExclusionRects = Collections.singletonList(new Rect());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mEditData is not set here, yet init and onResume read it.
        if (getArguments() != null) {
            VLog.d(TAG, "getEditdata");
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
        View rootView = inflater.inflate(R.layout.fragment_play_control, container, false);
        // Views are bound and init runs only for a ViewGroup root; init needs mCallback and
        // mEditData.
        if (rootView instanceof ViewGroup) {
            findViews((ViewGroup) rootView);
            init();
        }
        return rootView;
    }
    private void findViews(ViewGroup rootView) {
        mPlaySeekbar = rootView.findViewById(R.id.play_seekbar);
        mPlayCurrentTime = rootView.findViewById(R.id.play_current_time_textview);
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mPlayCurrentTime, R.style.style_seekbar_time_text_t);
        }
        mPlayTotalTime = rootView.findViewById(R.id.play_total_time_textview);
        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mPlayTotalTime, R.style.style_seekbar_time_text_t);
        }
    }
    private void init() {
        // The total label shows the converted clip total, while the seek bar max below keeps the
        // raw total.
        int realTime = mCallback.onChangePositionToTime(mEditData.getClipInfo().getTotalTime());
        VEUtils.setTimeText(getContext(), realTime, true, mPlayTotalTime);
        VEUtils.setTimeText(getContext(), 0, true, mPlayCurrentTime);
        mPlaySeekbar.setMax(mEditData.getClipInfo().getTotalTime());
        mPlaySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags trigger a seek, so setProgress from notifyTimeChange or onResume
                // does not echo back.
                if (fromUser && mCallback != null) {
                    mCallback.onVideoSeek(progress);
                    VEUtils.setTimeText(getContext(), mCallback.onChangePositionToTime(progress), true, mPlayCurrentTime);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mCallback.onSeekbarThumbDown();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mCallback.onSeekbarThumbUp();
                // Announces the converted trim-bar play position, not the seek bar's progress,
                // once the thumb is released.
                if (mCallback != null && mEditData != null && mEditData.getClipInfo() != null) {
                    int realTime = mCallback.onChangePositionToTime(mEditData.getTrimBarInfo().getTrimPlayPos());
                    if (getContext() != null) {
                        VETalkbackUtils.announceSeekTime(mPlaySeekbar, realTime, getContext().getApplicationContext());
                    }
                }
            }
        });
        // Keep system edge gestures from taking over drags on the seekbar (API 29+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mPlaySeekbar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.Q)
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Mutates the list's Rect in place, then passes the same list again so the
                    // system picks up the new bounds.
                    Rect rect = mGestureExclusionRects.get(0);
                    // The rectangle is in the seek bar's own coordinates. For example, with
                    // left=40, right=1040, top=10 and bottom=58 it becomes (0, 0, 1000, 48), which
                    // covers the whole bar.
                    rect.set(0, 0, right - left, bottom - top);
                    mPlaySeekbar.setSystemGestureExclusionRects(mGestureExclusionRects);
                }
            });
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        VLog.d(TAG, "onMultiWindowModeChanged: " + isInMultiWindowMode);
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }
    @Override
    public void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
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
        // Restores both the label and the progress from the trim-bar play position before the base
        // onResume runs.
        if (mPlayCurrentTime != null && mCallback != null) {
            int realTime = mCallback.onChangePositionToTime(mEditData.getTrimBarInfo().getTrimPlayPos());
            VEUtils.setTimeText(getContext(), realTime, true, mPlayCurrentTime);
            mPlaySeekbar.setProgress(mEditData.getTrimBarInfo().getTrimPlayPos());
            VLog.d(TAG, "getTrimPlayPos = " + mEditData.getTrimBarInfo().getTrimPlayPos());
        }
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
        super.onSaveInstanceState(outState);
    }
    /**
     * Does nothing until the context and all three views exist, so updates that arrive before
     * onCreateView or after detach are dropped.
     */
    public void notifyTimeChange(int realTime, int playTime) {
        if (getContext() != null && mPlayTotalTime != null &&
                mPlaySeekbar != null && mPlayCurrentTime != null) {
            VEUtils.setTimeText(getContext(), realTime, true, mPlayCurrentTime);
            mPlaySeekbar.setProgress(playTime);
        }
    }
    /**
     * Updates both the label and the range. For example, a timelineDur of 5000 sets the max to
     * 5000 and shows onChangePositionToTime(5000) as the total.
     */
    public void setTotalTime(int timelineDur) {
        VLog.d(TAG, "setTotalTime = " + timelineDur);
        if (getContext() != null && mCallback != null &&
                mPlayTotalTime != null && mPlaySeekbar != null &&
                mPlayTotalTime != null) {
            VEUtils.setTimeText(getContext(), mCallback.onChangePositionToTime(timelineDur), true, mPlayTotalTime);
            mPlaySeekbar.setMax(timelineDur);
        }
    }
}
