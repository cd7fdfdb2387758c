/*
 * Builds the soundtrack selection screen directly, with the extras the editor sends: a 6000 ms
 * project, the track in use and one clip path. Tests first seed state, such as an added track row
 * in the screen's database or a downloaded package folder with its manifest. They then open the
 * screen and read the list adapter's names, the checked row, the result, toasts and broadcasts.
 * storedTracks counts database rows, so adds and deletes are checked where they persist, not only
 * in the list.
 */
package com.lge.videostudio.bgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lge.videostudio.R;
import com.lge.videostudio.bgm.db.DbOpenHelper;
import com.lge.videostudio.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The soundtrack selection screen as the editor's music button starts it (request 813).
 */
@RunWith(RobolectricTestRunner.class)
public class VEBGMSelectionActivityTest {
    /**
     * Absolute, so one string serves as the source to copy, the media store entry and the stored
     * path.
     */
    private static final String MUSIC = new File("src/test/resources/media/music.m4a").getAbsolutePath();

    @Before
    public void setUp() throws Exception {
        Host.device(null);
        // Every track plays for 10 s in the media player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    /**
     * Each call builds and sets up a new screen; original is the track in use, which is what a
     * cancel hands back.
     */
    private static ActivityController<VEBGMSelectionActivity> open(VEBGMData original) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VEBGMSelectionActivity.class);
        intent.putExtra("project_time", 6000);
        intent.putExtra("bgm_original_data", original);
        ArrayList<String> contentPath = new ArrayList<>();
        contentPath.add(new File("src/test/resources/media/clip.mp4").getAbsolutePath());
        intent.putStringArrayListExtra("content_path", contentPath);
        return Robolectric.buildActivity(VEBGMSelectionActivity.class, intent).setup();
    }

    /**
     * Reads the adapter rather than child views, so rows scrolled out of view still count; section
     * headers such as Added and Downloaded appear as rows too.
     */
    private static List<String> rows(Activity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.bgm_selection_list)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((VEItem) adapter.getItem(i)).getBgmName());
        }
        return names;
    }

    /** Stores music.m4a as an added track, by its media uri as the screen does. */
    private static void storeCustomTrack() {
        // The media entry must exist first, since getMusicUriFromFilePath looks the path up
        // through the content resolver; the row's key is that uri's string, with the path beside
        // it.
        Host.addMedia(MUSIC);
        DbOpenHelper db = new DbOpenHelper(RuntimeEnvironment.getApplication()).open();
        db.insertColumn(VEBGMUtils.getMusicUriFromFilePath(
                RuntimeEnvironment.getApplication().getContentResolver(), MUSIC).toString(), MUSIC);
        db.close();
    }

    private static int storedTracks() {
        DbOpenHelper db = new DbOpenHelper(RuntimeEnvironment.getApplication()).open();
        // The cursor's count is the number of stored rows; cursor and helper are both closed
        // before returning.
        Cursor c = db.getAllColumns();
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    @Test
    public void opensWithBuiltInAndAddedTracks() {
        // Seeded before opening, so the list the screen builds on creation includes it.
        storeCustomTrack();
        VEBGMSelectionActivity activity = open(new VEBGMData()).get();

        // Order: theme row, no soundtrack, six built-in tracks, then the Added header followed by
        // the stored track's name.
        assertEquals("[Theme, No soundtrack, Calm, Drama, Dreamy, Glow, My Life, Vintage, Added, music]", rows(activity).toString());
        // No soundtrack was in use, so its row is the checked one.
        assertEquals(1, ((ListView) activity.findViewById(R.id.bgm_selection_list)).getCheckedItemPosition());
    }

    @Test
    public void trackFromThePickerIsStored() {
        // The uri is kept so it can be returned as the picker's result.
        Uri uri = Host.addMedia(MUSIC);
        ActivityController<VEBGMSelectionActivity> controller = open(new VEBGMData());
        VEBGMSelectionActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        // The add menu starts the music picker for result; its request is read back from the
        // shadow.
        shadow.clickMenuItem(R.id.bgm_add_menu);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.lge.musicpicker.MusicPicker", picker.getComponent().getClassName());

        // The screen goes through being covered by the picker before the result returns.
        Host.cover(controller);
        Host.returnTo(controller, picker, Activity.RESULT_OK, new Intent().setData(uri));

        // One row stored; the returned track is the last row and becomes the checked one.
        assertEquals(1, storedTracks());
        List<String> rows = rows(activity);
        assertEquals("music", rows.get(rows.size() - 1));
        assertEquals(rows.size() - 1, ((ListView) activity.findViewById(R.id.bgm_selection_list)).getCheckedItemPosition());
    }

    @Test
    public void trackTheMediaStoreNoLongerListsIsRefused() {
        Host.addMedia(MUSIC);
        ActivityController<VEBGMSelectionActivity> controller = open(new VEBGMData());
        VEBGMSelectionActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.bgm_add_menu);
        Intent picker = shadow.getNextStartedActivityForResult().intent;

        Host.cover(controller);
        // The uri names no entry that Host.addMedia registered.
        Host.returnTo(controller, picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/audio/media/999")));

        assertEquals(0, storedTracks());
        assertEquals(activity.getString(R.string.sp_UnsupportedFileType_SHORT), ShadowToast.getTextOfLatestToast());
    }

    /** Installs a downloaded soundtrack package (index 12) holding music.m4a. */
    private static File installDownloadedTrack() throws Exception {
        // The folder name under assetInstall matches the idx 12 written into asset.json.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "assetInstall/12");
        dir.mkdirs();
        Files.copy(new File(MUSIC).toPath(), new File(dir, "song.m4a").toPath());
        // The manifest holds one audio item whose file is song.m4a and whose name, Song, is what
        // the list shows under Downloaded.
        Files.write(new File(dir, "asset.json").toPath(), ("{\"idx\":12,\"assetId\":\"pack.song\",\"name\":\"Song\",\"category\":\"Audio\","
                + "\"items\":[{\"id\":\"pack.song.1\",\"name\":\"Song\",\"category\":\"audio\",\"type\":\"ItemAudio\","
                + "\"file\":\"song.m4a\"}]}").getBytes(StandardCharsets.UTF_8));
        // Returned so the test can check the whole folder is removed.
        return dir;
    }

    @Test
    public void deleteScreenRemovesAddedAndDownloadedTracks() throws Exception {
        storeCustomTrack();
        File pack = installDownloadedTrack();
        ActivityController<VEBGMSelectionActivity> controller = open(new VEBGMData());
        VEBGMSelectionActivity activity = controller.get();
        // The Downloaded section comes before Added.
        assertEquals("[Theme, No soundtrack, Calm, Drama, Dreamy, Glow, My Life, Vintage, Downloaded, Song, Added, music]", rows(activity).toString());
        ShadowActivity shadow = shadowOf(activity);
        // The trash can starts the delete screen for result.
        shadow.clickMenuItem(R.id.bgm_trashcan_button);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        Host.cover(controller);

        // Built from the delivered request, since the shadow only records the start.
        VEBGMDeleteActivity delete = Robolectric.buildActivity(VEBGMDeleteActivity.class, Host.delivered(request)).setup().get();
        ListView list = delete.findViewById(R.id.bgm_delete_list);
        // Items 1 and 3 are clicked; the checks after confirming expect both the stored row and
        // the package gone, so these are the two tracks.
        list.performItemClick(list.getChildAt(1), 1, 1);
        list.performItemClick(list.getChildAt(3), 3, 3);
        delete.findViewById(R.id.bgm_delete_remove).performClick();
        // Idles the main looper so the confirmation dialog shown after remove exists before it is
        // fetched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run(500);

        // After confirmation the delete screen finishes itself.
        assertTrue(delete.isFinishing());
        assertEquals(0, storedTracks());
        assertFalse(pack.exists());
        // The store hears which downloaded package went.
        Intent told = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.lge.videostudio.intent.action.library_deleted_on_editor".equals(i.getAction()))
                .findFirst().get();
        // The broadcast's asset_index matches the idx of the removed package.
        assertEquals(12, told.getIntExtra("asset_index", -1));
        // The delete screen's result goes back to the selection screen, which rebuilds its list
        // without both sections.
        Host.returnTo(controller, request, shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());
        assertEquals("[Theme, No soundtrack, Calm, Drama, Dreamy, Glow, My Life, Vintage]", rows(activity).toString());
    }

    @Test
    public void cancelReturnsOriginalOrNoneWhenItsTrackIsGone() {
        VEBGMData original = new VEBGMData();
        // An added track whose file does not exist; the start time of 1000 stays in this object
        // for the second open below.
        original.setmBgmType(-3);
        original.setmBgmPath("/sdcard/Music/gone.m4a");
        original.setmBgmStartTime(1000);
        VEBGMSelectionActivity activity = open(original).get();
        // Cancel returns RESULT_CANCELED with a copy of the original data.
        activity.findViewById(R.id.bgm_selection_cancel_button).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        // The added track in use no longer exists: type 0 tells the editor to drop it.
        assertEquals(0, ((VEBGMData) shadow.getResultIntent().getParcelableExtra("bgm_original_data")).getmBgmType());

        // The same object is reused, so the start time of 1000 carries over; this track's path
        // comes back unchanged, unlike the missing one above.
        original.setmBgmType(-5);
        original.setmBgmPath("slomo_music/My Life.mp3");
        activity = open(original).get();
        // Back press takes the same path as the cancel button.
        activity.onBackPressed();
        VEBGMData data = shadowOf(activity).getResultIntent().getParcelableExtra("bgm_original_data");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("slomo_music/My Life.mp3", data.getmBgmPath());
        assertEquals(1000, data.getmBgmStartTime());
    }
}
