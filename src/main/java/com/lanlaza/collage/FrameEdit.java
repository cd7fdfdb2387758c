/*
 * Declares the edit operations one collage frame exposes: its id, source, rotation, flips, scale
 * and translation, placement rectangle, and colour settings with a LUT id. The colour setters
 * return a boolean, and the hue pair is deprecated.
 */
package com.lanlaza.collage;

import android.graphics.Rect;

public interface FrameEdit {
    long getId();

    void setSource(Source source);

    Source getSource();

    void setRotate(float angle);

    float getRotate();

    void flipHorizontal(boolean flip);

    void flipVertical(boolean flip);

    boolean isFlipHorizontal();

    boolean isFlipVertical();

    void setScale(float x, float y);


    void setTranslate(float tx, float ty);

    Rect getPosition();

    boolean setBrightness(int brightness);

    boolean setSaturation(int value);

    boolean setContrast(int value);

    @Deprecated
    boolean setHue(int hue);

    void setLut(int lutId);

    int getBrightness();

    int getSaturation();

    int getContrast();

    @Deprecated
    int getHue();
}
