/*
 * Holds device-wide settings read once from system properties at class load, and derives spacing
 * values from whether the device is a tablet.
 */
package com.lge.videostudio.util;

import android.os.SystemProperties;

public class VESettings {

    /**
     * True only when the build characteristics property equals "tablet".
     */
    public static final boolean IS_DEVICE_TABLET = SystemProperties.get("ro.build.characteristics").equals("tablet") ? true : false;
    public static final String TARGET_DEVICE = SystemProperties.get("ro.product.device", "unknown");
    public static final String OPERATOR = SystemProperties.get("ro.vendor.lge.build.target_operator", "unknown");

    /**
     * Both margin getters return fixed numbers chosen by IS_DEVICE_TABLET alone.
     */
    public static int getXMargin() {
        return IS_DEVICE_TABLET ? 45 : 50;
    }

    public static int getYMargin() {
        return IS_DEVICE_TABLET ? 36 : 45;
    }

}
