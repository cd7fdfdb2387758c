package com.lge.videostudio.midlayer.lgvideoeditorinterface;

import android.graphics.SurfaceTexture;

/**
 * LG Video Editor OnSurface Destroy Listener Interface
 *
 */
public interface LGVideoEditorOnSurfaceDestroyListenerInterface {

    /**
     * Passes the destroyed texture so listeners can tell which surface ended.
     */
    void onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture);
}
