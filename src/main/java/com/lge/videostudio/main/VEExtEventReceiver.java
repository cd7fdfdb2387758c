/*
 * Collects system events for one host context and forwards each to that context's
 * VEExtEventInterface methods: SD card removal, shutdown, screen and unlock changes, battery
 * level, call state, call-alert silencing, USB detach, status-bar expand and collapse, power-save
 * changes, smart-cover state and audio focus. Each receiver, listener and callback casts mContext
 * to the interface when an event arrives, so the context given to the constructor must implement
 * it. Registrations come in two lifecycle groups: registerOnCreate pairs with unregisterOnDestory,
 * and registerOnStart pairs with unregisterOnStop. Audio focus is requested and abandoned
 * separately through one prebuilt AudioFocusRequest.
 */
package com.lge.videostudio.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lge.systemservice.core.LGContext;
import com.lge.systemservice.core.SmartCoverManager;
import com.lge.videostudio.util.VLog;

public class VEExtEventReceiver {
    private static final String TAG = "VEExtEventReceiver";
    /**
     * Implemented by the host context. Methods ending in Receiver get the raw Intent, so the host
     * decodes the action itself, while the battery, cover, audio-focus and call-state methods
     * receive only the extracted value.
     */
    public interface VEExtEventInterface {
         /**
          * batty_percent is the EXTRA_LEVEL value, or -1 if it is absent; init is true only for
          * the immediate read done in registerBattery and false for later broadcasts.
          */
         void onBatteryReceiver(int batty_percent, boolean init);
         void onSmartCoverStateChanged(int status);
         void onLockScreenReceiver(Intent intent);
         void onPowerOffReceiver(Intent intent);
         void onCallFloatingReceiver(Intent intent);
         void onSDCardReceiver(Intent intent);
         void onAudioFocusChange(int focusChange);
         void onCallStateChange(int state);
         void onUsbStorageReceiver(Intent intent);
         void onStatusbarChange(Intent intent);
         void onPowerSaverChanged();
    }
    private Context mContext;
    /**
     * Each flag records whether its receiver or callback is currently registered. Register methods
     * skip when it is set and unregister methods skip when it is clear, so repeated calls do
     * nothing, and an unregisterReceiver on a receiver that was never registered, which would
     * throw IllegalArgumentException, is avoided.
     */
    private boolean mLockScreenReceiverInit = false;
    private boolean mPowerOffReceiverInit = false;
    private boolean mCallFloatingReceiverInit = false;
    private boolean mSmartCoverReceiverInit = false;
    private boolean mSDCardReceiverInit = false;
    private boolean mBatteryReceiverInit = false;
    private boolean mStatusBarReceiverInit = false;
    private boolean mUsbStorageReceiverInit = false;
    private boolean mPowerSaverReceiverInit = false;

    /**
     * Gets the media unmount and eject broadcasts set up in registerSDCard.
     */
    private BroadcastReceiver mSDCardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((VEExtEventInterface)mContext).onSDCardReceiver(intent);
        }
    };

    private BroadcastReceiver mPowerOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((VEExtEventInterface)mContext).onPowerOffReceiver(intent);
        }
    };
    private BroadcastReceiver mCallFloatingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           ((VEExtEventInterface)mContext).onCallFloatingReceiver(intent);
        }
    };

    private BroadcastReceiver mLockScreenReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            ((VEExtEventInterface)mContext).onLockScreenReceiver(intent);
        }
    };

    private BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 stands in when the extra is missing. The level is forwarded as-is without
            // dividing by EXTRA_SCALE.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            ((VEExtEventInterface)mContext).onBatteryReceiver(level, false);
        }
    };
    private AudioManager mAudioManager;
    private TelephonyManager mTelephonyMgr;
    private AudioAttributes mAudioAttributes;
    private AudioFocusRequest mAudioFocusRequest;

    /**
     * Attached to mAudioFocusRequest, so focus changes arrive here only after audioFocusRegister
     * has asked for focus, including a later AUDIOFOCUS_GAIN after a delayed grant.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {
                    ((VEExtEventInterface)mContext).onAudioFocusChange(focusChange);
                }
            };

    private BroadcastReceiver mStatusBarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((VEExtEventInterface)mContext).onStatusbarChange(intent);
        }
    };


    /**
     * Only the state is forwarded and the incoming number is dropped. Active from
     * registerCallState until the LISTEN_NONE call in unregisterOnDestory.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            ((VEExtEventInterface)mContext).onCallStateChange(state);
        }
    };

    private BroadcastReceiver mUsbStorageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((VEExtEventInterface)mContext).onUsbStorageReceiver(intent);
        }
    };

    private SmartCoverManager mSmartCoverManager;
    /**
     * Not registered directly but through mSmartCoverNonStickyCallback, which wraps it.
     */
    private SmartCoverManager.CoverCallback mSmartCoverCallback
            = new SmartCoverManager.CoverCallback() {
        @Override
        public void onStateChanged(int state) throws RemoteException {
            ((VEExtEventInterface)mContext).onSmartCoverStateChanged(state);
        };
    };

    /**
     * Must stay below mSmartCoverCallback: field initializers run in textual order, so placing it
     * earlier would wrap a null callback. This wrapper is the object registered with and
     * unregistered from mSmartCoverManager.
     */
    private VESmartCoverNonStickyCallback mSmartCoverNonStickyCallback =
            new VESmartCoverNonStickyCallback(mSmartCoverCallback);

    /**
     * Every receiver is already built by field initializers before this body runs, but nothing is
     * registered yet. A context that does not implement VEExtEventInterface is not rejected here;
     * it fails with ClassCastException on the first delivered event.
     */
    public VEExtEventReceiver(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mTelephonyMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The smart cover service is looked up through the application context, and every
        // smart-cover path checks mSmartCoverManager for null before using it.
        LGContext lgcontext = new LGContext(context.getApplicationContext());
        mSmartCoverManager =
                (SmartCoverManager) lgcontext.getLGSystemService("smartcover");
        mAudioAttributes = new AudioAttributes.Builder()
                         .setUsage(AudioAttributes.USAGE_MEDIA)
                         .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                          .build();
        // Gain focus for media playback. Because delayed gain is accepted, requestAudioFocus can
        // return AUDIOFOCUS_REQUEST_DELAYED, and the listener later receives AUDIOFOCUS_GAIN.
        mAudioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                      .setAudioAttributes(mAudioAttributes)
                       .setAcceptsDelayedFocusGain(true)
                       .setOnAudioFocusChangeListener(mAudioFocusListener)
                       .build();
    }

    /**
     * Has no Init flag; listen with the same listener replaces its event mask rather than adding a
     * second registration.
     */
    public void registerCallState() {
        mTelephonyMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Call when the host is created. registerBattery calls onBatteryReceiver synchronously, so the
     * host must be ready to take callbacks before calling this.
     */
    public void registerOnCreate() {
        registerLockScreen();
        registerBattery();
        registerPowerOff();
        registerCallState();
        registerUsbStorage();
        registerSDCard();
        registerPowerSaver();
    }

    /**
     * Call when the host becomes visible. Audio focus is not requested here, although
     * unregisterOnStop abandons it.
     */
    public void registerOnStart() {
        registerCallFloating();
        registerStatusBar();
        registerSmartCover();
    }

    public void unregisterOnStop() {
        if(null != mCallFloatingReceiver && mCallFloatingReceiverInit){
            mContext.unregisterReceiver(mCallFloatingReceiver);
            mCallFloatingReceiverInit = false;
        }
        if(null != mStatusBarReceiver && mStatusBarReceiverInit){
            mContext.unregisterReceiver(mStatusBarReceiver);
            mStatusBarReceiverInit = false;
        }
        if (mSmartCoverManager != null && mSmartCoverReceiverInit) {
            mSmartCoverManager.unRegisterCallback(mSmartCoverNonStickyCallback);
            mSmartCoverReceiverInit = false;
        }
        // Runs unconditionally, even if focus was never requested.
        audioFocusAbandon();
    }

    public void unregisterOnDestory() {
        if(null != mSDCardReceiver && mSDCardReceiverInit){
            mContext.unregisterReceiver(mSDCardReceiver);
            mSDCardReceiverInit = false;
        }
        if(null != mLockScreenReceiver && mLockScreenReceiverInit){
            mContext.unregisterReceiver(mLockScreenReceiver);
            mLockScreenReceiverInit = false;
            VLog.i(TAG,"mLockScreenReceiver ungister");
        }
        if(null != mBatteryReceiver && mBatteryReceiverInit){
            mContext.unregisterReceiver(mBatteryReceiver);
            mBatteryReceiverInit = false;
            VLog.i(TAG,"mBatteryReceiver ungister");
        }
        if(null != mPowerOffReceiver && mPowerOffReceiverInit) {
            mContext.unregisterReceiver(mPowerOffReceiver);
            VLog.d(TAG, "unregister mPowerOffReceiver");
            mPowerOffReceiverInit = false;
        }
        // The call-state listener has no flag, so it is cleared on every call.
        mTelephonyMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        if(null != mUsbStorageReceiver && mUsbStorageReceiverInit){
            mContext.unregisterReceiver(mUsbStorageReceiver);
            mUsbStorageReceiverInit = false;
            VLog.i(TAG, "mUsbStorageReceiver ungister");
        }
        if(null != mPowerSaverReceiver && mPowerSaverReceiverInit){
            mContext.unregisterReceiver(mPowerSaverReceiver);
            mPowerSaverReceiverInit = false;
            VLog.i(TAG, "mPowerSaverReceiver unregistered");
        }
    }

    private void registerCallFloating() {
        if (mCallFloatingReceiver != null && !mCallFloatingReceiverInit) {
           IntentFilter filter = new IntentFilter();
           filter.addAction("com.lge.action.CALLALERTING_SILENCE");
           mContext.registerReceiver(mCallFloatingReceiver,filter);
           mCallFloatingReceiverInit = true;
       }
    }

    private void registerSDCard() {
        if (mSDCardReceiver != null && !mSDCardReceiverInit) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_EJECT);
            // These media broadcasts carry a file URI as data, and a filter with no data scheme
            // matches only intents without data, so without this line neither action would be
            // delivered.
            filter.addDataScheme("file");
            mContext.registerReceiver(mSDCardReceiver,filter);
            mSDCardReceiverInit = true;
        }
    }

    private void registerSmartCover() {
        if (mSmartCoverManager != null && !mSmartCoverReceiverInit) {
            mSmartCoverManager.registerCallback(mSmartCoverNonStickyCallback);
            mSmartCoverReceiverInit = true;
        }
    }

    private void registerLockScreen() {
        if (mLockScreenReceiver != null && !mLockScreenReceiverInit) {
            // Unlock and screen on and off share one receiver, and the host branches on the
            // action. The priority only affects ordering among receivers of ordered broadcasts.
            IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
            filter.setPriority(100);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            mContext.registerReceiver(mLockScreenReceiver,filter);
            mLockScreenReceiverInit = true;
            VLog.i(TAG,"mLockScreenReceiver registerBroadCastReceiver");
        }
    }

    private void registerPowerOff() {
        if (mPowerOffReceiver != null && !mPowerOffReceiverInit) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SHUTDOWN);
            // A null permission lets any sender deliver; a null scheduler delivers on the main
            // thread.
            mContext.registerReceiver(mPowerOffReceiver, filter, null, null);
            mPowerOffReceiverInit = true;
            VLog.i(TAG,"mPowerOffReceiverInit registerBroadCastReceiver");
        }
    }

    private void registerBattery() {
        if (mBatteryReceiver != null  && !mBatteryReceiverInit) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            // ACTION_BATTERY_CHANGED is sticky, so registerReceiver returns the last battery
            // intent at once. For example, a sticky level of 57 yields onBatteryReceiver(57, true)
            // before any broadcast arrives.
            Intent battery = mContext.registerReceiver(mBatteryReceiver, filter, null, null);
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            ((VEExtEventInterface)mContext).onBatteryReceiver(level, true);
            mBatteryReceiverInit = true;
            VLog.i(TAG,"mBatteryReceiverInit registerBroadCastReceiver " + level);
        }

    }

    private void registerUsbStorage() {
        if (mUsbStorageReceiver != null && !mUsbStorageReceiverInit) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            mContext.registerReceiver(mUsbStorageReceiver, filter);
            mUsbStorageReceiverInit = true;
        }
    }

    public void audioFocusAbandon() {
         if (mAudioManager != null && mAudioFocusListener != null) {
             // Abandons by the same request object that audioFocusRegister passes in, which is how
             // the platform matches the two calls.
             mAudioManager.abandonAudioFocusRequest(mAudioFocusRequest);
             VLog.d(TAG, "audioFocusAbandon");
         }
     }

     /**
      * Returns the platform result, GRANTED, DELAYED or FAILED, or FAILED without asking when no
      * AudioManager is available. On DELAYED the host must wait for the listener's
      * AUDIOFOCUS_GAIN.
      */
     public int audioFocusRegister() {
         int result = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
         if (mAudioManager != null && mAudioFocusListener != null) {
             result = mAudioManager.requestAudioFocus(mAudioFocusRequest);
         }
         return result;
     }

    private void registerStatusBar() {
        if (mStatusBarReceiver != null  && !mStatusBarReceiverInit) {
            IntentFilter filter = new IntentFilter();
            // Expand and collapse share one receiver, and the host tells them apart by action.
            filter.addAction("com.lge.statusbar.expanded");
            filter.addAction("com.lge.statusbar.collapsed");
            mContext.registerReceiver(mStatusBarReceiver,filter);
            mStatusBarReceiverInit = true;
        }
    }

    /**
     * Returns -1 when the smart cover service is unavailable, otherwise the manager's current
     * cover state.
     */
    public  int getSmartCoverState(){
       int status = -1;
       if (mSmartCoverManager != null ) {
           status = mSmartCoverManager.getCoverState();
       }
       return status;
    }

    private void registerPowerSaver() {
        if (mPowerSaverReceiver != null && !mPowerSaverReceiverInit) {
            IntentFilter filter = new IntentFilter();
            // No mode value is passed on, so the host must query PowerManager itself for the new
            // state.
            filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
            mContext.registerReceiver(mPowerSaverReceiver, filter);
            mPowerSaverReceiverInit = true;
        }
    }

    /**
     * Although declared last, it is built as a field initializer before the constructor body runs,
     * so it is set whenever registerPowerSaver runs.
     */
    private BroadcastReceiver mPowerSaverReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VLog.d(TAG, "Battery save mode changed");
            ((VEExtEventInterface)mContext).onPowerSaverChanged();
        }
    };
}
