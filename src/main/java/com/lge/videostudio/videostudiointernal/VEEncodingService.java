/*
 * Runs the save of an edited video as a started and bound service and mirrors its progress in a
 * single notification. The binding intent carries three notification titles and a task id; onBind
 * stores them and prepares the notification builder plus a broadcast receiver that brings that
 * task to the front when the notification is tapped. After save hands the path to the engine,
 * showNotification and repeated notifyEncodingProgress calls post throttled updates in the
 * foreground. notifyEncodingDone then turns the notification into a saved or canceled notice, or
 * removes it.
 */
package com.lge.videostudio.videostudiointernal;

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
import com.lge.videostudio.videostudiointernal.engine.VEEngine;

public class VEEncodingService extends Service {
    public static final String TAG = "VEEncodingService";
    private NotificationManager mNotificationManager;
    /**
     * Notification id shared by every notify, cancel and startForeground call, so each one
     * replaces or removes the same notification.
     */
    private int mId = 2;
    private final IBinder mBinder = new LocalBinder();
    private Notification.Builder mBuilder;
    /**
     * Set only by notifyEncodingDone; once true, progress reports are ignored and onDestroy leaves
     * the final notification in place.
     */
    private boolean mEncodingFinished;
    private BroadcastReceiver mNotiReceiver;
    private Context mContext;
    private int mTaskId;
    private String mNotiTitleOngoing;
    private String mNotiTitleDone;
    private String mNotiTitleCanceled;
    private String mFilePath;
    /**
     * Time of the last posted progress update; starting at 0 lets the first eligible report post
     * at once.
     */
    private long mPastTimeMillis = 0;

    @Override
    public void onCreate() {
        VInternalLog.i(TAG, "onCreate is called");
        mContext = this;
        mEncodingFinished = false;
        mTaskId = 0;
        mNotificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Clears a notification with the same id that may be left from an earlier run of the
        // service.
        mNotificationManager.cancel(mId);
        NotificationUtils.registerNotificationChannel(this);
        super.onCreate();
    }

    public class LocalBinder extends Binder {
        VEEncodingService getService() {
            return VEEncodingService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The titles come from the binding intent; mNotiTitleOngoing is later used as a format
        // string that receives the percentage.
        mNotiTitleOngoing = intent.getStringExtra("title_ongoing");
        mNotiTitleDone = intent.getStringExtra("title_done");
        mNotiTitleCanceled = intent.getStringExtra("title_canceled");
        mTaskId = intent.getIntExtra("taskId", 0);
        // Builds mBuilder here because showNotification and the notify methods use it without a
        // null check, so binding must precede any of them.
        initNotification(mNotiTitleOngoing);
        return mBinder;
    }

    public void onDestroy() {
        VInternalLog.i(TAG, "onDestroy is called");
        VInternalLog.i(TAG, "mEncodingFinished = " + mEncodingFinished);
        // stopForeground(true) removes the foreground notification; the manager entry is also
        // cancelled only while encoding had not finished, so a saved or canceled notice stays
        // visible.
        stopForeground(true);
        if (!mEncodingFinished) {
            cancelNotification();
        }
        // Pairs with the registration made in initNotification.
        unregisterReceiver(mNotiReceiver);
        super.onDestroy();
    }

    private void initNotification(String title) {
        VInternalLog.i(TAG, "initialize notification");
        mBuilder = new Notification.Builder(this, "vs_notification_channel_id");
        // The title is used as a format string with 0 as its argument, so a percentage placeholder
        // shows 0 before any progress arrives.
        mBuilder.setContentTitle(String.format(title, 0))
                .setSmallIcon(R.drawable.stat_notify_encoding);

        // Tapping the notification sends a broadcast with the action registered below; this
        // receiver answers it by moving the task whose id came in the bind intent to the front,
        // together with the home screen.
        mNotiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                VInternalLog.i(TAG, "mTaskId = " + mTaskId);
                final ActivityManager am =
                        (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                am.moveTaskToFront(mTaskId, ActivityManager.MOVE_TASK_WITH_HOME);
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lge.videostudio");
        registerReceiver(mNotiReceiver, intentFilter);

        Intent intentHome = new Intent();
        intentHome.setAction("com.lge.videostudio");
        // FLAG_UPDATE_CURRENT keeps a single pending broadcast for request code 0 and updates it
        // if one already exists.
        PendingIntent pendingIntentHome =
                PendingIntent.getBroadcast(this, 0, intentHome, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntentHome);
    }

    public void cancelNotification() {
        VInternalLog.i(TAG,
                "cancel notification when service is destroyed during encoding or activity is stopped");
        // Stops foreground and then cancels id mId, which covers both a foreground-posted and a
        // plainly posted notification.
        stopForeground(true);
        if (mBuilder != null) {
            mBuilder.setOngoing(false);
        }
        if (mNotificationManager != null) {
            mNotificationManager.cancel(mId);
        }
    }

    public void save(VEEngine ve, String filePath, int encodingMode) {
        VInternalLog.i(TAG, "filePath = " + filePath);
        // A null path ends the call before the engine is touched, so no save starts.
        if (filePath == null) {
            VInternalLog.i(TAG, "filePath is null");
            return;
        }
        mFilePath = filePath;
        VInternalLog.i(TAG, "start VEEngine.save");
        ve.save(mFilePath, encodingMode);
    }

    public void showNotification() {
        // Shows the output file name as the text, so save must have set mFilePath first.
        mBuilder.setContentText(VEUtils.getFileNameFromPath(mFilePath));
        mBuilder.setOngoing(true);
        // With firstCall true the call returns at once, so nothing is posted here; the
        // notification appears with the first later progress report.
        notifyEncodingProgress(0, true);
    }

    public void notifyEncodingProgress(int percent, boolean firstCall) {

        // A report posts only when more than 1200 ms passed since the last post. Example: last
        // post at 10000 ms, a report at 11000 is dropped because 10000 + 1200 >= 11000, while one
        // at 11300 posts.
        if (firstCall || mEncodingFinished || mPastTimeMillis + 1200 >= System.currentTimeMillis()) {
            return;
        }
        VInternalLog.i(TAG, "percent = " + percent);
        mPastTimeMillis = System.currentTimeMillis();
        mBuilder.setProgress(100, percent, false);
        mBuilder.setOngoing(true);
        mBuilder.setContentTitle(String.format(mNotiTitleOngoing, percent));
        // Each progress post goes through startForeground with the same id, keeping the service in
        // the foreground while saving.
        startForeground(mId, mBuilder.build());
    }

    public void notifyEncodingDone(boolean isError, int stopReason, boolean isActivityForeground,
            Uri uri) {
        VInternalLog.i(TAG, "isError:" + isError + ",stopReason:" + stopReason
                + ",foreground:" + isActivityForeground);
        // Set first, so progress reports arriving after this point are dropped.
        mEncodingFinished = true;
        mBuilder.setOngoing(false);
        stopForeground(true);
        if (!isError) {
            // A successful save while the activity is visible needs no notice, so the notification
            // is removed.
            if (isActivityForeground) {
                VInternalLog.i(TAG, "app is in foreground, don't update notification");
                cancelNotification();
                return;
            }

            mBuilder.setContentTitle(mNotiTitleDone)
                    .setProgress(0, 0, false)
                    .setSmallIcon(R.drawable.stat_notify_video)
                    .setAutoCancel(true);
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            // Tapping the done notification opens the saved video through ACTION_VIEW with a video
            // MIME type.
            i.setDataAndType(uri, "video/*");
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pendingIntent);
            mNotificationManager.notify(mId, mBuilder.build());
        } else {
            // stop reason 2: encoding was stopped by a video call
            if (stopReason == 2) {
                // The content intent is cleared, so tapping the canceled notice only dismisses it
                // through auto-cancel.
                mBuilder.setContentTitle(mNotiTitleCanceled)
                        .setProgress(0, 0, false)
                        .setSmallIcon(R.drawable.stat_notify_video_error)
                        .setAutoCancel(true)
                        .setContentIntent(null);
                mNotificationManager.notify(mId, mBuilder.build());
            } else {
                // Any other error leaves no notification behind.
                cancelNotification();
            }
        }
    }
}
