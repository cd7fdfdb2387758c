/*
 * Groups thumbnail managers in an ordered list and runs a first pass of main-thumbnail loading
 * across all of them, reporting start, progress, failure and completion to one outer listener.
 * loadFirstMainThumbnails copies the list into a snapshot, counts managers that are already done,
 * and starts loading on the rest, giving each the shared inner listener. The inner listener counts
 * each success or drops a failed manager from the snapshot. When the count equals the snapshot
 * size, it replaces the main list with the snapshot, so failed managers leave the bundle. The
 * callbacks use the snapshot and counter that loadFirstMainThumbnails sets up, so that call must
 * come first.
 */
package com.lge.videostudio.engine;

import com.lge.videostudio.engine.VEThumbnailsManager.THUMBNAIL_LOAD_STATE;
import com.lge.videostudio.util.VLog;

import java.util.ArrayList;

public class VEThumbnailsManagerBundle {

    private static final String TAG = "VEThumbnailsManagerBundle";

    /**
     * Receives the bundle-wide loading events; total is the number of managers in the current pass
     * and done is how many have loaded so far.
     */
    public interface onFirstMainThumbnailListener {
        public void onThumbnailLoadingStart(int total);
        public void onThumbnailLoadingProgress(int total, int done);
        public void onThumbnailLoadingDone(int total);
        public void onThumbnailLoadingFail(int position);
    }

    private onFirstMainThumbnailListener mThumbnailLoadListener;

    /**
     * Index positions in this list are what getThumbnailsManager, moveThumbnailsManagerPosition
     * and removeThumbnailsManager work on.
     */
    private ArrayList<VEThumbnailsManager> mThumbnailsManagerArr;
    /**
     * Copy of the managers taken when a loading pass starts; failed managers are removed from it,
     * and it is cleared once the pass is done. It stays null until a pass with pending work has
     * begun.
     */
    private ArrayList<VEThumbnailsManager> mTempThumbnailsManagerArrForFirstLoading;

    public VEThumbnailsManagerBundle(onFirstMainThumbnailListener listener) {
        mThumbnailsManagerArr = new ArrayList<VEThumbnailsManager>();
        mThumbnailLoadListener = listener;
    }

    /**
     * Managers with loaded main thumbnails in the current pass, including those already done when
     * the pass began; reset to 0 when a pass starts.
     */
    private int mLoadedManagerCount = 0;

    public void addThumbnailsManager(VEThumbnailsManager manager) {
        mThumbnailsManagerArr.add(manager);
    }

    public VEThumbnailsManager getThumbnailsManager(int index) {
        VEThumbnailsManager manager = null;
        // Returns null when index is at or past the end of the list.
        if (mThumbnailsManagerArr != null && mThumbnailsManagerArr.size() > index) {
            manager = mThumbnailsManagerArr.get(index);
        }
        return manager;
    }

    public void moveThumbnailsManagerPosition(int fromIndex, int toIndex) {
        // Both indices must be below the current size or nothing moves; for [A,B,C], moving 0 to 2
        // removes A to give [B,C], then inserts it at 2 to give [B,C,A].
        if (mThumbnailsManagerArr.size() > fromIndex && mThumbnailsManagerArr.size() > toIndex) {
            VEThumbnailsManager manager = mThumbnailsManagerArr.remove(fromIndex);
            mThumbnailsManagerArr.add(toIndex, manager);
        }
    }

    /**
     * Returns the removed manager, or null when index is at or past the end.
     */
    public VEThumbnailsManager removeThumbnailsManager(int index) {
        if (mThumbnailsManagerArr != null && mThumbnailsManagerArr.size() > index) {
            VLog.d(TAG,
                    "mThumbnailsManagerArr.size():" + mThumbnailsManagerArr.size());
            return mThumbnailsManagerArr.remove(index);
        }
        VLog.d(TAG, "remove manager fail");
        return null;
    }

    /**
     * One listener instance is shared by every manager started in a pass, so all callbacks update
     * the same counter and snapshot.
     */
    private VEThumbnailsManager.onThumbnailLoadListener mInnerListener = new VEThumbnailsManager.onThumbnailLoadListener() {

        @Override
        public void onThumbnailLoaded(ArrayList<VEThumbnailData> arr) {
            mLoadedManagerCount++;
            VLog.d(TAG, "mLoadedManagerCount:" + mLoadedManagerCount
                    + ", mThumbnailsManagerArr.size():"
                    + mTempThumbnailsManagerArrForFirstLoading.size());

            // The completion step below runs only when an outer listener is set, so without one
            // the main list is never replaced.
            if (mThumbnailLoadListener != null) {
                mThumbnailLoadListener.onThumbnailLoadingProgress(mTempThumbnailsManagerArrForFirstLoading.size(),
                        mLoadedManagerCount);

                // With 3 managers, 1 already done at start and 2 loading, the count goes 1, 2, 3,
                // and the pass completes on the third.
                if (mLoadedManagerCount == mTempThumbnailsManagerArrForFirstLoading.size()) {

                    // Copying the snapshot back drops any manager that failed during the pass.
                    mThumbnailsManagerArr.clear();
                    mThumbnailsManagerArr.addAll(mTempThumbnailsManagerArrForFirstLoading);

                    mThumbnailLoadListener.onThumbnailLoadingDone(mLoadedManagerCount);
                    mTempThumbnailsManagerArrForFirstLoading.clear();
                }
            }
        }

        @Override
        public void onThumbnailLoadFailed(VEThumbnailsManager manager) {
            // The failed manager's position in the snapshot is what the outer listener receives; a
            // manager not in the snapshot is ignored.
            int index = mTempThumbnailsManagerArrForFirstLoading.indexOf(manager);

            if (index >= 0) {
                mTempThumbnailsManagerArrForFirstLoading.remove(index);
                VLog.d(TAG, "mLoadedManagerCount:" + mLoadedManagerCount
                        + ", mThumbnailsManagerArr.size():"
                        + mTempThumbnailsManagerArrForFirstLoading.size());

                if (mThumbnailLoadListener != null) {
                    mThumbnailLoadListener.onThumbnailLoadingFail(index);
                    mThumbnailLoadListener.onThumbnailLoadingProgress(mTempThumbnailsManagerArrForFirstLoading.size(),
                            mLoadedManagerCount);

                    // Removing the failed manager shrinks the target, so a failure can finish the
                    // pass: 3 managers, 2 loaded, third fails, size becomes 2 and equals the
                    // count.
                    if (mLoadedManagerCount == mTempThumbnailsManagerArrForFirstLoading.size()) {

                        mThumbnailsManagerArr.clear();
                        mThumbnailsManagerArr.addAll(mTempThumbnailsManagerArrForFirstLoading);

                        mThumbnailLoadListener.onThumbnailLoadingDone(mLoadedManagerCount);
                        mTempThumbnailsManagerArrForFirstLoading.clear();
                    }
                }
            }
        }

    };

    public void loadFirstMainThumbnails() {
        boolean needToLoadThumb = false;
        THUMBNAIL_LOAD_STATE state;
        // Stops at the first manager not yet done; if none is found, no loading is started.
        for (VEThumbnailsManager manager : mThumbnailsManagerArr) {
            state = manager.getMainThumbnailsLoadingState();
            if (!THUMBNAIL_LOAD_STATE.LODING_DONE.equals(state)) {
                needToLoadThumb = true;
                break;
            }
        }

        VLog.d(TAG, "Start load first main thumbnails:" + needToLoadThumb);
        if (needToLoadThumb) {
            if (mThumbnailLoadListener != null) {
                mThumbnailLoadListener.onThumbnailLoadingStart(mThumbnailsManagerArr.size());
            }

            // A new snapshot is made for each pass, so callbacks always compare against the latest
            // one.
            mTempThumbnailsManagerArrForFirstLoading = new ArrayList<VEThumbnailsManager>();
            mTempThumbnailsManagerArrForFirstLoading.addAll(mThumbnailsManagerArr);
            mLoadedManagerCount = 0;

            for (VEThumbnailsManager manager : mThumbnailsManagerArr) {
                state = manager.getMainThumbnailsLoadingState();
                VLog.d(TAG, "state:" + state);
                // Managers already done count at once and report progress, since no callback will
                // arrive for them.
                if (THUMBNAIL_LOAD_STATE.LODING_DONE.equals(state)) {
                    mLoadedManagerCount++;
                    if (mThumbnailLoadListener != null) {
                        mThumbnailLoadListener.onThumbnailLoadingProgress(mTempThumbnailsManagerArrForFirstLoading.size(), mLoadedManagerCount);
                    }
                } else if (THUMBNAIL_LOAD_STATE.NOT_LOADING.equals(state) || THUMBNAIL_LOAD_STATE.LOADING_FAIL.equals(state)) {
                    manager.loadFirstMainThumbnailWithListener(mInnerListener);
                }
            }

            // Finishes the pass now when every manager was already done; otherwise the inner
            // listener finishes it as callbacks arrive.
            if (mLoadedManagerCount == mTempThumbnailsManagerArrForFirstLoading.size()) {
                if (mThumbnailLoadListener != null) {
                    mThumbnailLoadListener.onThumbnailLoadingDone(mLoadedManagerCount);
                    mTempThumbnailsManagerArrForFirstLoading.clear();
                }
            }
        } else {
            // Nothing needed loading, so completion is reported at once with the full size and no
            // snapshot is made.
            if (mThumbnailLoadListener != null) {
                mThumbnailLoadListener.onThumbnailLoadingDone(mThumbnailsManagerArr.size());
            }
        }
    }

    /**
     * Returns true for an empty list.
     */
    public boolean isAllManagerLoadingDone() {
        for (VEThumbnailsManager manager : mThumbnailsManagerArr) {
            if (!THUMBNAIL_LOAD_STATE.LODING_DONE.equals(manager
                    .getMainThumbnailsLoadingState())) {
                return false;
            }
        }

        return true;
    }

    public void clearAll() {
        for (VEThumbnailsManager manager : mThumbnailsManagerArr) {
            manager.clearAll();
        }
    }

    public void cancelThumbnailsLoading() {
        for (VEThumbnailsManager manager : mThumbnailsManagerArr) {
            manager.cancelLoadingThumbnail();
        }
    }

    public int getTotalManagerCount() {
        return mThumbnailsManagerArr.size();
    }

    /**
     * Walks from the end so removing an entry does not shift the entries still to be checked;
     * returns true if any manager was removed.
     */
    public boolean checkValidate() {
        boolean hasNotValidateClip = false;
        if (mThumbnailsManagerArr != null) {
            for (int idx = mThumbnailsManagerArr.size() - 1; idx >= 0; idx--) {
                if (!mThumbnailsManagerArr.get(idx).getClipData().validateClip()) {
                    mThumbnailsManagerArr.remove(idx);
                    hasNotValidateClip = true;
                }
            }
        }

        return hasNotValidateClip;
    }
}
