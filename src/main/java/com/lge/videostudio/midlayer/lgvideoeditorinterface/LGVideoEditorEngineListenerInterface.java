package com.lge.videostudio.midlayer.lgvideoeditorinterface;

/**
 * LG Video Editor Engine Listener Interface
 *
 */
public interface LGVideoEditorEngineListenerInterface {

	public void onTimeChange(int time);

	/**
	 * Passes the previous state too, so handlers can act on transitions.
	 */
	public void onStateChange(int state, int oldState);

	public void onEncodingDone(boolean exportSuccess, int exportOption);

	public void onEncodingProgress(int curvalue);

	public void onProgressThumbnailCaching(int clipindex, int cachingpercent);

	public void onSeekStateChanged(boolean init);

	public void onPlayFail(int errcode, int clipIdx);

	public void onPlayStart();
	/**
	 * Done and fail carry the requested time; ignored carries nothing.
	 */
	public void onSetTimeDone(int timevalue);
	public void onSetTimeFail(int timevalue);
	public void onSetTimeIgnored();
	public void onPlayEnd();

	public void onExtraEvent(int eventType);
}
