/*
 * Checks a list of media URIs, photo items or editor clips on a background thread and reports
 * which of them point to readable files. Each start method snapshots its input into a fresh list,
 * records the mode and a start time, then starts the thread; run() branches on that mode. Callers
 * can stop a check through checkingStop(), which clears the volatile mIsChecking flag that each
 * loop reads per item. Results flow back through FileCheckListener: a progress call per item,
 * batched updates, and a final list or, for database changes, a list of removed items.
 */
package com.lge.videostudio.makevideo.gadget;

import android.content.Context;
import android.net.Uri;

import com.lge.videostudio.engine.VEClipData;
import com.lge.videostudio.midlayer.lgvideoeditor.LGVideoEditorClip;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;

import java.util.ArrayList;

/**
 * <code>VEFileEnableChecker</code> It's class for checking invalid items
 * from ArrayList, VEFileEnableChecker can check the valid file path, the type of the file
 * and supportable media types.
 * After the file check, VEFileEnableChecker call FileCheckListener's callback.
 */
public class VEFileEnableChecker extends Thread {
    private static final String TAG = "VEFileEnableChecker";

    private Context mContext = null;
    /**
     * Not read by any check; it is handed back unchanged in every onFileCheckDone call so the
     * listener can tell which kind of add the results belong to.
     */
    private boolean mIsAddedContent = false;

    /**
     * Used only in URI mode: when true, an available file is kept only if the editor engine
     * accepts it as a clip within the export size limit.
     */
    private boolean mCheckSupported = false;
    /**
     * Input lists are copies made by the start methods, so the worker never iterates the caller's
     * own list.
     */
    private ArrayList<Uri> mInputUriArray;
    private ArrayList<PhotoItemData> mInputItemArray;
    private ArrayList<VEClipData> mInputClipArray;

    private FileCheckListener mListener = null;
    /**
     * Set by the start method before start(), so run() sees it; only one mode runs per instance.
     */
    private CheckMode mCheckMode;
    /**
     * Volatile because checkingStop() writes it from the caller's thread while run() reads it on
     * the worker thread.
     */
    private volatile boolean mIsChecking = false;
    /**
     * Passed with every update and done callback so a listener can match results to the run that
     * produced them.
     */
    private long mStartTime = 0;

    /**
     * Kind of input that the checker thread works on.
     */
    static enum CheckMode {
        /** Input argument is ArrayList of uri data. */
        CHECK_MODE_URI_ADD,
        CHECK_MODE_ITEM_ADD,
        CHECK_MODE_ITEM_CHANGED,
        CHECK_MODE_CLIP_ADD,
    }

    /**
     * The listener may be null; every callback in run() is guarded, so a null listener makes the
     * check silent.
     */
    public VEFileEnableChecker(Context context, FileCheckListener fileListener, boolean isAddedContent) {
        mListener = fileListener;
        mContext = context;
        mIsAddedContent = isAddedContent;
    }

    /**
     * A null or empty list still starts the thread: run() logs an error and calls onFileCheckDone
     * with an empty list.
     */
    public void startCheckUriArrayListForAdd(ArrayList<Uri> uriList, boolean isSupported) {
        mIsChecking = true;
        mCheckMode = CheckMode.CHECK_MODE_URI_ADD;
        mInputUriArray =  new ArrayList<Uri>();

        if (uriList != null && uriList.size() > 0) {
            mInputUriArray.addAll(uriList);
        }

        mCheckSupported = isSupported;
        mStartTime = System.currentTimeMillis();

        // Thread.start() may be called once per instance, so a second start method on the same
        // checker throws IllegalThreadStateException; use a new checker for each check.
        super.start();
    }

    public void startCheckItemArrayForAdd(ArrayList<PhotoItemData> itemList) {
        mIsChecking = true;

        mCheckMode = CheckMode.CHECK_MODE_ITEM_ADD;
        mStartTime = System.currentTimeMillis();
        mInputItemArray = new ArrayList<PhotoItemData>();

        if (itemList != null && itemList.size() > 0) {
            mInputItemArray.addAll(itemList);
        }

        super.start();
    }

    /**
     * Unlike the add modes, this mode never calls onFileCheckDone; it reports only files that are
     * no longer available, through onFileRemoved.
     */
    public void startCheckItemArrayForDBChanged(ArrayList<PhotoItemData> itemList) {
        mIsChecking = true;

        mCheckMode = CheckMode.CHECK_MODE_ITEM_CHANGED;
        mStartTime = System.currentTimeMillis();
        mInputItemArray = new ArrayList<PhotoItemData>();

        if (itemList != null && itemList.size() > 0) {
            mInputItemArray.addAll(itemList);
        }

        super.start();
    }

    public void startCheckClipArrForAdd(ArrayList<VEClipData> clipList) {
        mIsChecking = true;

        mCheckMode = CheckMode.CHECK_MODE_CLIP_ADD;
        mStartTime = System.currentTimeMillis();
        mInputClipArray = new ArrayList<VEClipData>();

        if (clipList != null && clipList.size() > 0) {
            mInputClipArray.addAll(clipList);
        }

        super.start();
    }

    /**
     * Takes effect only between items: the file being checked finishes first. In URI and clip
     * modes the loop then breaks and onFileCheckDone still receives the items kept so far.
     */
    public void checkingStop() {
        mIsChecking = false;
    }

    @Override
    public void run() {
        if (mCheckMode == CheckMode.CHECK_MODE_URI_ADD) {
            boolean fileAvailable = false;
            // 0: not checked, 1: supported, 2: not supported
            int fileCheckValue = 0;
            Uri nativeUri = null;
            String nativePath = null;
            ArrayList<PhotoItemData> item = new ArrayList<PhotoItemData>();
            ArrayList<PhotoItemData> itemForUpdate = new ArrayList<PhotoItemData>();
            VLog.d(TAG);

            if (mInputUriArray != null) {
                int arrSize = mInputUriArray.size();
                if (arrSize > 0) {
                    // Progress and update callbacks fire only for available files, so skipped or
                    // missing URIs produce no progress call for their index.
                    for (int i = 0; i < arrSize; i++) {
                        VLog.d(TAG, "mIsChecking:" + mIsChecking);
                        if (!mIsChecking) { // check end
                            break;
                        }
                        nativeUri = mInputUriArray.get(i);
                        fileAvailable = false;
                        fileCheckValue = 0;

                        // A NAS-backed URI gets a null path, so the check below drops it without
                        // ever resolving a path.
                        if (VEUtils.isNasStorageTypeFromUri(mContext, nativeUri)) {
                            // Cloud (NAS) files are skipped.
                            nativePath = null;
                            VLog.d(TAG, "cnas file :" + nativeUri.toString());
                        } else {
                            nativePath = VEUtils.getPath(mContext, nativeUri);
                            fileAvailable = VEUtils.checkPathAvailable(nativePath);
                            // With mCheckSupported false, fileCheckValue stays 0 and any available
                            // file is kept; with it true only value 1 is kept.
                            if (fileAvailable && mCheckSupported && nativePath != null) {
                                LGVideoEditorClip supportedClip = LGVideoEditorClip.getSupportedClip(nativePath, true);
                                // A null clip means the engine cannot open the file. A clip of
                                // type 4 whose width times height exceeds the export limit is also
                                // rejected; for example, against a limit of 2,073,600, a 3840x2160
                                // clip (8,294,400 pixels) gets value 2.
                                if (supportedClip == null) {
                                    fileCheckValue = 2;
                                } else if (supportedClip.getNativeClip().getClipType() == 4
                                        && supportedClip.getNativeClip().getWidth()
                                        * supportedClip.getNativeClip().getHeight()
                                        > VEUtils.getFullExportLimitation(mContext)) {
                                    VLog.d(TAG, "over fhd limitation");
                                    fileCheckValue = 2;
                                } else {
                                    fileCheckValue = 1;
                                }
                            }
                        }

                        VLog.d(TAG, "uri:" + nativeUri + ", path:" + nativePath + ",fileAvailable:"
                                + fileAvailable + ", supportedType:" + fileCheckValue);
                        // An available but unsupported file skips the add below yet still triggers
                        // the progress and batch callbacks for its index.
                        if (nativeUri != null && nativePath != null && fileAvailable) {
                            PhotoItemData addedItem;
                            if (mCheckSupported) {
                                if (fileCheckValue == 1) {
                                    addedItem = new PhotoItemData(nativeUri, nativePath, 1);
                                    item.add(addedItem);
                                    itemForUpdate.add(addedItem);
                                }
                            } else {
                                addedItem = new PhotoItemData(nativeUri, nativePath);
                                item.add(addedItem);
                                itemForUpdate.add(addedItem);
                            }
                            if (mListener != null) {
                                VLog.d(TAG, "onFileCheckProgress. full:" + arrSize
                                        + ", current:" + i);
                                mListener.onFileCheckProgress(arrSize, i);
                                // Batches flush at indices 20, 40, 60 and the last index; with 45
                                // inputs that is 20, 40 and 44, the first batch covering indices 0
                                // to 20. Items gathered since the last flush but never flushed
                                // here still reach the listener in onFileCheckDone's full list.
                                if ((i != 0 && i % 20 == 0)
                                        || (i == (arrSize - 1))) {
                                    // The copy is needed because itemForUpdate is cleared right
                                    // after the call, which would otherwise empty the list the
                                    // listener received.
                                    ArrayList<PhotoItemData> tempItem = new ArrayList<PhotoItemData>();
                                    tempItem.addAll(itemForUpdate);
                                    mListener.onFileCheckUpdate(arrSize, i, mStartTime, tempItem);
                                    itemForUpdate.clear();
                                }
                            }
                        }
                    }
                } else {
                    VLog.e(TAG, "input array size is 0");
                }
            } else {
                VLog.e(TAG, "input array is null");
            }

            if (mListener != null) {
                // Called whether the loop ran, was stopped, or had no input, so the listener
                // always gets a final result in this mode.
                mListener.onFileCheckDone(item, mStartTime, mIsAddedContent);
            }
        } else if (mCheckMode == CheckMode.CHECK_MODE_ITEM_ADD) {
            VLog.d(TAG);
            boolean fileAvailable;
            ArrayList<PhotoItemData> item = new ArrayList<PhotoItemData>();
            ArrayList<PhotoItemData> itemForUpdate = new ArrayList<PhotoItemData>();
            if (mInputItemArray != null && mInputItemArray.size() > 0) {
                int arrSize = mInputItemArray.size();
                for (int i = 0; i < arrSize; i++) {
                    // After a stop the loop keeps going but each iteration does nothing, so no
                    // more progress calls come and onFileCheckDone gets the partial list.
                    if (mIsChecking) {
                        Uri photoUri = mInputItemArray.get(i).getPhotoUri();
                        String photoPath;
                        if (photoUri != null) {
                            fileAvailable = false;
                            if (VEUtils.isNasStorageTypeFromUri(mContext, photoUri)) {
                                photoPath = null;
                                VLog.d(TAG, "cnas file :" + photoUri.toString());
                            } else {
                                photoPath = VEUtils.getPath(mContext, photoUri);
                                fileAvailable = VEUtils.checkPathAvailable(photoPath);
                            }

                            if (fileAvailable && photoPath != null) {
                                item.add(mInputItemArray.get(i));
                                itemForUpdate.add(mInputItemArray.get(i));
                            }
                        }
                        // Progress here fires for every index, including items with a null URI or
                        // an unavailable file, unlike the URI mode.
                        if (mListener != null) {
                            VLog.d(TAG, "onFileCheckProgress. full:" + arrSize
                                    + ", current:" + i);
                            mListener.onFileCheckProgress(arrSize, i);
                            if ((i != 0 && i % 20 == 0)
                                    || (i == (arrSize - 1))) {
                                ArrayList<PhotoItemData> tempItem = new ArrayList<PhotoItemData>();
                                tempItem.addAll(itemForUpdate);
                                mListener.onFileCheckUpdate(arrSize, i, mStartTime, tempItem);
                                itemForUpdate.clear();
                            }
                        }
                    }
                } // of for
            }

            if (mListener != null) {
                mListener.onFileCheckDone(item, mStartTime, mIsAddedContent);
            }
        } else if (mCheckMode == CheckMode.CHECK_MODE_ITEM_CHANGED) {
            VLog.d(TAG);
            boolean fileAvailable;
            ArrayList<PhotoItemData> item = new ArrayList<PhotoItemData>();
            if (mInputItemArray != null && mInputItemArray.size() > 0) {
                int arrSize = mInputItemArray.size();
                for (int i = 0; i < arrSize; i++) {
                    if (mIsChecking) {
                        PhotoItemData oneItem = mInputItemArray.get(i);
                        Uri photoUri = oneItem.getPhotoUri();
                        String photoPath;
                        // This mode has no NAS check: every non-null URI is resolved to a path and
                        // tested.
                        if (photoUri != null) {
                            photoPath = VEUtils.getPath(mContext, photoUri);
                            fileAvailable = VEUtils.checkPathAvailable(photoPath);
                            // The URI string "create_movie_add_button" is never reported as
                            // removed even when it has no file behind it.
                            if (!fileAvailable
                                    && !("create_movie_add_button".equalsIgnoreCase(photoUri.toString()))) {
                                VLog.d(TAG, "uri:" + photoUri + ", removed");
                                item.add(oneItem);
                            }
                        }
                        if (mListener != null) {
                            VLog.d(TAG, "onFileCheckProgress. full:" + arrSize
                                    + ", current:" + i);
                            mListener.onFileCheckProgress(arrSize, i);
                        }
                    }
                }
                // Nothing is reported when every file is still available, so the listener hears
                // nothing in that case.
                if (item.size() > 0 && mListener != null) {
                    mListener.onFileRemoved(item);
                }
            }
        } else if (mCheckMode == CheckMode.CHECK_MODE_CLIP_ADD) {
            VLog.d(TAG);
            boolean fileAvailable = false;
            Uri nativeUri = null;
            String nativePath = null;
            ArrayList<PhotoItemData> item = new ArrayList<PhotoItemData>();
            ArrayList<PhotoItemData> itemForUpdate = new ArrayList<PhotoItemData>();
            VLog.d(TAG);

            if (mInputClipArray != null) {
                int arrSize = mInputClipArray.size();
                if (arrSize > 0) {
                    for (int i = 0; i < arrSize; i++) {
                        VLog.d(TAG, "mIsChecking:" + mIsChecking);
                        if (!mIsChecking) { // check end
                            break;
                        }
                        nativePath = mInputClipArray.get(i).getClipPath();

                        if (nativePath != null) {
                            fileAvailable = VEUtils.checkPathAvailable(nativePath);
                        } else {
                            fileAvailable = false;
                        }

                        // Resolved even when the path is null or unavailable; the check below then
                        // drops the clip anyway.
                        nativeUri = VEUtils.getUriFromFilePath(
                                        mContext.getContentResolver(),
                                        nativePath);

                        VLog.d(TAG, "uri:" + nativeUri + ", path:" + nativePath +
                                ",fileAvailable:" + fileAvailable + ", supportedType:1");

                        if (nativeUri != null && nativePath != null && fileAvailable) {
                            PhotoItemData addedItem;
                                // Every kept clip is marked with 1, the same value the URI mode
                                // gives supported files, since no engine support check runs here.
                                addedItem = new PhotoItemData(nativeUri, nativePath, 1);
                                item.add(addedItem);
                                itemForUpdate.add(addedItem);
                            if (mListener != null) {
                                VLog.d(TAG, "onFileCheckProgress. full:" + arrSize
                                        + ", current:" + i);
                                mListener.onFileCheckProgress(arrSize, i);
                                if ((i != 0 && i % 20 == 0)
                                        || (i == (arrSize - 1))) {
                                    ArrayList<PhotoItemData> tempItem = new ArrayList<PhotoItemData>();
                                    tempItem.addAll(itemForUpdate);
                                    mListener.onFileCheckUpdate(arrSize, i, mStartTime, tempItem);
                                    itemForUpdate.clear();
                                }
                            }
                        }
                    }
                } else {
                    VLog.e(TAG, "input array size is 0");
                }
            } else {
                VLog.e(TAG, "input array is null");
            }

            if (mListener != null) {
                mListener.onFileCheckDone(item, mStartTime, mIsAddedContent);
            }
        }
        // Cleared after any mode finishes, including a stopped run, so mIsChecking is false once
        // the thread is done.
        mIsChecking = false;
    }

    /**
     * The interface of FileCheckListener, The callback method is called by VEFileEnableChecker
     */
    public interface FileCheckListener {
        /**
         * All callbacks run on the checker's own thread, so any UI work in them needs to be posted
         * to the main thread. isFirstStart is never called by the checker itself.
         */
        public void onFileCheckUpdate(int total, int checked, long startTime, ArrayList<PhotoItemData> item);
        public void onFileCheckDone(ArrayList<PhotoItemData> item, long startTime, boolean isAddedContent);
        public void onFileCheckProgress(int total, int checked);
        public void onFileRemoved(ArrayList<PhotoItemData> item);
        public boolean isFirstStart();
    }
}
