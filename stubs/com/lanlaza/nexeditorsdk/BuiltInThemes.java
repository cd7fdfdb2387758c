package com.lanlaza.nexeditorsdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Part of the engine stand-in: the four theme packages that come preinstalled with the engine
 * (Dreamy, Glow, Vintage, Drama; asset ids "lge_preload_<key>"). They are made here in the
 * stand-in's own asset format (see nexAssetPackageManager) instead of being read from the install
 * folder, so they are always listed and cannot be uninstalled; an installed package with the same
 * asset id takes a built-in one's place. Each package holds its template (id
 * "com.lanlaza.lge.template.<key>", aspects 16:9, 9:16 and 1:1, its music item named as "bgm")
 * and that music item (hidden audio item). No artwork and no music file come with them: icons are
 * null and the music has no media path.
 */
final class BuiltInThemes {

    private static final String[] KEYS = {"family", "love", "oldfilm", "sports"};
    private static final String[] NAMES = {"Dreamy", "Glow", "Vintage", "Drama"};

    private static List<nexAssetPackageManager.PackageInfo> sPackages;

    private BuiltInThemes() {
    }

    /** The preinstalled theme packages (indexes -2 to -5). */
    static synchronized List<nexAssetPackageManager.PackageInfo> packages() {
        if (sPackages == null) {
            List<nexAssetPackageManager.PackageInfo> list = new ArrayList<>();
            try {
                for (int i = 0; i < KEYS.length; i++) {
                    nexAssetPackageManager.PackageInfo p = new nexAssetPackageManager.PackageInfo();
                    p.idx = -2 - i;
                    p.assetId = "lge_preload_" + KEYS[i];
                    p.name = NAMES[i];
                    p.categoryAlias = nexAssetPackageManager.PreAssetCategoryAlias.Template.name();
                    String id = "com.lanlaza.lge.template." + KEYS[i];
                    p.items.add(new nexAssetPackageManager.ItemEnt(p, new JSONObject().put("id", id).put("name", NAMES[i])
                            .put("category", "template").put("type", "ItemTemplate").put("bgm", id + ".bgm")
                            .put("aspects", new JSONArray().put((double) (16f / 9f)).put((double) (9f / 16f)).put(1))));
                    p.items.add(new nexAssetPackageManager.ItemEnt(p, new JSONObject().put("id", id + ".bgm").put("name", NAMES[i])
                            .put("category", "audio").put("type", "ItemAudio").put("hidden", true)));
                    list.add(p);
                }
            } catch (JSONException e) {
                // only plain values are put
            }
            sPackages = Collections.unmodifiableList(list);
        }
        return sPackages;
    }
}
