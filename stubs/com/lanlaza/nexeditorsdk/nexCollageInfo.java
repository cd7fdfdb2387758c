package com.lanlaza.nexeditorsdk;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

/** Stand-in for one area of a collage: its id, bounding rectangle and outline (relative 0..1). */
public interface nexCollageInfo {
    String getId();

    RectF getRectangle();

    List<PointF> getPositions();
}
