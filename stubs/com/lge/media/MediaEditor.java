/*
 * Stand-in for the phone platform's attach-mode editor engine. It reads its input's facts from the
 * file (standin.MediaFile: size, frame rate, duration), keeps the added items and their trims, and
 * plays on a clock: play, pause, resume and seek post the info codes through the main looper
 * (203 state 1001 playing / 1002 paused, 201 play start, 204 time every 100 ms, 202 play end,
 * 205 frame shown after a seek with its time). save cuts the items (or the whole input) into the
 * output file on a worker thread by copying their tracks (MediaFile.cutAndAppend), then posts
 * 101 progress and 102 done (0, or -1 on failure or cancel). Nothing is decoded or drawn: the
 * display holders are kept but not painted, and the output format and encoder settings are
 * accepted but not applied (samples are copied as they are). checkCap answers 0 (supported).
 */
package com.lge.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import standin.MediaFile;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class MediaEditor {
    private static final int INFO_PROGRESS = 101;
    private static final int INFO_PROGRESS_DONE = 102;
    private static final int INFO_PLAY_START = 201;
    private static final int INFO_PLAY_END = 202;
    private static final int INFO_STATE = 203;
    private static final int INFO_TIME = 204;
    private static final int INFO_FRAME_SHOWN = 205;
    private static final int STATE_PLAYING = 1001;
    private static final int STATE_PAUSED = 1002;
    private static final int CAP_SUPPORTED = 0;
    private static final int TICK_MS = 100;

    public interface OnInfoListener {
        void onInfo(MediaEditor editor, int what, int extra);
    }

    public interface OnErrorListener {
        void onError(MediaEditor editor, int what, int extra);
    }

    public interface OnCheckCapListener {
        void onCheckCapResult(int value);
    }

    private static final class Item {
        final MediaFile file;
        int startMs;
        int endMs;

        Item(MediaFile file) {
            this.file = file;
            this.endMs = file.getDurationMs();
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = this::tick;
    private final TreeMap<Integer, Item> mItems = new TreeMap<>();
    private volatile OnInfoListener mInfoListener;
    private volatile OnErrorListener mErrorListener;
    private volatile boolean mReleased;
    private volatile boolean mCanceled;
    private MediaFile mInput;
    private int mNextItemId = 1;
    private boolean mPlaying;
    private int mPositionMs;
    private long mPlayBaseUptime;
    private int mPlayBasePositionMs;
    private SurfaceHolder mDisplay;
    private FileDescriptor mCopiedFd;
    private String mCopiedFdPath;

    public static MediaEditor getInstance() {
        return new MediaEditor();
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    public void checkCap(final OnCheckCapListener listener) {
        mHandler.post(() -> listener.onCheckCapResult(CAP_SUPPORTED));
    }

    /** Returns the input's item index (0), or -1 when the file cannot be read. */
    public synchronized int setInputItem(String path) {
        mInput = path == null ? null : MediaFile.probe(path);
        mPositionMs = 0;
        return mInput != null && mInput.hasVideo() ? 0 : -1;
    }

    public synchronized int setInputItem(FileDescriptor fd) throws IOException {
        return setInputItem(pathOf(fd));
    }

    public synchronized int addItem(String path) throws IOException {
        MediaFile file = path == null ? null : MediaFile.probe(path);
        if (file == null) {
            throw new IOException("cannot read " + path);
        }
        int id = mNextItemId++;
        mItems.put(id, new Item(file));
        return id;
    }

    public synchronized int addItem(FileDescriptor fd) throws IOException {
        return addItem(pathOf(fd));
    }

    public synchronized void removeItem(int id) {
        mItems.remove(id);
    }

    public synchronized void setTrim(int id, int startMs, int endMs) {
        Item item = mItems.get(id);
        if (item != null) {
            item.startMs = startMs;
            item.endMs = endMs;
        }
    }

    public synchronized int getWidth(int item) {
        MediaFile file = fileOf(item);
        return file == null ? 0 : file.getWidth();
    }

    public synchronized int getHeight(int item) {
        MediaFile file = fileOf(item);
        return file == null ? 0 : file.getHeight();
    }

    public synchronized int getFPS(int item) {
        MediaFile file = fileOf(item);
        return file == null ? 0 : Math.round(file.getFps());
    }

    public synchronized int getDuration(int item) {
        MediaFile file = fileOf(item);
        return file == null ? 0 : file.getDurationMs();
    }

    /** The length of the added items' trimmed ranges, or of the input when there are none. */
    public synchronized int getTotalTime() {
        if (mItems.isEmpty()) {
            return mInput == null ? 0 : mInput.getDurationMs();
        }
        int total = 0;
        for (Item item : mItems.values()) {
            total += Math.max(0, item.endMs - item.startMs);
        }
        return total;
    }

    public synchronized void setDisplay(SurfaceHolder holder) {
        mDisplay = holder;
    }

    public synchronized void setMergePreviewDisplay(SurfaceHolder holder) {
        mDisplay = holder;
    }

    public synchronized void play() {
        if (mInput == null || mPlaying) {
            return;
        }
        if (mPositionMs >= mInput.getDurationMs()) {
            mPositionMs = 0;
        }
        mPlaying = true;
        mPlayBaseUptime = SystemClock.uptimeMillis();
        mPlayBasePositionMs = mPositionMs;
        postInfo(INFO_STATE, STATE_PLAYING);
        postInfo(INFO_PLAY_START, 0);
        mHandler.postDelayed(mTick, TICK_MS);
    }

    public synchronized void resume() {
        play();
    }

    public synchronized void playMergePreview() {
        play();
    }

    public synchronized void pause() {
        if (mPlaying) {
            stopClock();
            postInfo(INFO_STATE, STATE_PAUSED);
        }
    }

    public synchronized void pauseMergePreview() {
        pause();
    }

    public synchronized void stop() {
        stopClock();
        mPositionMs = 0;
    }

    public synchronized void seek(int timeMs) {
        seekTo(timeMs);
    }

    /** Seeks to the last sync frame at or before the time. */
    public synchronized void seekIDROnly(int timeMs) {
        int target = 0;
        if (mInput != null) {
            for (int sync : mInput.getSyncSampleTimesMs()) {
                if (sync <= timeMs) {
                    target = sync;
                }
            }
        }
        seekTo(target);
    }

    /** Returns 0 when the save has started, -1 when there is nothing to save. */
    public synchronized int save(final String outPath) throws IOException {
        if (mInput == null || outPath == null) {
            return -1;
        }
        final List<MediaFile.Segment> segments = new ArrayList<>();
        if (mItems.isEmpty()) {
            segments.add(new MediaFile.Segment(mInput.getPath(), 0, 0));
        } else {
            for (Item item : mItems.values()) {
                segments.add(new MediaFile.Segment(item.file.getPath(), item.startMs, item.endMs));
            }
        }
        mCanceled = false;
        Thread worker = new Thread(() -> {
            postInfo(INFO_PROGRESS, 0);
            int result = 0;
            try {
                MediaFile.cutAndAppend(segments, outPath);
            } catch (IOException | RuntimeException e) {
                result = -1;
            }
            if (mCanceled) {
                result = -1;
            }
            if (result != 0) {
                new File(outPath).delete();
            } else {
                postInfo(INFO_PROGRESS, 100);
            }
            postInfo(INFO_PROGRESS_DONE, result);
        }, "MediaEditor-save");
        worker.start();
        return 0;
    }

    // Output settings: accepted, not applied (save copies the samples as they are).
    public void setOutputFormat(int value) {
    }

    public void setOutputVideoWidth(int value) {
    }

    public void setOutputVideoHeight(int value) {
    }

    public void setOutputVideoBitrate(int value) {
    }

    public void setOutputVideoFramerate(int value) {
    }

    public void setOutputVideoEncoder(int value) {
    }

    public void setOutputAudioEncoder(int value) {
    }

    public void setOutputAudioBitrate(int value) {
    }

    public void setOutputAudioSamplerate(int value) {
    }

    public void setOutputAudioChannels(int value) {
    }

    /** Cancels a running save (reported as done with -1) and stops playback. */
    public synchronized void cancel() {
        mCanceled = true;
        stopClock();
    }

    public synchronized void reset() {
        stopClock();
        mInput = null;
        mItems.clear();
        mPositionMs = 0;
    }

    public synchronized void release() {
        reset();
        mReleased = true;
        mDisplay = null;
    }

    private MediaFile fileOf(int item) {
        if (item == 0) {
            return mInput;
        }
        Item added = mItems.get(item);
        return added == null ? null : added.file;
    }

    private void seekTo(int timeMs) {
        if (mInput == null) {
            return;
        }
        int position = Math.max(0, Math.min(timeMs, mInput.getDurationMs()));
        mPositionMs = position;
        if (mPlaying) {
            mPlayBaseUptime = SystemClock.uptimeMillis();
            mPlayBasePositionMs = position;
        }
        postInfo(INFO_FRAME_SHOWN, position);
    }

    private synchronized void tick() {
        if (!mPlaying || mInput == null) {
            return;
        }
        int duration = mInput.getDurationMs();
        mPositionMs = (int) Math.min(duration,
                mPlayBasePositionMs + SystemClock.uptimeMillis() - mPlayBaseUptime);
        postInfo(INFO_TIME, mPositionMs);
        if (mPositionMs >= duration) {
            mPlaying = false;
            postInfo(INFO_PLAY_END, 0);
        } else {
            mHandler.postDelayed(mTick, TICK_MS);
        }
    }

    private void stopClock() {
        if (mPlaying) {
            mPositionMs = (int) Math.min(mInput.getDurationMs(),
                    mPlayBasePositionMs + SystemClock.uptimeMillis() - mPlayBaseUptime);
        }
        mPlaying = false;
        mHandler.removeCallbacks(mTick);
    }

    private void postInfo(final int what, final int extra) {
        mHandler.post(() -> {
            OnInfoListener listener = mInfoListener;
            if (listener != null && !mReleased) {
                listener.onInfo(this, what, extra);
            }
        });
    }

    /** The editor reads files by path, so an open descriptor's content is copied once to a temporary file. */
    private String pathOf(FileDescriptor fd) throws IOException {
        if (fd == mCopiedFd && mCopiedFdPath != null) {
            return mCopiedFdPath;
        }
        File copy = File.createTempFile("media-editor-input", ".mp4");
        copy.deleteOnExit();
        FileChannel in = new FileInputStream(fd).getChannel();
        try (FileChannel out = new FileOutputStream(copy).getChannel()) {
            long size = in.size();
            for (long done = 0; done < size; ) {
                done += in.transferTo(done, size - done, out);
            }
        }
        mCopiedFd = fd;
        mCopiedFdPath = copy.getPath();
        return mCopiedFdPath;
    }
}
