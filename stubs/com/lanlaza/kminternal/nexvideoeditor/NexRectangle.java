package com.lanlaza.kminternal.nexvideoeditor;

/**
 * Stand-in for the engine's rectangle (a clip's start/end crop, in 1/100000 of the picture).
 */
public class NexRectangle {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public NexRectangle(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
