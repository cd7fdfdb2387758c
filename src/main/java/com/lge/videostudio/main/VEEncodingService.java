package com.lge.videostudio.main;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.lge.videostudio.R;
import com.lge.videostudio.engine.VEEngine;
import com.lge.videostudio.util.NotificationUtils;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;

/**
 * Manage encoding operation in the video editor
 */
public class VEEncodingService extends Service {
    public static final String TAG = "VEEncodingService";
    private String mFilePath; // file path for saving
    private boolean mEncodingFinished; // it's true if encoding is finished
    private int mId = 1; // notification id
    private int mTaskId;
    private Context mContext;
    private NotificationManager mNotificationManager;
    private String mNotiTitleOngoing; // notification title during encoding
    private String mNotiTitleDone; // notification title after encoding is done
    private String mNotiTitleCanceled; // notification title after encoding is canceled
    private long mPastTimeMillis = 0;
    private Notification.Builder mBuilder;
    private BroadcastReceiver mNotiReceiver;

    /**
     * Class used for the client Binder. Because we know this service always
     * runs in the same process as its clients, we don't need to deal with
     * IPC.
     */
    public class LocalBinder extends Binder {
        VEEncodingService getService() {
            // Return this instance so clients can call public methods
            return VEEncodingService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    @Override
    public void onCreate() {
        VLog.i(TAG, "onCreate is called");
        mContext = this;
        mEncodingFinished = false;
        mTaskId = 0;
        // Get an instance of the NotificationManager service
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        /* clean up previous notification */
        mNotificationManager.cancel(mId);
        NotificationUtils.registerNotificationChannel(this);
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        mNotiTitleOngoing = intent.getStringExtra("title_ongoing");
        mNotiTitleDone = intent.getStringExtra("title_done");
        mNotiTitleCanceled = intent.getStringExtra("title_canceled");
        mTaskId = intent.getIntExtra("taskId", 0);
        initNotification(mNotiTitleOngoing);
        VLog.d(TAG);
        return mBinder;
    }

    @Override
    public void onDestroy() {
        VLog.i(TAG, "mEncodingFinished = " + mEncodingFinished);
        stopForeground(true);
        if (!mEncodingFinished) { // it's encoding in progress
            cancelNotification();
        }

        try {
            unregisterReceiver(mNotiReceiver);
        } catch (IllegalArgumentException ie) {
            VLog.w(TAG);
            ie.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Initialize notification
     */
    private void initNotification(String notiTitle) {
        VLog.i(TAG, "initialize notification");

        mBuilder = new Notification.Builder(this, "vs_notification_channel_id");
        mBuilder.setContentTitle(String.format(notiTitle, 0)).setSmallIcon(R.drawable.stat_notify_encoding);

        mNotiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                VLog.i(TAG, "mTaskId = " + mTaskId);
                ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                activityManager.moveTaskToFront(mTaskId, ActivityManager.MOVE_TASK_WITH_HOME);
            }
        };
        IntentFilter filter = new IntentFilter();
        String action = "com.lge.videostudio.full_edit";
        filter.addAction(action);
        registerReceiver(mNotiReceiver, filter);

        Intent mNotiIntent = new Intent();
        mNotiIntent.setAction(action);
        PendingIntent mContentIntent = PendingIntent.getBroadcast(this, 0, mNotiIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(mContentIntent);
    }

    /**
     * Cancel the encoding notification and leave the foreground state
     */
    public void cancelNotification() {
        VLog.i(TAG, "cancel notification when service is destroyed during encoding or activity is stopped");
        stopForeground(true);
        if (mBuilder != null) {
            mBuilder.setOngoing(false);
            mNotificationManager.cancel(mId);
        }
    }

    /**
     * Save method
     *
     * @param engine
     * @param savePath : full path
     */
    public void save(VEEngine engine, String savePath) {
        VLog.i(TAG, "filePath = " + savePath);
        if (savePath == null) {
            VLog.i(TAG, "filePath is null");
            return;
        }

        mFilePath = savePath;
        VLog.i(TAG, "start VEEngine.save");
        engine.save(mFilePath, false);

    }

    /**
     * make highlights of video
     *
     * @param engine
     * @param savePath
     * @param encodingMode
     */
    public void makeHighlight(VEEngine engine, String savePath, int encodingMode) {
        VLog.i(TAG, "filePath = " + savePath);
        if (savePath == null) {
            return;
        }
        mFilePath = savePath;
        VLog.i(TAG, "start VEEngine.makeHighlight");
        engine.makeHighlight(mFilePath, encodingMode);
    }

    /**
     * Show notification when encoding is started
     */
    public void showNotification() {
        if (mBuilder != null) {
            mBuilder.setContentText(VEUtils.getFileNameFromPath(mFilePath));
            mBuilder.setOngoing(true);
            notifyEncodingProgress(0, true);
        }
    }

    /**
     * update notification during encoding
     *
     * @param percent
     * @param isFirstTime
     */
    public void notifyEncodingProgress(int percent, boolean isFirstTime) {
        if (mBuilder == null) {
            return;
        }

        if (isFirstTime || mEncodingFinished) { // first call or encoding is finished
            return;
        }

        // notification is updated only after 1.2sec
        long currentTimeMillis = System.currentTimeMillis();
        if (mPastTimeMillis + 1200 < currentTimeMillis) {
            VLog.i(TAG, "percent = " + percent);
            mPastTimeMillis = currentTimeMillis;
            mBuilder.setProgress(100, percent, false);
            mBuilder.setOngoing(true);

            mBuilder.setContentTitle((String.format(mNotiTitleOngoing, percent)));

            startForeground(mId, mBuilder.build());
        }
    }

    /**
     * update notification after encoding is done
     *
     * @param isCancelled
     * @param resultCode
     * @param cancelReason
     * @param isInTheForeground
     * @param uri
     */
    public void notifyEncodingDone(boolean isCancelled, int resultCode, int cancelReason, boolean isInTheForeground, Uri uri) {
        if (mBuilder == null) {
            return;
        }

        mEncodingFinished = true; // set encoding finished flag
        mBuilder.setOngoing(false);
        stopForeground(true);

        if (isCancelled || resultCode != 0) { // encoding is cancelled or failed
            if (cancelReason == 2) {
                mBuilder.setContentTitle(mNotiTitleCanceled).setProgress(0, 0, false).setSmallIcon(R.drawable.stat_notify_video_error)
                        .setAutoCancel(true).setContentIntent(null);

                mNotificationManager.notify(mId, mBuilder.build());
            } else {
                cancelNotification();
            }
        } else { // success

            if (isInTheForeground) {
                VLog.i(TAG, "app is in foreground, don't update notification");
                cancelNotification();
            } else {
                mBuilder.setContentTitle(mNotiTitleDone).setProgress(0, 0, false).setSmallIcon(R.drawable.stat_notify_video).setAutoCancel(true);

                Intent mViewIntent = new Intent();
                mViewIntent.setAction(Intent.ACTION_VIEW);
                mViewIntent.setDataAndType(uri, "video/*");

                PendingIntent mContentIntent = PendingIntent.getActivity(this, 0, mViewIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                mBuilder.setContentIntent(mContentIntent);

                mNotificationManager.notify(mId, mBuilder.build());
            }
        }
    }

}
