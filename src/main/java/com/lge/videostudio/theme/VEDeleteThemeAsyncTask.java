/*
 * Uninstalls a batch of themes on a background thread and reports progress, each deletion and the
 * final outcome to a DeleteThemeProgressCallback. doInBackground walks the themes in order. For
 * each one it checks for cancellation, publishes a 1-based progress count, uninstalls by theme id
 * and reports the theme's index. A completed run reports onDeleteComplete; a cancelled task
 * reports onDeleteCancelled instead.
 */
package com.lge.videostudio.theme;

import android.content.Context;
import android.os.AsyncTask;

import com.lge.videostudio.util.VLog;
import com.lanlaza.nexeditorsdk.nexTemplateManager;

/**
 * Async task class for delete theme(s)
 */
public class VEDeleteThemeAsyncTask extends AsyncTask<VEThemeData, Integer, Integer> {

    private static final String TAG = VEDeleteThemeAsyncTask.class.getSimpleName();

    /**
     * Result codes returned by doInBackground; only SUCCESS leads to onDeleteComplete.
     */
    private final static int SUCCESS = 0;
    private final static int CANCELED = 1;

    private DeleteThemeProgressCallback mCallback;
    private nexTemplateManager mTemplateManager;

    public VEDeleteThemeAsyncTask(Context context, DeleteThemeProgressCallback progressCallback) {
        this.mCallback = progressCallback;
        mTemplateManager = nexTemplateManager.getTemplateManager(context, context);
    }

    @Override
    protected Integer doInBackground(VEThemeData... params) {
        VLog.d(TAG);
        for (int i = 0; i < params.length; ++i) {
            if (isCancelled()) {
                return CANCELED;
            }
            // 1-based: deleting three themes reports 1, 2 and 3, each one before that theme is
            // uninstalled.
            publishProgress(i + 1);

            VEThemeData themeData = params[i];
            mTemplateManager.uninstallPackageById(themeData.getThemeId());
            // Runs on the background thread, unlike the other callback methods, which AsyncTask
            // delivers on the main thread.
            mCallback.onDownAssetDeleted(themeData.getIndex());
        }

        return SUCCESS;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mCallback != null) {
            mCallback.onDeleteProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        VLog.d(TAG);

        if (mCallback != null && result.intValue() == SUCCESS) {
            mCallback.onDeleteComplete();
        }
    }

    /**
     * AsyncTask calls this instead of onPostExecute once the task was cancelled, whichever result
     * doInBackground returned.
     */
    @Override
    protected void onCancelled(Integer result) {
        VLog.d(TAG);

        if (mCallback != null) {
            mCallback.onDeleteCancelled();
        }
    }

    public interface DeleteThemeProgressCallback {
        public void onDeleteProgress(int indexOfDuringTask);
        public void onDeleteComplete();
        public void onDeleteCancelled();
        public void onDownAssetDeleted(int themeIndex);
    }
}
