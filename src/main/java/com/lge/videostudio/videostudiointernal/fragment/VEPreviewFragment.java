/*
 * Preview screen that hosts the video SurfaceView, sizes it to fit the screen at the clip's aspect
 * ratio, and shows a time label. Surface creation goes to the activity through
 * onPreviewSurfaceCreated, and the Surface is released when it is destroyed. A confirmed single
 * tap on the root view reports onPreviewClicked(false). setLayoutWeight recomputes the preview
 * size from the VEEditData video size and rotation. It runs on view creation, on configuration
 * changes and on system UI visibility changes. The activity drives the label through setTimeInfo,
 * which formats milliseconds with a reused Formatter.
 */
package com.lge.videostudio.videostudiointernal.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.TextViewCompat;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.videostudio.R;
import com.lge.videostudio.util.VENotchDisplayUtils;
import com.lge.videostudio.util.VESettings;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.videostudiointernal.VInternalLog;
import com.lge.videostudio.videostudiointernal.engine.data.VEEditData;

import java.util.Formatter;
import java.util.Locale;

public class VEPreviewFragment extends VEBaseFragment implements SurfaceHolder.Callback {

    private static final String TAG = "VEPreviewFragment";

    /**
     * 3,600,000 ms; from this point on, the time label includes hours.
     */
    private static final int ONEHOUR_IN_MSEC = 1000 * 60 * 60;

    private ViewGroup mRootView;
    private GestureDetector mGestureDetector;

    private SurfaceView mPreviewSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private TextView mTimeInfo;

    private RelativeLayout mPreviewArea;

    /**
     * Reused buffer for timeToString, created lazily and cleared on each call.
     */
    private StringBuilder mStringBuilder = null;
    /**
     * Writes into mStringBuilder, so its output collects there.
     */
    private Formatter mFormatter = null;


    public VEPreviewFragment() {
    }

    public VEPreviewFragment(VEEditData editData) {
        mEditData = editData;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        VInternalLog.d(TAG);

        if (getActivity() != null) {
            // A system UI visibility change re-runs the preview sizing for the current
            // configuration. This listener takes the place of any listener already set on the
            // activity's decor view.
            getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    VInternalLog.d(TAG, "onSystemUiVisibilityChanged.:" + visibility);
                    setLayoutWeight(getResources().getConfiguration());
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_preview_internal, container, false);

        // findViews must run before init, because init's sizing uses mPreviewArea and mTimeInfo.
        findViews(mRootView);
        init();

        return mRootView;
    }

    private void findViews(ViewGroup rootView) {

        mPreviewArea = (RelativeLayout) rootView.findViewById(R.id.preview_area);
        mPreviewSurfaceView = (SurfaceView) rootView.findViewById(R.id.preview_surface);
        mTimeInfo = (TextView) rootView.findViewById(R.id.timeinfo);

        if (VESettings.IS_DEVICE_TABLET) {
            TextViewCompat.setTextAppearance(mTimeInfo, R.style.timeinfo_msg_t);
        }

        // Registers this fragment for surface callbacks, so surfaceCreated can pass the holder to
        // the activity.
        mPreviewSurfaceView.getHolder().addCallback(this);
        Typeface myTypeface = Typeface.createFromAsset(getActivity().getResources().getAssets(), "LG_SlimNumber_Light.ttf");
        mTimeInfo.setTypeface(myTypeface);

    }

    private void init() {
        // The listener's onDown returns true, so the detector gets the whole gesture and can
        // confirm single taps.
        mGestureDetector = new GestureDetector(mRootView.getContext(), mSimpleGestureListener);
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });

        setLayoutWeight(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayoutWeight(newConfig);
    }

    /**
     * Gives the preview container the computed size and gives the surface inside it the same size.
     */
    public void setConfigurationChanged(FrameLayout.LayoutParams framelp, RelativeLayout.LayoutParams frameSurfacelp) {

        mPreviewArea.setLayoutParams(framelp);
        if( mPreviewSurfaceView != null )
            mPreviewSurfaceView.setLayoutParams(frameSurfacelp);

    }

    /**
     * Fits the video inside the screen. Rotation 90 or 270 swaps width and height, then the
     * height-to-width ratios of video and screen decide which side fills. Example: a 1920x1080
     * clip at rotation 0 on a 1080x2160 screen has ratio 0.5625 against 2.0. The width fills 1080
     * and the height becomes 607. The same clip at rotation 90 is 1080x1920, with ratio 1.78 below
     * 2.0, giving 1080x1920.
     */
    public void setLayoutWeight(Configuration configuration) {
        int orientation = configuration.orientation;

        if( mTimeInfo != null ) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ((FrameLayout.LayoutParams) mTimeInfo.getLayoutParams()).topMargin = (int) getResources().getDimension(R.dimen.time_info_top_margin_land);
            } else {
                ((FrameLayout.LayoutParams) mTimeInfo.getLayoutParams()).topMargin = (int) getResources().getDimension(R.dimen.time_info_top_margin_port);
            }
        }

        // Reads mEditData, so it must be set by a constructor or restored state before sizing
        // runs.
        int width = mEditData.getVideoInfo().getVideoWidth();
        int height = mEditData.getVideoInfo().getVideoHeight();

        final int screen_width = VEUtils.getScreenWidth(getActivity());
        int screen_height = VEUtils.getScreenHeight(getActivity());

        int width_clip = 0;
        int height_clip = 0;
        // The zero sizes only seed the object; the code below sets both.
        FrameLayout.LayoutParams framelp = new FrameLayout.LayoutParams(width_clip, height_clip);

        int videoRotation = mEditData.getVideoInfo().getVideoRotation();

        // On notched devices in full-screen portrait, the usable height shrinks by the notch
        // padding. The preview and play button each get a Y translation for the notch.
        if (VENotchDisplayUtils.NOTCH_DISPLAY) {
            if (!getActivity().isInMultiWindowMode() && orientation == Configuration.ORIENTATION_PORTRAIT) {
                screen_height -= VENotchDisplayUtils.getNotchPadding(getContext());
            }
            VENotchDisplayUtils.setTranslateYforNotch(mPreviewArea, getContext());
            VENotchDisplayUtils.setTranslateYforNotch(mPlayPauseBtn, getContext());
        }

        VInternalLog.d(TAG, "width_clip = " + width + " height_clip = " + height);
        VInternalLog.d(TAG, "screen_width = " + screen_width + " screen_height = " + screen_height);
        VInternalLog.d(TAG, "orientation : " + videoRotation);


        // Only right-angle rotations set the clip size; any other value leaves both at 0.
        switch (videoRotation) {
            case 0:
            case 180: {
                width_clip = width;
                height_clip = height;
            }
            break;

            case 90:
            case 270: {
                width_clip = height;
                height_clip = width;
            }
            break;
        }

        // An exact match uses the clip size as is.
        if (width_clip == screen_width && height_clip == screen_height) {
            framelp.width = width_clip;
            framelp.height = height_clip;
        } else {
            float videoRatio = (float) height_clip / (float) width_clip;
            float screenRatio = (float) screen_height / (float) screen_width;

            // A clip taller than the screen fills the height and scales the width. For example,
            // 1000x2500 on 1080x2160 has ratio 2.5 against 2.0, so the width is 2160 / 2.5 = 864.
            if (videoRatio > screenRatio) {
                framelp.width = (int) ((float) screen_height / videoRatio);
                framelp.height = screen_height;
            } else if (videoRatio < screenRatio) {
                framelp.width = screen_width;
                framelp.height = (int) ((float) screen_width * videoRatio);
            } else {
                framelp.width = screen_width;
                framelp.height = screen_height;
            }
        }
        VInternalLog.d(TAG, "framelp.width = " + framelp.width + " framelp.height = " + framelp.height);

        // Centers the preview in its FrameLayout parent when it is smaller than the screen.
        framelp.gravity = Gravity.CENTER;

        setConfigurationChanged(framelp, new RelativeLayout.LayoutParams(framelp.width, framelp.height));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        VInternalLog.d(TAG, "");
        mSurfaceHolder = holder;

        // The activity receives the holder as soon as the surface exists, so it can start drawing
        // frames into it.
        mCallback.onPreviewSurfaceCreated(mSurfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        VInternalLog.d(TAG, "");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        VInternalLog.d(TAG);

        // Releases the Surface and drops the holder, so getSurfaceHolder returns null until the
        // next surfaceCreated.
        if ( mSurfaceHolder != null ) {

            if( mSurfaceHolder.getSurface() != null) {
                mSurfaceHolder.getSurface().release();
                VInternalLog.d(TAG, "surface release");
            }

            mSurfaceHolder = null;
        }
    }

    public SurfaceHolder getSurfaceHolder() {

        return mSurfaceHolder;

    }

    GestureDetector.SimpleOnGestureListener mSimpleGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            VInternalLog.d(TAG, "onSingleTapConfirmed");
            // Confirmed single taps report the click with false; the first tap of a double tap
            // does not.
            mCallback.onPreviewClicked(false);
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // onDown must return true, or the detector does not deliver later tap events.
            return true;
        }
    };

    /**
     * mTimeInfo must already exist, so call this only after onCreateView.
     */
    public void setTimeInfo( int progress, boolean onlySeconds ) {
        mTimeInfo.setText(timeToString(progress, onlySeconds));
    }

    private void initTimeFormatter() {
        if( mStringBuilder == null ) {
            mStringBuilder = new StringBuilder();
        }

        if( mFormatter == null ) {
            mFormatter = new Formatter(mStringBuilder, Locale.getDefault());
        }
    }

    /**
     * Splits msec into hours, minutes, seconds and hundredths. Hundredths appear only when
     * onlySeconds is set and the trim range (rear minus front position) exceeds 10000, and hours
     * appear from one hour up. Example: 3723456 ms gives 1:02:03, or 1:02:03.45 with hundredths.
     * 65432 ms gives 01:05, or 01:05.43.
     */
    public String timeToString( int msec, boolean onlySeconds ) {

        initTimeFormatter();

        int totalSeconds = msec / 1000;
        int mSeconds = (msec % 1000) / 10;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        boolean bAppendMSeconds = (mEditData.getTrimBarInfo().getRearTrimPos() - mEditData.getTrimBarInfo().getFrontTrimPos()) > 10000;

        // Clears the shared buffer first, so text from the previous call does not end up in this
        // result.
        mStringBuilder.setLength(0);
        if( onlySeconds && bAppendMSeconds ) {

            if( ONEHOUR_IN_MSEC <= msec ) {

                return mFormatter.format("%d:%02d:%02d.%02d", hours, minutes, seconds, mSeconds).toString();

            } else  {

                return mFormatter.format("%02d:%02d.%02d", minutes, seconds, mSeconds).toString();

            }

        } else {

            if( ONEHOUR_IN_MSEC <= msec ) {

                return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();

            } else  {

                return mFormatter.format("%02d:%02d", minutes, seconds).toString();

            }
        }
    }

    /**
     * Ignored until the view exists.
     */
    public void setTimeInfoVisibility(int visibility) {
        if (mTimeInfo != null) {
            mTimeInfo.setVisibility(visibility);
        }
    }
}
