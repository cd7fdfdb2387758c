/*
 * Sends a locale-change broadcast to the app and checks that the notification channel with the id
 * used here then exists, named from R.string.general and with low importance.
 */
package com.lge.videostudio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.lge.videostudio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VELocaleChangedReceiverTest {

    @Test
    public void localeChangeRegistersTheNotificationChannelAgain() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The channel must be absent before the broadcast, so finding it afterwards shows the
        // locale change created it.
        assertNull(nm.getNotificationChannel("vs_notification_channel_id"));

        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // Idling the main looper delivers the broadcast, and the channel is registered as a
        // result.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationChannel channel = nm.getNotificationChannel("vs_notification_channel_id");
        assertEquals(app.getString(R.string.general), channel.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
    }
}
