package com.lanlaza.nexeditorsdk;

/** Stand-in for a picture area of a collage: its tag, its source clip and its LUT name. */
public interface nexCollageInfoDraw extends nexCollageInfo {
    int getTagID();

    void changeSource(nexClip clip);

    String getLut();

    void setLut(String lut);

    nexClip getBindSource();

    void setVisible(boolean visible);

    /** Moves the picture by (dx, dy) view pixels of a view of width x height. */
    void setTranslate(int dx, int dy, int viewWidth, int viewHeight);

    /** Grows (or shrinks) the picture by a pinch span change in pixels. */
    void setScale(float delta);

    int getRotate();

    void setRotate(int mode, int degree);

    /** 1: horizontal, 2: vertical; a second call undoes the first. */
    void setFlip(int direction);
}
