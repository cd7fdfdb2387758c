/*
 * Stand-in for the phone platform's package manager extension. Its launcher keeps a list of apps
 * the user moved to the trash (disabled from the launcher); a plain device has none, so the list
 * is empty.
 */
package com.lge.content.pm;

import android.os.RemoteException;

public class PackageManagerEx {
    private static final PackageManagerEx sDefault = new PackageManagerEx();

    public static PackageManagerEx getDefault() {
        return sDefault;
    }

    public String[] getDisabledByLGLauncherPackageList(int userId) throws RemoteException {
        return new String[0];
    }
}
