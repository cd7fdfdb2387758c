/*
 * Declares the clip operations the editor layer exposes over an SDK nexClip: effects and
 * transitions, duration, speed, audio, trim, timing within the project, thumbnails and media
 * properties. getNativeClip gives the underlying SDK clip, and duplicateClip returns another clip
 * through this same interface. The two void thumbnail loaders deliver their results only through
 * listener callbacks that carry event codes, while getVideoClipIDR2YOnlyThumbnails also returns an
 * int.
 */
package com.lge.videostudio.midlayer.lgvideoeditorinterface;

import android.graphics.Bitmap;

import com.lanlaza.nexeditorsdk.nexClip;

/**
 * LG Video Editor Clip Interface
 *
 */
public interface LGVideoEditorClipInterface {

    // PUBLIC METHODS
    String getEffect();

    String getTransitionEffect();

    void setEffect(String effect);

    void clearEffect();

    void setTransitionEffect(String effect);

    void setDuration(int duration);

    int getDuration();

    void setSpeed(int speed);

    int getSpeed();

    void setAudioOnOff(boolean enabled);

    boolean getAudioOnOff();

    int getTrimStartTime();

    int getTrimEndTime();

    int getImageClipDuration();

    void setImageClipDuration(int duration);

    int getTotalTime();

    int getClipType();

    String getClipPath();

    boolean hasVideo();

    boolean hasAudio();

    int getProjectStartTime();

    int getProjectEndTime();

    void setMainThumbnail(Bitmap thumbnail);

    Bitmap getMainThumbnail();

    Bitmap getMainThumbnail(float targetWidth, float targetHeight);

    Bitmap getVideoClipTimeLineThumbnail(int width, int height, boolean fastobt, boolean useIDR);

    void setRotateDegree(int deg);

    nexClip getNativeClip();

    LGVideoEditorClipInterface duplicateClip();

    /**
     * Takes a start and an end time; getTrimStartTime and getTrimEndTime read the values back.
     */
    void setTrim(int stime, int etime);

    int[] getVideoClipTimeLineOfThumbnail();

    void setVideoClipThumbnailSize(int width, int height);

    void loadVideoClipThumbnails(LGVideoEditorOnLoadVideoClipThumbnailListenerInterface listener);

    /**
     * Thumbnails arrive through the listener one bitmap at a time, tagged with the EVENT codes
     * from that listener interface.
     */
    void getVideoClipDetailThumbnails(int count, int width, int height, int libidx, int preloaderlen, boolean usecache, LGVideoEditorOnGetDetailThumbnailsListenerInterface listener);

    int getVideoClipIDR2YOnlyThumbnails(int width, int height, int type, int qlevel, int lastidx, LGVideoEditorOnGetVideoClipIDR2YOnlyThumbnailsListenerInterface listener);

    int[] getSeekPointsSync();
    int getSeekPointInterval();

    int getRotateInMeta();

    int getAudioBitrate();

    int getFPS();

    int getHeight();

    int getVideoBitrate();

    int getWidth();
}
