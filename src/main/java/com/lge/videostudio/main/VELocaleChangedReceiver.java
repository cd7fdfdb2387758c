/*
 * Broadcast receiver that, on every delivery, logs and calls
 * NotificationUtils.registerNotificationChannel with the receiving context, ignoring the intent's
 * action and extras.
 */
package com.lge.videostudio.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lge.videostudio.util.NotificationUtils;
import com.lge.videostudio.util.VLog;

public class VELocaleChangedReceiver extends BroadcastReceiver {

    private final static String TAG = "VELocaleChangedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        VLog.d(TAG);
        NotificationUtils.registerNotificationChannel(context);
    }
}
