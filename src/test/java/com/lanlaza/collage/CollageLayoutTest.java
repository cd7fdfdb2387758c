package com.lanlaza.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.lanlaza.collage.impl.Frame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CollageLayoutTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A small PNG of one colour. */
    static String photo(File dir, String name, int color) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void splitSwapAndMergeFrames() throws Exception {
        // 720x720 layer shown in a 720x720 view; frames may not get narrower than 180
        CollageLayout layout = new CollageLayout(Config.getInstance(), 720, 720, null);
        Source red = Source.createSourceFile(photo(tmp.getRoot(), "red.png", Color.RED));
        Source blue = Source.createSourceFile(photo(tmp.getRoot(), "blue.png", Color.BLUE));

        // a drag down the middle splits the frame into two halves at the drag's x
        assertTrue(layout.split(350, 100, 370, 600));
        Frame left = layout.getFrame(100f, 360f);
        Frame right = layout.getFrame(600f, 360f);
        assertEquals(new Rect(0, 0, 360, 720), left.getPosition());
        assertEquals(new Rect(360, 0, 720, 720), right.getPosition());
        // a half is not wider than twice the minimum, so it can't be split again across its width
        assertFalse(layout.split(500, 100, 520, 600));
        assertEquals(2, layout.getFrameCount());

        // sources fill the empty frames in order; dropping the left image on the right frame swaps them
        layout.addSource(red);
        layout.addSource(blue);
        layout.setFocus(left.getId());
        layout.startDrag();
        layout.moveDrag(600, 360);
        layout.endDrop();
        assertSame(blue, left.getSource());
        assertSame(red, right.getSource());

        // removing the shared line merges the right frame into the left one
        assertSame(right, layout.removeLine(360, 360));
        assertEquals(1, layout.getFrameCount());
        assertEquals(new Rect(0, 0, 720, 720), left.getPosition());
    }

    @Test
    public void removingLineBesideStackedFramesKeepsLayout() {
        CollageLayout layout = new CollageLayout(Config.getInstance(), 720, 720, null);
        // left half full height, right half split into a top and a bottom frame
        assertTrue(layout.split(350, 100, 370, 600));
        assertTrue(layout.split(400, 350, 700, 370));
        assertEquals(3, layout.getFrameCount());
        Frame left = layout.getFrame(100f, 360f);
        assertEquals(new Rect(0, 0, 360, 720), left.getPosition());

        // the line between the left frame and the top right frame can't merge them: they are as
        // wide as each other but not as tall, so the layout stays as it was
        layout.removeLine(360, 180);
        assertEquals(3, layout.getFrameCount());
        assertEquals(new Rect(0, 0, 360, 720), left.getPosition());
    }
}
