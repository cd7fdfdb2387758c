/*
 * Declares callbacks for reporting state changes and playback, initialization, theme, background
 * music and text effect expiry, time changes, regular and center-trim encoding progress and
 * results, thumbnail loading for added content and for the first main view, and auto-highlight
 * progress. A few members work the other way, letting the caller ask whether playback may start,
 * get the auto-highlight object, set or read its flag, and learn whether the main activity is
 * finishing.
 */
package com.lge.videostudio.engine;

import com.lge.videostudio.autohighlight.VEAutoHighlight;

public interface VEEngineListener {

    /**
     * Returns a decision to the caller rather than only reporting an event.
     */
    public boolean onTryToPlay();
    public void onStateChange(int oldState, int newState);
    public void onEngineInitialized(int Err);
    public void onPlayStart();
    public void onPlayEnd();
    public void onEngineAdjustStarted(boolean value);
    public void onSetThemeAsyncStarted();
    public void onSetTimeDone();
    public void onSetExpiredTheme();
    public void onSetExpiredBgm(boolean confirmOnly);
    public void onSetExpiredTextEffect();
    public void onSetClipForExternalSave();

    public void onEngineMetadataThreadAborted();
    public void onTimeChange(int time);

    public void setFirstPreviewDone();

    public void onCenterTrimEncodingProgress(int percent);
    public void onCenterTrimEncodingDone(boolean isError, int errorCode, boolean resultGoToNext);

    public void onEncodingProgress(int percent);
    public void onEncodingDone(boolean isError, int errorCode);

    public void onAddContentThumbnailLoadingStart(int total);
    public void onAddContentThumbnailLoadingProgress(int total, int done);
    public void onAddContentThumbnailLoadingDone(int count);
    public void onAddContentThumbnailLoadingFail(int clipIndex);

    public void onFirstMainThumbnailLoadingStart(int total);
    public void onFirstMainThumbnailLoadingProgress(int total, int done);
    public void onFirstMainThumbnailLoadingDone(int count);

    public void onHighlightProgress(int percent);
    public void onHighlightDone(boolean isError, int errorCode);

    public VEAutoHighlight getAutoHighlight();

    public void setAutoHighlightFlag(int value);
    public int  getAutoHighlightFlag();

    public boolean isMainActivityFinishing();

}
