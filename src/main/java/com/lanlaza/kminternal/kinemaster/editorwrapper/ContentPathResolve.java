package com.lanlaza.kminternal.kinemaster.editorwrapper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ContentPathResolve  implements Closeable {

    private static String logTag = "ContentPathResolve";
    private Uri uri;
    private String displayName;
    private long mediaId;
    private ContentType contentType;
    /**
     * Null after a writable close or a failed reopen. getFdUrl reopens it lazily.
     */
    private ParcelFileDescriptor fileDescriptor = null;
    private boolean writable;

    /**
     * Keyed by uri.toString(). Entries are never removed here, so a cleared reference stays until
     * a later open of the same Uri overwrites it.
     */
    private static Map<String, WeakReference<ContentPathResolve>> cache = new HashMap<String, WeakReference<ContentPathResolve>>();
    private static int maxCacheSize = 26;

    private ContentPathResolve(ParcelFileDescriptor fd, Uri uri, String displayName, ContentType contentType, boolean writable) {
        fileDescriptor = fd;
        this.uri = uri;
        this.writable = writable;
        this.displayName = displayName;
        this.contentType = contentType;
    }

    /**
     * open creates only read-only handles, and for those close does nothing. Their descriptor is
     * closed by closeReleased once the handle is collected.
     */
    @Override
    public void close() throws IOException {
        if (fileDescriptor == null)
            return;
        if (writable) {
            fileDescriptor.close();
            fileDescriptor = null;
        }
    }

    public enum  ContentType{
        UnKnown,Video,Image,Audio

    }

    /**
     * Keeps its own pointer to the descriptor because the referent is already gone when this
     * reference comes off the queue.
     */
    private static class PfdReference extends WeakReference<ContentPathResolve> {
        private static ReferenceQueue<ContentPathResolve> releaseQueue = new ReferenceQueue<ContentPathResolve>();
        private ParcelFileDescriptor pfd;
        public PfdReference(ContentPathResolve content) {
            super(content, releaseQueue);
            pfd = content.fileDescriptor;
        }

        /**
         * Polls without blocking and closes each queued descriptor until the queue is empty. Close
         * errors are only logged.
         */
        private static void closeReleased() {
            do {
                PfdReference released = (PfdReference) releaseQueue.poll();
                if (released == null)
                    return;
                if (released.pfd != null) {
                    try {
                        released.pfd.close();
                        Log.d(logTag, "Closed cached pfd");
                    } catch (IOException e) {
                        Log.d(logTag, "Error closing pfd", e);
                    }
                    released.pfd = null;
                }
            } while (true);
        }
    }

    private ContentPathResolve() {}

    /**
     * Matches by prefix. "video/mp4" gives Video, a document id type such as "image" gives Image,
     * and "application/pdf" gives UnKnown. It throws on null, which open guards against.
     */
    private static ContentType parseContentType(String contentType) {
        ContentType ret = ContentType.UnKnown;
        if (contentType.startsWith("image"))
            ret = ContentType.Image;
        else if (contentType.startsWith("video"))
            ret = ContentType.Video;
        else if (contentType.startsWith("audio"))
            ret = ContentType.Audio;
        return ret;
    }

    public static ContentPathResolve open(Context context, Uri uri)
            throws FileNotFoundException {

        // Releases the descriptors of collected handles before any new descriptor is opened.
        PfdReference.closeReleased();

        WeakReference<ContentPathResolve> cachedRef = cache.get(uri.toString());
        if (cachedRef != null) {
            ContentPathResolve cached = cachedRef.get();
            if (cached != null) {
                return cached;
            }
        }
        String displayName = "None";
        String contentType = "video/*";
        long ret = 0;
        String[] field = {MediaStore.MediaColumns._ID
                , MediaStore.MediaColumns.DISPLAY_NAME
                , MediaStore.MediaColumns.MIME_TYPE
        };
        Cursor cursor = context.getContentResolver().query(uri, field, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            // If the provider returns several rows, the values from the last row are kept.
            while (cursor.moveToNext()) {
                displayName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                contentType = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
                ret = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            }
        }
        if (cursor != null)
            cursor.close();

        Log.d(logTag, "uri=" + uri.toString());
        Log.d(logTag, "id=" + ret);
        Log.d(logTag, "displayname=" + displayName);
        Log.d(logTag, "mimeType=" + contentType);
        ContentType type = contentType != null ? parseContentType(contentType) : ContentType.UnKnown;

        // A FileNotFoundException here reaches the caller before anything is cached.
        ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r");

        ContentPathResolve cpr = new ContentPathResolve(fd, uri, displayName, type, false);
        // A media id of 0 means the query supplied none, so the document id is parsed instead.
        if (ret == 0) {
            fillFromDocumentUri(context, cpr);
        }else
            cpr.mediaId = ret;
        // The cache holds only a weak reference, so the entry stays live only while some caller
        // keeps the handle.
        cache.put(uri.toString(), new PfdReference(cpr));
        return cpr;
    }

    public String getFdUrl(Context context) {
        if (fileDescriptor == null) {
            try {
                String fdMode = this.writable ? "rw" : "r";
                fileDescriptor = context.getContentResolver().openFileDescriptor(uri, fdMode);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (fileDescriptor == null) {
            return null;
        }
        if (this.writable) {
            return String.format("writefd://%d", fileDescriptor.getFd());
        } else {
            return  String.format("sharedfd://%d:%d:%d", fileDescriptor.getFd(), 0, fileDescriptor.getStatSize());
        }
    }

    /**
     * Document ids take the form "type:rest". "image:1234" gives Image and media id 1234.
     * "primary:DCIM/a.jpg" leaves the type unchanged and the media id at 0. The downloads branch
     * and the pre-KitKat branch change nothing.
     */
    private static void fillFromDocumentUri(Context context, ContentPathResolve cpr) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (DocumentsContract.isDocumentUri(context, cpr.uri)) {
                String docId = DocumentsContract.getDocumentId(cpr.uri);

                if ("com.android.externalstorage.documents".equals(cpr.uri.getAuthority())) {
                    // ExternalStorageProvider
                    final String[] split = docId.split(":");
                    final String type = split[0];
                    if (cpr.contentType == ContentType.UnKnown)
                        cpr.contentType = parseContentType(type);
                    try {
                        cpr.mediaId = Long.parseLong(split[1]);
                    } catch (NumberFormatException e) {
                        // Path based document ids carry no media id, so mediaId stays 0.
                    }
                } else if ("com.android.providers.downloads.documents".equals(cpr.uri.getAuthority())) {
                    // DownloadsProvider
                } else if ("com.android.providers.media.documents".equals(cpr.uri.getAuthority())) {
                    // MediaProvider
                    final String[] split = docId.split(":");
                    final String type = split[0];
                    if (cpr.contentType == ContentType.UnKnown)
                        cpr.contentType = parseContentType(type);
                    // Unlike the external storage branch, a non-numeric id here throws
                    // NumberFormatException out of open.
                    cpr.mediaId = Long.parseLong(split[1]);
                }
            }
        } else {
            if ("content".equalsIgnoreCase(cpr.uri.getScheme())) {
            } else if ("file".equalsIgnoreCase(cpr.uri.getScheme())) {
            }
        }
    }


}
