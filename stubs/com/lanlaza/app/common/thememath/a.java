package com.lanlaza.app.common.thememath;

import android.graphics.Color;
import android.graphics.ColorMatrix;

/**
 * Stand-in for the engine's colour maths: builds the colour matrix for brightness, contrast and
 * saturation (each -1..1, 0 = unchanged) and a tint colour (0 = none), which the layer renderer
 * applies to the bitmaps it draws.
 */
public class a {
    public static ColorMatrix a(float brightness, float contrast, float saturation, int tintColor) {
        ColorMatrix m = new ColorMatrix();
        m.setSaturation(Math.max(0f, 1f + saturation));
        float c = 1f + contrast;
        float shift = 128f * (1f - c) + 255f * brightness;
        m.postConcat(new ColorMatrix(new float[]{
                c, 0, 0, 0, shift,
                0, c, 0, 0, shift,
                0, 0, c, 0, shift,
                0, 0, 0, 1, 0}));
        if (tintColor != 0) {
            m.postConcat(new ColorMatrix(new float[]{
                    Color.red(tintColor) / 255f, 0, 0, 0, 0,
                    0, Color.green(tintColor) / 255f, 0, 0, 0,
                    0, 0, Color.blue(tintColor) / 255f, 0, 0,
                    0, 0, 0, 1, 0}));
        }
        return m;
    }
}
