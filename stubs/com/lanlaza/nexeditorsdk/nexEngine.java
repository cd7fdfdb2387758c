package com.lanlaza.nexeditorsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import com.lanlaza.nexeditorsdk.module.FaceDetectionModule;

import standin.MediaFile;

/**
 * Stand-in for the editing engine. Events go to the listener on the main looper (a Handler), so a
 * test's looper drives them. Playback is a clock over the project's time (onStateChange,
 * onTimeChange, onPlayEnd) with nothing decoded or drawn; seeks report onSetTimeDone. Exports
 * write the output file from the project's video clips cut to their trims, timed at their speeds
 * and appended in order (standin.MediaFile); effects, crops, overlays, titles, LUTs and music are not rendered
 * and image clips are left out of a video that has video clips; a project of images alone becomes
 * an H.264 video of the stills, each for its duration. A "jpeg" export draws the image of each picture area
 * of the project's collage into that area of a picture of the requested size; a "bitmap" export gives a
 * plain frame. Face detection runs the registered face module (setFaceModule) on image clips and crops
 * them towards the faces.
 */
public class nexEngine {

    public static final int STATE_NONE = 0;
    public static final int STATE_IDLE = 1;
    public static final int STATE_RUN = 2;
    public static final int STATE_RECORD = 3;

    private static final int TICK_MS = 100;
    private static final Handler sMain = new Handler(Looper.getMainLooper());
    private static nexProject sLastProject;

    private final Context mContext;
    private nexProject mProject;
    private nexEngineListener mListener;
    private OnSurfaceChangeListener mSurfaceListener;
    private View mView;
    private boolean mSurfaceReported;
    private int mState = STATE_NONE;
    private int mCurrentTime = 0;
    private long mPlayStartClock;
    private int mPlayStartTime;
    private int mExportGeneration = 0;
    private boolean mExporting;
    private FaceDetectionModule mFaceModule;

    public enum nexErrorCode {
        NONE(0), INVALID_STATE(5), FILE_IO_FAILED(12), UNSUPPORT_FORMAT(17),
        EXPORT_WRITER_INIT_FAIL(42), EXPORT_USER_CANCEL(86);

        private final int mValue;

        nexErrorCode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum nexUndetectedFaceCrop { ZOOM }

    public enum FastPreviewOption { adj_vignetteRange }

    public interface OnSurfaceChangeListener {
        void onSurfaceChanged();
    }

    public nexEngine(Context context) {
        mContext = context;
        mProject = sLastProject;
    }

    public static void setLoadListAsync(boolean async) {
    }

    public static void setExportVideoTrackUUID(boolean on) {
    }

    /** Makes and starts the registered face module with this uuid (none when it can't start here). */
    public void setFaceModule(String uuid) {
        FaceDetectionModule m = nexApplicationConfig.getExternalModuleManager().createFaceModule(uuid);
        mFaceModule = m != null && m.init(mContext) ? m : null;
    }

    public void stopAsyncFaceDetect() {
    }

    /**
     * With on and a face module, each image clip of the project is searched for faces; a clip with
     * faces gets a crop from the whole picture (start) to the faces' bounds widened to at least
     * half the picture (end). Clips without faces keep their crop.
     */
    public void faceDetect(boolean on, int count, nexUndetectedFaceCrop mode) {
        if (!on || mFaceModule == null || mProject == null) {
            return;
        }
        for (int i = 0; i < mProject.getTotalClipCount(true); i++) {
            nexClip clip = mProject.getClip(i, true);
            int w = clip.getWidth();
            int h = clip.getHeight();
            if (clip.getClipType() != nexClip.kCLIP_TYPE_IMAGE || w <= 0 || h <= 0) {
                continue;
            }
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inSampleSize = Math.max(1, Math.max(w, h) / 640);
            Bitmap frame = BitmapFactory.decodeFile(clip.getPath(), o);
            RectF[] faces = mFaceModule.detectFaces(frame);
            if (faces == null || faces.length == 0) {
                continue;
            }
            RectF u = new RectF(faces[0]);
            for (RectF f : faces) {
                u.union(f);
            }
            float hw = Math.min(0.5f, Math.max(0.25f, u.width() / 2));
            float hh = Math.min(0.5f, Math.max(0.25f, u.height() / 2));
            float cx = Math.min(1 - hw, Math.max(hw, u.centerX()));
            float cy = Math.min(1 - hh, Math.max(hh, u.centerY()));
            clip.getCrop().setStartPosition(new Rect(0, 0, w, h));
            clip.getCrop().setEndPosition(new Rect(Math.round((cx - hw) * w), Math.round((cy - hh) * h),
                    Math.round((cx + hw) * w), Math.round((cy + hh) * h)));
        }
    }

    public void setEventHandler(nexEngineListener listener) {
        mListener = listener;
    }

    public void setProject(nexProject project) {
        mProject = project;
        sLastProject = project;
        if (project != null) {
            project.updateProject();
        }
        if (mState == STATE_NONE) {
            changeState(STATE_IDLE);
        }
    }

    public nexProject getProject() {
        return mProject;
    }

    public void updateProject() {
        if (mProject != null) {
            mProject.updateProject();
        }
    }

    public void updateScreenMode() {
    }

    public void clearTrackCache() {
    }

    /** The view gets a surface once attached; the surface-change listener then hears of it. */
    public int setView(nexEngineView view) {
        mView = view;
        mSurfaceReported = false;
        if (view != null) {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (v == mView) {
                        reportSurface();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (v == mView) {
                        mSurfaceReported = false;
                    }
                }
            });
            if (view.isAttachedToWindow()) {
                reportSurface();
            }
        }
        return 0;
    }

    public void setOnSurfaceChangeListener(OnSurfaceChangeListener listener) {
        mSurfaceListener = listener;
        if (mView != null && mView.isAttachedToWindow()) {
            reportSurface();
        }
    }

    private void reportSurface() {
        if (mSurfaceReported || mSurfaceListener == null) {
            return;
        }
        mSurfaceReported = true;
        final OnSurfaceChangeListener l = mSurfaceListener;
        sMain.post(l::onSurfaceChanged);
    }

    private void changeState(final int newState) {
        final int old = mState;
        if (old == newState) {
            return;
        }
        mState = newState;
        final nexEngineListener l = mListener;
        if (l != null) {
            sMain.post(() -> l.onStateChange(old, newState));
        }
    }

    /** The project's length (ms). */
    public int getDuration() {
        return mProject == null ? 0 : mProject.getTotalTime();
    }

    public int getCurrentPlayTimeTime() {
        if (mState == STATE_RUN) {
            return Math.min(getDuration(), mPlayStartTime + (int) (SystemClock.uptimeMillis() - mPlayStartClock));
        }
        return mCurrentTime;
    }

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mState != STATE_RUN) {
                return;
            }
            int t = getCurrentPlayTimeTime();
            mCurrentTime = t;
            if (mListener != null) {
                mListener.onTimeChange(t);
            }
            if (t >= getDuration()) {
                changeState(STATE_IDLE);
                mCurrentTime = 0;
                if (mListener != null) {
                    mListener.onPlayEnd();
                }
                return;
            }
            sMain.postDelayed(this, TICK_MS);
        }
    };

    /** Plays from the current time over the project's time line. */
    public void play() {
        if (mProject == null || getDuration() <= 0) {
            final nexEngineListener l = mListener;
            if (l != null) {
                sMain.post(() -> l.onPlayFail(nexErrorCode.INVALID_STATE.getValue(), 0));
            }
            return;
        }
        if (mState == STATE_RUN) {
            return;
        }
        if (mCurrentTime >= getDuration()) {
            mCurrentTime = 0;
        }
        startClock();
        final nexEngineListener l = mListener;
        if (l != null) {
            sMain.post(l::onPlayStart);
        }
    }

    private void startClock() {
        mPlayStartTime = mCurrentTime;
        mPlayStartClock = SystemClock.uptimeMillis();
        changeState(STATE_RUN);
        sMain.removeCallbacks(mTick);
        sMain.postDelayed(mTick, TICK_MS);
    }

    private void stopClock() {
        if (mState == STATE_RUN) {
            mCurrentTime = getCurrentPlayTimeTime();
        }
        sMain.removeCallbacks(mTick);
    }

    public void pause() {
        if (mState == STATE_RUN) {
            stopClock();
            changeState(STATE_IDLE);
        }
    }

    public void resume() {
        if (mState != STATE_RUN && mProject != null && mCurrentTime < getDuration()) {
            startClock();
        }
    }

    /** Stops playback, or cancels a running export. */
    public void stop() {
        stopSync();
    }

    public void stopSync() {
        stopClock();
        if (mExporting) {
            mExportGeneration++;
        }
        changeState(STATE_IDLE);
    }

    public void seek(int time) {
        seekTo(time);
    }

    public void seekIDRorI(int time) {
        seekTo(time);
    }

    private void seekTo(int time) {
        final int t = Math.max(0, Math.min(time, getDuration()));
        boolean playing = mState == STATE_RUN;
        stopClock();
        mCurrentTime = t;
        if (playing) {
            startClock();
        }
        final nexEngineListener l = mListener;
        if (l != null) {
            sMain.post(() -> l.onSetTimeDone(t));
        }
    }

    public void fastPreview(FastPreviewOption option, int value) {
    }

    public void fastPreviewCustomlut(int power) {
    }

    public void setVignette(int on) {
    }

    public void setVignetteRange(int range) {
    }

    public void setTotalAudioVolumeWhilePlay(int master, int slave) {
    }

    public void setTotalAudioVolumeProject(int master, int slave) {
    }

    public void setProperty(String name, String value) {
    }

    /** Accepted and ignored (no user data box is written). */
    public int addUdta(int type, String data) {
        return 0;
    }

    /**
     * Returns 0 and reports onCheckDirectExport: 0 when every clip is a video at normal speed with
     * no colour effect, else 1 (a full export is needed).
     */
    public int checkDirectExport() {
        return checkDirectExport(0);
    }

    public int checkDirectExport(int option) {
        int result = 0;
        if (mProject == null || mProject.getTotalClipCount(true) == 0) {
            result = 1;
        } else {
            for (nexClip c : mProject.clips()) {
                if (c.getClipType() != nexClip.kCLIP_TYPE_VIDEO || c.getVideoClipEdit().getSpeedControl() != 100
                        || c.getColorEffect() != nexColorEffect.NONE || c.getCustomLUTA() != 0) {
                    result = 1;
                }
            }
        }
        final int r = result;
        final nexEngineListener l = mListener;
        if (l != null) {
            sMain.post(() -> l.onCheckDirectExport(r));
        }
        return 0;
    }

    /** Starts the export (see export); false when the project has no video clip. */
    public boolean directExport(String path, long maxFileSize, long freeSize, int option) {
        if (!hasVideoClip()) {
            return false;
        }
        startVideoExport(path, 0, 0, maxFileSize, null);
        return true;
    }

    public boolean forceMixExport(String path) {
        if (!hasVideoClip()) {
            return false;
        }
        startVideoExport(path, 0, 0, Long.MAX_VALUE, null);
        return true;
    }

    /**
     * Writes path from the project's video clips cut to their trims, appended in order; reports
     * onEncodingProgress and then onEncodingDone(false, 0), or onEncodingDone(true, code).
     */
    public int export(String path, int width, int height, int bitrate, long maxFileSize, int rotate) {
        startVideoExport(path, width, height, maxFileSize, null);
        return 0;
    }

    /** Export by format: "mp4" (as above), "jpeg" (a picture of the collage) or "bitmap". */
    public int export(final nexExportFormat format, final nexExportListener listener) {
        String type = format.getString("type");
        final int width = format.getInt("width", 0);
        final int height = format.getInt("height", 0);
        if ("mp4".equalsIgnoreCase(type)) {
            startVideoExport(format.getString("path"), width, height, Long.MAX_VALUE, listener);
        } else if ("jpeg".equalsIgnoreCase(type) || "jpg".equalsIgnoreCase(type)) {
            final String path = format.getString("path");
            final int quality = format.getInt("quality", 90);
            sMain.post(() -> {
                Bitmap picture = drawCollage(width, height);
                try (OutputStream os = new FileOutputStream(path)) {
                    picture.compress(Bitmap.CompressFormat.JPEG, quality, os);
                } catch (IOException | RuntimeException e) {
                    if (listener != null) {
                        listener.onExportFail(nexErrorCode.FILE_IO_FAILED);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onExportProgress(100);
                    listener.onExportDone(picture);
                }
            });
        } else {
            sMain.post(() -> {
                if (listener != null) {
                    listener.onExportDone(nexClip.plainFrame(width, height));
                }
            });
        }
        return 0;
    }

    /**
     * The images bound to the picture areas of the project's collage, each cropped to its area's
     * shape and drawn into that area (its rectangle relative to the picture) on black.
     */
    private Bitmap drawCollage(int width, int height) {
        Bitmap out = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.BLACK);
        if (mProject == null || mProject.mCollage == null) {
            return out;
        }
        for (nexCollageInfo info : mProject.mCollage.getCollageInfos()) {
            nexClip clip = info instanceof nexCollageInfoDraw ? ((nexCollageInfoDraw) info).getBindSource() : null;
            Bitmap src = clip == null ? null : BitmapFactory.decodeFile(clip.getPath());
            if (src == null) {
                continue;
            }
            RectF r = info.getRectangle();
            RectF dst = new RectF(r.left * width, r.top * height, r.right * width, r.bottom * height);
            float scale = Math.max(dst.width() / src.getWidth(), dst.height() / src.getHeight());
            int w = Math.round(dst.width() / scale);
            int h = Math.round(dst.height() / scale);
            Rect crop = new Rect((src.getWidth() - w) / 2, (src.getHeight() - h) / 2, (src.getWidth() + w) / 2,
                    (src.getHeight() + h) / 2);
            canvas.drawBitmap(src, crop, dst, null);
            src.recycle();
        }
        return out;
    }

    private boolean hasVideoClip() {
        if (mProject == null) {
            return false;
        }
        for (nexClip c : mProject.clips()) {
            if (c.getClipType() == nexClip.kCLIP_TYPE_VIDEO) {
                return true;
            }
        }
        return false;
    }

    private void startVideoExport(final String path, final int width, final int height, final long maxFileSize,
            final nexExportListener exportListener) {
        stopClock();
        final List<MediaFile.Segment> segments = new ArrayList<>();
        final List<String> stills = new ArrayList<>();
        final List<Integer> stillDurations = new ArrayList<>();
        if (mProject != null) {
            mProject.updateProject();
            for (nexClip c : mProject.clips()) {
                if (c.getClipType() == nexClip.kCLIP_TYPE_VIDEO) {
                    segments.add(new MediaFile.Segment(c.getPath(), c.getTrimStart(), c.getTrimEnd(),
                            c.getVideoClipEdit().getSpeedControl()));
                } else if (c.getClipType() == nexClip.kCLIP_TYPE_IMAGE) {
                    stills.add(c.getPath());
                    stillDurations.add(c.getImageClipDuration());
                }
            }
        }
        final int generation = ++mExportGeneration;
        mExporting = true;
        changeState(STATE_RECORD);
        final nexEngineListener l = mListener;
        sMain.post(() -> progress(l, exportListener, 0));
        // Encoding takes clock time as on a device (a twentieth of the project's length, at least
        // 300 ms) with progress every tick; a stop meanwhile cancels it.
        final int steps = Math.max(3, getDuration() / 20 / TICK_MS);
        for (int i = 1; i < steps; i++) {
            final int percent = 100 * i / steps;
            sMain.postDelayed(() -> {
                if (generation == mExportGeneration) {
                    progress(l, exportListener, percent);
                }
            }, (long) i * TICK_MS);
        }
        sMain.postDelayed(() -> {
            if (generation != mExportGeneration) {
                finishExport(l, exportListener, nexErrorCode.EXPORT_USER_CANCEL);
                return;
            }
            nexErrorCode err = nexErrorCode.NONE;
            if (path == null || (segments.isEmpty() && stills.isEmpty())) {
                err = nexErrorCode.UNSUPPORT_FORMAT;
            } else {
                try {
                    if (segments.isEmpty()) {
                        MediaFile.encodeStills(stills, stillDurations, width > 0 ? width : 1280, height > 0 ? height : 720, path);
                    } else {
                        MediaFile.cutAndAppend(segments, path);
                    }
                    if (new File(path).length() > maxFileSize) {
                        err = nexErrorCode.EXPORT_WRITER_INIT_FAIL;
                    }
                } catch (IOException | RuntimeException e) {
                    err = nexErrorCode.FILE_IO_FAILED;
                }
            }
            if (err == nexErrorCode.NONE) {
                progress(l, exportListener, 100);
            }
            finishExport(l, exportListener, err);
        }, (long) steps * TICK_MS);
    }

    private void progress(nexEngineListener l, nexExportListener el, int percent) {
        if (l != null && el == null) {
            l.onEncodingProgress(percent);
        }
        if (el != null) {
            el.onExportProgress(percent);
        }
    }

    private void finishExport(nexEngineListener l, nexExportListener el, nexErrorCode err) {
        mExporting = false;
        changeState(STATE_IDLE);
        if (el != null) {
            if (err == nexErrorCode.NONE) {
                el.onExportDone(null);
            } else {
                el.onExportFail(err);
            }
        } else if (l != null) {
            l.onEncodingDone(err != nexErrorCode.NONE, err.getValue());
        }
    }
}
