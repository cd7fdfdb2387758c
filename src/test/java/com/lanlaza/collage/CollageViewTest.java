/*
 * Robolectric tests that drive CollageView from outside, each first handing it a 720x720 surface.
 * The first builds a three-frame collage from two photo files, swaps the two images and adds a
 * text layer. It then saves to a string, loads that string back and checks the frames, the swapped
 * source, the text and that saving again gives the same string. The second draws a green text
 * layer and counts exactly green pixels in a captured bitmap.
 */
package com.lanlaza.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;

import com.lanlaza.collage.impl.Frame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class CollageViewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The README's example. */
    @Test
    public void buildSplitSwapTextSaveAndLoad() throws Exception {
        String photo1 = CollageLayoutTest.photo(tmp.getRoot(), "photo1.png", Color.RED);
        String photo2 = CollageLayoutTest.photo(tmp.getRoot(), "photo2.png", Color.BLUE);
        Context context = RuntimeEnvironment.getApplication();

        OverlayItemManager overlays = OverlayItemManager.getInstance(context);
        CollageView view = new CollageView(context);
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 720);   // the view's surface is ready

        Source first = Source.createSourceFile(photo1);
        Source second = Source.createSourceFile(photo2);
        long a = view.addSource(first);            // fills the first frame
        long b = view.addSource(second);           // splits the frame: top 35 % and the rest below
        // With the top frame ending near 252 (35 % of 720), this drag lies wholly in the lower
        // frame, which gives the three frames checked after loading.
        view.getCollageLayout().split(350, 300, 370, 700);   // a drag down the lower frame splits it
        Frame frameA = (Frame) view.getFrame(a);
        frameA.swap((Frame) view.getFrame(b));     // the two images change places
        int text = overlays.createTextLayer("Hello");
        overlays.getTextImage(text).setTextColor(Color.YELLOW);

        String saved = view.saveToString();
        view.loadFromSaveString(saved);

        assertEquals(3, view.getFrameCount());
        assertSame(second, frameA.getSource());
        // An identical second save shows that the load kept everything the save writes.
        assertEquals(saved, view.saveToString());
        assertEquals("Hello", overlays.getTextImage(text).getText());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textLayerIsDrawnInItsColour() {
        Context context = RuntimeEnvironment.getApplication();
        OverlayItemManager overlays = OverlayItemManager.getInstance(context);
        CollageView view = new CollageView(context);
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 720);
        int id = overlays.createTextLayer("Hello");
        // The test treats 0 as no layer having been made.
        assertNotEquals(0, id);
        overlays.getTextImage(id).setTextColor(Color.GREEN);
        // Redraws so the colour change is in place before the capture.
        view.updateView();

        final Bitmap[] shot = new Bitmap[1];
        // The loop below reads shot[0] straight away, so it expects onCapture to have run by the
        // time capture returns.
        view.capture(new CollageView.OnCaptureListener() {
            @Override
            public void onCapture(int code, Bitmap bmp) {
                shot[0] = bmp;
            }
        });
        int green = 0;
        for (int y = 0; y < shot[0].getHeight(); y++) {
            for (int x = 0; x < shot[0].getWidth(); x++) {
                if (shot[0].getPixel(x, y) == Color.GREEN) green++;
            }
        }
        // Only pixels exactly equal to green count, so smoothed glyph edges add nothing, and 50
        // asks for at least some solid text.
        assertTrue("text pixels: " + green, green > 50);
    }
}
