package com.lanlaza.app.common.nexasset.assetpackage;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the engine's asset package manager: looks up the items that the registry
 * {@link c} found under its registered roots.
 */
public class AssetPackageManager {
    private static final AssetPackageManager sInstance = new AssetPackageManager();

    public static AssetPackageManager getInstance() {
        return sInstance;
    }

    public static AssetPackageManager getInstance(Context context) {
        return sInstance;
    }

    public ItemInfo getItemById(String id) {
        return c.a().c(id);
    }

    public AssetItem getInstalledItemById(String id) {
        return c.a().c(id);
    }

    public List<AssetItem> getInstalledItemsByCategory(ItemCategory category) {
        List<AssetItem> result = new ArrayList<AssetItem>();
        for (f item : c.a().items()) {
            if (item.getCategory() == category) result.add(item);
        }
        return result;
    }
}
