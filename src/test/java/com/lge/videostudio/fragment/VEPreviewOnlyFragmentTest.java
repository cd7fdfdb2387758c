/*
 * Opens the editor in preview-only mode on clip.mp4, expects playback to start without any input,
 * and expects the back control to finish the activity.
 */
package com.lge.videostudio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lge.videostudio.R;
import com.lge.videostudio.engine.VEEngineBase;
import com.lge.videostudio.host.Host;
import com.lge.videostudio.main.VEMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The editor's preview asks its context for the display, so the test enables activity contexts;
 * tearDown clears that property again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VEPreviewOnlyFragmentTest {
    /** The editor, ended after each test so that the engine is free for the next one. */
    private org.robolectric.android.controller.ActivityController<VEMainActivity> mEditor;

    @After
    public void tearDown() {
        if (mEditor != null) {
            // Ends the editor so the engine is released before the next test.
            mEditor.pause().stop().destroy();
        }
        System.clearProperty("robolectric.createActivityContexts");
    }

    @Test
    public void previewOnlyPlaysAtOnceAndBackCloses() throws Exception {
        // the editor's preview asks its context for the display, as an activity's context has one
        Host.activityContexts();
        // Null keeps Robolectric's own storage folder.
        Host.device(null);
        // --extra-list puts the existing file into the media provider and keeps its absolute path
        // as the list's string.
        Intent intent = Host.intent("--extra-list",
                "preview_only=" + new File("src/test/resources/media/clip.mp4").getAbsolutePath());
        VEMainActivity activity = (mEditor = Robolectric.buildActivity(VEMainActivity.class, intent)).setup().get();
        Host.run(2000);
        // Two seconds of looper time is enough for playback to begin, with no play button pressed.
        assertEquals(VEEngineBase.PLAY_STATE.PLAY, activity.getEngineState());

        activity.findViewById(R.id.preview_only_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
