package com.lge.videostudio.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

/**
 * The application as the tests and the start command run it (Robolectric takes a class named
 * "Test" + the manifest's application class when there is one). Before the app starts, the
 * device gets what a phone has and Robolectric leaves out: the primary storage volume (external
 * storage), mounted, with free space, and the battery's state (a sticky broadcast on a phone).
 */
public class TestVEMainApplication extends VEMainApplication {
    @Override
    public void onCreate() {
        File primary = Environment.getExternalStorageDirectory();
        shadowOf(getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                primary, "Internal storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).build());
        // 1 GB in 4 KB blocks, half of it free.
        ShadowStatFs.registerStats(primary, 262144, 131072, 131072);
        sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        super.onCreate();
    }
}
