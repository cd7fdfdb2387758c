/*
 * Static helpers for highlight data. They map a music name to a 1-based index in a string-array
 * resource, and turn MediaStore IDs into content URIs by trying videos and then images. They also
 * deep-copy a VEEditData by writing it to a Parcel and reading it back.
 */
package com.lge.videostudio.autohighlight;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;

import com.lge.pickmeinterface.parceldata.IHighlightInfo;
import com.lge.videostudio.R;
import com.lge.videostudio.engine.data.VEEditData;
import com.lge.videostudio.util.VLog;

import java.util.ArrayList;
import java.util.List;

public class VEAutoHighlightUtils {

    public static final String TAG = "VEAutoHighlightUtils";

    public static int getMusicIndexByName(Context context, String musicName) {
        // -1 means no entry matched.
        int musicIDX = -1;
        String[] array = context.getResources().getStringArray(R.array.music_name);
        for (int idx = 0; idx < array.length; idx++) {
            if (array[idx].equalsIgnoreCase(musicName)) {
                // The index is 1-based and matching ignores case, so a name equal to array[2]
                // returns 3.
                musicIDX = idx + 1;
                VLog.d(TAG, "music idx : " + musicIDX);
                return musicIDX;
            }
        }
        VLog.d(TAG, "music idx " + musicIDX);
        return musicIDX;
    }

    public static Uri getUriFromMediaID(ContentResolver resolver, int id) {
        Uri contentUri = null;
        Uri queryUri = null;
        VLog.d(TAG, "id:" + id);
        if (resolver != null) {
            String[] projection = new String[] {
                    MediaStore.MediaColumns._ID,
                    MediaStore.MediaColumns.DATA
            };

            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = null;

            VLog.d(TAG, "check video");
            try {
                // The query only checks that the row exists; the projected columns are never read.
                cursor = resolver.query(contentUri, projection, MediaStore.MediaColumns._ID + "=?",
                        new String[] {
                                String.valueOf(id)
                        }, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            // The URI is built from the id: id 42 gives the external video content
                            // URI with /42 appended.
                            queryUri = ContentUris.withAppendedId(contentUri, id);
                        }
                    }
                } else {
                    VLog.d(TAG, "cursor is null");
                }
            } catch (Exception e) {
                VLog.e(TAG, e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // not found as a video, look it up as an image
            if (queryUri == null) {
                // Reached when the video lookup found nothing or threw.
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                cursor = null;

                VLog.d(TAG, "check images");
                try {
                    cursor = resolver.query(contentUri, projection, MediaStore.MediaColumns._ID + "=?", new String[] {
                            String.valueOf(id)
                    }, null);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            if (cursor.moveToFirst()) {
                                queryUri = ContentUris.withAppendedId(contentUri, id);
                            }
                        }
                    } else {
                        VLog.d(TAG, "cursor is null");
                    }
                } catch (Exception e) {
                    VLog.e(TAG, e.toString());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        // Null when the resolver is null or the id is in neither table.
        VLog.d(TAG, "uri: " + queryUri);
        return queryUri;
    }

    public static ArrayList<Uri> getUrisFromMediaID(ContentResolver resolver, List<IHighlightInfo> highlightInfo) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        Uri getUri;

        for (int i = 0; i < highlightInfo.size(); i++) {
            // IDs that resolve to nothing are skipped, so the list can be shorter than
            // highlightInfo and its positions may no longer match.
            getUri = getUriFromMediaID(resolver, highlightInfo.get(i).getMediaDBID());
            if (getUri != null) {
                uris.add(getUri);
            }
        }

        return uris;
    }

    public static VEEditData copyEditData(VEEditData srcData) {
        VEEditData copiedData;
        if (srcData != null) {
            Parcel dataParcel = Parcel.obtain();
            // Write, rewind to position 0, then read; without the rewind the read would start at
            // the end of the written data.
            srcData.writeToParcel(dataParcel, 0);
            dataParcel.setDataPosition(0);
            copiedData = VEEditData.CREATOR.createFromParcel(dataParcel);
            // The Parcel goes back to its pool once read; the copy shares no Parcel state with
            // srcData.
            dataParcel.recycle();
            VLog.d(TAG, "Backup data copied : " + copiedData);
        } else {
            VLog.e(TAG, "err srcData null");
            return null;
        }
        return copiedData;
    }
}
