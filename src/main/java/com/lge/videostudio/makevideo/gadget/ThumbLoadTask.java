/*
 * Describes one thumbnail request by content URI, id and type. Identity rests on the content id
 * alone, which TaskQueue relies on to find and replace repeated requests.
 */
package com.lge.videostudio.makevideo.gadget;

import android.net.Uri;

import com.lge.videostudio.util.VLog;

public class ThumbLoadTask {
    private static final String TAG = "ThumbLoadTask";
    public Uri mContentUri;
    public long mContentId;
    public int mType;

    public ThumbLoadTask(Uri uri, long id, int type) {
        mContentUri = uri;
        mContentId = id;
        mType = type;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        // Only the id is compared, so requests with the same id but different URI or type count as
        // equal.
        if (mContentId == ((ThumbLoadTask) other).mContentId) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        VLog.w(TAG, "hashCode not designed");
        // A fixed value stays consistent with equals, because tasks equal by id always share it.
        return 42;
    }
}
