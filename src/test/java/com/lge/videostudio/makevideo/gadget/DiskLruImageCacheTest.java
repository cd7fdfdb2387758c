/*
 * Checks a round trip through the thumbnail cache: a 30×20 red bitmap stored under key "7" is then
 * reported present and is read back, with its size and colour, by a second cache instance made
 * from the same context, while an unknown key gives null.
 */
package com.lge.videostudio.makevideo.gadget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiskLruImageCacheTest {

    @Test
    public void storesAndReadsAThumbnail() {
        DiskLruImageCache cache = new DiskLruImageCache(RuntimeEnvironment.getApplication());
        Bitmap thumb = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        thumb.eraseColor(Color.RED);
        assertFalse(cache.containsKey("7"));

        cache.put("7", thumb);

        assertTrue(cache.containsKey("7"));
        // A second instance does the read, so the stored value must be reachable beyond the object
        // that put it.
        Bitmap read = new DiskLruImageCache(RuntimeEnvironment.getApplication()).getBitmap("7");
        assertEquals(30, read.getWidth());
        assertEquals(20, read.getHeight());
        // Compares within 8 of 255 rather than exactly, so a slightly changed red channel still
        // passes.
        assertEquals(255, Color.red(read.getPixel(15, 10)), 8);
        assertNull(cache.getBitmap("8"));
    }
}
