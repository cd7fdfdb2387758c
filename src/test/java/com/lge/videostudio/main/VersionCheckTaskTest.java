/*
 * Runs VersionCheckTask against the Robolectric application and checks the one service intent it
 * starts: the update action, the target service class, this app's package name as the
 * "packagename" extra and "update" as the "type" extra. The task is awaited with get(), then the
 * main looper is idled so anything posted back has run before the started-service queue is read.
 */
package com.lge.videostudio.main;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTaskTest {

    @Test
    public void asksTheUpdateCenterServiceForThisPackage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new VersionCheckTask().execute(app).get();
        ShadowLooper.idleMainLooper();
        // getNextStartedService gives null when nothing was started, so a missing start fails on
        // getAction with an exception rather than an assertion.
        Intent sent = Shadows.shadowOf(app).getNextStartedService();
        assertEquals("com.lge.appbox.commonservice.update", sent.getAction());
        assertEquals("com.lge.appbox.service.AppBoxCommonService", sent.getComponent().getClassName());
        assertEquals("com.lge.videostudio", sent.getStringExtra("packagename"));
        assertEquals("update", sent.getStringExtra("type"));
    }
}
