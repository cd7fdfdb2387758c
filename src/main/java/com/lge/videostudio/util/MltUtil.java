/*
 * Reports app usage events by starting a fixed external logging service through an explicit
 * component. Every intent carries the same action, package-name extra and app-name extra plus a
 * feature name. The overloads add one integer or text extra, and sendSaveIntent packs save details
 * into a single text line. Nothing is returned or awaited: each method only hands its intent to
 * startService.
 */
package com.lge.videostudio.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class MltUtil {
    /**
     * Feature names sent verbatim as the feature_name extra. The MLT_FEATURE_MODE_* values also
     * serve as the mode text inside the save report.
     */
    public static final String MLT_FEATURE_LAUNCH_VASSET = "VideoStudio_Launch_VASSET";
    public static final String MLT_FEATURE_LAUNCH_VASSET_COLLAGE = "VideoStudio_Launch_VASSET_Collage";
    public static final String MLT_FEATURE_LAUNCH_KINEMASTER = "VideoStudio_Launch_KineMaster";
    public static final String MLT_FEATURE_CINE_FILTER_SELECT = "VideoStudio_Cine_filter_Select";
    public static final String MLT_FEATURE_CANCEL_ACTIVITY = "VideoStudio_Cancel_Activity";
    public static final String MLT_FEATURE_NORMAL_SAVE = "VideoStudio_Normal_Save";
    public static final String MLT_FEATURE_TEXT_STYLE_DOWNLOAD = "VideoStudio_Text_Style_Download";
    public static final String MLT_FEATURE_TEXT_STYLE_DELETE = "VideoStudio_Text_Style_Delete";
    public static final String MLT_FEATURE_BGM_DOWNLOAD = "VideoStudio_BGM_Download";
    public static final String MLT_FEATURE_BGM_ADD = "VideoStudio_BGM_Add";
    public static final String MLT_FEATURE_BGM_TRIM = "VideoStudio_BGM_Trim";
    public static final String MLT_FEATURE_BGM_DELETE = "VideoStudio_BGM_Delete";
    public static final String MLT_FEATURE_VOLUME_VIDEO = "VideoStudio_Volume_Video";
    public static final String MLT_FEATURE_VOLUME_BGM = "VideoStudio_Volume_BGM";
    public static final String MLT_FEATURE_MODE_NORMAL = "VideoStudio_Mode_Normal";
    public static final String MLT_FEATURE_MODE_SLOMO = "VideoStudio_Mode_Slomo";
    public static final String MLT_FEATURE_MODE_TRIPLE_SHOT = "VideoStudio_Mode_TripleShot";
    public static final String MLT_FEATURE_MODE_CREATE_MOVIE = "VideoStudio_Mode_Create_Movie";
    public static final String MLT_FEATURE_MODE_MEMORIES = "VideoStudio_Mode_Memories";
    public static final String MLT_FEATURE_MODE_CINE_EFFECT = "VideoStudio_Mode_CineEffect";
    public static final String MLT_FEATURE_MODE_COLLAGE = "VideoStudio_Mode_Collage";
    public static final String MLT_FEATURE_MODE_ATTACH = "VideoStudio_Mode_Attach";
    /**
     * Mode codes taken by sendSaveIntent's mode argument; each of the codes 0 to 4 maps to one
     * MLT_FEATURE_MODE_* text.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_SLOMO = 1;
    public static final int MODE_CREATE_MOVIE = 2;
    public static final int MODE_MEMORIES = 3;
    public static final int MODE_CINE_EFFECT = 4;
    public static final int MODE_TRIPLE_SHOT = 5;

    /**
     * Collage layout codes, numbered separately from the mode codes above.
     */
    public static final int COLLAGE_MODE_GRID = 0;
    public static final int COLLAGE_MODE_STATIC = 1;
    public static final int COLLAGE_MODE_DYNAMIC = 2;

    /**
     * Package and service class of the receiving component, set explicitly on each intent so it is
     * delivered to that service.
     */
    static final String MLT_PACKAGE_NAME = "com.lge.mlt";
    static final String MLT_APP_FEATURE_SERVICE_CLASS = "com.lge.mlt.watcher.LDBOnAppDetailWatcher$AppfeatureService";

    public static final String MLT_FEATURE_NORMAL_SAVE_CANCEL = "VideoStudio_Normal_Save_Cancel";
    public static final String MLT_FEATURE_THEME_DOWNLOAD = "VideoStudio_Theme_Download";
    public static final String MLT_FEATURE_THEME_DELETE = "VideoStudio_Theme_Delete";
    public static final String MLT_FEATURE_TRIM_OK = "VideoStudio_Trim_Ok";
    public static final String MLT_FEATURE_TRIM_CANCEL = "VideoStudio_Trim_Cancel";
    public static final String MLT_FEATURE_ADD_CONTENT = "VideoStudio_Add_Content";
    public static final String MLT_FEATURE_REMOVE_CONTENT = "VideoStudio_Remove_Content";
    public static final String MLT_FEATURE_TRIM_DELETE = "VideoStudio_Trim_Delete";
    public static final String MLT_FEATURE_RESET = "VideoStudio_Reset";
    public static final String MLT_FEATURE_EDITING_CANCEL = "VideoStudio_Editing_Cancel";
    public static final String MLT_FEATURE_PAUSE_BY_USER = "VideoStudio_Pause_By_User";
    public static final String MLT_FEATURE_PLAY_BY_USER = "VideoStudio_Play_By_User";
    public static final String MLT_FEATURE_HIGHLIGHT_CLOSE = "VideoStudio_Highlight_Close";
    public static final String MLT_FEATURE_HIGHLIGHT_SHARE = "VideoStudio_Highlight_Share";
    public static final String MLT_FEATURE_HIGHLIGHT_CANCEL = "VideoStudio_Highlight_Cancel";

    public static final String MLT_FEATURE_HIGHLIGHT_15_SEC = "VideoStudio_Highlight_15sec";
    public static final String MLT_FEATURE_HIGHLIGHT_30_SEC = "VideoStudio_Highlight_30_sec";
    public static final String MLT_FEATURE_HIGHLIGHT_60_SEC = "VideoStudio_Highlight_60_sec";

    public static final String MLT_FEATURE_MAKE_COLLAGE = "VideoStudio_Make_Collage";
    public static final String MLT_FEATURE_REPLACE_COLLAGE = "VideoStudio_Replace_Collage";
    public static final String MLT_FEATURE_FLIP_COLLAGE = "VideoStudio_Flip_Collage";
    public static final String MLT_FEATURE_ROTATE_COLLAGE = "VideoStudio_Rotate_Collage";
    public static final String MLT_FEATURE_FILTER_COLLAGE = "VideoStudio_Filter_Collage";


    static final String TAG = "MltUtil";
    /**
     * Action and extra keys shared by every intent built here.
     */
    static final String MLT_ACTION = "com.lge.mlt.service.intent.action.APPEND_USER_LOG";
    static final String EXTRA_PACKAGE_NAME = "pkg_name";
    static final String VALUE_PACKAGE_NAME = "com.lge.videostudio";
    static final String EXTRA_APP_NAME = "app_name";
    static final String VALUE_APP_NAME = "VideoStudio";
    static final String EXTRA_FEATURE_NAME = "feature_name";

    /**
     * Keys for the optional payload: extend_integer for the int overload, and extend_text for the
     * String overload and sendSaveIntent.
     */
    static final String EXTRA_EXTEND_TEXT_NAME = "extend_text";
    static final String EXTRA_EXTEND_INTEGER_NAME = "extend_integer";

    /**
     * Sends only the common extras and the feature name, then logs the feature at debug level.
     */
    public static void sendIntent(Context ctx, String feature) {
        Intent intent = new Intent(MLT_ACTION);
        intent.setComponent(new ComponentName(MLT_PACKAGE_NAME,
                MLT_APP_FEATURE_SERVICE_CLASS));
        intent.putExtra(EXTRA_PACKAGE_NAME, VALUE_PACKAGE_NAME);
        intent.putExtra(EXTRA_APP_NAME, VALUE_APP_NAME);
        intent.putExtra(EXTRA_FEATURE_NAME, feature);
        ctx.startService(intent);
        VLog.d(TAG, "feature name : " + feature);
    }

    /**
     * Same as the basic form, plus ext under the integer key.
     */
    public static void sendIntent(Context ctx, String feature, int ext) {
        Intent intent = new Intent(MLT_ACTION);
        intent.setComponent(new ComponentName(MLT_PACKAGE_NAME,
                MLT_APP_FEATURE_SERVICE_CLASS));
        intent.putExtra(EXTRA_PACKAGE_NAME, VALUE_PACKAGE_NAME);
        intent.putExtra(EXTRA_APP_NAME, VALUE_APP_NAME);
        intent.putExtra(EXTRA_FEATURE_NAME, feature);
        intent.putExtra(EXTRA_EXTEND_INTEGER_NAME, ext);
        ctx.startService(intent);
        VLog.d(TAG, "feature name : " + feature + " , ext: " + ext);
    }

    /**
     * Same as the basic form, plus ext under the text key.
     */
    public static void sendIntent(Context ctx, String feature, String ext) {
        Intent intent = new Intent(MLT_ACTION);
        intent.setComponent(new ComponentName(MLT_PACKAGE_NAME,
                MLT_APP_FEATURE_SERVICE_CLASS));
        intent.putExtra(EXTRA_PACKAGE_NAME, VALUE_PACKAGE_NAME);
        intent.putExtra(EXTRA_APP_NAME, VALUE_APP_NAME);
        intent.putExtra(EXTRA_FEATURE_NAME, feature);
        intent.putExtra(EXTRA_EXTEND_TEXT_NAME, ext);
        ctx.startService(intent);
        VLog.d(TAG, "feature name : " + feature + " , ext: " + ext);
    }

    /**
     * Reports a save as MLT_FEATURE_NORMAL_SAVE with the details in the text extra; unlike the
     * sendIntent overloads, it writes no debug log.
     */
    public static void sendSaveIntent(Context ctx, int orgBitratePer, int dstBitratePer,
                                      int orgBitrateCBR, int duration, String themeId,
                                      String title, String signature, int fps, int mode, String curVideoScene,
                                      int curV30Filter, int vigneting) {

        Intent intent = new Intent(MLT_ACTION);
        intent.setComponent(new ComponentName(MLT_PACKAGE_NAME,
                MLT_APP_FEATURE_SERVICE_CLASS));
        intent.putExtra(EXTRA_PACKAGE_NAME, VALUE_PACKAGE_NAME);
        intent.putExtra(EXTRA_APP_NAME, VALUE_APP_NAME);
        intent.putExtra(EXTRA_FEATURE_NAME, MLT_FEATURE_NORMAL_SAVE);
        // Title and signature are reported only as whether each differs from the empty string, so
        // a null title also gives true.
        String extString = "";
        extString = extString + "speed1:" + orgBitratePer + ", " + "speed2:" + dstBitratePer
                + ", " + "bitrate:" + orgBitrateCBR + ", " + "duration:" + duration + ", "
                + "Theme id:" + themeId + ", " + "Set title:" + !"".equals(title) + ", "
                + "Set signature:" + !"".equals(signature) + ", " + "original fps:" + fps + ", ";
        // Starts as the normal text, so a mode with no case below, such as MODE_TRIPLE_SHOT, is
        // reported as normal.
        String modeText = MLT_FEATURE_MODE_NORMAL;
        switch (mode) {
            case MODE_NORMAL:
                modeText = MLT_FEATURE_MODE_NORMAL;
                break;
            case MODE_SLOMO:
                modeText = MLT_FEATURE_MODE_SLOMO;
                break;
            case MODE_CREATE_MOVIE:
                modeText = MLT_FEATURE_MODE_CREATE_MOVIE;
                break;
            case MODE_MEMORIES:
                modeText = MLT_FEATURE_MODE_MEMORIES;
                break;
            case MODE_CINE_EFFECT:
                modeText = MLT_FEATURE_MODE_CINE_EFFECT;
                break;
        }
        extString = extString + "mode:" + modeText + ", ";
        extString = extString + "Cine effectID:" + curVideoScene + ", ";
        extString = extString + "Cine effect strength:" + curV30Filter + ", ";
        extString = extString + "Cine vignette:" + vigneting;
        // Example: speeds 100 and 50, bitrate 20, duration 3000, theme t, a title, no signature,
        // fps 30, MODE_SLOMO, scene s, strength 0 and vignette 1 give "speed1:100, speed2:50,
        // bitrate:20, duration:3000, Theme id:t, Set title:true, Set signature:false, original
        // fps:30, mode:VideoStudio_Mode_Slomo, Cine effectID:s, Cine effect strength:0, Cine
        // vignette:1".
        intent.putExtra(EXTRA_EXTEND_TEXT_NAME, extString);
        ctx.startService(intent);
    }
}
