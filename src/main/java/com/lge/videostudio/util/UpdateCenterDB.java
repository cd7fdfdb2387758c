/*
 * Answers whether a content provider's update-app table has a row for a given package name,
 * matching on the package_name column.
 */
package com.lge.videostudio.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

public class UpdateCenterDB {

    public static final String PACKAGE_NAME_FIELD = "package_name";
    public static final String AUTHORITY = "com.lge.appbox.contentprovider";
    public static final Uri UPDATE_APP_INFO_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/update_app_info");

    public static final String[] TABLE_UPDATEAPP_PROJ = {PACKAGE_NAME_FIELD};

    /**
     * Returns true when the query yields at least one row. A null context, empty name, null
     * resolver, null cursor or any exception gives false. The finally block closes any cursor that
     * was opened, on every path.
     */
    public static Boolean isExistsApkInUpdateCenter(Context context, String packageName) {
        Boolean ret = false;

        if (context == null || TextUtils.isEmpty(packageName)) {
            return ret;
        }

        // The ? placeholder binds packageName as a selection argument instead of splicing it into
        // the SQL text.
        String where = PACKAGE_NAME_FIELD + " = ?";
        String[] args = {packageName};

        Cursor c = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            if (resolver == null) {
                return ret;
            }

            c = resolver.query(UPDATE_APP_INFO_CONTENT_URI, TABLE_UPDATEAPP_PROJ,
                    where, args, null);

            if (c == null) {
                return ret;
            } else if (c.moveToFirst()) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return ret;
    }
}
