/*
 * Drives a fully opened editor with two outside events and checks how it reacts. The first is a
 * cover state change, delivered through the callbacks registered on the cover manager held by the
 * activity's event receiver. The second is a media-eject broadcast for the folder that holds the
 * clip. The shadow replaces the manager's state query with a static value the test sets, so
 * tearDown resets that value along with the activity context property. Each test opens the editor
 * on the clip and waits for the engine, and tearDown destroys the activity so the engine is free
 * for the next test.
 */
package com.lge.videostudio.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.lge.systemservice.core.SmartCoverManager;
import com.lge.videostudio.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Events from the phone reach the open editor through VEExtEventReceiver. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VEMainActivityEventsTest.ShadowCover.class, instrumentedPackages = "com.lge.systemservice.core")
public class VEMainActivityEventsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<VEMainActivity> controller;

    /** The cover service of a phone with a smart cover: it reports the state the test gives it. */
    @Implements(SmartCoverManager.class)
    public static class ShadowCover {
        /**
         * Static so the shadow instance the framework creates reads what the test wrote; being
         * shared across tests, it is put back to 0 in tearDown.
         */
        static int sState = 0;

        @Implementation
        protected int getCoverState() {
            // Listing the package in instrumentedPackages is what lets this replacement take
            // effect, since shadows only reach instrumented classes.
            return sState;
        }
    }

    @After
    public void tearDown() {
        // Gone as on a phone, so the next test's editor finds the engine free.
        controller.pause().stop().destroy();
        ShadowCover.sState = 0;
        System.clearProperty("robolectric.createActivityContexts");
    }

    private VEMainActivity openEditorOnClip() throws Exception {
        // The editor's preview asks its activity for the display.
        System.setProperty("robolectric.createActivityContexts", "true");
        Host.device(null);
        Intent intent = new Intent(app, VEMainActivity.class)
                .setData(Host.addMedia("src/test/resources/media/clip.mp4"));
        controller = Robolectric.buildActivity(VEMainActivity.class, intent).setup();
        VEMainActivity editor = controller.get();
        // Polls up to 20 times at 500 ms, so the engine has about 10 s to start before the assert
        // below fails the test.
        for (int i = 0; i < 20 && !editor.mEngine.isEngineInit(); i++) {
            Host.run(500);
        }
        assertTrue(editor.mEngine.isEngineInit());
        return editor;
    }

    @Test
    public void closingTheCoverReleasesTheEngine() throws Exception {
        VEMainActivity editor = openEditorOnClip();
        // Set before the callbacks run, so a handler that asks the manager for the state reads the
        // same 1 that is passed to it.
        ShadowCover.sState = 1;
        SmartCoverManager cover = ReflectionHelpers.getField(editor.mVEExtEventReceiver, "mSmartCoverManager");
        List<SmartCoverManager.CoverCallback> callbacks = ReflectionHelpers.getField(cover, "mCallbacks");
        // Iterates over a copy, so a callback may register or unregister callbacks while the loop
        // runs without breaking the iteration.
        for (SmartCoverManager.CoverCallback callback : new ArrayList<>(callbacks)) {
            callback.onStateChanged(1);
        }
        Host.run(1500);
        // The engine is released while the activity keeps running.
        assertFalse(editor.mEngine.isEngineInit());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void ejectingTheStorageThatHoldsTheClipFinishesTheEditor() throws Exception {
        VEMainActivity editor = openEditorOnClip();
        // The test expects the editor to finish even though the uri names the folder holding the
        // clip rather than the clip itself.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT,
                Uri.fromFile(new File("src/test/resources/media").getAbsoluteFile())));
        Host.run(200);
        assertTrue(editor.isFinishing());
    }
}
