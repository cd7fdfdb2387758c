/*
 * Gathers the file paths of the videos an Intent asks to edit into an original list and a working
 * edit list, which starts as a copy of the original. onCreate must run first: it creates both
 * lists, resolves the intent, tells the listener, then registers an observer on external video
 * media that onDestory removes. When a URI cannot be turned into a path, the URI is kept and
 * opened for reading, and its descriptor is stored instead until closePFD releases it.
 * setContentManually fills both lists from a single path when the intent carries no content.
 */
package com.lge.videostudio.videostudiointernal.engine;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.videostudiointernal.VInternalLog;
import com.lge.videostudio.videostudiointernal.engine.data.VEOnContentListenerInternal;

import java.io.FileDescriptor;
import java.util.ArrayList;

public class VEContent {
    private final static String TAG = "VEContent";

    private ArrayList<String> mContentPath;
    private ArrayList<String> mEditPath;
    private Context mContext;
    private ContentObserver mContentObserver;
    /**
     * Must be set through the two-argument constructor before onCreate, because setContent calls
     * it without a null check.
     */
    VEOnContentListenerInternal mVEOnContentListenerInternal;
    private Uri mOriginalUri = null;
    private String mFileName = null;
    private FileDescriptor mFD;
    /**
     * Kept open so the descriptor held in mFD stays valid until closePFD.
     */
    ParcelFileDescriptor mPFD;

    public VEContent(Context context) {
        mContext = context;
    }

    public VEContent(Context context, VEOnContentListenerInternal listener) {
        mContext = context;
        mVEOnContentListenerInternal = listener;
    }

    public void onCreate(Intent intent) {
        mContentPath = new ArrayList<String>();
        mEditPath = new ArrayList<String>();
        // The lists must exist before setContent adds to them.
        setContent(intent);
        regContentObserver();
    }

    public void onDestory() {
        unregContentObserver();
    }

    public ArrayList<String> getContentPath() {
        return mContentPath;
    }

    public ArrayList<String> getEditPath() {
        return mEditPath;
    }

    public void setEditPath(String path) {
        // Only the working list changes, so reset can later restore it from mContentPath.
        mEditPath.clear();
        mEditPath.add(path);
    }

    private void unregContentObserver() {
        if (mContentObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mContentObserver);
            mContentObserver = null;
        }
    }

    private void regContentObserver() {
        // The no-argument Handler binds to the calling thread's Looper, so onCreate needs a thread
        // with a Looper, and change callbacks arrive on that thread.
        mContentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // Only logs; the path lists are not refreshed when media changes.
                checkContentChanged();
            }
        };
        // Passing true also reports changes to URIs below the video collection.
        mContext.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, mContentObserver);
    }

    private void checkContentChanged() {
        VInternalLog.d(TAG, "checkContentChanged");
    }

    private void setContent(Intent intent) {
        // Sources are tried in this order: the "edit_all" extra, then EXTRA_STREAM when there is
        // no data URI, then the data URI as a document URI, a media database URI or a custom URI.
        if (intent.hasExtra("edit_all")) {
            VInternalLog.d(TAG, "filePath string =" + intent.getStringExtra("edit_all"));
            mContentPath.add(intent.getStringExtra("edit_all"));
        } else if (intent.getData() == null) {
            // Without a data URI the intent may carry an EXTRA_STREAM list. If it is absent,
            // no path is added.
            ArrayList<Uri> contentUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (contentUris == null) contentUris = new ArrayList<Uri>();
            VInternalLog.d(TAG,"contentUris.size() =" + contentUris.size());
            for (int i = 0; i < contentUris.size(); i++) {
                // Each URI is resolved on its own; ones that fail add null entries, which are
                // removed below.
                mContentPath.add(VEUtils.getPath(mContext.getApplicationContext(), contentUris.get(i)));
            }
        } else {
            Uri currentUri = intent.getData();
            if (DocumentsContract.isDocumentUri(mContext.getApplicationContext(), currentUri)) { // if DocumentUri
                String path = getFilePathFromDocumentUri(currentUri);
                mContentPath.add(path);
            } else if (VEUtils.isMediaDBUri(currentUri)) {
                VInternalLog.d(TAG, "uri=" + intent.getData());
                mContentPath.add(VEUtils.getPath(mContext.getApplicationContext(), intent.getData()));
            } else {
                String customPath = VEUtils.getFilePathFromCustomUri(currentUri, mContext.getApplicationContext());
                if (customPath != null) {
                    mContentPath.add(customPath);
                } else {
                    VInternalLog.d(TAG, "Can't get path keep original Uri");
                    // In this case no path is added, so callers must use getOriginalUri or getFD.
                    mOriginalUri = currentUri;
                    try {
                        // On failure the exception is printed, mFD stays null, and the listener is
                        // still notified below with no content.
                        mPFD = mContext.getContentResolver().openFileDescriptor(mOriginalUri, "r");
                        FileDescriptor fdDup = mPFD.getFileDescriptor();
                        setFD(fdDup);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // drop paths that could not be resolved.
        for (int i = mContentPath.size() - 1; i >= 0; i--) {
            // Walking from the end keeps the indexes still to be visited valid after remove(i).
            if (mContentPath.get(i) == null) {
                VInternalLog.d(TAG, "Remove null path");
                mContentPath.remove(i);
            }
        }

        // The edit list is replaced only when at least one path resolved; otherwise it keeps its
        // earlier contents, which are empty straight after onCreate.
        if (!(mContentPath.size() <= 0)) {
            mEditPath.clear();
            mEditPath.addAll(mContentPath);
        }


        // Called even when nothing resolved, so the listener must check for empty content.
        mVEOnContentListenerInternal.onSetContentDone();
    }

    public void reset() {
        // Restores the working list from the originals and does nothing when there are none;
        // onCreate or setContentManually must have run first.
        if (!(mContentPath.size() <= 0)) {
            mEditPath.clear();
            mEditPath.addAll(mContentPath);
        }
    }
    private String getFilePathFromDocumentUri(Uri uri) {
        VInternalLog.d(TAG, "uri = " + uri);
        String path = VEUtils.getFilePathFromCustomUri(uri, mContext.getApplicationContext());
        VInternalLog.d(TAG, "path = " + path);
        return path;
    }

    //use when you use intent without contents.
    public void setContentManually(String path) {
        // Creates the lists on demand so onCreate is not needed, but then no observer is
        // registered and the listener is not called.
        if(mContentPath == null) {
            mContentPath = new ArrayList<String>();
        } else {
            mContentPath.clear();
        }
        if(mEditPath == null) {
            mEditPath = new ArrayList<String>();
        } else {
            mEditPath.clear();
        }
        mContentPath.add(path);
        mEditPath.add(path);
    }

    public Uri getOriginalUri() {
        return mOriginalUri;
    }

    public void setOriginalUri(Uri uri) {
        mOriginalUri = uri;
    }

    public FileDescriptor getFD() {
        return mFD;
    }

    public void setFD(FileDescriptor fd) {
        mFD = fd;
    }

    public void setFileName(String name) {
        mFileName = name;
    }

    public String getFileName() {
        return mFileName;
    }

    /**
     * Close failures are printed, not thrown, and any descriptor returned by getFD is unusable
     * afterwards.
     */
    public void closePFD() {
        try {
            if (mPFD != null) {
                mPFD.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
