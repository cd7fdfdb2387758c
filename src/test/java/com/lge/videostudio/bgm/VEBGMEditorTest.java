/*
 * Runs the music flow from editor to engine. The editor is launched on one copied clip, and the
 * request behind the soundtrack tab's music button is captured. The selection screen is built from
 * that request, and a track is chosen, trimmed and confirmed there. That screen's result is handed
 * back to the editor, and the engine's project is checked, including trim fields of the project it
 * wraps, read by reflection. Last, a release of the soundtrack tab's volume bar is checked to
 * reach the midlayer engine's slaveVolume field.
 */
package com.lge.videostudio.bgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SeekBar;

import com.lge.videostudio.R;
import com.lge.videostudio.host.Host;
import com.lge.videostudio.main.VEMainActivity;
import com.lge.videostudio.midlayer.lgvideoeditor.LGVideoEditorEngine;
import com.lge.videostudio.midlayer.lgvideoeditor.LGVideoEditorProject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/**
 * The editor's music button: the track chosen and trimmed on the selection screen, and the
 * soundtrack tab's volume, end up in the engine's project.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Scanner.class)
public class VEBGMEditorTest {

    /**
     * Runs before the test; the 4000 ms duration given to every track is what the result's total
     * time is later checked against.
     */
    @Before
    public void setUp() throws Exception {
        Host.activityContexts();
        // Every track plays for 4 s in the media player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
    }

    @Test
    public void chosenTrackTrimAndVolumeReachTheEngineProject() throws Exception {
        // The clip is copied into the folder Host.device returns, so the editor opens a real file
        // by path.
        File clip = new File(Host.device(Files.createTempDirectory("phone").toFile()), "clip.mp4");
        Files.copy(new File("src/test/resources/media/clip.mp4").toPath(), clip.toPath());
        ActivityController<VEMainActivity> editor = Robolectric.buildActivity(VEMainActivity.class,
                Host.intent("--data", clip.getPath())).setup();
        VEMainActivity main = editor.get();
        // Gives the editor 3000 ms to load the clip before its buttons are used.
        Host.run(3000);
        // The soundtrack tab, then its music button.
        main.findViewById(R.id.soundtrack_button).performClick();
        Host.run(500);
        main.findViewById(R.id.bgm_select_button).performClick();
        ShadowActivity shadow = shadowOf(main);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        // The clip lasts about 6 s.
        assertEquals(6000, request.getIntExtra("project_time", 0), 100);
        // The editor goes through being covered while the selection screen is open.
        Host.cover(editor);

        // The selection screen is built from the delivered request, since the shadow only records
        // the start.
        VEBGMSelectionActivity bgm = Robolectric.buildActivity(VEBGMSelectionActivity.class, Host.delivered(request)).setup().get();
        ListView list = bgm.findViewById(R.id.bgm_selection_list);
        // The theme Drama's track.
        list.performItemClick(list.getChildAt(3), 3, 3);
        // Lets the screen settle after the selection before the trim bar is read.
        Host.run(200);
        VEBGMTrimSeekBar bar = bgm.findViewById(R.id.bgm_trim_seekbar);
        // The drag runs from just inside the right padding to the middle; with width 1000 and side
        // padding 50 it starts at 0.95. On a 4000 ms track that should put the trim end near 2000
        // ms, which the check below allows between 1000 and 3000.
        Host.drag(bar, 1 - (float) bar.getSidePadding() / bar.getWidth(), 0.5f);
        bgm.findViewById(R.id.bgm_selection_ok_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(bgm).getResultCode());
        VEBGMData data = shadowOf(bgm).getResultIntent().getParcelableExtra("bgm_original_data");
        // The result carries the track's type, its name and the 4000 ms length from setUp.
        assertEquals(-2, data.getmBgmType());
        assertEquals("Drama", data.getmBGMName());
        assertEquals(4000, data.getmBgmTotalTime());
        // The editor gets the selection screen's own result for its recorded request.
        Host.returnTo(editor, request, Activity.RESULT_OK, shadowOf(bgm).getResultIntent());
        Host.run(3000);

        Object engine = ReflectionHelpers.getField(main, "mEngine");
        LGVideoEditorProject project = ReflectionHelpers.getField(engine, "mProject");
        // The chosen row is checked by the file name the project ends up with.
        assertTrue(project.getBGMPath(), project.getBGMPath().endsWith("lge_preload_sports.bgm.m4a"));
        // LGVideoEditorProject keeps another project in its own mProject field; the trim values
        // are read from there.
        Object nexProject = ReflectionHelpers.getField(project, "mProject");
        assertEquals(0, (int) ReflectionHelpers.getField(nexProject, "mBgmTrimStart"));
        int end = ReflectionHelpers.getField(nexProject, "mBgmTrimEnd");
        // Start stays 0 since only the right handle moved; end must fall strictly between 1000 and
        // 3000.
        assertTrue("end " + end, end > 1000 && end < 3000);

        // The soundtrack tab's volume bar, let go at 70.
        SeekBar volume = main.findViewById(R.id.bgm_volume_seekbar);
        volume.setProgress(70);
        // setProgress alone does not end a touch, so the stop-tracking callback is called by hand,
        // as letting go of the bar would.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        // The editor's engine keeps the midlayer engine in its own mEngine field, whose
        // slaveVolume is read.
        LGVideoEditorEngine midlayer = ReflectionHelpers.getField(engine, "mEngine");
        assertEquals(70, midlayer.slaveVolume);
    }
}
