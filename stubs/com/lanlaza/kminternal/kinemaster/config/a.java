package com.lanlaza.kminternal.kinemaster.config;

import android.content.Context;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

/**
 * Stand-in for the engine's global holder: hands out the application context and the one
 * NexEditor (the collage layer renderer) of the process. The context is the running application;
 * nothing is configured.
 */
public class a {
    private static a sInstance;
    private NexEditor mEditor;

    public static synchronized a a() {
        if (sInstance == null) {
            sInstance = new a();
        }
        return sInstance;
    }

    /** The application context. */
    public Context b() {
        return android.app.ActivityThread.currentApplication();
    }

    /** The editor, made on first use. */
    public synchronized NexEditor c() {
        if (mEditor == null) {
            mEditor = new NexEditor();
        }
        return mEditor;
    }
}
