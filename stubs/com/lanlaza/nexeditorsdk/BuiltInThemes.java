package com.lanlaza.nexeditorsdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Part of the engine stand-in: the theme packages that come preinstalled with the engine, the four
 * themes (Dreamy, Glow, Vintage, Drama) and the two triple-shot effects (the camera's takes the
 * "_3sec_only_for_camera" one); asset ids "lge_preload_<key>". They are made here in the
 * stand-in's own asset format (see nexAssetPackageManager) instead of being read from the install
 * folder, so they are always listed and cannot be uninstalled; an installed package with the same
 * asset id takes a built-in one's place. Each package holds its template (id
 * "com.lanlaza.lge.template.<key>", aspects 16:9, 9:16 and 1:1, its music item named as "bgm")
 * and that music item (hidden audio item, id "lge_preload_<key>.bgm"). The music is preloaded
 * with the app (see nexAssetPackageManager.getPreloadedMediaAppAssetPath); no artwork comes with
 * them: icons are null.
 */
final class BuiltInThemes {

    private static final String[] KEYS = {"family", "love", "oldfilm", "sports", "triple_1mistyzoomin",
            "triple_1mistyzoomin_3sec_only_for_camera"};
    private static final String[] NAMES = {"Dreamy", "Glow", "Vintage", "Drama", "Misty zoom in", "Misty zoom in"};

    private static List<nexAssetPackageManager.PackageInfo> sPackages;

    private BuiltInThemes() {
    }

    /** The preinstalled theme packages (indexes -2 to -7). */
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
                            .put("category", "template").put("type", "ItemTemplate").put("bgm", p.assetId + ".bgm")
                            .put("aspects", new JSONArray().put((double) (16f / 9f)).put((double) (9f / 16f)).put(1))));
                    p.items.add(new nexAssetPackageManager.ItemEnt(p, new JSONObject().put("id", p.assetId + ".bgm").put("name", NAMES[i])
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
