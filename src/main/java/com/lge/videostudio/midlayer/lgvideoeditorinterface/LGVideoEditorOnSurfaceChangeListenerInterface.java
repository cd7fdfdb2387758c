package com.lge.videostudio.midlayer.lgvideoeditorinterface;

/**
 * LG Video Editor OnSurface Change Listener Interface
 *
 */
public interface LGVideoEditorOnSurfaceChangeListenerInterface {
    void onSurfaceChanged();

    /**
     * Extra events arrive here, apart from surface changes.
     */
    public void onExtraEvent(int eventType);
}
