package com.lanlaza.nexeditorsdk;

/** Stand-in for an output aspect (width x height), kept by nexApplicationConfig. */
public class nexAspectProfile {
    private final int mWidth;
    private final int mHeight;

    public nexAspectProfile(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
