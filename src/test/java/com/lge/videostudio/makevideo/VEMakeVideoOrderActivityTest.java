/*
 * Drives the clip-ordering screen through Robolectric with three registered test photos as the
 * checked list: one test reorders by long-press drag, deletes a cell with its delete icon, adds a
 * clip through the content picker and checks the list returned on OK, and another checks that
 * cancel returns RESULT_CANCELED. A third test starts the main editor in slide-show mode, follows
 * its clips button to the ordering screen, feeds back a reordered list, and checks that the
 * project's clips and the next ordering request follow it. setUp registers the photos through Host
 * before each test, and tearDown ends any editor and clears the activity-context property.
 */
package com.lge.videostudio.makevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.lge.videostudio.R;
import com.lge.videostudio.host.Host;
import com.lge.videostudio.midlayer.lgvideoeditor.LGVideoEditorProject;
import com.lge.videostudio.main.VEMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VEMakeVideoOrderActivityTest {
    /** The editor, ended after each test so that the engine is free for the next one. */
    private ActivityController<VEMainActivity> mEditor;
    /**
     * Relative path, so it resolves against the working directory the tests run from; every media
     * file registered here is read from this folder.
     */
    private static final String M = "src/test/resources/media/";
    /**
     * Extra key under which the checked Uri list travels both into the ordering screen and back
     * out in its result.
     */
    private static final String CHECKED = "com.lge.videostudio.intent.extra.photo_uri_arraylist.checked";
    private Application mApp;
    private Uri[] mPhotos;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        Host.device(null);
        // Order matters: the expected results index this array, so mPhotos[0..2] are photo1,
        // photo2 and photo3.
        mPhotos = new Uri[] {Host.addMedia(M + "photo1.jpg"), Host.addMedia(M + "photo2.jpg"), Host.addMedia(M + "photo3.jpg")};
    }

    /**
     * Takes the activity through setup (create, start, resume, visible), then calls Host.run(2000)
     * before handing back the controller, so callers look at the grid only after that wait.
     */
    private ActivityController<VEMakeVideoOrderActivity> open(Intent intent) throws InterruptedException {
        ActivityController<VEMakeVideoOrderActivity> controller = Robolectric.buildActivity(VEMakeVideoOrderActivity.class, intent).setup();
        Host.run(2000);
        return controller;
    }

    /**
     * Mode 1 is the value the editor itself sends to this screen, as the slide-show test asserts.
     */
    private Intent orderIntent() {
        return new Intent(mApp, VEMakeVideoOrderActivity.class)
                .putExtra("com.lge.videostudio.intent.extra.make_video_mode", 1)
                .putParcelableArrayListExtra(CHECKED, new ArrayList<>(Arrays.asList(mPhotos)));
    }

    /**
     * Sends one touch event at the cell's centre in grid coordinates, since getLeft and getTop are
     * relative to the grid; down time and event time are equal, so any long-press delay has to
     * pass between separate calls.
     */
    private static void touch(GridView grid, int action, View cell) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, cell.getLeft() + cell.getWidth() / 2f,
                cell.getTop() + cell.getHeight() / 2f, 0);
        grid.dispatchTouchEvent(e);
        // Returns the obtained event to the pool once the grid has handled it.
        e.recycle();
    }

    @Test
    public void okReturnsTheListInItsNewOrder() throws Exception {
        ActivityController<VEMakeVideoOrderActivity> controller = open(orderIntent());
        Activity activity = controller.get();
        GridView grid = activity.findViewById(R.id.image_order_gridview);
        // One child per photo passed in, which holds only once the grid has been laid out.
        assertEquals(3, grid.getChildCount());

        // long-press the last photo and drag it to the front, then delete the second with its X
        touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(2));
        // The 1000 ms pause between down and move is what makes the press long before the drag
        // starts.
        Host.run(1000);
        touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(0));
        touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(0));
        Host.run(500);
        // After the drag the order is photo3, photo1, photo2; deleting index 1 removes photo1 and
        // leaves photo3, photo2.
        grid.getChildAt(1).findViewById(R.id.delete_icon).performClick();
        Host.run(500);

        // add a clip through the picker
        shadowOf(activity).clickMenuItem(R.id.make_video_order_add);
        // The add item must start a picker for result; only its GET_CONTENT action is checked.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Host.cover(controller);
        Uri added = Host.addMedia(M + "clip.mp4");
        Intent picked = new Intent();
        // The picked item comes back as ClipData rather than as the intent's data Uri.
        picked.setClipData(ClipData.newRawUri("", added));
        Host.returnTo(controller, pick.intent, Activity.RESULT_OK, picked);
        Host.run(2000);

        activity.findViewById(R.id.image_order_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The two photos left after the edits, [photo3, photo2], followed by the added clip at the
        // end.
        assertEquals(Arrays.asList(mPhotos[2], mPhotos[1], added),
                shadowOf(activity).getResultIntent().getParcelableArrayListExtra(CHECKED));
    }

    @Test
    public void cancelReturnsCanceled() throws Exception {
        Activity activity = open(orderIntent()).get();
        activity.findViewById(R.id.image_order_cancel).performClick();
        // No edits are made; only the result code is checked, not the result intent.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void slideShowOpensWithAThemeAndFollowsTheNewOrder() throws Exception {
        // the editor's preview asks its context for the display, as an activity's context has one
        System.setProperty("robolectric.createActivityContexts", "true");
        // Writes an asset pack description with one template item under the app's files dir before
        // the editor starts, so the slide show has a theme to open with.
        File dir = new File(mApp.getFilesDir(), "assetInstall/1");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "asset.json"))) {
            out.write(("{\"idx\":1,\"assetId\":\"lge_preload_1\",\"name\":\"Pack\",\"category\":\"Template\","
                    + "\"items\":[{\"id\":\"com.lanlaza.lge.template.1\",\"name\":\"Theme one\","
                    + "\"category\":\"template\",\"type\":\"ItemTemplate\"}]}").getBytes(StandardCharsets.UTF_8));
        }
        Intent intent = new Intent("com.lge.videostudio.intent.action.make_video.slide_show")
                .setClassName(mApp, VEMainActivity.class.getName())
                .putParcelableArrayListExtra(CHECKED, new ArrayList<>(Arrays.asList(mPhotos)));
        // Kept in mEditor so that tearDown can end it even if an assertion below fails.
        Activity editor = (mEditor = Robolectric.buildActivity(VEMainActivity.class, intent)).setup().get();
        Host.run(3000);

        editor.findViewById(R.id.clips_button).performClick();
        ShadowActivity.IntentForResult order = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(VEMakeVideoOrderActivity.class.getName(), order.intent.getComponent().getClassName());
        // The editor opens this screen with request code 3 and the same mode 1 that orderIntent
        // uses.
        assertEquals(3, order.requestCode);
        assertEquals(1, order.intent.getIntExtra("com.lge.videostudio.intent.extra.make_video_mode", 0));
        // The first photo moves to the end: [photo2, photo3, photo1].
        List<Uri> reordered = Arrays.asList(mPhotos[1], mPhotos[2], mPhotos[0]);
        Host.cover(mEditor);
        Host.returnTo(mEditor, order.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(CHECKED, new ArrayList<>(reordered)));
        Host.run(3000);

        // Reads the project from the editor's private mEngine field and that engine's mProject
        // field by reflection.
        LGVideoEditorProject project = ReflectionHelpers.getField(ReflectionHelpers.getField(editor, "mEngine"), "mProject");
        for (int i = 0; i < 3; i++) {
            // Expected file names by index: i=0 gives photo2, i=1 gives photo3, i=2 gives photo1,
            // matching the reordered list.
            assertTrue(project.getClip(i).getClipPath().endsWith("photo" + (i == 2 ? 1 : i + 2) + ".jpg"));
        }
        editor.findViewById(R.id.clips_button).performClick();
        // A second opening must pass on the reordered list, not the list the editor was started
        // with.
        assertEquals(reordered, shadowOf(editor).getNextStartedActivityForResult().intent.getParcelableArrayListExtra(CHECKED));
    }

    @After
    public void tearDown() {
        // Null in the two tests that never start the editor.
        if (mEditor != null) {
            mEditor.pause().stop().destroy();
        }
        // Cleared whether or not the test set it, so the property never carries into the next
        // test.
        System.clearProperty("robolectric.createActivityContexts");
    }
}
