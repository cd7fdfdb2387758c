/*
 * Stand-in for the phone platform's thumbnail retriever of its attach-mode editor. It reads its
 * source's facts from the file (standin.MediaFile) and delivers the requested number of frames
 * spread over the asked range, on the calling thread. Frames are not decoded: each is a plain
 * solid bitmap whose grey level follows its time. Audio is reported as 16 bits per sample.
 */
package com.lge.media;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import standin.MediaFile;

public class MediaEditorRetriever {
    private static final int FRAME = 0;
    private static final int DONE = 1;
    private static final int FAILED = 2;
    private static final int CANCELED = 3;

    private volatile MediaFile mSource;
    private volatile boolean mReleased;
    /** Bumped by cancelThumbnails; a running load stops when it changes. */
    private volatile int mCancelCount;

    public static MediaEditorRetriever getInstance() {
        return new MediaEditorRetriever();
    }

    public void setDataSource(String path) {
        mSource = path == null ? null : MediaFile.probe(path);
    }

    public void setDataSource(Context context, Uri uri) {
        String path = null;
        if (uri != null && "file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else if (uri != null) {
            try (Cursor c = context.getContentResolver().query(uri, new String[] {"_data"}, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    path = c.getString(0);
                }
            } catch (RuntimeException e) {
                path = null;
            }
        }
        setDataSource(path);
    }

    public boolean isAlive() {
        return !mReleased;
    }

    public int getAudioBitPerSample() {
        MediaFile source = mSource;
        return source != null && source.hasAudio() ? 16 : 0;
    }

    public void cancelThumbnails() {
        mCancelCount++;
    }

    /** Times are in microseconds; an end of 0 or less means the end of the source. */
    public void getVideoDetailedThumbnail(int width, int height, long startUs, long endUs, int count,
            MediaEditorThumbnailInterface callback) {
        int cancelCount = mCancelCount;
        MediaFile source = mSource;
        if (source == null || !source.hasVideo() || count <= 0 || width <= 0 || height <= 0) {
            callback.onReceivedThumbnail(FAILED, null, 0);
            return;
        }
        long duration = source.getVideoDurationMs();
        long start = Math.max(0, Math.min(startUs / 1000, duration));
        long end = endUs <= 0 ? duration : Math.max(start, Math.min(endUs / 1000, duration));
        for (int i = 0; i < count; i++) {
            if (cancelCount != mCancelCount || mReleased) {
                callback.onReceivedThumbnail(CANCELED, null, 0);
                return;
            }
            long time = start + (end - start) * i / count;
            int grey = duration > 0 ? (int) (48 + 160 * time / duration) : 128;
            Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb(grey, grey, grey));
            callback.onReceivedThumbnail(FRAME, frame, time);
        }
        callback.onReceivedThumbnail(DONE, null, 0);
    }

    public void release() {
        mReleased = true;
        mSource = null;
    }
}
