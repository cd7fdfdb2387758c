package com.lge.videostudio.midlayer.lgvideoeditorinterface;

/**
 * LG Video Editor Engine Save Stop Listener Interface
 *
 */
public interface LGVideoEditorEngineSaveStopListenerInterface {
    /**
     * Called with an event type code when saving stops.
     */
    void onComplete(int eventType);
}
