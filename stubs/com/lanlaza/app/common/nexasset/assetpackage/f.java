package com.lanlaza.app.common.nexasset.assetpackage;

import android.net.Uri;

/**
 * Stand-in for the engine's installed item record, read from an item's _info.json.
 */
public class f implements AssetItem {
    private final AssetPackage mPackage;
    private final String mId;
    private final String mFilePath;
    private final String mIconPath;
    private final String mLabel;
    private final boolean mHidden;
    private final ItemType mType;
    private final ItemCategory mCategory;

    f(AssetPackage assetPackage, String id, String filePath, String iconPath, String label, boolean hidden,
      ItemType type, ItemCategory category) {
        mPackage = assetPackage;
        mId = id;
        mFilePath = filePath;
        mIconPath = iconPath;
        mLabel = label;
        mHidden = hidden;
        mType = type;
        mCategory = category;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public String getPackageURI() {
        return Uri.fromFile(mPackage.getPackageDir()).toString();
    }

    @Override
    public AssetPackage getAssetPackage() {
        return mPackage;
    }

    @Override
    public String getFilePath() {
        return mFilePath;
    }

    @Override
    public ItemType getType() {
        return mType;
    }

    @Override
    public ItemCategory getCategory() {
        return mCategory;
    }

    @Override
    public boolean isHidden() {
        return mHidden;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public String getIconPath() {
        return mIconPath;
    }
}
