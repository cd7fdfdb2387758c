/*
 * Tests the highlight feature from the editor's highlight button through to its result.
 * startHighlight gives each test fresh phone storage holding a copy of a 40 s clip, opens the
 * editor on it, and confirms a 15 s highlight. highlight() then runs the looper long enough for
 * the file to be saved. The tests check the saved file and the editor's switch to it, the share
 * menu and the intents it sends, and cancelling while the highlight is being made. setUp and
 * tearDown set and clear the property that gives activities display-bound contexts, and tearDown
 * also ends the editor.
 */
package com.lge.videostudio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.widget.TextView;

import com.lge.videostudio.R;
import com.lge.videostudio.host.Host;
import com.lge.videostudio.main.VEMainActivity;
import com.lge.videostudio.midlayer.lgvideoeditor.LGVideoEditorClip;
import com.lge.videostudio.midlayer.lgvideoeditor.LGVideoEditorEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** A 15 s highlight of a 40 s clip, made from the editor's highlight button, and shared. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.Scanner.class)
public class VEHighLightControlFragmentTest {
    /**
     * Held so tearDown can end the editor even when an assertion fails.
     */
    private ActivityController<VEMainActivity> mEditor;
    /**
     * Root of the temporary phone storage; the cancel test looks for files under it.
     */
    private File mPhone;

    @Before
    public void setUp() {
        // Activities then get display-bound contexts, so Activity.getDisplay() works.
        System.setProperty("robolectric.createActivityContexts", "true");
    }

    @After
    public void tearDown() {
        if (mEditor != null) {
            mEditor.pause().stop().destroy();
        }
        // Cleared so test classes that run later don't inherit display-bound contexts.
        System.clearProperty("robolectric.createActivityContexts");
    }

    /** Highlight, 15 sec, Create (the note shown the first time); returns the editor once the highlight is saved. */
    private VEMainActivity highlight() throws Exception {
        // Returns as soon as Create is pressed; the 5 s run is what lets the save complete.
        VEMainActivity main = startHighlight();
        Host.run(5000);
        return main;
    }

    private VEMainActivity startHighlight() throws Exception {
        // A new temporary folder on each call, so files from an earlier test can't land in the
        // gallery folder that the cancel test expects to be empty.
        mPhone = Host.device(Files.createTempDirectory("phone").toFile());
        File clip = new File(mPhone, "long40.mp4");
        // The copy puts the clip on the primary volume that Host.device just registered.
        Files.copy(new File("src/test/resources/media/long40.mp4").toPath(), clip.toPath());
        VEMainActivity main = (mEditor = Robolectric.buildActivity(VEMainActivity.class,
                Host.intent("--data", clip.getPath()))).setup().get();
        Host.run(3000);
        main.findViewById(R.id.highlight_button).performClick();
        Host.run(500);
        // a 40 s clip offers 15 and 30 s
        AlertDialog times = (AlertDialog) ShadowDialog.getLatestDialog();
        // A 40 s clip must offer exactly two lengths, 15 and 30 s.
        assertEquals(2, times.getListView().getCount());
        // Item 0 is the 15 s length, matching the 15000 ms the saved file is checked against.
        shadowOf(times).clickOnItem(0);
        Host.run(500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return main;
    }

    /**
     * Looks up the DATA column of a content uri, so two uris for the same file compare equal.
     */
    private static String path(Uri uri) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
                new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    @Test
    public void highlightIsSavedAndTheEditorSwitchesToIt() throws Exception {
        VEMainActivity main = highlight();
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        String saved = path(shadowOf(main).getResultIntent().getData());
        // Allows 300 ms around 15 s for the encoder's rounding of the cut.
        assertEquals(15000, LGVideoEditorClip.getSupportedClip(saved).getVideoDuration(), 300);
        // Reads the engine through two private fields, both named mEngine, one inside the other.
        LGVideoEditorEngine engine = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "mEngine"), "mEngine");
        assertEquals(saved, engine.getProject().getClip(0).getClipPath());
        // the action bar shows its size and time
        assertEquals("00:15", ((TextView) main.getActionBar().getCustomView().findViewById(R.id.actionbar_text_time)).getText());
        assertTrue(main.findViewById(R.id.highlight_area_exit).isShown());
    }

    @Test
    public void shareOffersTheTargetsAndSendsTheHighlight() throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (ComponentName target : new ComponentName[] {new ComponentName("com.example.messenger", "com.example.messenger.Send"),
                new ComponentName("com.whatsapp", "com.whatsapp.ShareActivity")}) {
            pm.addActivityIfNotPresent(target);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addDataType("video/*");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(target, filter);
        }
        VEMainActivity main = highlight();
        Uri highlight = shadowOf(main).getResultIntent().getData();

        // a listed target comes first; tapping it sends the highlight
        Menu menu = shadowOf(main).getOptionsMenu();
        // Item 0 must be the second registered package, so registration order alone does not
        // decide the menu's order.
        assertEquals("com.whatsapp", menu.getItem(0).getIntent().getPackage());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("video/*", sent.getType());
        assertEquals("com.whatsapp", sent.getPackage());
        // Compares the files behind the uris rather than the uris themselves.
        assertEquals(path(highlight), path(sent.getParcelableExtra(Intent.EXTRA_STREAM)));

        // More opens the platform's chooser for every target
        menu.performIdentifierAction(1, 0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(path(highlight), path(send.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void cancelWhileMakingReturnsToTheEditorWithoutAFile() throws Exception {
        // startHighlight without the 5 s run, so the highlight is still being made when cancel is
        // pressed.
        VEMainActivity main = startHighlight();
        Host.run(300);
        // After 300 ms the progress view must already be showing.
        assertTrue(main.findViewById(R.id.highlight_progress).isShown());
        main.findViewById(R.id.highlight_area_cancel).performClick();
        Host.run(2000);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(main).getResultCode());
        // Even a cancelled run sets a result intent, carrying "fail" under style_only_result.
        assertEquals("fail", shadowOf(main).getResultIntent().getStringExtra("style_only_result"));
        assertTrue(main.findViewById(R.id.highlight_button).isShown());
        // The gallery folder must exist but hold nothing, so a cancelled highlight leaves no file
        // behind.
        assertEquals(0, new File(mPhone, "Gallery/Quick Video Editor").list().length);
    }
}
