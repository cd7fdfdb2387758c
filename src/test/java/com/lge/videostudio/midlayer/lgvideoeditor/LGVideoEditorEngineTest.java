/*
 * Exercises the editor engine with a copy of a test clip in the cache dir: one test loads the
 * clip, checks its type, length and width, trims it, saves, and reopens the output; the other adds
 * title and signature overlays, applies a theme and counts the overlays that remain. Each test
 * creates its own engine in mEngine, which tearDown releases. The save reports back through
 * onEncodingDone, so the save test records those calls in small arrays and idles the main looper
 * before checking them.
 */
package com.lge.videostudio.midlayer.lgvideoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.lge.videostudio.midlayer.lgvideoeditorinterface.LGVideoEditorEngineListenerInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

/**
 * The editor's engine layer on a small video: the clip loads from the file, the project reports
 * its duration, and a save writes a playable file of the trimmed length.
 */
@RunWith(RobolectricTestRunner.class)
public class LGVideoEditorEngineTest {

    /**
     * Set by each test so that tearDown can release it even when an assertion fails first.
     */
    private LGVideoEditorEngine mEngine;

    /**
     * Copies a classpath resource under /media/ into the cache dir in 8 KB chunks and returns the
     * file, giving the engine a real filesystem path; if the resource is absent,
     * getResourceAsStream returns null and the first read throws.
     */
    private static File copyMedia(Context context, String name) throws Exception {
        File out = new File(context.getCacheDir(), name);
        try (InputStream in = LGVideoEditorEngineTest.class.getResourceAsStream("/media/" + name);
             OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
        }
        return out;
    }

    @After
    public void tearDown() {
        if (mEngine != null) {
            mEngine.release();
        }
    }

    @Test
    public void clipLoadsAndSaveWritesTheTrimmedVideo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File source = copyMedia(context, "clip.mp4");
        // done[0] counts onEncodingDone calls, and done[1] keeps the last result code, starting at
        // -1 so a missing call shows; failed[0] keeps the error flag, and arrays let the anonymous
        // listener write all three.
        final int[] done = {0, -1};
        final boolean[] failed = {false};

        mEngine = new LGVideoEditorEngine(context, false);
        mEngine.setEventHandler(new LGVideoEditorEngineListenerInterface() {
            @Override public void onTimeChange(int time) { }
            @Override public void onStateChange(int state, int oldState) { }
            @Override public void onEncodingDone(boolean isError, int result) {
                done[0]++;
                done[1] = result;
                failed[0] = isError;
            }
            @Override public void onEncodingProgress(int curvalue) { }
            @Override public void onProgressThumbnailCaching(int clipindex, int cachingpercent) { }
            @Override public void onSeekStateChanged(boolean init) { }
            @Override public void onPlayFail(int errcode, int clipIdx) { }
            @Override public void onPlayStart() { }
            @Override public void onSetTimeDone(int timevalue) { }
            @Override public void onSetTimeFail(int timevalue) { }
            @Override public void onSetTimeIgnored() { }
            @Override public void onPlayEnd() { }
            @Override public void onExtraEvent(int eventType) { }
        });

        LGVideoEditorClip clip = LGVideoEditorClip.getSupportedClip(source.getAbsolutePath());
        assertNotNull(clip);
        assertEquals(LGVideoEditorClip.LG_CLIP_TYPE_VIDEO, clip.getClipType());
        // The source clip is 6000 ms long and 320 wide.
        assertEquals(6000, clip.getVideoDuration());
        assertEquals(320, clip.getWidth());

        LGVideoEditorProject project = new LGVideoEditorProject(context);
        // addClip returns the new clip's index, 0 for the first clip.
        assertEquals(0, project.addClip(clip));
        mEngine.setProject(project);
        // Once the project is set, the engine's duration is the clip's total time.
        assertEquals(clip.getTotalTime(), mEngine.getDuration());

        // Trimming to 1000..3500 keeps 3500 − 1000 = 2500 ms, which both the project total and the
        // saved file must show.
        project.getClip(0).setTrim(1000, 3500);
        assertEquals(2500, project.getTotalTime());

        File out = new File(context.getCacheDir(), "saved.mp4");
        mEngine.save(out.getAbsolutePath(), 320, 240, 2000000, Long.MAX_VALUE, false, 0);
        // The checks below rely on the completion callback having run by the end of this
        // one-second idle.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        // Exactly one completion call, with no error and result 0.
        assertEquals(1, done[0]);
        assertFalse(failed[0]);
        assertEquals(0, done[1]);
        assertFalse(mEngine.isExporting());
        LGVideoEditorClip saved = LGVideoEditorClip.getSupportedClip(out.getAbsolutePath());
        assertNotNull(saved);
        // The trimmed output must keep both the video and the audio stream.
        assertTrue(saved.hasVideo() && saved.hasAudio());
        assertEquals(2500, saved.getVideoDuration());
    }

    @Test
    public void titleAndSignatureStayAfterAThemeChange() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File source = copyMedia(context, "clip.mp4");
        mEngine = new LGVideoEditorEngine(context, false);
        // A proxy whose handler answers every call with null stands in for a listener that ignores
        // all events; the listener methods implemented above all return void, so null answers are
        // harmless.
        mEngine.setEventHandler((LGVideoEditorEngineListenerInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {LGVideoEditorEngineListenerInterface.class}, (proxy, method, args) -> null));

        LGVideoEditorProject project = new LGVideoEditorProject(context);
        project.addClip(LGVideoEditorClip.getSupportedClip(source.getAbsolutePath()));
        mEngine.setProject(project);
        // title (type 0) and signature (type 1), as the editor sets them before applying a theme
        project.setOverlayText(640, 360, 0, 3000, 65, Color.WHITE, "Title", 0);
        project.setOverlayText(640, 680, 0, 6000, 35, Color.WHITE, "Signature", 1);

        // setThemeID returns true when the theme is applied, and the count of 2 then shows that
        // neither overlay was dropped.
        assertTrue(project.setThemeID("lge_preload_family", mEngine));
        assertEquals(2, project.getNativeProject().getOverlayItems().size());
    }
}
