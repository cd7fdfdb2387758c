package com.lge.videostudio.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.lge.videostudio.R;
import com.lge.videostudio.engine.VEContent;
import com.lge.videostudio.engine.VEEngine;
import com.lge.videostudio.engine.data.MakeVideoInfo;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;

import java.io.File;

/**
 * This class is responsible to bind/unbind the EncodingService
 * store encoding-related data such as encoding mode, save path
 */
public class VEEncodingServiceManager implements ServiceConnection {
    private static final String TAG = "VEEncodingServiceManager";
    private boolean mBound; // true if the service is bound to this class
    private boolean mBindRequested; // true from bindService until unbindService
    private final Resources mResource; // resource instance
    private int mEncodingMode;
    private final Context mContext;
    private String mSavePath;
    private VEEncodingService mService;
    private VEContent mVEContent;
    private Intent mServiceIntent;
    private VEEngine mEngine;
    private int mMakeVideoMode = MakeVideoInfo.MAKE_VIDEO_MODE_NOT_MAKE_VIDEO_MODE;

    public VEEncodingServiceManager(Context context, VEContent veContent) {
        mContext = context;
        mResource = mContext.getResources();
        mServiceIntent = new Intent(mContext, VEEncodingService.class);
        mVEContent = veContent;
        setDefaultSavePath(MakeVideoInfo.MAKE_VIDEO_MODE_NOT_MAKE_VIDEO_MODE);
        mBound = false;

    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        VLog.i(TAG, "onServiceConnected");

        if (!mBound) {
            mBound = true;

            // We've bound to the service, cast the IBinder and get the service instance
            VEEncodingService.LocalBinder binder = (VEEncodingService.LocalBinder) service;
            mService = binder.getService();

            VLog.i(TAG, "encoding mode = " + mEncodingMode);

            switch (mEncodingMode) {
                case 0:
                    save();
                    break;
                case 3:
                case 4:
                case 5:
                    makeHighlight(mEncodingMode);
                    break;
                default:
                    VLog.e(TAG, "Error! encoding mode= " + mEncodingMode);
                    break;
            }
        } // mBound ends
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        VLog.i(TAG, "onServiceDisconnected");
        mBound = false;
    }

    /**
     * @param encodingMode defines an encoding mode
     * @param taskId id of the current activity
     */
    public void bindToService(int encodingMode, int taskId) {
        mEncodingMode = encodingMode;

        // pass notification titles to the service
        String titleRateDone = "";
        String titleSavedDone = "";
        String titleCanceledDone = "";
        switch (mEncodingMode) {
            case 0:
                titleRateDone = mResource.getString(R.string.vs_save_video_rate);
                titleSavedDone = mResource.getString(R.string.vs_edit_video_saved);
                titleCanceledDone = mResource.getString(R.string.vs_saving_canceled);
                break;
            case 3:
            case 4:
            case 5:
                titleRateDone = mResource.getString(R.string.highlight_creating_rate);
                titleSavedDone = mResource.getString(R.string.highlight_saved);
                titleCanceledDone = mResource.getString(R.string.highlight_unsuccessful);
                break;
            default:

        }
        mServiceIntent.putExtra("title_ongoing", titleRateDone);
        mServiceIntent.putExtra("title_done", titleSavedDone);
        mServiceIntent.putExtra("title_canceled", titleCanceledDone);
        mServiceIntent.putExtra("taskId", taskId);

        /**
         * Start the service so it keeps running apart from the binding,
         * then bind to it with BIND_AUTO_CREATE.
         */
        mContext.startService(mServiceIntent);
        mContext.bindService(mServiceIntent, this, Context.BIND_AUTO_CREATE);
        mBindRequested = true;
    }

    /**
     * unbind service
     */
    public void unbindFromService() {
        if (mBindRequested) {
            VLog.i(TAG, "unbindService");
            mBound = false;
            mBindRequested = false;

            // Detach our existing connection.
            mContext.unbindService(this);
            mContext.stopService(mServiceIntent);
        }
    }

    /**
     * set save path depending on how the video editor was started
     *
     * @param makeVideoMode mode the video editor was started with
     */
    public void setDefaultSavePath(int makeVideoMode) {
        mMakeVideoMode = makeVideoMode;
        String mDefaultPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath();


        StringBuilder sb = new StringBuilder(mDefaultPath);
        sb.append(File.separator);
        sb.append("Gallery");
        sb.append(File.separator);
        File directory = new File(sb.toString());
        if (!directory.exists()) {
            VLog.i(TAG, "make default directory:" + directory.getAbsolutePath());
            boolean success = directory.mkdir();
            VLog.d(TAG, "mkdir:" + success);
        }

        if (makeVideoMode == MakeVideoInfo.MAKE_VIDEO_MODE_SLIDE_SHOW) {
            sb.append("Memories");
            mSavePath = sb.toString();
            sb.append(File.separator);
            directory = new File(sb.toString());
            if (!directory.exists()) {
                VLog.i(TAG, "make default directory:" + directory.getAbsolutePath());
                boolean success = directory.mkdir();
                VLog.d(TAG, "mkdir:" + success);
            }
        } else if (makeVideoMode == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
            sb.append("Quick Video Editor");
            mSavePath = sb.toString();
            sb.append(File.separator);
            directory = new File(sb.toString());
            if (!directory.exists()) {
                VLog.i(TAG, "make default directory:" + directory.getAbsolutePath());
                boolean success = directory.mkdir();
                VLog.d(TAG, "mkdir:" + success);
            }
        } else if (makeVideoMode == MakeVideoInfo.MAKE_VIDEO_MODE_TRIPLE) {
            sb.append("Quick Video Editor");
            mSavePath = sb.toString();
            sb.append(File.separator);
            directory = new File(sb.toString());
            if (!directory.exists()) {
                VLog.i(TAG, "make default directory:" + directory.getAbsolutePath());
                boolean success = directory.mkdir();
                VLog.d(TAG, "mkdir:" + success);
            }
            String filePath = mVEContent.getContentPathIndex(0);
            if (filePath == null) {
                VLog.e(TAG, "Original path is null!");
            } else {
                filePath = VEUtils.getFileNameFromPath(filePath);
                filePath = filePath.replace("_QuickVideoEditor_trple_save_appendix", ""); //remove appendix to prevent duplicate string
                sb.append(filePath);
                sb.append(".mp4");
                filePath = sb.toString();
                mSavePath = VEUtils.makeNewFilePath(filePath);
            }

        } else {
            sb.append("Quick Video Editor");
            mSavePath = sb.toString();
            sb.append(File.separator);
            directory = new File(sb.toString());
            if (!directory.exists()) {
                VLog.i(TAG, "make default directory:" + directory.getAbsolutePath());
                boolean success = directory.mkdir();
                VLog.d(TAG, "mkdir:" + success);
            }
            String filePath = mVEContent.getContentPathIndex(0);
            if (filePath == null) {
                VLog.e(TAG, "Original path is null!");
            } else {
                File file = new File(filePath);
                filePath = file.getName();

                sb.append(filePath);
                filePath = sb.toString();
                mSavePath = VEUtils.makeNewFilePath(filePath);
            }

        }


    }

    /**
     * Set the encoding service
     *
     * @param service
     */
    public void setService(VEEncodingService service) {
        mService = service;
    }

    /**
     * Service is bound or not
     *
     * @return
     */
    public boolean isBound() {
        return mBound;
    }

    public void setEngine(VEEngine engine) {
        mEngine = engine;
    }

    /**
     * Get current encoding mode
     *
     * @return
     */
    public int getEncodingMode() {
        return mEncodingMode;
    }

    /**
     * Call service's save method
     */
    public void save() {
        // decide save path if app is started from Create movie or Memories

        VLog.i(TAG, "save path = " + mSavePath);
        StringBuilder sb;

        if (mMakeVideoMode == MakeVideoInfo.MAKE_VIDEO_MODE_SLIDE_SHOW) {
            VLog.i(TAG, "app is started from memories");
            sb = new StringBuilder(mSavePath);
            // create new path only when it doesn't have file name
            if (!VEUtils.isFileNameAttached(mSavePath)) {
                sb.append(File.separator);
                sb.append(VEUtils.getFileNameForMemories());
                sb.toString();
            }
            mSavePath = sb.toString();
            mService.save(mEngine, mSavePath);
        } else if (mMakeVideoMode == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
            VLog.i(TAG, "app is started from create movie");
            sb = new StringBuilder(mSavePath);
            // create new path only when it doesn't have file name
            if (!VEUtils.isFileNameAttached(mSavePath)) {
                sb.append(File.separator);
                sb.append(VEUtils.getFileNameForCreateMovie());
                sb.toString();
            }
            mSavePath = sb.toString();
            mService.save(mEngine, mSavePath);
        } else {
            mService.save(mEngine, mSavePath);
        }

        // call showNotification method in service
        mService.showNotification();
    }

    /**
     * Call service's makeHighLight method
     *
     * @param encodingMode
     */
    private void makeHighlight(int encodingMode) {
        if (mService != null) {
            mService.makeHighlight(mEngine, mSavePath, encodingMode);

            // call showNotification method in service
            mService.showNotification();
        }
    }

    /**
     * Notification method from VideoEditor when encoding is on going
     *
     * @param percent
     * @param isFirstTime
     */
    public void notifyEncodingProgress(int percent, boolean isFirstTime) {
        if (mService != null) {
            mService.notifyEncodingProgress(percent, isFirstTime);
        }
    }

    /**
     * Notification method from VideoEditor when encoding is done
     *
     * @param isCancelled
     * @param resultCode
     * @param cancelReason
     * @param isInTheForeground
     * @param uri
     */
    public void notifyEncodingDone(boolean isCancelled, int resultCode, int cancelReason, boolean isInTheForeground, Uri uri) {
        if (mService != null) {
            mService.notifyEncodingDone(isCancelled, resultCode, cancelReason, isInTheForeground, uri);
        }
    }

    /**
     * Get contents full path
     *
     * @param index
     * @return contents full path, or null if the content has no path
     */
    private String getContentPath(int index) {
        String name = mVEContent.getContentPathIndex(index);
        if (name == null) {
            return null;
        }
        name = VEUtils.makeNewFilePath(name);
        return name;
    }

    public String getSavePath() {
        return mSavePath;
    }

    /**
     * when secondary storage is set to save the video
     *
     * @param savePath
     */
    public void setSavePathWithSecondaryStorage(String savePath) {
        VLog.i(TAG, "path = " + savePath);
        this.mSavePath = savePath;
    }

    public void cancelNotification() {
        mService.cancelNotification();
    }
}
