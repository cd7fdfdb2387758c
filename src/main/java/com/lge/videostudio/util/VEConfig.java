/*
 * Holds app-wide constants and static checks of device, tier and operator capability. The
 * constants cover aspect ratios, animation timings, thumbnail counts and smart cover delays. Most
 * checks compare a value from VESettings or VEUtils with a resource string array or a fixed tier,
 * logging the outcome. IS_CNAS_MODEL is read once from a system property when the class loads.
 */
package com.lge.videostudio.util;

import android.content.Context;
import android.os.SystemProperties;

import com.lge.videostudio.R;

import java.util.Arrays;

public class VEConfig {
    public static final String TAG = "VEConfig";
    public static final boolean FAKE_MODE_ON = true;

    /**
     * Tall screen ratios kept as width and height floats: 18.9/9 = 2.1, 19.5/9 ≈ 2.17 and 20.5/9 ≈
     * 2.28.
     */
    public static final float RATIO_189v9_width = (float) 18.9;
    public static final float RATIO_189v9_height = (float) 9;
    public static final float RATIO_195v9_width = (float) 19.5;
    public static final float RATIO_195v9_height = (float) 9;
    public static final float RATIO_205v9_width = (float) 20.5;
    public static final float RATIO_205v9_height = (float) 9;

    public static final int RATIO_16v9_WIDTH = 16;
    public static final int RATIO_16v9_HEIGHT = 9;
    public static final int RATIO_2v1_WIDTH = 2;
    public static final int RATIO_2v1_HEIGHT = 1;
    public static final int RATIO_1v1_WIDTH = 1;
    public static final int RATIO_1v1_HEIGHT = 1;

    public static final int LOADING_ANIMATION_MINIMUM_TIME = 500;

    public static final int THUMBNAIL_EXPANDED_TIME = 10 * 1000; // 10 sec
    public static final int IMAGE_SHOWING_DURATION = 3 * 1000; // 3 sec
    /**
     * 3000 / 20 = 150 ms.
     */
    public static final int THUMBNAIL_EXPANDING_ANIMATION_TIME = (IMAGE_SHOWING_DURATION/20);

    public static final int THUMBNAIL_NUM_OF_PORT = 17;
    public static final int THUMBNAIL_NUM_OF_LAND = 30;
    public static final int THUMBNAIL_NUM_OF_MOMENT_SLOMO = 1;
    public static final int THUMBNAIL_CHANGE_ANIMATION_TIME = 300;

    /**
     * Delays in milliseconds: 1000 ms and 200 ms.
     */
    public static final int SMART_COVER_CLOSE_DELAY = 1*1000; // 1 sec
    public static final int SMART_COVER_OPEN_DELAY = 200; // 0.2 sec

    /**
     * Evaluated once at class load, so a later property change is not seen until the process
     * restarts.
     */
    public static final boolean IS_CNAS_MODEL = isLGUCnasModel();

    /**
     * Returns false when VESettings.OPERATOR matches an entry of the no-download array ignoring
     * case, or when the market status is NOT_SUPPORT. Every other outcome gives true, including a
     * null context.
     */
    public static boolean isSupportAssetDownload(Context context) {
        if (context != null) {
            String[] noDownloadList = context.getResources().getStringArray(R.array.no_download_operator);
            if (noDownloadList != null) {
                VLog.d(TAG, "noDownloadList : " + Arrays.toString(noDownloadList));
                VLog.d(TAG, "VESettings.OPERATOR : " + VESettings.OPERATOR);
                for (int i = 0; i < noDownloadList.length; i++) {
                    if (noDownloadList[i].equalsIgnoreCase(VESettings.OPERATOR)) {
                        return false;
                    }
                }
            }
            // Reached only when the operator is not blocked; this step may query both the package
            // manager and a content provider.
            AppPacakgeUtil.AppStatus appStatus = AppPacakgeUtil.getMarketAppStatus(context);
            if (appStatus == AppPacakgeUtil.AppStatus.NOT_SUPPORT) {
                VLog.d(TAG,"There is no SmartWorld on UpdateCenter DB");
                return false;
            }
            return true;
        } else {
            VLog.e(TAG, "context null");
        }

        return true;
    }

    /**
     * Returns true only when VEUtils.getAppTierLevel() returns 5; the result depends on the tier
     * level alone.
     */
    public static boolean isSupportFullExportFor18vs9FHDResolution(Context context) {
        // tier level 5 is premium
        if (VEUtils.getAppTierLevel() == 5) {
            VLog.d(TAG, "Premium");
            return true;
        }

        return false;
    }

    /**
     * Same tier-5 rule as the 18:9 FHD check.
     */
    public static boolean isSupportFullExportForUHDResolution(Context context) {
        if (VEUtils.getAppTierLevel() == 5) {
            VLog.d(TAG, "Premium");
            return true;
        }

        return false;
    }

    private static boolean isLGUCnasModel() {
        // Defaults to false when the property is not set.
        return SystemProperties.getBoolean("ro.boot.product.lge.cnas_enable", false);
    }

    /**
     * Returns true when VESettings.TARGET_DEVICE matches an entry of the f_dd_models array
     * ignoring case; a null context gives false.
     */
    public static boolean isDDModel(Context c) {
        if (c != null) {
            String[] dd_models = c.getResources().getStringArray(R.array.f_dd_models);

            for (int i = 0; i < dd_models.length; i++) {
                if (dd_models[i].equalsIgnoreCase(VESettings.TARGET_DEVICE)) {
                    VLog.d(TAG, "DD model : " + VESettings.TARGET_DEVICE);
                    return true;
                }
            }

            return false;
        } else {
            VLog.e(TAG, "context null");
        }

        return false;
    }

    /**
     * Same matching as isDDModel, against the multi_start_with_collage_exception_model array; a
     * null context gives false.
     */
    public static boolean isBlockMultiStartWithCollageModel(Context c) {
        if (c != null) {

            String[] exceptionModels = c.getResources().getStringArray(R.array.multi_start_with_collage_exception_model);

            for (int i = 0; i < exceptionModels.length; i++) {
                if (exceptionModels[i].equalsIgnoreCase(VESettings.TARGET_DEVICE)) {
                    VLog.d(TAG, "Multi Start block with collage model : " + VESettings.TARGET_DEVICE);
                    return true;
                }
            }

            return false;
        } else {
            VLog.e(TAG, "context null");
        }

        return false;
    }
}
