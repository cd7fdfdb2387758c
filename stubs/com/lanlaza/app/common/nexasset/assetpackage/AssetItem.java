package com.lanlaza.app.common.nexasset.assetpackage;

/**
 * Stand-in for an installed asset item: its description plus type, category, label, icon and
 * whether it is hidden.
 */
public interface AssetItem extends ItemInfo {
    ItemType getType();

    ItemCategory getCategory();

    boolean isHidden();

    String getLabel();

    /** The icon file, relative to the package folder; null when none. */
    String getIconPath();
}
