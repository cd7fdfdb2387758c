/*
 * Runs the main editor end to end on test clips copied onto a simulated phone storage, driving it
 * through its views. Results are read from the activity's engine, edit data, fragments and result
 * intent. Each test opens the editor through Host.launch with a command-line style intent, then
 * runs the looper while clips and thumbnails load on background threads. selectRange feeds the
 * trim and delete tests, clickDialogButton answers the latest alert, and path resolves a saved
 * media uri back to its file. The engine is one per process, so tearDown must destroy each
 * activity before the next test opens one.
 */
package com.lge.videostudio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lge.videostudio.R;
import com.lge.videostudio.engine.VEEngineBase;
import com.lge.videostudio.fragment.VEEditCancelDialogFragment;
import com.lge.videostudio.fragment.VEEncodingProgressFragment;
import com.lge.videostudio.fragment.VEFunctionControlFragment;
import com.lge.videostudio.fragment.VEPlayControlFragment;
import com.lge.videostudio.fragment.VEPreviewFragment;
import com.lge.videostudio.fragment.VEStorageFullDialogFragment;
import com.lge.videostudio.host.Host;
import com.lge.videostudio.util.VEUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.MediaFile;

/** The main editor run from its start on a small clip: open, play, trim, delete, resolution, reset, save, cancel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Scanner.class)
public class VEMainActivityTest {
    /**
     * Root of the simulated storage that Host.device returns; clips are copied under its DCIM
     * folder and saves are expected under Gallery/Quick Video Editor.
     */
    private File mStorage;
    private ActivityController<VEMainActivity> mController;

    @Before
    public void setUp() throws Exception {
        // Activity contexts must be on before any activity is built; tearDown clears the system
        // property again, so later test classes start without it.
        Host.activityContexts();
        mStorage = Host.device(null);
    }

    /** The activity ends with the test, as its process would (the engine is one per process). */
    @After
    public void tearDown() {
        // Null when the test built its activity itself, as the collage test does, so nothing is
        // destroyed here that the test already destroyed.
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        System.clearProperty("robolectric.createActivityContexts");
    }

    /** Copies a test clip onto the phone's storage, as the gallery holds it. */
    private String clip(String name) throws Exception {
        File file = new File(mStorage, "DCIM/" + name);
        file.getParentFile().mkdirs();
        // Files.copy refuses an existing target, so each clip name can be copied only once per
        // test.
        Files.copy(new File("src/test/resources/media/" + name).toPath(), file.toPath());
        return file.getPath();
    }

    private VEMainActivity open(String... args) throws Exception {
        mController = Host.launch(VEMainActivity.class, Host.intent(args));
        VEMainActivity activity = mController.get();
        // The clip is read on background threads; the editor is ready when the loading view goes.
        waitFor(() -> activity.isFinishing() || activity.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
        // The extra 500 ms lets work posted after the loading view hides run before the test acts.
        Host.run(500);
        return activity;
    }

    /** Runs the looper until the condition holds (background threads may be slow), at most 10 s. */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        // 100 rounds of 100 ms give the 10 s limit; the assert below fails the test if the
        // condition still does not hold.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Host.run(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the trim tab and drags the trim bar's start and end handles to the given bar positions. */
    private static void selectRange(VEMainActivity activity, float start, float end) throws Exception {
        // The trim tab replaces the play tab, and its bar then reads thumbnails before it takes
        // touches.
        activity.findViewById(R.id.trim_button).performClick();
        Host.run(300);
        View bar = activity.findViewById(R.id.trim_seekbar);
        // The handles take a touch once the bar is enabled (its thumbnails are read in the background).
        waitFor(bar::isEnabled);
        // Positions are fractions of the bar's width: the press lands 12 px in from the left end,
        // where the start handle rests, and moves to start, e.g. 0.02 to 0.3 on a 600 px bar.
        Host.drag(bar, 12f / bar.getWidth(), start);
        // The same for the end handle, pressed 12 px in from the right end and moved to end.
        Host.drag(bar, 1 - 12f / bar.getWidth(), end);
        Host.run(300);
    }

    private static void clickDialogButton(int which) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Reads the latest dialog, so it must be called right after the dialog to answer has
        // opened; the 500 ms lets the click's work run.
        Host.run(500);
    }

    private static String path(Uri uri) {
        // Reads the DATA column, the file path the media provider keeps for the uri; moveToFirst
        // fails the test when the uri matches no row.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
                new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    private static void assertEditorShown(VEMainActivity activity) {
        // Checks three fragment levels: preview and function control in the activity, and the play
        // tab inside the function control's child manager.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.preview_fragment_area) instanceof VEPreviewFragment);
        Fragment function = activity.getSupportFragmentManager().findFragmentById(R.id.control_fragment_area);
        assertTrue(function instanceof VEFunctionControlFragment);
        assertTrue(function.getChildFragmentManager().findFragmentById(R.id.tab_fragment_area) instanceof VEPlayControlFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void opensAVideoGivenByPathAndShowsTheEditor() throws Exception {
        VEMainActivity activity = open("--extra", "edit_all=" + clip("clip.mp4"));
        assertEditorShown(activity);
        // The 6 s test clip shows as 00:06 both as the player's total and as the estimated output
        // length before any edit.
        assertEquals("00:06", text(activity, R.id.play_total_time_textview));
        assertEquals("00:06", text(activity, R.id.estimate_total_time_txt));
    }

    @Test
    public void opensAVideoGivenByContentUriAndShowsTheEditor() throws Exception {
        String clip = clip("clip.mp4");
        // Unlike the path case, the clip arrives as intent data with ACTION_EDIT.
        VEMainActivity activity = open("--action", Intent.ACTION_EDIT, "--data", clip);
        assertEditorShown(activity);
        // The media provider turned the uri into the file the editor works on.
        assertEquals(clip, activity.mVEContent.getContentPathIndex(0));
        assertEquals("00:06", text(activity, R.id.play_total_time_textview));
    }

    @Test
    public void playsPausesAndSeeks() throws Exception {
        VEMainActivity activity = open("--extra", "edit_all=" + clip("clip.mp4"));
        View play = activity.findViewById(R.id.play_button);
        play.performClick();
        Host.run(1000);
        assertEquals(VEEngineBase.PLAY_STATE.PLAY, activity.mEngine.getState());
        // After a second of playing, the current time has moved past 00:00.
        assertNotEquals("00:00", text(activity, R.id.play_current_time_textview));
        play.performClick();
        Host.run(200);
        assertEquals(VEEngineBase.PLAY_STATE.PAUSE, activity.mEngine.getState());

        // A tap on the preview clears the screen for watching: the tabs and play button go.
        View preview = activity.findViewById(R.id.preview_root);
        // Both taps share one base time; the second pair starts 2 s later, so it is a fresh tap
        // rather than part of the first.
        long t = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        Host.run(1000);
        assertEquals(View.GONE, activity.findViewById(R.id.tab_fragment_area).getVisibility());
        assertEquals(View.GONE, play.getVisibility());
        preview.dispatchTouchEvent(MotionEvent.obtain(t + 2000, t + 2000, MotionEvent.ACTION_DOWN, 100, 100, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t + 2000, t + 2050, MotionEvent.ACTION_UP, 100, 100, 0));
        Host.run(1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_fragment_area).getVisibility());

        View seekBar = activity.findViewById(R.id.play_seekbar);
        // Drags from 10 % to 90 % of the bar: 0.9 × 6 s = 5.4 s, which the view shows as 00:05.
        Host.drag(seekBar, 0.1f, 0.9f);
        Host.run(300);
        assertEquals("00:05", text(activity, R.id.play_current_time_textview));
    }

    @Test
    public void trimsTheEndsAndSavesTheTrimmedVideoAsTheResult() throws Exception {
        VEMainActivity activity = open("--extra", "edit_all=" + clip("clip.mp4"));
        selectRange(activity, 0.3f, 0.7f);
        // Read after the drag, so the expected length comes from the handle positions the editor
        // actually took, not from the 0.3 and 0.7 requested.
        int start = activity.mEditData.getTrimBarInfo().getTrimStartPos();
        int end = activity.mEditData.getTrimBarInfo().getTrimEndPos();
        int total = activity.mEngine.getDuration();
        activity.findViewById(R.id.trim_bubble_trim).performClick();
        // The trim is applied asynchronously; it ends when the engine's duration changes.
        waitFor(() -> activity.mEngine.getDuration() != total);
        assertEquals(end - start, activity.mEngine.getDuration());

        activity.findViewById(R.id.save_button).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The result carries the saved uri twice, as data and as the result_uri extra, and the two
        // must match.
        assertEquals(result.getData(), result.getParcelableExtra("result_uri"));
        assertTrue(result.hasExtra("style_only_result"));
        String saved = path(result.getData());
        // The saved file is placed in the editor's own folder on the simulated storage.
        assertTrue(saved.startsWith(new File(mStorage, "Gallery/Quick Video Editor").getPath()));
        // The written file is probed on its own and must last the trimmed length within 200 ms.
        assertEquals(end - start, MediaFile.probe(saved).getDurationMs(), 200);
    }

    @Test
    public void deletesTheMiddlePart() throws Exception {
        VEMainActivity activity = open("--extra", "edit_all=" + clip("clip.mp4"));
        int total = activity.mEngine.getDuration();
        selectRange(activity, 0.4f, 0.6f);
        // Length of the deleted part in ms, taken from the handle positions after the drag.
        int cut = activity.mEditData.getTrimBarInfo().getTrimEndPos() - activity.mEditData.getTrimBarInfo().getTrimStartPos();
        activity.findViewById(R.id.trim_bubble_delete).performClick();
        waitFor(() -> activity.mEngine.getDuration() != total);
        // The clip is re-made without the part between the handles: the saved file lasts as long
        // as the parts kept, to within a frame (30 fps).
        assertEquals(total - cut, activity.mEngine.getDuration(), 1000 / 30);
        // The edit data's total clip time is kept in step with the engine's.
        assertEquals(activity.mEngine.getTotalClipTime(), activity.mEditData.getClipInfo().getTotalTime());
        assertTrue(activity.mEditData.getTrimBarInfo().isTrimEdited());
    }

    @Test
    public void choosingALowerResolutionSetsTheOutputSize() throws Exception {
        // clip540 is 720x540, so the dialog has both a lower choice and the clip's own size to
        // offer.
        VEMainActivity activity = open("--extra", "edit_all=" + clip("clip540.mp4"));
        activity.findViewById(R.id.resolution_button).performClick();
        Host.run(300);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A 720x540 clip is offered 480p (720x480, the source's shape) and the original.
        assertEquals(2, dialog.getListView().getCount());
        String offered = (String) dialog.getListView().getAdapter().getItem(0);
        // The item label is passed as the assert message, so a mismatch shows what was offered.
        assertTrue(offered, offered.contains("720") && offered.contains("480"));
        shadowOf(dialog).clickOnItem(0);
        Host.run(300);
        // The choice is stored as a resolution index together with its width and height.
        assertEquals(4, activity.mEditData.getTrimBarInfo().getSelectedResolution());
        assertEquals(720, activity.mEditData.getTrimBarInfo().getSelectedResolutionWidth());
        assertEquals(480, activity.mEditData.getTrimBarInfo().getSelectedResolutionHeight());
    }

    @Test
    public void resetUndoesTheTrim() throws Exception {
        VEMainActivity activity = open("--extra", "edit_all=" + clip("clip.mp4"));
        int total = activity.mEngine.getDuration();
        selectRange(activity, 0.3f, 0.7f);
        activity.findViewById(R.id.trim_bubble_trim).performClick();
        waitFor(() -> activity.mEngine.getDuration() != total);
        // Reset asks for confirmation first; the positive answer below starts the reload.
        activity.findViewById(R.id.revert_button).performClick();
        Host.run(300);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Both conditions are needed: the duration is back to the original, and the loading view
        // that covers the reload is gone.
        waitFor(() -> activity.mEngine.getDuration() == total
                && activity.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertFalse(activity.mEditData.getTrimBarInfo().isTrimEdited());
    }

    @Test
    public void savingWithoutRoomShowsTheStorageFullDialog() throws Exception {
        VEMainActivity activity = open("--extra", "edit_all=" + clip("clip.mp4"));
        // 8 MB free: room to work in, but a save asks for its estimate plus 10 MB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4000, 2000, 2000);
        // Shadow blocks are 4096 bytes by default, so 2000 available blocks ≈ 8 MB, below the 10
        // MB margin alone; the save is refused whatever its estimate.
        activity.findViewById(R.id.save_button).performClick();
        Host.run(300);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("StorageFullDialogFragment") instanceof VEStorageFullDialogFragment);
        // The refusal comes before encoding starts, so the engine is not saving and the editor
        // stays open.
        assertFalse(activity.mEngine.isSaving());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancellingTheSaveProgressStopsTheSave() throws Exception {
        VEMainActivity activity = open("--extra", "edit_all=" + clip("clip.mp4"));
        activity.findViewById(R.id.save_button).performClick();
        // Only 100 ms, so the save is still running when the progress dialog's cancel button is
        // pressed.
        Host.run(100);
        VEEncodingProgressFragment progress = (VEEncodingProgressFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("EncodingProgressFragment");
        ((AlertDialog) progress.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.run(2000);
        assertEquals(activity.getString(R.string.vs_canceled), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.mEngine.isSaving());
        assertFalse(activity.isFinishing());
        // list() gives null for a missing folder, so this expects the output folder to exist yet
        // hold nothing from the cancelled save.
        assertEquals(0, new File(mStorage, "Gallery/Quick Video Editor").list().length);
    }

    @Test
    public void cancellingTheEditReturnsCanceled() throws Exception {
        VEMainActivity activity = open("--extra", "edit_all=" + clip("clip.mp4"));
        // Cancel asks first through the edit-cancel dialog, and only its positive answer ends the
        // activity.
        activity.findViewById(R.id.cancel_button).performClick();
        Host.run(300);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("EditCancelDialogFragment") instanceof VEEditCancelDialogFragment);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void aMissingFileEndsWithTheErrorToast() throws Exception {
        // No file is created at this path; the expected toast is the same one as for a file that
        // is no video.
        VEMainActivity activity = open("--extra", "edit_all=" + new File(mStorage, "DCIM/none.mp4").getPath());
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(VEUtils.getErrMessageId(-1)), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFileThatIsNoVideoEndsWithTheErrorToast() throws Exception {
        File file = new File(mStorage, "DCIM/broken.mp4");
        file.getParentFile().mkdirs();
        // A few bytes of text under a video name, passed as intent data with no action.
        Files.write(file.toPath(), "no video here".getBytes());
        VEMainActivity activity = open("--data", file.getPath());
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(VEUtils.getErrMessageId(-1)), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCollageLaunchWithOnlyAPictureIsForwardedToTheCollageScreen() throws Exception {
        Intent intent = Host.intent("--action", "com.lge.videostudio.intent.action.collage.full",
                "--data", clip("photo1.jpg"));
        // Only create runs, because the forwarding and the finish happen there; the controller
        // stays local so tearDown leaves it alone, and it is destroyed below instead.
        ActivityController<VEMainActivity> start = Robolectric.buildActivity(VEMainActivity.class, intent).create();
        Intent forwarded = shadowOf(start.get()).getNextStartedActivity();
        assertEquals("com.lge.videostudio.collage.VECollageActivity", forwarded.getComponent().getClassName());
        // The picture's uri is passed on unchanged.
        assertEquals(intent.getData(), forwarded.getData());
        assertTrue(start.get().isFinishing());
        start.destroy();
    }
}
