/*
 * Walks getMarketAppStatus through three states. It is NOT_SUPPORT with no update center provider,
 * and also while the provider lists only another package. It is NOT_INSTALLED once the provider
 * lists com.lge.lgworld but the package manager does not have it. It is AVAILABLE after an enabled
 * package of that name is installed. Each step only adds state to the previous one, so the
 * assertions must run in this order.
 */
package com.lge.videostudio.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.appbox.UpdateCenterProvider;

@RunWith(RobolectricTestRunner.class)
public class AppPacakgeUtilTest {

    @Test
    public void marketStatusFollowsTheUpdateCenterUntilTheMarketIsInstalled() {
        Application app = RuntimeEnvironment.getApplication();
        // No update center on the phone: the market is not supported.
        assertEquals(AppPacakgeUtil.AppStatus.NOT_SUPPORT, AppPacakgeUtil.getMarketAppStatus(app));

        // Registers the provider under UpdateCenterDB.AUTHORITY, so the content resolver's inserts
        // and queries reach it.
        Robolectric.setupContentProvider(UpdateCenterProvider.class, UpdateCenterDB.AUTHORITY);
        ContentValues other = new ContentValues();
        other.put(UpdateCenterDB.PACKAGE_NAME_FIELD, "com.example.other");
        app.getContentResolver().insert(UpdateCenterDB.UPDATE_APP_INFO_CONTENT_URI, other);
        // A row for some other package still leaves the market unsupported.
        assertEquals(AppPacakgeUtil.AppStatus.NOT_SUPPORT, AppPacakgeUtil.getMarketAppStatus(app));

        ContentValues market = new ContentValues();
        market.put(UpdateCenterDB.PACKAGE_NAME_FIELD, "com.lge.lgworld");
        app.getContentResolver().insert(UpdateCenterDB.UPDATE_APP_INFO_CONTENT_URI, market);
        assertEquals(AppPacakgeUtil.AppStatus.NOT_INSTALLED, AppPacakgeUtil.getMarketAppStatus(app));

        PackageInfo info = new PackageInfo();
        info.packageName = "com.lge.lgworld";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.enabled = true;
        // The package is installed with an enabled ApplicationInfo whose package name matches the
        // one listed in the provider.
        shadowOf(app.getPackageManager()).installPackage(info);
        assertEquals(AppPacakgeUtil.AppStatus.AVAILABLE, AppPacakgeUtil.getMarketAppStatus(app));
    }
}
