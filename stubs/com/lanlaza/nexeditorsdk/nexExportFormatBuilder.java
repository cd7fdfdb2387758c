/*
 * Records each setter's value in one nexExportFormat map under a fixed key; build returns that
 * same object, so later setter calls still change an already built format.
 */
package com.lanlaza.nexeditorsdk;

/** Stand-in for the builder of nexExportFormat: each setter records its value. */
public class nexExportFormatBuilder {
    private final nexExportFormat mFormat = new nexExportFormat();

    private nexExportFormatBuilder() {
    }

    public static nexExportFormatBuilder Builder() {
        return new nexExportFormatBuilder();
    }

    private nexExportFormatBuilder put(String key, Object value) {
        mFormat.mValues.put(key, value);
        return this;
    }

    public nexExportFormatBuilder setType(String type) { return put("type", type); }
    public nexExportFormatBuilder setVideoCodec(int codec) { return put("videoCodec", codec); }
    public nexExportFormatBuilder setVideoBitrate(int bitrate) { return put("videoBitrate", bitrate); }
    public nexExportFormatBuilder setVideoProfile(int profile) { return put("videoProfile", profile); }
    public nexExportFormatBuilder setVideoLevel(int level) { return put("videoLevel", level); }
    public nexExportFormatBuilder setVideoRotate(int rotate) { return put("videoRotate", rotate); }
    public nexExportFormatBuilder setVideoFPS(int fps) { return put("videoFPS", fps); }
    public nexExportFormatBuilder setWidth(int width) { return put("width", width); }
    public nexExportFormatBuilder setHeight(int height) { return put("height", height); }
    public nexExportFormatBuilder setAudioSampleRate(int rate) { return put("audioSampleRate", rate); }
    public nexExportFormatBuilder setMaxFileSize(long size) { return put("maxFileSize", size); }
    public nexExportFormatBuilder setPath(String path) { return put("path", path); }
    public nexExportFormatBuilder setQuality(int quality) { return put("quality", quality); }
    public nexExportFormatBuilder setTagID(int tagId) { return put("tagID", tagId); }

    public nexExportFormat build() {
        return mFormat;
    }
}
