/*
 * Receives detail thumbnails one bitmap at a time, each tagged with an event code and with its
 * time, index and priority.
 */
package com.lge.videostudio.midlayer.lgvideoeditorinterface;

import android.graphics.Bitmap;

import com.lanlaza.nexeditorsdk.nexClip;

/**
 * LG Video Editor OnGet Detail Thumbnails Listener Interface
 *
 */
public interface LGVideoEditorOnGetDetailThumbnailsListenerInterface {

    /**
     * These event codes take their values from the SDK's nexClip listener constants, so eventCode
     * can be compared with these names directly.
     */
    int EVENT_OK = nexClip.OnGetVideoClipDetailThumbnailsListener.kEvent_Ok;
    int EVENT_COMPLETED = nexClip.OnGetVideoClipDetailThumbnailsListener.kEvent_Completed;
    int EVENT_FAIL = nexClip.OnGetVideoClipDetailThumbnailsListener.kEvent_Fail;
    int EVENT_SYS_ERR = nexClip.OnGetVideoClipDetailThumbnailsListener.kEvent_systemError;
    int EVENT_USERCANCEL = nexClip.OnGetVideoClipDetailThumbnailsListener.kEvent_UserCancel;

    void onGetDetailThumbnailResult(int eventCode, Bitmap bitmap, int time, int index, int priority);
}
