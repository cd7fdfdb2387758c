/*
 * Holds the properties of the first clip (size, fps, bitrate, total time, orientation, original
 * values) and its camera mode. From these it works out which editing features are supported, and
 * it can write all fields to a Parcel.
 */
package com.lge.videostudio.engine.data;

import android.content.Context;
import android.os.Parcel;

import com.lge.videostudio.iface.VEConstants;
import com.lge.videostudio.util.VEUtils;

public class ClipInfo {

    /**
     * A boolean is written to the Parcel as one of these byte values.
     */
    public static final byte BYTE_TRUE = 1;
    public static final byte BYTE_FALSE = 0;

    private int mFirstClipWidth;
    private int mFirstClipHeight;
    private int mFps;
    private int mBitrate;
    private int mTotalTime;

    /**
     * -1 means the original total time has not been set.
     */
    private int mOriginalTotalTime;

    private int mFirstClipOrientation;

    private int mOriginalClipWidth;
    private int mOriginalClipHeight;

    private int mCameraMode;

    private boolean mIsStartOnceWhenLaunchingApp;

    /**
     * Holds the first bitrate passed to setFirstClipBitrate; -1 means none has been recorded yet.
     */
    private int mOriginalFirstClipBitrate;

    /**
     * Stored as 1 for working and 0 otherwise, and written to the Parcel as an int.
     */
    private int mIsExternalSaveServiceWorking;

    public ClipInfo() {
        mFps = 0;
        // The same default bitrate is restored by clear.
        mBitrate = 6291456;
        mTotalTime = -1;
        mOriginalTotalTime = -1;
        mIsStartOnceWhenLaunchingApp = false;
        mOriginalFirstClipBitrate = -1;

        mIsExternalSaveServiceWorking = 0;
    }

    /**
     * The start-once flag goes out as a byte between the original bitrate and the service flag, so
     * a reader must match this exact sequence.
     */
    public void writeToParcel(Parcel dest) {
        dest.writeInt(mFirstClipWidth);
        dest.writeInt(mFirstClipHeight);
        dest.writeInt(mFps);
        dest.writeInt(mBitrate);
        dest.writeInt(mTotalTime);
        dest.writeInt(mOriginalTotalTime);
        dest.writeInt(mFirstClipOrientation);
        dest.writeInt(mOriginalClipWidth);
        dest.writeInt(mOriginalClipHeight);
        dest.writeInt(mCameraMode);
        dest.writeInt(mOriginalFirstClipBitrate);
        if (mIsStartOnceWhenLaunchingApp) {
            dest.writeByte(BYTE_TRUE);
        } else {
            dest.writeByte(BYTE_FALSE);
        }
        dest.writeInt(mIsExternalSaveServiceWorking);
    }

    /**
     * Resets size, fps, bitrate, times and orientation, but leaves the original size, camera mode,
     * original bitrate, start-once flag and service flag as they are.
     */
    public void clear() {
        mFirstClipWidth = 0;
        mFirstClipHeight = 0;
        mFps = 0;
        mBitrate = 6291456;
        mTotalTime = -1;
        mOriginalTotalTime = -1;
        mFirstClipOrientation = 0;
    }

    /**
     * @brief clip의 fps를 설정
     */
    public void setFps(int fps) {
        mFps = fps;
    }

    /**
     * @brief clip의 fps를 리턴.
     *
     * @return 현재 clip의 fps 값.
     */
    public int getFps() {
        // Returns the value normalized by VEUtils, not the raw value stored; getIsSlowMotionVideo
        // tests the raw value.
        return VEUtils.getNormalizedFps(mFps);
    }

    public void setFirstClipBitrate(int bitrate) {
        mBitrate = bitrate;

        // Only the first call records the original: setting 1000 and then 2000 leaves the original
        // at 1000 and the current value at 2000.
        if (mOriginalFirstClipBitrate == -1) {
            mOriginalFirstClipBitrate = bitrate;
        }
    }

    public int getFirstClipBitrate() {
        return mBitrate;
    }

    public int getFirstClipWidth() {
        return mFirstClipWidth;
    }

    public void setFirstClipWidth(int firstClipWidth) {
        mFirstClipWidth = firstClipWidth;
    }

    public int getFirstClipHeight() {
        return mFirstClipHeight;
    }

    public void setFirstClipHeight(int firstClipHeight) {
        mFirstClipHeight = firstClipHeight;
    }

    /**
     * total clip의 시간 설정
     */
    public void setTotalTime(int time) {
        mTotalTime = time;
    }

    /**
     * total clip의 시간을 리턴
     */
    public int getTotalTime() {
        return mTotalTime;
    }

    public void setOriginalTotalTime(int time) {
        mOriginalTotalTime = time;
    }

    public int getOriginalTotalTime() {
        return mOriginalTotalTime;
    }

    public int getOriginalFirstClipBitrate() {
        return mOriginalFirstClipBitrate;
    }

    public void setOriginalFirstClipBitrate(int bitrate) {
        mOriginalFirstClipBitrate = bitrate;
    }

    public int getFirstClipOrientation() {
        return mFirstClipOrientation;
    }

    public void setFirstClipOrientation(int firstClipOrientation) {
        mFirstClipOrientation = firstClipOrientation;
    }

    public int getOriginalClipWidth() {
        return mOriginalClipWidth;
    }

    public void setOriginalClipWidth(int originalClipWidth) {
        mOriginalClipWidth = originalClipWidth;
    }

    public int getOriginalClipHeight() {
        return mOriginalClipHeight;
    }

    public void setOriginalClipHeight(int originalClipHeight) {
        mOriginalClipHeight = originalClipHeight;
    }

    public void setCameraMode(int camera) {
        mCameraMode = camera;
    }

    public boolean getIsSpeedControlSupported(Context context) {
        // The pixel count is compared with the device export limit, and a clip above it does not
        // support speed control.
        int resolution = mFirstClipWidth * mFirstClipHeight;
        boolean is4K = (resolution > VEUtils.getLimitForFullExport(context));

        return !(is4K);
    }

    public boolean getIsResolutionChangeSupported() {
        // Compares the shorter side: 1920x1080 gives 1080, so resolution change is supported,
        // while 640x480 gives 480, so it is not.
        boolean isMinSize480p = Math.min(mFirstClipWidth, mFirstClipHeight) <= 480;
        return !isMinSize480p;
    }

    public boolean getIsStyleFunctionSupported(Context context) {
        int resolution = mFirstClipWidth * mFirstClipHeight;
        boolean is4K = (resolution > VEUtils.getLimitForFullExport(context));
        // 101: 360 video camera mode
        boolean is360 = (mCameraMode == VEConstants.CameraModeValue.CAMERA_MODE_360);
        return !is4K && !is360;
    }

    public boolean getIsSlowMotionVideo() {
        // 12: slow motion camera mode
        if ((mFps >= 108) || (mCameraMode == VEConstants.CameraModeValue.CAMERA_MODE_SLOW_MOTION)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean getIsExtendedSpeedMode() {
        // Always false here.
        return false;
    }

    public boolean getIs360Video() {
        if (mCameraMode == VEConstants.CameraModeValue.CAMERA_MODE_360) {
            return true;
        } else {
            return false;
        }
    }

    public boolean getIsStartOnceWhenLaunchingApp() {
        return mIsStartOnceWhenLaunchingApp;
    }

    public void setIsStartOnceWhenLaunchingApp(boolean isTrue) {
        mIsStartOnceWhenLaunchingApp = isTrue;
    }

    public int getFirstClipResolution() {
        // Pixel count, for example 1920 * 1080 = 2073600.
        return mFirstClipWidth * mFirstClipHeight;
    }

    public boolean getIsHDRVideo() {
        // 25: HDR camera mode, 26: cine camera mode
        return mCameraMode == VEConstants.CameraModeValue.CAMERA_MODE_HDR_ON ||
                mCameraMode == VEConstants.CameraModeValue.CAMERA_MODE_CINE_VIDEO;
    }

    public boolean getIsCineVideo() {
        return mCameraMode == VEConstants.CameraModeValue.CAMERA_MODE_CINE_VIDEO;
    }

    public boolean isTripleShotMode() {
        // 29, 30: triple shot camera modes
        return mCameraMode == VEConstants.CameraModeValue.CAMERA_MODE_TRIPLE_SHOT ||
                mCameraMode == VEConstants.CameraModeValue.CAMERA_MODE_TRIPLE_SHOT_HI;
    }

    public int getCameraMode() {
        return mCameraMode;
    }

    public boolean isExternalSaveServiceWorking() {
        // Only the stored value 1 counts as working.
        if (mIsExternalSaveServiceWorking == 1) {
            return true;
        } else {
            return false;
        }
    }

    public void setIsExternalServiceWorking(boolean isWorking) {
        int isWorkingValue = 0;
        if (isWorking) {
            isWorkingValue = 1;
        }
        mIsExternalSaveServiceWorking = isWorkingValue;
    }
}
