package com.lge.videostudio.midlayer.lgvideoeditorinterface;

/**
 * Listener Interface of LgVideoEditor Seek Completion Listener
 *
 */
public interface LGVideoEditorOnSeekCompletionListenerInterface {
    /**
     * Gives both the requested and the actual time so callers can compare them.
     */
    public void onSeekComplete(int requestedTime, int actualTime, int result);

}
