/*
 * Holds saved collage state in public fields only, with no logic: a format version number, the
 * Config, and a layout of frames, each with left/top/right/bottom bounds, an ARGB color and source
 * flags. SourceOf describes one source by path, duration, original size, resource id and rotation.
 */
package com.lanlaza.collage.impl;

import com.lanlaza.collage.Config;

import java.util.List;

public class SaveDataFormat {

    public int nexSaveDataFormatVersion = 0;
    public Config config;

    public static class CollageLayoutOf {
        public List<FrameOf> frameOfList;
        public int sourceCount;
    }

    public static class FrameOf {
        public int ARGBColor;
        public boolean source;
        public int left;
        public int top;
        public int right;
        public int bottom;
        public int sourceType;
    }

    public CollageLayoutOf collageLayoutOf;

    public static class SourceOf {
        public int sourceType;
        public int contentType;
        public String path;
        public int duration;
        public int originalWidth;
        public int originalHeight;
        public int resId;
        public int rotate;
    }
}
