package com.lanlaza.nexeditorsdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Stand-in for the helpers that reach the asset store app and the external editor app. They look
 * the apps up with the package manager under this stand-in's package names and start them with
 * plain intents; the settings made before a launch travel as intent extras.
 */
public class nexAssetStoreAppUtils {
    static final String STORE_PACKAGE = "com.lanlaza.assetstore";
    static final String EDITOR_PACKAGE = "com.lanlaza.editor";

    private static String sVendor;
    private static int sCategories;
    private static int sMimeType;

    private static boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInstalledAssetStoreApp(Context context) {
        return isInstalled(context, STORE_PACKAGE);
    }

    public static boolean isInstalledKineMaster(Context context) {
        return isInstalled(context, EDITOR_PACKAGE);
    }

    public static void setVendor(String vendor) {
        sVendor = vendor;
    }

    public static void setAvailableCategorys(int categories) {
        sCategories = categories;
    }

    public static void setMimeType(int mimeType) {
        sMimeType = mimeType;
    }

    /** Tells the store app's service that this app is present. */
    public static void sendAssetStoreAppServiceIntent(Context context) {
        Intent intent = new Intent("com.lanlaza.assetstore.action.HELLO").setPackage(STORE_PACKAGE);
        intent.putExtra("vendor", sVendor);
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            // The store app is absent or refuses the call.
        }
    }

    public static void runAssetStoreApp(Activity activity, String requestCode) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(STORE_PACKAGE);
        if (intent == null) {
            return;
        }
        intent.putExtra("vendor", sVendor);
        intent.putExtra("categories", sCategories);
        intent.putExtra("mimeType", sMimeType);
        intent.putExtra("requestCode", requestCode);
        activity.startActivity(intent);
    }

    public static void moveGooglePlayKineMaster(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + EDITOR_PACKAGE)));
        } catch (ActivityNotFoundException e) {
            // No store on the device.
        }
    }
}
