package com.lanlaza.nexeditorsdk;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the sticker preset: a sticker is an image file, named by path or by the id of an
 * installed asset item (its "file").
 */
public class nexOverlayPreset {
    private final Context mContext;

    private nexOverlayPreset(Context context) {
        mContext = context;
    }

    public static nexOverlayPreset getOverlayPreset(Context context) {
        return new nexOverlayPreset(context);
    }

    public nexOverlayImage getOverlayImage(String name) {
        String path = name;
        if (name != null && !new File(name).isFile()) {
            String media = nexAssetPackageManager.getAssetPackageMediaPath(mContext, name);
            if (media != null) {
                path = media;
            }
        }
        return new nexOverlayImage(name, path);
    }
}
