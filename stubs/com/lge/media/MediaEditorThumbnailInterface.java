/*
 * Stand-in for the phone platform's thumbnail callback of MediaEditorRetriever. Codes: 0 one
 * frame (bitmap, time in ms), 1 all frames delivered, 2 failure, 3 cancelled.
 */
package com.lge.media;

import android.graphics.Bitmap;

public interface MediaEditorThumbnailInterface {
    void onReceivedThumbnail(int code, Bitmap bitmap, long timeMs);
}
