/*
 * Gathers app-wide constants, including a permission list, a device flag, intent extra and bundle
 * keys, trim, encoding and result codes, grouped into nested classes. Every field is static final.
 * The primitive and String ones are compile-time constants copied into the code that uses them.
 * UI_REQUIRED_PERMISSIONS and IS_DEVICE_TABLET are instead computed when VEConstants is first
 * initialized. Changing a constant therefore means recompiling the code that uses it.
 */
package com.lge.videostudio.videostudiointernal.iface;

import android.Manifest;
import android.os.SystemProperties;

public class VEConstants {
    public static final String TAG = "VEEditData";
    /**
     * The 1024L operand makes the product a long: 2048 * 1024 = 2,097,152 kilobytes, which is 2
     * GiB.
     */
    public static final long MAX_EDITING_SIZE_KBYTE = 2048 * 1024L;
    /**
     * Holds the read and write external-storage permissions together in one array.
     */
    public static final String[] UI_REQUIRED_PERMISSIONS = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Read once when the class is initialized, so the value stays fixed for the life of the
     * process. It is true only when the property is exactly "tablet".
     */
    public static final boolean IS_DEVICE_TABLET =
            SystemProperties.get("ro.build.characteristics").equals("tablet");

    public static final int MAKE_NEW_NAME_MAX_COUNT = 999;
    public static final String LGU_CNAS_VOLUME_NAME = "cnas";
    public static final float PREVIEW_HANDLER_START_POINT_INIT = 0.15f;
    public static final int MIN_BATTERY_LEVEL = 5;
    public static final int STYLE_MAX_COUNT = 5;

    /**
     * MODE_TRIM and CANCEL_TRIM are both 0 and CANCEL_ACTIVITY is 1. A value can only be told
     * apart within its own group.
     */
    public static final int MODE_TRIM = 0;
    public static final int CANCEL_TRIM = 0;
    public static final int CANCEL_ACTIVITY  = 1;

    public static final String EDIT_ALL = "edit_all";
    public static final String IS_SECURECAMERA = "is_secure_camera";
    public static final String STYLE_ONLY_RESULT = "style_only_result";
    public static final String STYLE_ONLY_NOTSAVED = "fail";
    public static final String SAVE_PATH = "save_path";
    public static final String SAVE_PATH_GALLERY = "save_path_gallery";

    // Value
    public static final int TRIM_CLEANVIEW_ANIM_DURATION = 300;
    /**
     * The change animation lasts 300, twice the 150 of the expand animation.
     */
    public static final int THUMBNAIL_CHANGE_ANIMATION_DURATION = 300;
    public static final int THUMBNAIL_EXPAND_ANIMATION_DURATION = 150;

    // value for package(intent)
    public class RequestIntentExtra {
        /**
         * The nested classes are not static, but their members are static constants, so they are
         * read through the class name and no instance is needed.
         */
        public static final String INTENT_EXTRA_KEY_OUTPUT_FILE_FORMAT = "com.lge.videostudio.intent.extra.output_file_format";
        public static final String INTENT_EXTRA_KEY_OUTPUT_SIZE_LIMIT = "com.lge.videostudio.intent.extra.output_size_limit";
        public static final String INTENT_EXTRA_KEY_OUTPUT_DURATION_LIMIT = "com.lge.videostudio.intent.extra.output_duration_limit";
        public static final String INTENT_EXTRA_KEY_OUTPUT_RESOLUTION = "com.lge.videostudio.intent.extra.output_video_resolution";
        public static final String INTENT_EXTRA_KEY_OUTPUT_DEFAULT_RESOLUTION = "com.lge.videostudio.intent.extra.default_resize_resolution";
        public static final String INTENT_EXTRA_KEY_OUTPUT_AUDIO_CODEC = "com.lge.videostudio.intent.extra.output_audio_codec";
        public static final String INTENT_EXTRA_KEY_REQUEST_SIZE_LIMIT_ERR_RESULT ="com.lge.mms.intent.extra.needResult_on_failureBySizeLimit";

    }

    // value for Trim Engine
    public class TrimValue {
        /**
         * The five init values that follow are all -1. This sits below any non-negative time, so a
         * field still holding it can be told apart from a set value.
         */
        public static final int TRIM_REVERT_DELAY_MILLIS = 100;
        public static final int TRIM_PLAY_INIT_VALUE = -1;
        public static final int TRIM_START_INIT_VALUE = -1;
        public static final int TRIM_TOTAL_TIME_INIT_VALUE = -1;
        public static final int TRIM_PROJECT_TIME_INIT_VALUE = -1;
        public static final int TRIM_END_INIT_VALUE = -1;
        /**
         * Note the order: CLIP_EDITED is 0 and CLIP_UNEDITED is 1, both stored as bytes.
         */
        public static final byte CLIP_EDITED = 0;
        public static final byte CLIP_UNEDITED = 1;

        /**
         * The speed values are indexes from 0 to 5, not multipliers. For example, SPEED_DOUBLE is
         * 4 and SPEED_HALF is 3.
         */
        public static final int SPEED_NORMAL = 0;
        public static final int SPEED_EIGHTH = 1;
        public static final int SPEED_QUARTER = 2;
        public static final int SPEED_HALF = 3;
        public static final int SPEED_DOUBLE = 4;
        public static final int SPEED_QUAD = 5;
        public static final int TRIM_TIME_LIMITATION = 1000;
        public static final int FOCUSED_TRIM_SEEKBAR = 0;
        /**
         * VEThumbnailHolder uses 30 only in landscape on a normal-size screen, and 17 in every
         * other case.
         */
        public static final int THUMBNAIL_NUM_LANDSCAPE = 30;
        public static final int THUMBNAIL_NUM_PORTRAIT = 17;
        public static final float SEEK_IFRAME_DIFF_LEVEL = 20f;  // miliseconds

        public static final int THUMBNAIL_LOADING_PADDING_MILLS = 2000;
    }

    public class EtcValue {
        /**
         * 5 * 1024 * 1024 is evaluated as an int, giving 5,242,880, and then widened to long.
         */
        public static final long MINIMUN_STORAGE_LIMIT = 5 * 1024 * 1024;
        public static final String BUNDLE_KEY_CURRENT_MODE = "current_mode";
        public static final String BUNDLE_KEY_EDITDATA = "EditData";
        public static final String BUNDLE_KEY_IS_TRIMMING = "is_trimming";
        public static final String BUNDLE_KEY_DATAMANAGER = "dataManager";
        public static final String BUNDLE_KEY_FINISH_INITIALIZE = "FinishInit";
        public static final String BUNDLE_KEY_RESOLUTION_SELECTED_INDEX = "resolution_selected_index";
        public static final String BUNDLE_KEY_SAVE_PATH = "save_path";
        public static final String BUNDLE_KEY_RESULT_PATH = "result_path";
        public static final String BUNDLE_KEY_RESULT_URI = "result_uri";
        public static final String BUNDLE_KEY_EDIT_PATH = "edit_path";
        public static final String BUNDLE_KEY_EDIT_ORIGINAL_URI = "edit_uri";
        public static final String BUNDLE_KEY_ISACTIVITYSTOPPED = "isActivityStopped";
        public static final String BUNDLE_KEY_BUBBLE_THUMB = "bubble_thumb";
        /**
         * 1920 * 1080 = 2,073,600 pixels, the same as ENCODING_MAX_WIDTH times
         * ENCODING_MAX_HEIGHT.
         */
        public static final int FHD_RESOLUTION = 1920*1080;
        public static final int FPS_INIT_VALUE = 0;
        public static final int FPS_15 = 15;
        public static final int FPS_30 = 30;
        public static final int FPS_60 = 60;
        public static final int FPS_120 = 120;
        public static final int EXPANDED_THUMBNAIL_TIME = 10000;
        public static final int SET_FULLSCREEN_DELAY_MILLS = 300;
        public static final int SEC_TO_MILLS = 1000;
        public static final int BYTE_UNIT = 1024;
        /**
         * 2 * 1000 = 2000 milliseconds, that is, two seconds at SEC_TO_MILLS.
         */
        public static final int VIDEO_DURATION_MIN_LIMITATION = 2*1000;
    }

    // value for gallery view encoder
    public class EncodingValue {
        public static final String ENCODING_NOTI_ACTION = "com.lge.videostudio";
        public static final String ENCODING_TASK_ID = "taskId";
        public static final String ENCODING_NOTI_TITLE_ONGOING = "title_ongoing";
        public static final String ENCODING_NOTI_TITLE_CANCELED = "title_canceled";
        public static final String ENCODING_NOTI_TITLE_DONE = "title_done";
        public static final String ENCODING_NOTIFICATION_CHANNEL_ID = "vs_notification_channel_id";

        /**
         * The three stop codes are 0, 1 and 2, and 0 is the no-stop value.
         */
        public static final int ENCODING_STOP_NONE = 0;
        public static final int ENCODING_STOP_USER = 1;
        public static final int ENCODING_STOP_VT = 2;

        public static final int CACHE_ENCODING_PADDING_MB = 100;
        public static final String SAVE_FOLDER_NAME = "VideoStudio";
        public static final String CACHE_FILE_NAME = "temp1.mp4";
        public static final String CACHE_FILE_NAME2 = "temp2.mp4";
        public static final int RETRY_ENCODING_DELAY_TIME = 500;

        public static final long PROGRESS_DELAY_DIALOG  = 100;  // For progress value
        public static final long PROGRESS_DELAY_NOTI    = 1200; // For progress value
        /**
         * 10 * 1024 * 1024 is evaluated as an int, giving 10,485,760 bytes, and then widened to
         * long.
         */
        public static final long STORAGE_EXTRA_SPACE = 10 * 1024 * 1024; // 10MB

        // Internal storage was not full enough to save the file
        public static final int STORAGE_FULL_INTERNAL         = 0x00000000;
        // SD card exist and was not full enough to save the file
        public static final int STORAGE_FULL_SECONDARY_EXISTS = 0x00000001;
        // SD card does not exist
        public static final int STORAGE_FULL_ALL              = 0x00000002;

        //Output video format
        public static final int OUTPUT_FORMAT_3GP               = 1;
        public static final int OUTPUT_FORMAT_MP4               = 2;

        //Code for output video codec
        public static final int OUTPUT_VIDEO_CODEC_MPEG4        = 3;   // MPEG-4 ASP

        //Code for output audio codec
        public static final int OUTPUT_AUDIO_ENCODER_AMR_NB     = 1;  // AMR narrow band
        public static final int OUTPUT_AUDIO_ENCODER_AMR_WB     = 2;  // AMR wide band
        public static final int OUTPUT_AUDIO_ENCODER_AAC        = 3;  // AAC-LC

        //Code for Output resolution
        public static final int OUTPUT_RESOLUTION_QCIF_WIDTH    = 176;
        /**
         * Each width pairs with the height below it: 176x144, 320x240 and 640x480. The VGA pair
         * covers 307,200 pixels.
         */
        public static final int OUTPUT_RESOLUTION_QCIF_HEIGHT   = 144;
        public static final int OUTPUT_RESOLUTION_QVGA_WIDTH    = 320;
        public static final int OUTPUT_RESOLUTION_QVGA_HEIGHT   = 240;
        public static final int OUTPUT_RESOLUTION_VGA_WIDTH     = 640;
        public static final int OUTPUT_RESOLUTION_VGA_HEIGHT    = 480;

        //Maximum bitrate for different resolutions
        public static final int MAX_BITRATE_UNDER_FHD = 12000000;
        public static final int MAX_BITRATE_OVER_FHD = 17000000;

        //Maximum supported resolution
        public static final int ENCODING_MAX_WIDTH = 1920;
        public static final int ENCODING_MAX_HEIGHT = 1080;

        // Maximum bitrates in bytes per second
        public static final double OUTPUT_VIDEO_BITRATE_MAX_BYTE_QCIF   = 128000 / 8;
        /**
         * Each division is done in int before being widened to double. Every numerator is a
         * multiple of 8, so nothing is lost: QCIF is 16000, QVGA 32000, VGA 64000, AAC 12250 and
         * AMR 1600.
         */
        public static final double OUTPUT_VIDEO_BITRATE_MAX_BYTE_QVGA   = 256000 / 8;
        public static final double OUTPUT_VIDEO_BITRATE_MAX_BYTE_VGA    = 512000 / 8;

        public static final double OUTPUT_AUDIO_BITRATE_MAX_BYTE_AAC    = 98000 / 8;
        public static final double OUTPUT_AUDIO_BITRATE_MAX_BYTE_AMR    = 12800    / 8;

        public static final long OUTPUT_FILE_DURATION_MINIMUM = 1000;
        public static final long OUTPUT_FILE_SIZE_MINIMUM = 100 * 1024;

        public static final int OUTPUT_AUDIO_SAMPLERATE_AAC = 44100;
        public static final int OUTPUT_AUDIO_SAMPLERATE_AMR = 8000;
        /**
         * 10 * 1024 = 10,240 and 15 * 1024 = 15,360, so the size limit offset is 5,120 larger than
         * the trailer offset.
         */
        public static final int OUTPUT_FILE_TRAILER_OFFSET          = (10 * 1024);
        public static final int OUTPUT_FILE_SIZE_LIMIT_OFFSET       = (15 * 1024);
        /**
         * 6,291,456 equals 6 * 1024 * 1024.
         */
        public static final int ENCODING_BITRATE = 6291456;
        /**
         * The two modes are 0 and 2; no constant here uses 1.
         */
        public static final int ENCODING_MODE_NORMAL  = 0;
        public static final int ENCODING_MODE_LIMIT   = 2;
        /**
         * The cast makes this a float division, giving about 0.42857. Without it, 3 / 7 in int
         * would be 0.
         */
        public static final float ENCODING_PANORAMA_LIMIT   = (3 / (float)7);
    }

    public class ResultCode {
        /**
         * SUCCESS is 0 and every error code below is negative, so the sign alone separates a
         * failure from success.
         */
        public static final int SUCCESS = 0;

        public static final int ERR_CLIP_NOT_SUPPORT            = -1;
        public static final int ERR_CLIP_MIN_DURATION           = -2;
        public static final int ERR_CLIP_MAX_SIZE               = -3;
        public static final int ERR_PLAYING_UHD                 = -4;
        public static final int ERR_ATTACHMENT_SIZE_EXCEEDED    = -100;
    }

    public class EngineErrCode {
        public static final int HW_RESOURCE_FULL = 0x00000055;
        public static final int BUSY_THUMBNAIL = 0x0000001d;
    }
}
