/*
 * Answers each query by reading the install folder again, with nothing cached: listedPackages puts
 * the built-in themes first, except any whose asset id an installed package reuses, then the
 * installed packages sorted by idx, and getInstalledAssetItems adds the shared registry's items
 * after them. Both install methods post their work to the main looper, so copying, unzipping and
 * the listener callbacks all run on the main thread. install unpacks into a temporary folder and
 * replaces any folder with the same idx only after asset.json reads back. The uninstall methods
 * search packages() alone, so built-in and registry items are never deleted.
 * getAssetPackageManager builds a new singleton when a different context arrives.
 */
package com.lanlaza.nexeditorsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lanlaza.app.common.nexasset.assetpackage.AssetItem;
import com.lanlaza.app.common.nexasset.assetpackage.AssetPackage;
import com.lanlaza.app.common.nexasset.assetpackage.AssetPackageManager;
import com.lanlaza.app.common.nexasset.assetpackage.ItemCategory;
import com.lanlaza.app.common.nexasset.assetpackage.ItemType;
import com.lanlaza.app.common.nexasset.store.AssetLocalInstallDB;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the asset package manager. It lists the asset packages installed under the asset
 * install folder (nexApplicationConfig.setAssetInstallRootPath, else files/assetInstall). Format of
 * this stand-in: one folder per package, named by its index, holding asset.json:
 * {"idx":12,"assetId":"com.example.pack","name":"Pack","category":"Audio","installedTime":0,
 *  "expireTime":0,"items":[{"id":"com.example.pack.song","name":"Song","category":"audio",
 *  "type":"ItemAudio","hidden":false,"file":"song.m4a","icon":"icon.png","bgm":"..","aspects":[1.777]}]}
 * plus the files it names. category is a PreAssetCategoryAlias name, an item's category a Category
 * name, its type an ItemMethodType name; expireTime is epoch ms (0: never). Installing copies a
 * package folder or unpacks a zip holding asset.json; a package waiting for installPackagesAsync(idx)
 * lies in the install folder's ".pending" folder as idx.zip or folder idx. The engine's preinstalled
 * themes and triple-shot effects (BuiltInThemes) are listed first unless a package with the same
 * asset id is installed; they can't be uninstalled. With nothing installed only they are listed.
 */
public class nexAssetPackageManager {

    static final String ASSET_JSON = "asset.json";
    private static final Handler sMain = new Handler(Looper.getMainLooper());
    private static nexAssetPackageManager sInstance;

    private final Context mContext;
    private OnAssetPackageLocalInstallListener mLocalInstallListener;

    public enum Category { audio, overlay, template, font, effect, transition, collage, filter, extra }

    public enum PreAssetCategoryAlias { Effect, Transition, Audio, Template, Overlay, Font, TextEffect, Collage, StaticCollage, DynamicCollage, Filter }

    public enum ItemMethodType { ItemTemplate, ItemAudio, ItemOverlay, ItemFont, ItemEffect, ItemTransition, ItemCollage, ItemLut, ItemExtra }

    /** An installed asset package. */
    public interface Asset {
        int assetIdx();

        String assetId();

        String assetName(String language);

        String getCategoryAlias();

        long installedTime();

        long expireTime();
    }

    /** One item of an installed package. */
    public interface Item {
        String id();

        String name(String language);

        Category category();

        ItemMethodType type();

        boolean hidden();

        Asset packageInfo();

        Bitmap icon();

        Bitmap thumbnail();

        boolean isDelete();
    }

    /** An item with its facts copied from another item. */
    public static class ItemEnt implements Item {
        protected String id;
        protected String name;
        protected Category category;
        protected ItemMethodType type;
        protected boolean hidden;
        protected Asset packageInfo;
        protected File folder;
        protected JSONObject json;

        public ItemEnt(Item item) {
            id = item.id();
            name = item.name(null);
            category = item.category();
            type = item.type();
            hidden = item.hidden();
            packageInfo = item.packageInfo();
            if (item instanceof ItemEnt) {
                folder = ((ItemEnt) item).folder;
                json = ((ItemEnt) item).json;
            }
        }

        ItemEnt(PackageInfo pkg, JSONObject o) {
            packageInfo = pkg;
            folder = pkg.folder;
            json = o;
            id = o.optString("id", pkg.assetId);
            name = o.optString("name", id);
            category = enumOf(Category.class, o.optString("category", null), Category.extra);
            type = enumOf(ItemMethodType.class, o.optString("type", null), ItemMethodType.ItemExtra);
            hidden = o.optBoolean("hidden", false);
        }

        @Override public String id() { return id; }
        @Override public String name(String language) { return name; }
        @Override public Category category() { return category; }
        @Override public ItemMethodType type() { return type; }
        @Override public boolean hidden() { return hidden; }
        @Override public Asset packageInfo() { return packageInfo; }

        @Override
        public Bitmap icon() {
            return bitmapOf("icon");
        }

        @Override
        public Bitmap thumbnail() {
            Bitmap b = bitmapOf("thumbnail");
            return b != null ? b : icon();
        }

        /** Packages installed under the install folder can be deleted. */
        @Override
        public boolean isDelete() {
            return folder != null;
        }

        private Bitmap bitmapOf(String key) {
            File f = file(key);
            return f == null ? null : BitmapFactory.decodeFile(f.getAbsolutePath());
        }

        /** The package file named by key, or null. */
        File file(String key) {
            if (json == null || folder == null || !json.has(key)) {
                return null;
            }
            File f = new File(folder, json.optString(key));
            return f.isFile() ? f : null;
        }
    }

    static final class PackageInfo implements Asset {
        int idx;
        String assetId;
        String name;
        String categoryAlias;
        long installedTime;
        long expireTime;
        File folder;
        final List<ItemEnt> items = new ArrayList<>();

        @Override public int assetIdx() { return idx; }
        @Override public String assetId() { return assetId; }
        @Override public String assetName(String language) { return name; }
        @Override public String getCategoryAlias() { return categoryAlias; }
        @Override public long installedTime() { return installedTime; }
        @Override public long expireTime() { return expireTime; }
    }

    /** A package offered by the store (the stand-in has no store: none are listed). */
    public static class RemoteAssetInfo {
        private final int mIdx;
        private final String mId;
        private final String mName;
        private final String mCategoryAlias;

        RemoteAssetInfo(int idx, String id, String name, String categoryAlias) {
            mIdx = idx;
            mId = id;
            mName = name;
            mCategoryAlias = categoryAlias;
        }

        public int idx() { return mIdx; }
        public String id() { return mId; }
        public String name() { return mName; }
        public String getCategoryAlias() { return mCategoryAlias; }
    }

    public interface OnInstallPackageListener {
        void onProgress(int countPackage, int totalPackages, int progressInstalling);

        void onCompleted(int assetIdx, int event);
    }

    public interface OnAssetPackageLocalInstallListener {
        void onProgress(int assetIdx, String categoryName, int maxProgress, int progress);

        void onCompleted(int assetIdx, int event);
    }

    static <E extends Enum<E>> E enumOf(Class<E> type, String name, E def) {
        if (name != null) {
            for (E e : type.getEnumConstants()) {
                if (e.name().equalsIgnoreCase(name)) {
                    return e;
                }
            }
        }
        return def;
    }

    private nexAssetPackageManager(Context context) {
        mContext = context;
    }

    public static nexAssetPackageManager getAssetPackageManager(Context context) {
        if (sInstance == null || (context != null && sInstance.mContext != context.getApplicationContext()
                && sInstance.mContext != context)) {
            sInstance = new nexAssetPackageManager(context == null ? null
                    : (context.getApplicationContext() != null ? context.getApplicationContext() : context));
        }
        return sInstance;
    }

    File root() {
        String path = nexApplicationConfig.getAssetInstallRootPath(mContext);
        return path == null ? null : new File(path);
    }

    /** Reads every installed package (folders holding asset.json), by index. */
    List<PackageInfo> packages() {
        List<PackageInfo> list = new ArrayList<>();
        File root = root();
        File[] dirs = root == null ? null : root.listFiles();
        if (dirs == null) {
            return list;
        }
        for (File d : dirs) {
            PackageInfo p = readPackage(d);
            if (p != null) {
                list.add(p);
            }
        }
        Collections.sort(list, (a, b) -> Integer.compare(a.idx, b.idx));
        return list;
    }

    /** The installed packages, then the engine's preinstalled themes not replaced by one of them. */
    private List<PackageInfo> listedPackages() {
        List<PackageInfo> list = packages();
        List<PackageInfo> all = new ArrayList<>();
        for (PackageInfo b : BuiltInThemes.packages()) {
            boolean replaced = false;
            for (PackageInfo p : list) {
                replaced |= b.assetId.equals(p.assetId);
            }
            if (!replaced) {
                all.add(b);
            }
        }
        all.addAll(list);
        return all;
    }

    private static PackageInfo readPackage(File dir) {
        File json = new File(dir, ASSET_JSON);
        if (!json.isFile()) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(readText(json));
            PackageInfo p = new PackageInfo();
            p.folder = dir;
            p.idx = o.optInt("idx", 0);
            p.assetId = o.optString("assetId", dir.getName());
            p.name = o.optString("name", p.assetId);
            p.categoryAlias = o.optString("category", "");
            p.installedTime = o.optLong("installedTime", dir.lastModified());
            p.expireTime = o.optLong("expireTime", 0);
            JSONArray items = o.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                p.items.add(new ItemEnt(p, items.getJSONObject(i)));
            }
            return p;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    static String readText(File f) throws IOException {
        try (InputStream in = new FileInputStream(f)) {
            byte[] b = new byte[(int) f.length()];
            int n = 0;
            while (n < b.length) {
                int r = in.read(b, n, b.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return new String(b, 0, n, StandardCharsets.UTF_8);
        }
    }

    public List<Asset> getInstalledAsset() {
        return new ArrayList<Asset>(listedPackages());
    }

    public Asset getInstalledAssetByIdx(int idx) {
        for (PackageInfo p : listedPackages()) {
            if (p.idx == idx) {
                return p;
            }
        }
        return null;
    }

    public List<Item> getInstalledAssetItems() {
        List<Item> list = new ArrayList<>();
        for (PackageInfo p : listedPackages()) {
            list.addAll(p.items);
        }
        list.addAll(registryItems());
        return list;
    }

    /** Items of the packages in the shared package registry (e.g. the collage library's own packages). */
    private static List<Item> registryItems() {
        List<Item> list = new ArrayList<>();
        AssetPackageManager registry = AssetPackageManager.getInstance();
        for (ItemCategory ic : ItemCategory.values()) {
            for (AssetItem ai : registry.getInstalledItemsByCategory(ic)) {
                list.add(new RegistryItem(ai));
            }
        }
        return list;
    }

    /** An item of the shared package registry seen as an Item. */
    private static final class RegistryItem extends ItemEnt {
        RegistryItem(AssetItem ai) {
            super(new PackageInfo(), new JSONObject());
            AssetPackage ap = ai.getAssetPackage();
            PackageInfo p = (PackageInfo) packageInfo;
            if (ap != null) {
                p.assetId = ap.getAssetId();
                p.name = ap.getAssetName();
                p.expireTime = ap.getExpireTime();
                p.folder = ap.getPackageDir();
            }
            p.categoryAlias = ai.getCategory().name();
            folder = p.folder;
            id = ai.getId();
            name = ai.getLabel();
            category = enumOf(Category.class, ai.getCategory().name(), Category.extra);
            type = ai.getType() == ItemType.collage ? ItemMethodType.ItemCollage
                    : enumOf(ItemMethodType.class, "Item" + ai.getType().name(), ItemMethodType.ItemExtra);
            hidden = ai.isHidden();
            try {
                if (ai.getIconPath() != null) {
                    json.put("icon", ai.getIconPath());
                }
                if (ai.getFilePath() != null) {
                    json.put("file", ai.getFilePath());
                }
            } catch (JSONException e) {
                // Both values are plain strings.
            }
        }

        /** The registry's packages are managed by their owner. */
        @Override
        public boolean isDelete() {
            return false;
        }
    }

    public List<Item> getInstalledAssetItems(Category category) {
        List<Item> list = new ArrayList<>();
        for (Item i : getInstalledAssetItems()) {
            if (i.category() == category) {
                list.add(i);
            }
        }
        return list;
    }

    public List<Item> getInstalledAssetItemsByAssetID(String assetId) {
        List<Item> list = new ArrayList<>();
        for (PackageInfo p : listedPackages()) {
            if (p.assetId != null && p.assetId.equals(assetId)) {
                list.addAll(p.items);
            }
        }
        return list;
    }

    public Item getInstalledAssetItemById(String id) {
        for (Item i : getInstalledAssetItems()) {
            if (i.id().equals(id)) {
                return i;
            }
        }
        return null;
    }

    /** Milliseconds until the package expires; Long.MAX_VALUE for one that never does, 0 once expired. */
    public static long expireRemainTime(Asset asset) {
        if (asset == null || asset.expireTime() <= 0) {
            return Long.MAX_VALUE;
        }
        return Math.max(0, asset.expireTime() - System.currentTimeMillis());
    }

    public static boolean checkExpireAsset(Asset asset) {
        return asset != null && asset.expireTime() > 0 && asset.expireTime() <= System.currentTimeMillis();
    }

    /**
     * The media file of an installed item (its "file"); for an item without one, its media preloaded
     * with the app (getPreloadedMediaAppAssetPath), copied once to the same path under the app's
     * files folder; else null.
     */
    public static String getAssetPackageMediaPath(Context context, String itemId) {
        Item item = getAssetPackageManager(context).getInstalledAssetItemById(itemId);
        if (item instanceof ItemEnt) {
            File f = ((ItemEnt) item).file("file");
            String preloaded = f == null ? getPreloadedMediaAppAssetPath(context, itemId) : null;
            if (preloaded != null) {
                f = new File(context.getFilesDir(), preloaded);
                if (!f.isFile()) {
                    f.getParentFile().mkdirs();
                    try (InputStream in = context.getAssets().open(preloaded);
                         OutputStream out = new FileOutputStream(f)) {
                        AssetLocalInstallDB.copy(in, out);
                    } catch (IOException e) {
                        f.delete();
                        return null;
                    }
                }
            }
            return f == null ? null : f.getAbsolutePath();
        }
        return null;
    }

    /**
     * Media of items preloaded with the app: the path inside the app's assets (opened with
     * AssetManager) of preloadedAsset/<itemId>.* when the assets hold one, else null.
     */
    public static String getPreloadedMediaAppAssetPath(Context context, String itemId) {
        if (context == null || itemId == null) {
            return null;
        }
        try {
            String[] files = context.getAssets().list("preloadedAsset");
            if (files != null) {
                for (String n : files) {
                    if (n.equals(itemId) || n.startsWith(itemId + ".")) {
                        return "preloadedAsset/" + n;
                    }
                }
            }
        } catch (IOException e) {
            // no such folder in the assets
        }
        return null;
    }

    public void setAssetPackageInstallListener(OnAssetPackageLocalInstallListener listener) {
        mLocalInstallListener = listener;
    }

    /** Installs a package folder or zip from a file Uri; reports to the local install listener. */
    public void addAssetPackage2InstallAsync(final Uri uri) {
        final OnAssetPackageLocalInstallListener l = mLocalInstallListener;
        sMain.post(() -> {
            PackageInfo p = null;
            if (uri != null && uri.getPath() != null) {
                p = install(new File(uri.getPath()));
            }
            if (l != null) {
                if (p != null) {
                    l.onProgress(p.idx, p.categoryAlias, 100, 100);
                    l.onCompleted(p.idx, 0);
                } else {
                    l.onCompleted(-1, -1);
                }
            }
        });
    }

    /** Installs the package waiting as .pending/idx(.zip) under the install folder. */
    public void installPackagesAsync(final int idx, final OnInstallPackageListener listener) {
        sMain.post(() -> {
            File root = root();
            PackageInfo p = null;
            if (root != null) {
                File pending = new File(new File(root, ".pending"), idx + ".zip");
                if (!pending.exists()) {
                    pending = new File(new File(root, ".pending"), String.valueOf(idx));
                }
                if (pending.exists()) {
                    p = install(pending);
                    if (p != null) {
                        deleteTree(pending);
                    }
                }
            }
            if (listener != null) {
                listener.onProgress(1, 1, p != null ? 100 : 0);
                listener.onCompleted(idx, p != null ? 0 : -1);
            }
        });
    }

    /** Copies a package folder or unpacks a zip into the install folder; null if it isn't a package. */
    PackageInfo install(File source) {
        File root = root();
        if (root == null || source == null || !source.exists()) {
            return null;
        }
        File tmp = new File(root, ".tmp" + System.nanoTime());
        try {
            if (source.isDirectory()) {
                copyTree(source, tmp);
            } else {
                unzip(source, tmp);
            }
            PackageInfo p = readPackage(tmp);
            if (p == null) {
                deleteTree(tmp);
                return null;
            }
            File dest = new File(root, String.valueOf(p.idx));
            deleteTree(dest);
            if (!tmp.renameTo(dest)) {
                copyTree(tmp, dest);
                deleteTree(tmp);
            }
            return readPackage(dest);
        } catch (IOException e) {
            deleteTree(tmp);
            return null;
        }
    }

    public boolean uninstallPackageByAssetIdx(int idx) {
        for (PackageInfo p : packages()) {
            if (p.idx == idx) {
                deleteTree(p.folder);
                return true;
            }
        }
        return false;
    }

    /** Removes the package holding the item with this id (or the package with this asset id). */
    public boolean uninstallPackageById(String id) {
        for (PackageInfo p : packages()) {
            boolean match = p.assetId != null && p.assetId.equals(id);
            for (ItemEnt i : p.items) {
                match |= i.id().equals(id);
            }
            if (match) {
                deleteTree(p.folder);
                return true;
            }
        }
        return false;
    }

    private static void copyTree(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            dst.mkdirs();
            File[] children = src.listFiles();
            if (children != null) {
                for (File c : children) {
                    copyTree(c, new File(dst, c.getName()));
                }
            }
        } else {
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
                AssetLocalInstallDB.copy(in, out);
            }
        }
    }

    private static void unzip(File zip, File dst) throws IOException {
        dst.mkdirs();
        String base = dst.getCanonicalPath() + File.separator;
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                File f = new File(dst, e.getName());
                if (!f.getCanonicalPath().startsWith(base)) {
                    throw new IOException("bad entry " + e.getName());
                }
                if (e.isDirectory()) {
                    f.mkdirs();
                } else {
                    f.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(f)) {
                        AssetLocalInstallDB.copy(zin, out);
                    }
                }
            }
        }
        // A zip holding one top folder: use that folder.
        File[] top = dst.listFiles();
        if (!new File(dst, ASSET_JSON).isFile() && top != null && top.length == 1 && top[0].isDirectory()) {
            File inner = top[0];
            File[] children = inner.listFiles();
            if (children != null) {
                for (File c : children) {
                    c.renameTo(new File(dst, c.getName()));
                }
            }
            inner.delete();
        }
    }

    static void deleteTree(File f) {
        if (f == null || !f.exists()) {
            return;
        }
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }
}
