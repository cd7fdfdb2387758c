/*
 * Receives byte[] y data one result at a time, each tagged with an event code and with its time,
 * index and priority.
 */
package com.lge.videostudio.midlayer.lgvideoeditorinterface;

import com.lanlaza.nexeditorsdk.nexClip;

/**
 * Listener Interface of LGVIdeoEditorOnGetVideoClipIDR2YOnly Thumbnails
 *
 */
public interface LGVideoEditorOnGetVideoClipIDR2YOnlyThumbnailsListenerInterface {

    /**
     * These values come from nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener, so event codes
     * from that SDK listener can be compared with these names.
     */
    int EVENT_OK = nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener.kEvent_Ok;
    int EVENT_COMPLETED = nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener.kEvent_Completed;
    int EVENT_FAIL = nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener.kEvent_Fail;
    int EVENT_SYS_ERR = nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener.kEvent_systemError;
    int EVENT_USERCANCEL = nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener.kEvent_UserCancel;

    // PUBLIC METHODS
    void onGetVideoClipIDR2YOnlyThumbnailsResult(int eventCode, byte[] y, int time, int index, int priority);
}
