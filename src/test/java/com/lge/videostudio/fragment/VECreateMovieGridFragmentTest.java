/*
 * Drives the editor's create-movie grid from start to finish: it launches VEMainActivity with the
 * overflow make-video action and three checked files, adds a clip through the picker, removes one,
 * drags the last clip to the front, switches to the editor and saves. The saved MP4's video track
 * timing then proves that the clips were encoded in the new order. Each step reads the grid's
 * cells through their content descriptions. The steps depend on each other, because every list
 * assertion builds on the previous one. setUp prepares the device through Host.device, and
 * tearDown ends the editor that mEditor holds.
 */
package com.lge.videostudio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.lge.videostudio.R;
import com.lge.videostudio.host.Host;
import com.lge.videostudio.main.VEMainActivity;

import org.junit.Before;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.TimeToSampleBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.Scanner.class)
public class VECreateMovieGridFragmentTest {
    /** The editor, ended after each test so that the engine is free for the next one. */
    private org.robolectric.android.controller.ActivityController<VEMainActivity> mEditor;
    /**
     * Relative path, resolved against the working directory of the test run.
     */
    private static final String M = "src/test/resources/media/";
    private Application mApp;

    @org.junit.After
    public void tearDown() {
        // Null when the test failed before the editor was built.
        if (mEditor != null) {
            // Walks the lifecycle down to destroy so the editor lets go of its engine before the
            // next test builds another.
            mEditor.pause().stop().destroy();
        }
    }

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // Null keeps Robolectric's own storage folder as the primary volume; the call also grants
        // the permissions the app requests and sets up the battery level and the highlight service
        // binding.
        Host.device(null);
    }

    /** The names the grid's cells announce, "+" left out. */
    private static List<String> cells(GridView grid) {
        List<String> out = new ArrayList<>();
        String file = grid.getResources().getString(R.string.vs_file);
        for (int i = 0; i < grid.getChildCount(); i++) {
            CharSequence d = grid.getChildAt(i).getContentDescription();
            if (d != null && d.toString().startsWith(file)) {
                out.add(d.toString().substring(file.length()));
            }
        }
        return out;
    }

    /**
     * Places the event at the cell's centre, using getLeft/getTop, which are relative to the grid.
     * The event goes straight to the grid rather than through the window, and has no source set.
     */
    private static void touch(View v, int action, View cell) {
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void createMovieAddsRemovesMovesAndSavesInTheNewOrder() throws Exception {
        Intent intent = Host.intent("--action", "com.lge.videostudio.intent.action.make_video.overflow",
                "--extra-uris", "com.lge.videostudio.intent.extra.photo_uri_arraylist.checked="
                        + M + "clip.mp4," + M + "photo1.jpg," + M + "photo2.jpg");
        // setup() runs create through resume and makes the activity visible; the controller is
        // kept for tearDown.
        Activity activity = (mEditor = Robolectric.buildActivity(VEMainActivity.class, intent)).setup().get();
        // Advances 3 s of looper clock time in 100 ms steps, letting background loading finish and
        // giving shown SurfaceViews their surfaces.
        Host.run(3000);
        GridView grid = activity.findViewById(R.id.createmovie_gridview);
        assertEquals(Arrays.asList("clip.mp4", "photo1.jpg", "photo2.jpg"), cells(grid));

        // "+" opens the picker; a picked clip joins the end
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        // With three files, position 3 is the "+" cell; the picker must be started for a result
        // with request code 1.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(1, pick.requestCode);
        // The editor must be paused and stopped before returnTo, which restarts a stopped caller.
        Host.cover(mEditor);
        Intent picked = new Intent();
        // addMedia inserts the clip into the media provider and returns its content uri, which is
        // handed back through the ClipData with an empty label.
        picked.setClipData(ClipData.newRawUri("", Host.addMedia(M + "slomo120.mp4")));
        // Delivers a parcelled copy of the result to onActivityResult while the editor is still
        // stopped, then restarts and resumes it.
        Host.returnTo(mEditor, pick.intent, Activity.RESULT_OK, picked);
        Host.run(3000);
        assertEquals(Arrays.asList("clip.mp4", "photo1.jpg", "photo2.jpg", "slomo120.mp4"), cells(grid));

        // the selected clip's X removes it
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // The click selects photo1.jpg, so its delete icon is the one pressed next.
        Host.run(500);
        grid.getChildAt(1).findViewById(R.id.delete_icon).performClick();
        Host.run(500);
        assertEquals(Arrays.asList("clip.mp4", "photo2.jpg", "slomo120.mp4"), cells(grid));

        // long-press the last clip and drag it to the front
        touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(2));
        // Holding the finger down for 1 s of clock time passes the long-press timeout before any
        // move arrives.
        Host.run(1000);
        // The move and the up both land on the first cell's centre, so the dragged clip drops at
        // position 0.
        touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(0));
        touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(0));
        Host.run(1000);
        assertEquals(Arrays.asList("slomo120.mp4", "clip.mp4", "photo2.jpg"), cells(grid));

        // a finger's tap on Library switches to the editor
        Host.tap(activity.findViewById(R.id.library_button));
        Host.run(1000);
        // The editor replaces the grid: the grid is hidden and the trim button is shown.
        assertFalse(grid.isShown());
        assertTrue(activity.findViewById(R.id.trim_button).isShown());

        // the saved movie holds the video clips in the new order (the engine stand-in leaves images out)
        activity.findViewById(R.id.save_button).performClick();
        // Gives the save its encoding time before the result is read.
        Host.run(4000);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path;
        // Turns the result's content uri into a file path through the DATA column; the row is
        // expected to exist.
        try (Cursor c = mApp.getContentResolver().query(shadowOf(activity).getResultIntent().getData(),
                new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            path = c.getString(0);
        }
        List<String> frames = new ArrayList<>();
        try (IsoFile movie = new IsoFile(path)) {
            for (TrackBox track : movie.getMovieBox().getBoxes(TrackBox.class)) {
                // Only tracks with the "vide" handler are counted. Each stts entry is written as
                // count x (timescale / delta) fps using integer division, so 360 samples with a
                // delta of one 120th of the timescale read "360x120fps".
                if ("vide".equals(track.getMediaBox().getHandlerBox().getHandlerType())) {
                    long scale = track.getMediaBox().getMediaHeaderBox().getTimescale();
                    for (TimeToSampleBox.Entry e : track.getSampleTableBox().getTimeToSampleBox().getEntries()) {
                        frames.add(e.getCount() + "x" + (scale / e.getDelta()) + "fps");
                    }
                }
            }
        }
        // 360 frames at 120 fps (3 s, the moved slow-motion clip) come before 180 frames at 30 fps
        // (6 s of clip.mp4).
        assertEquals(Arrays.asList("360x120fps", "180x30fps"), frames);
    }
}
