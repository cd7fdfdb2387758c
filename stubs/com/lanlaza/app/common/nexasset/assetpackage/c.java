package com.lanlaza.app.common.nexasset.assetpackage;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the engine's asset install registry. Asset packages are folders under registered
 * roots: root/packageId/packageinfo.json names the item roots ("itemRoots"), and each item root
 * holds an _info.json (id, filename, icon, label, hidden, type). a(root) registers a root, b(root)
 * scans it again (packages added or removed since show up or go), and the items found are what
 * {@link AssetPackageManager} lists.
 */
public class c {
    private static c sInstance;
    private final Map<String, List<f>> mItemsByRoot = new LinkedHashMap<String, List<f>>();

    public static synchronized c a() {
        if (sInstance == null) {
            sInstance = new c();
        }
        return sInstance;
    }

    /** Registers a root folder of asset packages; its packages are read on the first b(root). */
    public synchronized void a(File root) {
        String key = root.getAbsolutePath();
        if (!mItemsByRoot.containsKey(key)) {
            mItemsByRoot.put(key, new ArrayList<f>());
        }
    }

    /** Reads the packages under a root again. Throws when the root is not a readable folder. */
    public void b(File root) throws IOException {
        File[] packages = root.listFiles();
        if (packages == null) {
            throw new IOException("not a folder: " + root);
        }
        List<f> items = new ArrayList<f>();
        for (File dir : packages) {
            File info = new File(dir, "packageinfo.json");
            if (info.isFile()) {
                readPackage(dir, info, items);
            }
        }
        synchronized (this) {
            mItemsByRoot.put(root.getAbsolutePath(), items);
        }
    }

    /** The installed item with this id; null when none. */
    public synchronized f c(String id) {
        for (List<f> items : mItemsByRoot.values()) {
            for (f item : items) {
                if (item.getId().equals(id)) return item;
            }
        }
        return null;
    }

    /** True when the package has an expiry time and it has passed. */
    public boolean a(AssetPackage assetPackage) {
        return assetPackage.getExpireTime() > 0 && assetPackage.getExpireTime() < System.currentTimeMillis();
    }

    synchronized List<f> items() {
        List<f> all = new ArrayList<f>();
        for (List<f> items : mItemsByRoot.values()) {
            all.addAll(items);
        }
        return all;
    }

    private static void readPackage(File dir, File infoFile, List<f> out) throws IOException {
        JsonObject info = readJson(infoFile);
        if (info == null) return;
        long expire = info.has("expireTime") ? info.get("expireTime").getAsLong() : 0;
        AssetPackage pkg = new AssetPackage(dir, label(info.get("assetName"), dir.getName()), expire);
        JsonArray roots = info.has("itemRoots") ? info.getAsJsonArray("itemRoots") : new JsonArray();
        for (JsonElement r : roots) {
            String root = r.getAsString();
            JsonObject item = readJson(new File(dir, root + File.separator + "_info.json"));
            if (item == null || !item.has("id")) continue;
            String file = item.has("filename") ? root + "/" + item.get("filename").getAsString() : null;
            String icon = item.has("icon") ? root + "/" + item.get("icon").getAsString() : null;
            boolean hidden = item.has("hidden") && Boolean.parseBoolean(item.get("hidden").getAsString());
            String type = item.has("type") ? item.get("type").getAsString() : null;
            out.add(new f(pkg, item.get("id").getAsString(), file, icon, label(item.get("label"), null), hidden,
                    ItemType.fromInfo(type), ItemCategory.fromItemRoot(root)));
        }
    }

    /** An English label when there is one, else the first. */
    private static String label(JsonElement e, String fallback) {
        if (e == null || !e.isJsonObject()) return fallback;
        JsonObject o = e.getAsJsonObject();
        if (o.has("en")) return o.get("en").getAsString();
        for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
            return entry.getValue().getAsString();
        }
        return fallback;
    }

    private static JsonObject readJson(File file) throws IOException {
        if (!file.isFile()) return null;
        Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
        try {
            JsonElement e = JsonParser.parseReader(reader);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            throw new IOException("bad json: " + file, e);
        } finally {
            reader.close();
        }
    }
}
