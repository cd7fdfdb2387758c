/*
 * Bound service that runs collage encoding and mirrors it in one notification with id mId. Binding
 * reads the notification titles and task id from the intent and builds the notification; save()
 * starts VECollageEngine.makeCollage; the client then calls notifyEncodingProgress repeatedly and
 * notifyEncodingDone at the end. Progress updates put the service in the foreground, and tapping
 * the notification sends a broadcast that brings the editing task to the front.
 */
package com.lge.videostudio.collage;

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
import com.lge.videostudio.util.NotificationUtils;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;

public class VECollageEncodingService extends Service {
    private final IBinder mBinder = new LocalBinder();
    private NotificationManager mNotificationManager;
    private Notification.Builder mBuilder;
    private String mNotiTitleOngoing;
    private String mNotiTitleDone;
    private String mNotiTitleCanceled;
    private String mFilePath;
    /**
     * The one notification id used for progress, done and canceled states, so each post replaces
     * the previous one.
     */
    private int mId = 1;
    private BroadcastReceiver mNotiReceiver;
    private Context mContext;
    private int mTaskId;
    private long mPastTimeMillis = 0;
    /**
     * Set by notifyEncodingDone; once true, progress updates stop and onDestroy leaves the final
     * notification in place.
     */
    private boolean mEncodingFinished;
    public static final String TAG = "VEEncodingService";

    public class LocalBinder extends Binder {
        VECollageEncodingService getService() {
            // Return this service so clients can call its public methods
            return VECollageEncodingService.this;
        }
    }

    @Override
    public void onCreate() {
        VLog.i(TAG, "onCreate is called");
        mContext = this;
        mEncodingFinished = false;
        mTaskId = 0;
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears any notification with the same id still shown from an earlier run.
        mNotificationManager.cancel(mId);
        NotificationUtils.registerNotificationChannel(this);
        super.onCreate();
    }

    public void showNotification() {
        if (mBuilder != null) {
            // initialize is true here, so notifyEncodingProgress posts nothing; the notification
            // first appears on the next progress call with false.
            mBuilder.setContentText(VEUtils.getFileNameFromPath(mFilePath));
            mBuilder.setOngoing(true);
            notifyEncodingProgress(0, true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // title_ongoing is used as a format string with the percent as its argument, and taskId
        // defaults to 0 when absent.
        mNotiTitleOngoing = intent.getStringExtra("title_ongoing");
        mNotiTitleDone = intent.getStringExtra("title_done");
        mNotiTitleCanceled = intent.getStringExtra("title_canceled");
        mTaskId = intent.getIntExtra("taskId", 0);
        initNotification(mNotiTitleOngoing);
        return mBinder;
    }

    @Override
    public void onDestroy() {
        VLog.i(TAG, "onDestroy is called");
        VLog.i(TAG, "mEncodingFinished = " + mEncodingFinished);
        stopForeground(true);
        if (!mEncodingFinished) {
            cancelNotification();
        }
        try {
            // Throws IllegalArgumentException when mNotiReceiver is not registered, since
            // registration happens only in onBind; that case is only logged.
            unregisterReceiver(mNotiReceiver);
        } catch (IllegalArgumentException e) {
            VLog.w(TAG);
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public void notifyEncodingProgress(int percent, boolean initailize) {
        // Throttled to one update per 1200 ms and skipped once encoding has finished; after
        // posting at t=5000 ms, the next accepted call must come after t=6200 ms. Each accepted
        // update calls startForeground, keeping the service in the foreground.
        if (mBuilder != null && !initailize && mEncodingFinished == false &&
                mPastTimeMillis + 1200 < System.currentTimeMillis()) {
            VLog.i(TAG, "percent = " + percent);
            mPastTimeMillis = System.currentTimeMillis();
            mBuilder.setProgress(100, percent, false);
            mBuilder.setOngoing(true);
            mBuilder.setContentTitle(String.format(mNotiTitleOngoing, percent));
            startForeground(mId, mBuilder.build());
        }
    }

    private void initNotification(String notificationTitle) {
        VLog.i(TAG, "initialize notification");

        // onCreate has already called NotificationUtils.registerNotificationChannel by the time
        // onBind reaches here.
        mBuilder = new Notification.Builder(this, "vs_notification_channel_id");
        mBuilder.setContentTitle(String.format(notificationTitle, 0))
                .setSmallIcon(R.drawable.stat_notify_encoding);

        mNotiReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context c, Intent i) {
                VLog.i(TAG, "mTaskId = " + mTaskId);
                // Bring the editing task back to the front
                ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                am.moveTaskToFront(mTaskId, ActivityManager.MOVE_TASK_WITH_HOME);
            }};
        IntentFilter iF = new IntentFilter();
        iF.addAction("com.lge.videostudio.full_edit");
        registerReceiver(mNotiReceiver, iF);

        Intent mIntent = new Intent();
        mIntent.setAction("com.lge.videostudio.full_edit");
        // The content intent broadcasts the same action the receiver above listens for, so a tap
        // lands in onReceive.
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(mPendingIntent);
    }

    public void cancelNotification() {
        VLog.i(TAG, "cancel notification when service is destroyed during encoding or activity is stopped");
        stopForeground(true);
        if (mBuilder != null) {
            mBuilder.setOngoing(false);
            mNotificationManager.cancel(mId);
        }
    }

    /**
     * A null path returns without encoding; otherwise the path is kept for the notification text
     * set by showNotification.
     */
    public void save(VECollageEngine collage, String filePath) {
        VLog.i(TAG, "filePath = " + filePath);
        if (filePath == null) {
            VLog.i(TAG, "filePath is null");
            return;
        }
        mFilePath = filePath;
        VLog.i(TAG, "start VEEngine.save");

        collage.makeCollage(mFilePath);
    }

    public void notifyEncodingDone(boolean isCanceled, int ret, int errorType, boolean isActivityForeground, Uri uri) {
        if (mBuilder != null) {
            mEncodingFinished = true;
            mBuilder.setOngoing(false);
            stopForeground(true);

            // Failure or cancel with errorType 2 posts a dismissible canceled notification that
            // opens nothing; any other failure removes the notification entirely.
            if (isCanceled || ret != 0) {
                if (errorType == 2) {
                    mBuilder.setContentTitle(mNotiTitleCanceled)
                            .setProgress(0, 0, false)
                            .setSmallIcon(R.drawable.stat_notify_video_error)
                            .setAutoCancel(true)
                            .setContentIntent(null);
                    mNotificationManager.notify(mId, mBuilder.build());
                } else {
                    cancelNotification();
                }
            } else {
                if (isActivityForeground) {// app is in foreground,
                    // don't update notification
                    VLog.i(TAG, "app is in foreground, don't update notification");
                    cancelNotification();
                    return;
                }
                mBuilder.setContentTitle(mNotiTitleDone)
                        .setProgress(0, 0, false)
                        .setSmallIcon(R.drawable.stat_notify_video)
                        .setAutoCancel(true);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "video/*");
                PendingIntent pend = PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(pend);
                mNotificationManager.notify(mId, mBuilder.build());

            }
        }
    }
}
