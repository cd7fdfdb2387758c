/*
 * Holds the ordered list of media file paths a movie is built from, together with an edit copy and
 * a separate temporary list for movie creation. onCreate starts a worker thread. Its
 * SetContentRunnable turns the launching intent into paths and reports them through
 * mInnerListener, which copies them into mContentPath and mEditPath and forwards them to the
 * activity listener. onCreate also registers a MediaStore video observer, which starts a
 * VECheckContentChangedThread that reports back through the same listener. The reset methods
 * replace the list directly after detaching and interrupting the worker, and each edit method
 * refills mEditPath from mContentPath after changing it.
 */
package com.lge.videostudio.engine;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VLog;

import java.util.ArrayList;

public class VEContent {

    private final static String TAG = "VEContent";


    /**
     * Main list of selected paths, in clip order; methods that change content update this list
     * first and then copy it into mEditPath.
     */
    private ArrayList<String> mContentPath = new ArrayList<String>();
    /**
     * Copy of mContentPath handed out by getEditPath and getResetPath and passed to
     * onSetContentDone by the reset methods; it is only cleared and refilled, never reassigned, so
     * anyone holding it sees later changes.
     */
    private ArrayList<String> mEditPath = new ArrayList<String>();

    private Context mContext;
    private ContentObserver mContentObserver;
    private VEOnContentListener mActivityListener;
    /**
     * Set by any delivery through mInnerListener.onSetContentDone, even an empty one, and never
     * cleared; the reset methods call the activity listener directly and leave it unchanged.
     */
    private boolean mIsSetContentDone = false;
    /**
     * Side list for movie creation, kept apart from mContentPath until addTempContentToMain
     * appends it.
     */
    private ArrayList<String> mTempPathForCreateMovie = new ArrayList<String>();

    private VECheckContentChangedThread mCheckContentChangedThread;
    /**
     * True when the launching intent has a "triple_save" extra; it turns off re-checking content
     * both on media changes and in checkContentOnScardUnmounted.
     */
    private boolean mIsTripleShot = false;

    /**
     * Kept, with the thread below, so the reset methods can detach the worker's listener and
     * interrupt it before they replace the list.
     */
    private SetContentRunnable mSetContentRunnable;
    private Thread mSetContentThread;


    /**
     * Listener for checking new content insert
     */
    private VEOnContentListener mInnerListener = new VEOnContentListener() {
        /**
        * Content currently in the list has changed.
        * @param paths : content paths as String
        */
        @Override
        public void onContentChanged(ArrayList<String> paths) {
            // The checker's result replaces both lists, so any reorder or removal made only
            // through the edit list is dropped.
            mContentPath.clear();
            mContentPath.addAll(paths);
            mEditPath.clear();
            mEditPath.addAll(paths);
            if (mActivityListener != null) {
                mActivityListener.onContentChanged(paths);
            }
        }


        /**
        * Selected content result.
        * When one or more contents are selected, result is delivered in ArrayList.
        * @param paths : selected content paths as String
        */
        @Override
        public void onSetContentDone(ArrayList<String> paths) {
            // Set before the size check, so a run that found no usable path still counts as done
            // while the previous lists stay as they were and the listener gets the empty list.
            mIsSetContentDone = true;
            if (paths.size() > 0) {
                mContentPath.clear();
                mContentPath.addAll(paths);
                mEditPath.clear();
                mEditPath.addAll(mContentPath);
            }
            // When SetContentRunnable calls this method, it runs on the worker thread, so the
            // activity listener is also called on that thread.
            if (mActivityListener != null) {
                mActivityListener.onSetContentDone(paths);
            }
        }
    };

    public VEContent(Context context, VEOnContentListener contentListener) {
        mContext = context;
        mActivityListener = contentListener;
    }

    /**
     * Method for running VEContent
     * @param intent : intent for content thumbnail setting
     */
    public void onCreate(Intent intent) {
        // A null intent still starts the worker, but run then finds neither an intent nor URIs and
        // reports nothing, so isSetContentDone stays false.
        if (intent != null) {
            mIsTripleShot = intent.hasExtra("triple_save");
        }
        mSetContentRunnable = new SetContentRunnable(intent, mInnerListener);
        mSetContentThread = new Thread(mSetContentRunnable);
        mSetContentThread.start();
        // Paired with onDestory, which removes this observer.
        regContentObserver();
    }

    /**
     * Returns whether content setting is done.
     */
    public boolean isSetContentDone() {
        return mIsSetContentDone;
    }

    /**
     * Unregisters the content observer.
     */
    public void onDestory() {
        // Only the observer is removed; the worker and checker threads are not stopped here.
        unregContentObserver();
    }

    /**
     * Returns size of content list
     */
    public int getContentCount() {
        return mContentPath.size();
    }


    /**
     * Returns a copy of the selected content path list.
     */
    public ArrayList<String> getContentPath() {
        // Builds a new list, so callers can change it without touching mContentPath; the path
        // strings themselves are shared.
        ArrayList<String> contentPath = new ArrayList<String>();
        for (String path : mContentPath) {
            contentPath.add(path);
        }
        return contentPath;
    }


    /**
     * Returns file path for editing.
     */
    public ArrayList<String> getEditPath() {
        // Returns the live list, not a copy; the methods that change content refill it from
        // mContentPath, so edits made through it last only until the next such change.
        return mEditPath;
    }


    /**
     * Returns content path of designated index.
     * If there is no data, returns null.
     * @param index : index to get data of content.
     */
    public String getContentPathIndex(int index) {
        String resultData = null;
        // Passes only when index < size: with three paths, index 2 returns the last one and index
        // 3 returns null.
        if (mContentPath.size() >= index + 1) {
            resultData = mContentPath.get(index);
        }
        return resultData;
    }


    /**
     * Method used to unregister ContentObserver
     */
    private void unregContentObserver() {
        if (mContentObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mContentObserver);
            // Clearing the field makes a second call do nothing.
            mContentObserver = null;
        }
    }


    /**
     * Method used to register ContentObserver that watches changes in video content.
     */
    private void regContentObserver() {
        // new Handler() binds to the Looper of the calling thread, so onChange is delivered on the
        // thread that called onCreate.
        mContentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);

                // Triple shot content is not re-checked on media changes.
                if (!mIsTripleShot) {
                    checkContentChanged();
                }
            }
        };
        // Only the external video table and URIs below it are observed, because
        // notifyForDescendants is true; image changes do not trigger a check.
        mContext.getContentResolver().registerContentObserver(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, mContentObserver);
    }

    /**
     * Check remaining list whose path is not available
     */
    public void checkContentOnScardUnmounted() {
        // Runs the same check that a media change triggers, and is skipped in the same triple shot
        // case.
        if (!mIsTripleShot) {
            VLog.d(TAG);
            checkContentChanged();
        }
    }


    /**
     * Method called when an update in content occurs to check changes.
     */
    private void checkContentChanged() {
        VLog.d(TAG, "checkContentChanged");
        // Only one checker should be active at a time, so the previous one is asked to stop before
        // a new one starts.
        if (mCheckContentChangedThread != null) {
            mCheckContentChangedThread.stopChecking();
        }

        // The checker gets the application context and the mContentPath list itself, and reports
        // through mInnerListener, which rewrites both lists.
        mCheckContentChangedThread =
                new VECheckContentChangedThread(mContext.getApplicationContext(),
                        mInnerListener, mContentPath);
        mCheckContentChangedThread.start();
    }


    /**
     * Replaces content paths with the paths of the given URIs
     * and notifies the activity listener.
     */
    public void resetImageContentUri(ArrayList<Uri> contentUris) {
        // The worker delivers its result while holding the same lock. So after this block, the
        // worker has either already delivered or will see a null listener and deliver nothing, and
        // a late result cannot overwrite this reset.
        if (mSetContentRunnable != null) {
            VLog.d(TAG, "setContentRunnable listener to null");
            synchronized (mActivityListener) {
                mSetContentRunnable.setOnContentListener(null);
            }
        }
        // Delivery is blocked by the detached listener above; run itself never checks the
        // interrupt flag.
        if (mSetContentThread != null && mSetContentThread.isAlive()) {
            VLog.d(TAG, "mSetContentThread interrupt");
            mSetContentThread.interrupt();
        }

        mContentPath.clear();

        VLog.d(TAG, "contentUris.size() =" + contentUris.size());
        for (int i = 0; i < contentUris.size(); i++) {
            Uri uri = contentUris.get(i);
            VLog.d(TAG, "uri=" + uri);
            // Any null result from getPath is dropped by the loop below.
            mContentPath.add(VEUtils.getPath(mContext.getApplicationContext(), uri));
        }

        // Walks backwards so each removal only shifts entries already checked: for [a, null,
        // null], it removes index 2 and then index 1, leaving [a].
        for (int i = mContentPath.size() - 1; i >= 0; i--) {
            if (null == mContentPath.get(i)) {
                VLog.d(TAG, "Remove null path");
                mContentPath.remove(i);
            }
        }
        // If every URI failed, mContentPath ends up empty but mEditPath keeps the previous
        // selection, and that older list is what the listener receives.
        if (mContentPath.size() > 0) {
            mEditPath.clear();
            mEditPath.addAll(mContentPath);
        }

        if (mActivityListener != null) {
            mActivityListener.onSetContentDone(mEditPath);
        }
    }

    /**
     * Same reset as resetImageContentUri, except that paths are resolved with mContext instead of
     * the application context and no listener is notified, so the caller reads the new lists
     * itself.
     */
    public void resetImageContentUriForAutoHighlight(ArrayList<Uri> contentUris) {
        if (mSetContentRunnable != null) {
            VLog.d(TAG, "setContentRunnable listener to null");
            synchronized (mActivityListener) {
                mSetContentRunnable.setOnContentListener(null);
            }
        }
        if (mSetContentThread != null && mSetContentThread.isAlive()) {
            VLog.d(TAG, "mSetContentThread interrupt");
            mSetContentThread.interrupt();
        }

        mContentPath.clear();

        VLog.d(TAG, "contentUris.size() =" + contentUris.size());
        for (int i = 0; i < contentUris.size(); i++) {
            Uri uri = contentUris.get(i);
            VLog.d(TAG, "uri=" + uri);
            mContentPath.add(VEUtils.getPath(mContext, uri));
        }

        for (int i = mContentPath.size() - 1; i >= 0; i--) {
            if (null == mContentPath.get(i)) {
                VLog.d(TAG, "Remove null path");
                mContentPath.remove(i);
            }
        }
        if (mContentPath.size() > 0) {
            mEditPath.clear();
            mEditPath.addAll(mContentPath);
        }
    }

    /**
     * Replaces content paths with the given paths
     * and notifies the activity listener.
     */
    public void resetImagePath(ArrayList<String> contentUris) {
        // Same flow as resetImageContentUri, but the given strings are taken as paths with no
        // resolving or availability check; addAll copies the references, so later changes to the
        // argument list do not affect mContentPath.
        if (mSetContentRunnable != null) {
            VLog.d(TAG, "setContentRunnable listener to null");
            synchronized (mActivityListener) {
                mSetContentRunnable.setOnContentListener(null);
            }
        }
        if (mSetContentThread != null && mSetContentThread.isAlive()) {
            VLog.d(TAG, "mSetContentThread interrupt");
            mSetContentThread.interrupt();
        }

        mContentPath.clear();

        VLog.d(TAG, "contentUris.size() =" + contentUris.size());
        mContentPath.addAll(contentUris);
        for (int i = mContentPath.size() - 1; i >= 0; i--) {
            if (null == mContentPath.get(i)) {
                VLog.d(TAG, "Remove null path");
                mContentPath.remove(i);
            }
        }
        if (mContentPath.size() > 0) {
            mEditPath.clear();
            mEditPath.addAll(mContentPath);
        }

        if (mActivityListener != null) {
            mActivityListener.onSetContentDone(mEditPath);
        }
    }

    /**
     * Removes content of designated index from list.
     * @param index : Index of content to be removed
     */
    public void removeContent(int index) {
        // An index at or past the end is ignored without any signal; otherwise mEditPath is
        // refilled so both lists match again.
        if (mContentPath != null && mContentPath.size() > index) {
            mContentPath.remove(index);
            mEditPath.clear();
            mEditPath.addAll(mContentPath);
        }
    }


    /**
     * Changes location of content by activity index.
     * @param fromIndex : Before location
     * @param toIndex : After location
     */
    public boolean moveContentPosition(int fromIndex, int toIndex) {
        boolean result = false;
        // Both indexes are checked before the removal, so a toIndex equal to the last index still
        // works after the list shrinks by one: moving 0 to 2 in [a, b, c] gives [b, c] and then
        // [b, c, a].
        if (mContentPath != null && mContentPath.size() > fromIndex
                && mContentPath.size() > toIndex) {
            String fromMoviePath =  mContentPath.remove(fromIndex);
            mContentPath.add(toIndex, fromMoviePath);
            mEditPath.clear();
            mEditPath.addAll(mContentPath);
            result = true;
        }
        return result;
    }


    /**
     * Sets list of contents to use in creating movie. (different content from main list)
     */
    public void setTempContentForCreateMovie(ArrayList<String> tempContentPath) {
        // Stores the caller's list object itself, so removeTempContent,
        // clearTempContentForCreateMovie and addTempContentToMain change that same list.
        mTempPathForCreateMovie = tempContentPath;
    }


    /**
     * Selected temp files to create movie are added to main list.
     */
    public void addTempContentToMain() {
        if (mTempPathForCreateMovie.size() > 0) {

            // Skip temp content that is no longer available.
            for (int i = 0; i < mTempPathForCreateMovie.size(); i++) {
                String tempString = mTempPathForCreateMovie.get(i);
                // Only paths that getUriFromFilePath maps to a Uri are appended to the end of the
                // main list. There is no duplicate check, and paths that are skipped are lost when
                // the temp list is cleared below.
                Uri tempUri = VEUtils.getUriFromFilePath(
                        mContext.getContentResolver(), tempString);
                if (tempUri != null) {
                    mContentPath.add(tempString);
                }
            }
            // Runs even if no temp path was kept, so any change made only through the edit list is
            // discarded.
            mEditPath.clear();
            mEditPath.addAll(mContentPath);
            mTempPathForCreateMovie.clear();
        }
    }


    /**
     * Remove content of designated index from temp list.
     * @param index : Index of summary content
     */
    public void removeTempContent(int index) {
        if (mTempPathForCreateMovie.size() > index) {
            mTempPathForCreateMovie.remove(index);
        }
    }


    /**
     * Clear temp list to create movie.
     */
    public void clearTempContentForCreateMovie() {
        mTempPathForCreateMovie.clear();
    }


    /**
     * Discards whatever was done to the edit list, refills it from mContentPath and returns the
     * same object that getEditPath returns.
     */
    public ArrayList<String> getResetPath() {
        mEditPath.clear();
        mEditPath.addAll(mContentPath);
        return mEditPath;
    }

    /**
     * Runnable that resolves content paths from the input intent or URIs.
     */
    private class SetContentRunnable implements Runnable {
        /**
         * Each constructor sets only one of these two inputs; run checks the intent first and uses
         * the URI list only when the intent is null.
         */
        private Intent mInputIntent;
        private ArrayList<Uri> mInputUri;
        private VEOnContentListener mListener;
        /**
         * Filled by a single run and passed as is to the listener, which copies it into its own
         * lists.
         */
        private ArrayList<String> mResultPathArrayList;


        /**
         * Constructor
         * @param input : intent for content thumbnail setting
         * @param listener : Listener for checking new content insert
         */
        public SetContentRunnable(Intent input, VEOnContentListener listener) {
            mInputIntent = input;
            mListener = listener;
            mResultPathArrayList = new ArrayList<String>();
        }

        public SetContentRunnable(ArrayList<Uri> uris, VEOnContentListener listener) {
            mInputUri = uris;
            mListener = listener;
            mResultPathArrayList = new ArrayList<String>();
        }

        /**
         * The reset methods call this with null while holding the mActivityListener lock, which
         * stops any further delivery.
         */
        public void setOnContentListener(VEOnContentListener listener) {
            mListener = listener;
        }

        /**
         * Resolves content paths and removes null entries.
         */
        @Override
        public void run() {
            VLog.d(TAG, "setContent start");

            if (mInputIntent != null) {
                // slideshow intent action
                if ("com.lge.videostudio.intent.action.make_video.slide_show".equals(mInputIntent.getAction())
                        || "com.lge.videostudio.intent.action.make_video.overflow".equals(mInputIntent.getAction())) {
                    // The slide show and overflow actions carry checked photo URIs; each URI is
                    // kept only if it resolves to a non-null path that checkPathAvailable accepts.
                    ArrayList<Uri> checked = mInputIntent
                            .getParcelableArrayListExtra("com.lge.videostudio.intent.extra.photo_uri_arraylist.checked");

                    VLog.d(TAG, "checked.size() =" + checked.size());

                    for (int i = 0; i < checked.size(); i++) {
                        Uri uri = checked.get(i);
                        // Exclude CNAS content.
                        boolean result = VEUtils.isNasStorageTypeFromUri(mContext.getApplicationContext(), uri);
                        if (result) {
                            VLog.d(TAG, "uri : " + uri.toString() + " is CNAS file. Do not use");
                            continue;
                        }

                        String path = VEUtils.getPath(mContext.getApplicationContext(), uri);
                        VLog.d(TAG, "uri =" + uri + ", path:" + path);
                        if (path != null && VEUtils.checkPathAvailable(path)) {
                            mResultPathArrayList.add(path);
                        }
                    }
                } else if (mInputIntent.hasExtra("style_only")) {
                    // The branches are tried in order and only the first match runs; the
                    // "style_only" and "preview_only" lists are used as ready paths with no
                    // availability check.
                    VLog.d(TAG, "style_only");
                    ArrayList<String> contentUris
                            = mInputIntent.getStringArrayListExtra("style_only");
                    VLog.d(TAG, "contentUris.size() =" + contentUris.size());
                    for (int i = 0; i < contentUris.size(); i++) {
                        VLog.d(TAG, "string : " + contentUris.get(i));
                        mResultPathArrayList.add(contentUris.get(i));
                    }
                } else if (!mInputIntent.hasExtra("triple_save") && mInputIntent.hasExtra("edit_all")) {
                    // "edit_all" is used only without "triple_save", so an intent with both goes
                    // to the "preview_only" branch if that extra is present, and to the
                    // triple_save branch otherwise.
                    VLog.d(TAG, "filePath string ="
                            + mInputIntent.getStringExtra("edit_all"));
                    mResultPathArrayList.add(
                            mInputIntent.getStringExtra("edit_all"));

                } else if (mInputIntent.hasExtra("preview_only")) {
                    VLog.d(TAG, "Preview only");
                    ArrayList<String> contentUris
                            = mInputIntent.getStringArrayListExtra("preview_only");
                    VLog.d(TAG, "contentUris.size() =" + contentUris.size());
                    for (int i = 0; i < contentUris.size(); i++) {
                        VLog.d(TAG, "string : " + contentUris.get(i));
                        mResultPathArrayList.add(contentUris.get(i));
                    }
                } else if (mInputIntent.hasExtra("triple_save")) {
                    String receivedUriString = mInputIntent.getStringExtra("triple_save");
                    VLog.d(TAG, "Triple theme mode : " + receivedUriString);
                    if (receivedUriString != null) {
                        if (mInputIntent.hasExtra("triple_save_image_only")) {

                            // Missing offset extras default to 0; both offsets are passed with the
                            // URI string to the image extraction helper.
                            final long negativeOffset1
                                    = mInputIntent.getLongExtra("negative_offset_1",
                                            0);
                            final long negativeOffset2
                                    = mInputIntent.getLongExtra("negative_offset_2",
                                            0);

                            mResultPathArrayList.addAll(VEUtils.extractTripleShotImageFiles(
                                            mContext.getApplicationContext(),
                                            receivedUriString, negativeOffset1, negativeOffset2));

                        } else {
                            mResultPathArrayList.addAll(VEUtils.extractTripleShotOriginalFiles(
                                    mContext.getApplicationContext(),
                                    receivedUriString));
                        }
                    } else {
                        VLog.d(TAG, "receivedUriArrayList null");
                    }
                } else if (mInputIntent.getData() == null) {
                    // With no data URI, paths come from the EXTRA_STREAM list; unlike the slide
                    // show branch, they are not checked for availability.
                    ArrayList<Uri> contentUris
                            = mInputIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    if (contentUris != null) {
                        VLog.d(TAG, "contentUris.size() =" + contentUris.size());
                        for (int i = 0; i < contentUris.size(); i++) {
                            VLog.d(TAG, "contentUris uri=" + VEUtils.getPath(
                                    mContext.getApplicationContext(), contentUris.get(i)));
                            mResultPathArrayList.add(VEUtils.getPath(
                                    mContext.getApplicationContext(), contentUris.get(i)));
                        }
                    }
                } else {
                    Uri data = mInputIntent.getData();

                    // A single data URI is resolved by the document helper, by a dedicated helper
                    // for one specific provider authority, or by getPath in all other cases.
                    if (DocumentsContract.isDocumentUri(mContext.getApplicationContext(), data)) {
                        String mediaPath =
                                VEUtils.getFilePathFromDocumentUri(mContext.getApplicationContext(), data);
                        mResultPathArrayList.add(mediaPath);
                    } else {
                        VLog.d(TAG, "uri=" + mInputIntent.getData());
                        if (data != null && "com.google.android.apps.photos.contentprovider".equals(data.getAuthority())) {
                            mResultPathArrayList.add(VEUtils.getPathFromPhotoUri(mContext.getApplicationContext(), mInputIntent.getData()));
                        } else {
                            mResultPathArrayList.add(VEUtils.getPath(mContext.getApplicationContext(), mInputIntent.getData()));
                        }
                    }

                }

                // Removes nulls produced by any branch, walking backwards as in the reset methods,
                // so the listener never receives a null path.
                for (int i = mResultPathArrayList.size() - 1; i >= 0; i--) {
                    if (null == mResultPathArrayList.get(i)) {
                        VLog.d(TAG, "Remove null path");
                        mResultPathArrayList.remove(i);
                    }
                }

                // The reset methods hold the same lock while detaching mListener, so a reset
                // either finishes before this check or waits until this delivery ends.
                synchronized (mActivityListener) {
                    VLog.d(TAG, "mListener:" + mListener);
                    if (mListener != null) {
                        mListener.onSetContentDone(mResultPathArrayList);
                    }
                }
            } else if (mInputUri != null) {

                // Only non-null, available paths are added here, so this branch needs no null
                // sweep.
                for (int i = 0; i < mInputUri.size(); i++) {
                    Uri uri = mInputUri.get(i);
                    String path = VEUtils.getPath(mContext.getApplicationContext(), uri);
                    VLog.d(TAG, "uri =" + uri + ", path:" + path);
                    if (path != null && VEUtils.checkPathAvailable(path)) {
                        mResultPathArrayList.add(path);
                    }
                }
                synchronized (mActivityListener) {
                    if (mListener != null) {
                        mListener.onSetContentDone(mResultPathArrayList);
                    }
                }
            }
        }

    }

}
