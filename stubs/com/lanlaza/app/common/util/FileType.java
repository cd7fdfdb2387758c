package com.lanlaza.app.common.util;

import java.util.Locale;

/**
 * Stand-in for the engine's file type table: tells image and video files by their extension.
 */
public enum FileType {
    JPEG(true, false, "jpg", "jpeg"),
    PNG(true, false, "png"),
    WEBP(true, false, "webp"),
    BMP(true, false, "bmp"),
    GIF(true, false, "gif"),
    MP4(false, true, "mp4", "m4v"),
    THREE_GP(false, true, "3gp", "3gpp"),
    MKV(false, true, "mkv"),
    WEBM(false, true, "webm"),
    UNKNOWN(false, false);

    private final boolean mImage;
    private final boolean mVideo;
    private final String[] mExtensions;

    FileType(boolean image, boolean video, String... extensions) {
        mImage = image;
        mVideo = video;
        mExtensions = extensions;
    }

    public static FileType fromFile(String path) {
        if (path != null) {
            int dot = path.lastIndexOf('.');
            if (dot >= 0) {
                String ext = path.substring(dot + 1).toLowerCase(Locale.US);
                for (FileType t : values()) {
                    for (String e : t.mExtensions) {
                        if (e.equals(ext)) return t;
                    }
                }
            }
        }
        return UNKNOWN;
    }

    public boolean isImage() {
        return mImage;
    }

    public boolean isVideo() {
        return mVideo;
    }
}
