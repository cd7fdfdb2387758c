/*
 * Exercises the theme selection screen in five ways: listing installed themes, returning the
 * chosen one, making it the editor project's template, deleting a downloaded theme, and adding one
 * that is downloaded while the screen is open. Themes are faked by writing asset.json files into
 * files/assetInstall/<idx> before the activity is built. Most tests go through open(), which
 * installs four preload-named themes at indices 1 to 4 and one downloaded theme at 40. It then
 * builds the screen with an editor-style intent and runs Host for 2 s. The controller field is
 * shared with close(), which destroys whichever screen the test built.
 */
package com.lge.videostudio.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;

import com.lge.videostudio.R;
import com.lanlaza.nexeditorsdk.nexAssetPackageManager;
import com.lge.videostudio.engine.VEClipManager;
import com.lge.videostudio.engine.data.VEEditData;
import com.lge.videostudio.host.Host;
import com.lge.videostudio.main.VEAssetDownloadBroadcastReceiver;
import com.lge.videostudio.main.VEMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VEThemeSelectionActivityTest {

    /**
     * Asset ID of the downloaded theme. It is also written as the theme's name, and with ".t"
     * appended it becomes its single item ID.
     */
    private static final String ASSET = "com.example.theme.sunny";

    private ActivityController<VEThemeSelectionActivity> controller;

    /** Ends the screen, so that the engine is free for the next test. */
    @After
    public void close() {
        // close runs after every test and dereferences controller, so each test must assign it,
        // either through open() or directly.
        controller.pause().stop().destroy();
    }

    /** Puts a theme package into the engine's asset install folder. */
    private static void installTheme(Application app, int idx, String assetId, String itemId) throws Exception {
        // Each index gets its own folder, so installing the same index twice overwrites that
        // folder's asset.json.
        File dir = new File(app.getFilesDir(), "assetInstall/" + idx);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "asset.json"))) {
            // For index 40 this writes
            // {"idx":40,"assetId":"com.example.theme.sunny","name":"com.example.theme.sunny","category":"Template","items":[{"id":"com.example.theme.sunny.t","category":"template","type":"ItemTemplate"}]}.
            out.write(("{\"idx\":" + idx + ",\"assetId\":\"" + assetId + "\",\"name\":\"" + assetId + "\",\"category\":\"Template\","
                    + "\"items\":[{\"id\":\"" + itemId + "\",\"category\":\"template\","
                    + "\"type\":\"ItemTemplate\"}]}").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Four preloaded-style themes and one downloaded theme in the asset folder (the engine lists its own four too); opens the theme screen on them. */
    private VEThemeSelectionActivity open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.device(null);
        // Asset IDs lge_preload_1 to lge_preload_4, with item IDs com.lanlaza.lge.template.1 to
        // .4.
        for (int i = 1; i <= 4; i++) {
            installTheme(app, i, "lge_preload_" + i, "com.lanlaza.lge.template." + i);
        }
        installTheme(app, 40, ASSET, ASSET + ".t");
        // The controller is kept in the field so that close() can tear the screen down after the
        // test.
        controller = Robolectric.buildActivity(VEThemeSelectionActivity.class, editorIntent(app)).setup();
        VEThemeSelectionActivity activity = controller.get();
        // Two seconds of Host.run let loading finish before any test reads the grid.
        Host.run(2000);
        return activity;
    }

    /** The intent the editor's theme button sends (request 1130). */
    private static Intent editorIntent(Application app) {
        // The extras copy what the editor sends: empty edit data, an empty clip manager, and the
        // same one-element list of clip.mp4's path under both EditPath and content_path.
        String clip = VEThemeSelectionActivityTest.class.getClassLoader().getResource("media/clip.mp4").getPath();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(clip);
        return new Intent(app, VEThemeSelectionActivity.class)
                .putExtra("EditData", new VEEditData())
                .putExtra("clipManager", new VEClipManager())
                .putExtra("EditPath", paths)
                .putExtra("content_path", paths);
    }

    @Test
    public void listsAnInstalledThemeAndReturnsTheChosenOne() throws Exception {
        VEThemeSelectionActivity activity = open();
        GridView grid = activity.findViewById(R.id.theme_selection_grid_view);
        assertEquals(10, grid.getAdapter().getCount());
        // The downloaded theme comes last, at position 9 of the 10 entries.
        assertEquals(ASSET, ((VEThemeData) grid.getAdapter().getItem(9)).getThemeName());
        // performItemClick takes the child view, its position and its ID. Position 9 is used for
        // both numbers, and getChildAt(9) needs all ten children to be laid out.
        grid.performItemClick(grid.getChildAt(9), 9, 9);
        Host.run(300);
        View play = activity.findViewById(R.id.theme_selection_play_button);
        play.performClick();
        Host.run(300);
        // After the play button is pressed it must be hidden.
        assertEquals(View.GONE, play.getVisibility());
        activity.findViewById(R.id.theme_selection_ok_button).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        VEThemeData chosen = shadow.getResultIntent().getParcelableExtra("selected_theme_item");
        // The chosen theme comes back as a Parcelable under selected_theme_item and carries the
        // downloaded theme's asset ID.
        assertEquals(ASSET, chosen.getAssetID());
    }

    @Test
    public void theThemeChosenFromTheEditorBecomesTheProjectsTemplate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.activityContexts();
        // The directory that Host.device returns is used as the parent for the copy of clip.mp4,
        // whose path is then passed to the editor through --data.
        File clip = new File(Host.device(Files.createTempDirectory("phone").toFile()), "clip.mp4");
        Files.copy(new File("src/test/resources/media/clip.mp4").toPath(), clip.toPath());
        // Only the downloaded theme is installed here, so the test looks it up as the grid's last
        // item rather than at a fixed position.
        installTheme(app, 40, ASSET, ASSET + ".t");
        ActivityController<VEMainActivity> editor = Robolectric.buildActivity(VEMainActivity.class,
                Host.intent("--data", clip.getPath())).setup();
        Host.run(3000);
        editor.get().findViewById(R.id.theme_button).performClick();
        // The theme button's request is captured as an activity started for a result. It is
        // delivered to the selection screen after the editor is covered through Host.cover.
        Intent request = shadowOf(editor.get()).getNextStartedActivityForResult().intent;
        Host.cover(editor);
        controller = Robolectric.buildActivity(VEThemeSelectionActivity.class, Host.delivered(request)).setup();
        Host.run(2000);
        GridView grid = controller.get().findViewById(R.id.theme_selection_grid_view);
        int last = grid.getAdapter().getCount() - 1;
        assertEquals(ASSET, ((VEThemeData) grid.getAdapter().getItem(last)).getThemeName());
        grid.performItemClick(grid.getChildAt(last), last, last);
        Host.run(300);
        controller.get().findViewById(R.id.theme_selection_ok_button).performClick();
        // The selection screen's result code and intent go back to the editor together with the
        // original request, closing the round trip.
        Host.returnTo(editor, request, shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
        Host.run(3000);

        // Private fields are read by reflection along the chain
        // editor.mEngine.mProject.mProject.mTemplateId. The template ID must be the item ID ASSET
        // + ".t", not the asset ID.
        Object project = ReflectionHelpers.getField(ReflectionHelpers.getField(editor.get(), "mEngine"), "mProject");
        assertEquals(ASSET + ".t", ReflectionHelpers.getField(ReflectionHelpers.getField(project, "mProject"), "mTemplateId"));
        editor.pause().stop().destroy();
    }

    @Test
    public void deleteModeUninstallsTheCheckedThemeAndTellsTheStore() throws Exception {
        VEThemeSelectionActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);
        // With the downloaded theme at index 40 installed, the trash can menu item must be
        // visible.
        assertTrue(shadow.getOptionsMenu().findItem(R.id.theme_trashcan_button).isVisible());
        shadow.clickMenuItem(R.id.theme_trashcan_button);
        Host.run(300);
        GridView grid = activity.findViewById(R.id.theme_selection_grid_view);
        // Delete mode lists a single theme, which is the one at index 40 that is deleted below.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        activity.findViewById(R.id.theme_delete_mode_delete_button).performClick();
        Host.run(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(1000);

        // After the dialog is confirmed, index 40 is gone from the asset package manager and the
        // grid is back to 9 entries, the 10 of normal mode minus the deleted one.
        assertNull(nexAssetPackageManager.getAssetPackageManager(activity).getInstalledAssetByIdx(40));
        assertEquals(9, grid.getAdapter().getCount());
        // The application's most recent broadcast must report the deletion, carrying asset_index
        // 40.
        Intent told = shadowOf(activity.getApplication()).getBroadcastIntents().get(
                shadowOf(activity.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals("com.lge.videostudio.intent.action.library_deleted_on_editor", told.getAction());
        assertEquals(40, told.getIntExtra("asset_index", -1));
    }

    @Test
    public void aThemeDownloadedWhileTheScreenIsOpenIsAdded() throws Exception {
        VEThemeSelectionActivity activity = open();
        Application app = activity.getApplication();
        // The new theme is written as index 41 and its folder is then moved to cache/download, so
        // it arrives from outside the install folder. The receiver is called directly with that
        // path.
        File download = new File(app.getCacheDir(), "download");
        installTheme(app, 41, "com.example.theme.rainy", "com.example.theme.rainy.t");
        new File(app.getFilesDir(), "assetInstall/41").renameTo(download);
        new VEAssetDownloadBroadcastReceiver().onReceive(app,
                new Intent("com.lge.videostudio.intent.action.library_downloaded").putExtra("asset_path", download.getPath()));
        Host.run(500);

        GridView grid = activity.findViewById(R.id.theme_selection_grid_view);
        // Eleven entries: the ten from open() plus the new theme, which is appended at position
        // 10.
        assertEquals(11, grid.getAdapter().getCount());
        assertEquals("com.example.theme.rainy", ((VEThemeData) grid.getAdapter().getItem(10)).getAssetID());
    }
}
