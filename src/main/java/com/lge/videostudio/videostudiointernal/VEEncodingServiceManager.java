/*
 * Connects an editing screen to VEEncodingService: it decides where the video will be saved,
 * starts and binds the service, and forwards progress and completion reports to it. bindToService
 * packs the notification titles and task id into the service intent, and onServiceConnected then
 * starts the save for modes 0 and 2. The save path is chosen at construction from the launching
 * intent's extras or derived from the content, and setSavePathWithSecondaryStorage can replace it
 * later. mService stays null until the connection arrives, which is why the forwarding methods
 * check it first.
 */
package com.lge.videostudio.videostudiointernal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.lge.videostudio.R;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.videostudiointernal.engine.VEContent;
import com.lge.videostudio.videostudiointernal.engine.VEEngine;

import java.io.File;
import java.util.ArrayList;

public class VEEncodingServiceManager implements ServiceConnection {
    private static final String TAG = "VEEncodingServiceManager";
    private VEEncodingService mService;
    /**
     * True from the first connection until disconnect or unbind; it keeps a repeated
     * onServiceConnected from starting a second save.
     */
    private boolean mBound;
    private final Context mContext;
    private VEEngine mEngine;
    private String mSavePath;
    private Intent mParentIntent;
    private VEContent mVEContent;
    private final Resources mResource;
    /**
     * Set when the launch intent supplies the gallery save folder; save then treats mSavePath as a
     * directory and appends a generated file name.
     */
    private boolean mIsFromMemories = false;
    private Intent mServiceIntent;
    private int mEncodingMode;
    /**
     * Records that bindService was called, so unbindFromService unbinds and stops only once per
     * bind.
     */
    private boolean mBindRequested;

    public VEEncodingServiceManager(Context context, Intent data, VEContent veContent) {
        mContext = context;
        mResource = mContext.getResources();
        // One intent is reused for start, bind and stop, so the extras set in bindToService reach
        // the service's onBind.
        mServiceIntent = new Intent(mContext.getApplicationContext(), VEEncodingService.class);
        mParentIntent = data;
        mVEContent = veContent;
        // Must run after mParentIntent and mVEContent are assigned, since the path is read from
        // both.
        setDefaultSavePath(null);
        mBound = false;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        VInternalLog.i(TAG, "onServiceConnected");
        if (!mBound) {
            mBound = true;
            VEEncodingService.LocalBinder binder = (VEEncodingService.LocalBinder) service;
            mService = binder.getService();
            VInternalLog.i(TAG, "encoding mode = " + mEncodingMode);
            // Only modes 0 and 2 start a save; any other mode is logged as an error and the
            // service stays bound without saving.
            if (mEncodingMode == 0 || mEncodingMode == 2) {
                save(mEncodingMode);
            } else {
                VInternalLog.e(TAG, "Error! encoding mode= " + mEncodingMode);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        VInternalLog.i(TAG, "onServiceDisconnected");
        mBound = false;
    }

    public void bindToService(int encodingMode, int taskId) {
        mEncodingMode = encodingMode;
        String notiTitleOngoing = "";
        String notiTitleDone = "";
        String notiTitleCanceled = "";
        // For any other mode the three titles stay empty strings.
        if (mEncodingMode == 0 || mEncodingMode == 2) {
            notiTitleOngoing = mResource.getString(R.string.vs_save_video_rate);
            notiTitleDone = mResource.getString(R.string.vs_edit_video_saved);
            notiTitleCanceled = mResource.getString(R.string.vs_saving_canceled);
        }
        mServiceIntent.putExtra("title_ongoing", notiTitleOngoing);
        mServiceIntent.putExtra("title_done", notiTitleDone);
        mServiceIntent.putExtra("title_canceled", notiTitleCanceled);
        mServiceIntent.putExtra("taskId", taskId);
        // Starting the service as well as binding it means it lives until stopService, which
        // unbindFromService calls after unbinding.
        mContext.startService(mServiceIntent);
        mContext.bindService(mServiceIntent, this, Context.BIND_AUTO_CREATE);
        mBindRequested = true;
    }

    public void unbindFromService() {
        if (mBindRequested) {
            VInternalLog.i(TAG, "unbindService");
            mBound = false;
            mBindRequested = false;
            mContext.unbindService(this);
            mContext.stopService(mServiceIntent);
        }
    }

    public void setDefaultSavePath(String newName) {
        VInternalLog.d(TAG, "nE : " + newName);
        String saveAppPath = mParentIntent.getStringExtra("save_path_gallery");
        String savePath = mParentIntent.getStringExtra("save_path");
        // Precedence: the gallery folder extra, then the explicit save path, then a path derived
        // from the content and newName.
        if (saveAppPath != null) {
            mSavePath = saveAppPath;
            mIsFromMemories = true;
        } else if (savePath != null) {
            mSavePath = savePath;
        } else {
            VInternalLog.i(TAG, "mSavePath is null, app is not started from camera app or memories");
            mSavePath = getContentPath(newName);
        }
    }

    public void setService(VEEncodingService service) {
        mService = service;
    }

    public boolean isBound() {
        return mBound;
    }

    public void setEngine(VEEngine engine) {
        mEngine = engine;
    }

    public int getEncodingMode() {
        return mEncodingMode;
    }

    public void save(int encodingMode) {
        VInternalLog.i(TAG, "save path = " + mSavePath);
        if (mIsFromMemories) {
            VInternalLog.i(TAG, "app is started from memories");
            // The generated name is appended to the folder and the full path is written back to
            // mSavePath before the service receives it.
            StringBuilder path = new StringBuilder(mSavePath);
            path.append(File.separator);
            path.append(VEUtils.getFileNameForMemories());
            mSavePath = path.toString();
            mService.save(mEngine, mSavePath, encodingMode);
        } else {
            mService.save(mEngine, mSavePath, encodingMode);
        }
        // Comes after the save call so the service already holds the file path that
        // showNotification displays.
        mService.showNotification();
    }

    public void notifyEncodingProgress(int percent, boolean firstCall) {
        if (mService != null) {
            mService.notifyEncodingProgress(percent, firstCall);
        }
    }

    public void notifyEncodingDone(boolean isError, int stopReason, boolean isActivityForeground,
            Uri uri) {
        if (mService != null) {
            mService.notifyEncodingDone(isError, stopReason, isActivityForeground, uri);
        }
    }

    /**
     * With an original URI the path is a fixed two-level folder under primary external storage
     * plus the content's file name, which is looked up from the provider and cached on the content
     * when unset; makeNewFilePath then receives that full path. Without a URI it uses the first
     * content path and newName, returning null when that entry is null.
     */
    private String getContentPath(String newName) {
        String contentPath = null;
        if (mVEContent.getOriginalUri() != null) {
            StringBuilder path = new StringBuilder(
                    Environment.getExternalStorageDirectory().getAbsolutePath());
            path.append(File.separator);
            path.append("Gallery");
            path.append(File.separator);
            // mkdir creates one level only, which is why each level is checked and created in
            // turn.
            File defaultDirectory = new File(path.toString());
            if (!defaultDirectory.exists()) {
                VInternalLog.i(TAG, "make default directory:" + defaultDirectory.getAbsolutePath());
                VInternalLog.d(TAG, "mkdir:" + defaultDirectory.mkdir());
            }
            path.append("Quick Video Editor");
            // Holds the folder path for now; it is overwritten below with the final file path.
            mSavePath = path.toString();
            path.append(File.separator);
            File secondDirectory = new File(path.toString());
            if (!secondDirectory.exists()) {
                VInternalLog.i(TAG, "make default directory:" + secondDirectory.getAbsolutePath());
                VInternalLog.d(TAG, "mkdir:" + secondDirectory.mkdir());
            }
            String savefile = null;
            if (mVEContent.getFileName() != null) {
                savefile = mVEContent.getFileName();
            } else {
                savefile = VEUtils.getDisplayNameFromFileProvier(mContext,
                        mVEContent.getOriginalUri());
                mVEContent.setFileName(savefile);
            }
            path.append(savefile);
            mSavePath = VEUtils.makeNewFilePath(path.toString());
            VInternalLog.d(TAG, "SavePath : " + mSavePath);
        } else {
            ArrayList<String> contentPaths = mVEContent.getContentPath();
            // Expects at least one entry; only the first content path is used.
            contentPath = contentPaths.get(0);

            if (contentPath != null) {
                return VEUtils.makeNewFilePath(contentPath, newName);
            }
            return null;
        }
        return mSavePath;
    }

    public String getSavePath() {
        return mSavePath;
    }

    public void setSavePathWithSecondaryStorage(String path) {
        VInternalLog.i(TAG, "path = " + path);
        // Clears the gallery flag so save uses this path as a complete file path instead of
        // appending a name to it.
        mIsFromMemories = false;
        mSavePath = path;
    }

    public void cancelNotification() {
        // Calls the service directly, so it is meant for use after onServiceConnected has set
        // mService.
        mService.cancelNotification();
    }
}
