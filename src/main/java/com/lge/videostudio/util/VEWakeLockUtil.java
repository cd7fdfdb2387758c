/*
 * Keeps at most one partial wake lock, which holds the CPU awake, in a static field. Acquire and
 * release are meant to be called in pairs.
 */
package com.lge.videostudio.util;

import android.content.Context;
import android.os.PowerManager;

public class VEWakeLockUtil {

    private static final String TAG = "VEWakeLockUtil";
    private static final String WAKELOCK_TAG = "QuickVideoEditor_WakeLock";
    private static PowerManager.WakeLock sWakeLock = null;

    /**
     * Does nothing if a lock is already held or context is null, so repeated calls never stack
     * acquisitions.
     */
    public static void acquireWakeLock(Context context) {
        VLog.d(TAG, "sWakeLock:" + sWakeLock + ", context:" + context);
        if (sWakeLock == null && context != null) {
            VLog.d(TAG);
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_TAG);
            sWakeLock.acquire();
        }
    }

    public static void releaseWakeLock() {
        if (sWakeLock != null) {
            VLog.d(TAG);
            sWakeLock.release();
            // Clearing the field lets a later acquireWakeLock create a fresh lock.
            sWakeLock = null;
        }
    }
}
