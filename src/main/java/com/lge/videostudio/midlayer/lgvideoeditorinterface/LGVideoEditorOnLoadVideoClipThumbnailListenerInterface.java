package com.lge.videostudio.midlayer.lgvideoeditorinterface;

/**
 * LG Video Editor OnLoad Videoclip Thumbnail Listener Interface
 *
 */
public interface LGVideoEditorOnLoadVideoClipThumbnailListenerInterface {
    void onLoadThumbnailResult(int eventCode);

    /**
     * Events outside the load result arrive here.
     */
    void onExtraEvent(int eventType);
}
