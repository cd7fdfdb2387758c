package com.lanlaza.app.common.nexasset.assetpackage;

import java.io.File;

/**
 * Stand-in for an installed asset package: a folder holding packageinfo.json and its item roots.
 * Its id is the folder name.
 */
public class AssetPackage {
    private final File mDir;
    private final String mName;
    private final long mExpireTime;

    AssetPackage(File dir, String name, long expireTime) {
        mDir = dir;
        mName = name;
        mExpireTime = expireTime;
    }

    public String getAssetId() {
        return mDir.getName();
    }

    public String getAssetName() {
        return mName;
    }

    public File getPackageDir() {
        return mDir;
    }

    /** Expiry time (ms since 1970) from packageinfo.json's "expireTime"; 0 when it never expires. */
    public long getExpireTime() {
        return mExpireTime;
    }
}
