package com.lanlaza.nexeditorsdk;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the engine's fonts: a font id names an installed asset item of category "font"
 * whose "file" is a TTF/OTF; its Typeface is loaded from that file and cached. Unknown ids give
 * null.
 */
public class nexFont {
    private static final Map<String, Typeface> sCache = new HashMap<>();

    public static Typeface getTypeface(Context context, String fontId) {
        if (fontId == null) {
            return null;
        }
        Typeface cached = sCache.get(fontId);
        if (cached != null) {
            return cached;
        }
        String path = nexAssetPackageManager.getAssetPackageMediaPath(context, fontId);
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            Typeface tf = Typeface.createFromFile(path);
            sCache.put(fontId, tf);
            return tf;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static void clearBuiltinFontsCache() {
        sCache.clear();
    }
}
