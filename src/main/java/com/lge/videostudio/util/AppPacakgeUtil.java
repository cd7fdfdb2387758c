/*
 * Works out the state of one fixed market package for this device and user. It checks the package
 * manager first, then a per-user launcher-disabled list, then an update-center content provider.
 * VEConfig uses the result to decide whether asset downloads are offered.
 */
package com.lge.videostudio.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.os.RemoteException;
import android.os.UserHandle;

import com.lge.content.pm.PackageManagerEx;

public class AppPacakgeUtil {

    private static final String MARKET_APP_PKG_NAME = "com.lge.lgworld";

    /**
     * Installed and enabled gives AVAILABLE. Installed but disabled gives IN_TRASH when the
     * launcher-disabled list names the package, otherwise DISABLED. Not installed gives
     * NOT_INSTALLED if the update center lists the package, otherwise NOT_SUPPORT.
     */
    public static AppStatus getMarketAppStatus(Context context) {
        AppStatus marketStatus;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(MARKET_APP_PKG_NAME, PackageManager.GET_META_DATA);

            if (!info.enabled) {
                if (isInTrash()) {
                    marketStatus = AppStatus.IN_TRASH;
                } else {
                    marketStatus = AppStatus.DISABLED;
                }
            } else {
                marketStatus = AppStatus.AVAILABLE;
            }
        } catch (PackageManager.NameNotFoundException e) {
            if (!isSupportOnDevice(context)) {
                marketStatus = AppStatus.NOT_SUPPORT;
            } else {
                marketStatus = AppStatus.NOT_INSTALLED;
            }
        }

        return marketStatus;
    }

    private static boolean isSupportOnDevice(Context context) {
        // check update center
        return needUpdateCenterForDownloadSmartworld(context);
    }

    /**
     * A null context counts as not listed, so the status becomes NOT_SUPPORT.
     */
    private static boolean needUpdateCenterForDownloadSmartworld(Context context) {
        boolean ret = false;

        if (context == null) {
            return ret;
        }

        if (UpdateCenterDB.isExistsApkInUpdateCenter(context, MARKET_APP_PKG_NAME)) {
            ret = true;
        }

        return ret;
    }

    /**
     * Looks for the package in the disabled list of the calling process's user. A RemoteException,
     * or a NoClassDefFoundError when the extension class is missing at runtime, is printed and
     * treated as not in trash.
     */
    private static boolean isInTrash() {
        boolean ret = false;
        try {
            UserHandle user = Process.myUserHandle();
            String packageNameList[] = PackageManagerEx.getDefault().getDisabledByLGLauncherPackageList(user.getIdentifier());

            if (packageNameList != null) {
                for (String pkg : packageNameList) {
                    if (MARKET_APP_PKG_NAME.equals(pkg)) {
                        ret = true;
                        break;
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
        return ret;
    }

    public enum AppStatus {
        NOT_SUPPORT, NOT_INSTALLED, DISABLED, AVAILABLE, IN_TRASH
    }
}
