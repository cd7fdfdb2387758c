/*
 * Collects the compile-time constants the video editor shares across its screens and services.
 * These include intent and bundle keys; mode, tab and result codes; timing, speed, resolution and
 * bitrate values; and the layout figures for title and signature overlays. Nested classes group
 * the values by feature area and are read statically as VEConstants.Group.NAME, so there is no
 * behaviour to trace and no call order to respect. Every field is a constant except
 * sFakeModeCheckEnable, the one piece of shared mutable state. Primitive and String constants are
 * inlined into the classes that read them, so a changed value only reaches a caller once that
 * caller is recompiled.
 */
package com.lge.videostudio.iface;

import com.lge.videostudio.R;

/**
 * Holds only static members and nested constant groups. R is imported solely for the drawable ids
 * in THEMEICON.
 */
public class VEConstants {
    /**
     * Holds the same text as MODE_COLUMN, so a value stored under one of the two keys is read back
     * under the other.
     */
    public static final String CAMERA_MODE = "camera_mode";
    public static final String GALLERY_PACKAGE_NAME = "com.android.gallery3d";
    public static final String GALLERY_PICKER_NAME = "com.android.gallery3d.app.Gallery";
    public static final String IS_SECURECAMERA = "is_secure_camera";
    /**
     * Each mode id in this group is distinct, with -1 set aside to mean no mode.
     */
    public static final int MODE_NONE = -1;
    public static final int MODE_FUNCTION = 0;
    public static final int MODE_FUNCTION_CREATEMOVIE = 2;
    public static final int MODE_HIGHLIGHT = 3;
    public static final int MODE_MEMORIES_PLAY = 6;
    public static final int MODE_PREVIEW_ONLY = 4;
    public static final String MODE_COLUMN = "camera_mode";
    public static final int MODE_SLOMO_PLAY = 5;
    public static final int MODE_EXTENDED_SPEED_CONTROL_MODE = 7;
    public static final int MODE_TRIM_ONLY = 8;
    public static final String EDIT_ALL = "edit_all";
    public static final String LGU_CNAS_VOLUME_NAME = "cnas";

    public static final String TRIPLE_EFFECT_CAMERA_MODE_30 = "triple_effect_30";
    /**
     * Compares equal to TripleValues.INTENT_ACTION_TRIPLE, so either constant matches the same
     * intent action.
     */
    public static final String TRIPLE_SHOT_ACTION = "com.lge.videostudio.intent.action.triple";

    public static final String PREVIEW_ONLY = "preview_only";
    public static final String SLOMO_SAVE = "slomo_save";
    public static final String TRIPLE_SAVE = "triple_save";
    public static final String TRIPLE_SAVE_IMAGE_ONLY = "triple_save_image_only";
    public static final String HDR_SAVE = "hdr_save";
    public static final String STYLE_ONLY = "style_only";
    public static final String STYLE_ONLY_RESULT = "style_only_result";
    public static final String STYLE_ONLY_NOTSAVED = "fail";
    public static final String MPEG4 = "video/mpeg4";
    public static final String TRIPLE_EFFECT_GALLERY_COMBIND_IMAGE = "triple_combined_image";

    /**
     * The three external save types take 1, 2 and 3.
     */
    public static final int EXTERNAL_SAVE_TYPE_SLOWMO = 1;
    public static final int EXTERNAL_SAVE_TYPE_HDR = 2;
    public static final int EXTERNAL_SAVE_TYPE_TRIPLE = 3;

    /**
     * 0.15f, the same fraction as TrimValue.SPEED_HANDLER_START_POINT_PERCENT_FOR_SLOW_MOTION.
     */
    public static final float PREVIEW_HANDLER_START_POINT_INIT = 0.15f;

    /**
     * The only non-final field in the class. Any class can change it at runtime and later readers
     * see the new value; it stays false until something sets it.
     */
    public static boolean sFakeModeCheckEnable = false;

    public static final int REQUEST_ID_MAKE_VIDEO_ORDER = 3;

    public static final int REQUEST_DELETE_BGM = 1;
    public static final int REQUEST_DELETE_TEXTEFFECT = 2;

     /**
      * The theme, text effect, music and BGM selection request ids are four distinct values (1130,
      * 2580, 916 and 813), so results coming back for them can be told apart by request code.
      */
     public static final int REQUEST_ID_THEME_SELECTION = 1130;
     public static final int REQUEST_ID_TEXTEFFECT_SELECTION = 2580;
     public static final int REQUEST_ID_MUSIC = 916;
     public static final int REQUEST_ID_BGMSELCTION = 813;
     public static final int REQUEST_ADD_IMAGE_PICK_FROM_GALLERY = 1;

    public static final String SAVE_PATH = "save_path";
    public static final String SAVE_PATH_GALLERY = "save_path_gallery";
    public static final String SAVE_RESULT_URI = "result_uri";
    public static final String SMARTWORLD_PACKAGE = "com.lge.lgworld";
    public static final String SMARTWORLD_PACKAGE_CLASS = "com.lge.lgworld.QVEBroadcastReceiver";
    public static final String SMARTWORLD_PERMISSION = "com.lge.lgworld.broadcast.permission.PERMISSION";

    /**
     * 3000, the same value as MakeVideoValue.MAKE_VIDEO_CLIP_DURATION, which its own note marks as
     * milliseconds.
     */
    public static final int IMAGE_DURATION = 3000;

    /**
     * Tab ids run from -1 for no tab through 5 with no gaps, giving six real tabs.
     */
    public static final int TAB_MODE_NONE = -1;
    public static final int TAB_MODE_PLAY = 0;
    public static final int TAB_MODE_TRIM = 1;
    public static final int TAB_MODE_CINEEFFECT = 2;
    public static final int TAB_MODE_SOUNDTRACK = 3;
    public static final int TAB_MODE_TEXTEFFECT = 4;
    public static final int TAB_MODE_FILTER = 5;
    public static final int MAX_RECOMMEND_NUMBER = 9;

    public static final String TAG = "VEEditData";
    /**
     * SLOMO_TRIM together with the three CANCEL_ values below takes each of 0 to 3 exactly once.
     */
    public static final int SLOMO_TRIM = 3;
    public static final int CANCEL_TRIM = 0;
    public static final int CANCEL_ACTIVITY = 1;
    public static final int CANCEL_SLOMO_TRIM = 2;

    public static final int VIDEO_PAUSE = 1;
    public static final int VIDEO_PLAY = 2;

    /**
     * 999 is the largest three-digit number.
     */
    public static final int MAKE_NEW_NAME_MAX_COUNT = 999;
    /**
     * 2 × 1024 × 1024 = 2,097,152; read as kilobytes, as the name says, this is 2 GB. The 2L makes
     * the arithmetic long from its first step.
     */
    public static final long MAX_EDITING_SIZE_KBYTE = 2L * 1024 * 1024;

    public static final String EXTRA_TRIPLESHOT_NEGATIVE_OFFSET_1 = "negative_offset_1";
    public static final String EXTRA_TRIPLESHOT_NEGATIVE_OFFSET_2 = "negative_offset_2";

    /**
     * A non-static inner class that holds only constant fields, so its members are reached without
     * any enclosing instance. Under Java rules before version 16, an inner class may declare
     * static fields only if they are constant variables. Adding a static method or a non-constant
     * static field to this class, or to any nested group below, would therefore not compile on
     * those versions.
     */
    public class TripleValues {
        public static final int CLIENT_CAMERA = 0;
        public static final int CLIENT_GALLERY = 1;

        /**
         * Same string as VEConstants.TRIPLE_SHOT_ACTION.
         */
        public static final String INTENT_ACTION_TRIPLE = "com.lge.videostudio.intent.action.triple";

        public static final String TRIPLE_THEME_ASSET_ID_PREFIX = "lge_preload_triple";
        /**
         * Starts with TRIPLE_THEME_ASSET_ID_PREFIX followed by "_1mistyzoomin", so a startsWith
         * test against that prefix matches it.
         */
        public static final String TRIPLE_DEFAULT_EFFECT_ASSET_ID = "lge_preload_triple_1mistyzoomin";
        /**
         * Appended to TRIPLE_DEFAULT_EFFECT_ASSET_ID, this suffix gives
         * "lge_preload_triple_1mistyzoomin_3sec_only_for_camera".
         */
        public static final String TRIPLE_DEFAULT_EFFECT_ASSET_ID_3SEC_SUFFIX = "_3sec_only_for_camera";

        public static final String TRIPLE_EXTRACTED_FILE_FOLDER = "triple_files";
        public static final String TRIPLE_EXTRACTED_FILE_NAME_APPENDIX = "_QuickVideoEditor_trple_save_appendix";
        public static final String TRIPLE_EXTRACTED_PICTURE_EXTENSION = ".jpg";

    }

    /**
     * The camera mode numbers are not contiguous (12, 25, 26, 29, 30 and 101), so they cannot be
     * handled as a single range.
     */
    public class CameraModeValue {
        public static final int CAMERA_MODE_CINE_VIDEO = 26;
        public static final int CAMERA_MODE_SLOW_MOTION = 12;
        public static final int CAMERA_MODE_HDR_ON = 25;
        public static final int CAMERA_MODE_360 = 101;
        public static final int CAMERA_MODE_TRIPLE_SHOT_HI = 29;
        public static final int CAMERA_MODE_TRIPLE_SHOT = 30;
    }

    /**
     * Success is 0 and each error is a distinct negative value from -1 to -10, so a sign test on a
     * result separates success from every listed failure.
     */
    public class ResultCode {
        public static final int SUCCESS = 0;
        public static final int ERR_CLIP_NOT_SUPPORT = -1;
        public static final int ERR_CLIP_MIN_DURATION = -2;
        public static final int ERR_CLIP_MAX_SIZE = -3;
        public static final int ERR_PLAYING_UHD = -4;
        public static final int ERR_CLIP_NOT_SUPPORT_SLIDE_SHOW = -5;
        public static final int ERR_CLIP_NOT_SUPPORT_CREATE_MOVIE = -6;
        public static final int ERR_HIGHLIGHT_CLIP_REMOVED = -7;
        public static final int ERR_CANNOT_PLAY_SLOWMOTION = -8;
        public static final int ERR_CLIP_UHD_WITH_HIFI = -9;
        public static final int ERR_COLLAGE_SET_FAIL = -10;
    }

    /**
     * Both engine error codes are positive, unlike every ResultCode value, which is zero or
     * negative.
     */
    public class EngineErrCode {
        public static final int BUSY_THUMBNAIL = 29;
        public static final int HW_RESOURCE_FULL = 85;
    }

    /**
     * SlomoViewMode and ExtendedSpeedControlViewMode define the same four values: -1 for none, and
     * 0 to 2 for thumbnail, trim and frame view. A value from one class therefore compares equal
     * to its counterpart in the other.
     */
    public class SlomoViewMode {
        public final static int THUMBNAIL_MODE = 0;
        public final static int TRIM_MODE = 1;
        public final static int FRAME_VIEW_MODE = 2;
        public final static int NONE = -1;
    }

    public class ExtendedSpeedControlViewMode {
        public final static int THUMBNAIL_MODE = 0;
        public final static int TRIM_MODE = 1;
        public final static int FRAME_VIEW_MODE = 2;
        public final static int NONE = -1;
    }

    public class EtcValue {
        /**
         * 2 × 1000 = 2000, using the same factor of 1000 as SEC_TO_MILLS.
         */
        public static final int VIDEO_DURATION_MIN_LIMITATION = 2 * 1000;

        public final static String BUNDLE_KEY_EDITPATH = "EditPath";
        /**
         * Same text as VEConstants.SAVE_RESULT_URI, just as BUNDLE_KEY_SAVE_PATH below matches
         * VEConstants.SAVE_PATH, so a value stored under either constant of a pair is read back by
         * the other.
         */
        public final static String BUNDLE_KEY_RESULT_URI = "result_uri";
        public final static String BUNDLE_KEY_EDITDATA = "EditData";
        public final static String BUNDLE_KEY_FINISH_INITIALIZE = "FinishInit";
        public final static String BUNDLE_KEY_DIALOG_TITLE = "dialog_title";
        public final static String BUNDLE_KEY_CLIPMANAGER = "clipManager";
        public final static String BUNDLE_KEY_THUMBNAILMANAGER = "thumbnailManager";
        public final static String BUNDLE_KEY_CURRENT_MODE = "current_mode";
        public final static String BUNDLE_KEY_CONTENT_PATH = "content_path";

        public final static String BUNDLE_KEY_ISACTIVITYSTOPPED = "isActivityStopped";
        public final static String BUNDLE_KEY_SAVE_PATH = "save_path";

        public final static String BUNDLE_KEY_IS_TRIMMING = "is_trimming";

        // Cine Effect Setting
        public final static String BUNDLE_KEY_BUBBLE_THUMB = "bubble_thumb";
        public final static String BUNDLE_KEY_SELECT_FONT = "selectFont";

        // Sound Effect Setting
        public final static String BUNDLE_KEY_SELECT_BGM = "selectBGM";

        // Texteffect Setting
        public final static String BUNDLE_KEY_KINEMASTER_DOWNLOAD_MESSAGE = "kinemaster_download_message";

        // Highlight Setting
        public final static String BUNDLE_KEY_HIGHLIGHT_TIME_STRING_ARRAY = "highlight_time_array";
        public final static String BUNDLE_KEY_HIGHLIGHT_TIME_SELECTED_INDEX = "highlight_selected_index";
        public final static String BUNDLE_KEY_HIGHLIGHT_DONE = "highlight_done";
        public final static String BUNDLE_KEY_HIGHLIGHT_PROGRESS = "highlight_progress";
        public final static String BUNDLE_KEY_HIGHLIGHT_DURATION = "highlight_duration";
        public final static String BUNDLE_KEY_RESOLUTION_SELECTED_INDEX = "resolution_selected_index";

        public final static String BUNDLE_KEY_DIALOG_CHECKBOX_CHECKED = "checkbox_checked";
        public final static String BUNDLE_KEY_FIRST_INIT_BACKUP_EDITDATA ="first_init_backup_editData";
        public final static String BUNDLE_KEY_CONFIG_CHANGED = "config_changed";
        public final static String BUNDLE_KEY_PROGRESS_DIALOG_TOTAL_COUNT = "progress_dialog_total";

        // FPS constants
        public final static int FPS_INIT_VALUE = 0;
        public final static int FPS_15 = 15;
        public final static int FPS_30 = 30;
        public final static int FPS_60 = 60;
        public final static int FPS_120 = 120;
        public final static int FPS_240 = 240;

        // Time constants
        public final static long MILLIS_5_MINUTE = 300 * 1000;
        /**
         * MILLIS_5_MINUTE above is 300 × 1000 = 300,000, computed in int and then widened to long,
         * which is exact because the result is far below the int limit.
         */
        public final static int SEC_TO_MILLS = 1000;

        // Delay
        public final static int SET_FULLSCREEN_DELAY_MILLS = 300;

        public static final int EXPANDED_THUMBNAIL_TIME = 10000;

        /**
         * 30 × 60 × 1000 = 1,800,000, which is thirty minutes when read as milliseconds and fits
         * in an int, whose limit is 2,147,483,647.
         */
        public static final int MINIMUM_DURATION_FOR_ASYNC_SET_THEME = 30 * 60 * 1000; 

        public static final int BYTE_UNIT = 1024;
        /**
         * 5 × 1024 × 1024 = 5,242,880, computed in int and then widened to long. The same pattern
         * with a leading factor of 2048 or more would overflow int before widening, since 2048 ×
         * 1024 × 1024 = 2^31.
         */
        public static final long MINIMUN_STORAGE_LIMIT = 5 * 1024 * 1024;	//5MB

        /**
         * These are pixel counts, not dimensions: 3840 × 2160 = 8,294,400, 1920 × 1080 = 2,073,600
         * and 2160 × 1170 = 2,527,200. Each can be compared with a width × height product.
         */
        public static final int UHD_RESOLUTION = 3840 * 2160;
        public static final int FHD_RESOLUTION = 1920 * 1080;
        public static final int FHD_18_9_RESOLUTION = 2160 * 1170;
    }

    public class TrimValue {
        /**
         * Every trim, play, time and total init value here is -1, a negative marker that no
         * non-negative time can equal.
         */
        public final static int TRIM_START_INIT_VALUE = -1;
        public final static int TRIM_END_INIT_VALUE = -1;
        public final static int TRIM_PLAY_INIT_VALUE = -1;
        public final static int TRIM_PROJECT_TIME_INIT_VALUE = -1;
        public final static int TRIM_SELECTED_TIME_INIT_VALUE = -1;
        public final static int TRIM_TOTAL_TIME_INIT_VALUE = -1;

        /**
         * For normal clips the start fraction is 0.05 and the end fraction is 0.15.
         */
        public final static float SPEED_HANDLER_START_POINT_PERCENT = 0.05f;

        /**
         * The slow-motion pair is 0.15 and 0.85. Since 0.85 is 1 − 0.15, the two points sit
         * symmetrically about 0.5.
         */
        public final static float SPEED_HANDLER_START_POINT_PERCENT_FOR_SLOW_MOTION = 0.15f;
        public final static float SPEED_HANDLER_END_POINT_PERCENT_FOR_SLOW_MOTION = 0.85f;
        public final static float SPEED_HANDLER_END_POINT_PERCENT = 0.15f;

        /**
         * Declared as float even though its value, 20, is whole.
         */
        public final static float SEEK_IFRAME_DIFF_LEVEL = 20;

        // Slow motion
        public final static int SLOMO_SPEED_INIT_VALUE = -1;
        public final static int SPEED1_START_INIT_VALUE = -1;
        public final static int SPEED1_END_INIT_VALUE = -1;
        public final static int SPEED2_START_INIT_VALUE = -1;
        public final static int SPEED2_END_INIT_VALUE = -1;

        public final static int SLOMO_PLAY_INIT_VALUE = -1;

        /**
         * Speeds are scaled against SPEED_NORMAL at 100: 200 is twice it, 400 four times, 50 half
         * and 25 a quarter. SPEED_INIT_VALUE follows SPEED_NORMAL, so it moves with it if that
         * value changes.
         */
        public final static int SPEED_DOUBLE = 200;
        public final static int SPEED_NORMAL = 100;
        public final static int SPEED_INIT_VALUE = SPEED_NORMAL;
        public final static int SPEED_HALF = 50;
        public final static int SPEED_QUARTER = 25;
        public final static int SPEED_QUAD = 400;
        /**
         * These int values truncate the exact fractions. 100 / 8 = 12.5 becomes 12, 100 / 16 =
         * 6.25 becomes 6 and 100 / 32 = 3.125 becomes 3, so each is not exactly half of the one
         * before.
         */
        public final static int SPEED_EIGHTH = 12;
        public final static int SPEED_SIXTEENTH = 6;
        public final static int SPEED_THIRTY_SECONDS = 3;

        public static final float SPEED_BAR_ALPHA_NORMAL = 1.0f;
        public static final float SPEED_BAR_ALPHA_DISABLED_FLOAT = 0.5f;
        /**
         * 128 is the 0 to 255 int counterpart of the 0.5f alpha: 0.5 × 255 = 127.5, rounded up to
         * 128.
         */
        public static final int SPEED_BAR_ALPHA_DISABLED_INT = 128;

        public final static int SLOW_MOTION_VIDEO_SEEK_POINT_INVERVAL = 300; //ms
        /**
         * Float thresholds of 108 and 132, with the higher one tied to the 240 variant.
         */
        public final static float SLOW_MOTION_VIDEO_LIMIT_FPS = 108;
        public final static float SLOW_MOTION_VIDEO_LIMIT_FPS_240 = 132;
        public final static int SLOW_MOTION_AUTO_CLEAN_DELAY = 3000;
        /**
         * 25, the same value as SPEED_QUARTER.
         */
        public final static int SLOW_MOTION_DEFAULT_SLOW_SPEED = 25;
        /**
         * TRIM_TIME_LIMITATION and SPEED_SET_MINIMUM_TIME are both 1000.
         * StyleValue.BGM_TRIM_TIME_LIMITATION is one more, at 1001.
         */
        public final static int TRIM_TIME_LIMITATION = 1000;
        public final static int SPEED_SET_MINIMUM_TIME = 1000;

        /**
         * Landscape uses 30 thumbnails and portrait uses 17, while THUMBNAIL_NUM_MOMENT_SLOMO is a
         * single thumbnail.
         */
        public final static int THUMBNAIL_NUM_LANDSCAPE = 30;
        public final static int THUMBNAIL_NUM_PORTRAIT = 17;
        public final static int THUMBNAIL_LOADING_PADDING_MILLS = 2000;
        public final static int THUMBNAIL_NUM_MOMENT_SLOMO = 1;

        public final static int TRIM_REVERT_DELAY_MILLIS = 100;

        /**
         * Byte flags in which 0 means edited and 1 means unedited, the reverse of reading 0 as
         * false.
         */
        public static final byte CLIP_EDITED = 0;
        public static final byte CLIP_UNEDITED = 1;

        /**
         * Focus ids put the trim seek bar at 0 and the speed areas at 1 to 5. FOCUSED_NONE is 6,
         * one past the last area, rather than a negative value.
         */
        public static final int FOCUSED_NONE = 6;
        public static final int FOCUSED_TRIM_SEEKBAR = 0;
        public static final int FOCUSED_SPEED_AREA_1 = 1;
        public static final int FOCUSED_SPEED_AREA_2 = 2;
        public static final int FOCUSED_SPEED_AREA_3 = 3;
        public static final int FOCUSED_SPEED_AREA_4 = 4;
        public static final int FOCUSED_SPEED_AREA_5 = 5;

        public static final int EXTENDED_SPEED_FOCUSED_NONE = -1;
        /**
         * Derived as FOCUSED_TRIM_SEEKBAR − 2 = −2, so it differs from EXTENDED_SPEED_FOCUSED_NONE
         * (−1) and from EXTENDED_SPEED_AREA_FULL, which equals FOCUSED_TRIM_SEEKBAR (0). Changing
         * FOCUSED_TRIM_SEEKBAR moves both derived values.
         */
        public static final int EXTENDED_SPEED_TRIM_SEEKBAR = FOCUSED_TRIM_SEEKBAR - 2;
        public static final int EXTENDED_SPEED_AREA_FULL = FOCUSED_TRIM_SEEKBAR;
    }

    public class HighlightValue {
        public final static int HIGHLIGHT_DURATION_SEC_15 = 15;
        public final static int HIGHLIGHT_DURATION_SEC_30 = 30;
        public final static int HIGHLIGHT_DURATION_SEC_60 = 60;

        /**
         * Each second value is multiplied by 1000, giving 15,000, 30,000 and 60,000.
         */
        public final static int HIGHLIGHT_DURATION_MILLSEC_15 = HIGHLIGHT_DURATION_SEC_15 * 1000;
        public final static int HIGHLIGHT_DURATION_MILLSEC_30 = HIGHLIGHT_DURATION_SEC_30 * 1000;
        public final static int HIGHLIGHT_DURATION_MILLSEC_60 = HIGHLIGHT_DURATION_SEC_60 * 1000;

        /**
         * Each limit is its target plus 1000: 15 × 1000 + 1000 = 16,000, then 31,000 and 61,000. A
         * duration just over the target therefore still falls below its limit.
         */
        public final static int HIGHLIGHT_DURATION_LIMIT_15 = (HIGHLIGHT_DURATION_SEC_15 * 1000) + 1000;
        public final static int HIGHLIGHT_DURATION_LIMIT_30 = (HIGHLIGHT_DURATION_SEC_30 * 1000) + 1000;
        public final static int HIGHLIGHT_DURATION_LIMIT_60 = (HIGHLIGHT_DURATION_SEC_60 * 1000) + 1000;

        /**
         * 1280 × 720, the same width and height as ResolutionValue.RESOLUTION_HD_WIDTH and
         * RESOLUTION_HD_HEIGHT.
         */
        public final static int HIGHLIGHT_ANALYSIS_WIDTH = 1280;
        public final static int HIGHLIGHT_ANALYSIS_HEIGHT = 720;

        public final static String ACTION_SHARE_APP_SELECT = "com.lge.videostudio.ACTION_SHARE_APP_SELECT";

        public final static int HIGHLIGHT_SNS_SHARE = 1;
        public final static int HIGHLIGHT_SNS_SHOW_SIZE = 3;
    }

    /**
     * String keys for slow-motion save extras, plus the int message codes exchanged during a save.
     */
    public class SlomoSave {
        public static final String SLOMO_SAVE_NOTI = "com.lge.videostudio.slomo_save";

        public static final String SLOMO_CLIENT_CLASS = "slomo_client_class";
        public static final String SLOMO_CLIENT_PACAKGE = "slomo_client_package";

        public static final String SLOMO_SAVE_RESULT_PATH = "slomo_save_result_path";
        public static final String SLOMO_SAVE_TASKID = "slomo_save_taskid";
        public static final String SLOMO_SAVE_ERR_VALUE = "error_value";

        public static final String SLOMO_ERR_TOKEN = "slomo_error_token";
        public static final String SLOMO_SERVICE_PERMISSION_CONFIRMED = "slomo_service_permission_confirmed";

        /**
         * The codes 0, 1, 2, 3, 5 and 6 (reply-to, progress, done, continue, on-stop and
         * on-resume) match ExternalSave value for value.
         */
        public static final int SLOMO_REPLYTO = 0;
        public static final int SLOMO_SAVE_PROGRESS = 1;
        public static final int SLOMO_SAVE_DONE = 2;
        public static final int SLOMO_CONTINUE_SAVE = 3;
        public static final int SLOMO_SAVE_ERR = -1;
        public static final int SLOMO_SAVE_CANCEL = -1;
        public static final int SLOMO_CLIENT_ONSTOP = 5;
        public static final int SLOMO_CLIENT_ONRESUME = 6;
    }

    /**
     * Uses the same numbering as SlomoSave, with one additional code, ORIGINAL_FILES, at 7.
     */
    public class ExternalSave {
        public final static int REPLYTO = 0;
        public final static int SAVE_DONE = 2;

        public final static String CLIENT_CLASS = "client_class";
        public final static String CLIENT_PACAKGE = "client_package";

        public final static String SAVE_RESULT_PATH = "save_result_path";
        public final static String SAVE_TASKID = "save_taskid";

        public static final String ORIGINAL_URI_KEY = "original_uri_key";

        public static final String ERR_TOKEN = "error_token";
        public static final String SERVICE_PERMISSION_CONFIRMED = "service_permission_confirmed";

        public static final int SAVE_CANCEL = -1;
        public static final int SAVE_ERR = -1;
        public static final int SAVE_PROGRESS = 1;

        public static final int CLIENT_ONSTOP = 5;
        public static final int CLIENT_ONRESUME = 6;
        public static final int CONTINUE_SAVE = 3;
        public static final int ORIGINAL_FILES = 7;

    }
    
    /**
     * Six statuses numbered 0 to 5, with NOT_CHANGED at 0.
     */
    public class VisibilityStatus {
        public static final int NOT_CHANGED = 0;
        public static final int INVISIBLE_ = 1;
        public static final int VISIBLE_ = 2;
        public static final int DIM = 3;
        public static final int ENABLE = 4;
        public static final int GONE = 5;
    }

    public class CineValues {
        public static final String EDITDATA_KEY = "edit_data";
    }

    public class StyleValue {
        public static final int BGM_MAX_VOLUME = 100;
        public static final int BGM_DEFAULT_VOLUME = BGM_MAX_VOLUME;
        /**
         * 1000 + 1 = 1001, one above TrimValue.TRIM_TIME_LIMITATION.
         */
        public static final int BGM_TRIM_TIME_LIMITATION = 1000 + 1;

        public static final boolean ENTER_SNAPSHOT = false;
        public static final String IS_PLAYING = "IS_PLAYING";
        public static final String ENTER_FROM_SNAPSHOT = "enter_from_snapshot";

        public static final int STYLE_INDEX_NONE = 0;

        public static final int OVERLAYTEXT_TITLE = 0;
        public static final int OVERLAYTEXT_SIGNATURE = 1;

        /**
         * Each opening-title anchor sits at the centre of the standard overlay canvas for its
         * ratio. Every X is half of OVERALYTEXT_STANDARD_X and every Y is half of
         * OVERALYTEXT_STANDARD_Y for the same ratio; for 16v9 that gives 1280 / 2 = 640 and 720 /
         * 2 = 360.
         */
        public static final int OPENINGTITLE_X_COORDINATES_16v9 = 640;
        public static final int OPENINGTITLE_X_COORDINATES_189v9 = 756;
        public static final int OPENINGTITLE_X_COORDINATES_195v9 = 780;
        public static final int OPENINGTITLE_X_COORDINATES_205v9 = 820;

        public static final int OPENINGTITLE_X_COORDINATES_1v1 = 360;
        public static final int OPENINGTITLE_X_COORDINATES_1v2 = 360;
        public static final int OPENINGTITLE_X_COORDINATES_2v1 = 720;

        /**
         * Portrait ratios swap the landscape figures, so X stays 360 and Y takes the landscape X
         * values 640, 756, 780 and 820.
         */
        public static final int OPENINGTITLE_X_COORDINATES_9v16 = 360;
        public static final int OPENINGTITLE_X_COORDINATES_9v189 = 360;
        public static final int OPENINGTITLE_X_COORDINATES_9v195 = 360;
        public static final int OPENINGTITLE_X_COORDINATES_9v205 = 360;
 
        public static final int OPENINGTITLE_Y_COORDINATES_16v9 = 360;
        public static final int OPENINGTITLE_Y_COORDINATES_189v9 = 360;
        public static final int OPENINGTITLE_Y_COORDINATES_195v9 = 360;
        public static final int OPENINGTITLE_Y_COORDINATES_205v9 = 360;
        public static final int OPENINGTITLE_Y_COORDINATES_1v1 = 360;
        public static final int OPENINGTITLE_Y_COORDINATES_1v2 = 720;
        public static final int OPENINGTITLE_Y_COORDINATES_2v1 = 360;

        public static final int OPENINGTITLE_Y_COORDINATES_9v16 = 640;
        public static final int OPENINGTITLE_Y_COORDINATES_9v189 = 756;
        public static final int OPENINGTITLE_Y_COORDINATES_9v195 = 780;
        public static final int OPENINGTITLE_Y_COORDINATES_9v205 = 820;
        
        /**
         * The standard canvas keeps its short side at 720 and scales the long side by the ratio.
         * For example, 720 × 16 / 9 = 1280, 720 × 18.9 / 9 = 1512, 720 × 19.5 / 9 = 1560 and 720 ×
         * 20.5 / 9 = 1640; the 1v2 and 2v1 ratios double one side to 1440.
         */
        public static final int OVERALYTEXT_STANDARD_X_16v9 = 1280;
        public static final int OVERALYTEXT_STANDARD_X_189v9 = 1512;
        public static final int OVERALYTEXT_STANDARD_X_195v9 = 1560;
        public static final int OVERALYTEXT_STANDARD_X_205v9 = 1640;
        
        public static final int OVERALYTEXT_STANDARD_X_1v1 = 720;
        public static final int OVERALYTEXT_STANDARD_X_1v2 = 720;
        public static final int OVERALYTEXT_STANDARD_X_2v1 = 1440;

        public static final int OVERALYTEXT_STANDARD_X_9v16 = 720;
        public static final int OVERALYTEXT_STANDARD_X_9v189 = 720;
        public static final int OVERALYTEXT_STANDARD_X_9v195 = 720;
        public static final int OVERALYTEXT_STANDARD_X_9v205 = 720;
        
        public static final int OVERALYTEXT_STANDARD_Y_16v9 = 720;
        public static final int OVERALYTEXT_STANDARD_Y_189v9 = 720;
        public static final int OVERALYTEXT_STANDARD_Y_195v9 = 720;
        public static final int OVERALYTEXT_STANDARD_Y_205v9 = 720;
        public static final int OVERALYTEXT_STANDARD_Y_1v1 = 720;
        public static final int OVERALYTEXT_STANDARD_Y_1v2 = 1440;
        public static final int OVERALYTEXT_STANDARD_Y_2v1 = 720;
        
        /**
         * Portrait heights reuse the landscape widths 1280, 1512, 1560 and 1640, while the width
         * stays 720.
         */
        public static final int OVERALYTEXT_STANDARD_Y_9v16 = 1280;
        public static final int OVERALYTEXT_STANDARD_Y_9v189 = 1512;
        public static final int OVERALYTEXT_STANDARD_Y_9v195 = 1560;
        public static final int OVERALYTEXT_STANDARD_Y_9v205 = 1640;
 
        public static final int TITLE_SIGNATURE_CORRECTION_SPACE = 20;
        public static final int SIGNATURE_X_COORDINATES_MARGIN = 50;
        public static final int SIGNATURE_Y_COORDINATES_MARGIN = 45;
        public static final int SIGNATURE_X_COORDINATES_MARGIN_TABLET = 45;
        public static final int SIGNATURE_Y_COORDINATES_MARGIN_TABLET = 36;

        /**
         * For 16v9, 189v9, 195v9, 205v9, 1v1, 1v2 and every portrait ratio, the title width cap
         * equals the standard canvas width of that ratio.
         */
        public static final int OPENINGTITLE_MAX_VIEW_WIDTH_16v9 = 1280;
        public static final int OPENINGTITLE_MAX_VIEW_WIDTH_189v9 = 1512;
        public static final int OPENINGTITLE_MAX_VIEW_WIDTH_195v9 = 1560;
        public static final int OPENINGTITLE_MAX_VIEW_WIDTH_205v9 = 1640;
        
        public static final int OPENINGTITLE_MAX_VIEW_WIDTH_1v1 = 720;
        public static final int OPENINGTITLE_MAX_VIEW_WIDTH_1v2 = 720;
        public static final int OPENINGTITLE_MAX_VIEW_WIDTH_2v1 = 1280;
        
        public static final int OPENINGTITLE_MAX_VIEW_WIDTH_9v16 = 720;
        public static final int OPENINGTITLE_MAX_VIEW_WIDTH_9v189 = 720;
        public static final int OPENINGTITLE_MAX_VIEW_WIDTH_9v195 = 720;
        public static final int OPENINGTITLE_MAX_VIEW_WIDTH_9v205 = 720;
        
        public static final int OPENINGTITLE_SHOW_DURATION = 3000;
        public static final int OPENINGTITLE_FONT_SIZE = 65;

        public static final String SIGNATURE = "SIGNATURE";
        public static final String TITLE = "TITLE";

        /**
         * Each signature width cap is the opening-title cap for the same ratio minus 50, the value
         * of SIGNATURE_X_COORDINATES_MARGIN. For example, 1280 − 50 = 1230, 1512 − 50 = 1462 and
         * 720 − 50 = 670.
         */
        public static final int SIGNATURE_MAX_VIEW_WIDTH_16v9 = 1230;
        public static final int SIGNATURE_MAX_VIEW_WIDTH_189v9 = 1462;
        public static final int SIGNATURE_MAX_VIEW_WIDTH_195v9 = 1510;
        public static final int SIGNATURE_MAX_VIEW_WIDTH_205v9 = 1590;
        
        public static final int SIGNATURE_MAX_VIEW_WIDTH_1v1 = 670;
        public static final int SIGNATURE_MAX_VIEW_WIDTH_1v2 = 670;
        public static final int SIGNATURE_MAX_VIEW_WIDTH_2v1 = 1230;
        
        public static final int SIGNATURE_MAX_VIEW_WIDTH_9v16 = 670;
        public static final int SIGNATURE_MAX_VIEW_WIDTH_9v189 = 670;
        public static final int SIGNATURE_MAX_VIEW_WIDTH_9v195 = 670;
        public static final int SIGNATURE_MAX_VIEW_WIDTH_9v205 = 670;
        
        public static final int SIGNATURE_FONT_SIZE = 35;

        public static final String LG_MUSIC_PACKAGE = "com.lge.music";
        public static final String LG_MUSIC_CLASS_NAME = "com.lge.music.MusicPicker";

        public static final String LG_MUSIC_PICKER_PACKAGE = "com.lge.musicpicker";
        public static final String LG_MUSIC_PICKER_CLASS_NAME = "com.lge.musicpicker.MusicPicker";
        public static final int CUSTOM_BGM_MAX_COUNT = 15;
        public static final long SCROLL_DELAY = 500;

        public static final String IS_CLIP_EDITED = "isClipEdited";
        public static final String GALLERY_BGM_PATH = "bgm_path";
        public static final String IS_RATIO_LAND = "is_ratio_land";
    }

    /**
     * BGM_TYPE_NONE is 0 and every other type is a distinct negative value from -1 to -5.
     */
    public class BGMSelectionValue {
        public final static int BGM_TYPE_NONE = 0;
        public final static int BGM_TYPE_DONWLOAD = -1;
        public final static int BGM_TYPE_THEME_BGM = -2;
        public final static int BGM_TYPE_MY_BGM = -3;
        public final static int BGM_TYPE_RECOMMEND = -4;

        public final static int BGM_TYPE_SLOMO_MUSIC = -5;

        public final static String BGM_ORIGINAL_DATA = "bgm_original_data";
        public final static String BGM_SELECTED_DATA = "bgm_selected_data";

        public static final String PROJECT_TIME = "project_time";

        public static final String MY_BGM_LIST = "my_bgm_list";
        public static final String DOWNLOAD_BGM_LIST = "download_bgm_list";
        public static final String CHECKED_BGM_LIST = "checked_bgm_list";

        public static final String SLOMO_MUSIC_PATH = "slomo_music";
        public static final String SLOMO_DEFAULT_BGM_NAME = "My Life.mp3";
    }

    public class TextEffectSelectionValue {
        public final static int TEXTEFFECT_TYPE_NONE = 0;
        public final static int TEXTEFFECT_TYPE_DOWNLOAD = 1;
        public final static int TEXTEFFECT_TYPE_THEME_FONT = 2;
        public final static int TEXTEFFECT_TYPE_RECOMMEND = 4;

        public static final String TEXTEFFECT_DATA = "texteffect_data";

        public static final String TEXTEFFECT_ORIGINAL_DATA = "text_effect_original";
        public static final String TEXTEFFECT_SELECTED_DATA = "text_effect_selected";
        public static final String CHECKED_TEXTEFFECT_LIST = "checked_texteffect_list";
    }

    public class ThemeSelectionValue {
        public static final String SELECTED_THEME_ITEM = "selected_theme_item";
        public final static String THEME_BASE_ASSETID = "theme_base_asset_id";
        public final static String THEME_MODE_BUNDLE_KEY = "theme_mode_bundle_key";
        public final static String THEME_BUNDLE_KEY_TRIPLE_SELECTED_EFFECT_ID = "theme_triple_selected_tripleid";
        public final static String THEME_BUNDLE_KEY_TRIPLE_ORIGINAL_VIDEO_PATH = "theme_triple_original_video_path";
        public final static String THEME_BUNDLE_KEY_CURRENT_THEME_VIEW = "theme_current_theme_view";
        public final static String THEME_BUNDLE_KEY_CONTENT_PATH = "theme_bundle_key_content_path";
        public final static String THEME_BUNDLE_KEY_THEME_DELETE_LIST = "theme_current_theme_delete_list";
        public final static String THEME_ACTIVITY_STARTED_BUNDLE_KEY = "theme_activity_started_bundle_key";
    }

    public class EncodingValue {
        public static final String ENCODING_NOTIFICATION_CHANNEL_ID = "vs_notification_channel_id";
        public static final String ENCODING_NOTI_TITLE_ONGOING = "title_ongoing";
        public static final String ENCODING_NOTI_TITLE_DONE = "title_done";
        public static final String ENCODING_NOTI_TITLE_CANCELED = "title_canceled";
        public static final String ENCODING_NOTI_ACTION = "com.lge.videostudio";
        public static final String ENCODING_NOTI_ACTION_FULL = "com.lge.videostudio.full_edit";
        public static final String ENCODING_TASK_ID = "taskId";

        public static final String ENCODING_FILE_EXTENSION = ".mp4";

        public static final String SAVE_FOLDER_NAME = "Quick Video Editor";
        public static final String SAVE_FOLDER_NAME_FOR_MEMORIES = "Memories";

        /**
         * 6,291,456 = 6 × 1024 × 1024, the same as ResolutionValue.RESOLUTION_HD_BITRATE. The
         * triple-shot rate is three times that, 18,874,368, which the inline note calls 18M.
         */
        public final static int ENCODING_BITRATE = 6291456;
        public final static int ENCODING_BITRATE_FOR_TRIPLESHOT = 6291456 * 3;	//18M
        /**
         * The maximum encoding width and height equal ResolutionValue.RESOLUTION_FHD_WIDTH and
         * RESOLUTION_FHD_HEIGHT.
         */
        public final static int ENCODING_MAX_WIDTH = 1920;
        public final static int ENCODING_MAX_HEIGHT = 1080;

        /**
         * 12,582,912 = 12 × 1024 × 1024 and 17,825,792 = 17 × 1024 × 1024. These match
         * RESOLUTION_FHD_BITRATE and RESOLUTION_UHD_BITRATE respectively.
         */
        public static final int MAX_BITRATE_UNDER_FHD = 12582912;
        public static final int MAX_BITRATE_OVER_FHD = 17825792;

        /**
         * Three stop reasons numbered 0 to 2, with 0 meaning none.
         */
        public final static int ENCODING_STOP_NONE = 0;
        public final static int ENCODING_STOP_USER = 1;
        public final static int ENCODING_STOP_VT = 2;

        /**
         * The normal mode is 0 and the three highlight modes are 3, 4 and 5, in the same order as
         * HighlightValue's 15, 30 and 60 second durations.
         */
        public final static int ENCODING_MODE_NORMAL = 0;
        public final static int ENCODING_MODE_HIGHLIGHT_15 = 3;
        public final static int ENCODING_MODE_HIGHLIGHT_30 = 4;
        public final static int ENCODING_MODE_HIGHLIGHT_60 = 5;

        /**
         * 10 × 1024 × 1024 = 10,485,760, computed in int and widened to long.
         */
        public final static long STORAGE_EXTRA_SPACE = 10 * 1024 * 1024; // 10MB

        /**
         * 4 × 1024³ = 4,294,967,296, which exceeds the int maximum of 2,147,483,647. The L
         * suffixes keep every multiplication in long; with plain int literals the product would
         * wrap to 0.
         */
        public static final long MAX_LIMIT_EXTERNAL_STORAGE_SAVE_SIZE = 4L * 1024L * 1024L * 1024L;

        /**
         * Three storage-full states, numbered 0 to 2.
         */
        public final static int STORAGE_FULL_INTERNAL = 0;
        public final static int STORAGE_FULL_SECONDARY_EXISTS = 1;
        public final static int STORAGE_FULL_ALL = 2;
        /**
         * 3f / 7f ≈ 0.4286. Float operands are required here, because 3 / 7 in int arithmetic is
         * 0.
         */
        public static final float ENCODING_PANORAMA_LIMIT = 3f / 7f;

        /**
         * A cache folder name plus two cache file names that end in the same ".mp4" as
         * ENCODING_FILE_EXTENSION.
         */
        public final static String CACHE_FILE_DIRECTORY = "TEMP_CENTER";
        public final static String CACHE_FILE_NAME = "temp.mp4";
        public final static String CACHE_FILE_NAME2 = "temp2.mp4";

        public final static int RETRY_ENCODING_DELAY_TIME = 500;

        public final static int CACHE_ENCODING_PADDING_MB = 100;

        /**
         * The bitrate modes are held as the strings "0", "1" and "2", so they equal string values,
         * never ints.
         */
        public static final String BITRATE_MODE_CQ = "0";
        public static final String BITRATE_MODE_VBR = "1";
        public static final String BITRATE_MODE_CBR = "2";

        public final static long PROGRESS_DELAY_DIALOG = 100;
        public final static long PROGRESS_DELAY_NOTI = 1200;

        public static final String CNAS_STORAGE_PATH = "/storage/cnas";
    }

    public class EngineSetValue {
        /**
         * 241 is one above EtcValue.FPS_240, so a strict less-than test against it accepts 240 and
         * rejects anything higher.
         */
        public final static int MAX_FPS = 241;

        /**
         * 3840 × 2160 = 8,294,400 pixels, the same as EtcValue.UHD_RESOLUTION.
         */
        public final static int MAX_RESOLUTION = 3840 * 2160;
        public final static int MAX_DECODER_COUNT = 4;
    }

    /**
     * Resolution ids: 0 is original, and 1 to 4 go from UHD down to SD.
     */
    public class ResolutionValue {
        public final static int RESOLUTION_ORIGINAL = 0;

        public final static int RESOLUTION_UHD = 1;
        public final static int RESOLUTION_UHD_WIDTH = 3840;
        public final static int RESOLUTION_UHD_HEIGHT = 2160;
        /**
         * 17 × 1024 × 1024 = 17,825,792. FHD below is 12,582,912, HD is 6,291,456 and SD is
         * 2,097,152.
         */
        public final static int RESOLUTION_UHD_BITRATE = 17 * 1024 * 1024;

        public final static int RESOLUTION_FHD = 2;
        public final static int RESOLUTION_FHD_WIDTH = 1920;
        public final static int RESOLUTION_FHD_HEIGHT = 1080;
        public final static int RESOLUTION_FHD_BITRATE = 12 * 1024 * 1024;
        /**
         * Pixel sizes are width × height: 1920 × 1080 = 2,073,600, 1280 × 720 = 921,600 and 720 ×
         * 480 = 345,600.
         */
        public final static int RESOLUTION_FHD_PIXEL_SIZE = 1920 * 1080;

        public final static int RESOLUTION_HD = 3;
        public final static int RESOLUTION_HD_WIDTH = 1280;
        public final static int RESOLUTION_HD_HEIGHT = 720;
        public final static int RESOLUTION_HD_BITRATE = 6 * 1024 * 1024;
        public final static int RESOLUTION_HD_PIXEL_SIZE = 1280 * 720;

        public final static int RESOLUTION_SD = 4;
        public final static int RESOLUTION_SD_WIDTH = 720;
        public final static int RESOLUTION_SD_HEIGHT = 480;
        public final static int RESOLUTION_SD_BITRATE = 2 * 1024 * 1024;
        public final static int RESOLUTION_SD_PIXEL_SIZE = 720 * 480;

        /**
         * 128 × 1024 = 131,072, as the inline note says.
         */
        public final static int AUDIO_BITRATE_FOR_NEX_ENGINE = 128 * 1024;// 128k

        /**
         * 4320, twice RESOLUTION_UHD_HEIGHT (2160).
         */
        public static final int RESOLUTION_8K_HEIGHT = 4320;
    }

    public class MakeVideoValue {
        public static final String EXTRA_MAKE_VIDEO_URI_DATA_ARRAYLIST = "photo_data_arraylist";
        public static final String KEY_FOR_ITEM_ARRAYLIST = "photo_item_data_arraylist";
        public static final String KEY_FOR_CHECKED_ITEM_COUNT = "photo_checked_item_count";

        /**
         * At most 50 photos at 3000 ms each give 50 × 3000 = 150,000 ms, or 2.5 minutes, and at
         * least one photo is needed.
         */
        public static final int MAKE_VIDEO_MAX_PHOTO_NUM = 50;
        public static final int MAKE_VIDEO_MIN_PHOTO_NUM = 1;
        /**
         * The same value as VEConstants.IMAGE_DURATION.
         */
        public static final int MAKE_VIDEO_CLIP_DURATION = 3000/*msec*/;

        public static final float MAKE_VIDEO_PHOTO_SELECT_SCALE = 0.8f;
    }

    public static final int MIN_BATTERY_LEVEL = 5;

    /**
     * The thumbnail expand animation takes 150; the thumbnail change and clean-view animations
     * take 300 each.
     */
    public static final int THUMBNAIL_EXPAND_ANIMATION_DURATION = 150;
    public static final int THUMBNAIL_CHANGE_ANIMATION_DURATION = 300;
    public static final int CLEANVIEW_ANIM_DURATION = 300;

    /**
     * THEMES_ID, THEMENAMES and THEMEICON each have five entries and line up by index. Index 0 is
     * the none theme, whose icon slot holds -1 instead of a drawable id.
     */
    public static final String[] THEMES_ID = {"com.lge.theme.none",
            "com.lge.theme.family", "com.lge.theme.love", "com.lge.theme.oldfilm", "com.lge.theme.sports"};
    public static final String[] THEMENAMES = {"None", "Dreamy", "Glow", "Vintage", "Drama"};
    public static final int[] THEMEICON = {-1,
            R.drawable.img_vs_theme_dreamy, R.drawable.img_vs_theme_glow, R.drawable.img_vs_theme_vintage, R.drawable.img_vs_theme_drama };
    /**
     * Has four entries and none for the none theme. The family, love, oldfilm and sports parts
     * follow THEMES_ID indices 1 to 4, so index i here pairs with index i + 1 there.
     */
    public static final String[] DEFAULT_ASSET_ID = {"lge_preload_family", "lge_preload_love", "lge_preload_oldfilm", "lge_preload_sports"};

    public final static String DEFAULT_THEME_PREFIX = "com.lanlaza.lge.template";
    public final static String DEFAULT_FONT_PREFIX = "builtin.font";

    /**
     * Equals THEMES_ID[0].
     */
    public final static String DEFAULT_NONE_THEME = "com.lge.theme.none";
    /**
     * All four font ids start with DEFAULT_FONT_PREFIX followed by ".lgtheme" and a digit from 1
     * to 4.
     */
    public final static String[] DEFAULT_FONT_LIST = {"builtin.font.lgtheme1", "builtin.font.lgtheme2",
    "builtin.font.lgtheme3", "builtin.font.lgtheme4"};

    /**
     * Two theme view states: 0 for delete and 1 for normal.
     */
    public static final int THEME_DELETE_VIEW = 0;
    public static final int THEME_NORMAL_VIEW = 1;

    public static final int FREEFORM_MIN_SIZE_IN_DP = 360;

    /**
     * Direction selectors, with 0 for width and 1 for height.
     */
    public static final int DIR_WIDTH = 0;
    public static final int DIR_HEIGHT = 1;

    public class DonwloadAssetIntentKey {
        public static final String BGM_DELETED_LIST_KEY = "bgm_download_list";
        public static final String TEXTEFFECT_DELETED_LIST_KEY = "texteffect_download_list";

        public static final String BGM_DELETED_BUNDLE_EXTRA_KEY = "bgm_delete_list_extra";
        public static final String TEXTEFFECT_DELETED_BUNDLE_EXTRA_KEY = "texteffect_delete_list_extra";
    }

    /**
     * Storage read and write permissions from the Android manifest set. Apps targeting API level
     * 23 or later must request these at runtime rather than receive them at install.
     */
    public static final String[] UI_REQUIRED_PERMISSIONS = {
            /** Permissions needed from the start of UI */
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
}
