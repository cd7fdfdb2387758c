/*
 * Drives the Monkey activity under Robolectric to check that each tap on its text view starts the
 * editor activity on the next video in the media store. The photo is skipped, and the walk returns
 * to the first video after the last one. Three media items are registered through Host before the
 * activity is built. Each tap is followed by 500 ms of Host.run before the next started intent is
 * read. The first of those intents is then replayed into a real editor to show that it opens and
 * reports the clip's length.
 */
package com.lge.videostudio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.lge.videostudio.R;
import com.lge.videostudio.host.Host;
import com.lge.videostudio.main.VEMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MonkeyTest {

    @After
    public void tearDown() {
        // The property is set inside the test and is global to the JVM, so it is cleared after
        // each test to keep later tests from creating activity contexts.
        System.clearProperty("robolectric.createActivityContexts");
    }

    @Test
    public void eachTapOpensTheEditorOnTheNextVideoAndWrapsAround() throws Exception {
        // The editor's preview asks its activity for the display.
        System.setProperty("robolectric.createActivityContexts", "true");
        Host.device(null);
        Uri clip = Host.addMedia("src/test/resources/media/clip.mp4");
        Uri slomo = Host.addMedia("src/test/resources/media/slomo120.mp4");
        Host.addMedia("src/test/resources/media/photo1.jpg");
        // sCurPos is static and outlives any one Monkey instance, so it is reset to make the walk
        // start at clip.mp4 whatever earlier tests did.
        Monkey.sCurPos = 0;
        Monkey monkey = Robolectric.buildActivity(Monkey.class).setup().get();

        List<Intent> started = new ArrayList<>();
        List<Uri> opened = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            monkey.findViewById(R.id.monkey_textview).performClick();
            Host.run(500);
            started.add(shadowOf(monkey).getNextStartedActivity());
            assertEquals(VEMainActivity.class.getName(), started.get(i).getComponent().getClassName());
            opened.add(started.get(i).getData());
        }
        // Three taps over two videos give clip, slomo, then clip again, and photo1.jpg never
        // appears. Each expected URI is rebuilt under the video collection by videoUri.
        assertEquals(List.of(videoUri(clip), videoUri(slomo), videoUri(clip)), opened);

        // Only the first intent, the one for clip.mp4, is opened, and the editor must still be
        // running after 3 s of Host.run.
        ActivityController<VEMainActivity> editor = Robolectric.buildActivity(VEMainActivity.class, started.get(0)).setup();
        Host.run(3000);
        assertFalse(editor.get().isFinishing());
        // clip.mp4 lasts 6 s.
        assertEquals("00:06", ((TextView) editor.get().findViewById(R.id.play_total_time_textview)).getText().toString());
        // The editor is taken through pause, stop and destroy so that it releases what it holds
        // before the next test.
        editor.pause().stop().destroy();
    }

    private static Uri videoUri(Uri media) {
        return Uri.parse("content://media/external/video/media/" + media.getLastPathSegment());
    }
}
