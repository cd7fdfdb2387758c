/*
 * Starts and binds the collage encoding service, and when the binding arrives it hands the engine
 * and save path to the service so it can save and show a notification. Callers set the engine and
 * save path before bindToService, because onServiceConnected calls save right away. Progress and
 * completion updates reach the service only while a service reference exists. unbindFromService
 * undoes both the start and the bind, and it acts only after a bind was requested.
 */
package com.lge.videostudio.collage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.net.Uri;
import android.os.IBinder;

import com.lge.videostudio.R;
import com.lge.videostudio.util.VLog;

public class VECollageEncodingServiceManager implements ServiceConnection {
    private static final String TAG = "VECollageEncodingServiceManager";

    private final Context mContext;
    private final Resources mResource;

    private Intent mServiceIntent;
    private boolean mBound;
    private boolean mBindRequested;
    private VECollageEncodingService mService;
    private VECollageEngine mEngine;

    private String mSavePath;

    public VECollageEncodingServiceManager(Context context) {
        mContext = context;
        mResource = mContext.getResources();
        mServiceIntent = new Intent(mContext.getApplicationContext(),
                VECollageEncodingService.class);
        mBound = false;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        VLog.i(TAG, "onServiceConnected");
        // The guard runs save once per connection; onServiceDisconnected clears mBound, so a later
        // reconnection saves again.
        if (!mBound) {
            mBound = true;
            // The cast to LocalBinder works because the service runs in this process, and it gives
            // a direct object reference rather than an IPC proxy.
            VECollageEncodingService.LocalBinder binder = (VECollageEncodingService.LocalBinder) service;
            mService = binder.getService();
            save();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        VLog.i(TAG, "onServiceDisconnected");
        mBound = false;
    }

    /**
     * The notification titles and task id travel as intent extras. startService makes the service
     * a started service, so it keeps running through unbinding until stopService. mBindRequested
     * lets unbindFromService know that there is something to undo.
     */
    public void bindToService(int requestCode) {
        // ready intent to bind
        String title_ongoing = mResource.getString(R.string.vs_save_video_rate);
        String title_done = mResource.getString(R.string.vs_edit_video_saved);
        String title_canceled = mResource.getString(R.string.vs_saving_canceled);

        mServiceIntent.putExtra("title_ongoing", title_ongoing);
        mServiceIntent.putExtra("title_done", title_done);
        mServiceIntent.putExtra("title_canceled", title_canceled);
        mServiceIntent.putExtra("taskId", requestCode);
        mContext.startService(mServiceIntent);
        mContext.bindService(mServiceIntent, this, Context.BIND_AUTO_CREATE);
        mBindRequested = true;

    }

    /**
     * Both flags are cleared first so isBound reports false at once. Then the binding is released
     * and the started service is stopped.
     */
    public void unbindFromService() {
        if (mBindRequested) {
            VLog.i(TAG, "unbindService");
            mBound = false;
            mBindRequested = false;
            mContext.unbindService(this);
            mContext.stopService(mServiceIntent);
        }
    }

    public void setService(VECollageEncodingService service) {
        mService = service;
    }

    public boolean isBound() {
        return mBound;
    }

    public void setEngine(VECollageEngine engine) {
        mEngine = engine;
    }

    /**
     * Needs mService to be set, either by onServiceConnected or by setService. mEngine and
     * mSavePath are passed as they are, including null if they were never set.
     */
    public void save() {
        VLog.i(TAG, "save path = " + mSavePath);
        mService.save(mEngine, mSavePath);
        mService.showNotification();
    }

    /**
     * Updates are dropped without notice while no service reference is held.
     */
    public void notifyEncodingProgress(int percent, boolean cancelable) {
        if (mService != null) {
            mService.notifyEncodingProgress(percent, cancelable);
        }
    }

    public void notifyEncodingDone(boolean finished, int cause, int requestCode,
                                   boolean cancelable, Uri uri) {
        if (mService != null) {
            mService.notifyEncodingDone(finished, cause, requestCode, cancelable, uri);
        }
    }

    public String getSavePath() {
        return mSavePath;
    }

    public void setSavePath(String path) {
        VLog.i(TAG, "path = " + path);
        mSavePath = path;
    }

    public void cancelNotification() {
        mService.cancelNotification();
    }

}
