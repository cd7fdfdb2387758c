/*
 * Drives the editor's slide-show entry under Robolectric. Each test copies two videos and a photo
 * into a temporary device folder and launches VEMainActivity with the slide-show action, event
 * number 4 and those three paths. It then waits and reads the engine's project and the editor's
 * state through reflection. The tests check three things: each clip's trim points or image
 * duration against the ranges the highlight service returned; that a new clip order from the clip
 * screen brings ranges matching the moved media; and that the fallback applies when the service
 * cannot be bound. setUp and tearDown bracket every test, setting the activity-contexts property
 * before launch and clearing it after the editor is destroyed.
 */
package com.lge.videostudio.autohighlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;

import com.lge.pickmeinterface.VEManagerInfo;
import com.lge.pickmeinterface.parceldata.IHighlightInfo;
import com.lge.videostudio.R;
import com.lge.videostudio.engine.data.VEEditData;
import com.lge.videostudio.host.Host;
import com.lge.videostudio.main.VEMainActivity;
import com.lge.videostudio.midlayer.lgvideoeditor.LGVideoEditorProject;
import com.lge.videostudio.midlayer.lgvideoeditorinterface.LGVideoEditorClipInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

/** The slide show of a gallery event: its clip ranges and music come from the gallery's highlight service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VEAutoHighlightTest {
    /**
     * Extra key used by the launch intent, by the clip screen's request and by its result, so the
     * reordered list is read and handed back under one name.
     */
    private static final String CHECKED = "com.lge.videostudio.intent.extra.photo_uri_arraylist.checked";
    /**
     * Kept so tearDown can take the editor down; it stays null if a test fails before slideShow
     * builds it, hence the null check there.
     */
    private ActivityController<VEMainActivity> mEditor;
    /**
     * Folder registered through Host.device; the media are copied into it so that the intent's
     * paths, and the paths asserted in the reorder test, point at real files.
     */
    private File mPhone;

    @Before
    public void setUp() throws Exception {
        // Set before any activity is built; system properties are JVM-wide, so tearDown clears it
        // again.
        System.setProperty("robolectric.createActivityContexts", "true");
        mPhone = Host.device(Files.createTempDirectory("phone").toFile());
        // The copies keep their file names, which the reorder test relies on when it compares clip
        // paths with mPhone + "/clip.mp4".
        for (String name : new String[] {"long40.mp4", "clip.mp4", "photo1.jpg"}) {
            Files.copy(new File("src/test/resources/media/" + name).toPath(), new File(mPhone, name).toPath());
        }
    }

    @After
    public void tearDown() {
        if (mEditor != null) {
            // Walks the editor through pause, stop and destroy so each test ends with its activity
            // destroyed.
            mEditor.pause().stop().destroy();
        }
        System.clearProperty("robolectric.createActivityContexts");
    }

    /** The gallery's slide show of event 4 with two videos and a photo; returns the engine's project. */
    private LGVideoEditorProject slideShow() throws Exception {
        // Arguments follow the shell's am style. The uris extra is a comma list in the order
        // long40, clip, photo1, which fixes clip indexes 0 and 1 as the videos and 2 as the photo.
        Intent intent = Host.intent("--action", "com.lge.videostudio.intent.action.make_video.slide_show",
                "--extra-uris", "com.lge.videostudio.intent.extra.photo_uri_arraylist.checked="
                        + mPhone + "/long40.mp4," + mPhone + "/clip.mp4," + mPhone + "/photo1.jpg",
                "--extra-int", "com.lge.videostudio.intent.extra.auto_highlight_event_number=4");
        // setup() takes the activity through create, start and resume before the wait below.
        mEditor = Robolectric.buildActivity(VEMainActivity.class, intent).setup();
        // Gives the editor 4000 ms of run time to build the project and receive the highlight
        // ranges before anything is read.
        Host.run(4000);
        // The project sits two fields deep: the activity's mEngine, then that object's mProject.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(mEditor.get(), "mEngine"), "mProject");
    }

    private VEEditData editData() {
        // Holds the editor's music, theme and make-video settings that the tests assert on.
        return ReflectionHelpers.getField(mEditor.get(), "mEditData");
    }

    @Test
    public void clipRangesAndMusicComeFromTheService() throws Exception {
        LGVideoEditorProject project = slideShow();
        VEAutoHighlight service = ReflectionHelpers.getField(mEditor.get(), "mAutoHighlight");
        // Three media give three clips, so range i can be paired with clip i in the loop.
        assertEquals(3, project.getTotalClipCount());
        int total = 0;
        for (int i = 0; i < 3; i++) {
            IHighlightInfo range = service.getReceivedAutoHighlightInfo(i);
            LGVideoEditorClipInterface clip = project.getClip(i);
            // Indexes 0 and 1 are videos, whose range becomes trim start and end; index 2 is the
            // photo, for which only the range's length counts, as its display duration.
            if (i < 2) {
                assertEquals(range.getStartTime(), clip.getTrimStartTime());
                assertEquals(range.getEndTime(), clip.getTrimEndTime());
            } else {
                assertEquals(range.getEndTime() - range.getStartTime(), clip.getImageClipDuration());
            }
            // Sums the range lengths; for example, ranges of 5000, 4000 and 3000 ms give 12000,
            // which must equal the project's total time.
            total += range.getEndTime() - range.getStartTime();
        }
        // not the first 3 s the slide show takes without a highlight
        assertTrue(project.getClip(0).getTrimStartTime() > 3000);
        assertEquals(total, project.getTotalTime());
        // event 4's music is the fifth of the list: a slow-motion track
        assertEquals("Calm", editData().getBgmInfo().getBgmName());
        // The path is the assertion message, so a failure shows the actual file.
        assertTrue(project.getBGMPath(), project.getBGMPath().endsWith("slomo_music_Calm.mp3"));
    }

    @Test
    public void aNewOrderGetsTheServicesRangesForIt() throws Exception {
        slideShow();
        VEMainActivity editor = mEditor.get();
        // The clip screen is started for result; the shadow hands back its request instead of
        // running it.
        editor.findViewById(R.id.clips_button).performClick();
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        // Puts the editor through being covered by the started screen before the result arrives.
        Host.cover(mEditor);
        ArrayList<Uri> order = request.getParcelableArrayListExtra(CHECKED);
        // Rotating by -1 moves the first item to the end: long40, clip, photo1 becomes clip,
        // photo1, long40, matching the path checks on clips 0 and 2.
        Collections.rotate(order, -1);
        Host.returnTo(mEditor, request, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(CHECKED, order));
        Host.run(4000);

        // The project is read again, after the reorder, from the same engine field.
        LGVideoEditorProject project = ReflectionHelpers.getField(ReflectionHelpers.getField(editor, "mEngine"), "mProject");
        VEAutoHighlight service = ReflectionHelpers.getField(editor, "mAutoHighlight");
        assertEquals(mPhone + "/clip.mp4", project.getClip(0).getClipPath());
        assertEquals(mPhone + "/long40.mp4", project.getClip(2).getClipPath());
        // Only the two videos are checked; the photo now sits at index 1 and has no trim points.
        for (int i : new int[] {0, 2}) {
            IHighlightInfo range = service.getReceivedAutoHighlightInfo(i);
            // parseId takes the number ending the content uri, so range i must carry the media id
            // of the item now at position i.
            assertEquals(ContentUris.parseId(order.get(i)), range.getMediaDBID());
            assertEquals(range.getStartTime(), project.getClip(i).getTrimStartTime());
            assertEquals(range.getEndTime(), project.getClip(i).getTrimEndTime());
        }
    }

    @Test
    public void withoutTheServiceItFallsBackToARandomTheme() throws Exception {
        // a phone without the gallery's service; the engine has its four preloaded themes
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(VEManagerInfo.PKG_NAME, VEManagerInfo.CLASS_NAME));

        // Same launch with event 4 as the other tests, but the service cannot be bound.
        LGVideoEditorProject project = slideShow();
        String theme = editData().getStyleInfo().getTheme_id();
        // Any preloaded theme id passes, since the theme is chosen at random; the id is the
        // message on failure.
        assertTrue(theme, theme.startsWith("com.lanlaza.lge.template."));
        // The event number given in the intent is replaced by -1 when no highlights arrive.
        assertEquals(-1, editData().getMakeVideoInfo().getAutoHilightEventNumber());
        // each video plays its first 3 s
        assertEquals(0, project.getClip(0).getTrimStartTime());
        assertEquals(3000, project.getClip(0).getTrimEndTime());
    }
}
