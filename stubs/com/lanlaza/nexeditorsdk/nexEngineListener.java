/*
 * Declares callbacks for playback, seek, encoding, clip-info and fast-preview events an engine
 * reports.
 */
package com.lanlaza.nexeditorsdk;

/** Stand-in for the engine's event interface, with the events the engine stand-in reports. */
public interface nexEngineListener {
    void onStateChange(int oldState, int newState);

    void onTimeChange(int currentTime);

    void onSetTimeDone(int currentTime);

    void onSetTimeFail(int err);

    void onSetTimeIgnored();

    void onEncodingDone(boolean isError, int result);

    void onPlayEnd();

    void onPlayFail(int err, int clipId);

    void onPlayStart();

    void onClipInfoDone();

    void onSeekStateChanged(boolean isSeeking);

    void onEncodingProgress(int percent);

    void onCheckDirectExport(int result);

    void onProgressThumbnailCaching(int progress, int maxValue);

    void onFastPreviewStartDone(int err, int startTime, int endTime);

    void onFastPreviewStopDone(int err);

    void onFastPreviewTimeDone(int err);

    void onPreviewPeakMeter(int cts, int leftValue);
}
