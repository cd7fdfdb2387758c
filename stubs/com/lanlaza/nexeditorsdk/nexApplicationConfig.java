package com.lanlaza.nexeditorsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanlaza.nexeditorsdk.module.FaceDetectionModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the engine's application set-up: it keeps the context, the asset install folder
 * (where nexAssetPackageManager lists installed assets), the aspect settings and the overlay
 * coordinate mode. Loading has nothing to wait for: the waitFor... and asyncLoadAssetDB calls run
 * their Runnable on the main looper.
 */
public class nexApplicationConfig {
    private static final Handler sMain = new Handler(Looper.getMainLooper());
    private static Context sContext;
    private static String sAssetInstallRootPath;
    private static int sAspectMode = 1;
    private static nexAspectProfile sAspectProfile;
    private static int sOverlayCoordinateMode;
    private static int sAssetPackageVersionCode;
    private static final ExternalModuleManager sModules = new ExternalModuleManager();

    /** Keeps the registered external module classes; the engine makes the one it is asked for. */
    public static class ExternalModuleManager {
        private final List<Class<?>> mModules = new ArrayList<>();

        /** A new instance of the registered face detection module with this uuid, or null. */
        FaceDetectionModule createFaceModule(String uuid) {
            for (Class<?> c : mModules) {
                if (FaceDetectionModule.class.isAssignableFrom(c)) {
                    try {
                        FaceDetectionModule m = (FaceDetectionModule) c.getDeclaredConstructor().newInstance();
                        if (m.uuid().equals(uuid)) {
                            return m;
                        }
                    } catch (ReflectiveOperationException e) {
                        // not a usable module class
                    }
                }
            }
            return null;
        }

        public boolean registerModule(Class<?> module) {
            if (module == null || mModules.contains(module)) {
                return false;
            }
            mModules.add(module);
            return true;
        }
    }

    public static void createApp(Context context) {
        sContext = context;
    }

    public static void init(Context appContext, Context context, String name, String key, String option) {
        sContext = appContext;
    }

    public static void releaseApp() {
    }

    public static ExternalModuleManager getExternalModuleManager() {
        return sModules;
    }

    public static void setOverlayCoordinateMode(int mode) {
        sOverlayCoordinateMode = mode;
    }

    public static void setAppAssetPackageVersionCode(int version) {
        sAssetPackageVersionCode = version;
    }

    public static void setAssetInstallRootPath(String path) {
        sAssetInstallRootPath = path;
    }

    /** The folder set by setAssetInstallRootPath, else files/assetInstall of the app context, else null. */
    static String getAssetInstallRootPath(Context context) {
        if (sAssetInstallRootPath != null) {
            return sAssetInstallRootPath;
        }
        Context c = context != null ? context : sContext;
        if (c == null) {
            return null;
        }
        return c.getFilesDir().getAbsolutePath() + java.io.File.separator + "assetInstall";
    }

    public static void setAspectMode(int mode) {
        sAspectMode = mode;
        sAspectProfile = null;
    }

    public static void setAspectProfile(nexAspectProfile profile) {
        sAspectProfile = profile;
    }

    public static nexAspectProfile getAspectProfile() {
        return sAspectProfile;
    }

    public static void asyncLoadAssetDB(Runnable done) {
        if (done != null) {
            sMain.post(done);
        }
    }

    public static void waitForLoading(Context context, Runnable done) {
        if (done != null) {
            sMain.post(done);
        }
    }

    public static void waitForMinimumLoading(Context context, Runnable done) {
        if (done != null) {
            sMain.post(done);
        }
    }
}
