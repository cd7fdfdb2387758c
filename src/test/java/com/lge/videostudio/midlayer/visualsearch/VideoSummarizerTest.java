/*
 * Runs the summarizer's fast path on clips from the test resources and checks both the trim ranges
 * it leaves in the engine's project and the processDone reports collected in mDone. summarize
 * builds a fresh engine and project around one clip and starts processFast for a 15 s highlight.
 * It reads the project's clips as "start-end" strings right after that call, then polls until a
 * report arrives or the poll limit runs out.
 */
package com.lge.videostudio.midlayer.visualsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Looper;

import com.lge.videostudio.midlayer.lgvideoeditor.LGVideoEditorClip;
import com.lge.videostudio.midlayer.lgvideoeditor.LGVideoEditorEngine;
import com.lge.videostudio.midlayer.lgvideoeditor.LGVideoEditorProject;
import com.lge.videostudio.midlayer.lgvideoeditorinterface.LGVideoEditorEngineListenerInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** How a 15 s highlight is cut from a clip: by its seek points, along its timeline, or not at all. */
@RunWith(RobolectricTestRunner.class)
public class VideoSummarizerTest {
    /**
     * Released in tearDown; summarize replaces it on each call.
     */
    private LGVideoEditorEngine mEngine;
    /**
     * One "success errorcode" string per processDone call; each test expects exactly one.
     */
    private final List<String> mDone = new ArrayList<>();

    @After
    public void tearDown() {
        if (mEngine != null) {
            mEngine.release();
        }
    }

    /** Summarizes the test clip to 15 s; returns the parts (start-end, ms) it puts in the project. */
    private List<String> summarize(String name) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        mEngine = new LGVideoEditorEngine(context, false);
        // the app's engine events (none needed here)
        mEngine.setEventHandler((LGVideoEditorEngineListenerInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {LGVideoEditorEngineListenerInterface.class}, (proxy, method, args) -> null));
        // Relative path, resolved against the working directory the tests run from.
        LGVideoEditorClip clip = LGVideoEditorClip.getSupportedClip(new File("src/test/resources/media/" + name).getAbsolutePath());
        LGVideoEditorProject project = new LGVideoEditorProject(context);
        project.addClip(clip);
        mEngine.setProject(project);
        VideoSummarizer summarizer = new VideoSummarizer(context, mEngine);
        summarizer.setListener(new LGVSListenerInterface() {
            @Override
            public void processDone(boolean success, int errorcode) {
                mDone.add(success + " " + errorcode);
            }

            @Override
            public void processCancel() {
            }

            @Override
            public void progressUpdate(int progress) {
            }
        });
        String out = new File(context.getCacheDir(), "highlight.mp4").getAbsolutePath();
        // The trim ranges are read as soon as this call returns, so they show the project as
        // processFast left it.
        summarizer.processFast(clip, 1280, 720, 15, out, 160, 120, 1000000, Long.MAX_VALUE);
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < mEngine.getProject().getTotalClipCount(); i++) {
            parts.add(mEngine.getProject().getClip(i).getTrimStartTime() + "-" + mEngine.getProject().getClip(i).getTrimEndTime());
        }
        // At most 20 rounds, each idling the main looper 100 ms and sleeping 20 ms of real time;
        // the loop stops as soon as a report arrives.
        for (int i = 0; i < 20 && mDone.isEmpty(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return parts;
    }

    @Test
    public void partsStartAtEvenlySpacedSeekPoints() throws Exception {
        // 40 s with a seek point every second: the first part carries the spare second and 100 ms
        assertEquals(Arrays.asList("0-3100", "6000-8000", "12000-14000", "17000-19000", "23000-25000",
                "28000-30000", "34000-36000"), summarize("long40.mp4"));
        // A single report, false with code 0, is what the summarized run is expected to give.
        assertEquals(Arrays.asList("false 0"), mDone);
        // Seven parts: 3100 + 6 × 2000 = 15100 ms, the length the written highlight must have.
        assertEquals(15100, LGVideoEditorClip.getSupportedClip(
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "highlight.mp4").getPath()).getVideoDuration());
    }

    @Test
    public void withFewSeekPointsThreeSecondPartsAreSpreadAlongTheTimeline() throws Exception {
        // 20 s with a seek point every 4 s
        assertEquals(Arrays.asList("0-3100", "4000-7000", "8000-11000", "12000-15000", "16000-19000"),
                summarize("sparse20.mp4"));
        // Five parts make 3100 + 4 × 3000 = 15100 ms, as for the 40 s clip; again one report,
        // false with code 0.
        assertEquals(Arrays.asList("false 0"), mDone);
    }

    @Test
    public void aClipNotLongerThanTheHighlightIsRefused() throws Exception {
        // The 6 s clip is shorter than the 15 s highlight, so the run must report true with code
        // 2000.
        summarize("clip.mp4");
        assertEquals(Arrays.asList("true 2000"), mDone);
        // A refused run must leave no highlight file behind.
        assertFalse(new File(RuntimeEnvironment.getApplication().getCacheDir(), "highlight.mp4").exists());
    }
}
