/*
 * Drives the collage screen with three photos registered as media. setUp grants storage
 * permissions, posts a battery level, mounts a primary volume with free space and writes two
 * collage manifests under a private install root. Helpers read layout ids from the grid adapter,
 * pick a layout by id and touch the preview overlay at fractions of its size. tap returns the path
 * of the clip the preview has selected, and cells taps each cell in turn, so a list of three paths
 * describes the whole collage. Tests cover the tabs each action offers, removal by the store's
 * delete request, swapping, filtering and text, replacing from the gallery, saving through the
 * encoding service, and the state after recreation.
 */
package com.lge.videostudio.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.os.UserHandle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;

import com.lge.videostudio.R;
import com.lge.videostudio.collage.collagelist.VECollageWrapper;
import com.lge.videostudio.host.Host;
import com.lge.videostudio.main.VEAssetDownloadBroadcastReceiver;
import com.lanlaza.nexeditorsdk.nexApplicationConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The collage screen as the start activity forwards the collage actions to it, with three photos,
 * the engine's preinstalled layouts and two downloaded 3-photo collages: a photo frame with a text
 * area and a video collage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Scanner.class)
public class VECollageActivityTest {
    /**
     * In an untouched layout, cell i shows PHOTOS[i].
     */
    private static final String[] PHOTOS = {
            new File("src/test/resources/media/photo1.jpg").getAbsolutePath(),
            new File("src/test/resources/media/photo2.jpg").getAbsolutePath(),
            new File("src/test/resources/media/photo3.jpg").getAbsolutePath()};
    /**
     * Ids written into the manifests and looked up in the grid.
     */
    private static final String FRAME = "com.example.collage.frame3";
    private static final String MOVIE = "com.example.collage.movie3";
    // cells (of the frame and of the first grid layout): 1 left half, 2 top right, 3 bottom right;
    // the frame's text area lies over the bottom of cell 1
    private static final float[][] CELLS = {{0.25f, 0.4f}, {0.75f, 0.25f}, {0.75f, 0.75f}};
    /**
     * Middle of the title rect, which spans x 0 to 0.5 and y 0.9 to 1; cell 1's point uses y 0.4
     * to stay clear of it.
     */
    private static final float[] TEXT = {0.25f, 0.95f};

    private Application mApp;

    @Before
    public void setUp() throws IOException {
        mApp = RuntimeEnvironment.getApplication();
        // Granted up front so the screen can read the photos and write the saved collage.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A sticky battery broadcast at level 80, so any read of the battery state finds a value.
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        // the phone's storage, with room to save
        File storage = Environment.getExternalStorageDirectory();
        StorageManager sm = mApp.getSystemService(StorageManager.class);
        // Registers a mounted primary volume at the external storage directory.
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("primary", storage, "Internal",
                UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        // Registers 100000 blocks in total, with 50000 free and 50000 available, for that path.
        ShadowStatFs.registerStats(storage, 100000, 50000, 50000);
        File root = new File(mApp.getFilesDir(), "collageAssets");
        // The engine's config reads installed assets from this root, which is where install
        // writes.
        nexApplicationConfig.setAssetInstallRootPath(root.getAbsolutePath());
        // Index 1 is the frame with a text area; index 2 the video collage without one.
        install(root, 1, FRAME, "StaticCollage", true);
        install(root, 2, MOVIE, "DynamicCollage", false);
    }

    private static void install(File root, int idx, String id, String category, boolean text) throws IOException {
        // One collage item with three draw cells tagged 1 to 3. Their rects are in fractions: a is
        // the left half, b the top right, c the bottom right. An optional title rect covers the
        // bottom of a. The collage type follows the category: dynamic or static.
        String items = "{\"id\":\"" + id + "\",\"category\":\"collage\",\"type\":\"ItemCollage\",\"collage\":{\"type\":\""
                + ("DynamicCollage".equals(category) ? "dynamic" : "static") + "\",\"ratio\":2,\"infos\":["
                + "{\"id\":\"a\",\"kind\":\"draw\",\"tag\":1,\"rect\":[0,0,0.5,1]},"
                + "{\"id\":\"b\",\"kind\":\"draw\",\"tag\":2,\"rect\":[0.5,0,1,0.5]},"
                + "{\"id\":\"c\",\"kind\":\"draw\",\"tag\":3,\"rect\":[0.5,0.5,1,1]}"
                + (text ? ",{\"id\":\"t\",\"kind\":\"title\",\"rect\":[0,0.9,0.5,1],\"maxLength\":20}" : "") + "]}}";
        // One folder per asset index.
        File dir = new File(root, String.valueOf(idx));
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "asset.json"))) {
            // installedTime is set to the index, so the frame counts as installed before the
            // movie.
            w.write("{\"idx\":" + idx + ",\"assetId\":\"" + id + "\",\"category\":\"" + category
                    + "\",\"installedTime\":" + idx + ",\"items\":[" + items + "]}");
        }
    }

    private ActivityController<VECollageActivity> open(String action) throws InterruptedException {
        // The action decides which tabs and layouts the screen offers; the class is set explicitly
        // so the intent reaches this activity.
        Intent intent = new Intent(action);
        intent.setClassName(mApp, VECollageActivity.class.getName());
        ArrayList<Uri> uris = new ArrayList<>();
        for (String photo : PHOTOS) {
            // Each photo is registered as media, and its uri is added in PHOTOS order.
            uris.add(Host.addMedia(photo));
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        ActivityController<VECollageActivity> controller = Robolectric.buildActivity(VECollageActivity.class, intent).setup();
        // Gives the screen 1500 ms to load layouts and photos.
        Host.run(1500);
        return controller;
    }

    /** The built-in layouts of a list, then the downloaded ones. */
    private static List<String> builtInAnd(String[] builtIn, String... downloaded) {
        // Built-in ids first, then downloaded ones, the order the grid is expected to show.
        List<String> ids = new ArrayList<>(Arrays.asList(builtIn));
        ids.addAll(Arrays.asList(downloaded));
        return ids;
    }

    /** The ids of the layouts the list shows. */
    private static List<String> layouts(Activity activity) {
        GridView grid = activity.findViewById(R.id.collage_list_grid);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            VECollageWrapper wrapper = (VECollageWrapper) grid.getAdapter().getItem(i);
            // Entries with no collage are skipped; only layout ids are compared.
            if (wrapper.getCollage() != null) {
                ids.add(wrapper.getCollage().id());
            }
        }
        return ids;
    }

    private static void pick(Activity activity, String id) throws InterruptedException {
        GridView grid = activity.findViewById(R.id.collage_list_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            VECollageWrapper wrapper = (VECollageWrapper) grid.getAdapter().getItem(i);
            if (wrapper.getCollage() != null && id.equals(wrapper.getCollage().id())) {
                // Clicked with a null view; the scan does not stop at a match, so ids are expected
                // to be unique in the grid.
                grid.performItemClick(null, i, i);
            }
        }
        Host.run(300);
    }

    private static VECollagePreviewFragment preview(Activity activity) {
        // The preview fragment is found by its container id.
        return (VECollagePreviewFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.collage_preview_container);
    }

    private static void touch(Activity activity, int action, float[] at) {
        View overlay = activity.findViewById(R.id.collage_preview_overlay_view);
        long now = SystemClock.uptimeMillis();
        // Fractions are scaled to the overlay; on a 1000x500 overlay CELLS[1] lands at (750, 125).
        // Down time and event time are both now.
        MotionEvent e = MotionEvent.obtain(now, now, action, at[0] * overlay.getWidth(), at[1] * overlay.getHeight(), 0);
        overlay.dispatchTouchEvent(e);
        // The event goes back to the pool after dispatch.
        e.recycle();
    }

    private static String tap(Activity activity, float[] at) throws InterruptedException {
        touch(activity, MotionEvent.ACTION_DOWN, at);
        touch(activity, MotionEvent.ACTION_UP, at);
        Host.run(100);
        // Null when nothing is selected after the tap; otherwise the selected clip's path.
        return preview(activity).getSelectedClip() == null ? null : preview(activity).getSelectedClip().getPath();
    }

    private static List<String> cells(Activity activity) throws InterruptedException {
        List<String> paths = new ArrayList<>();
        for (float[] cell : CELLS) {
            // Taps in cell order 1, 2, 3, so cell 3 is left selected afterwards.
            paths.add(tap(activity, cell));
        }
        return paths;
    }

    @Test
    public void listsTheLayoutsAndFillsThePickedOne() throws InterruptedException {
        Activity activity = open(VECollageConstant.INTENT_ACTION_COLLAGE_FULL).get();

        // The full action opens on the grid tab, which has built-in 3-photo grids only; the static
        // tab adds FRAME and the dynamic tab adds MOVIE.
        assertEquals(builtInAnd(VECollageConstant.DEFAULT_GRID_COLLAGE_3), layouts(activity));
        activity.findViewById(R.id.collage_tab_static).performClick();
        assertEquals(builtInAnd(VECollageConstant.DEFAULT_STATIC_COLLAGE_3, FRAME), layouts(activity));
        activity.findViewById(R.id.collage_tab_dynamic).performClick();
        assertEquals(builtInAnd(VECollageConstant.DEFAULT_DYNAMIC_COLLAGE_3, MOVIE), layouts(activity));

        activity.findViewById(R.id.collage_tab_static).performClick();
        pick(activity, FRAME);
        // An untouched frame holds the photos in the order given.
        assertEquals(Arrays.asList(PHOTOS), cells(activity));
    }

    @Test
    public void staticOnlyOffersNoVideoLayouts() throws InterruptedException {
        Activity activity = open(VECollageConstant.INTENT_ACTION_COLLAGE_STATIC_ONLY).get();

        // The dynamic tab is hidden, and the static tab lists no video collage.
        assertFalse(activity.findViewById(R.id.collage_tab_dynamic).isShown());
        assertEquals(builtInAnd(VECollageConstant.DEFAULT_GRID_COLLAGE_3), layouts(activity));
        activity.findViewById(R.id.collage_tab_static).performClick();
        assertEquals(builtInAnd(VECollageConstant.DEFAULT_STATIC_COLLAGE_3, FRAME), layouts(activity));
    }

    @Test
    public void aCollageTheStoreDeletesLeavesTheList() throws InterruptedException {
        Activity activity = open(VECollageConstant.INTENT_ACTION_COLLAGE_FULL).get();
        activity.findViewById(R.id.collage_tab_static).performClick();
        // The receiver is called directly with a delete request for index 1, FRAME's folder.
        new VEAssetDownloadBroadcastReceiver().onReceive(mApp,
                new Intent("com.lge.videostudio.intent.action.library_delete_request").putExtra("asset_index", 1));
        Host.run(1000);
        // FRAME is gone from the static tab while the built-ins remain.
        assertEquals(builtInAnd(VECollageConstant.DEFAULT_STATIC_COLLAGE_3), layouts(activity));
    }

    /** A long press on cell 1, dragged onto cell 2. */
    private static void swapCells12(Activity activity) throws InterruptedException {
        // Down on cell 1 and held 200 ms past the long-press timeout so the long press fires, then
        // moved to and released over cell 2.
        touch(activity, MotionEvent.ACTION_DOWN, CELLS[0]);
        Host.run(ViewConfiguration.getLongPressTimeout() + 200);
        touch(activity, MotionEvent.ACTION_MOVE, CELLS[1]);
        touch(activity, MotionEvent.ACTION_UP, CELLS[1]);
        Host.run(100);
    }

    @Test
    public void aCellIsSwappedFilteredAndGivenText() throws InterruptedException {
        Activity activity = open(VECollageConstant.INTENT_ACTION_COLLAGE_FULL).get();
        activity.findViewById(R.id.collage_tab_static).performClick();
        pick(activity, FRAME);

        swapCells12(activity);
        // Cells 1 and 2 trade photos; cell 3 is unchanged.
        assertEquals(Arrays.asList(PHOTOS[1], PHOTOS[0], PHOTOS[2]), cells(activity));

        // Selects cell 2, which now holds PHOTOS[0], before the filter is applied.
        tap(activity, CELLS[1]);
        activity.findViewById(R.id.collage_filter_button).performClick();
        Host.run(300);
        RecyclerView filters = activity.findViewById(R.id.collage_filter_list);
        // Filter list position 1 must give DEFAULT_FILTER_ID[1] as the preview's LUT.
        filters.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(VECollageConstant.DEFAULT_FILTER_ID[1], preview(activity).getLut());

        // Tapping the text area opens a dialog whose edit field is android.R.id.edit.
        tap(activity, TEXT);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("Summer");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run(100);
        // Reopening the dialog shows the text saved by the positive button.
        tap(activity, TEXT);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Summer", ((EditText) dialog.findViewById(android.R.id.edit)).getText().toString());
    }

    @Test
    public void aCellsPhotoIsReplacedFromTheGallery() throws InterruptedException {
        ActivityController<VECollageActivity> controller = open(VECollageConstant.INTENT_ACTION_COLLAGE_FULL);
        Activity activity = controller.get();
        // Cell 3 is selected before replace, so the gallery result goes to it.
        tap(activity, CELLS[2]);
        activity.findViewById(R.id.collage_replace_button).performClick();

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VECollageConstant.REQUEST_FOR_PICK_IMAGE_FROM_GALLERY, pick.requestCode);
        Host.cover(controller);
        // The returned uri is PHOTOS[0], registered again through Host.addMedia.
        Host.returnTo(controller, pick.intent, Activity.RESULT_OK,
                new Intent().setData(Host.addMedia(PHOTOS[0])));
        Host.run(100);
        // Only cell 3 changes; the first two keep their photos.
        assertEquals(Arrays.asList(PHOTOS[0], PHOTOS[1], PHOTOS[0]), cells(activity));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveWritesTheCollageWithItsCellsAndReturnsIt() throws Exception {
        // the platform binds the encoding service and hands over its binder
        Intent bind = new Intent(mApp, VECollageEncodingService.class)
                .putExtra("title_ongoing", mApp.getString(R.string.vs_save_video_rate))
                .putExtra("title_done", mApp.getString(R.string.vs_edit_video_saved))
                .putExtra("title_canceled", mApp.getString(R.string.vs_saving_canceled));
        // The service is only created, not started, so the activity reaches it through the binder
        // registered below.
        VECollageEncodingService service = Robolectric.buildService(VECollageEncodingService.class, bind).create().get();
        // Any bindService to this component name gets the created service's binder.
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(mApp, VECollageEncodingService.class), service.onBind(bind));

        Activity activity = open(VECollageConstant.INTENT_ACTION_COLLAGE_FULL).get();
        activity.findViewById(R.id.collage_tab_static).performClick();
        pick(activity, FRAME);
        swapCells12(activity);
        activity.findViewById(R.id.collage_save_button).performClick();
        // Gives encoding 2000 ms before the result and the saved file are checked.
        Host.run(2000);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri uri = shadowOf(activity).getResultIntent().getData();
        assertNotNull(uri);
        // The save folder under Pictures must hold exactly one jpg.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                VECollageConstant.SAVE_FOLDER_NAME_FOR_COLLAGE).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        // each cell shows its photo (red, green, blue), cells 1 and 2 swapped
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        // Maps cell i to its source photo; 1, 0, 2 because cells 1 and 2 were swapped before
        // saving.
        int[] photos = {1, 0, 2};
        for (int i = 0; i < CELLS.length; i++) {
            Bitmap photo = BitmapFactory.decodeFile(PHOTOS[photos[i]]);
            // The centre pixel of the source photo is compared with the saved picture at the
            // cell's point; at 1000x500, cell 2 is read at (750, 125). The tolerance of 16 per
            // channel allows for JPEG loss.
            int want = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
            int got = picture.getPixel((int) (CELLS[i][0] * picture.getWidth()), (int) (CELLS[i][1] * picture.getHeight()));
            assertEquals(Color.red(want), Color.red(got), 16);
            assertEquals(Color.green(want), Color.green(got), 16);
            assertEquals(Color.blue(want), Color.blue(got), 16);
        }
    }

    @Test
    public void theEditSurvivesRecreation() throws InterruptedException {
        ActivityController<VECollageActivity> controller = open(VECollageConstant.INTENT_ACTION_COLLAGE_FULL);
        Activity activity = controller.get();
        activity.findViewById(R.id.collage_tab_static).performClick();
        pick(activity, FRAME);
        tap(activity, CELLS[2]);
        activity.findViewById(R.id.collage_filter_button).performClick();
        // Gives the filter list 300 ms to appear before position 3 is clicked.
        Host.run(300);
        ((RecyclerView) activity.findViewById(R.id.collage_filter_list))
                .findViewHolderForAdapterPosition(3).itemView.performClick();

        // Recreation tears the activity down and builds a new one; the wait lets it reload before
        // it is read.
        controller.recreate();
        Host.run(1500);
        activity = controller.get();

        // Static tab, selected cell 3 and filter index 3 all survive, and the cells keep the
        // photos in their original order.
        assertTrue(activity.findViewById(R.id.collage_tab_static).isSelected());
        assertEquals(3, preview(activity).getSelectedTagId());
        assertEquals(VECollageConstant.DEFAULT_FILTER_ID[3], preview(activity).getLut());
        assertEquals(Arrays.asList(PHOTOS), cells(activity));
    }
}
