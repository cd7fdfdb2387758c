package com.lanlaza.app.common.nexasset.assetpackage;

import java.util.Locale;

/**
 * Stand-in for the engine's asset item types, from the "type" of an item's _info.json
 * ("nex.collage" is collage, "lut" is lut).
 */
public enum ItemType {
    audio, collage, effect, font, lut, overlay, template, transition, unknown;

    static ItemType fromInfo(String type) {
        if (type == null) return unknown;
        String name = type.substring(type.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        for (ItemType t : values()) {
            if (t.name().equals(name)) return t;
        }
        return unknown;
    }
}
