/*
 * Hosts the video editor screen and reacts to device events delivered through VEExtEventReceiver:
 * storage removal, power off, low battery, calls, audio focus, lock screen, status bar and smart
 * cover changes. Most handlers stop a running save when the encoding service manager is bound, or
 * pause or release the engine, and several then finish the activity. Smart cover events are
 * debounced through a handler that delays each change and acts only when the cover state has held
 * and differs from the last state acted on. The receiver is registered and unregistered in step
 * with onCreate, onStart, onStop and onDestroy.
 */
package com.lge.videostudio.videostudiointernal;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.lge.videostudio.R;
import com.lge.videostudio.main.VEExtEventReceiver;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class VEMainActivity extends VEMainActivityImpFrgInterface implements
        VEExtEventReceiver.VEExtEventInterface {
    private static final String TAG = "VEMainActivity";
    /**
     * Battery percentage at or below which editing is refused.
     */
    private static final int BATTERY_LOW_THRESHOLD = 5;
    // call states at or above this value indicate a video call
    private static final int VT_CALL_STATE_MIN = 100;
    // 1920 x 1080
    private static final int FULL_HD_PIXELS = 2073600;
    /**
     * These two values serve both as cover states and as message codes for
     * mSmartCoverDelayHandler.
     */
    private static final int SMART_COVER_OPEN = 0;
    private static final int SMART_COVER_CLOSED = 1;
    private boolean mAudioFocusLossTransient;

    /**
     * -1 means no level recorded yet, so the first non-initial report cannot count as a drop
     * across the threshold.
     */
    private int mPrevBatteryLevel = -1;
    /**
     * Last cover state acted on; read from the receiver in onStart and otherwise changed only by
     * SmartCoverDisplayHandler.
     */
    private int mSmartCoverState = -1;

    /**
     * Created with the activity, so its delayed messages run on the thread that created the
     * activity.
     */
    private Handler mSmartCoverDelayHandler = new SmartCoverDisplayHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mVEExtEventReceiver != null) {
            mVEExtEventReceiver.registerOnCreate();
        }

        // Full screen is applied only outside multi-window mode, here and whenever window focus
        // returns.
        if (!isInMultiWindowMode()) {
            setSystemUiFullScreen(0);
        }
        getActionBar().hide();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        VInternalLog.d(TAG, "onWindowFocusChanged:" + hasFocus);
        if (hasFocus && !isInMultiWindowMode()) {
            setSystemUiFullScreen(0);
        }
    }

    @Override
    protected void onStart() {
        if (mVEExtEventReceiver != null) {
            mVEExtEventReceiver.registerOnStart();
            // Records the cover state before super.onStart so the debounce handler has a baseline
            // to compare against.
            mSmartCoverState = mVEExtEventReceiver.getSmartCoverState();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (mVEExtEventReceiver != null) {
            mVEExtEventReceiver.unregisterOnStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mVEExtEventReceiver != null) {
            mVEExtEventReceiver.unregisterOnDestory();
        }
        if (mVEContent != null) {
            // Closes the file descriptor held by the content before the activity goes away.
            mVEContent.closePFD();
        }
        super.onDestroy();
    }

    @Override
    public void onSDCardReceiver(Intent intent) {
        VInternalLog.i(TAG, "intent action = " + intent.getAction());
        VInternalLog.i(TAG, "intent data = " + intent.getData());

        if (mVEContent == null) {
            VInternalLog.d(TAG, "mVEContent is null");
            return;
        }
        ArrayList<String> contentPath = mVEContent.getContentPath();
        String externalSdPath = null;
        // Without data the ejected path stays null, no content path can match, and nothing
        // happens.
        if (intent.getData() != null) {
            externalSdPath = intent.getData().getPath();
        }
        if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)) {
            VInternalLog.d(TAG, "sdPath:" + externalSdPath);
            boolean isSDCard = false;
            // One content file on the ejected volume is enough: any running save is stopped and
            // the activity finishes.
            for (String path : contentPath) {
                VInternalLog.d(TAG, "content path:" + path);
                if (externalSdPath != null
                        && path.contains(externalSdPath)) {
                    isSDCard = true;
                    break;
                }
            }
            if (isSDCard) {
                VInternalLog.i(TAG, "isSDCard :" + isSDCard);
                if (mEncodingServiceManager.isBound()) {
                    mEngine.stopEncoding();
                }
                finish();
            }
        }
    }

    @Override
    public void onPowerOffReceiver(Intent intent) {
        VInternalLog.i(TAG, "onPowerOffReceiver");
        // A running save is stopped; otherwise the video playback is only released.
        if (mEncodingServiceManager.isBound()) {
            mEngine.stopEncoding();
        } else {
            mEngine.videoRelease();
        }
    }

    @Override
    public void onCallFloatingReceiver(Intent intent) {
        VInternalLog.i(TAG, "onCallFloatingReceiver");
    }

    @Override
    public void onLockScreenReceiver(Intent intent) {
        VInternalLog.i(TAG, "onLockScreenReceiver");
        VInternalLog.d(TAG, intent.getAction());
        // Full screen is reapplied only after the user unlocks, not for other lock screen actions.
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            setSystemUiFullScreen(0);
        }
    }

    @Override
    public void onUsbStorageReceiver(Intent intent) {
        VInternalLog.d(TAG, "intent action = " + intent.getAction());
        VInternalLog.d(TAG, "intent data = " + intent.getData());

        if (mVEContent == null) {
            VInternalLog.d(TAG, "mVEContent is null");
            return;
        }
        ArrayList<String> contentPath = mVEContent.getContentPath();
        String externalSdPath = VEUtils.getExternalSdPath(this);
        boolean inUsbStorage = false;
        // A path counts as USB storage when it lies under neither primary external storage nor the
        // SD card path; one such path is enough to stop any save and finish.
        for (String path : contentPath) {
            if (!path.contains(Environment.getExternalStorageDirectory().getPath())
                    && !(externalSdPath != null && path.contains(externalSdPath))) {
                inUsbStorage = true;
                break;
            } else {
                VInternalLog.i(TAG, "content is in the internal storage or the sd card ");
            }
        }
        VInternalLog.i(TAG, "Contents in usb storage = " + inUsbStorage);
        if (inUsbStorage) {
            if (mEncodingServiceManager.isBound()) {
                mEngine.stopEncoding();
            }
            VInternalLog.i(TAG, "finish app");
            finish();
        }
    }

    @Override
    public void onBatteryReceiver(int level, boolean initCheck) {
        VInternalLog.i(TAG, "onBatteryReceiver level = " + level + "_initCheck = " + initCheck);
        // The initial check refuses any level at or below the threshold; later reports act only on
        // a drop across it. Example: previous 6 and new 5 finishes the activity, while previous -1
        // or 4 and new 3 only records the level.
        if (initCheck) {
            if (level <= BATTERY_LOW_THRESHOLD) {
                VInternalLog.i(TAG, "low battery");
                VToast.show(this, R.string.vs_low_battery_cannot_edit);
                finish();
                return;
            }
        } else {
            if (level <= BATTERY_LOW_THRESHOLD
                    && mPrevBatteryLevel > BATTERY_LOW_THRESHOLD) {
                VInternalLog.i(TAG, "low battery");
                VToast.show(this, R.string.vs_low_battery_cannot_edit);
                finish();
                return;
            }
        }
        // Reached only when the activity stays open, so the finish paths never record their level.
        mPrevBatteryLevel = level;
    }

    @Override
    public void onCallStateChange(int callstate) {
        VInternalLog.d(TAG, "callstate : " + callstate);
        // The listener's state and the telephony call state are read separately; only the second
        // is compared against VT_CALL_STATE_MIN.
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        int vtCallState = telephony.getCallState();
        VInternalLog.d(TAG, "vtCallState : " + vtCallState);
        // All four must hold: off hook, a video call state, a bound save in progress, and a source
        // above 1920 x 1080 pixels. Example: 3840 x 2160 gives 8294400, which stops the save;
        // exactly 1920 x 1080 gives 2073600, which is not greater, so saving continues.
        if (callstate == TelephonyManager.CALL_STATE_OFFHOOK
                && vtCallState >= VT_CALL_STATE_MIN
                && (mEncodingServiceManager != null && mEncodingServiceManager.isBound())
                && (mEditData != null && mEditData.getVideoInfo().getVideoWidth()
                * mEditData.getVideoInfo().getVideoHeight() > FULL_HD_PIXELS)) {
            // stop reason 2: encoding stopped by a video call
            mEncodingStopReason = 2;
            // Stop reason 2 is the value VEEncodingService.notifyEncodingDone answers with its
            // canceled notification instead of removing it.
            mEngine.stopEncoding();
            VToast.show(this, R.string.vs_saving_canceled);
            finish();
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                VInternalLog.v(TAG, "AUDIOFOCUS_GAIN");
                // Only clears the transient flag; playback is not resumed here.
                if (mAudioFocusLossTransient) {
                    mAudioFocusLossTransient = false;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                VInternalLog.v(TAG, " AudioFocus: received AUDIOFOCUS_LOSS");
                // Permanent and transient loss both pause; only transient loss sets the flag, and
                // ducking is ignored.
                mEngine.videoPause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                VInternalLog.v(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                mEngine.videoPause();
                mAudioFocusLossTransient = true;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                VInternalLog.v(TAG,
                        "AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;
            default:
                VInternalLog.e(TAG, "Unknown audio focus change code");
        }

    }

    @Override
    public void onStatusbarChange(Intent statusBarIntent) {
        // Full screen is restored when the status bar collapses, unless in multi-window mode.
        if (statusBarIntent.getAction().equals("com.lge.statusbar.collapsed")) {
            if (!isInMultiWindowMode()) {
                VEUtils.setWindowFullScreen(true, getWindow().getDecorView(), getWindow());
            }
        }
    }

    @Override
    public void onSmartCoverStateChanged(int state) {
        // Opening cancels a pending close and acts after 200 ms; closing pauses at once, cancels a
        // pending open and waits 1000 ms before releasing. Example: closed then reopened within a
        // second, the close message is removed and the open message finds the stored state still
        // open, so the engine was only paused.
        switch(state) {
            case SMART_COVER_OPEN:
                VInternalLog.i(TAG, "onSmartCover open");
                mSmartCoverDelayHandler.removeMessages(SMART_COVER_CLOSED);
                mSmartCoverDelayHandler.sendEmptyMessageDelayed(
                        SMART_COVER_OPEN,
                        200L);
                break;
            case SMART_COVER_CLOSED:
                VInternalLog.i(TAG, "onSmartCover close");
                // Pausing goes through runOnUiThread so the engine is touched on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mEngine != null) {
                            mEngine.videoPause();
                        }
                    }
                });
                mSmartCoverDelayHandler.removeMessages(SMART_COVER_OPEN);
                mSmartCoverDelayHandler.sendEmptyMessageDelayed(
                        SMART_COVER_CLOSED,
                        1000L);
                break;
        }
    }

    private static final class SmartCoverDisplayHandler extends Handler {
        /**
         * Weak reference, so a pending delayed message does not keep a finished activity alive.
         */
        WeakReference<VEMainActivity> wr;

        SmartCoverDisplayHandler(VEMainActivity vs) {
            wr = new WeakReference<VEMainActivity>(vs);
        }

        @Override
        public void handleMessage(Message msg) {
            VEMainActivity ma = wr.get();
            if (ma != null) {
                if (ma.mVEExtEventReceiver != null) {
                    int state = msg.what;
                    VInternalLog.d(TAG, "state:" + state + ", current:"
                            + ma.mVEExtEventReceiver.getSmartCoverState()
                            + ",before state:" + ma.mSmartCoverState);
                    // Acts only if the cover still has the state this message was queued for; a
                    // change in between makes the message a no-op.
                    if (ma.mVEExtEventReceiver.getSmartCoverState() == state) {
                        switch (state) {
                        // smart cover opened
                            case SMART_COVER_OPEN:
                                // Re-initialises the engine only on a real closed-to-open
                                // transition.
                                if (ma.mSmartCoverState == SMART_COVER_CLOSED) {
                                    VInternalLog.d(TAG,
                                            "smart cover open. init engine");
                                    ma.mSmartCoverState =
                                            SMART_COVER_OPEN;
                                    ma.mIsActivityStarted = true;
                                    ma.engineInit();
                                }
                                break;
                        // smart cover closed
                            case SMART_COVER_CLOSED:
                                // Marks the activity stopped and releases the engine only on a
                                // real open-to-closed transition.
                                if (ma.mSmartCoverState == SMART_COVER_OPEN) {
                                    VInternalLog.d(TAG,
                                            "smart cover closed. release engine");
                                    ma.mSmartCoverState = SMART_COVER_CLOSED;
                                    ma.mIsActivityStopped = true;
                                    ma.mIsActivityStarted = false;
                                    if (ma.mEngine != null) {
                                        ma.mEngine.videoRelease();
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            } else {
                VInternalLog.d(TAG, "ma null");
            }
        }
    }

    @Override
    public void onMovedToDisplay(int displayId, Configuration config) {
        super.onMovedToDisplay(displayId, config);
        VInternalLog.d(TAG, "onMovedToDisplay : " + displayId);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Reapplies the current configuration after the move to another display, run
                // through runOnUiThread.
                onConfigurationChanged(getResources().getConfiguration());
            }
        });
    }

    @Override
    public void onPowerSaverChanged() {
    }

}
