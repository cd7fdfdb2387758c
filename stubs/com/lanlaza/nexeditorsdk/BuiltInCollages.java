package com.lanlaza.nexeditorsdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the engine stand-in: the collage packages that come preinstalled with the engine (the
 * basic grid frames for 2 to 9 photos, the themed photo frames and the video collages, 1 to 9
 * photos each). They are made here in the stand-in's own asset format (see nexAssetPackageManager
 * and nexCollageManager) instead of being read from the install folder, so they are always there
 * and cannot be deleted. Their layouts are plain: the photos are split into rows or columns (a
 * grid frame's number picks the split), a themed frame leaves a border and a text area at the
 * bottom; the frame's aspect comes from its id (e.g. "_3v4_"). No artwork comes with them.
 */
final class BuiltInCollages {

    /** Grid frames: id pattern (photos, number) and how many frames each photo count has (2..9). */
    private static final String GRID = "com.lanlaza.kmsdk.lg.nexeditor.collage.collagebasicframe%1$d.v1.0_3v4_%1$d.%2$02d_lgphotoframe.sc.%1$d";
    private static final int[] GRID_FRAMES = {0, 0, 6, 12, 9, 10, 12, 12, 9, 9};

    private static final String KM = "com.lanlaza.kmsdk.";
    private static final String DORI = KM + "dori.nexeditor.collage.";

    /** Themed photo frames: id pattern (photos, aspect), one package per theme. */
    private static final String[] STATIC = {
            DORI + "blue and yellow stripe.v3.0_3v4_%1$d_blue and yellow stripe.sc.%1$d",
            DORI + "classic stripe.v3.0_3v4_%1$d_classic stripe.sc.%1$d",
            DORI + "orange stripe.v3.0_3v4_%1$d_orange stripe.sc.%1$d",
            DORI + "zigzag.v3.0_3v4_%1$d_zigzag.sc.%1$d",
            DORI + "plotting paper.v3.0_3v4_%1$d_plotting paper.sc.%1$d",
            KM + "design.nexeditor.collage.ice cream.v3.0_3v4_%1$d_ice cream.sc.%1$d",
            DORI + "pink dot.v3.0_3v4_%1$d_pink dot.sc.%1$d",
            DORI + "blue square.v3.0_3v4_%1$d_blue square.sc.%1$d",
            DORI + "pink and blue bar.v3.0_3v4_%1$d_pink and blue bar.sc.%1$d",
            DORI + "playgroud.v3.0_3v4_%1$d_play ground.sc.%1$d",
            DORI + "small triangle.v3.0_3v4_%1$d_small triangle.sc.%1$d",
            DORI + "blue triangle.v3.0_3v4_%1$d_blue triangle.sc.%1$d",
            DORI + "yellow fish.v3.0_3v4_%1$d_yellow fish.sc.%1$d",
            DORI + "baby love.v3.0_3v4_%1$d_baby love.sc.%1$d",
            DORI + "home and tree.v3.0_3v4_%1$d_home and tree.sc.%1$d",
            DORI + "cooking.v3.0_3v4_%1$d_cooking.sc.%1$d",
            DORI + "mini flower.v3.0_3v4_%1$d_mini flower.sc.%1$d",
            DORI + "travel.v3.0_3v4_%1$d_travel.sc.%1$d",
            DORI + "yellow flower.v3.0_3v4_%1$d_yellow flower.sc.%1$d",
            DORI + "art painting.v3.0_3v4_%1$d_art painting.sc.%1$d",
            DORI + "lovestoryalbum.v3.0_3v4_%1$d_lovestoryalbum.sc.%1$d",
            KM + "creator_a.nexeditor.collage.mole_and_birdy_friends.v0.44_3v4_%1$d_moleandbirdyfriends.sc.%1$d",
            KM + "thenew.nexeditor.collage.doodle chalkboard.v1.0_%2$s_2.%1$02d_doodlechalkboard.sc.%1$d",
            KM + "thenew.nexeditor.collage.pop art comics.v1.0_1v1_2.%1$02d_popartcomics.sc.%1$d",
    };
    /** The chalkboard frame's aspect by photo count (1..9); the others name theirs in the pattern. */
    private static final String[] CHALKBOARD_ASPECT = {"", "4v3", "4v3", "4v3", "4v3", "4v3", "4v3", "4v3", "16v9", "2v1"};

    /** Video collages: id pattern (photos), one package per theme. */
    private static final String[] DYNAMIC = {
            DORI + "baby album.v3.0_3v4_%1$d_baby album.sc.%1$d",
            KM + "thenew.nexeditor.collage.journeybeyondtravel.v1.0_4v3_2.%1$02d_journeybeyondtravel",
            KM + "thenew.nexeditor.collage.cutandslide.v1.0_1v1_2.%1$02d_cutandslide.sc.%1$d",
            KM + "design.nexeditor.collage.mysecretdiary.v1.0 _3v4_%1$d_mysecretdiary.sc.%1$d",
            KM + "thenew.nexeditor.collage.oldfilm.v1.0_1v1_2.%1$02d_oldfilm",
    };

    private static final Pattern ASSET_ID = Pattern.compile("^(.*?\\.v[0-9.]+)");
    private static final Pattern ASPECT = Pattern.compile("_(\\d+v\\d+)_");
    private static final List<String> RATIOS = Arrays.asList("", "16v9", "1v1", "9v16", "2v1", "1v2", "4v3", "3v4");

    private static List<nexAssetPackageManager.Item> sItems;

    private BuiltInCollages() {
    }

    /** The items of the preinstalled collage packages. */
    static synchronized List<nexAssetPackageManager.Item> items() {
        if (sItems == null) {
            Map<String, nexAssetPackageManager.PackageInfo> packages = new LinkedHashMap<>();
            List<nexAssetPackageManager.Item> items = new ArrayList<>();
            try {
                for (int n = 2; n <= 9; n++) {
                    for (int k = 1; k <= GRID_FRAMES[n]; k++) {
                        items.add(item(packages, String.format(GRID, n, k), "static", grid(n, k - 1, 0, 1), null));
                    }
                }
                for (int n = 1; n <= 9; n++) {
                    for (int t = 0; t < STATIC.length; t++) {
                        items.add(item(packages, String.format(STATIC[t], n, CHALKBOARD_ASPECT[n]), "static",
                                grid(n, t, 0.05f, 0.85f), new float[] {0.05f, 0.87f, 0.95f, 0.97f}));
                    }
                    for (int t = 0; t < DYNAMIC.length; t++) {
                        items.add(item(packages, String.format(DYNAMIC[t], n), "dynamic", grid(n, t, 0, 1), null));
                    }
                }
            } catch (JSONException e) {
                // only plain values are put
            }
            sItems = Collections.unmodifiableList(items);
        }
        return sItems;
    }

    private static nexAssetPackageManager.Item item(Map<String, nexAssetPackageManager.PackageInfo> packages, String id,
                                                    String type, JSONArray infos, float[] title) throws JSONException {
        Matcher m = ASSET_ID.matcher(id);
        String assetId = m.find() ? m.group(1).trim() : id;
        nexAssetPackageManager.PackageInfo p = packages.get(assetId);
        if (p == null) {
            p = new nexAssetPackageManager.PackageInfo();
            p.idx = -1 - packages.size();
            p.assetId = assetId;
            p.name = assetId.substring(assetId.lastIndexOf('.', assetId.lastIndexOf(".v") - 1) + 1, assetId.lastIndexOf(".v"));
            p.categoryAlias = "dynamic".equals(type) ? "DynamicCollage" : "StaticCollage";
            packages.put(assetId, p);
        }
        if (title != null) {
            infos.put(new JSONObject().put("id", "title").put("kind", "title").put("rect", rect(title[0], title[1], title[2], title[3]))
                    .put("maxLength", 20).put("maxLines", 1));
        }
        Matcher a = ASPECT.matcher(id);
        int ratio = a.find() ? Math.max(1, RATIOS.indexOf(a.group(1))) : 1;
        JSONObject o = new JSONObject().put("id", id).put("name", p.name).put("category", "collage").put("type", "ItemCollage")
                .put("collage", new JSONObject().put("type", type).put("ratio", ratio).put("infos", infos));
        nexAssetPackageManager.ItemEnt item = new nexAssetPackageManager.ItemEnt(p, o);
        p.items.add(item);
        return item;
    }

    /**
     * n picture areas between top and bottom (with a border of left on each side): the photos are
     * laid out in lines, columns for an even variant and rows for an odd one, taking the
     * (variant / 2)-th way of sharing them among at most three lines of at most four (two lines
     * first, then three, then one; evener shares first).
     */
    private static JSONArray grid(int n, int variant, float left, float bottom) throws JSONException {
        List<int[]> splits = new ArrayList<>();
        for (int lines : new int[] {2, 3, 1}) {
            List<int[]> found = new ArrayList<>();
            split(n, lines, new int[lines], 0, found);
            Collections.sort(found, (x, y) -> Integer.compare(max(x), max(y)));
            splits.addAll(found);
        }
        int[] split = splits.get((variant / 2) % splits.size());
        boolean columns = variant % 2 == 0;
        float top = left;
        float right = 1 - left;
        JSONArray infos = new JSONArray();
        int tag = 1;
        for (int l = 0; l < split.length; l++) {
            for (int c = 0; c < split[l]; c++) {
                float a0 = (float) l / split.length;
                float a1 = (float) (l + 1) / split.length;
                float b0 = (float) c / split[l];
                float b1 = (float) (c + 1) / split[l];
                float[] r = columns ? new float[] {a0, b0, a1, b1} : new float[] {b0, a0, b1, a1};
                infos.put(new JSONObject().put("id", "p" + tag).put("kind", "draw").put("tag", tag)
                        .put("rect", rect(left + r[0] * (right - left), top + r[1] * (bottom - top),
                                left + r[2] * (right - left), top + r[3] * (bottom - top))));
                tag++;
            }
        }
        return infos;
    }

    private static void split(int rest, int lines, int[] parts, int at, List<int[]> found) {
        if (at == lines - 1) {
            if (rest >= 1 && rest <= 4) {
                parts[at] = rest;
                found.add(parts.clone());
            }
            return;
        }
        for (int p = 1; p <= 4 && p < rest; p++) {
            parts[at] = p;
            split(rest - p, lines, parts, at + 1, found);
        }
    }

    private static int max(int[] parts) {
        int m = 0;
        for (int p : parts) {
            m = Math.max(m, p);
        }
        return m;
    }

    private static JSONArray rect(float l, float t, float r, float b) throws JSONException {
        return new JSONArray().put(Math.round(l * 1e4) / 1e4).put(Math.round(t * 1e4) / 1e4)
                .put(Math.round(r * 1e4) / 1e4).put(Math.round(b * 1e4) / 1e4);
    }
}
