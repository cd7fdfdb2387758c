/*
 * Callbacks for encoding completion and progress, plus thumbnail caching with a percent and an
 * error code.
 */
package com.lge.videostudio.midlayer.lgvideoeditorinterface;

/**
 * Highlight Listener Interface
 *
 */
public interface LGVideoEditorHighlightListenerInterface {

    void onEncodingDone(boolean isError, int result);

    void onEncodingProgress(int value);

    void onProgressThumbnailCaching(int percent, int errCode);

}
