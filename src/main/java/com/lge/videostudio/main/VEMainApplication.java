/*
 * Sets up the video editor process at startup: it fixes the cache path, sizes the editor SDK by
 * device tier, loads assets and registers activity lifecycle callbacks. The callbacks count live
 * activities in three counters: all activities, internal ones and main ones. They clear the
 * TEMP_CENTER cache on a fresh first launch and after the last finishing activity is destroyed. On
 * each start and resume they close an activity when VEUtils reports too little space to
 * initialize.
 */
package com.lge.videostudio.main;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lge.videostudio.R;
import com.lge.videostudio.engine.facedetection.FaceDetectorExt;
import com.lge.videostudio.util.VEUtils;
import com.lge.videostudio.util.VEWakeLockUtil;
import com.lge.videostudio.util.VLog;
import com.lge.videostudio.util.VToast;
import com.lanlaza.nexeditorsdk.nexApplicationConfig;
import com.lanlaza.nexeditorsdk.nexAssetStoreAppUtils;
import com.lanlaza.nexeditorsdk.nexConfig;

import java.io.File;

public class VEMainApplication extends Application {
    private static final String TAG = "VEMainApplication";
    /**
     * Local class names containing this text are counted as internal activities.
     */
    private static final String INTERNALPACKAGEPREFIX = "videostudiointernal";
    /**
     * Set in onCreate and refreshed by recheckThumbnailCachePath.
     */
    public static String sThumbnailCachePath = null;
    /**
     * Written once in onCreate from the tier-based resource value.
     */
    public static int MAX_RESOLUTION;

    /**
     * Incremented on every create and decremented on every destroy, so it tracks live activities
     * of any kind.
     */
    public int mAliveActivityCount = 0;
    public int mAliveInternalActivityCount = 0;
    public int mAliveActivityCountExceptInternal = 0;

    private ActivityLifecycleCallbacks mActivityLifecycleCallback
            = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            mAliveActivityCount++;
            VLog.d(TAG, activity.getLocalClassName() + ", Alive activity :  [" + mAliveActivityCount + "]");

            // Only a fresh first launch clears the cache. An activity recreated with saved state
            // keeps it.
            if (mAliveActivityCount == 1 && savedInstanceState == null) {
                VLog.d(TAG, "First activity launched. Delete cache");
                deleteCache();
            }

            // The permission activity is left out of both narrower counters. A name that is
            // neither internal nor a main activity changes only mAliveActivityCount.
            if (!activity.getLocalClassName().contains("com.lge.app.permission.RequestPermissionsActivity")) {
                if (activity.getLocalClassName().contains(INTERNALPACKAGEPREFIX))
                    mAliveInternalActivityCount++;
                else if (activity.getLocalClassName().contains("VEMainActivity"))
                    mAliveActivityCountExceptInternal++;
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            String cName = activity.getLocalClassName();
            VLog.d(TAG, cName);

            //check space for initializing
            if (!VEUtils.isThereSpaceForInitializing(VEMainApplication.this)) {
                VLog.d(TAG, "There is no space for init. finish activity");
                if ( cName != null && cName.contains("VEMainActivity")) {
                    VToast.show(VEMainApplication.this, R.string.internal_storage_full);
                }
                activity.finish();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            String cName = activity.getLocalClassName();
            VLog.d(TAG, cName);

            //check space for initializing
            if (!VEUtils.isThereSpaceForInitializing(VEMainApplication.this)) {
                VLog.d(TAG, "There is no space for init. finish activity");
                if ( cName != null && cName.contains("VEMainActivity")) {
                    VToast.show(VEMainApplication.this, R.string.internal_storage_full);
                }
                activity.finish();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            VLog.d(TAG, activity.getLocalClassName());
        }

        @Override
        public void onActivityStopped(Activity activity) {
            VLog.d(TAG, activity.getLocalClassName());
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outbundle) {
            VLog.d(TAG, activity.getLocalClassName());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            mAliveActivityCount--;

            VLog.d(TAG, activity.getLocalClassName() + ", isFinishing:" + activity.isFinishing() + ", Alive activity :  [" + mAliveActivityCount + "]");

            // The wake lock is released whenever the count reaches zero. The cache is deleted only
            // if that last activity is finishing, not when it is destroyed for recreation.
            if (mAliveActivityCount == 0) {
                VEWakeLockUtil.releaseWakeLock();
                if (activity.isFinishing()) {
                    VLog.d(TAG, "All activity destroy. Delete cache");
                    deleteCache();
                }
            }

            if (!activity.getLocalClassName().contains("com.lge.app.permission.RequestPermissionsActivity")) {
                if (activity.getLocalClassName().contains(INTERNALPACKAGEPREFIX))
                    mAliveInternalActivityCount--;
                else if (activity.getLocalClassName().contains("VEMainActivity"))
                    mAliveActivityCountExceptInternal--;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        VLog.d(TAG);

        sThumbnailCachePath = VEUtils.getSpacePathForInitializing(this);
        VLog.d(TAG, "cacheDirectory:" + sThumbnailCachePath);

        nexApplicationConfig.createApp(getApplicationContext());
        nexApplicationConfig
                .setOverlayCoordinateMode(1);
        nexAssetStoreAppUtils.setVendor("LGE");

        int appTierLevel = VEUtils.getAppTierLevel();
        int maxResolution;
        int maxFps;
        // Tier 0–1 uses the low-tier values, 2–3 mid, 4 high and 5 or more premium; for example,
        // tier 3 picks the mid-tier resolution and frame rate.
        if (appTierLevel < 2) {
            maxResolution = getResources().getInteger(R.integer.max_resolution_lowtier);
            maxFps = getResources().getInteger(R.integer.max_fps_lowtier);
        } else if (appTierLevel < 4) {
            maxResolution = getResources().getInteger(R.integer.max_resolution_midtier);
            maxFps = getResources().getInteger(R.integer.max_fps_midtier);
        } else if (appTierLevel < 5) {
            maxResolution = getResources().getInteger(R.integer.max_resolution_hightier);
            maxFps = getResources().getInteger(R.integer.max_fps_hightier);
        } else {
            maxResolution = getResources().getInteger(R.integer.max_resolution_premium);
            maxFps = getResources().getInteger(R.integer.max_fps_premiumtier);
        }
        MAX_RESOLUTION = maxResolution;
        VLog.d(TAG,  "App tier:" + appTierLevel  + ", max resolution:" + maxResolution + ", max fps:" + maxFps);
        // The first argument is three times the maximum resolution plus one; for example, 100
        // gives 301.
        nexConfig.set(maxResolution * 3 + 1, 4, maxFps, true, maxResolution);

        nexConfig.setProperty(8, 0);

        // The asset database loads in the background. When it finishes, the asset store service
        // intent is sent only if that app is installed.
        nexApplicationConfig.asyncLoadAssetDB(new Runnable() {
            @Override
            public void run() {
                VLog.d(TAG, "asyncLoadAssetDB");

                if (nexAssetStoreAppUtils.isInstalledAssetStoreApp(getApplicationContext()) == true){
                    nexAssetStoreAppUtils.sendAssetStoreAppServiceIntent(getApplicationContext());
                }
            }
        });

        int preloadAssetVersion = getResources().getInteger(R.integer.preload_asset_version);
        VLog.d(TAG, "preload asset db version : " + preloadAssetVersion);

        nexApplicationConfig.setAppAssetPackageVersionCode(preloadAssetVersion);

        // An init failure is only logged so the app keeps starting. Because both calls share one
        // try, the face detector module is not registered after such a failure.
        try {
            nexApplicationConfig.init(getApplicationContext(), getApplicationContext(),
                    "LGVEEngine", null, null);
            nexApplicationConfig.getExternalModuleManager()
                    .registerModule(FaceDetectorExt.class);
        } catch (Exception e) {
            VLog.w(TAG, "init exception");
            e.printStackTrace();
        }

        // Registered at the end of onCreate, which still precedes the creation of any activity, so
        // every activity is counted.
        registerActivityLifecycleCallbacks(mActivityLifecycleCallback);

        String assetInstallPath = getFilesDir().getAbsolutePath() + File.separator
                + "assetInstall";
        File file = new File(assetInstallPath);
        // The install directory is created before its path is given to the SDK.
        if(!file.exists()) {
            file.mkdirs();
        }
        nexApplicationConfig.setAssetInstallRootPath(assetInstallPath);
    }

    /**
     * Recomputes the static cache path, for callers that need a fresh space check after startup.
     */
    public void recheckThumbnailCachePath() {
        sThumbnailCachePath = VEUtils.getSpacePathForInitializing(this);
        VLog.d(TAG, "cacheDirectory:" + sThumbnailCachePath);
    }

    private void deleteCache() {
        // Clears only TEMP_CENTER under the app's files directory, not sThumbnailCachePath.
        String tempPath = getFilesDir().getAbsolutePath() + File.separator + "TEMP_CENTER";
        deleteFilesRecursive(new File(tempPath));
    }

    /**
     * Deletes depth-first so each directory is emptied before its own delete, since a non-empty
     * directory cannot be deleted. Each call catches its own exceptions, so one failing file does
     * not stop its siblings. A null listFiles result skips the children.
     */
    private void deleteFilesRecursive(File file) {
        try {
            if (file != null && file.exists()) {
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files != null && files.length > 0) {
                        for (File f : files) {
                            deleteFilesRecursive(f);
                        }
                    }
                }

                VLog.d(TAG, file.getPath() + " delete");
                file.delete();
            }
        } catch (Exception e) {
            VLog.e(TAG, "Exception while delete cache files");
        }
    }
}
