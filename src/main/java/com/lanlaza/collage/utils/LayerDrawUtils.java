/*
 * Draws selection outlines, guide lines, dashed borders, rounded rectangles and circles for a
 * LayerRenderer by computing rectangles in pixel coordinates and handing each one, with a color or
 * a bitmap, to the renderer. One shared instance, created on the first getInstance call, keeps
 * five small opaque solid-color bitmaps that the stroke and outline methods reuse. The four space
 * fields push every outline outward from destRect. They are all zero here, so outlines sit on the
 * rectangle's own edges. drawRoundRect and drawCircle build a fresh bitmap on each call.
 */
package com.lanlaza.collage.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.lanlaza.kminternal.nexvideoeditor.LayerRenderer;

public class LayerDrawUtils {
    /**
     * The single shared instance; it stays null until the first getInstance call.
     */
    private static LayerDrawUtils inst;

    /**
     * Dash length in pixels for the white dashes in drawRectStrokeLine. The gap between dashes is
     * the same length.
     */
    int marchingAnts_dashSize = 10;
    /**
     * Bar thickness in pixels for drawRect STROKE, drawRectGuideLine and drawRectStrokeLine;
     * drawRectOutLine uses its strokeWidth argument instead.
     */
    int marchingAnts_width = 4;

    /**
     * Outward padding per side applied before any outline is built; a value of 5 here would move
     * the top bar 5 px above destRect.top.
     */
    int spaceTopPixel = 0;
    int spaceLeftPixel = 0;
    int spaceRightPixel = 0;
    int spaceBottomPixel = 0;

    /**
     * Opaque 16x16 bitmaps filled once in the constructor and reused by every call, so the common
     * colors cost no allocation while drawing.
     */
    private Bitmap solidBlackBitmap;
    private Bitmap solidWhiteBitmap;
    private Bitmap solidRedBitmap;
    private Bitmap solidBlueBitmap;
    private Bitmap solidYellowBitmap;

    private LayerDrawUtils() {
        solidBlackBitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        Canvas cvs = new Canvas(solidBlackBitmap);
        cvs.drawColor(Color.BLACK);

        solidWhiteBitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        cvs = new Canvas(solidWhiteBitmap);
        cvs.drawColor(Color.WHITE);

        solidRedBitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        cvs = new Canvas(solidRedBitmap);
        cvs.drawColor(Color.RED);

        solidBlueBitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        cvs = new Canvas(solidBlueBitmap);
        cvs.drawColor(Color.BLUE);

        solidYellowBitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        cvs = new Canvas(solidYellowBitmap);
        cvs.drawColor(Color.YELLOW);
    }

    /**
     * Matches the color exactly, alpha included, against the five Color constants. Any other
     * value, for example green 0xFF00FF00 or a half-transparent black 0x80000000, gets a new 32x32
     * bitmap filled with that color on every call, and that bitmap is not cached.
     */
    private Bitmap getBasicBitmap(int basicColor) {

        Bitmap basicColorBitmap = null;

        switch (basicColor) {
            case Color.BLACK :
                basicColorBitmap = solidBlackBitmap;
                break;
            case Color.WHITE :
                basicColorBitmap = solidWhiteBitmap;
                break;
            case Color.RED :
                basicColorBitmap = solidRedBitmap;
                break;
            case Color.BLUE :
                basicColorBitmap = solidBlueBitmap;
                break;
            case Color.YELLOW :
                basicColorBitmap = solidYellowBitmap;
                break;
            default:
                break;
        }

        if (basicColorBitmap == null) {
            basicColorBitmap = Bitmap.createBitmap(32,32,Bitmap.Config.ARGB_8888);
            Canvas cvs = new Canvas(basicColorBitmap);
            cvs.drawColor(basicColor);
        }

        return basicColorBitmap;
    }

    /**
     * Lazily creates the instance, so the five bitmaps are allocated on the first call rather than
     * at class load.
     */
    public static LayerDrawUtils getInstance() {
        if (inst == null) {
            inst = new LayerDrawUtils();
        }
        return inst;
    }

    public void drawRect(LayerRenderer renderer, Rect destRect, Paint paint) {

        // OR-ing in 0xFF000000 makes the color opaque, so a paint color of 0x80FF0000 still maps
        // to the cached red bitmap. The paint's alpha goes to the renderer separately on the next
        // line.
        Bitmap basicColorBitmap = getBasicBitmap(paint.getColor() | 0xFF000000);
        // Alpha scaled to 0..1: 255 gives 1.0, and 128 gives about 0.502.
        renderer.a(((float) paint.getAlpha()) / 255.0F);

        // FILL passes destRect unchanged and STROKE passes four edge bars. Any other style passes
        // only the alpha above.
        if (paint.getStyle() == Paint.Style.FILL) {

            renderer.a(basicColorBitmap,
                    destRect.left, destRect.top,
                    destRect.right, destRect.bottom);

        } else if (paint.getStyle() == Paint.Style.STROKE) {

            // Bars lie inside the padded rect, each marchingAnts_width thick, and overlap at the
            // corners. For left 0, right 100 and width 4, the left bar covers x 0..4 and the right
            // bar 96..100.
            float left = destRect.left - spaceLeftPixel;
            float right = destRect.right + spaceRightPixel;
            float top = destRect.top - spaceTopPixel;
            float bottom = destRect.bottom + spaceBottomPixel;

            // left vertical bar
            renderer.a(basicColorBitmap,
                    left, top,
                    left + marchingAnts_width, bottom
            );
            // right vertical bar
            renderer.a(basicColorBitmap,
                    right - marchingAnts_width, top,
                    right, bottom
            );
            // top horizontal bar
            renderer.a(basicColorBitmap,
                    left, top,
                    right, top + marchingAnts_width
            );
            // bottom horizontal bar
            renderer.a(basicColorBitmap,
                    left, bottom - marchingAnts_width,
                    right, bottom
            );
        }
    }

    /**
     * Draws a white border and a white centre cross. The color and strokeWidth arguments do not
     * affect the result, since the cached white bitmap and marchingAnts_width are used throughout.
     */
    public void drawRectGuideLine(LayerRenderer renderer, Rect destRect, int color, int strokeWidth) {

        float left = destRect.left - spaceLeftPixel;
        float right = destRect.right + spaceRightPixel;
        float top = destRect.top - spaceTopPixel;
        float bottom = destRect.bottom + spaceBottomPixel;

        // left vertical bar
        renderer.a(solidWhiteBitmap,
                left, top,
                left + marchingAnts_width, bottom
        );
        // right vertical bar
        renderer.a(solidWhiteBitmap,
                right - marchingAnts_width, top,
                right, bottom
        );
        // top horizontal bar
        renderer.a(solidWhiteBitmap,
                left, top,
                right, top + marchingAnts_width
        );
        // bottom horizontal bar
        renderer.a(solidWhiteBitmap,
                left, bottom - marchingAnts_width,
                right, bottom
        );
        // middle vertical bar
        renderer.a(solidWhiteBitmap,
                left + destRect.width() / 2, top,
                left + destRect.width() / 2 + marchingAnts_width, bottom
        );
        // middle horizontal bar
        renderer.a(solidWhiteBitmap,
                left, top + destRect.height()/2,
                right, top + destRect.height()/2 + marchingAnts_width
        );
    }

    /**
     * The four bars use the given color and strokeWidth. Each guide flag adds a thicker segment on
     * that side, kept away from the corners.
     */
    public void drawRectOutLine(LayerRenderer renderer, Rect destRect, int color, int strokeWidth, boolean drawLeftGuide, boolean drawTopGuide, boolean drawRightGuide, boolean drawBottomGuide) {

        float left = destRect.left - spaceLeftPixel;
        float right = destRect.right + spaceRightPixel;
        float top = destRect.top - spaceTopPixel;
        float bottom = destRect.bottom + spaceBottomPixel;

        Bitmap basicColorBitmap = getBasicBitmap(color);
        // left vertical bar
        renderer.a(basicColorBitmap,
                left, top,
                left + strokeWidth, bottom
        );
        // right vertical bar
        renderer.a(basicColorBitmap,
                right - strokeWidth, top,
                right, bottom
        );
        // top horizontal bar
        renderer.a(basicColorBitmap,
                left, top,
                right, top + strokeWidth
        );
        // bottom horizontal bar
        renderer.a(basicColorBitmap,
                left, bottom - strokeWidth,
                right, bottom
        );

        // Each guide runs along its side minus 40 px at both ends and reaches 2 px past each face
        // of the stroke, so it is strokeWidth + 4 thick. For left 0, top 0, bottom 200 and
        // strokeWidth 4 it covers x -2..6 and y 40..160. On a side shorter than 80 px its end
        // comes before its start.
        if (drawLeftGuide) {
            int guideLineHalfSize = 40;
            float offset = 2.0F;
            renderer.a(basicColorBitmap, left-offset, top + guideLineHalfSize, left + (float)strokeWidth + offset, bottom - guideLineHalfSize);
        }

        if (drawTopGuide) {
            int guideLineHalfSize = 40;
            float offset = 2.0F;
            renderer.a(basicColorBitmap, left + guideLineHalfSize, top-offset, right - guideLineHalfSize, top + (float)strokeWidth + offset);
        }

        if (drawRightGuide) {
            int guideLineHalfSize = 40;
            float offset = 2.0F;
            renderer.a(basicColorBitmap, right - (float)strokeWidth - offset, top + guideLineHalfSize, right+offset, bottom - guideLineHalfSize);
        }

        if (drawBottomGuide) {
            int guideLineHalfSize = 40;
            float offset = 2.0F;
            renderer.a(basicColorBitmap, left + guideLineHalfSize, bottom - (float)strokeWidth - offset, right - guideLineHalfSize, bottom+offset);
        }
    }

    /**
     * roundCorner is clamped to half the smaller side. For a 50x30 rect with corner 20, the height
     * check gives 15. A clamped value of 0 draws a plain rect.
     */
    public void drawRoundRect(LayerRenderer renderer, Rect destRect, int color, int roundCorner) {

        // Anti-aliasing applies only to the corner circle; the straight parts are passed to the
        // renderer as plain color rects.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);

        if (destRect.width() < roundCorner * 2) {
            roundCorner = destRect.width() / 2;
        }
        if (destRect.height() < roundCorner * 2) {
            roundCorner = destRect.height() / 2;
        }
        if (roundCorner <= 0) {
            // Clamping to 0 happens when a side is 0 or 1 px, or when roundCorner is 0 or
            // negative, and that avoids creating a 0x0 bitmap below.
            renderer.a(color, destRect.left, destRect.top, destRect.right, destRect.bottom);
            return;
        }


        // One full circle of diameter 2 * roundCorner on a transparent background serves all four
        // corners.
        Bitmap roundRectBitmap = Bitmap.createBitmap(roundCorner * 2, roundCorner * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundRectBitmap);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(roundCorner, roundCorner, roundCorner, paint);


        // Two overlapping color rects make a plus shape that leaves the four corner squares empty.
        // For a 100x60 rect at the origin with corner 10, they are (0,10,100,50) and (10,0,90,60).
        renderer.a(color, destRect.left, destRect.top + roundCorner, destRect.right, destRect.bottom - roundCorner);
        renderer.a(color, destRect.left + roundCorner, destRect.top, destRect.right - roundCorner, destRect.bottom);


        // The circle bitmap is passed with each point inset by roundCorner from a corner, which is
        // the centre of that corner's arc.
        renderer.a(roundRectBitmap, destRect.left + roundCorner, destRect.top + roundCorner);
        renderer.a(roundRectBitmap, destRect.right - roundCorner, destRect.top + roundCorner);
        renderer.a(roundRectBitmap, destRect.left + roundCorner, destRect.bottom - roundCorner);
        renderer.a(roundRectBitmap, destRect.right - roundCorner, destRect.bottom - roundCorner);
    }

    /**
     * The current task gets a solid white border. Any other rect gets a black border with white
     * dashes laid over it in fixed positions.
     */
    public void drawRectStrokeLine(LayerRenderer renderer, Rect destRect, boolean isCurrentTask) {
        // make guideline
        float left = destRect.left - spaceLeftPixel;
        float right = destRect.right + spaceRightPixel;
        float top = destRect.top - spaceTopPixel;
        float bottom = destRect.bottom + spaceBottomPixel;

        if (isCurrentTask) {

            // left vertical bar
            renderer.a(solidWhiteBitmap,
                    left, top,
                    left + marchingAnts_width, bottom
            );
            // right vertical bar
            renderer.a(solidWhiteBitmap,
                    right - marchingAnts_width, top,
                    right, bottom
            );
            // top horizontal bar
            renderer.a(solidWhiteBitmap,
                    left, top,
                    right, top + marchingAnts_width
            );
            // bottom horizontal bar
            renderer.a(solidWhiteBitmap,
                    left, bottom - marchingAnts_width,
                    right, bottom
            );

        } else {

            // marching ants algorithm
            // left vertical bar
            renderer.a(solidBlackBitmap,
                    left, top,
                    left + marchingAnts_width, bottom
            );
            // right vertical bar
            renderer.a(solidBlackBitmap,
                    right - marchingAnts_width, top,
                    right, bottom
            );
            // top horizontal bar
            renderer.a(solidBlackBitmap,
                    left, top,
                    right, top + marchingAnts_width
            );
            // bottom horizontal bar
            renderer.a(solidBlackBitmap,
                    left, bottom - marchingAnts_width,
                    right, bottom
            );

            // The head offset and the period are both 2 * dashSize (20 px), so each 10 px dash is
            // followed by a 10 px gap.
            float dashHeadOffset = marchingAnts_dashSize * 2;
            float dashFullSize = marchingAnts_dashSize * 2; // dash size + blank size

            // first: top and bottom bars
            for (float start = left - dashHeadOffset; start < right; start += dashFullSize) {
                // Adding dashFullSize cancels the head offset, so the first dash starts exactly at
                // left. For left 0 and right 50 the loop gives dashes 0..10, 20..30 and 40..50.
                // The pass with start 40 gives renderDashLeft 60, which is past right, so the
                // check below skips it.
                float renderDashLeft = Math.max(left, start + dashFullSize);
                float renderDashRight = Math.min(right, renderDashLeft + marchingAnts_dashSize);

                // Only the start that lands past the far edge reaches this skip, because the min
                // and max clamps keep every other dash inside the rect.
                if (renderDashRight < left || renderDashLeft > right)
                    continue;


                // top horizontal bar
                renderer.a(solidWhiteBitmap,
                        renderDashLeft, top,
                        renderDashRight, top + marchingAnts_width
                );
                // bottom horizontal bar
                renderer.a(solidWhiteBitmap,
                        renderDashLeft, bottom - marchingAnts_width,
                        renderDashRight, bottom
                );
            }

            // second: left and right bar
            for (float start = top - dashHeadOffset; start < bottom; start += dashFullSize) {
                // Same stepping as the horizontal loop, measured from top, so the vertical dashes
                // line up with the horizontal ones at the top-left corner.
                float renderDashTop = Math.max(top, start + dashFullSize);
                float renderDashBottom = Math.min(bottom, renderDashTop + marchingAnts_dashSize);

                if (renderDashBottom < top || renderDashTop > bottom)
                    continue;


                // left vertical bar
                renderer.a(solidWhiteBitmap,
                        left, renderDashTop,
                        left + marchingAnts_width, renderDashBottom
                );
                // right vertical bar
                renderer.a(solidWhiteBitmap,
                        right - marchingAnts_width, renderDashTop,
                        right, renderDashBottom
                );
            }
        }
    }

    public void drawCircle(LayerRenderer renderer, int centerX, int centerY, float radius, Paint paint) {
        // The bitmap side is twice the radius rounded up, at least 1 px: radius 10.7 gives a 22 px
        // bitmap. A new bitmap is allocated on every call.
        Bitmap circleBitmap = Bitmap.createBitmap(Math.max(1, (int) Math.ceil(radius * 2)), Math.max(1, (int) Math.ceil(radius * 2)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);
        // circle centered in a bitmap of twice the radius
        canvas.drawCircle(radius, radius, radius, paint);
        // The bounds are the float square around the centre, so radius 10.7 gives a 21.4 px square
        // for the 22 px bitmap.
        renderer.a(circleBitmap, centerX - radius, centerY - radius, centerX + radius, centerY + radius);

    }
}
