/*
 * Deletes the chosen background-music items off the UI thread and reports each step through
 * DeleteBGMProgressCallback. Each item is published as progress, then removed either as a local
 * database row or as an installed asset package, depending on its type. A run ends with
 * onDeleteComplete or onDeleteCancelled, never both, because AsyncTask calls onCancelled instead
 * of onPostExecute once the task has been cancelled.
 */
package com.lge.videostudio.bgm;

import android.content.Context;
import android.os.AsyncTask;

import com.lge.videostudio.bgm.db.DbOpenHelper;
import com.lge.videostudio.util.VLog;
import com.lanlaza.nexeditorsdk.nexAssetPackageManager;

import java.lang.ref.WeakReference;

public class VEBGMDeleteAsyncTask extends AsyncTask<VEBGMItem, VEBGMItem, Integer> {
    private static final String TAG = "VEBGMDeleteAsyncTask";

    private static final int SUCCESS = 0;
    private static final int CANCELED = 1;

    /**
     * A weak reference, so a long run does not keep a finished Activity in memory.
     */
    private WeakReference<Context> wrContext;
    private DeleteBGMProgressCallback mCallback;
    private nexAssetPackageManager mPackageManager;

    public VEBGMDeleteAsyncTask(Context context, DeleteBGMProgressCallback cb) {
        mCallback = cb;
        wrContext = new WeakReference<Context>(context);
        mPackageManager = nexAssetPackageManager.getAssetPackageManager(context);
    }

    public interface DeleteBGMProgressCallback {
        void onDeleteComplete();

        void onDownloadAssetDeleted(int assetIdx);

        void onDeleteCancelled();

        void onDeleteProgress(VEBGMItem item);
    }

    @Override
    protected Integer doInBackground(VEBGMItem... params) {
        final Context ctx = wrContext.get();

        // If the context has already been collected, nothing is deleted and CANCELED is returned.
        if (ctx == null) {
            VLog.d(TAG, "ctx null");
            return CANCELED;
        }

        DbOpenHelper dbHelper = new DbOpenHelper(ctx.getApplicationContext());
        dbHelper.open();
        try {
            for (int i = 0; i < params.length; i++) {
                // Cancellation is checked only between items, so an item whose deletion has
                // started always finishes.
                if (isCancelled()) {
                    return CANCELED;
                }

                VEBGMItem item = params[i];
                // Progress is published before the item is deleted, so the UI learns of each item
                // as its deletion begins.
                publishProgress(item);

                VLog.d(TAG, "item type:" + item.getBgmType() + ", item name:" + item.getBgmName());
                // Type -3 removes a row from the local database by internal ID. Type -1 uninstalls
                // an asset package, then calls onDownloadAssetDeleted on this worker thread. Any
                // other type is only logged.
                if (item.getBgmType() == -3) {
                    dbHelper.deleteColumn(item.getBgmInternalDbId());
                } else if (item.getBgmType() == -1) {
                    mPackageManager.uninstallPackageById(item.getBGMID());
                    mCallback.onDownloadAssetDeleted(item.getAssetIdx());
                }
            }
        } finally {
            // The database is closed on every exit, including the early CANCELED return from
            // inside the loop.
            dbHelper.close();
        }
        return SUCCESS;
    }

    @Override
    protected void onProgressUpdate(VEBGMItem... values) {
        if (mCallback != null) {
            mCallback.onDeleteProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        VLog.d(TAG);
        // The Integer result is unboxed for this comparison.
        if (mCallback != null && result == SUCCESS) {
            mCallback.onDeleteComplete();
        }
    }

    @Override
    protected void onCancelled(Integer result) {
        VLog.d(TAG);
        if (mCallback != null) {
            mCallback.onDeleteCancelled();
        }
    }

}
