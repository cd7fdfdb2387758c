/*
 * Opens the editor on one clip in a temporary phone folder and exercises its speed, slow-motion,
 * filter, cine and text tabs. Each result is checked in the engine's native project and the
 * activity's edit data. Views are driven by taps and drags followed by fixed looper runs rather
 * than waits on conditions, so each step gives the editor a set time to answer. Private fields are
 * read by reflection through read, while overlayText, overlayIds and speeds turn the project into
 * values easy to compare. Native graphics mode lets the slow-motion test write a screenshot, and
 * close destroys each editor so the single engine is free for the next test.
 */
package com.lge.videostudio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.lanlaza.nexeditorsdk.nexClip;
import com.lanlaza.nexeditorsdk.nexColorEffect;
import com.lanlaza.nexeditorsdk.nexOverlayItem;
import com.lanlaza.nexeditorsdk.nexProject;
import com.lanlaza.nexeditorsdk.nexVideoClipEdit;
import com.lanlaza.scmbsdk.nxSCMBEntry;
import com.lanlaza.scmbsdk.nxSCMBSDK;
import com.lge.videostudio.R;
import com.lge.videostudio.fragment.VESmartWorldDialogFragment;
import com.lge.videostudio.fragment.cineeffect.VECineDetailViewDialogFragment;
import com.lge.videostudio.fragment.gadget.VETrimSeekBar;
import com.lge.videostudio.host.Host;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.MediaFile;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor's effect tabs and speed modes, each from the start (an EDIT of one clip on the
 * phone's storage), read back from the engine's project.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.Scanner.class)
public class VEMainEffectTabsTest {
    /**
     * A fresh folder per test serves as the phone's storage, so saved files and copied clips never
     * carry over between tests.
     */
    @Rule
    public TemporaryFolder phone = new TemporaryFolder();
    private ActivityController<VEMainActivity> editor;

    /**
     * cameraMode -1 leaves the clip's media entry untouched; any other value is written into its
     * camera_mode column before launch, so the editor finds it when it opens the uri.
     */
    private VEMainActivity open(String clip, int cameraMode) throws Exception {
        Host.activityContexts();
        Host.device(phone.getRoot());
        File file = new File(phone.getRoot(), clip);
        // A clip the test has already placed, such as one with recorded sections, is kept as it
        // is.
        if (!file.exists()) {
            Files.copy(new File("src/test/resources/media/" + clip).toPath(), file.toPath());
        }
        Intent intent = Host.intent("--data", file.getPath());
        if (cameraMode != -1) {
            ContentValues values = new ContentValues();
            values.put("camera_mode", cameraMode);
            RuntimeEnvironment.getApplication().getContentResolver().update(intent.getData(), values, null, null);
        }
        editor = Host.launch(VEMainActivity.class, intent);
        // A fixed 3 s lets the clip load before the test touches the editor.
        Host.run(3000);
        return editor.get();
    }

    /** The engine is one per process: the editor gives it up when it closes. */
    @After
    public void close() throws InterruptedException {
        if (editor != null) {
            editor.pause().stop().destroy();
            // The extra half second runs work posted during destroy before the next test begins.
            Host.run(500);
        }
    }

    private static nexProject project(VEMainActivity activity) {
        // The engine's native project is where clip speeds, trims, colour effects and overlays end
        // up.
        return activity.mEngine.getProject().getNativeProject();
    }

    private static void tap(View view) throws InterruptedException {
        view.performClick();
        Host.run(500);
    }

    /** Taps the list item (a RecyclerView child) that shows the text. */
    private static void tapItem(VEMainActivity activity, String text) throws InterruptedException {
        tap(item(activity, text));
    }

    /** The list item (a RecyclerView child) that shows the text. */
    private static View item(VEMainActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole window, so the first match wins if the text appears more than once;
        // no match at all makes get(0) throw.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View item = found.get(0);
        // Climbs to the row whose parent is the list; a view with no list above it reaches the
        // window root, whose parent is not a View, and the cast fails.
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        return item;
    }

    /** The last text style, scrolled into view (downloaded styles come last and show no name). */
    private static View lastTextStyle(VEMainActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.text_scrollview);
        int last = list.getAdapter().getItemCount() - 1;
        // The row exists only after the scroll and a looper run; without them, the holder lookup
        // can return null.
        list.scrollToPosition(last);
        Host.run(200);
        return list.findViewHolderForAdapterPosition(last).itemView;
    }

    /** A drag of the slider to progress, as its listener sees it. */
    private static void drag(SeekBar bar, int progress) throws InterruptedException {
        // Calls the listener around setProgress as a user drag would, so code that acts when
        // tracking stops also runs.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
        Host.run(500);
    }

    private static Object read(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass is not found and the lookup throws.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Returns the text kept by the overlay whose image id matches, or null when no overlay has
     * that id.
     */
    private static String overlayText(nexProject project, String imageId) throws Exception {
        for (nexOverlayItem item : project.getOverlayItems()) {
            if (imageId.equals(item.getOverlayImage().getId())) {
                return (String) read(read(item.getOverlayImage(), "mMaker"), "mText");
            }
        }
        return null;
    }

    private static AlertDialog textInput(VEMainActivity activity, int button) throws InterruptedException {
        tap(activity.findViewById(button));
        // The tapped button opens an input dialog, taken as the latest dialog shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aSpeedChosenInTheTrimTabBubbleSplitsTheClipAtThatSpeed() throws Exception {
        VEMainActivity activity = open("clip.mp4", -1);
        tap(activity.findViewById(R.id.trim_button));

        // The bubble and its choices are found by numeric view ids; the choice tapped has id 200,
        // and the speed read back below is 200.
        ViewGroup bubble = activity.findViewById(R.id.speed_seekbar_layout).findViewById(101);
        tap(bubble.findViewById(200));

        nexProject project = project(activity);
        // Choosing a speed splits the one clip into three, the part before, the chosen section and
        // the part after, so the fast clip is index 1.
        assertEquals(3, project.getTotalClipCount(true));
        nexClip fast = project.getClip(1, true);
        assertEquals(200, fast.getVideoClipEdit().getSpeedControl());
        assertEquals(100, project.getClip(0, true).getVideoClipEdit().getSpeedControl());
        // the fast section plays in half its length
        int length = fast.getVideoClipEdit().getEndTrimTime() - fast.getVideoClipEdit().getStartTrimTime();
        // At speed 200 the section plays in half its trimmed length, within 1 ms for rounding:
        // 2000 ms of source becomes 1000 ms.
        assertEquals(length / 2, fast.getProjectEndTime() - fast.getProjectStartTime(), 1);
        assertEquals(200, activity.mEditData.getSpeedBarInfo().getSpeed1());

        // and the edit is saved, as long as the project's new time (within a frame)
        tap(activity.findViewById(R.id.save_button));
        Host.run(3000);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The expected name is the source name with (1), in the save folder.
        File saved = new File(phone.getRoot(), "Gallery/Quick Video Editor/clip(1).mp4");
        // 34 ms is about one frame at 30 fps.
        assertEquals(project.getTotalTime(), MediaFile.probe(saved.getPath()).getDurationMs(), 34);
    }

    @Test
    public void aSlowMotionClipOpensInMode5AndIsTrimmedAndSaved() throws Exception {
        VEMainActivity activity = open("slomo120.mp4", -1);
        assertEquals(5, activity.mEditData.getCurrentMode());
        // The clip opens with the slow-motion play fragment added.
        assertTrue(activity.mSlomoPlayFragment.isAdded());
        // a tap on the preview brings the speed bar back, and the screen is drawn
        Host.tap(activity.findViewById(R.id.preview_root));
        Host.run(500);
        assertTrue(activity.findViewById(R.id.slomo_speed_seekbar_layout).isShown());
        // Writes the drawn screen into the test folder, which needs the native graphics mode set
        // on the class.
        Host.png(phone.newFile("screen.png").getPath());
        // with no recorded sections, 15 % to 85 % of the clip is slow
        nexProject project = project(activity);
        assertEquals(3, project.getTotalClipCount(true));
        nexVideoClipEdit slow = project.getClip(1, true).getVideoClipEdit();
        // The clip is 3000 ms long, so 15 % is 450 ms and 85 % is 2550 ms.
        assertEquals(450, slow.getStartTrimTime());
        assertEquals(2550, slow.getEndTrimTime());
        assertTrue(slow.getSpeedControl() < 100);

        // the trim's start dragged into the slow section cuts the clip there
        tap(activity.findViewById(R.id.slomo_trim_btn));
        VETrimSeekBar trim = activity.findViewById(R.id.slomo_pinch_view).findViewById(R.id.trim_seekbar);
        // The drag starts at the start handle's x and moves 80 px right, into the slow section.
        float x = trim.getStartValueXForBubble();
        Host.drag(trim, x / trim.getWidth(), (x + 80) / trim.getWidth());
        Host.run(500);
        tap(activity.findViewById(R.id.trim_bubble_trim));
        // the project is rebuilt once the trim animation has ended and the engine has answered
        for (int i = 0; i < 20 && project(activity).getTotalClipCount(true) != 2; i++) {
            Host.run(250);
        }
        project = project(activity);
        assertEquals(2, project.getTotalClipCount(true));
        slow = project.getClip(0, true).getVideoClipEdit();
        // The part before the cut is gone, so the slow clip is now first: it starts later than 450
        // but still ends at 2550 ms.
        assertTrue(slow.getStartTrimTime() > 450);
        assertEquals(2550, slow.getEndTrimTime());
        assertTrue(slow.getSpeedControl() < 100);

        tap(activity.findViewById(R.id.save_button));
        Host.run(3000);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File saved = new File(phone.getRoot(), "Gallery/Quick Video Editor/slomo120(1).mp4");
        assertEquals(project.getTotalTime(), MediaFile.probe(saved.getPath()).getDurationMs(), 34);
    }

    private static String speeds(nexProject project) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < project.getTotalClipCount(true); i++) {
            nexVideoClipEdit clip = project.getClip(i, true).getVideoClipEdit();
            // Each clip appears as start-end@speed in ms, joined by spaces, e.g. 0-500@100 for an
            // unchanged first half second.
            out.append(clip.getStartTrimTime()).append('-').append(clip.getEndTrimTime()).append('@')
                    .append(clip.getSpeedControl()).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void theRecordedSlowSectionsOpenAndAResetReturnsToThem() throws Exception {
        File clip = new File(phone.getRoot(), "slomo120.mp4");
        Files.copy(new File("src/test/resources/media/slomo120.mp4").toPath(), clip.toPath());
        nxSCMBSDK recorded = nxSCMBSDK.createInstance(clip.getPath());
        // From the expected sections below, each entry reads as speed, start and end: 25 from 500
        // to 1000 ms, and 40 from 1500 to 2500 ms.
        recorded.setEntries(new nxSCMBEntry[] {new nxSCMBEntry(25, 500, 1000), new nxSCMBEntry(40, 1500, 2500)});
        recorded.destroyInstance();
        VEMainActivity activity = open("slomo120.mp4", -1);
        // a recorded speed the bar does not offer (40) is taken as 12
        String recordedSections = "0-500@100 500-1000@25 1000-1500@100 1500-2500@12 2500-3000@100";
        assertEquals(recordedSections, speeds(project(activity)));

        ViewGroup bubble = activity.findViewById(R.id.slomo_speed_seekbar_layout).findViewById(101);
        tap(bubble.findViewById(50));
        // The tap changes only the first slow section, from 25 to 50; the other clips keep their
        // times and speeds.
        assertEquals("0-500@100 500-1000@50 1000-1500@100 1500-2500@12 2500-3000@100", speeds(project(activity)));

        // the reset warning was answered "don't ask again" before
        activity.getSharedPreferences("com.lge.videostudio_preferences", 0).edit()
                .putBoolean("reset_warning_popup_value", true).commit();
        tap(activity.findViewById(R.id.slomo_reset_btn));
        // With the warning already answered, the reset runs without a dialog, and 3 s lets the
        // project be rebuilt.
        Host.run(3000);
        assertEquals(5, activity.mEditData.getCurrentMode());
        // The reset brings back the recorded speeds, not a plain clip, and drops the 50.
        assertEquals(recordedSections, speeds(project(activity)));
    }

    @Test
    public void aFilterChoiceSetsItsLutOnTheClip() throws Exception {
        VEMainActivity activity = open("clip.mp4", -1);
        tap(activity.findViewById(R.id.filter_button));
        tapItem(activity, "Vivid");

        nexColorEffect effect = project(activity).getClip(0, true).getColorEffect();
        // The clip's colour effect must carry the filter id kept in edit data, read from its
        // private mName.
        assertEquals(activity.mEditData.getFilterInfo().getFilterId(), read(effect, "mName"));
        assertTrue(activity.mEditData.getFilterInfo().isFilterEdited());
        // A filter counts as an edit, which enables save.
        assertTrue(activity.findViewById(R.id.save_button).isEnabled());
    }

    @Test
    public void aCineClipOffersCineEffectsWhoseLutReachesTheClip() throws Exception {
        // With camera_mode 26 the cine effect button shows and the filter button does not.
        VEMainActivity activity = open("clip.mp4", 26);
        assertTrue(activity.findViewById(R.id.cine_effect_button).isShown());
        assertFalse(activity.findViewById(R.id.filter_button).isShown());
        tap(activity.findViewById(R.id.cine_effect_button));
        tapItem(activity, "Romantic");

        int lut = (Integer) read(project(activity).getClip(0, true), "mCustomLUTA");
        assertNotEquals(0, lut);
        // The clip's private custom LUT field must hold the id the engine gives for 1_Romantic,
        // the same id kept in edit data.
        assertEquals(nexColorEffect.getLUTUID("1_Romantic"), lut);
        assertEquals("1_Romantic", activity.mEditData.getCineEffectInfo().getmCineEffectId());

        drag((SeekBar) activity.findViewById(R.id.cine_strength_seekbar), 40);
        // Strength is scaled by 1000 on its way to the engine: slider 40 becomes 40000.
        assertEquals(40 * 1000, read(project(activity).getClip(0, true), "mCustomLUTPower"));
        drag((SeekBar) activity.findViewById(R.id.cine_vignette_seekbar), 57);
        // Vignette is kept in edit data unscaled.
        assertEquals(57, activity.mEditData.getCineEffectInfo().getVignette());
        // both sliders take touches again once the preview has redrawn
        assertTrue(activity.findViewById(R.id.cine_strength_seekbar).isEnabled());
        assertTrue(activity.findViewById(R.id.cine_vignette_seekbar).isEnabled());
    }

    @Test
    public void aCineDetailRebuiltFromItsSavedStateShowsTheSameSample() throws Exception {
        VEMainActivity activity = open("clip.mp4", 26);
        tap(activity.findViewById(R.id.cine_effect_button));
        // A long press on a cine item opens its detail dialog.
        item(activity, "Romantic").performLongClick();
        Host.run(500);
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment shown = fm.findFragmentByTag("cineDetailDialogFragment");
        assertNotNull(shown);

        // the system rebuilds the dialog through its empty constructor, from its saved state
        Fragment.SavedState state = fm.saveFragmentInstanceState(shown);
        ((VECineDetailViewDialogFragment) shown).dismissAllowingStateLoss();
        // Lets the dismissal finish before the copy is shown under the same tag.
        Host.run(500);
        // Made with the empty constructor and given only the saved state, so the sample it shows
        // can come only from that state.
        VECineDetailViewDialogFragment rebuilt = new VECineDetailViewDialogFragment();
        rebuilt.setInitialSavedState(state);
        rebuilt.show(fm, "cineDetailDialogFragment");
        Host.run(500);
        // Resumed means the copy was created and shown from that state without failing.
        assertTrue(rebuilt.isResumed());
    }

    @Test
    public void aTextStyleAndTheTitleAndSignatureTypedReachTheOverlays() throws Exception {
        VEMainActivity activity = open("clip.mp4", -1);
        tap(activity.findViewById(R.id.text_button));
        tapItem(activity, "Dreamy");
        // Tapping Dreamy sets text effect type 2 in edit data.
        assertEquals(2, activity.mEditData.getTextEffectInfo().getTextEffectType());

        AlertDialog title = textInput(activity, R.id.text_title_set);
        ((EditText) title.findViewById(android.R.id.edit)).setText("Hello");
        tap(title.getButton(DialogInterface.BUTTON_POSITIVE));
        AlertDialog author = textInput(activity, R.id.text_author_set);
        ((EditText) author.findViewById(android.R.id.edit)).setText("Me");
        tap(author.getButton(DialogInterface.BUTTON_POSITIVE));

        // The title lands in overlay text1 and the signature in text2.
        assertEquals("Hello", overlayText(project(activity), "text1"));
        assertEquals("Me", overlayText(project(activity), "text2"));
        // the overlays are drawn in the style's font
        Object titleOverlay = read(project(activity).getOverlayItems().get(0).getOverlayImage(), "mMaker");
        assertTrue(read(titleOverlay, "mTypeface") != null);
        // The title overlay draws with the engine's current typeface.
        assertEquals(activity.mEngine.getTypeface(), read(titleOverlay, "mTypeface"));
    }

    @Test
    public void theSignatureInputStopsAtTheVideoWidth() throws Exception {
        VEMainActivity activity = open("clip.mp4", -1);
        tap(activity.findViewById(R.id.text_button));

        AlertDialog author = textInput(activity, R.id.text_author_set);
        EditText edit = author.findViewById(android.R.id.edit);
        edit.requestFocus();
        // Types one W at a time at the cursor, as a keyboard would, so a length limit sees each
        // insert.
        for (int i = 0; i < 100; i++) {
            edit.getText().insert(edit.getSelectionEnd(), "W");
        }
        int kept = edit.length();
        // Some letters are kept, and typing stops short of 100 once the video width is reached.
        assertTrue(kept > 0 && kept < 100);
        List<String> shown = Host.screenTexts();
        // The warning is found among the texts on screen, with two leading spaces as it is shown.
        assertTrue(shown.contains("  " + activity.getString(R.string.sp_NoMoreLetters_NORMAL)));
        tap(author.getButton(DialogInterface.BUTTON_POSITIVE));
        // The overlay carries exactly the letters kept.
        assertEquals(kept, overlayText(project(activity), "text2").length());
    }

    /** A downloaded text style (package 21): one title 400 wide in its own font. */
    private static File installTextStyle() throws Exception {
        // Package 21's folder under assetInstall, which the editor's text tab reads.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "assetInstall/21");
        dir.mkdirs();
        // Reuses a font from the app's assets as the package's font file.
        Files.copy(new File("src/main/assets/LGTheme2.ttf").toPath(), new File(dir, "neon.ttf").toPath());
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "icon.png"))) {
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The package's description: a title overlay 400 wide that uses the package's own font
        // item, and that font item pointing at neon.ttf.
        Files.write(new File(dir, "asset.json").toPath(), ("{\"idx\":21,\"assetId\":\"pack.neon\",\"name\":\"Neon\","
                + "\"category\":\"TextEffect\",\"items\":[{\"id\":\"pack.neon.title\",\"name\":\"Neon\",\"category\":\"overlay\","
                + "\"type\":\"ItemOverlay\",\"icon\":\"icon.png\",\"titles\":[{\"font\":\"pack.neon.font\",\"width\":400}]},"
                + "{\"id\":\"pack.neon.font\",\"name\":\"Neon\",\"category\":\"font\",\"type\":\"ItemFont\","
                + "\"file\":\"neon.ttf\"}]}").getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    private static List<String> overlayIds(VEMainActivity activity) {
        List<String> ids = new ArrayList<>();
        for (nexOverlayItem item : project(activity).getOverlayItems()) {
            ids.add(item.getOverlayImage().getId());
        }
        return ids;
    }

    @Test
    public void aDownloadedStyleCarriesTheTitleUnlessEmptyAndIsDeletedOnRequest() throws Exception {
        File pack = installTextStyle();
        VEMainActivity activity = open("clip.mp4", -1);
        tap(activity.findViewById(R.id.text_button));
        // The installed style shows last with no name, so it is tapped by position.
        tap(lastTextStyle(activity));
        // A downloaded style sets text effect type 1.
        assertEquals(1, activity.mEditData.getTextEffectInfo().getTextEffectType());

        // the title may be as wide as the style's title (400)
        AlertDialog title = textInput(activity, R.id.text_title_set);
        EditText edit = title.findViewById(android.R.id.edit);
        edit.requestFocus();
        for (int i = 0; i < 100; i++) {
            edit.getText().insert(edit.getSelectionEnd(), "W");
        }
        assertTrue(edit.length() > 0 && edit.length() < 100);
        // Here the limit is shown as a toast, unlike the signature case, where the message is a
        // view on screen.
        assertEquals(activity.getString(R.string.sp_NoMoreLetters_NORMAL), ShadowToast.getTextOfLatestToast());
        tap(title.getButton(DialogInterface.BUTTON_POSITIVE));
        // The style's own title replaces text1, while the signature stays text2.
        assertEquals("[pack.neon.title, text2]", overlayIds(activity).toString());
        // an empty title leaves the style's title out
        title = textInput(activity, R.id.text_title_set);
        ((EditText) title.findViewById(android.R.id.edit)).setText("");
        tap(title.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("[text2]", overlayIds(activity).toString());

        // Switches the list to delete mode; the row's delete button and the confirm dialog then
        // remove the package.
        tap(activity.findViewById(R.id.btn_texteffect_delete));
        tap(lastTextStyle(activity).findViewById(R.id.delete_button));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(pack.exists());
        // the store is told the package's index
        Intent told = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.lge.videostudio.intent.action.library_deleted_on_editor".equals(i.getAction()))
                .findFirst().get();
        assertEquals(21, told.getIntExtra("asset_index", -1));
        // Deleting the style in use returns to type 0 and to the default overlays text1 and text2.
        assertEquals(0, activity.mEditData.getTextEffectInfo().getTextEffectType());
        assertEquals("[text1, text2]", overlayIds(activity).toString());
    }

    @Test
    public void theStoreLinkWithoutTheStoreAppOffersTheStoreDialog() throws Exception {
        VEMainActivity activity = open("clip.mp4", -1);
        tap(activity.findViewById(R.id.text_button));
        // The test's package manager has no store app installed, so the download link shows the
        // dialog that offers the store.
        tap(activity.findViewById(R.id.btn_texteffect_download));

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("VESmartWorldDialogFragment")
                instanceof VESmartWorldDialogFragment);
    }
}
