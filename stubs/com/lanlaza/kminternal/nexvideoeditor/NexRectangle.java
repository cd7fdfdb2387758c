package com.lanlaza.kminternal.nexvideoeditor;

/**
 * Stand-in for the engine's rectangle (a clip's start/end crop, in 1/100000 of the picture). The
 * values are not kept: the collage view only passes the whole picture, which NexEditor draws anyway.
 */
public class NexRectangle {
    public NexRectangle(int left, int top, int right, int bottom) {
    }
}
