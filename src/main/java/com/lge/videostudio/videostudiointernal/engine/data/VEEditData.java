/*
 * Bundles the trim state, source video properties and output request of one edit so they can
 * travel in a Parcel. writeToParcel writes the three parts in turn. The Parcel constructor builds
 * fresh parts and restores them field by field in the same order. The Intent constructor starts
 * with empty trim and video info and a request read from the Intent's extras.
 */
package com.lge.videostudio.videostudiointernal.engine.data;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.lge.videostudio.videostudiointernal.VInternalLog;

public class VEEditData implements Parcelable{

    public static final String TAG = "VEEditData";

    private TrimBarInfo mTrimInfo;
    private OriginalVideoInfo mVideoInfo;
    private RequestInfo mRequestInfo;

    /**
     * Leaves all three parts null, so writeToParcel and clear need an instance made by one of the
     * other constructors.
     */
    public VEEditData() {
    }

    public static final Creator<VEEditData> CREATOR = new Creator<VEEditData>() {
        @Override
        public VEEditData createFromParcel(Parcel source) {
            VInternalLog.d(TAG,"createFromParcel:");
            return new VEEditData(source);
        }

        @Override
        public VEEditData[] newArray(int size) {
            return new VEEditData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order trim, video, request must match the reads in VEEditData(Parcel).
        mTrimInfo.writeToParcel(dest);
        mVideoInfo.writeToParcel(dest);
        mRequestInfo.writeToParcel(dest);
    }

    public VEEditData(Parcel in) {
        mTrimInfo = new TrimBarInfo();
        mVideoInfo = new OriginalVideoInfo();
        // An empty Intent makes RequestInfo start unset, with -1 limits and null strings, before
        // the parcelled values overwrite it. Its calculated duration is not parcelled and stays 0.
        mRequestInfo = new RequestInfo(new Intent());

        mTrimInfo.setTrimStartPos(in.readInt());
        mTrimInfo.setTrimEndPos(in.readInt());
        mTrimInfo.setTrimPlayPos(in.readInt());
        mTrimInfo.setFrontTrim(in.readInt());
        mTrimInfo.setRearTrim(in.readInt());
        // Byte 0 means edited, matching TrimBarInfo's inverted encoding.
        mTrimInfo.setIsClipTrimEdited((in.readByte() == 0)?true:false);
        mTrimInfo.setProjectTime(in.readInt());
        mTrimInfo.setFocusedArea(in.readInt());

        mVideoInfo.setVideoWidth(in.readInt());
        mVideoInfo.setVideoHeight(in.readInt());
        mVideoInfo.setVideoRotation(in.readInt());
        mVideoInfo.setVideoFps(in.readInt());
        mVideoInfo.setVideoBitrate(in.readInt());
        mVideoInfo.setmVideoOriginalDuration(in.readInt());
        mVideoInfo.setUriPath(in.readString());

        // Any byte other than AUTIO_6CH reads as false.
        if(in.readByte() == OriginalVideoInfo.AUTIO_6CH) {
            mVideoInfo.setIs6ChAudio(true);
        }else {
            mVideoInfo.setIs6ChAudio(false);
        }
        mVideoInfo.setAudioBitPerSample(in.readInt());
        // the uri is written as null when the video was opened by path only
        String uriString = in.readString();
        mVideoInfo.setOriginalUri(uriString != null ? Uri.parse(uriString) : null);

        mRequestInfo.setOutputSizeLimit(in.readLong());
        mRequestInfo.setOutputDurationLimit(in.readLong());
        mRequestInfo.setOutputFileFormat(in.readString());
        mRequestInfo.setmOutputAudioCodec(in.readString());
        mRequestInfo.setOutputSelectedResolution(in.readString());
        // createStringArray returns null when a null array was written, so an unset resolution
        // list survives the round trip.
        mRequestInfo.setmOutputResolution(in.createStringArray());
    }

    public VEEditData(Intent intent) {
        mTrimInfo = new TrimBarInfo();
        mVideoInfo = new OriginalVideoInfo();
        mRequestInfo = new RequestInfo(intent);
    }

    public TrimBarInfo getTrimBarInfo() {
        return mTrimInfo;
    }
    public OriginalVideoInfo getVideoInfo() {
        return mVideoInfo;
    }
    public RequestInfo getRequestInfo() {
        return mRequestInfo;
    }

    /**
     * Only the trim positions are reset; video and request data are kept.
     */
    public void clear() {
        mTrimInfo.clear();
    }
}
