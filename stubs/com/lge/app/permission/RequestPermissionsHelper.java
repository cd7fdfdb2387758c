/*
 * Stand-in for the phone platform's permission helper. It checks the permissions with Android and,
 * from an activity, asks Android for the missing ones (Activity.requestPermissions); a service
 * cannot ask, so there it only reports that some are missing. It shows no screens of its own.
 */
package com.lge.app.permission;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class RequestPermissionsHelper {
    private static final int REQUEST_CODE = 0;

    public enum PermissionStatus {
        GRANTED,
        DENIED
    }

    /** Returns true when some permission is missing (it is then requested). */
    public static boolean requestPermissionsIfNeeded(Activity activity, String[] permissions) {
        String[] missing = missing(activity, permissions);
        if (missing.length == 0) {
            return false;
        }
        activity.requestPermissions(missing, REQUEST_CODE);
        return true;
    }

    /** Returns true when some permission is missing; the intent that needed them is not replayed. */
    public static boolean requestPermissionsIfNeeded(Service service, String[] permissions, Intent intent) {
        return missing(service, permissions).length != 0;
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        return missing(context, permissions).length == 0;
    }

    public static PermissionStatus getPermissionStatus(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
                ? PermissionStatus.GRANTED : PermissionStatus.DENIED;
    }

    private static String[] missing(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (getPermissionStatus(context, permission) != PermissionStatus.GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }
}
