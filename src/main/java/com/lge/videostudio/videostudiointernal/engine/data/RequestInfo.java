/*
 * Captures the output limits a caller requests through Intent extras and turns them into a
 * duration budget for the edit. The constructor reads size and duration limits, file format, audio
 * codec and resolutions, normalising the resolution list; isLimitMode reports whether any of them
 * was given. calcDurationLimit stores a budget built from the size and duration limits, which
 * getCalcuratedDuration then returns. getMaximumDuration computes a budget from the source's
 * bitrate without storing it. writeToParcel's order is mirrored by VEEditData's Parcel
 * constructor, and the calculated duration is not included.
 */
package com.lge.videostudio.videostudiointernal.engine.data;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Parcel;

import com.lge.videostudio.videostudiointernal.VInternalLog;

import java.io.IOException;
import java.util.ArrayList;

public class RequestInfo {

    private static final String TAG = "RequestInfo";

    private long mOutputSizeLimit;
    private long mOutputDurationLimit;
    private String mOutputFileFormat;
    private String mOutputAudioCodec;
    private String mOutputSelectedResolution;
    private String[] mOutputResolution;

    /**
     * Result of calcDurationLimit, computed as whole seconds times 1000. -1 means no limit
     * applies, and the value stays 0 until that method runs.
     */
    private long mCalcuratedDuration;

    /**
     * Distinct primes, so their product in the constructor records which resolutions were named,
     * regardless of order or repetition.
     */
    private static final int RESOLUTION_QCIF = 2;
    private static final int RESOLUTION_QVGA = 3;
    private static final int RESOLUTION_VGA = 5;

    public void writeToParcel(Parcel dest) {
        dest.writeLong(mOutputSizeLimit);
        dest.writeLong(mOutputDurationLimit);
        dest.writeString(mOutputFileFormat);
        dest.writeString(mOutputAudioCodec);
        dest.writeString(mOutputSelectedResolution);
        dest.writeStringArray(mOutputResolution);
    }

    /**
     * Missing limit extras default to -1, meaning unset; missing strings stay null.
     */
    public RequestInfo(Intent intent) {

        mOutputSizeLimit = intent.getLongExtra("com.lge.videostudio.intent.extra.output_size_limit", -1);
        mOutputDurationLimit = intent.getLongExtra("com.lge.videostudio.intent.extra.output_duration_limit", -1);
        mOutputFileFormat = intent.getStringExtra("com.lge.videostudio.intent.extra.output_file_format");
        mOutputAudioCodec = intent.getStringExtra("com.lge.videostudio.intent.extra.output_audio_codec");
        mOutputSelectedResolution = intent.getStringExtra("com.lge.videostudio.intent.extra.default_resize_resolution");

        String[] outputResolution = null;
        if (intent.hasExtra("com.lge.videostudio.intent.extra.output_video_resolution")) {
            // The resolution extra is a comma-separated list. Entries are not trimmed, so " vga"
            // with a leading space matches no known name.
            outputResolution = intent.getStringExtra("com.lge.videostudio.intent.extra.output_video_resolution").split(",");
        }

        // Without an explicit default, the first listed entry becomes the selected resolution,
        // kept exactly as written.
        if (mOutputSelectedResolution == null && outputResolution != null && outputResolution.length > 0) {
            mOutputSelectedResolution = outputResolution[0];
        }

        // A selected resolution implies a default audio codec of amr_nb when none was requested.
        if (mOutputSelectedResolution != null && mOutputAudioCodec == null) {
            mOutputAudioCodec = new String("amr_nb");
        }

        VInternalLog.d(TAG, "Size limit:" + mOutputSizeLimit);
        VInternalLog.d(TAG, "Duration limit:" + mOutputDurationLimit);
        VInternalLog.d(TAG, "File format:" + mOutputFileFormat);
        VInternalLog.d(TAG, "Audio codec:" + mOutputAudioCodec);
        VInternalLog.d(TAG, "mOutputSelectedResolution:" + mOutputSelectedResolution);

        if (outputResolution != null && outputResolution.length > 0) {
            // Multiplies in the prime for each recognised entry; unknown names leave the product
            // unchanged.
            int num = 1;
            for (int i = 0; i < outputResolution.length; i++) {
                VInternalLog.d(TAG, "mOutputResolution[" + i +"]:" + outputResolution[i]);

                if (outputResolution[i].equalsIgnoreCase("qcif")) {
                    num *= RESOLUTION_QCIF;
                } else if (outputResolution[i].equalsIgnoreCase("qvga")) {
                    num *= RESOLUTION_QVGA;
                } else if (outputResolution[i].equalsIgnoreCase("vga")) {
                    num *= RESOLUTION_VGA;
                }
            }

            // Rebuilds the list from the product's factors in fixed QCIF, QVGA, VGA order, without
            // duplicates. For example, "vga,qcif,vga" gives 5*2*5 = 50, which yields [QCIF, VGA].
            // If nothing is recognised, the product stays 1 and the array is empty but not null.
            ArrayList<String> arrRes = new ArrayList<String>();
            if (num % RESOLUTION_QCIF == 0) {
                arrRes.add("QCIF");
            }

            if (num % RESOLUTION_QVGA == 0) {
                arrRes.add("QVGA");
            }

            if (num % RESOLUTION_VGA == 0) {
                arrRes.add("VGA");
            }

            mOutputResolution = new String[arrRes.size()];
            arrRes.toArray(mOutputResolution);
        } else {
            VInternalLog.d(TAG, "No OutputResolution");
        }
        VInternalLog.d(TAG, "isLimitMode():" + isLimitMode());
    }

    public void setOutputSizeLimit(long size) {
        mOutputSizeLimit = size;
    }

    public long getOutputSizeLimit() {
        return mOutputSizeLimit;
    }

    public void setOutputDurationLimit(long duration) {
        mOutputDurationLimit = duration;
    }

    public String getOutputFileFormat() {
        return mOutputFileFormat;
    }

    public void setOutputFileFormat(String format) {
        mOutputFileFormat = format;
    }

    public String getOutputAudioCodec() {
        return mOutputAudioCodec;
    }

    public void setmOutputAudioCodec(String codec) {
        mOutputAudioCodec = codec;
    }

    public String getOutputSelectedResolution() {
        return mOutputSelectedResolution;
    }

    public void setOutputSelectedResolution(String resolution) {
        mOutputSelectedResolution = resolution;
    }

    public String[] getOutputResolution() {
        return mOutputResolution;
    }

    public void setmOutputResolution(String[] resolution) {
        mOutputResolution = resolution;
    }

    /**
     * False only when both limits are -1 and every string and the resolution array are null; any
     * one supplied value turns limit mode on.
     */
    public boolean isLimitMode() {
        if((mOutputSizeLimit == -1 && mOutputDurationLimit == -1) && mOutputFileFormat == null
                && mOutputAudioCodec == null && mOutputResolution == null&& mOutputSelectedResolution == null) {
            return false;
        }else {
            return true;
        }
    }

    /**
     * Budgets 90% of the size limit. If neither limit is positive the result is -1, and if only
     * the duration limit is set it is used as is. Otherwise the size budget is divided by a byte
     * rate: a fixed rate per selected resolution after reserving 15360 + 10240 bytes, or bitrate /
     * 8 when no resolution is selected. An unrecognised selected resolution leaves the rate at 1.
     */
    public void calcDurationLimit(int bitrate) {
        double average_bitrate = 1;
        long duration;
        long limitSize;

        limitSize = (long)(mOutputSizeLimit * 0.9);

        if(mOutputDurationLimit <= 0 && limitSize <= 0) {
            mCalcuratedDuration = -1; //default duration
        }else if(limitSize <= 0) {
            mCalcuratedDuration = mOutputDurationLimit;
        }else {

            if (mOutputSelectedResolution != null) {
                limitSize = limitSize - 15360L - 10240L;

                if ("qcif".equalsIgnoreCase(mOutputSelectedResolution)) {
                    VInternalLog.d(TAG, "calc QCIF");
                    average_bitrate = 17600.0;
                } else if ("qvga".equalsIgnoreCase(mOutputSelectedResolution)) {
                    VInternalLog.d(TAG, "calc QVGA");
                    average_bitrate = 33600.0;
                } else if ("vga".equalsIgnoreCase(mOutputSelectedResolution)) {
                    VInternalLog.d(TAG, "calc VGA");
                    average_bitrate = 65600.0;
                }
            } else {
                average_bitrate = (double)bitrate / 8;
            }

            // The quotient is floored and cast before the multiplication. For example, a 1,000,000
            // limit gives 900,000 - 25,600 = 874,400 bytes; divided by 17,600 for QCIF that is
            // 49.68, so the result is 49000.
            duration = (long) Math.floor(limitSize / average_bitrate) * 1000L;

            if(mOutputDurationLimit <= 0) {
                mCalcuratedDuration = duration;
            }else {
                // A positive duration limit caps the size-based result.
                mCalcuratedDuration = Math.min(duration, mOutputDurationLimit);
            }
        }

        VInternalLog.d(TAG,"calc duration:" + mCalcuratedDuration);
    }

    public int getCalcuratedDuration() {
        // The stored long is narrowed to int here.
        return (int)mCalcuratedDuration;
    }

    /**
     * Reads the source bitrate from the Uri if one is given, otherwise from the path, and returns
     * -1 when neither yields a positive bitrate, audio-only sources included. Unlike
     * calcDurationLimit, it ignores the duration limit and stores nothing. A non-numeric bitrate
     * string makes Integer.valueOf throw out of this method after the retriever is released.
     */
    public long getMaximumDuration(Context context, Uri uri ,String path) {
        long fileSizeLimit = mOutputSizeLimit;
        long duration;
        long limitSize;
        double average_bitrate = 1;
        int bitrate = -1;

        VInternalLog.d(TAG,"uri : " + uri + " path : " + path);

        if(uri != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(context, uri);
                if("yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))) {
                    String bitrateStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                    if (bitrateStr != null) {
                        bitrate = Integer.valueOf(bitrateStr);
                    }
                }
            } finally {
                try {
                    retriever.release();
                } catch (IOException e) {
                    VInternalLog.e(TAG, "e:" + e);
                }
            }
        }
        else if(path != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                if("yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))) {
                    String bitrateStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                    if (bitrateStr != null) {
                        bitrate = Integer.valueOf(bitrateStr);
                    }
                }
            } finally {
                try {
                    retriever.release();
                } catch (IOException e) {
                    VInternalLog.e(TAG, "e:" + e);
                }
            }
        }

        VInternalLog.d(TAG,"bitrate:" + bitrate);

        if(bitrate <= 0)
            return -1;

        limitSize = (long)(fileSizeLimit * 0.9);

        // The normalised resolution array lists QCIF, QVGA and VGA in that order, so its last
        // entry is the largest resolution requested.
        if (mOutputResolution != null && mOutputResolution.length > 0) {
            limitSize = limitSize - 15360L - 10240L;

            if ("qcif".equalsIgnoreCase(mOutputResolution[mOutputResolution.length-1])) {
                VInternalLog.d(TAG, "calc QCIF");
                average_bitrate = 17600.0;
            } else if ("qvga".equalsIgnoreCase(mOutputResolution[mOutputResolution.length-1])) {
                VInternalLog.d(TAG, "calc QVGA");
                average_bitrate = 33600.0;
            } else if ("vga".equalsIgnoreCase(mOutputResolution[mOutputResolution.length-1])) {
                VInternalLog.d(TAG, "calc VGA");
                average_bitrate = 65600.0;
            } else {
                VInternalLog.d(TAG, "Unknown resolution:" + mOutputResolution[mOutputResolution.length - 1]);
            }
        } else {
            // Example: an 800,000 bit/s source with a 10,000,000-byte limit gives 9,000,000 /
            // 100,000 = 90, returned as 90000. With the size limit unset at -1, the 90% step
            // truncates to 0, so this branch returns 0.
            average_bitrate = (double)bitrate / 8;
        }

        duration = (long) Math.floor(limitSize / average_bitrate) * 1000L;
        return duration;
    }
}
