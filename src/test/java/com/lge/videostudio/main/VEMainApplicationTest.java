/*
 * Checks the application's own start-up work and its tracking of live activities. Its onCreate
 * prepares the assetInstall folder and registers the face detector with the engine. Its activity
 * counter clears the TEMP_CENTER cache when an activity starts with none alive and when the last
 * one finishes, and it releases the wake lock then too. The second test shows that every activity
 * is finished at start when storage is short.
 */
package com.lge.videostudio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.lge.videostudio.engine.facedetection.FaceDetectorExt;
import com.lge.videostudio.util.VEWakeLockUtil;
import com.lanlaza.nexeditorsdk.nexApplicationConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VEMainApplicationTest {

    @Test
    public void startsTheEngineWithTheFaceModuleAndClearsTempCenterOnFreshStartAndLastFinish() throws Exception {
        VEMainApplication app = (VEMainApplication) RuntimeEnvironment.getApplication();
        assertTrue(new File(app.getFilesDir(), "assetInstall").isDirectory());
        // onCreate registered the face detector with the engine, so it is refused a second time.
        assertFalse(nexApplicationConfig.getExternalModuleManager().registerModule(FaceDetectorExt.class));

        File temp = new File(app.getFilesDir(), "TEMP_CENTER/project/a.jpg");
        // mkdirs returns true only when it makes the folder, so this also proves the cache folder
        // did not exist beforehand.
        assertTrue(temp.getParentFile().mkdirs() && temp.createNewFile());
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertFalse(temp.exists());
        assertEquals(1, app.mAliveActivityCount);

        // True again only if the start removed the whole cache folder, not just the file.
        assertTrue(temp.getParentFile().mkdirs() && temp.createNewFile());
        first.pause().stop().destroy();
        // Destroyed without finishing (e.g. to be made again): the cache stays.
        assertTrue(temp.exists());
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        assertFalse(temp.exists());
        assertTrue(temp.getParentFile().mkdirs() && temp.createNewFile());
        // Held before the last finish, so the assert below shows that finishing releases it.
        VEWakeLockUtil.acquireWakeLock(app);
        second.get().finish();
        second.pause().stop().destroy();
        assertFalse(temp.exists());
        assertEquals(0, app.mAliveActivityCount);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void withoutRoomOnTheStorageEveryStartingActivityIsFinished() {
        // 1000 available blocks of the default 4096 bytes is about 4 MB, which the test expects to
        // be too little for any activity to start.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 1000, 1000);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}
