package com.lanlaza.nexeditorsdk;

import android.graphics.Bitmap;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for colour (LUT) effects. Built-in effects are known by name: "LUT_..." names and asset
 * ids with ".lut." get a colour matrix chosen by the name's family (BNW / MONOCHROME: grey, SEPIA:
 * sepia, WARM: warm, VIVID: saturated, DRAMA: contrast, others: a mild saturation), not the
 * original tables. Custom LUTs added with addCustomLUT are parsed from their .cube text (3D table)
 * and applied for real. applyColorEffectOnBitmap maps every pixel; effects are not rendered into
 * video.
 */
public class nexColorEffect {

    static final nexColorEffect NONE = new nexColorEffect("none", null, null);

    private static final Map<String, Integer> sCustomUids = new HashMap<>();
    private static final Map<Integer, float[]> sCustomTables = new HashMap<>();
    private static final Map<Integer, Integer> sCustomSizes = new HashMap<>();
    private static int sNextUid = 1;

    private final String mName;
    private final float[] mMatrix;
    private final String mCustomId;

    private nexColorEffect(String name, float[] matrix, String customId) {
        mName = name;
        mMatrix = matrix;
        mCustomId = customId;
    }

    /** The effect for a LUT name or a custom LUT id, or null when the name is not known. */
    public static nexColorEffect getLutColorEffect(String name) {
        if (name == null) {
            return null;
        }
        if (sCustomUids.containsKey(name)) {
            return new nexColorEffect(name, null, name);
        }
        String n = name.toUpperCase(java.util.Locale.ROOT);
        if (!n.startsWith("LUT_") && !n.contains(".LUT.")) {
            return null;
        }
        float[] m;
        if (n.contains("BNW") || n.contains("MONOCHROME")) {
            m = saturation(0f);
        } else if (n.contains("SEPIA")) {
            m = new float[] {0.393f, 0.769f, 0.189f, 0, 0.349f, 0.686f, 0.168f, 0, 0.272f, 0.534f, 0.131f, 0};
        } else if (n.contains("WARM")) {
            m = new float[] {1.1f, 0, 0, 8, 0, 1.0f, 0, 4, 0, 0, 0.9f, -8};
        } else if (n.contains("VIVID")) {
            m = saturation(1.4f);
        } else if (n.contains("DRAMA")) {
            m = new float[] {1.25f, 0, 0, -32, 0, 1.25f, 0, -32, 0, 0, 1.25f, -32};
        } else {
            m = saturation(1.15f);
        }
        return new nexColorEffect(name, m, null);
    }

    private static float[] saturation(float s) {
        float r = 0.299f * (1 - s);
        float g = 0.587f * (1 - s);
        float b = 0.114f * (1 - s);
        return new float[] {r + s, g, b, 0, r, g + s, b, 0, r, g, b + s, 0};
    }

    /** Registers a custom LUT (.cube text) under uid; later getLUTUID(uid) gives its number. */
    public static void addCustomLUT(String uid, byte[] data, int offset, int length, int type) {
        float[] table = parseCube(data, offset, length);
        if (table == null) {
            return;
        }
        int id = sNextUid++;
        sCustomUids.put(uid, id);
        sCustomTables.put(id, table);
        sCustomSizes.put(id, cubeSize(table));
    }

    /**
     * The r, g, b values of a .cube 3D LUT (red fastest, then green, then blue), or null when the
     * text is not a 3D cube. Shared with the collage renderer's LUT decoding.
     */
    public static float[] parseCube(byte[] data, int offset, int length) {
        String text = new String(data, offset, length, StandardCharsets.UTF_8);
        int size = 0;
        List<Float> values = new ArrayList<>();
        try {
            for (String line : text.split("\n")) {
                String l = line.trim();
                if (l.isEmpty() || l.startsWith("#")) {
                    continue;
                }
                if (l.startsWith("LUT_3D_SIZE")) {
                    size = Integer.parseInt(l.substring("LUT_3D_SIZE".length()).trim());
                    continue;
                }
                if (!Character.isDigit(l.charAt(0)) && l.charAt(0) != '-' && l.charAt(0) != '.') {
                    continue;
                }
                String[] parts = l.split("\\s+");
                if (parts.length == 3) {
                    for (String p : parts) {
                        values.add(Float.parseFloat(p));
                    }
                }
            }
        } catch (RuntimeException e) {
            return null;
        }
        if (size < 2 || values.size() < size * size * size * 3) {
            return null;
        }
        float[] table = new float[size * size * size * 3];
        for (int i = 0; i < table.length; i++) {
            table[i] = values.get(i);
        }
        return table;
    }

    /** The edge length of a table from parseCube. */
    public static int cubeSize(float[] table) {
        return (int) Math.round(Math.cbrt(table.length / 3.0));
    }

    /** The number of a registered custom LUT, or 0. */
    public static int getLUTUID(String uid) {
        Integer id = sCustomUids.get(uid);
        return id == null ? 0 : id;
    }

    public static void removeAllCustomLUT() {
        sCustomUids.clear();
        sCustomTables.clear();
        sCustomSizes.clear();
    }

    /** A new bitmap with the effect applied to every pixel (a copy when effect is null). */
    public static Bitmap applyColorEffectOnBitmap(Bitmap src, nexColorEffect effect) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        if (effect != null) {
            for (int i = 0; i < px.length; i++) {
                px[i] = effect.map(px[i]);
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    private int map(int c) {
        int a = c >>> 24;
        int r = (c >> 16) & 0xff;
        int g = (c >> 8) & 0xff;
        int b = c & 0xff;
        float nr;
        float ng;
        float nb;
        if (mCustomId != null) {
            int id = getLUTUID(mCustomId);
            float[] t = sCustomTables.get(id);
            if (t == null) {
                return c;
            }
            int n = sCustomSizes.get(id);
            int ri = Math.round(r * (n - 1) / 255f);
            int gi = Math.round(g * (n - 1) / 255f);
            int bi = Math.round(b * (n - 1) / 255f);
            int idx = ((bi * n + gi) * n + ri) * 3;
            nr = t[idx] * 255f;
            ng = t[idx + 1] * 255f;
            nb = t[idx + 2] * 255f;
        } else if (mMatrix != null) {
            float[] m = mMatrix;
            nr = m[0] * r + m[1] * g + m[2] * b + m[3];
            ng = m[4] * r + m[5] * g + m[6] * b + m[7];
            nb = m[8] * r + m[9] * g + m[10] * b + m[11];
        } else {
            return c;
        }
        return (a << 24) | (clamp(nr) << 16) | (clamp(ng) << 8) | clamp(nb);
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : Math.round(v);
    }
}
