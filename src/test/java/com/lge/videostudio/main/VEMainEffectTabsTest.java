package com.lge.videostudio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanlaza.nexeditorsdk.nexClip;
import com.lanlaza.nexeditorsdk.nexColorEffect;
import com.lanlaza.nexeditorsdk.nexOverlayItem;
import com.lanlaza.nexeditorsdk.nexProject;
import com.lge.videostudio.R;
import com.lge.videostudio.fragment.VESmartWorldDialogFragment;
import com.lge.videostudio.host.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor's effect tabs and speed modes, each from the start (an EDIT of one clip on the
 * phone's storage), read back from the engine's project.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Scanner.class)
public class VEMainEffectTabsTest {
    @Rule
    public TemporaryFolder phone = new TemporaryFolder();

    private VEMainActivity open(String clip, int cameraMode) throws Exception {
        System.setProperty("robolectric.createActivityContexts", "true");
        Host.device(phone.getRoot());
        File file = new File(phone.getRoot(), clip);
        Files.copy(new File("src/test/resources/media/" + clip).toPath(), file.toPath());
        Intent intent = Host.intent("--data", file.getPath());
        if (cameraMode != -1) {
            ContentValues values = new ContentValues();
            values.put("camera_mode", cameraMode);
            RuntimeEnvironment.getApplication().getContentResolver().update(intent.getData(), values, null, null);
        }
        VEMainActivity activity = Robolectric.buildActivity(VEMainActivity.class, intent).setup().get();
        Host.run(3000);
        System.out.println("OPEN " + Host.screenTexts() + " " + Host.result(activity));
        return activity;
    }

    private static nexProject project(VEMainActivity activity) {
        return activity.mEngine.getProject().getNativeProject();
    }

    private static void tap(View view) throws InterruptedException {
        view.performClick();
        Host.run(500);
    }

    /** Taps the list item (a RecyclerView child) that shows the text. */
    private static void tapItem(VEMainActivity activity, String text) throws InterruptedException {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View item = found.get(0);
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        tap(item);
    }

    private static Object read(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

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
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aSpeedChosenInTheTrimTabBubbleSplitsTheClipAtThatSpeed() throws Exception {
        VEMainActivity activity = open("clip.mp4", -1);
        tap(activity.findViewById(R.id.trim_button));

        ViewGroup bubble = activity.findViewById(R.id.speed_seekbar_layout).findViewById(101);
        tap(bubble.findViewById(200));

        nexProject project = project(activity);
        assertEquals(3, project.getTotalClipCount(true));
        nexClip fast = project.getClip(1, true);
        assertEquals(200, fast.getVideoClipEdit().getSpeedControl());
        assertEquals(100, project.getClip(0, true).getVideoClipEdit().getSpeedControl());
        // the fast section plays in half its length
        int length = fast.getVideoClipEdit().getEndTrimTime() - fast.getVideoClipEdit().getStartTrimTime();
        assertEquals(length / 2, fast.getProjectEndTime() - fast.getProjectStartTime(), 1);
        assertEquals(200, activity.mEditData.getSpeedBarInfo().getSpeed1());
    }

    @Test
    public void aSlowMotionClipOpensInMode5AndItsSectionTakesTheChosenSpeed() throws Exception {
        VEMainActivity activity = open("slomo120.mp4", -1);
        assertEquals(5, activity.mEditData.getCurrentMode());
        assertTrue(activity.mSlomoPlayFragment.isAdded());
        nexProject project = project(activity);
        assertEquals(3, project.getTotalClipCount(true));
        assertTrue(project.getClip(1, true).getVideoClipEdit().getSpeedControl() < 100);

        ViewGroup bubble = activity.findViewById(R.id.slomo_speed_seekbar_layout).findViewById(101);
        tap(bubble.findViewById(50));

        nexClip slow = project(activity).getClip(1, true);
        assertEquals(50, slow.getVideoClipEdit().getSpeedControl());
        assertEquals(50, activity.mEditData.getSlomoSpeedBarInfo().getSpeed1());
    }

    @Test
    public void aFilterChoiceSetsItsLutOnTheClip() throws Exception {
        VEMainActivity activity = open("clip.mp4", -1);
        tap(activity.findViewById(R.id.filter_button));
        tapItem(activity, "Vivid");

        nexColorEffect effect = project(activity).getClip(0, true).getColorEffect();
        assertEquals(activity.mEditData.getFilterInfo().getFilterId(), read(effect, "mName"));
        assertTrue(activity.mEditData.getFilterInfo().isFilterEdited());
        assertTrue(activity.findViewById(R.id.save_button).isEnabled());
    }

    @Test
    public void aCineClipOffersCineEffectsWhoseLutReachesTheClip() throws Exception {
        VEMainActivity activity = open("clip.mp4", 26);
        assertTrue(activity.findViewById(R.id.cine_effect_button).isShown());
        assertFalse(activity.findViewById(R.id.filter_button).isShown());
        tap(activity.findViewById(R.id.cine_effect_button));
        tapItem(activity, "Romantic");

        int lut = (Integer) read(project(activity).getClip(0, true), "mCustomLUTA");
        assertNotEquals(0, lut);
        assertEquals(nexColorEffect.getLUTUID("1_Romantic"), lut);
        assertEquals("1_Romantic", activity.mEditData.getCineEffectInfo().getmCineEffectId());
    }

    @Test
    public void aTextStyleAndTheTitleAndSignatureTypedReachTheOverlays() throws Exception {
        VEMainActivity activity = open("clip.mp4", -1);
        tap(activity.findViewById(R.id.text_button));
        tapItem(activity, "Dreamy");
        assertEquals("com.lge.theme.family", activity.mEditData.getTextEffectInfo().getAssetID());

        AlertDialog title = textInput(activity, R.id.text_title_set);
        ((EditText) title.findViewById(android.R.id.edit)).setText("Hello");
        tap(title.getButton(DialogInterface.BUTTON_POSITIVE));
        AlertDialog author = textInput(activity, R.id.text_author_set);
        ((EditText) author.findViewById(android.R.id.edit)).setText("Me");
        tap(author.getButton(DialogInterface.BUTTON_POSITIVE));

        assertEquals("Hello", overlayText(project(activity), "text1"));
        assertEquals("Me", overlayText(project(activity), "text2"));
        assertEquals("Hello", activity.mEditData.getStyleInfo().getTitle());
    }

    @Test
    public void theTextInputStopsAtItsWidthAndAnEmptyTitleIsNoEdit() throws Exception {
        VEMainActivity activity = open("clip.mp4", -1);
        tap(activity.findViewById(R.id.text_button));

        AlertDialog author = textInput(activity, R.id.text_author_set);
        EditText edit = author.findViewById(android.R.id.edit);
        edit.requestFocus();
        for (int i = 0; i < 100; i++) {
            edit.getText().insert(edit.getSelectionEnd(), "W");
        }
        int kept = edit.length();
        assertTrue(kept > 0 && kept < 100);
        List<String> shown = Host.screenTexts();
        assertTrue(shown.contains("  " + activity.getString(R.string.sp_NoMoreLetters_NORMAL)));
        tap(author.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(kept, overlayText(project(activity), "text2").length());

        AlertDialog title = textInput(activity, R.id.text_title_set);
        ((EditText) title.findViewById(android.R.id.edit)).setText("");
        tap(title.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("", overlayText(project(activity), "text1"));
    }

    @Test
    public void theStoreLinkWithoutTheStoreAppOffersTheStoreDialog() throws Exception {
        VEMainActivity activity = open("clip.mp4", -1);
        tap(activity.findViewById(R.id.text_button));
        tap(activity.findViewById(R.id.btn_texteffect_download));

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("VESmartWorldDialogFragment")
                instanceof VESmartWorldDialogFragment);
    }
}
