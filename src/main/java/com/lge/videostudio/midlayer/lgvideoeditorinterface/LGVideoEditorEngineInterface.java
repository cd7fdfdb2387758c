/*
 * Declares the playback and export engine the app drives. A project is attached with setProject
 * and shown in a view set through setView, and play, pause, resume, seek and stop control the
 * preview. Engine events reach the listener given to setEventHandler, and the init and
 * surface-change listeners are registered separately. save, save_hdr and saveForMakeVideo export
 * to a path with size and bitrate settings and return an int code.
 */
package com.lge.videostudio.midlayer.lgvideoeditorinterface;

/**
 * LG Video Editor Engine Interface
 *
 */
public interface LGVideoEditorEngineInterface {

    // PUBLIC METHODS
    void play();

    void setTotalAudioVolumeProject(int audio, int video);

    boolean setTotalAudioVolumeWhilePlay(int audio, int video);

    void stop();

    void stopAsync();

    void pause();

    void resume();

    int setView(LGVideoEditorEngineViewInterface view);

    void setProject(LGVideoEditorProjectInterface project);

    void saveForMakeCollage(String path);

    int saveForMakeVideo(String path, int width, int height, int videoBitrate, int videoFps, int iLevel, long detailInfo, int projectNumber, int extraInfo);

    int save(String path, int width, int height, int bitrate, long extra, boolean scaledown, int haearcPreset);

    int save_hdr(String path, int width, int height, int bitrate, long extra, boolean scaledown, int haearcPreset);


    void setInitListener(LGVideoEditorInitListenerInterface init);


    void release();

    void setEventHandler(LGVideoEditorEngineListenerInterface listener);

    LGVideoEditorProjectInterface getProject();

    void seek(int time);

    void seekIDROnly(int time);

    void updateProject();

    int save(String path, int width, int height, int videoBitrate, int videoFps, int audioBitrate, long iLevel, int projectNumber);

    int checkDirectExport(boolean dummy);

    void setOnsurfaceChangeListener(LGVideoEditorOnSurfaceChangeListenerInterface surfaceChangeListener);

    int getDuration();


}
