package com.lanlaza.app.common.nexasset.assetpackage;

/**
 * Stand-in for the engine's asset item description: where its file lies in its package.
 */
public interface ItemInfo {
    String getId();

    /** The package folder as a file: URI string, for {@link AssetPackageReader}. */
    String getPackageURI();

    AssetPackage getAssetPackage();

    /** The item's file, relative to its package folder. */
    String getFilePath();
}
