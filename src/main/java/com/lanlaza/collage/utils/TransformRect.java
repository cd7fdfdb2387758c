/*
 * Tracks the rotation, translation and scale of content inside a rectangular mask, and keeps the
 * transformed bounding box inside a margin rectangle centred on the image. setEnv and setTransform
 * supply the geometry and mark the cached box stale when the image size, mask, rotation or scale
 * changes. getAABBCenter computes the rotated, scaled box around the mask centre, and getAABB
 * shifts it by the translation mapped into the same frame. checkMove clamps the translation to the
 * margin, and checkScaleNRotate raises the scale until the box fits.
 */
package com.lanlaza.collage.utils;

import android.graphics.Rect;
import android.util.Log;

public class TransformRect {
    /**
     * scale divides every extent, so it must be non-zero. It starts at 1, while the other fields
     * start at 0.
     */
    public float rotate, translateX, translateY, scale = 1.0f;

    private Rect maskRect = new Rect();
    private Rect imageRect = new Rect();
    /**
     * getAABBCenter returns this object itself, so a caller must copy it before changing it, as
     * getAABB does.
     */
    private Rect aabbCenterCache = new Rect();
    /**
     * Starts true so that the first getAABBCenter call computes the box.
     */
    private boolean updateAABBCenterCache = true;

    /**
     * imageRect is centred on (xImage, yImage) with truncated half sizes. For example, twImage 100
     * at xImage 50 gives left 0 and right 100.
     */
    public void setEnv(int twImage, int thImage, int xImage, int yImage, Rect r) {
        int marginW = (int) (twImage * 0.5f);
        int marginH = (int) (thImage * 0.5f);
        if(imageRect.width() != twImage ||
                imageRect.height() != thImage)
            updateAABBCenterCache = true;
        imageRect.set(xImage - marginW, yImage - marginH, xImage + marginW, yImage + marginH);
        if(maskRect.left != r.left ||
                maskRect.top != r.top ||
                maskRect.right != r.right ||
                maskRect.bottom != r.bottom)
            updateAABBCenterCache = true;
        maskRect.set(r);
    }

    public void setTransform(float dr, float dx, float dy, float ds) {
        // Translation is left out of this check because the cached box excludes it. getAABB and
        // checkMove add the translation on every call.
        if(rotate != dr || scale != ds)
            updateAABBCenterCache = true;
        rotate = dr;
        translateX = dx;
        translateY = dy;
        scale = ds;
    }

    /**
     * Rotates the mask corners about its centre, offsets them by the truncated translation and the
     * mask's top-left corner, then shrinks the box about its centre by 1/scale. For example, a
     * 100x50 mask at the origin with no rotation or translation and scale 2 gives (25,13,75,37).
     */
    public Rect getAABB2() {
        Rect selected = maskRect;

        int tx = (int) (translateX);
        int ty = (int) (translateY);

        float halfW = selected.width() * 0.5f;
        float halfH = selected.height() * 0.5f;
        float negHalfW = -halfW;
        float negHalfH = -halfH;
        float radia = (float)Math.toRadians(rotate);
        // The angle is negated here and in getAABBCenter, getAABB and checkMove, so all the boxes
        // share one rotation convention.
        radia = -radia;

        float cos = (float) Math.cos(radia);
        float sin = (float) Math.sin(radia);
        float p1x = negHalfW * cos - negHalfH * sin;
        float p1y = negHalfW * sin + negHalfH * cos;
        float p2x = halfW * cos - negHalfH * sin;
        float p2y = halfW * sin + negHalfH * cos;
        float p3x = negHalfW * cos - halfH * sin;
        float p3y = negHalfW * sin + halfH * cos;
        float p4x = halfW * cos - halfH * sin;
        float p4y = halfW * sin + halfH * cos;

        float minx = Math.min(Math.min(Math.min(p1x, p2x), p3x), p4x);
        float miny = Math.min(Math.min(Math.min(p1y, p2y), p3y), p4y);
        float maxx = Math.max(Math.max(Math.max(p1x, p2x), p3x), p4x);
        float maxy = Math.max(Math.max(Math.max(p1y, p2y), p3y), p4y);

        Rect aabb = new Rect();
        aabb.left = (int)(minx + halfW) + tx + selected.left;
        aabb.top = (int)(miny + halfH) + ty + selected.top;
        aabb.right = (int)(maxx + halfW) + tx + selected.left;
        aabb.bottom = (int)(maxy + halfH) + ty + selected.top;

        int tw = (int) (aabb.width() * (1.0f / scale) * 0.5f);
        int th = (int) (aabb.height() * (1.0f / scale) * 0.5f);
        int cx = aabb.centerX();
        int cy = aabb.centerY();
        aabb.set(cx - tw, cy - th, cx + tw, cy + th);

        return aabb;
    }

    public Rect getAABBCenter() {
        // Example: a 200x100 mask centred at (100,50), rotated 90 degrees at scale 1, has rotated
        // extents of ±50 in x and ±100 in y. That gives roughly (50,-50,150,150), subject to float
        // rounding and int truncation.
        if(!updateAABBCenterCache)
            return aabbCenterCache;
        updateAABBCenterCache = false;
        Rect selected = maskRect;

        float halfW = selected.width() / scale * 0.5f;
        float halfH = selected.height() / scale * 0.5f;
        float negHalfW = -halfW;
        float negHalfH = -halfH;
        float radia = (float)Math.toRadians(rotate);
        radia = -radia;

        float cos = (float) Math.cos(radia);
        float sin = (float) Math.sin(radia);
        float p1x = negHalfW * cos - negHalfH * sin;
        float p1y = negHalfW * sin + negHalfH * cos;
        float p2x = halfW * cos - negHalfH * sin;
        float p2y = halfW * sin + negHalfH * cos;
        float p3x = negHalfW * cos - halfH * sin;
        float p3y = negHalfW * sin + halfH * cos;
        float p4x = halfW * cos - halfH * sin;
        float p4y = halfW * sin + halfH * cos;

        float minx = Math.min(Math.min(Math.min(p1x, p2x), p3x), p4x);
        float miny = Math.min(Math.min(Math.min(p1y, p2y), p3y), p4y);
        float maxx = Math.max(Math.max(Math.max(p1x, p2x), p3x), p4x);
        float maxy = Math.max(Math.max(Math.max(p1y, p2y), p3y), p4y);

        aabbCenterCache.left = (int)(minx + selected.centerX());
        aabbCenterCache.top = (int)(miny + selected.centerY());
        aabbCenterCache.right = (int)(maxx + selected.centerX());
        aabbCenterCache.bottom = (int)(maxy + selected.centerY());

        Log.d("AABB", " center left=" + aabbCenterCache.left + ", top=" + aabbCenterCache.top + ", right=" + aabbCenterCache.right + ",bottom=" + aabbCenterCache.bottom);

        return aabbCenterCache;
    }

    public Rect getAABB() {
        Rect aabb = new Rect(getAABBCenter());

        float radia = (float)Math.toRadians(rotate);
        radia = -radia;

        float cos = (float) Math.cos(radia);
        float sin = (float) Math.sin(radia);
        // Divides the translation by scale and rotates it by the negated angle, putting it in the
        // same frame as the cached box.
        float tx = translateX / scale * cos - (translateY / scale) * sin;
        float ty = translateX / scale * sin + (translateY / scale) * cos;

        aabb.left += (int)tx;
        aabb.top += (int)ty;
        aabb.right += (int)tx;
        aabb.bottom += (int)ty;

        Log.d("AABB", "left=" + aabb.left + ", top=" + aabb.top + ", right=" + aabb.right + ",bottom=" + aabb.bottom);

        return aabb;
    }

    public Rect marginRect() {
        return imageRect;
    }

    /**
     * Each edge that crosses the margin replaces tx or ty with the offset that puts that edge on
     * the margin. For example, margin.left 0, aabb.left 20 and tx -30 gives tx -20. If the box is
     * wider than the margin, both horizontal checks fire and the right edge wins.
     */
    public boolean checkMove() {
        // in Center : OK
        // over line : compensation
        Rect aabb = getAABBCenter();
        Rect margin = marginRect();
        boolean pass = true;
        float tx, ty;
        float radia = (float)Math.toRadians(rotate);
        radia = -radia;

        float cos = (float) Math.cos(radia);
        float sin = (float) Math.sin(radia);
        tx = translateX / scale * cos - (translateY / scale) * sin;
        ty = translateX / scale * sin + (translateY / scale) * cos;

        if(margin.left > aabb.left + tx) {
            tx = margin.left - aabb.left;
            pass = false;
        }
        if(margin.right < aabb.right + tx) {
            tx = margin.right - aabb.right;
            pass = false;
        }
        if(margin.top > aabb.top + ty) {
            ty = margin.top - aabb.top;
            pass = false;
        }
        if(margin.bottom < aabb.bottom + ty){
            ty = margin.bottom - aabb.bottom;
            pass = false;
        }

        // Maps the clamped offset back by rotating by the positive angle and multiplying by scale,
        // the inverse of the mapping above. The fields are written only when a clamp happened.
        if(!pass) {
            radia = (float) Math.toRadians(rotate);
            cos = (float)Math.cos(radia);
            sin = (float)Math.sin(radia);
            translateX = (tx * cos - ty * sin) * scale;
            translateY = (tx * sin + ty * cos) * scale;
        }

        return pass;
    }

    /**
     * Box size is proportional to 1/scale, so multiplying scale by boxWidth/marginWidth makes the
     * box exactly fit. For example, a width of 300 at scale 1 against a margin of 200 gives scale
     * 1.5. The scale only grows here, and the translation is not re-clamped.
     */
    public boolean checkScaleNRotate() {
        boolean pass = true;
        Rect aabb = getAABB();
        Rect margin = marginRect();
        float ds = scale;

        if(aabb.width() > margin.width()) {
            pass = false;
            ds = Math.max(ds, aabb.width() * scale / margin.width());
        }
        if(aabb.height() > margin.height()) {
            pass = false;
            ds = Math.max(ds, aabb.height() * scale / margin.height());
        }
        // A changed scale invalidates the cached centre box for the next getAABBCenter.
        if(scale != ds)
            updateAABBCenterCache = true;
        scale = ds;

        return pass;
    }
}
