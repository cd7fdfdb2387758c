/*
 * Holds the source clip's video properties and flattens them into a Parcel. init probes a file
 * path or content Uri: a MediaMetadataRetriever supplies width, height, rotation and bitrate, then
 * a MediaExtractor scans the tracks to flag AAC audio with more than five channels. Fps, original
 * duration and bits per sample are filled in only through setters. writeToParcel fixes a field
 * order that VEEditData's Parcel constructor reads back in the same sequence, so the two must
 * change together.
 */
package com.lge.videostudio.videostudiointernal.engine.data;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Parcel;

import com.lge.videostudio.videostudiointernal.VInternalLog;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;

public class OriginalVideoInfo {

    private static final String TAG = "OriginalVideoInfo";

    /**
     * Byte values for the 6-channel flag in the Parcel, since writeToParcel stores that boolean as
     * a single byte.
     */
    public static final byte NOT_AUTIO_6CH = 0;
    public static final byte AUTIO_6CH= 1;

    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoRotation;
    private int mVideoFps;
    private int mVideoBitrate;
    private int mVideoOriginalDuration;
    private String mPath;
    /**
     * Set by init from the AAC track scan; when several AAC tracks exist, the last one scanned
     * decides.
     */
    private boolean mIs6ChAudio;
    private int mAudioBitPerSample;
    private Uri mOriginalUri;

    /**
     * Fields go out in a fixed order: six ints, the path, the 6-channel byte, bits per sample,
     * then the Uri as a string or null. VEEditData(Parcel) must read them in exactly this order.
     */
    public void writeToParcel(Parcel dest) {

        dest.writeInt(mVideoWidth);
        dest.writeInt(mVideoHeight);
        dest.writeInt(mVideoRotation);
        dest.writeInt(mVideoFps);
        dest.writeInt(mVideoBitrate);
        dest.writeInt(mVideoOriginalDuration);
        dest.writeString(mPath);

        if(mIs6ChAudio == true) {
            dest.writeByte(AUTIO_6CH);
        }else {
            dest.writeByte(NOT_AUTIO_6CH);
        }
        dest.writeInt(mAudioBitPerSample);
        if(mOriginalUri != null) {
            dest.writeString(mOriginalUri.toString());
        }else {
            dest.writeString(null);
        }
    }

    /**
     * Only logs when there is neither a non-empty path list nor a Uri. Only the first entry of
     * player_Path is used. When both a path and a Uri are given, the retriever's source is set
     * twice and the Uri is the one it reads, while the extractor later prefers mPath. fd is needed
     * only when no path is given.
     */
    public void init(Context context, Uri uri, FileDescriptor fd, ArrayList<String> player_Path) {

        if(player_Path != null && player_Path.size() > 0 || uri != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();

            if(player_Path != null && player_Path.size() > 0) {
                String path = player_Path.get(0);
                mPath = path;
                retriever.setDataSource(path);
            }

            if(uri != null) {
                mOriginalUri = uri;
                retriever.setDataSource(context, uri);
            }

            // Only clips that report a video track get dimensions and the channel check. For
            // audio-only input the retriever is released and init returns with those fields
            // untouched.
            if("yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))) {

                // A missing key gives null, and Integer.valueOf then throws NumberFormatException.
                // Fields parsed before the failing one keep their new values and the rest stay as
                // they were.
                try {
                    mVideoWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    mVideoHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    mVideoRotation = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                    mVideoBitrate = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                } catch (NumberFormatException e) {
                    VInternalLog.e(TAG, "e:" + e);
                } finally {
                    try {
                        // The retriever is released on both branches, before the extractor is
                        // opened.
                        retriever.release();
                    } catch (IOException e) {
                        VInternalLog.e(TAG, "e:" + e);
                    }
                }

                VInternalLog.d(TAG,"mPath:" + mPath);
                VInternalLog.d(TAG,"mVideoWidth:" + mVideoWidth);
                VInternalLog.d(TAG,"mVideoHeight:" + mVideoHeight);
                VInternalLog.d(TAG,"mVideoRotation:" + mVideoRotation);
                VInternalLog.d(TAG,"mVideoBitrate:" + mVideoBitrate);
                VInternalLog.d(TAG,"mOriginalUri:" + mOriginalUri);
            } else {
                    try {
                        retriever.release();
                    } catch (IOException e) {
                        VInternalLog.e(TAG, "e:" + e);
                    }
                    VInternalLog.d(TAG,"Audio only");
                    return;
            }

            // The extractor is released in the finally block on every way out of the try,
            // including the early returns.
            MediaExtractor extractor = new MediaExtractor();

            try {
                // A file path wins over the Uri. With only a Uri, the caller's file descriptor is
                // used instead, and init stops if it is null.
                if(mPath != null) {
                    extractor.setDataSource(mPath);
                }else if(mOriginalUri != null){
                    if(fd == null) {
                        VInternalLog.e(TAG,"FD null");
                        return;
                    }
                    extractor.setDataSource(fd);
                } else {
                    VInternalLog.e(TAG,"can't init");
                    return;
                }

                VInternalLog.d(TAG,"6ch MMS: extractor.getTrackCount():" + extractor.getTrackCount());

                for(int i = 0; i < extractor.getTrackCount(); i++) {
                    String mime;
                    MediaFormat format = extractor.getTrackFormat(i);
                    mime = format.getString(MediaFormat.KEY_MIME);
                    VInternalLog.d(TAG,"6ch MMS: mime:" + mime);
                    if(MediaFormat.MIMETYPE_AUDIO_AAC.equals(mime)) {
                        int count = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                        VInternalLog.d(TAG,"6ch MMS: count:" + count);
                        // A channel count of six or more marks the clip as 6-channel; for example
                        // 6 sets the flag and 2 clears it.
                        if(count > 5){
                            VInternalLog.d(TAG,"6ch MMS: 6ch audio!");
                            mIs6ChAudio = true;
                        } else {
                            mIs6ChAudio = false;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                VInternalLog.e(TAG," IOException catch");
            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {
                extractor.release();
            }
        }else {
            VInternalLog.e(TAG,"init uri error:" + player_Path);
        }
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public void setVideoWidth(int width) {
        mVideoWidth = width;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public void setVideoHeight(int height) {
        mVideoHeight = height;
    }

    public int getVideoRotation() {
        return mVideoRotation;
    }

    public void setVideoRotation(int rotation) {
        mVideoRotation = rotation;
    }

    public int getVideoFps() {
        return mVideoFps;
    }

    public void setVideoFps(int fps) {
        mVideoFps = fps;

        VInternalLog.d(TAG, "mVideoFps:" + mVideoFps);
    }

    public int getVideoBitrate() {
        return mVideoBitrate;
    }

    public void setVideoBitrate(int mVideoBitrate) {
        this.mVideoBitrate = mVideoBitrate;
    }
    /**
     * Sets the same path field that init fills and writeToParcel sends.
     */
    public void setUriPath(String Path) {
        mPath = Path;
    }

    public int getVideoOriginalDuration() {
        return mVideoOriginalDuration;
    }

    public void setmVideoOriginalDuration(int duration) {
        mVideoOriginalDuration = duration;
    }

    public void setIs6ChAudio(boolean is6ChAudio) {
        mIs6ChAudio = is6ChAudio;
    }

    public void setAudioBitPerSample(int audioBitPerSample) {
        mAudioBitPerSample = audioBitPerSample;

        VInternalLog.d(TAG, "mAudioBitPerSample:" + mAudioBitPerSample);
    }

    public Uri getOriginalUri() {
        return mOriginalUri;
    }

    public void setOriginalUri(Uri uri) {
        mOriginalUri = uri;
    }
}
