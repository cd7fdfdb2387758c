/*
 * Checks that a trimmed range shorter than two seconds is widened to start two seconds earlier.
 * Asking for 5000 to 6000 ms of clip.mp4 must give 30 thumbnails, the first at 3000 ms and the
 * last before 6000 ms. Loading is asynchronous, so the listener counts down a latch on success or
 * on failure and the test waits up to 20 s.
 */
package com.lge.videostudio.videostudiointernal.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VEThumbnailsManagerTest {

    @Test
    public void trimmedRangeUnderTwoSecondsStartsTwoSecondsEarlier() throws Exception {
        String clip = getClass().getClassLoader().getResource("media/clip.mp4").getPath();
        VEThumbnailsManager manager = new VEThumbnailsManager(clip);
        final List<Integer> times = new ArrayList<>();
        final CountDownLatch loaded = new CountDownLatch(1);

        // Loading is started before the listener is handed over through getTrimmedThumbnails.
        manager.loadTrimmedThumbnails(5000, 6000);
        manager.getTrimmedThumbnails(new VEThumbnailsManager.onThumbnailLoadListener() {
            @Override
            public void onThumbnailLoaded(ArrayList<VEThumbnailData> bitmapArr) {
                for (VEThumbnailData data : bitmapArr) {
                    times.add(data.getThumbnailTime());
                }
                loaded.countDown();
            }

            @Override
            public void onThumbnailLoadFailed() {
                // A failure also releases the latch, so it shows up as an empty times list failing
                // the count check instead of a 20 s timeout.
                loaded.countDown();
            }
        });

        assertTrue(loaded.await(20, TimeUnit.SECONDS));
        // The 1 s range is widened to 3000–6000 ms and sampled into 30 thumbnails.
        assertEquals(30, times.size());
        assertEquals(3000, (int) times.get(0));
        assertTrue(times.get(29) < 6000);
    }
}
