package com.lanlaza.kminternal.kinemaster.config;

import android.content.Context;

/**
 * Stand-in for the engine's app configuration: only its context, that of {@link a#b()}.
 */
public class AppConfig {
    private static final AppConfig sInstance = new AppConfig();

    public static AppConfig getInstance() {
        return sInstance;
    }

    public Context getContext() {
        return a.a().b();
    }
}
