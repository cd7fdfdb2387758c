package com.lanlaza.app.common.nexasset.assetpackage;

import java.util.Locale;

/**
 * Stand-in for the engine's asset item categories: the first folder of a package's item root
 * ("filter/...", "overlay/collage", ...).
 */
public enum ItemCategory {
    audio, effect, filter, font, overlay, template, transition, unknown;

    static ItemCategory fromItemRoot(String itemRoot) {
        String first = itemRoot.split("/")[0].toLowerCase(Locale.US);
        for (ItemCategory c : values()) {
            if (c.name().equals(first)) return c;
        }
        return unknown;
    }
}
