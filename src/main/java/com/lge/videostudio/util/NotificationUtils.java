/*
 * Registers the app's notification channel: low importance, a fixed ID and a name taken from a
 * string resource.
 */
package com.lge.videostudio.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.lge.videostudio.R;

public class NotificationUtils {
    public static void registerNotificationChannel(Context context) {
        String name = context.getString(R.string.general);

        String channelId = "vs_notification_channel_id";

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // NotificationChannel needs API 26 or later. Registering the same ID again keeps the
        // user's settings for it and only updates the name.
        NotificationChannel notificationChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW);

        notificationChannel.enableVibration(false);
        // Sound, vibration and lights are all turned off for posts on this channel.
        notificationChannel.setSound(null, null);
        notificationChannel.enableLights(false);

        notificationManager.createNotificationChannel(notificationChannel);
    }
}
