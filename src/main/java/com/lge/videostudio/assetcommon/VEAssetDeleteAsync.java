/*
 * Deletes one asset, given as the first execute argument, on a background thread through
 * VEUtils.deleteAsset. The outcome is reported to a DeleteAssetCallback on the main thread. A
 * cancelled task reports onDeleteCancelled instead of onDeleteComplete, and a null callback
 * silences both.
 */
package com.lge.videostudio.assetcommon;

import android.content.Context;
import android.os.AsyncTask;

import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;

public class VEAssetDeleteAsync extends AsyncTask<Integer, Integer, Integer> {

    private static final String TAG = "VEAssetDeleteAsync";
    private static final int SUCCESS = 0;
    private static final int CANCELED = 1;

    private Context mContext;
    DeleteAssetCallback mCallback;

    public VEAssetDeleteAsync(DeleteAssetCallback callback, Context context) {

        mCallback = callback;
        mContext = context;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        VLog.d(TAG);
        // A task cancelled before its work begins deletes nothing. AsyncTask then calls
        // onCancelled instead of onPostExecute.
        if (isCancelled())
            return CANCELED;

        // Running with no index counts as success, so onDeleteComplete still fires even though
        // nothing was deleted.
        if (params == null || params.length < 1)
            return SUCCESS;

        VLog.d(TAG, "delete async");

        final int idx = params[0];
        VEUtils.deleteAsset(idx, mContext);

        return SUCCESS;
    }

    @Override
    protected void onPostExecute(Integer result) {
        VLog.d(TAG);
        if (mCallback == null)
            return;
        if(result == SUCCESS)
            mCallback.onDeleteComplete();
    }

    @Override
    protected void onCancelled(Integer result) {
        VLog.d(TAG);
        if (mCallback == null)
            return;

        mCallback.onDeleteCancelled();
    }

    public interface DeleteAssetCallback {

        void onDeleteProgress(int percent);
        void onDeleteComplete();
        void onDeleteCancelled();
    }
}
