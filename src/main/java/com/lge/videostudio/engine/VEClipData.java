/*
 * Describes one timeline clip: its file path, trim window, playback speed, bitrate and type,
 * backed by a native editor clip that receives trim and speed changes. Trim setters update the
 * stored start and end and then push them to the native clip, while plain setters such as
 * setStartTime only change the stored values. Instances can be duplicated with cloneData or
 * flattened into a Parcel, and validateClip rechecks that the file still exists and that a native
 * clip can be obtained.
 */
package com.lge.videostudio.engine;

import android.media.MediaMetadataRetriever;
import android.os.Parcel;
import android.os.Parcelable;

import com.lge.videostudio.midlayer.lgvideoeditor.LGVideoEditorClip;
import com.lge.videostudio.util.VLog;

import java.io.File;

public class VEClipData implements Parcelable {

    public static interface ClipDataThumbnailLoadListener {
        public void onRequestClipData(VEClipData mediaClip);
    }

    private LGVideoEditorClip mClip;
    public static final int THUMB_NUM = 50;
    private int mRealStartTime;
    private int mRealEndTime;
    private int mSpeed = 100;
    private String mUriPath;
    public static final String TAG = "VEClipData";
    private boolean mIsSnap = true;

    private int mClipType;
    private String mBitrate;

    /**
     * With clipCreate false no native clip is opened, and type, times and bitrate stay at their
     * defaults; cloneData relies on this and fills them in itself.
     */
    public VEClipData(String uriPath, boolean isSnap, boolean clipCreate) {
        mUriPath = uriPath;
        mIsSnap = isSnap;
        VLog.d(TAG, "mIsSnap : " + mIsSnap);

        if (clipCreate) {
            mClip = LGVideoEditorClip.getSupportedClip(mUriPath, mIsSnap);
            mRealStartTime = 0;

            if ( mClip != null){
                // native clip type 1: still image, 4: video
                if ( mClip.getClipType() == 1){
                    mClipType = 1;
                    // Still images get a fixed end time of 3000, so with start 0 their duration is
                    // 3000.
                    mRealEndTime = 3000;
                } else if ( mClip.getClipType() == 4){
                    mClipType = 4;
                    mRealEndTime = mClip.getTotalTime();

                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(mUriPath);
                        mBitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);

                        VLog.d(TAG, "bitrate:" + mBitrate);
                    } catch (IllegalArgumentException e) {
                        VLog.e(TAG, "e:" + e.toString());
                        // Dropping the native clip here makes validateClip report the clip as
                        // unusable unless the clip can be fetched again.
                        mClip = null; // file path is invalid
                    } finally {
                        try { retriever.release(); } catch (java.io.IOException e) { VLog.e(TAG, "release: " + e); }
                    }

                }
            }

        }
        VLog.d(TAG, "VEClipData created.uri path:" + uriPath);
        VLog.d(TAG, "mRealEndTime:" + mRealEndTime);
    }

    public VEClipData(String uriPath, boolean isSnap) {
        this(uriPath, isSnap, true);
    }

    public boolean isClipTrimmed(){
        if (mClipType == 1) {
            return false;
        }

        // A video counts as trimmed when its window no longer spans the whole native clip, for
        // example start 0 and end 8000 on a clip with total time 10000.
        if ((mRealStartTime != 0) || (mRealEndTime != mClip.getTotalTime())) {
            return true;
        }

        return false;
    }

    public void trimedInfoClear() {
        mRealStartTime = 0;
        mRealEndTime = mClip.getTotalTime();
    }

    public int getClipType() {
        return mClipType;
    }

    public void setClipType(int type){
        mClipType = type;
    }

    /**
     * Parses the stored metadata string, and a non-numeric string makes Integer.valueOf throw
     * NumberFormatException; when no string is stored, the fixed fallback is returned.
     */
    public int getBitrate(){
        if (mBitrate != null) {
            return Integer.valueOf(mBitrate);
        }
        return 6291456;
    }

    public void setBitrate(String bitrate){
        mBitrate = bitrate;
    }

    public void setClip(LGVideoEditorClip clip) {
        mClip = clip;
    }

    public int getWidth() {
        if (mClip != null) {
            return mClip.getWidth();
        }
        return -1;
    }

    public int getHeight() {
        if (mClip != null) {
            return mClip.getHeight();
        }
        return -1;
    }

    public LGVideoEditorClip getNativeClip() {
        return mClip;
    }

    public int getDuration() {
        return mRealEndTime - mRealStartTime;
    }

    public int getOriginalClipTime() {
        if (mClipType == 1) {
            return getDuration();
        } else if (mClip != null){
            return mClip.getTotalTime();
        }else{
            return -1;
        }
    }

    public void setStartTime(int time) {
        mRealStartTime = time;
    }

    public void setEndTime(int time) {
        mRealEndTime = time;
    }

    public int getStartTime() {
        return mRealStartTime;
    }

    public int getEndTime() {
        return mRealEndTime;
    }

    /**
     * The offset is added to the current start, so start 1000 with startTime 500 gives 1500; -1
     * keeps the window and only sends it to the native clip again.
     */
    public void setStartTrim(int startTime) {
        if (mClip != null) {
            if (startTime != -1) {
                mRealStartTime += startTime;
            }
            mClip.setTrim(mRealStartTime, mRealEndTime);
        }
    }

    /**
     * The end is measured from the current start, so start 1500 with duration 2000 gives end 3500.
     */
    public void setEndTrim(int durationTime) {
        if (mClip != null) {
            if (durationTime != -1) {
                mRealEndTime = mRealStartTime + durationTime;
            }
            mClip.setTrim(mRealStartTime, mRealEndTime);
        }
    }

    public void setTrim(int startTime, int endTime) {
        if (mClip != null) {
            // The end is computed from the start before the start is shifted, so start 1000 with
            // setTrim(500, 2000) gives end 3000 and start 1500.
            if (endTime != -1) {
                mRealEndTime = mRealStartTime + endTime;
            }
            if (startTime != -1) {
                mRealStartTime += startTime;
            }
            VLog.d(TAG, "setTrim. RealStart:"+ mRealStartTime +", RealEnd:"+mRealEndTime);
            mClip.setTrim(mRealStartTime, mRealEndTime);
        }
    }

    public VEClipData cloneData() {
        VLog.d(TAG, "cloneData mIsSnap : " + mIsSnap);
        // The native clip is duplicated rather than shared, and speed goes through
        // setOnlySpeedValue, so the copy's native clip is not given the speed here.
        VEClipData copy = new VEClipData(mUriPath, mIsSnap, false);
        copy.setClip((LGVideoEditorClip) mClip.duplicateClip());
        copy.setStartTime(mRealStartTime);
        copy.setEndTime(mRealEndTime);
        copy.setBitrate(mBitrate);
        copy.setClipType(mClipType);
        copy.setOnlySpeedValue(mSpeed);

        return copy;
    }

    public void setSpeed(int speed) {
        if (mClip != null) {
            // -1 leaves the stored speed unchanged but still applies it to the native clip again.
            if (speed != -1) {
                mSpeed = speed;
            }
            mClip.setSpeed(mSpeed);
        }
    }

    public void setOnlySpeedValue(int speed) {
        mSpeed = speed;
    }

    public int getFps() {
        if (mClip != null) {
            return mClip.getFPS();
        }
        return -1;
    }

    public int getOrientation() {
        return mClip.getOrientation();
    }

    public boolean hasAudio() {
        if (mClip != null) {
            return mClip.hasAudio();
        }

        return false;
    }

    /**
     * Returns false when the file is gone or no native clip can be obtained; for an existing file
     * with no native clip, the clip is fetched again through the form of getSupportedClip that
     * takes no snap flag.
     */
    public boolean validateClip() {

        boolean isEnabled = true;

        if (mUriPath != null)
        {
            File f = new File(mUriPath);
            if (!f.exists()){
                isEnabled = false;
            }
            else if (mClip == null)
            {
                VLog.d(TAG, "mClip is null. get Clip");
                mClip = LGVideoEditorClip.getSupportedClip(mUriPath);
            }
        }

        if (isEnabled)
        {
            if (mClip == null)
            {
                isEnabled = false;
            }
        }
        return isEnabled;
    }


    public String getClipPath() {
        return mUriPath;
    }

    public String getClipVideoCodec() {
        return mClip.getVideoCodecType();
    }

    public int getSpeed() {
        return mSpeed;
    }

    public static final Parcelable.Creator<VEClipData> CREATOR = new Parcelable.Creator<VEClipData>() {
        public VEClipData createFromParcel(Parcel in) {
            return new VEClipData(in);
        }

        public VEClipData[] newArray(int size) {
            return null;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor; the native clip is not written and is
     * rebuilt from the path on read.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mUriPath);
        out.writeInt(mRealStartTime);
        out.writeInt(mRealEndTime);
        out.writeInt(mSpeed);
        out.writeString(mBitrate);
        out.writeInt(mClipType);
        out.writeByte((byte)(mIsSnap ? 1 : 0));
    }

    public VEClipData(Parcel in) {
        this.mUriPath = in.readString();
        this.mRealStartTime = in.readInt();
        this.mRealEndTime = in.readInt();
        this.mSpeed = in.readInt();
        this.mBitrate = in.readString();
        this.mClipType = in.readInt();
        this.mIsSnap = ((in.readByte()!=0) ? true: false);
        // The restored trim and speed are kept only in the fields, and nothing here passes them to
        // the new native clip.
        this.mClip = LGVideoEditorClip.getSupportedClip(mUriPath);
    }
}
