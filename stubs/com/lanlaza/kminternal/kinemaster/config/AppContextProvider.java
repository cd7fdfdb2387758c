package com.lanlaza.kminternal.kinemaster.config;

import android.content.Context;

/**
 * Stand-in for the engine's context provider: gives the application context of {@link a#b()}.
 */
public class AppContextProvider {
    private static final AppContextProvider sInstance = new AppContextProvider();

    public static AppContextProvider getInstance() {
        return sInstance;
    }

    public Context getContext() {
        return a.a().b();
    }
}
