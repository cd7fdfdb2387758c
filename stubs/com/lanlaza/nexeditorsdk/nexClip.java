/*
 * Builds a clip from a probed file, keeps its edit state in fields and in the crop and video-edit
 * objects it owns, and answers thumbnail requests by posting one task to the main looper that
 * hands out every frame in a single loop. Each request records the static cancel counter when it
 * is made; cancelThumbnails raises it, so a request on any clip whose task has not yet reached a
 * given frame stops there with kEvent_UserCancel. Project length comes from the trim and a speed
 * percentage: a 10000 ms trim at speed 200 gives 10000*100/200 = 5000 ms, and a speed of 0 or less
 * leaves the trimmed length.
 */
package com.lanlaza.nexeditorsdk;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import standin.MediaFile;

/**
 * Stand-in for the engine's media clip. Its facts (type, durations, size, frame rate, bit rates,
 * rotation, seek points) are read from the file itself through standin.MediaFile; the edit state
 * (trim, speed, crop, effects, LUT, volume) is kept and feeds the project's timing and the export.
 * Thumbnails are plain frames (solid-colour bitmaps of the requested size): nothing is decoded.
 */
public class nexClip {

    public static final int kCLIP_TYPE_IMAGE = 1;
    public static final int kCLIP_TYPE_AUDIO = 3;
    public static final int kCLIP_TYPE_VIDEO = 4;

    private static final int DEFAULT_IMAGE_DURATION = 4000;
    private static final Handler sMain = new Handler(Looper.getMainLooper());
    private static int sCancelGeneration = 0;
    private static long sThumbnailDiskLimit = 0;

    private final String mPath;
    private MediaFile mInfo;
    int mClipType;
    private int mImageDuration = DEFAULT_IMAGE_DURATION;
    private boolean mAudioOn = true;
    private int mClipVolume = 100;
    private int mRotateDegree = 0;
    private Bitmap mMainThumbnail;
    private String mThumbTempDir;
    private int mCustomLUTA = 0;
    private int mCustomLUTPower = 100000;
    private nexColorEffect mColorEffect = nexColorEffect.NONE;
    private nexCrop mCrop;
    private nexClipEffect mClipEffect = new nexClipEffect();
    private nexTransitionEffect mTransitionEffect = new nexTransitionEffect();
    private nexVideoClipEdit mVideoClipEdit;
    int mProjectStartTime;
    int mProjectEndTime;

    /** A clip for the file; its facts are probed from the file (all zero when it can't be read). */
    public nexClip(String path) {
        mPath = path;
        mInfo = MediaFile.probe(path);
        init();
    }

    private nexClip(String path, MediaFile info) {
        mPath = path;
        mInfo = info;
        init();
    }

    private void init() {
        if (mInfo == null) {
            mClipType = 0;
        } else if (mInfo.isImage()) {
            mClipType = kCLIP_TYPE_IMAGE;
        } else if (mInfo.hasVideo()) {
            mClipType = kCLIP_TYPE_VIDEO;
        } else {
            mClipType = kCLIP_TYPE_AUDIO;
        }
        mCrop = new nexCrop(this);
        mVideoClipEdit = new nexVideoClipEdit(this);
    }

    /** Returns a clip for a readable video, audio or image file, else null. */
    public static nexClip getSupportedClip(String path, boolean useCache, int maxResolution) {
        MediaFile info = MediaFile.probe(path);
        if (info == null) {
            return null;
        }
        return new nexClip(path, info);
    }

    /** A copy with the same file and edit state. */
    public static nexClip dup(nexClip src) {
        if (src == null) {
            return null;
        }
        nexClip c = new nexClip(src.mPath, src.mInfo);
        c.copyEditsFrom(src);
        return c;
    }

    void copyEditsFrom(nexClip src) {
        mImageDuration = src.mImageDuration;
        mAudioOn = src.mAudioOn;
        mClipVolume = src.mClipVolume;
        mRotateDegree = src.mRotateDegree;
        mMainThumbnail = src.mMainThumbnail;
        mThumbTempDir = src.mThumbTempDir;
        mCustomLUTA = src.mCustomLUTA;
        mCustomLUTPower = src.mCustomLUTPower;
        mColorEffect = src.mColorEffect;
        mCrop.copyFrom(src.mCrop);
        mClipEffect.copyFrom(src.mClipEffect);
        mTransitionEffect.copyFrom(src.mTransitionEffect);
        mVideoClipEdit.copyFrom(src.mVideoClipEdit);
        mProjectStartTime = src.mProjectStartTime;
        mProjectEndTime = src.mProjectEndTime;
    }

    public String getPath() { return mPath; }

    public int getClipType() { return mClipType; }

    public boolean hasVideo() { return mInfo != null && mInfo.hasVideo(); }

    public boolean hasAudio() { return mInfo != null && mInfo.hasAudio(); }

    /** The source duration (ms); for images, the image clip duration. */
    public int getTotalTime() {
        if (mClipType == kCLIP_TYPE_IMAGE) {
            return mImageDuration;
        }
        return mInfo == null ? 0 : mInfo.getDurationMs();
    }

    public int getVideoDuration() { return mInfo == null ? 0 : mInfo.getVideoDurationMs(); }

    public int getAudioDuration() { return mInfo == null ? 0 : mInfo.getAudioDurationMs(); }

    public int getWidth() { return mInfo == null ? 0 : mInfo.getWidth(); }

    public int getHeight() { return mInfo == null ? 0 : mInfo.getHeight(); }

    public int getFramesPerSecond() { return mInfo == null ? 0 : Math.round(mInfo.getFps()); }

    public int getVideoBitrate() { return mInfo == null ? 0 : mInfo.getVideoBitrate(); }

    public int getAudioBitrate() { return mInfo == null ? 0 : mInfo.getAudioBitrate(); }

    public int getRotateInMeta() { return mInfo == null ? 0 : mInfo.getRotation(); }

    public String getVideoCodecType() {
        return mInfo == null ? null : mInfo.getVideoMime();
    }

    public void setRotateDegree(int degree) { mRotateDegree = degree; }

    /** Seek points (ms) from the video's sync samples. */
    public int[] getSeekPointsSync() {
        return mInfo == null ? new int[0] : mInfo.getSyncSampleTimesMs();
    }

    /** The largest gap (ms) between seek points, counting the clip's end. */
    public int getSeekPointInterval() {
        int[] points = getSeekPointsSync();
        if (points.length == 0) {
            return getVideoDuration();
        }
        int max = 0;
        for (int i = 1; i < points.length; i++) {
            max = Math.max(max, points[i] - points[i - 1]);
        }
        return Math.max(max, getVideoDuration() - points[points.length - 1]);
    }

    public void setImageClipDuration(int duration) { mImageDuration = duration; }

    public int getImageClipDuration() { return mImageDuration; }

    public void setAudioOnOff(boolean on) { mAudioOn = on; }

    public boolean getAudioOnOff() { return mAudioOn; }

    public boolean setClipVolume(int volume) {
        if (volume < 0 || volume > 200) {
            return false;
        }
        mClipVolume = volume;
        return true;
    }

    public void setThumbTempDir(String path) { mThumbTempDir = path; }

    public static void setVideoClipDetailThumbnailsDiskLimit(long limit) { sThumbnailDiskLimit = limit; }

    public void setCustomLUTA(int uid) { mCustomLUTA = uid; }

    int getCustomLUTA() { return mCustomLUTA; }

    public void setCustomLUTPower(int power) { mCustomLUTPower = power; }

    public void setColorEffect(nexColorEffect effect) { mColorEffect = effect; }

    public nexColorEffect getColorEffect() { return mColorEffect; }

    public nexCrop getCrop() { return mCrop; }

    public nexClipEffect getClipEffect() { return mClipEffect; }

    public nexTransitionEffect getTransitionEffect() { return mTransitionEffect; }

    public nexVideoClipEdit getVideoClipEdit() { return mVideoClipEdit; }

    public int getProjectStartTime() { return mProjectStartTime; }

    public int getProjectEndTime() { return mProjectEndTime; }

    /** Trim start in the source (ms). */
    int getTrimStart() {
        return mClipType == kCLIP_TYPE_IMAGE ? 0 : mVideoClipEdit.getStartTrimTime();
    }

    /** Trim end in the source (ms). */
    int getTrimEnd() {
        return mClipType == kCLIP_TYPE_IMAGE ? mImageDuration : mVideoClipEdit.getEndTrimTime();
    }

    /** Length on the project's time line: trimmed length scaled by speed; images their duration. */
    int getProjectDuration() {
        if (mClipType == kCLIP_TYPE_IMAGE) {
            return mImageDuration;
        }
        int speed = mVideoClipEdit.getSpeedControl();
        int len = getTrimEnd() - getTrimStart();
        return speed > 0 ? (int) ((long) len * 100 / speed) : len;
    }

    public void setMainThumbnail(Bitmap thumbnail) { mMainThumbnail = thumbnail; }

    /** The thumbnail set by setMainThumbnail, or a plain frame height x height*aspect scaled. */
    public Bitmap getMainThumbnail(float height, float scale) {
        if (mMainThumbnail != null) {
            return mMainThumbnail;
        }
        int h = Math.max(1, (int) (height * scale));
        int w = getHeight() > 0 ? Math.max(1, (int) ((long) h * getWidth() / getHeight())) : h;
        return plainFrame(w, h);
    }

    static Bitmap plainFrame(int width, int height) {
        Bitmap b = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.DKGRAY);
        return b;
    }

    private int[] timelineTimes() {
        int dur = getTotalTime();
        int n = Math.max(1, Math.min(10, dur / 1000));
        int[] t = new int[n];
        for (int i = 0; i < n; i++) {
            t[i] = (int) ((long) dur * i / n);
        }
        return t;
    }

    /** Times (ms) of the time-line thumbnails. */
    public int[] getVideoClipTimeLineOfThumbnail() { return timelineTimes(); }

    public Bitmap getVideoClipTimeLineThumbnail(int index, int time, boolean option1, boolean option2) {
        return getMainThumbnail(Math.max(1, getHeight() / 4), 1.0f);
    }

    /** Reports 0 (loaded) on the main looper. */
    public int loadVideoClipThumbnails(final OnLoadVideoClipThumbnailListener listener) {
        if (listener == null) {
            return -1;
        }
        sMain.post(() -> listener.onLoadThumbnailResult(mInfo != null ? 0 : -1));
        return 0;
    }

    /** Times between start and end (ms) at which maxCount thumbnails are taken. */
    private int[] thumbnailTimes(int startTime, int endTime, int maxCount) {
        int end = endTime > startTime ? endTime : Math.max(startTime, getTotalTime());
        int n = Math.max(1, maxCount);
        int[] times = new int[n];
        for (int i = 0; i < n; i++) {
            times[i] = n == 1 ? startTime : startTime + (int) ((long) (end - startTime) * i / n);
        }
        return times;
    }

    /**
     * Delivers maxCount plain frames of width x height on the main looper, each with kEvent_Ok,
     * then kEvent_Completed. A missing file gives kEvent_Fail; cancelThumbnails() gives
     * kEvent_UserCancel.
     */
    public void getVideoClipDetailThumbnails(final int width, final int height, int startTime, int endTime,
            int maxCount, final int rotate, final OnGetVideoClipDetailThumbnailsListener listener) {
        if (listener == null) {
            return;
        }
        final int generation = sCancelGeneration;
        final int[] times = thumbnailTimes(startTime, endTime, maxCount);
        final boolean ok = mInfo != null;
        sMain.post(() -> {
            if (!ok) {
                listener.onGetDetailThumbnailResult(OnGetVideoClipDetailThumbnailsListener.kEvent_Fail, null, 0, 0, 0);
                return;
            }
            for (int i = 0; i < times.length; i++) {
                if (generation != sCancelGeneration) {
                    listener.onGetDetailThumbnailResult(OnGetVideoClipDetailThumbnailsListener.kEvent_UserCancel, null, i, times.length, 0);
                    return;
                }
                boolean swap = rotate == 90 || rotate == 270;
                listener.onGetDetailThumbnailResult(OnGetVideoClipDetailThumbnailsListener.kEvent_Ok,
                        plainFrame(swap ? height : width, swap ? width : height), i, times.length, times[i]);
            }
            listener.onGetDetailThumbnailResult(OnGetVideoClipDetailThumbnailsListener.kEvent_Completed, null, times.length, times.length, 0);
        });
    }

    /** Like getVideoClipDetailThumbnails, with each frame as a plain luma plane (width x height bytes). */
    public int getVideoClipIDR2YOnlyThumbnails(final int width, final int height, int startTime, int endTime,
            int maxCount, final OnGetVideoClipIDR2YOnlyThumbnailsListener listener) {
        if (listener == null) {
            return -1;
        }
        if (mInfo == null) {
            return -1;
        }
        final int generation = sCancelGeneration;
        final int[] times = thumbnailTimes(startTime, endTime, maxCount);
        sMain.post(() -> {
            for (int i = 0; i < times.length; i++) {
                if (generation != sCancelGeneration) {
                    listener.onGetVideoClipIDR2YOnlyThumbnailsResult(OnGetVideoClipIDR2YOnlyThumbnailsListener.kEvent_UserCancel, null, i, times.length, 0);
                    return;
                }
                byte[] y = new byte[Math.max(1, width) * Math.max(1, height)];
                java.util.Arrays.fill(y, (byte) 64);
                listener.onGetVideoClipIDR2YOnlyThumbnailsResult(OnGetVideoClipIDR2YOnlyThumbnailsListener.kEvent_Ok, y, i, times.length, times[i]);
            }
            listener.onGetVideoClipIDR2YOnlyThumbnailsResult(OnGetVideoClipIDR2YOnlyThumbnailsListener.kEvent_Completed, null, times.length, times.length, 0);
        });
        return 0;
    }

    /** Cancels pending thumbnail deliveries. */
    public static boolean cancelThumbnails() {
        sCancelGeneration++;
        return true;
    }

    public interface OnLoadVideoClipThumbnailListener {
        void onLoadThumbnailResult(int result);
    }

    public interface OnGetVideoClipDetailThumbnailsListener {
        int kEvent_Ok = 0;
        int kEvent_Completed = 1;
        int kEvent_UserCancel = 2;
        int kEvent_Fail = -1;
        int kEvent_systemError = -2;

        void onGetDetailThumbnailResult(int event, Bitmap bitmap, int index, int totalCount, int timestamp);
    }

    public interface OnGetVideoClipIDR2YOnlyThumbnailsListener {
        int kEvent_Ok = 0;
        int kEvent_Completed = 1;
        int kEvent_UserCancel = 2;
        int kEvent_Fail = -1;
        int kEvent_systemError = -2;

        void onGetVideoClipIDR2YOnlyThumbnailsResult(int event, byte[] data, int index, int totalCount, int timestamp);
    }
}
