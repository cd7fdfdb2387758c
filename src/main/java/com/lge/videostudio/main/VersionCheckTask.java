/*
 * Runs on a background thread to ask an external service, addressed by fixed package and class
 * names, to handle an "update" request for this app, passing the app's own package name. Nothing
 * is done after completion, and failures are only logged.
 */
package com.lge.videostudio.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.lge.videostudio.util.VLog;

public class VersionCheckTask extends AsyncTask<Context, Void, Void> {
    public static final String TAG = "VersionCheckTask";

    @Override
    protected Void doInBackground(Context... params) {
        // The caller must execute the task with at least one Context; only the first one is used.
        startAppBoxCommonService(params[0]);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

    private void startAppBoxCommonService(Context context) {
        VLog.d(TAG, "startAppBoxCommonService");
        try {
            final String updateBroadcastAction = "com.lge.appbox.commonservice.update";
            final String appboxClientName = "com.lge.appbox.client";
            final String appboxClientService = "com.lge.appbox.service.AppBoxCommonService";

            Intent appboxIntent = new Intent(updateBroadcastAction);
            // An explicit component sends the intent straight to that one service instead of
            // letting the system resolve it by action alone.
            appboxIntent.setComponent(new ComponentName(appboxClientName, appboxClientService));
            appboxIntent.putExtra("packagename", context.getPackageName());
            appboxIntent.putExtra("type", "update");
            context.startService(appboxIntent);
        } catch (Exception exception) {
            // Any exception from building or starting the intent is only logged, so the task still
            // finishes normally.
            VLog.e(TAG, exception.getLocalizedMessage());
        }
    }
}
