/*
 * Callbacks an engine raises to its event handler: playback time and state changes, start, end and
 * failure of play, results of setting time, seek state, encoding progress and completion,
 * thumbnail caching progress, and a generic extra event code.
 */
package com.lge.videostudio.midlayer.lgvideoeditorinterface;

/**
 * LG Video Editor Engine Listener Interface
 *
 */
public interface LGVideoEditorEngineListenerInterface {

	public void onTimeChange(int time);

	public void onStateChange(int oldState, int newState);

	public void onEncodingDone(boolean isError, int result);

	public void onEncodingProgress(int curvalue);

	public void onProgressThumbnailCaching(int progress, int total);

	public void onSeekStateChanged(boolean isSeeking);

	public void onPlayFail(int errcode, int clipIdx);

	public void onPlayStart();
	public void onSetTimeDone(int timevalue);
	public void onSetTimeFail(int timevalue);
	public void onSetTimeIgnored();
	public void onPlayEnd();

	public void onExtraEvent(int eventType);
}
