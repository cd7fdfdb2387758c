/*
 * Static helpers shared across the editor app: clock and speed labels, text measuring and title
 * fitting, screen and window geometry, turning content URIs into file paths, picking unique output
 * names, choosing storage and checking free space, reading media metadata, tier-based export
 * limits, and calls into the asset package manager. The class has no fields beyond constants, so
 * its methods need no set-up and no call order. Several helpers build on one another. The storage
 * methods rest on getAvailableStorageList and the SD and OTG path lookups. The URI resolvers fall
 * back from one query to the next. Every tier-dependent limit starts from getAppTierLevel.
 */
package com.lge.videostudio.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.app.WindowConfiguration;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.StatFs;
import android.os.SystemProperties;
import android.os.storage.DiskInfo;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.os.storage.VolumeInfo;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.IWindowManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.app.permission.RequestPermissionsHelper;
import com.lge.videostudio.R;
import com.lge.videostudio.assetcommon.AssetReceiveInterface;
import com.lge.videostudio.engine.data.MakeVideoInfo;
import com.lge.videostudio.engine.data.VEEditData;
import com.lge.videostudio.iface.VEConstants;
import com.lge.videostudio.midlayer.lgvideoeditor.LGVideoEditorEngineView;
import com.lanlaza.nexeditorsdk.nexAssetPackageManager;
import com.lanlaza.nexeditorsdk.nexFont;
import com.lanlaza.scmbsdk.nxImageEntry;
import com.lanlaza.scmbsdk.nxSCMBSDK;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * All members are static and the only fields are constants, so no instance is needed to use any of
 * them.
 */
public class VEUtils {

    private static final String TAG = "VEUtils";

    public static final String GOOGLE_PHOTO_PROVIDER_AUTHORITY = "com.google.android.apps.photos.contentprovider";
    /**
     * 2048 * 1024 = 2097152. isOverMaxAllowedSize compares it with a running total in KiB, which
     * makes the threshold 2 GiB of files. skipFully uses it as a byte count for its scratch
     * buffer, which is 2 MiB.
     */
    private static final int BUFFER_SIZE = 2048 * 1024;
    /**
     * System property key read by getDensityScale. A value below 1, including the -1 default when
     * the property is unset, makes that method use the stable device density instead.
     */
    private static final String NORMALIZED_DENSITY = "ro.boot.product.lge.normalizedDensity";

    /**
     * Resource name, resource type and owning package that getAppTierLevel passes to
     * Resources.getIdentifier to find the system tier string.
     */
    static final String CONFIG_APP_TIER = "config_app_tier";
    static final String STRING_DEF_TYPE = "string";
    static final String LGE_DEF_PACKAGE_TYPE = "com.lge";

    /**
     * Maps the tier names that may appear in the system tier string onto AppTier levels. mName is
     * the text that is matched and mLevel is the value returned.
     */
    private enum Tier {
        LOW("LOW", AppTier.LOW),
        MID_LOW("MID_LOW", AppTier.MID_LOW),
        MID("MID", AppTier.MID),
        MID_HIGH("MID_HIGH", AppTier.MID_HIGH),
        HIGH("HIGH", AppTier.HIGH),
        /**
         * NOT_DEFINED matches the literal text NOT_DEF, so a resource holding that text and an
         * unknown string both end at -1.
         */
        NOT_DEFINED("NOT_DEF", AppTier.NOT_DEFINED),
        PREMIUM("PREMIUM", AppTier.PREMIUM);

        final String mName;
        final int mLevel;

        Tier(String name, int level) {
            this.mName = name;
            this.mLevel = level;
        }

        /**
         * Linear scan with a case-insensitive match, so high and HIGH both give 4. Null, empty or
         * unrecognised text returns AppTier.NOT_DEFINED.
         */
        static int getLevel(String appTier) {
            VLog.i(TAG, "App Tier : " + appTier);
            if (appTier != null && !appTier.isEmpty()) {
                for (Tier tier : Tier.values()) {
                    if (tier.mName.equalsIgnoreCase(appTier)) {
                        return tier.mLevel;
                    }
                }
            }
            return AppTier.NOT_DEFINED;
        }
    }

    /**
     * Integer tier levels run from LOW = 0 to PREMIUM = 5 so callers can compare them with < and
     * >=. NOT_DEFINED is -1 and sorts below LOW, so getMAX_Resource puts it in the low-tier
     * bucket.
     */
    public static class AppTier {
        public static final int LOW = 0;
        public static final int MID_LOW = 1;
        public static final int MID = 2;
        public static final int MID_HIGH = 3;
        public static final int HIGH = 4;
        public static final int PREMIUM = 5;
        public static final int NOT_DEFINED = -1;
    }

    public static int getAppTierLevel() {
        // Looks up the tier string resource by name in the system Resources. getIdentifier returns
        // 0 when no such resource exists, which goes straight to NOT_DEFINED. A missing resource
        // or any other throwable is logged and also gives NOT_DEFINED, so callers always get a
        // value from -1 to 5.
        try {
            Resources res = Resources.getSystem();
            int defId = res.getIdentifier(CONFIG_APP_TIER, VEUtils.STRING_DEF_TYPE, VEUtils.LGE_DEF_PACKAGE_TYPE);
            if (defId != 0) {
                VLog.d(TAG, "Tier : " + Tier.getLevel(res.getString(defId)));
                return Tier.getLevel(res.getString(defId));
            }
        } catch (Resources.NotFoundException e) {
            VLog.w(TAG, "fail to get app tier : not found");
        } catch (Throwable t) {
            VLog.w(TAG, "fail to get app tier : " + t);
        }
        VLog.d(TAG, "Tier : " + AppTier.NOT_DEFINED);
        return AppTier.NOT_DEFINED;
    }

    /**
     * Writes a clock string into currentTimeText and, when isTalkback is set, a spoken-style
     * content description. A null context or a null view makes the call do nothing.
     */
    public static void setTimeText(Context context, int currentTime, boolean isTalkback, TextView currentTimeText) {
        if (context == null) {
            return;
        }
        if (currentTimeText == null) {
            return;
        }
        // calculate hour, minute, second
        int h = (int) TimeUnit.MILLISECONDS.toHours(currentTime);// hour
        // Minutes within the current hour are total minutes minus whole hours, so 3725000 ms gives
        // h = 1 and m = 62 - 60 = 2. The next line keeps seconds within the minute in the same
        // way, giving s = 5.
        int m = (int) (TimeUnit.MILLISECONDS.toMinutes(currentTime) - TimeUnit.HOURS.toMinutes(h));// minute
        int s = (int) (TimeUnit.MILLISECONDS.toSeconds(currentTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentTime))); // second

        // format text by time
        if (h > 0) {
            currentTimeText.setText(String.format("%02d:%02d:%02d", h, m, s));
        } else {
            currentTimeText.setText(String.format("%02d:%02d", m, s));
        }

        // The spoken form leaves out zero hours and zero minutes but always includes seconds. So
        // 3725000 ms reads as 1, hour text, 2, minute text, 5, second text, and 60000 ms reads as
        // 1 minute 0 seconds. Numbers use the default locale and unit words come from string
        // resources.
        if (isTalkback) {
            Resources res = context.getResources();
            StringBuffer buffer = new StringBuffer();
            String strHour = res.getString(R.string.dialog_file_info_hour);
            String strMin = res.getString(R.string.timer_minute);
            String strSec = res.getString(R.string.sp_SECOND_NORMAL);
            if (h != 0) {
                buffer.append(String.format(Locale.getDefault(), "%d", h));
                buffer.append(strHour);
            }
            if (m != 0) {
                buffer.append(String.format(Locale.getDefault(), "%d", m));
                buffer.append(strMin);
            }
            buffer.append(String.format(Locale.getDefault(), "%d", s));
            buffer.append(strSec);

            currentTimeText.setContentDescription(buffer);
            VLog.d(TAG, "update talkback string buffer : " + buffer);
        }
    }

    /**
     * Formats milliseconds as a clock string, and isTalkback adds a two-digit hundredths field.
     * For 3725430 ms: totalSeconds is 3725, hundredths 43, seconds 5, minutes 2 and hours 1, so
     * the talkback form is 1:02:05.43 and the plain form is 1:02:05. Under one hour the hours
     * field is dropped and minutes are padded, so 65000 ms gives 01:05.
     */
    public static String timeToString(int milliseconds, boolean isTalkback) {
        StringBuilder mFormatBuilder = new StringBuilder();
        java.util.Formatter mFormatter = new java.util.Formatter(mFormatBuilder, Locale.getDefault());

        int totalSeconds = milliseconds / 1000;
        // The leftover milliseconds are divided by 10, so 430 becomes 43 and anything under 10 ms
        // shows as 00.
        int millisecondDigits = (milliseconds % 1000) / 10;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);

        if (isTalkback) {
            if (3600000 <= milliseconds) {
                return mFormatter.format("%d:%02d:%02d.%02d", hours, minutes, seconds, millisecondDigits).toString();
            } else {
                return mFormatter.format("%02d:%02d.%02d", minutes, seconds, millisecondDigits).toString();
            }
        } else {
            if (3600000 <= milliseconds) {
                return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
            } else {
                return mFormatter.format("%02d:%02d", minutes, seconds).toString();
            }
        }
    }

    /**
     * Duration label with three width rules. Under 600000 ms minutes are not padded, so 65000 ms
     * gives 1:05. From 600000 ms up to one hour they are padded, so 750000 ms gives 12:30. From
     * 3600000 ms upward an unpadded hours field is added, so 3725000 ms gives 1:02:05. Negative
     * input takes the first branch.
     */
    public static String timeToStringCreateMovieThumb(int milliseconds) {
        StringBuilder mFormatBuilder = new StringBuilder();
        java.util.Formatter mFormatter = new java.util.Formatter(mFormatBuilder, Locale.getDefault());

        int totalSeconds = milliseconds / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);

        if (milliseconds < 600000) {
            return mFormatter.format("%d:%02d", minutes, seconds).toString();
        } else if (milliseconds >= 600000 && milliseconds < 3600000) {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        } else if (milliseconds >= 3600000) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
        }
    }

    // @brief calculate the coordinate of signature
    public static int getSignatureXcoordinates(String title, int size, int ratiotype, Typeface typeface) {
        // The result is the base value for ratiotype, minus half the measured title width, minus
        // the VESettings x margin. For ratiotype 0, a title 200 px wide at the given size and a
        // margin of 40 give 1280 - 100 - 40 = 1140. A ratiotype outside 0 to 10 leaves the result
        // at -1.
        int coordinate = -1;

        // Types 1, 3, 4, 6, 8 and 10 all use 720 as the base value. Types 0, 2, 5, 7 and 9 use
        // 1280, 1440, 1560, 1512 and 1640.
        if (ratiotype == 0) {
            coordinate = 1280 - (int) (getStringWidthPixel(title, size, typeface) / 2.0f) - VESettings.getXMargin();

            VLog.d(TAG, "getSignatureXcoordinates 16v9 : " + coordinate);
        } else if (ratiotype == 1) {
            coordinate = 720 - (int) (getStringWidthPixel(title, size, typeface) / 2.0f) - VESettings.getXMargin();

            VLog.d(TAG, "getSignatureXcoordinates 9v16 : " + coordinate);
        } else if (ratiotype == 2) {
            coordinate = 1440 - (int) (getStringWidthPixel(title, size, typeface) / 2.0f) - VESettings.getXMargin();

            VLog.d(TAG, "getSignatureXcoordinates 2v1 : " + coordinate);
        } else if (ratiotype == 3) {
            coordinate = 720 - (int) (getStringWidthPixel(title, size, typeface) / 2.0f) - VESettings.getXMargin();

            VLog.d(TAG, "getSignatureXcoordinates 1v2 : " + coordinate);
        } else if (ratiotype == 4) {
            coordinate = 720 - (int) (getStringWidthPixel(title, size, typeface) / 2.0f) - VESettings.getXMargin();

            VLog.d(TAG, "getSignatureXcoordinates 1v1 : " + coordinate);
        } else if (ratiotype == 5) {
            coordinate = 1560 - (int) (getStringWidthPixel(title, size, typeface) / 2.0f) - VESettings.getXMargin();

            VLog.d(TAG, "getSignatureXcoordinates 19.5:9 : " + coordinate);
        } else if (ratiotype == 6) {
            coordinate = 720 - (int) (getStringWidthPixel(title, size, typeface) / 2.0f) - VESettings.getXMargin();

            VLog.d(TAG, "getSignatureXcoordinates 9:19.5 : " + coordinate);
        } else if (ratiotype == 7) {
            coordinate = 1512 - (int) (getStringWidthPixel(title, size, typeface) / 2.0f) - VESettings.getXMargin();

            VLog.d(TAG, "getSignatureXcoordinates 18.9:9 : " + coordinate);
        } else if (ratiotype == 8) {
            coordinate = 720 - (int) (getStringWidthPixel(title, size, typeface) / 2.0f) - VESettings.getXMargin();

            VLog.d(TAG, "getSignatureXcoordinates 9:18.9 : " + coordinate);
        } else if (ratiotype == 9) {
            coordinate = 1640 - (int) (getStringWidthPixel(title, size, typeface) / 2.0f) - VESettings.getXMargin();

            VLog.d(TAG, "getSignatureXcoordinates 20.5:9 : " + coordinate);
        } else if (ratiotype == 10) {
            coordinate = 720 - (int) (getStringWidthPixel(title, size, typeface) / 2.0f) - VESettings.getXMargin();

            VLog.d(TAG, "getSignatureXcoordinates 9:20.5 : " + coordinate);
        }

        return coordinate;
    }

    /**
     * Measures title in pixels with a new Paint set to the given text size; a null typeface keeps
     * the Paint default. getSignatureXcoordinates and checkTitleFromGallery use this width to fit
     * text against fixed widths.
     */
    public static float getStringWidthPixel(String title, int size, Typeface typeface) {
        Paint paint = new Paint();
        paint.setTextSize(size);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        return paint.measureText(title);
    }

    /*********************************************************************************
     Label        : getScreenWidth
     Description  : get screen width, consider multi window 'getScreenWidth'
     functions
     Return       : -
     *********************************************************************************/
    public static int getScreenWidth(Activity activity) {
        // Returns -1 for a null activity. In multi-window mode it takes the app window metrics
        // from getMetrics. Otherwise getRealSize gives the full physical display including system
        // bars, so the two branches measure different areas.
        int width = -1;

        if (activity != null) {
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            if (activity.isInMultiWindowMode()) {

                DisplayMetrics outMetrics = new DisplayMetrics();

                display.getMetrics(outMetrics);

                width = outMetrics.widthPixels;
            } else {

                Point point = new Point();

                display.getRealSize(point);

                width = point.x;
            }
        }

        return width;
    }

    /*********************************************************************************
     Label        : getScreenHeight
     Description  : get screen height , consider multi window 'getScreenHeight'
     functions
     Return       : -
     *********************************************************************************/
    public static int getScreenHeight(Activity activity) {
        // Uses the same branches as getScreenWidth and returns -1 for a null activity. In freeform
        // windows it also subtracts the gap between the decor view and content view heights, so a
        // decor of 1000 px over content of 900 px removes 100 px. Both view heights are 0 before
        // the first layout, and then nothing is subtracted.
        int height = -1;

        if (activity != null) {
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            if (activity.isInMultiWindowMode()) {

                DisplayMetrics outMetrics = new DisplayMetrics();

                display.getMetrics(outMetrics);

                height = outMetrics.heightPixels;

                if (isInFreeformMode(activity)) {
                    int decView = activity.getWindow().getDecorView().getHeight();
                    int contentView = activity.findViewById(android.R.id.content).getHeight();
                    height -= (decView - contentView);
                }
            } else {

                Point point = new Point();

                display.getRealSize(point);

                height = point.y;
            }
        }

        return height;
    }

    /**
     * Turns a DocumentsContract URI into a file system path, choosing a rule by authority.
     * External storage documents are mapped by their volume prefix. Download documents use the
     * raw: prefix or the downloads provider. Any other authority is read as a media document of
     * the form type:id. DocumentsContract.getDocumentId throws IllegalArgumentException for a
     * non-document URI, and that exception is not caught here.
     */
    public static String getFilePathFromDocumentUri(Context context, Uri uri) {

        VLog.d(TAG, "uri = " + uri);

        final String docId = DocumentsContract.getDocumentId(uri);
        VLog.d(TAG, "docId:" + docId);

        // ExternalStorageProvider
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // Document ids here look like volume:relative/path, such as primary:DCIM/a.mp4. An id
            // with no colon has no split[1] and throws ArrayIndexOutOfBoundsException.
            final String[] split = docId.split(":");
            final String type = split[0];

            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            storageManager.getStorageVolumes();

            // The primary volume maps onto the external storage directory, so primary:DCIM/a.mp4
            // becomes that directory plus /DCIM/a.mp4. Any other volume id goes under /storage, so
            // ABCD-1234:Movies/x.mp4 gives /storage/ABCD-1234/Movies/x.mp4.
            if ("primary".equalsIgnoreCase(type)) {

                String filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                VLog.d(TAG, "filePath:" + filePath);
                return filePath;

            } else {
                String filePath = "/storage/" + split[0] + "/" + split[1];
                VLog.d(TAG, "filePath:" + filePath);
                return filePath;
            }
        } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
            // Ids prefixed raw: already hold the path, so raw:/x/a.mp4 returns /x/a.mp4. Any other
            // id must be numeric, since Long.valueOf throws NumberFormatException otherwise. The
            // path then comes from the _data column of that download row.
            if (docId.startsWith("raw:")) {
                VLog.d(TAG, "DocID start with raw return except raw string");
                return docId.replaceFirst("raw:", "");
            }
            Uri contentUri = ContentUris.withAppendedId(
                    Uri.parse("content://downloads/all_downloads"), Long.valueOf(docId));
            VLog.d(TAG, "downloads contentUri1:" + contentUri);
            String filePath = getDataColumn(context, contentUri, null, null);
            VLog.d(TAG, "filePath:" + filePath);
            return filePath;
        } else {
            // MediaProvider
            final String[] split = docId.split(":");
            // Media documents use type:id, so video:42 queries the external video table for _id
            // 42. A type other than image, video or audio gives null, and so does an id without a
            // colon.
            if (split != null && split.length > 1) {
                final String type = split[0];

                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }

                String filePath = getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                VLog.d(TAG, "filePath:" + filePath);
                return filePath;
            }

        }
        return null;
    }

    /**
     * Get the value of the data column for this Uri. This is useful for
     * MediaStore Uris, and other file-based ContentProviders.
     *
     * @return The value of the _data column, which is typically a file path.
     */
    private static String getDataColumn(Context context, Uri uri, String selection,
                                        String[] selectionArgs) {

        // Queries only the _data column and returns its value from the first row. A null cursor or
        // an empty result gives null. getColumnIndexOrThrow throws IllegalArgumentException if the
        // provider lacks that column, and the finally block closes the cursor on every path, that
        // one included.
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    public static Uri getVideoUriFromDocumentUri(Context context, Uri contentUri) {

        // Builds a video media URI from a document id of the form video:id, so video:42 becomes
        // the external video content URI plus /42. Any other type gives null. A non-document URI
        // or an id without a colon is printed and also gives null. context is not used.
        Uri videoUri = null;
        try {
            final String docId = DocumentsContract.getDocumentId(contentUri);
            final String[] split = docId.split(":");
            final String type = split[0];
            final String videoId = split[1];

            if ("video".equalsIgnoreCase(type)) {
                videoUri = Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + videoId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return videoUri;
    }


    /**
     * Looks for path segments that start with content, parses each as a nested URI and reads _data
     * from it. If several segments match, the last one read wins. When none of them yields a path,
     * it falls back to getPath on the outer URI.
     */
    public static String getPathFromPhotoUri(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        String filePath = null;
        for (String segment : uri.getPathSegments()) {
            if (segment.startsWith("content")) {
                Uri mediaUri = Uri.parse(segment);
                Cursor cursor = context.getContentResolver().query(mediaUri,
                        projection, null, null, null);

                // A cursor that has rows is closed in the finally block, and an empty one in the
                // else branch, so every query's cursor is closed.
                if (cursor != null && cursor.getCount() > 0) {

                    try {
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                        cursor.moveToFirst();
                        filePath = cursor.getString(columnIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                } else {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        }

        if (filePath == null) {
            filePath = getPath(context, uri);
        }
        return filePath;
    }

    /**
     * Reads the _data column of uri, first with the generic media projection and then, only if
     * that gave nothing, with the image projection. Null uri or context, an empty result, or an
     * error while reading the cursor leaves null. Exceptions thrown by query itself are not
     * caught, such as SecurityException when permission is missing.
     */
    public static String getPath(Context context, Uri uri) {

        String filePath = null;
        if (uri != null && context != null) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            String[] projection_for_image = {MediaStore.Images.Media.DATA};
            VLog.d(TAG, "check Video");
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {

                try {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                    cursor.moveToFirst();
                    filePath = cursor.getString(columnIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }


            } else {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            if (filePath == null) {
                VLog.d(TAG, "check Image");
                cursor = context.getContentResolver().query(uri, projection_for_image, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {

                    try {
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        filePath = cursor.getString(columnIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                } else {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        }

        return filePath;
    }


    /**
     * 임시파일 경로 생성 요청하기
     *
     * @return 생성된 임시파일 경로
     */
    public static String makeTempFilePath(Context context) {

        // Makes sure a TEMP_CENTER folder exists under the app files directory and returns a free
        // numbered name inside it. makeNewFilePath always adds a suffix, so the first call gives
        // TEMP_CENTER/temp(1).mp4 and later calls give temp(2).mp4 and so on while earlier files
        // remain. Only the last folder level is created.
        String tempDirectory = context.getFilesDir().getAbsolutePath()
                + File.separator + "TEMP_CENTER";

        VLog.d(TAG, "tempDirectory : " + tempDirectory);

        makeDirectoryIfNeed(tempDirectory);

        return makeNewFilePath(tempDirectory + File.separator + "temp.mp4");
    }

    /**
     * 같은 이름을 가진 파일의 충돌을 방지하기 위한 새 이름을 생성하는 메서드<br>
     * <ul>
     * <li>XXX.mp4 -> XXX(1).mp4
     * </ul>
     *
     * @param filePath 오리지널 파일 이름
     * @return 새로 생성한 파일 이름
     */
    public static String makeNewFilePath(String filePath) {
        // Keeps the parent folder and the extension, and appends the first free suffix from (1) to
        // (999); it never returns the bare name. So /a/b.mp4 gives /a/b(1).mp4, or /a/b(2).mp4 if
        // b(1).mp4 already exists. The check is only whether a file with that name exists.
        File file = new File(filePath);
        String result = null;
        String oldName = null;
        String extension = null;
        String oldPath = null;
        StringBuilder strbuf = new StringBuilder();
        try {
            // The extension comes from the last dot of the whole path and the base name from the
            // last dot of the file name. If the file name has no dot, substring throws and the
            // catch below only logs it.
            extension = filePath.substring(filePath.lastIndexOf("."));
            oldName = file.getName().substring(0, file.getName().lastIndexOf('.'));
            oldPath = file.getParent();
            for (int i = 0; i < 1000; i++) {
                strbuf.delete(0, strbuf.length());
                // give up after (999), leaving the name empty
                if (i >= 999) {
                    break;
                }
                strbuf.append(oldName);
                strbuf.append('(').append(i + 1).append(')');
                File tempFile = new File(oldPath, strbuf.toString() + extension);
                if (tempFile.exists()) {
                    continue;
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, "cannot get parent path of file");
        }

        result = oldPath + File.separator + strbuf.toString() + extension;

        return result;
    }

    /**
     * Unlike makeNewFilePath, this tries the unsuffixed name first and always forces a .mp4
     * extension. So /a/b.jpg gives /a/b.mp4 if that is free, otherwise /a/b(1).mp4, /a/b(2).mp4
     * and so on. The loop checks the current candidate before it builds the next one.
     */
    public static String makeNewFilePathForExternalTripleSaveService(String filePath) {
        File file = new File(filePath);
        String result = null;
        String oldName = null;
        String oldPath = null;
        StringBuilder strbuf = new StringBuilder();
        try {
            int idx = file.getName().lastIndexOf('.');
            oldName = file.getName().substring(0, idx);
            oldPath = file.getParent();
            strbuf.append(oldName);
            File tempFile = new File(oldPath, strbuf.toString() + ".mp4");
            for (int i = 0; i < 1000; i++) {
                if (!tempFile.exists()) {
                    break;
                }
                strbuf.delete(0, strbuf.length());
                // give up after (999), leaving the name empty
                if (i >= 999) {
                    break;
                }
                strbuf.append(oldName);
                strbuf.append('(').append(i + 1).append(')');
                tempFile = new File(oldPath, strbuf.toString() + ".mp4");
            }
        } catch (Exception e) {
            VLog.e(TAG, "cannot get parent path of file");
        }

        result = strbuf.toString() + ".mp4";
        VLog.d(TAG, "New file name : " + oldPath + File.separator + result);
        return oldPath + File.separator + result;
    }


    /**
     * 파일의 확장자를 뺀 파일명만 추출하여 리턴한다.
     */
    public static String getFileNameFromPath(String filePath) {
        // Returns the file name without its last extension, so /a/b.c.mp4 gives b.c. A null path
        // returns the marker string Err. A name without a dot throws
        // StringIndexOutOfBoundsException.
        String result;
        if (filePath == null) {
            VLog.e(TAG, "filePath null");
            result = "Err";
        } else {
            File file = new File(filePath);
            result = file.getName().substring(0, file.getName().lastIndexOf('.'));
        }
        return result;
    }

    /**
     * Names the output after the current local time to the second, so two calls within the same
     * second return the same name. getPathInSecondaryStorage renumbers such a name with
     * makeNewFilePath when the file already exists.
     */
    public static String getFileNameForCreateMovie() {
        return DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance().getTimeInMillis()).toString() + ".mp4";
    }

    /**
     * Uses the same time-based pattern as getFileNameForCreateMovie, with _Memories added before
     * .mp4.
     */
    public static String getFileNameForMemories() {
        return DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance().getTimeInMillis()).toString() + "_Memories.mp4";
    }

    /**
     * Builds the list of playback speeds offered for a clip, in hundredths of normal speed as
     * getSpeedText reads them: 100 is x1 and 25 is x1/4. Only the fps buckets 15, 30, 60, 120 and
     * 240 are known. Any other value, such as a raw 24 or 90, returns an empty list.
     * getNormalizedFps maps raw rates onto these buckets.
     */
    public static ArrayList<Integer> getSupportedSpeed(Context context, int fps, int height, String codec){
        ArrayList<Integer> supportedSpeed = new ArrayList<>();

        switch(fps) {
            case 240:
            case 120:
                // High frame-rate clips get the extra speeds 3 and 6 (x1/32 and x1/16) only when
                // the support_super_slow resource is true. Every high-rate clip gets 12 through
                // 100.
                if(VEUtils.isSupportSuperSlowModel(context)){
                    supportedSpeed.add(3);
                    supportedSpeed.add(6);
                }
                supportedSpeed.add(12);
                supportedSpeed.add(25);
                supportedSpeed.add(50);
                supportedSpeed.add(100);
                break;

            case 60:
                supportedSpeed.add(25);
                supportedSpeed.add(50);
                supportedSpeed.add(100);
                // At 60 fps the speed 200 (x2) is left out in power save mode.
                if(!VEUtils.isPowerSaveMode(context)) {
                    supportedSpeed.add(200);
                }
                break;

            case 15:
            case 30:
                supportedSpeed.add(25);
                supportedSpeed.add(50);
                supportedSpeed.add(100);

                // A null codec ends the 15 and 30 fps case at 100.
                if(codec == null){
                    break;
                }
                // 200 is added unless power save is on and the codec is MPEG-4. 400 also needs a
                // tier of HIGH or above or a height argument under 2073600, and a codec that is
                // not MPEG-4. For 30 fps, codec video/avc, no power save, tier 2 and height 1080,
                // the list is 25, 50, 100, 200, 400. With height 2073600 instead, it stops at 200.
                if((VEUtils.isPowerSaveMode(context) && codec.contains("video/mpeg4")) == false) {
                    supportedSpeed.add(200);
                    if(getAppTierLevel() >= 4 || height < 2073600  ) {
                        // check whether codec is supported or not
                        if (!codec.contains("video/mpeg4")) {
                            supportedSpeed.add(400);
                        }
                    }
                }
                break;
            default:
                break;
        }
        return supportedSpeed;
    }

    /**
     * Walks a view tree recursively and lets go of its drawables and children. Background
     * callbacks are cleared and backgrounds removed, children are released before their parent
     * removes them, and image drawables are dropped. A null view is ignored.
     */
    public static void releaseViews(View v) {
        if (v == null) return;
        if (v.getBackground() != null) {
            v.getBackground().setCallback(null);
            v.setBackground(null);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                releaseViews(((ViewGroup) v).getChildAt(i));
            }
            // removeAllViews sits in a try because some ViewGroup subclasses, such as AdapterView,
            // throw UnsupportedOperationException from it. Both caught exceptions are only logged.
            try {
                ((ViewGroup) v).removeAllViews();
            } catch (UnsupportedOperationException e) {
                VLog.d(TAG, "UnsupportedOperationException");
            } catch (NullPointerException e) {
                VLog.d(TAG, "NullPointerException");
            }

        }

        if (v instanceof ImageView) ((ImageView) v).setImageDrawable(null);
        if (v instanceof ImageButton) ((ImageButton) v).setImageDrawable(null);
        // The engine view is also removed from its own parent. The cast expects that parent to be
        // a non-null ViewGroup.
        if (v instanceof LGVideoEditorEngineView ) {
            VLog.d(TAG, "LGVideoEditorEngineView relase");
            ((ViewGroup) v.getParent()).removeView(v);
        }

    }



    /**
     * Estimates output size in MiB from a duration in ms and a bitrate in bits per second, and
     * adds 1. For 60000 ms at 16000000 bps: 60 s times 2000000 bytes is 120000000 bytes,
     * /1024/1024 is 114 in integer math, +1 gives 115. Leftover milliseconds are dropped, and the
     * multiply runs in long because time is a long.
     */
    public static int getEstimateSizeMByte(int duration, int bitrate){
        long time = (long)duration / 1000;
        return (int)( time * (bitrate /8) / 1024 / 1024 + 1 );
    }
    /**
     * Same byte arithmetic without the MiB conversion or the +1: 60000 ms at 16000000 bps gives
     * 120000000.
     */
    public static long getEstimateSize(long duration, int bitrate){
        long time = duration / 1000;
        return time * (bitrate /8);
    }


    /**
     * format gets exactly two integers: minutes within the hour, then seconds within the minute.
     * So %02d:%02d with 125000 ms gives 02:05. Hours are computed only to reduce the minutes, so
     * 3725000 ms also formats as 02:05.
     */
    public static String getFormattedTime(final String format, final int milliSeconds) {
        final int hrs = (int) TimeUnit.MILLISECONDS.toHours(milliSeconds);
        final int min = (int) (TimeUnit.MILLISECONDS.toMinutes(milliSeconds) - TimeUnit.HOURS.toMinutes(hrs));
        final int sec = (int) (TimeUnit.MILLISECONDS.toSeconds(milliSeconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds)));

        return String.format(format, min, sec);
    }

    // @breif check total clip size exceed limit
    public static boolean isOverMaxAllowedSize(ArrayList<String> filePaths) {

        // Adds up the sizes of all files in KiB, each truncated by integer division, and returns
        // true when the sum exceeds BUFFER_SIZE, which is 2097152 KiB (2 GiB). A missing file
        // reports length 0 and adds nothing. An empty list returns false.
        long totalSize = 0;

        for (int i = 0; i < filePaths.size(); i++) {
            int currentSize = Integer.parseInt(String.valueOf(
                    (new File(filePaths.get(i)).length() / 1024)));

            totalSize += currentSize;
        }

        if (totalSize > BUFFER_SIZE) {

            return true;
        }

        return false;
    }


    // @breif check particular installed
    public static boolean isInstalledPackage(Context context, String packageName) {
        // Any package the PackageManager can resolve counts as installed. NameNotFoundException
        // means the package is absent, and it is logged as an error.
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            VLog.e(TAG, e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Toggles the same five system UI flags. When isLand is true they are ORed into the decor
     * view's current flags, which hides the status and navigation bars with sticky immersive mode.
     * When it is false only those bits are cleared and any other flags stay as they were. window
     * is not used.
     */
    public static void setWindowFullScreen(boolean isLand, View decorView, Window window) {
        VLog.d(TAG, "fullscreen util : " + isLand);
        if (isLand) {
            // Hide the status bar and navigation bar
            int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | uiOption);

        } else {
            // Show the status bar and navigation bar
            int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & (~uiOption));
        }
    }

    /**
     * Finds the MediaStore row whose _data equals path exactly and returns its content URI. It
     * tries the video table first and the image table only if no video matched. A null resolver or
     * path, or a file that does not exist, returns null before any query. Query failures are
     * logged and also give null.
     */
    public static Uri getUriFromFilePath(ContentResolver contentResolver, String path) {
        VLog.d(TAG, "path:" + path);
        Uri uri = null;
        Cursor cursor = null;

        if (contentResolver == null) {
            VLog.d(TAG, "uri: " + uri);
            return uri;
        }
        if (path == null) {
            VLog.d(TAG, "uri: " + uri);
            return uri;
        }

        File file = new File(path);
        if (!file.exists()) {
            VLog.d(TAG, "File not exist");
            VLog.d(TAG, "uri: " + uri);
            return uri;
        }

        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        VLog.d(TAG, "check video");
        try {
            cursor = contentResolver.query(videoUri,
                    new String[]{"_id", MediaStore.MediaColumns.DATA},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path},
                    null);
            if (cursor != null) {
                // Only the first matching row is used; its _id is appended to the table URI, so id
                // 42 gives the external video URI plus /42.
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    int nIdx = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
                    long id = cursor.getLong(nIdx);
                    uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                }
            } else {
                VLog.d(TAG, "cursor is null");
            }
        } catch (Exception e) {
            VLog.e(TAG, e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        if (uri == null) {
            VLog.d(TAG, "check images");
            try {
                cursor = contentResolver.query(imageUri,
                        new String[]{"_id", MediaStore.MediaColumns.DATA},
                        MediaStore.MediaColumns.DATA + "=?", new String[]{path},
                        null);
                if (cursor != null) {
                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        int nIdx = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
                        long id = cursor.getLong(nIdx);
                        uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                    }
                } else {
                    VLog.d(TAG, "cursor is null");
                }
            } catch (Exception e) {
                VLog.e(TAG, e.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        VLog.d(TAG, "uri: " + uri);

        return uri;
    }

    /**
     * Audio version of getUriFromFilePath: an exact _data match in the external audio table,
     * returning that row's content URI or null. There are no checks up front. A null resolver
     * fails inside the try, is logged, and gives null.
     */
    public static Uri getMediaUriFromFilePathForAudioFile(ContentResolver contentResolver, String path) {
        VLog.d(TAG, "path:" + path);
        Uri uri = null;
        Cursor cursor = null;

        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        try {
            cursor = contentResolver.query(musicUri,
                    new String[]{"_id", MediaStore.MediaColumns.DATA},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path},
                    null);
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    int nIdx = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
                    long id = cursor.getLong(nIdx);
                    uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                }
            } else {
                VLog.d(TAG, "cursor is null");
            }
        } catch (Exception e) {
            VLog.e(TAG, e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        VLog.d(TAG, "uri: " + uri);

        return uri;
    }

    /**
     * For type TITLE, removes one character at a time from the end until the width at text size 65
     * is within w - 20 px. w is 1280 in landscape and 720 otherwise. It then replaces the last
     * three remaining characters with an ellipsis. Any other type returns title unchanged. In
     * portrait, a title measuring 750 px is cut until it measures at most 700 px and then ends in
     * three dots.
     */
    public static String checkTitleFromGallery(String title, String type,
                                               boolean isLand, Typeface typeface) {
        boolean frag = false;

        int length = title.length();

        int w;

        if (isLand == true) {
            w = 1280;
        } else {
            w = 720;
        }

        // The loop runs at most as many times as the original length. It breaks as soon as the
        // text fits, or at once when type is not TITLE.
        while (length > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(title.toString());
            String sub = sb.toString();
            if (type.equalsIgnoreCase("TITLE")) {
                if ((int) getStringWidthPixel(sub.toString(), 65, typeface) > w - 20) {
                    frag = true;
                    title = title.substring(0, title.length() - 1);
                    if (type.equalsIgnoreCase("SIGNATURE")) {
                        if ((int) getStringWidthPixel(title.toString(), 35, typeface)
                                > w - VESettings.getXMargin() - 20) {
                            title = title.substring(0, title.length() - 1);
                            length--;
                            continue;
                        }
                    }
                } else {
                    break;
                }
            } else {
                break;
            }
            length--;
        }

        // frag records that at least one character was cut. The three dots replace the last three
        // characters rather than being added, so the result is the same length as the cut title.
        if (frag) {
            StringBuilder sb = new StringBuilder();
            sb.append(title.substring(0, title.length() - 3)); //... add filter
            sb.append("...");
            title = sb.toString();
        }
        return title;
    }


    //  @brief Check if the language of the system is Arabic or Farsi
    public static boolean isArabicFarsi() {
        // Compares the default locale's language code with ar and fa. getSpeedText uses it to put
        // the x after the number.
        String currLanguage = Locale.getDefault().getLanguage();

        return currLanguage.equals("ar") || currLanguage.equals("fa");
    }

    /**
     * iw is the older ISO code for Hebrew, the form Locale.getLanguage has traditionally returned,
     * which is why it is compared instead of he. ku is Kurdish.
     */
    public static boolean isHebrewKurdish() {
        String currLanguage = Locale.getDefault().getLanguage();

        return currLanguage.equals("iw") || currLanguage.equals("ku");
    }

    /**
     * True only when accessibility is enabled and touch exploration is on, the state a screen
     * reader such as TalkBack creates. Other accessibility services alone give false.
     */
    public static boolean isTalkbackOn(Context context) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        boolean isAccessibilityEnabled = am.isEnabled();
        boolean isExploreByTouchEnabled = am.isTouchExplorationEnabled();

        VLog.d(TAG, "isTalkbackOn=" + isExploreByTouchEnabled + " " + isAccessibilityEnabled);

        return isAccessibilityEnabled && isExploreByTouchEnabled;
    }

    /**
     * Announces the pause string through accessibility only when isPlaying is false; while playing
     * it announces an empty string. A null view or context is logged and ignored.
     */
    public static void announceViewState(View v, boolean isPlaying, Context context) {
        if (v == null || context == null) {
            VLog.d(TAG, "v : " + v + " context : " + context);
            return;
        }
        Resources res = context.getResources();
        v.announceForAccessibility(isPlaying
                ? ""
                : res.getString(R.string.talkback_to_pause));
    }

    /**
     * Scans storage volumes for one that is not primary, is removable, is mounted, and whose path
     * is not /storage/cnas. A reflection failure is printed and ends the scan, and a match found
     * before it stays true.
     */
    public static boolean isSecondaryStorageMounted(Context context) {
        VLog.i(TAG);
        boolean isMounted = false;

        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
        String path = "";

        // StorageVolume.getPath is hidden from the public SDK, so it is looked up and called
        // through reflection.
        try {
            Class<?> StorageVolume = Class.forName("android.os.storage.StorageVolume");
            Method Path = StorageVolume.getMethod("getPath");

            for (StorageVolume volume : storageVolumes) {
                path = (String) Path.invoke(volume);

                if (volume.isPrimary() == false
                        && volume.isRemovable() == true
                        && !"/storage/cnas".equals(path)
                        && Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                    isMounted = true;
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();

        }

        VLog.i(TAG, "isMounted = " + isMounted);

        return isMounted;
    }

    /**
     * Returns the paths of storage volumes with strictly more than minSize bytes free, in
     * StorageManager order, leaving out /storage/cnas. A StatFs failure, such as for an unmounted
     * volume, drops only that volume. A reflection failure ends the scan and returns what was
     * collected so far. With minSize 5242880, a volume with 6000000 bytes free is kept and one
     * with exactly 5242880 is dropped.
     */
    public static ArrayList<String> getAvailableStorageList(Context context, long minSize) {
        VLog.i(TAG);
        ArrayList<String> list = new ArrayList<String>();
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();

        try {
            Class<?> StorageVolume = Class.forName("android.os.storage.StorageVolume");
            Method Path = StorageVolume.getMethod("getPath");

            for (StorageVolume volume : storageVolumes) {
                String path = (String) Path.invoke(volume);
                if ("/storage/cnas".equals(path)) {
                    VLog.d(TAG, "CNAS path");
                } else {
                    try {
                        StatFs fs = new StatFs(path);
                        long availableSize = fs.getAvailableBytes();

                        VLog.i(TAG, "storage = " + path + " remain = " + Formatter.formatFileSize(context, availableSize));

                        if (availableSize > minSize) {
                            list.add(path);
                        }
                    } catch (Exception e) {
                        VLog.e(TAG, e.toString());
                    }
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Asks for volumes with more than 5242880 bytes (5 MiB) free. An entry counts only when its
     * path text occurs inside the primary external storage path, as the primary volume's own path
     * does. The result is true when at least one entry counts.
     */
    public static boolean isThereSpaceForInitializing(Context context) {
        boolean isAvailable = false;

        long minSize = 5242880L;
        VLog.i(TAG, "minimum size = " + minSize + " (" + Formatter.formatFileSize(context, minSize) + ")");
        ArrayList<String> list = VEUtils.getAvailableStorageList(context, minSize);
        int count = 0;

        for (String path : list) {
            if (Environment.getExternalStorageDirectory().getPath().contains(path)) {
                count++;
                VLog.i(TAG, "Primary storage avaliable. [path]:"+ path);

            }
        }

        VLog.i(TAG, "count = " + count);

        if (count > 0) {
            isAvailable = true;
        }

        return isAvailable;
    }

    /**
     * Uses the same 5 MiB test on the primary storage as isThereSpaceForInitializing. When it
     * passes, it returns the folder ,temp_thumb under the app files directory and creates it if
     * needed. A failed mkdir, or no storage that passes, returns null.
     */
    public static String getSpacePathForInitializing(Context context) {
        long minSize = 5242880L;
        ArrayList<String> list = VEUtils.getAvailableStorageList(context, minSize);
        for (String path : list) {
            if (Environment.getExternalStorageDirectory().getPath().contains(path)) {
                String cacheDirectory = null;
                try {
                    String tempDirectory = context.getFilesDir().getAbsolutePath() + "/,temp_thumb";
                    if (!makeDirectoryIfNeed(tempDirectory)) {
                        VLog.d(TAG, "Fail to makeDirectory:" + tempDirectory);
                        tempDirectory = null;
                    }
                    cacheDirectory = tempDirectory;
                } catch (Exception e) {
                    VLog.e(TAG, "cacheDirectory exception");
                }
                VLog.d(TAG, "cacheDirectory:" + cacheDirectory);
                return cacheDirectory;
            }
        }
        return null;
    }

    /**
     * Returns true if anything already exists at path, whether a file or a folder. Otherwise it
     * creates only the last path component with mkdir and returns that result, so a missing parent
     * gives false.
     */
    private static boolean makeDirectoryIfNeed(String path) {
        File file = new File(path);
        if (file.exists()) {
            VLog.d(TAG, path + " is exists");
            return true;
        }

        boolean result = file.mkdir();

        VLog.d(TAG, "Make directory:" + path + " , result:" + result);
        return result;
    }

    /**
     * True when some volume with more than fileSize bytes free has a path that contains the
     * primary external storage path. The containment runs the other way from
     * isThereSpaceForInitializing: here the listed path must include the primary one.
     */
    public static boolean isDefaultStorageAvailable(Context context, long fileSize) {
        boolean isAvailable = false;

        VLog.i(TAG, "file size = " + fileSize + " (" + Formatter.formatFileSize(context, fileSize) + ")");
        ArrayList<String> list = VEUtils.getAvailableStorageList(context, fileSize);

        for (String path : list) {
            if (path.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                isAvailable = true;
                break;
            }
        }

        VLog.i(TAG, "isDefaultStorageAvailable = " + isAvailable);

        return isAvailable;
    }

    /**
     * Tests the volume that holds localpath instead. It is true when localpath contains the path
     * of a volume with more than fileSize bytes free, so /storage/ABCD-1234/Movies/a.mp4 matches a
     * listed /storage/ABCD-1234. A null localpath throws NullPointerException once the list is not
     * empty.
     */
    public static boolean isDefaultStorageAvailable(Context context, String localpath, long fileSize) {
        boolean isAvailable = false;

        VLog.i(TAG, "contentPath = " + localpath);
        VLog.i(TAG, "file size = " + fileSize + " (" + Formatter.formatFileSize(context, fileSize) + ")");
        ArrayList<String> list = VEUtils.getAvailableStorageList(context, fileSize);

        for (String path : list) {
            if (localpath.contains(path)) {
                isAvailable = true;
                break;
            }
        }

        VLog.i(TAG, "isDefaultStorageAvailable = " + isAvailable);

        return isAvailable;
    }

    // get path of non default storage.
    public static String getPathInSecondaryStorage(Context context, int saveType, String filePath, long minSize) {
        // check a storage to save
        VLog.i(TAG);
        // Picks the first volume with more than minSize bytes free whose path equals the SD card
        // path or the OTG path. It builds a save folder there and returns a file path inside it,
        // or null when neither volume is available. The folder is Memories for saveType 1 and a
        // fixed app folder otherwise.
        String secondaryStorage = null;
        ArrayList<String> list = VEUtils.getAvailableStorageList(context, minSize);
        String sdcardPath = VEUtils.getExternalSdPath(context);
        String otgPath = VEUtils.getOTGPath(context);

        for (String item : list) {
            if (sdcardPath != null && item.equals(sdcardPath)) {
                secondaryStorage = item;
                break;
            }
            if (otgPath != null && item.equals(otgPath)) {
                secondaryStorage = item;
                break;
            }
        }

        VLog.i(TAG, "secondary storage = " + secondaryStorage);

        if (secondaryStorage == null) {
            return null;
        }

        // build save folder path
        StringBuilder builder = new StringBuilder(secondaryStorage);
        String folder = null;
        if (saveType == 1) {
            folder = "Memories";
        } else {
            folder = "Quick Video Editor";
        }
        builder.append(File.separator);
        builder.append(folder);
        String saveFolder = builder.toString();

        File folderFile = new File(saveFolder);
        // The folder is created only when it is missing; anything already in it stays.
        if (folderFile.exists() == false) {
            VLog.i(TAG, "make save folder");
            folderFile.mkdir();
        }

        // append file name
        String fileName = null;
        // saveType 1 and 2 get time-based names. Any other value reuses the source name with a
        // number from makeNewFilePath, counted against the source folder: /x/clip.mp4 gives
        // clip(1).mp4 if /x/clip(1).mp4 is free.
        if (saveType == 1) {
            VLog.i(TAG, "get file name for memories");
            fileName = VEUtils.getFileNameForMemories();
        } else if (saveType == 2) {
            VLog.i(TAG, "get file name for create movie");
            fileName = VEUtils.getFileNameForCreateMovie();
        } else {
            VLog.i(TAG, "get file name for general case");
            String orginalPath = makeNewFilePath(filePath);
            File newFile = new File(orginalPath);
            fileName = newFile.getName();
        }

        builder.append(File.separator);
        builder.append(fileName);
        String returnPath = builder.toString();

        // A second check in the target folder renumbers the whole path, so a time-based name that
        // already exists there becomes name(1).mp4.
        File videoFile = new File(returnPath);
        if (videoFile.exists()) {
            returnPath = makeNewFilePath(returnPath);
        }

        VLog.i(TAG, "secondary path = " + returnPath);

        return returnPath;
    }

    /**
     * Returns the free bytes of the storage that holds filePath. It checks in order: primary
     * external storage, SD card, OTG, the app files directory, and then every volume from
     * getVolumeList through reflection. In that last step the last volume whose path occurs in
     * filePath wins, and no match leaves 0. A null context throws IllegalArgumentException through
     * the SD path lookup, and StatFs throws IllegalArgumentException for a path it cannot use.
     */
    public static long getFreeSizeInStorage(Context context, String filePath) throws IllegalArgumentException {
        long freeSize = 0;
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

        String sdcardPath = VEUtils.getExternalSdPath(context);
        String otgPath = VEUtils.getOTGPath(context);

        if (filePath.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            freeSize = fs.getAvailableBytes();
        } else if (sdcardPath != null && filePath.contains(sdcardPath)) {
            StatFs fs = new StatFs(sdcardPath);

            freeSize = fs.getAvailableBytes();
        } else if (otgPath != null && filePath.contains(otgPath)) {
            StatFs fs = new StatFs(otgPath);

            freeSize = fs.getAvailableBytes();
        } else if (filePath.contains(context.getFilesDir().getAbsolutePath())) {
            StatFs fs = new StatFs(context.getFilesDir().getAbsolutePath());

            freeSize = fs.getAvailableBytes();
        } else {
            try {
                Class<?> storageClass = Class.forName("android.os.storage.StorageManager");
                Class<?> storageVolumeClass = Class.forName("android.os.storage.StorageVolume");
                Method getVolumeList = storageClass.getMethod("getVolumeList");
                Method getPath = storageVolumeClass.getMethod("getPath");
                Object[] m_stVolumes = (Object[]) getVolumeList.invoke(storageManager);

                for (int i = 0; i < m_stVolumes.length; i++) {
                    String path1 = (String) getPath.invoke(m_stVolumes[i]);

                    if (filePath.contains(path1)) {

                        StatFs fs = new StatFs(path1);

                        freeSize = fs.getAvailableBytes();
                    }
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        VLog.i(TAG, "free = " + freeSize + " (" + Formatter.formatFileSize(context, freeSize) + ")");

        return freeSize;
    }

    /**
     * Returns adaptive icons unchanged. Any other drawable is drawn on a white square whose side
     * is the actionbar_app_icon_size dimension, centred, with its longer side scaled to half the
     * square. The result is wrapped as an AdaptiveIconDrawable on a white background. The cast
     * needs a BitmapDrawable, and a drawable without a positive intrinsic width and height comes
     * back as it was.
     */
    public static Drawable getScaledAppIconDrawable(Context context, Drawable drawable) {
        Drawable iconDrawable = drawable;
        if (iconDrawable instanceof AdaptiveIconDrawable == false) {
            // Set the view icon user specified
            int size = context.getResources().getDimensionPixelSize(R.dimen.actionbar_app_icon_size);
            Bitmap roundBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(roundBitmap);
            canvas.drawColor(Color.WHITE);

            final int half = size / 2;
            final Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();

            int drawableWidth = drawable.getIntrinsicWidth();
            int drawableHeight = drawable.getIntrinsicHeight();

            if (drawableWidth > 0 && drawableHeight > 0) {
                Rect targetRect;
                // With a square of 96, half is 48. A 200 x 100 drawable gets newHeight 48 * 100 /
                // 200 = 24 and the rect (24, 36, 72, 60), a 48 x 24 box centred on 48,48. Taller
                // drawables swap the roles, and square ones get the 48 x 48 box (24, 24, 72, 72).
                if (drawableWidth > drawableHeight) {
                    int newHeight = (half * drawableHeight) / drawableWidth;
                    targetRect = new Rect(half - (half / 2), half - (newHeight / 2), half + (half / 2), half + (newHeight / 2));
                } else if (drawableWidth < drawableHeight) {
                    int newWidth = (half * drawableWidth) / drawableHeight;
                    targetRect = new Rect(half - (newWidth / 2), half - (half / 2), half + (newWidth / 2), half + (half / 2));
                } else {
                    targetRect = new Rect(half - (half / 2), half - (half / 2), half + (half / 2), half + (half / 2));
                }

                canvas.drawBitmap(bmp, null, targetRect, null);
                iconDrawable = new AdaptiveIconDrawable(new ColorDrawable(Color.WHITE), new BitmapDrawable(context.getResources(), roundBitmap));
            }
        }
        return iconDrawable;
    }

    /**
     * Decides whether the items add up to at least 2000 ms. A single item that MediaStore marks as
     * slow motion is accepted without measuring. Otherwise durations are added from metadata in
     * list order, and true returns as soon as the sum reaches 2000. An empty list returns false.
     */
    public static boolean isDurationSupported(Context context, ArrayList<String> list) {

        if (list.size() == 1) {
            Uri uri = VEUtils.getUriFromFilePath(context.getContentResolver(), list.get(0));
            int cameraMode = getCameraMode(context, uri);
            // camera mode of slow motion video
            if (cameraMode == VEConstants.CameraModeValue.CAMERA_MODE_SLOW_MOTION) {
                VLog.d(TAG, "Do not check duration for Slow motion video");
                return true;
            }
        }

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();

        try {
            int totalDuration = 0;
            for (String srcPath : list) {
                try {
                    mmr.setDataSource(srcPath);
                    int duration;
                    // Both branches read the same duration key; the has-video check only changes
                    // the log label.
                    if ("yes".equals(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))) {
                        duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        VLog.d(TAG, "video path:" + srcPath + ", duration :" + duration);
                    } else {
                        duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        VLog.d(TAG, "audio path:" + srcPath + ", duration :" + duration);
                    }
                    totalDuration += duration;
                } catch (Exception e) {
                    int duration = 3000;
                    VLog.d(TAG, "image path:" + srcPath + ", duration :" + duration);
                    totalDuration += duration;
                }

                if (totalDuration >= 2000) {
                    return true;
                }
            }

        } finally {
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Measures with the same rules as isDurationSupported, counting unreadable items as 3000 ms.
     * It adds up the whole list with no early stop and no slow-motion shortcut. A 4000 ms clip
     * plus a photo gives 7000, and an empty list gives 0.
     */
    public static int getTotalDurationForInit(Context context, ArrayList<String> list) {
        int totalDuration = 0;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            for(String srcPath : list) {
                try {
                    mmr.setDataSource(srcPath);
                    int duration;
                    if ("yes".equals(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))) {
                        duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        VLog.d(TAG, "video path:" + srcPath + ", duration :" + duration);
                    } else {
                        duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        VLog.d(TAG, "audio path:" + srcPath + ", duration :" + duration);
                    }
                    totalDuration += duration;
                } catch (Exception e) {
                    int duration = 3000;
                    VLog.d(TAG, "image path:" + srcPath + ", duration :" + duration);
                    totalDuration += duration;
                }
            }
        } finally {
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return totalDuration;
    }

    /**
     * Only a one-item list is checked; more items return false. For a video item the result is
     * true when width times height exceeds getLimitForFullExport. 3840 x 2160 is 8294400, which is
     * over the 2073600 default but not over a limit of 8294400. Non-video or unreadable items, and
     * an empty list, return false.
     */
    public static boolean isOverFullExportLimit(ArrayList<String> list, Context context) {
        if (list.size() > 1) {
            VLog.d(TAG, "Multi clip scene. Do not check resolution");
            return false;
        }

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();

        try {
            for (String srcPath : list) {
                try {
                    mmr.setDataSource(srcPath);
                    int width;
                    int height;
                    if ("yes".equals(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))) {
                        width = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        height = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                        VLog.d(TAG, "video width:" + width + ", height :" + height);

                        if (width * height > VEUtils.getLimitForFullExport(context)) {
                            return true;
                        }
                    }
                } catch (Exception e) {
                    VLog.d(TAG, "Do not check Image file resolution");
                }
            }
        } finally {
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /*
    @brief Check that permission require (including security permission)
     */
    public static boolean isBlockPermission(Activity activity) {
        // Passes on whatever RequestPermissionsHelper.requestPermissionsIfNeeded returns for the
        // UI permission set, after logging it.
        if (RequestPermissionsHelper.requestPermissionsIfNeeded(activity, VEConstants.UI_REQUIRED_PERMISSIONS)) {
            VLog.d(TAG, "return true");
            return true;
        }
        VLog.d(TAG, "return false");
        return false;
    }

    /**
     * Service form of the same check; it also hands intent to the helper.
     */
    public static boolean isBlockPermission(Service messengerService, Intent intent) {
        return RequestPermissionsHelper.requestPermissionsIfNeeded(messengerService, VEConstants.UI_REQUIRED_PERMISSIONS, intent);
    }

    /**
     * Checks the same UI permission set without requesting anything.
     */
    public static boolean hasPermission(Activity activity) {
        return RequestPermissionsHelper.hasPermissions(activity, VEConstants.UI_REQUIRED_PERMISSIONS);
    }

    /**
     * Looks through StorageManager.getVolumes, reached by reflection, for a VolumeInfo whose disk
     * is an SD card (isSDcard true) or USB (isSDcard false), and returns its path. If several
     * match, the last one wins. Volumes without a disk are skipped, and a reflection failure is
     * printed and gives null.
     */
    private static String getExternalPath(Context context, boolean isSDcard) {
        String path = null;
        StorageManager storageManager = (StorageManager) context.getApplicationContext().getSystemService(Context.STORAGE_SERVICE);

        try {
            Method m = Class.forName("android.os.storage.StorageManager").getMethod("getVolumes");
            Object o = m.invoke(storageManager);

            if (o instanceof List) {
                List<Object> volumes = (List) o;
                for (Object volume : volumes) {
                    if (volume instanceof VolumeInfo) {
                        DiskInfo disk = ((VolumeInfo) volume).getDisk();

                        if (disk != null) {
                            if (isSDcard && disk.isSd()) {
                                path = ((VolumeInfo) volume).path;
                            } else if (!isSDcard && disk.isUsb()) {
                                path = ((VolumeInfo) volume).path;
                            }
                        }
                    }
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        VLog.d(TAG, "path:" + path);

        // CNAS path is not treated as external storage
        if ("/storage/cnas".equals(path)) {
            path = null;
        }

        return path;
    }

    /**
     * Needs a non-null context; returns the SD card volume path or null.
     */
    public static String getExternalSdPath(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null.");
        }

        return getExternalPath(context, true);
    }

    /**
     * Needs a non-null context; returns the USB volume path or null.
     */
    public static String getOTGPath(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null.");
        }

        return getExternalPath(context, false);
    }

    /**
     * Reads the camera_mode column for uri and returns it. It gives -1 when uri is null, when
     * there are no rows, when the column is missing, or when the query throws. The cursor is
     * closed on every path. isDurationSupported compares the value with the slow-motion mode
     * constant.
     */
    public static int getCameraMode(Context context, Uri uri) {
        int mode = -1;
        Cursor cursor = null;
        VLog.d(TAG, "uri:" + uri);
        try {
            String[] colNames = new String[]{"camera_mode"};

            cursor = context.getContentResolver().query(uri, colNames, null, null, null);

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                mode = cursor.getInt(cursor.getColumnIndex("camera_mode"));
            }
        } catch (Exception e) {
            VLog.e(TAG, "exception:" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        VLog.d(TAG, "camera mode:" + mode);
        return mode;
    }

    /**
     * Maps a speed in hundredths to its label. 400, 200 and 100 give x4, x2 and x1, and 50, 25,
     * 12, 6 and 3 give x1/2, x1/4, x1/8, x1/16 and x1/32. For Arabic or Farsi the x moves after
     * the number, as in 4x, and fractions put the denominator first, so 50 gives 2/1x. Any other
     * value returns null.
     */
    public static String getSpeedText(int nSpeed) {
        String textSpeed = null;
        switch (nSpeed) {
            case 400:
                if (VEUtils.isArabicFarsi()) {
                    textSpeed = String.format("%dx", 4);
                } else {
                    textSpeed = "x4";
                }
                break;

            case 200:
                if (VEUtils.isArabicFarsi()) {
                    textSpeed = String.format("%dx", 2);
                } else {
                    textSpeed = "x2";
                }
                break;

            case 100:
                if (VEUtils.isArabicFarsi()) {
                    textSpeed = String.format("%dx", 1);
                } else {
                    textSpeed = "x1";
                }
                break;

            case 50:
                if (VEUtils.isArabicFarsi()) {
                    textSpeed = String.format("%d/%dx", 2, 1);
                } else {
                    textSpeed = "x1/2";
                }
                break;

            case 25:
                if (VEUtils.isArabicFarsi()) {
                    textSpeed = String.format("%d/%dx", 4, 1);
                } else {
                    textSpeed = "x1/4";
                }
                break;

            case 12:
                if (VEUtils.isArabicFarsi()) {
                    textSpeed = String.format("%d/%dx", 8, 1);
                } else {
                    textSpeed = "x1/8";
                }
                break;

            case 6:
                if (VEUtils.isArabicFarsi()) {
                    textSpeed = String.format("%d/%dx", 16, 1);
                } else {
                    textSpeed = "x1/16";
                }
                break;

            case 3:
                if (VEUtils.isArabicFarsi()) {
                    textSpeed = String.format("%d/%dx", 32, 1);
                } else {
                    textSpeed = "x1/32";
                }
                break;
        }
        return textSpeed;
    }

    /**
     * True only for a non-empty list in which every path exists. A null or empty list, or one null
     * entry, gives false.
     */
    public static boolean checkPathAvailable(ArrayList<String> paths) {
        if (paths != null && paths.size() > 0) {
            for (String path : paths) {
                if (!checkPathAvailable(path))
                    return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when path is not null and something exists there, whether a file or a folder.
     */
    public static boolean checkPathAvailable(String path) {

        if (path != null) {
            File file = new File(path);
            if (!file.exists()) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Resolves uri to its _data path and checks that the file exists. An empty cursor makes
     * getString fail, which is caught and gives false. An exception thrown by query itself, such
     * as for an unknown provider, is not caught. A non-null cursor is closed in the finally block.
     */
    public static boolean checkUriAvailable(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                cursor.moveToFirst();
                String filePath = cursor.getString(columnIndex);
                if (filePath != null) {
                    if (new File(filePath).exists()) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return false;

    }

    /**
     * Ringing or off-hook counts as a call in progress. Idle, any other state value, or no
     * TelephonyManager gives false.
     */
    public static boolean isCallStatus(Context context) {
        final TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyMgr == null) {
            VLog.e(TAG, "TelephonyManager null");
            return false;
        }
        switch (mTelephonyMgr.getCallState()) {
            case TelephonyManager.CALL_STATE_RINGING:
            case TelephonyManager.CALL_STATE_OFFHOOK:
                return true;
            case TelephonyManager.CALL_STATE_IDLE:
                return false;
            default:
                break;
        }

        return false;
    }


    /**
     * Uses the raw call state value. The standard states 0 to 2 never reach the threshold tested
     * below, and a missing TelephonyManager gives false.
     */
    public static boolean isVTCallStatus(Context context) {
        boolean vtCallState = false;
        final TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int callState;
        if (mTelephonyMgr == null) {
            VLog.e(TAG, "TelephonyManager null");
            return false;
        }

        callState = mTelephonyMgr.getCallState();

        // VT call states start from 100
        if (callState >= 100)
            vtCallState = true;

        VLog.i(TAG, "mTelephonyMgr by VT call status : " + callState);

        return vtCallState;
    }

    /**
     * Prefix match on the theme id; a null uuid throws NullPointerException.
     */
    public static boolean isDefaultTheme(String uuid) {
        // Main theme check by prefix
        return uuid.startsWith("com.lanlaza.lge.template");
    }

    /**
     * Works only on models where VEConfig.IS_CNAS_MODEL is true. It finds the video row whose
     * _data equals Path and returns true when that row's volume_name is cnas. Any other volume, no
     * matching row, a failed query, or a null Path gives false.
     */
    public static boolean isNasStorageTypeFromPath(Context Ctx, String Path) {
        if (VEConfig.IS_CNAS_MODEL == false
                || Path == null) {
            return false;
        }

        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        final String[] COLUMNS = {MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATA, "volume_name"};

        final String SELECTION = MediaStore.Video.VideoColumns.DATA + "=?";
        ContentResolver ContReslv = Ctx.getContentResolver();

        Cursor mCursor = null;
        String storageType = null;
        try {
            mCursor = ContReslv.query(uri, COLUMNS, SELECTION, new String[]{Path}, null);

            if (mCursor != null
                    && mCursor.getCount() > 0
                    && mCursor.moveToFirst()) {
                mCursor.moveToFirst();

                int indexStorage = mCursor.getColumnIndex("volume_name");
                storageType = mCursor.getString(indexStorage);

                VLog.e(TAG, "storageType:" + storageType);
            }
        } catch (Exception e) {
            VLog.e(TAG, e.toString());
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        if (storageType != null && "cnas".equals(storageType)) {
            return true;
        }

        return false;
    }

    /**
     * Applies the same volume_name test as isNasStorageTypeFromPath, but queries the given uri
     * directly instead of matching a path. A null context or uri, or a model that is not a CNAS
     * model, returns false first.
     */
    public static boolean isNasStorageTypeFromUri(Context Ctx, Uri Uri) {
        if (Ctx == null) {
            return false;
        }

        if (VEConfig.IS_CNAS_MODEL == false
                || Uri == null) {
            return false;
        }

        ContentResolver ContReslv = Ctx.getContentResolver();

        Cursor mCursor = null;
        String storageType = null;
        try {
            mCursor = ContReslv.query(Uri, new String[]{MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATA, "volume_name"}, null, null, null);

            if (mCursor != null
                    && mCursor.getCount() > 0
                    && mCursor.moveToFirst()) {
                mCursor.moveToFirst();

                int indexStorage = mCursor.getColumnIndex("volume_name");
                storageType = mCursor.getString(indexStorage);

                VLog.e(TAG, "storageType:" + storageType);
            }
        } catch (Exception e) {
            VLog.e(TAG, e.toString());
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        if (storageType != null && "cnas".equals(storageType)) {
            return true;
        }

        return false;
    }

    /**
     * Chooses the bitrate used for size estimates from the edit data; null data gives -1. Overflow
     * mode returns a fixed value based on the first clip's pixel count. Otherwise resolution index
     * 0 keeps the first clip's bitrate, with a cap when speed was edited or the clip is slow
     * motion, and other indices take the selected resolution's bitrate. Those two paths add 131072
     * (128 * 1024), except an unedited index-0 clip, whose bitrate is returned as is.
     */
    public static int getBitrateForEstimate(VEEditData veEditData) {
        if (veEditData != null) {

            // Overflow mode ignores the selected resolution. A first clip of 1920 x 1080 (2073600
            // pixels) or more returns 17956864, and a smaller one returns 12713984.
            if (veEditData.getMakeVideoInfo().getMakeVideoMode() == MakeVideoInfo.MAKE_VIDEO_MODE_OVERFLOW) {
                if (veEditData.getClipInfo().getFirstClipWidth()
                        * veEditData.getClipInfo().getFirstClipHeight() >= 2073600) {
                    return 17956864;
                } else {
                    return 12713984;
                }
            }

            int inputBitrate = veEditData.getClipInfo().getFirstClipBitrate();
            switch (veEditData.getTrimBarInfo().getSelectedResolution()) {
                case 0:
                    // Take index 0, speed edited, and a 1280 x 720 first clip (921600 pixels) at
                    // 20000000 bps. It is capped to 12582912, and adding 128 * 1024 gives
                    // 12713984. A slow-motion clip first has its bitrate replaced by 6291456,
                    // which is under both caps.
                    if (veEditData.getTrimBarInfo().getIsClipSpeedEdited()
                            || veEditData.getClipInfo().getIsSlowMotionVideo()) {
                        if (veEditData.getClipInfo().getIsSlowMotionVideo()) {
                            inputBitrate = 6291456;
                        }
                        if (veEditData.getClipInfo().getFirstClipWidth()
                                * veEditData.getClipInfo().getFirstClipHeight() < 2073600) {
                            inputBitrate = Math.min(inputBitrate, 12582912);
                        } else {
                            inputBitrate = Math.min(inputBitrate, 17825792);
                        }
                    } else {
                        return inputBitrate;
                    }
                    break;
                default:
                    inputBitrate = veEditData.getTrimBarInfo().getSelectedResolutionBitrate();
            }
            return inputBitrate + 128 * 1024;
        } else {
            return -1;
        }
    }

    /**
     * Returns the current density divided by the base display density from the window manager.
     * With the system property set, the current density is the property scaled by base width over
     * initial width. A property of 480, initial width 1440 and base width 1080 give 360, and a
     * base density of 360 then gives 1.0. Without the property,
     * DisplayMetrics.DENSITY_DEVICE_STABLE is used.
     */
    public static float getDensityScale() {
        int propertyDensity = SystemProperties.getInt(NORMALIZED_DENSITY, -1);
        IWindowManager wm = WindowManagerGlobal.getWindowManagerService();

        int density = 0;
        int defaultDensity = 1;

        try {
            if (propertyDensity < 1)
                density = DisplayMetrics.DENSITY_DEVICE_STABLE;
            else {
                Point initialSize = new Point();
                wm.getInitialDisplaySize(Display.DEFAULT_DISPLAY, initialSize);
                Point baseSize = new Point();
                wm.getBaseDisplaySize(Display.DEFAULT_DISPLAY, baseSize);
                float density2 = propertyDensity * ((float) (baseSize.x) / (float) (initialSize.x));
                density = (int) (density2);
            }

            wm.getInitialDisplayDensity(Display.DEFAULT_DISPLAY);
            defaultDensity = wm.getBaseDisplayDensity(Display.DEFAULT_DISPLAY);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return density / (float) defaultDensity;
    }

    /**
     * Reads android:windowBackground from the activity's current theme again, sets it on the
     * window, and then recycles the TypedArray as obtainStyledAttributes requires. A null activity
     * does nothing.
     */
    public static void refreshWindowBackground(Activity activity) {
        if (activity != null) {
            Window window = activity.getWindow();
            TypedArray ta = activity.obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            Drawable d = ta.getDrawable(0);
            if (window != null && d != null) {
                window.setBackgroundDrawable(d);
            }
            ta.recycle();
        }
    }

    /**
     * get custom action bar title size
     */
    public static float getCustomActionbarTitleTextSize(Context context) {
        // Reads a framework dimension in pixels. When the user font scale is above 1.1, it divides
        // the scale out and applies 1.1 instead. 20 px at fontScale 1.3 gives 20 / 1.3 * 1.1,
        // about 16.92 px. At 1.0 or 1.1 the value is unchanged.
        Resources res = context.getResources();

        // framework dimension for the action bar title text size
        float actionbarTitleSize = res.getDimension(34341165);
        float fontscale = res.getConfiguration().fontScale;

        //limit font size up to 110% size, in case of accessibility font size
        if (fontscale > 1.1f) {
            actionbarTitleSize = actionbarTitleSize / fontscale * 1.1f;
            VLog.d("font size is limited to 110%");
        }

        return actionbarTitleSize;
    }

    /**
     * Asks PowerManager.isPowerSaveMode. A null context or service, or any exception, counts as
     * not in power save mode.
     */
    public static boolean isPowerSaveMode(Context context) {
        if (context == null) {
            VLog.d(TAG, "context null");
            return false;
        }

        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm == null) {
                VLog.d(TAG, "pm null");
                return false;
            }
            boolean isPowerSave =  pm.isPowerSaveMode();
            VLog.d(TAG, "is power save mode : " + isPowerSave);
            return isPowerSave;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Caps a requested speed for MPEG-4 codecs. In power save mode anything above 100 becomes 100.
     * Otherwise anything above 200 becomes 100, not 200, so 400 gives 100 while 200 passes. Other
     * codecs, a null codec, and values within the limit come back unchanged. A null context
     * returns 100.
     */
    public static int getCodecCheckedSpeed(Context context, String codec, int userSetting) {
        if (context == null) {
            VLog.d(TAG, "context null");
            return 100;
        }

        if (codec != null && codec.contains("video/mpeg4")) {
            if (isPowerSaveMode(context)) {
                if (userSetting > 100)
                    return 100;
            } else {
                if (userSetting > 200)
                    return 100;
            }
        }

        return userSetting;
    }


    /*********************************************************************************
     Label        : getScreenHeightForCine
     Description  : get real screen height for cinemagraph case
     *********************************************************************************/
    public static int getScreenHeightForCine(Activity activity) {
        // Unlike getScreenHeight, this always uses the full real display size, even in
        // multi-window mode. It returns -1 for a null activity.
        int height = -1;

        if (activity != null) {
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

            Display display = wm.getDefaultDisplay();

            Point point = new Point();

            display.getRealSize(point);

            height = point.y;
        }

        return height;
    }

    /*********************************************************************************
     Label        : getScreenWidthForCine
     Description  : get real screen width for cinemagraph case
     *********************************************************************************/
    public static int getScreenWidthForCine(Activity activity) {
        // Unlike getScreenWidth, this always uses the full real display size, even in multi-window
        // mode. It returns -1 for a null activity.
        int width = -1;

        if (activity != null) {
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            Point point = new Point();

            display.getRealSize(point);

            width = point.x;
        }

        return width;
    }

    /**
     * Returns a pixel-count limit for full export, checking the larger VEConfig capability first.
     * It gives 8294400 if the first flag holds, 2527200 if only the second does, and 2073600
     * otherwise. isOverFullExportLimit compares width times height with this limit.
     */
    public static int getLimitForFullExport(Context context) {
        if (VEConfig.isSupportFullExportForUHDResolution(context)) {
            return 8294400;
        }
        if (VEConfig.isSupportFullExportFor18vs9FHDResolution(context)) {
            return 2527200;
        }
        return 2073600;
    }

    /**
     * Reads the support_super_slow boolean resource. getSupportedSpeed uses it to allow the speeds
     * 3 and 6.
     */
    public static boolean isSupportSuperSlowModel(Context context){
        return context.getResources().getBoolean(R.bool.support_super_slow);
    }
    /**
     * Copies the asset at path from packageContext's assets into this app's files directory and
     * returns where it was written. The returned name must match what in2file writes: both put
     * slomo_music_ before the last path segment, so music/a.mp3 ends up as the files directory
     * plus /slomo_music_a.mp3. Any failure, including a missing asset, is printed and gives null.
     */
    public static String getSlomoMusicPath(Context context, Context packageContext, String path) {

        AssetManager assetManager = packageContext.getAssets();
        InputStream is = null;

        try {
            is = assetManager.open(path);
            if(is != null) {
                in2file(context, is, path.substring(path.lastIndexOf("/") + 1, path.length()));
                return context.getFilesDir().getAbsolutePath() + "/slomo_music_" + path.substring(path.lastIndexOf("/") + 1, path.length());
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Streams input into a private file named slomo_music_ plus path, in 10 KiB chunks, replacing
     * any file of that name. Both streams are closed in the finally block, so input cannot be used
     * again afterwards. Exceptions are rethrown after the streams are closed.
     */
    public static void in2file(Context context, InputStream input, String path) throws Exception {
        OutputStream output = null;
        byte[] buf = new byte[1024*10];
        int len;
        try {
            String localPath = "slomo_music_" + path;
            output = context.openFileOutput(localPath, Context.MODE_PRIVATE);
            while ((len = input.read(buf)) > 0) {
                output.write(buf, 0, len);
            }
        }catch (Exception e) {
            throw e;
        }finally {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }

        }
    }

    /**
     * Deletes files in the app files directory by one of two rules. When removeKey is slomo_music
     * in any case, every file starting with slomo_music is deleted. Otherwise, and for files
     * without that prefix, any file whose name contains the extension-less name of a SavedList
     * path is deleted. With another key, a saved /x/clip.mp4 removes clip(1).mp4 and
     * slomo_music_clip.mp4. Exceptions are printed.
     */
    public static void deleteInternalFiles(Context context, String removeKey, ArrayList<String> SavedList) {
        VLog.d(TAG, "removeKey : " + removeKey);
        try {
            String files[] = context.getFilesDir().list();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if ("slomo_music".equalsIgnoreCase(removeKey)
                            && files[i].startsWith("slomo_music")) {
                        context.deleteFile(files[i]);
                    } else if(SavedList != null) {
                        for (String path1 : SavedList) {
                            String fileName = getFileNameFromPath(path1);
                            if (files[i].contains(fileName)) {
                                context.deleteFile(files[i]);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports ActivityManager.isInLockTaskMode; a null context gives false.
     */
    public static boolean isLockTaskMode(Context context) {
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if(am.isInLockTaskMode()) {
                VLog.d(TAG, "Current is in LockTaskMode.");
                return true;
            }
        }
        return false;
    }

    /**
     * True when .mp4 appears anywhere in path, even inside a folder name. Other extensions give
     * false, and so does null.
     */
    public static boolean isFileNameAttached(String path){
        boolean hasExtension = false;
        if (path != null) {
            hasExtension = path.contains(".mp4");
            VLog.d(TAG, "has extension : " + hasExtension);
            return hasExtension;
        }
        else {
            VLog.e(TAG, "Path is null");
        }
        return hasExtension;
    }

    /**
     * Handles three kinds of content URI. For the authority in GOOGLE_PHOTO_PROVIDER_AUTHORITY,
     * the row _id is looked up in the external video table through getPath. The media authority
     * gets no lookup. Any other content authority is matched against the video table by display
     * name and size. Other schemes and a null uri give null, and exceptions are logged.
     */
    public static String getFilePathFromCustomUri(Uri uri, Context context) {
        Cursor cursor = null;
        String filePath = null;
        try {
            if (uri != null) {
                if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                        && VEUtils.GOOGLE_PHOTO_PROVIDER_AUTHORITY.equals(uri.getAuthority())) {
                    cursor = context.getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {

                        // The row id is read through the _id column name, which audio and video
                        // tables share, and is always treated as a video id.
                        int mediaId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));

                        Uri mediaUri = Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + mediaId);
                        filePath = VEUtils.getPath(context, mediaUri);
                    }
                } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                        && "media".equalsIgnoreCase(uri.getAuthority())) {
                    // media DB uri: no path lookup here
                } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {

                    String displayName = getDisplayNameFromFileProvier(context, uri);
                    long fileSize = getFileSizeFromFileProvier(context, uri);
                    filePath = getFilePathOfFileProvider(context, displayName, fileSize);
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        VLog.e(TAG, "path : " + filePath);
        return filePath;
    }

    /**
     * Prefix test on the theme id; a null id throws NullPointerException.
     */
    public static boolean isTripleShotTheme(String themeId){
        return themeId.startsWith("lge_preload_triple");
    }

    /**
     * True when the authority is media, in any case. A null uri or a null authority gives false.
     */
    public static boolean isMediaDBUri(Uri uri) {
        boolean result = false;
        if(uri != null) {
            String mediaAuthority = "media";
            String uriAuthority = uri.getAuthority();
            result = mediaAuthority.equalsIgnoreCase(uriAuthority);
            VLog.d(TAG, "uri=" + uri +", mediaAuthority:"+mediaAuthority+", uriAuthority:"+uriAuthority+", result:"+result);
        }

        return result;
    }

    /**
     * Writes mode into the camera_mode column of every external video row whose _data equals
     * filePath. resolver.update returns the number of rows changed, so the logged value is a
     * count: 0 when no row matched, and -1 if the update threw.
     */
    public static void addCameraMode(int mode, ContentResolver resolver, String filePath) {
        int videoId = -1;
        try {
            ContentValues cameraMode = new ContentValues();
            cameraMode.put("camera_mode", mode);
            videoId = resolver.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cameraMode, "_data=?", new String[]{filePath});
        } catch (Exception e) {
            VLog.e(TAG, String.format("Failed to register uri: %s", e.getMessage()));
        } finally {
            VLog.d(TAG, ("Current video row: " + videoId));
        }
    }


    /**
     * True only for a file with a video track whose width times height exceeds 2073600. 1920 x
     * 1080 gives false and 2560 x 1440 (3686400) gives true. Audio-only, unreadable and image
     * files give false, and the retriever is released on every path.
     */
    public static boolean isOverFHDFile(String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();

        try {
            mmr.setDataSource(path);
            int width;
            int height;

            if ("yes".equals(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))) {
                width = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                VLog.d(TAG, "video width:" + width + ", height :" + height);

                if (width * height > 2073600) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            VLog.d(TAG, "Do not check Image file resolution");
        } finally {
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * Runs the same pixel test but reads the media through a content uri with context.
     */
    public static boolean isOverFHDFile(Context context, Uri uri) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();

        try {
            mmr.setDataSource(context, uri);
            int width;
            int height;

            if ("yes".equals(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))) {
                width = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                VLog.d(TAG, "video width:" + width + ", height :" + height);

                if (width * height > 2073600) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            VLog.d(TAG, "Do not check Image file resolution");
        } finally {
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Scans the whole external video table for the first row whose display name equals displayName
     * and whose size is positive and equal to fileSize, and returns its _data path.
     * getFileSizeFromFileProvier returns 0 when the size is unknown, and a fileSize of 0 never
     * matches. Only SQLiteException is caught.
     */
    private static String getFilePathOfFileProvider(Context context, String displayName, long fileSize) {
        String filePath = null;
        String[] projection = { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE };
        int nIdxForName;
        int nIdxForSize;
        int nIdxForPath;
        String name1 = "";
        long nSize = 0L;
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    nIdxForName = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                    nIdxForSize = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
                    if (nIdxForName != -1 && nIdxForSize != -1) {
                        name1 = cursor.getString(nIdxForName);
                        nSize = cursor.getLong(nIdxForSize);

                        if (name1 != null  && name1.equals(displayName)) {
                            if (nSize > 0 && Long.compare(nSize, fileSize) == 0) {
                                nIdxForPath = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                                filePath = cursor.getString(nIdxForPath);
                                VLog.d(TAG, "filePath : " + filePath);

                                return filePath;
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns the display name of the first row for fileinfo, or null when there is no row or no
     * such column. The cursor is closed in the finally block.
     */
    public static String getDisplayNameFromFileProvier(Context context, Uri fileinfo) {
        String displayName = null;
        int nIdx = 0;
        String[] projection = new String[]{DocumentsContract.Document.COLUMN_DISPLAY_NAME};
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(fileinfo, projection, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                nIdx = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME);

                VLog.d(TAG, "nIdx : " + nIdx);

                if (nIdx != -1) {
                    displayName = cursor.getString(nIdx);

                    VLog.d(TAG, "displayName : " + displayName);
                }
            }
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return displayName;
    }

    /**
     * Returns the OpenableColumns size of the first row, or 0 when it is unknown;
     * getFilePathOfFileProvider treats 0 as no match.
     */
    private static long getFileSizeFromFileProvier(Context context, Uri fileinfo) {
        long fileSize = 0L;
        int nIdx = 0;
        String[] projection = new String[]{OpenableColumns.SIZE};
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(fileinfo, projection, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                nIdx = cursor.getColumnIndex(OpenableColumns.SIZE);

                VLog.d(TAG, "nIdx : " + nIdx);
                if (nIdx != -1) {
                    fileSize = cursor.getLong(nIdx);
                    VLog.d(TAG, "fileSize : " + fileSize);
                }
            }
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return fileSize;
    }

    /**
     * Opens srcPath with nxSCMBSDK and saves each image entry it reports to a fresh internal jpg
     * path from makeNewFilePathForTriple. It returns those paths in entry order. Whenever an
     * instance was created it is destroyed after use, even if there were no entries or context was
     * null; in those cases the list is empty.
     */
    public static ArrayList<String> extractTripleShotOriginalFiles(Context context, String srcPath) {
        ArrayList<String> originalList = new ArrayList<>();
        VLog.d(TAG, "path : " + srcPath);
        nxSCMBSDK instance = nxSCMBSDK.createInstance(srcPath);

        if (instance != null) {
            nxImageEntry[] images = instance.getImageEntries();
            if (images != null && context != null) {
                for (nxImageEntry image : images) {
                    // Each entry gets a new name built from the source name. Each file is saved
                    // before the next name is chosen, so the names come out as the base name plus
                    // the appendix, then with (1), (2) and so on.
                    String destPath = makeNewFilePathForTriple(context, getFileNameFromPathWithExtension(srcPath));
                    VLog.d(TAG, "extractedPath : " + destPath);
                    image.saveFile(destPath);
                    originalList.add(destPath);
                }
            }else {
                VLog.e(TAG, "ctx : " + context);
                VLog.e(TAG, "images : " + images);
            }
            instance.destroyInstance();
        }else {
            VLog.e(TAG, "instance : " + instance);
        }
        return originalList;
    }

    /**
     * Splits srcPath into three parts with getOffsetFromData, writes each part to a new internal
     * jpg path, and copies the source EXIF orientation into it. It returns the paths. An
     * unreadable source EXIF leaves the orientation at 0, and a missing tag gives
     * ORIENTATION_NORMAL. A null context gives an empty list.
     */
    public static ArrayList<String> extractTripleShotImageFiles(Context context, String srcPath, long main_offset, long second_offset) {
        ArrayList<String> originalList = new ArrayList<>();
        VLog.d(TAG, "path : " + srcPath);
        ExifInterface exif = null;
        int orientation = 0;
        try {
            exif = new ExifInterface(srcPath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e) {
            VLog.d(TAG, e.getLocalizedMessage());
        }
        if (context != null) {
            for (int index = 0; index < 3; index++) {
                try {
                    String destPath = makeNewFilePathForTriple(context, getFileNameFromPathWithExtension(srcPath));
                    VLog.d(TAG, "extractedPath : " + destPath);

                    ByteBuffer byteBuffer = getOffsetFromData(srcPath, destPath, main_offset, second_offset, index);

                    Exception exp = null;
                    FileChannel fclist = null;
                    try {
                        File file = new File(destPath);
                        fclist = new FileOutputStream(file, false).getChannel();
                        fclist.write(byteBuffer);
                        fclist.close();
                    } catch (Exception fe) {
                        exp = fe;
                    } finally {
                        if (fclist != null) {
                            try {
                                fclist.close();
                            } catch (IOException ce) {
                                VLog.e(TAG, ce.getMessage());
                            }
                        }
                    }

                    // A failed write is only logged; the path is still added to the list and the
                    // EXIF step runs on it.
                    if (exp != null) {
                        VLog.e("Exception", exp.getMessage());
                    }
                    originalList.add(destPath);


                    ExifInterface writeExif = new ExifInterface(destPath);
                    writeExif.setAttribute( ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
                    writeExif.saveAttributes();

                } catch (Exception e) {
                    VLog.d(TAG, e.getLocalizedMessage());
                }
            }
        } else {
            VLog.e(TAG, "ctx : " + context);
        }
        return originalList;
    }

    /**
     * Treats the file as three blocks in a row: a leading block of size - main_offset -
     * second_offset bytes, then main_offset bytes, then the last second_offset bytes, with size
     * taken from available(). Index 0 reads the leading block from the start. Index 1 skips the
     * leading block and reads main_offset bytes. Index 2 skips size - second_offset bytes and
     * reads the tail. I/O failure returns null.
     */
    public static ByteBuffer getOffsetFromData(String path, String destPath, long main_offset, long second_offset, int index) {
        VLog.d(TAG);
        ByteBuffer byteBuffer = null;
        FileInputStream fip = null;
        try {
            fip = new FileInputStream(path);
            BufferedInputStream bis = new BufferedInputStream(fip);
            DataInputStream stream = new DataInputStream(bis);
            int size = fip.available();
            long real_offset;
            ByteBuffer readBuffer;

            VLog.d(TAG, "getOffsetFromXmpMetaData - size : " + size);
            if (index == 0) {
                readBuffer = ByteBuffer.allocate((int) (size - second_offset - main_offset));
            } else {
                if (index == 1) {
                    real_offset = main_offset;
                } else {
                    real_offset = second_offset;
                }
                VLog.d(TAG, "getOffsetFromXmpMetaData - real_offset : " + real_offset);
                // With size 10000000, main_offset 3000000 and second_offset 2000000: index 0 reads
                // 5000000 bytes, index 1 skips 5000000 and reads 3000000, and index 2 skips
                // 8000000 and reads 2000000.
                skipFully(stream, (Long.compare(real_offset, main_offset) == 0)? (int) (size - main_offset - second_offset) : (int) (size - second_offset));
                readBuffer = ByteBuffer.allocate((Long.compare(real_offset, main_offset) == 0)? (int) main_offset : (int) second_offset);
            }
            // The buffer is reset to span its whole backing array before it is handed to
            // FileChannel.write.
            if (fip.read(readBuffer.array()) != 0) {
                readBuffer.position(0);
                readBuffer.limit(readBuffer.array().length);
            }

            fip.close();
            bis.close();
            stream.close();
            byteBuffer = readBuffer;
        }catch(FileNotFoundException e){
            VLog.w(TAG, "Cannot find the source file", e);
        }catch(IOException e){
            VLog.w(TAG, "fail to get the source file", e);
        } finally {
            if (fip != null) {
                try {
                    fip.close();
                } catch (IOException ce) {
                    VLog.w(TAG, "fail to close the source file", ce);
                }
            }
        }

        return byteBuffer;
    }

    /**
     * Skips at most the bytes available right now. It returns 0 when none are reported or on
     * IOException, and skipFully then reads instead.
     */
    private static long skipSafely(DataInputStream stream, long amount) {
        try {
            int available = stream.available();
            return available == 0 ? 0 : stream.skip(Math.min(available, amount));
        } catch (IOException ex) {
            VLog.w(TAG, "skip fail : ", ex);
            return 0;
        }
    }

    /**
     * Moves the stream forward by amount bytes, using skip where it can and otherwise reading into
     * a BUFFER_SIZE (2 MiB) scratch buffer. End of stream stops it early, and the total actually
     * skipped is logged.
     */
    public static void skipFully(DataInputStream stream, int amount) {
        long toSkip = amount;
        while (toSkip > 0) {
            long remaining = toSkip;
            long skipped = skipSafely(stream, remaining);

            if (skipped == 0) {
                byte[] buf = new byte[BUFFER_SIZE];
                int toSkipThisTime = (int) Math.min(remaining, buf.length);
                try {
                    skipped = stream.read(buf, 0, toSkipThisTime);
                    if (skipped == -1) {
                        break;
                    }
                } catch (IOException ex) {
                    VLog.w(TAG, "read fail : ", ex);
                }
            }
            toSkip -= skipped;
        }
        VLog.d(TAG, "total skip size = " + (amount - toSkip));
    }

    /**
     * Adds up the durations of files that have a video track. Audio-only files are skipped and
     * unreadable ones, such as images, add nothing. An empty list gives 0, and the retriever is
     * released on return.
     */
    public static int getVideoDuration(ArrayList<String> filePaths) {

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();

        try {
            int totalDuration = 0;
            for (String srcPath : filePaths) {
                try {
                    mmr.setDataSource(srcPath);
                    int duration;
                    if ("yes".equals(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))) {
                        duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        VLog.d(TAG, "video path:" + srcPath + ", duration :" + duration);
                        totalDuration += duration;
                    } else {
                        continue;
                    }
                } catch (Exception e) {
                    VLog.d(TAG, "image path:" + srcPath);
                }
            }
            return totalDuration;
        } finally {
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the duration of the content at uri if it has a video track, otherwise 0. Failures
     * are printed and give 0.
     */
    public static int getVideoDuration(Context context, Uri uri) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        int totalDuration = 0;
        try {
            mmr.setDataSource(context, uri);
            int duration;
            if ("yes".equals(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))) {
                duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                VLog.d(TAG, "video uri:" + uri + ", duration :" + duration);
                totalDuration += duration;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return totalDuration;
    }

    /**
     * Deletes temp.mp4 and temp2.mp4 from the app cache directory. A missing file is ignored,
     * since File.delete then just returns false.
     */
    public static void deleteCacheFiles(Context context) {
        try {
            File temp1 = new File(context.getCacheDir().getAbsolutePath() + "/temp.mp4");
            File temp2 = new File(context.getCacheDir().getAbsolutePath() + "/temp2.mp4");

            temp1.delete();
            temp2.delete();
        } catch (Exception e) {
            VLog.e(TAG, "Exception while delete cache files");
        }
    }

    // get path for save in another available storage that does not hold the source file.
    public static String getPathInSecondaryStorage(Context context, Intent smartEditIntent, String filePath, long minSize, String ext) {
        // check a storage to save
        VLog.i(TAG);
        // Picks the first volume with more than minSize bytes free that does not hold filePath and
        // is the primary, SD or OTG storage. So a source on the primary volume gets a path on SD
        // or OTG, and the other way round. The file name is a memories name if the intent has
        // save_path_gallery, otherwise the name from save_path if present, otherwise filePath's
        // name renumbered with ext. It returns null when no other volume qualifies.
        String secondaryStorage = null;
        ArrayList<String> list = VEUtils.getAvailableStorageList(context, minSize);
        String sdcardPath = VEUtils.getExternalSdPath(context);
        String otgPath = VEUtils.getOTGPath(context);

        for (String item : list) {
            // filePath.contains(item) rules out the volume that holds the source, so
            // /storage/emulated/0/DCIM/a.mp4 excludes /storage/emulated/0.
            if (filePath.contains(item) == false
                    && ((Environment.getExternalStorageDirectory().getPath().contains(item))
                    || (sdcardPath != null && item.equals(sdcardPath))
                    || (otgPath != null && item.equals(otgPath)))){
                secondaryStorage = item;
                break;
            }
        }

        VLog.i(TAG, "secondary storage = " + secondaryStorage);

        if (secondaryStorage == null) {
            return null;
        }

        // build save folder path
        StringBuilder builder = new StringBuilder(secondaryStorage);
        String folder = "Quick Video Editor";
        builder.append(File.separator);
        builder.append(folder);
        String saveFolder = builder.toString();

        File folderFile = new File(saveFolder);
        if (folderFile.exists() == false) {
            VLog.i(TAG, "make save folder");
            folderFile.mkdir();
        }

        // append file name
        String fileName = null;
        String galleryPath = null;
        String savePath = null;
        if (smartEditIntent != null) {
            VLog.i(TAG, "intent is not null");
            galleryPath = smartEditIntent.getStringExtra("save_path_gallery");
            savePath = smartEditIntent.getStringExtra("save_path");
        }

        if (galleryPath != null) {
            VLog.i(TAG, "get file name for memories");
            fileName = VEUtils.getFileNameForMemories();
        } else if (savePath != null) {
            VLog.i(TAG, "get file name for camera snap movie");
            fileName = new File(savePath).getName();
        } else {
            VLog.i(TAG, "get file name for general case");
            String orginalPath = makeNewFilePath(filePath, ext);
            File newFile = new File(orginalPath);
            fileName = newFile.getName();
        }

        builder.append(File.separator);
        builder.append(fileName);
        String returnPath = builder.toString();
        File videoFile = new File(returnPath);
        if (videoFile.exists()) {
            // Renumbering here also uses ext, so a clash on a.mp4 with ext mp4 gives a(1).mp4 in
            // the target folder.
            returnPath = makeNewFilePath(returnPath, ext);
        }

        VLog.i(TAG, "secondary path = " + returnPath);

        return returnPath;
    }

    /**
     * 앱 내부 저장소에 같은 이름의 파일과 충돌하지 않는 새 jpg 파일 경로를 생성하는 메서드
     *
     * @param filePath 오리지널 파일 이름
     * @return 새로 생성한 파일 경로
     */
    public static String makeNewFilePathForTriple(Context context, String filePath) {
        // Builds a jpg path in the app files directory from filePath's base name plus a fixed
        // appendix. It tries the bare name first, then (1) up to (999). The source folder and
        // extension are ignored: /x/IMG.jpg gives IMG plus the appendix and .jpg in the files
        // directory, or the (1) form if that file exists.
        File file = new File(filePath);
        String result = null;
        String oldName = null;
        String extension = null;
        String oldPath = context.getFilesDir().getAbsolutePath();
        StringBuilder strbuf = new StringBuilder();
        try {
            extension = ".jpg";
            oldName = file.getName().substring(0, file.getName().lastIndexOf('.')) + "_QuickVideoEditor_trple_save_appendix";
            strbuf.delete(0, strbuf.length());
            strbuf.append(oldName);
            File tempFile = new File(oldPath, strbuf.toString() + extension);
            for (int i = 0; i < 1000; i++) {
                if (!tempFile.exists()) {
                    break;
                }
                strbuf.delete(0, strbuf.length());
                // give up after (999), leaving the name empty
                if (i >= 999) {
                    break;
                }
                strbuf.append(oldName);
                strbuf.append('(').append(i + 1).append(')');
                tempFile = new File(oldPath, strbuf.toString() + extension);
            }
        } catch (Exception e) {
            VLog.e(TAG, "cannot get parent path of file");
        }

        result = oldPath + File.separator + strbuf.toString() + extension;

        return result;
    }

    /**
     * 같은 이름을 가진 파일의 충돌을 방지하기 위한 새 이름을 생성하는 메서드<br>
     * <ul>
     * <li>XXX.mp4 -> XXX(1).mp4
     * </ul>
     *
     * @param filePath 오리지널 파일 이름
     * @return 새로 생성한 파일 이름
     */
    public static String makeNewFilePath(String filePath, String ext) {
        // Like the one-argument version it always numbers from (1) in the source folder. The
        // extension comes from ext, given without a dot and defaulting to mp4, not from the source
        // file, so /a/b.mov with ext mp4 gives /a/b(1).mp4. A name without a dot throws
        // StringIndexOutOfBoundsException here, because this substring call is outside the try.
        File file = new File(filePath);
        String extension;
        String result = null;
        String oldName = null;
        String oldPath = null;
        if (ext != null) {
            extension = "." + ext;
        } else {
            extension = new String(".mp4");
        }
        StringBuilder strbuf = new StringBuilder();
        oldName = file.getName().substring(0, file.getName().lastIndexOf('.'));
        try {
            oldPath = file.getParent();
        } catch (Exception e) {
            VLog.e(TAG, "cannot get parent path of file");
        }
        for (int i = 0; i < 1000; i++) {
            strbuf.delete(0, strbuf.length());
            // give up after (999), leaving the name empty
            if (i >= 999) {
                break;
            }
            strbuf.append(oldName);
            strbuf.append('(').append(i + 1).append(')');
            File tempFile = new File(oldPath, strbuf.toString() + extension);
            if (tempFile.exists()) {
                continue;
            } else {
                break;
            }
        }

        result = oldPath + File.separator + strbuf.toString() + extension;

        return result;
    }

    /**
     * 파일의 확장자를 포함한 파일명만 추출하여 리턴한다.
     */
    public static String getFileNameFromPathWithExtension(String filePath) {
        // Returns the last path component as it is, extension included; File does not check that
        // the path exists.
        String result;
        File file = new File(filePath);
        result = file.getName();
        return result;
    }

    /**
     * Deletes the file at path if it exists, and only logs the outcome. A null path ends in the
     * catch.
     */
    public static void deleteFile(String path) {
        try {
            VLog.d(TAG, "Delete path : " + path);
            File file = new File(path);
            if(file.exists()) {
                if(file.delete()) {
                    VLog.d(TAG, "Deleted");
                } else {
                    VLog.d(TAG, "Not Deleted");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves oriPath to targetPath with File.renameTo. renameTo reports failure by returning false
     * rather than throwing, for example across file systems, and the outcome is only logged.
     */
    public static void renameFile(String oriPath, String targetPath) {
        try {
            VLog.d(TAG, "Ori path : " + oriPath + " targetPath : " +targetPath);
            File file = new File(oriPath);
            File targetFile = new File(targetPath);
            if(file.exists()) {
                if(file.renameTo(targetFile)) {
                    VLog.d(TAG, "Renamed");
                } else {
                    VLog.d(TAG, "Didn't Renamed");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 1 returns the font nexFont resolves for textEffectPairFontID. Other types scan
     * VEConstants.THEMENAMES and keep the last index whose name occurs in textEffectName. Indexes
     * 1 to 4 load four bundled theme fonts from assets, and 0 or any larger index gives
     * Typeface.DEFAULT. A null context also gives DEFAULT.
     */
    public static Typeface getTypefaceByTextEffect(Context context, int textEffectType, String textEffectName, String textEffectPairFontID) {

        VLog.d(TAG, "textEffectType : " + textEffectType + " textEffectName : " + textEffectName + " textEffectPairFontID : " + textEffectPairFontID);
        Typeface pairFontforTextEffect = Typeface.DEFAULT;
        if (textEffectType == 1) {
            pairFontforTextEffect = nexFont.getTypeface(context, textEffectPairFontID);
        } else {
            int namePosition = 0;
            for (int i = 0; i < VEConstants.THEMENAMES.length; i++) {
                if (textEffectName.contains(VEConstants.THEMENAMES[i]))
                    namePosition = i;
            }
            if (context != null) {
                switch (namePosition) {
                    default:
                    case 0:
                        pairFontforTextEffect = Typeface.DEFAULT;
                        break;
                    case 1:
                        pairFontforTextEffect = Typeface.createFromAsset(context.getResources().getAssets(), "LGTheme1.ttf");
                        break;
                    case 2:
                        pairFontforTextEffect = Typeface.createFromAsset(context.getResources().getAssets(), "LGTheme2.ttf");
                        break;
                    case 3:
                        pairFontforTextEffect = Typeface.createFromAsset(context.getResources().getAssets(), "LGTheme3.ttf");
                        break;
                    case 4:
                        pairFontforTextEffect = Typeface.createFromAsset(context.getResources().getAssets(), "LGTheme4.ttf");
                        break;
                }
            } else {
                VLog.e(TAG, "Context null");
            }
        }

        return pairFontforTextEffect;

    }

    /**
     * True for Arabic, Farsi, Kurdish and Hebrew (iw) default locales, the union of isArabicFarsi
     * and isHebrewKurdish.
     */
    public static boolean isRTL(){
        Locale locale = Locale.getDefault();
        String current = locale.getLanguage();
        return current.equals("ar")||current.equals("fa") || current.equals("ku") || current.equals("iw");
    }

    /**
     * Reads the windowing mode from the configuration's windowConfiguration and compares it with
     * WINDOWING_MODE_FREEFORM. Any exception gives false. getScreenHeight uses it to take the
     * decor gap off the height.
     */
    public static boolean isInFreeformMode(Activity activity) {
        boolean result = false;
        try {
            result = (activity.getResources().getConfiguration().windowConfiguration.getWindowingMode() == WindowConfiguration.WINDOWING_MODE_FREEFORM);
        } catch (Exception e) {
            VLog.d(TAG, "Exception occur while getting Window StackId");
        }
        return result;
    }

    /**
     * context must be an Activity, since it is cast to one. In multi-window mode it returns true
     * when the side that matches the orientation is under 360 dp: height in portrait, width in
     * landscape. Landscape at screenWidthDp 320 gives true, and outside multi-window mode the
     * result is false.
     */
    public static boolean isMinimizedFreeform(Context context) {
        int screenWidthDp = context.getResources().getConfiguration().screenWidthDp;
        int screenHeightDp = context.getResources().getConfiguration().screenHeightDp;

        VLog.d(TAG,"screenWidthDp = "+ screenWidthDp +", screenHeightDp = "+ screenHeightDp);
        //portrait minimized
        if (((Activity) context).isInMultiWindowMode()) {
            if ((context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) && screenHeightDp < 360) {
                VLog.d(TAG, "port: isMinimizedFreeform true");
                return true;
            }
            // landscape minimized
            else if ((context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) && screenWidthDp < 360) {
                VLog.d(TAG, "land: isMinimizedFreeform true");
                return true;
            }
        }
        return false;
    }

    /**
     * True in multi-window mode when screenHeightDp is under 360, whatever the orientation.
     * context must be an Activity.
     */
    public static boolean isMinimizedFreeform_Height (Context context) {
        int screenWidthDp = context.getResources().getConfiguration().screenWidthDp;
        int screenHeightDp = context.getResources().getConfiguration().screenHeightDp;

        VLog.d(TAG,"screenWidthDp = "+ screenWidthDp +", screenHeightDp = "+ screenHeightDp);

        if (((Activity) context).isInMultiWindowMode()) {
            if (screenHeightDp < 360) {
                VLog.d(TAG, "isMinimizedFreeform_height true");
                return true;
            }
        }

        return false;
    }

    /**
     * True in multi-window mode when screenWidthDp is under 360, whatever the orientation. context
     * must be an Activity.
     */
    public static boolean isMinimizedFreeform_Width (Context context) {
        int screenWidthDp = context.getResources().getConfiguration().screenWidthDp;
        int screenHeightDp = context.getResources().getConfiguration().screenHeightDp;

        VLog.d(TAG,"screenWidthDp = "+ screenWidthDp +", screenHeightDp = "+ screenHeightDp);

        if (((Activity) context).isInMultiWindowMode()) {
            if (screenWidthDp < 360) {
                VLog.d(TAG, "isMinimizedFreeform_width true");
                return true;
            }
        }

        return false;
    }

    /**
     * Registers an install listener on the app-wide asset package manager, then starts an async
     * install of the package at uri. The listener keeps the first category name that onProgress
     * reports. On completion it passes that category, with the index and event, to
     * ari.installDone; category is null if no progress arrived. The listener is registered before
     * the async call so it is already set for the first callback.
     */
    public static void installAsset(final AssetReceiveInterface ari, Uri uri , Context context) {
        nexAssetPackageManager am = nexAssetPackageManager.getAssetPackageManager(context.getApplicationContext());

        am.setAssetPackageInstallListener(new nexAssetPackageManager.OnAssetPackageLocalInstallListener() {
            String category = null;
            @Override
            public void onProgress(int i, String cn, int mi, int pi) {
                VLog.d(TAG,"idx" + i + " cn : " + cn + "maxProgress : " + mi + " pi : " + pi);
                if(category == null)
                    category = cn;
            }

            @Override
            public void onCompleted(int i, int event) {
                VLog.d(TAG, "install done : " + i + " event : " +event);

                if(ari != null) {
                    ari.installDone(i, category, event);
                }

            }
        });
        VLog.d(TAG, "uri : " + uri);
        am.addAssetPackage2InstallAsync(uri);

    }

    /**
     * Uninstalls the asset package at index f_index through the app-wide asset package manager.
     */
    public static void deleteAsset(int f_index, Context context) {
        VLog.d(TAG, "delete index : " + f_index);
        nexAssetPackageManager am = nexAssetPackageManager.getAssetPackageManager(context.getApplicationContext());
        am.uninstallPackageByAssetIdx(f_index);
    }

    /**
     * Starts an async install for the package at index, with a listener that only logs progress
     * and completion; nothing is reported back to the caller.
     */
    public static void installAsset(int index, Context context) {
        nexAssetPackageManager am = nexAssetPackageManager.getAssetPackageManager(context.getApplicationContext());
        am.installPackagesAsync(index, new nexAssetPackageManager.OnInstallPackageListener() {
            @Override
            public void onProgress(int i, int mi, int pi) {
                VLog.d(TAG, "install : " + pi);
            }

            @Override
            public void onCompleted(int i, int event) {
                VLog.d("install", "onCompleted=" + event);
            }
        });
    }

    /**
     * True only when all of these hold: the global setting force_desktop_mode_on_external_displays
     * is nonzero, an external display with an id other than 1 is connected, and the context's
     * display, if it has one, has id 2. A context without a display skips that last test, and a
     * null context gives false.
     */
    public static boolean isDesktopModeOn(Context context){
        boolean desktopModeOn = false;
        if(context != null) {
            boolean isHdmiConnect = false;
            boolean isDesktopSetting = false;
            DisplayManager manager = context.getSystemService(DisplayManager.class);

            isDesktopSetting = (Settings.Global.getInt(context.getContentResolver(),
                    "force_desktop_mode_on_external_displays", 0) != 0);

            for (Display display : manager.getDisplays()) {
                if (display != null && display.getType() == Display.TYPE_EXTERNAL
                        && display.getDisplayId() != 1) {
                    isHdmiConnect = true;
                    break;
                }
            }

            isDesktopSetting = isHdmiConnect && isDesktopSetting;

            Display d = context.getDisplay();
            if (d != null) {
                desktopModeOn = (d.getDisplayId() == 2) && isDesktopSetting;
            } else {
                desktopModeOn = isDesktopSetting;
            }
        }
        return desktopModeOn;
    }

    /**
     * True on API levels above 28 (Build.VERSION_CODES.P).
     */
    public static boolean isOverQOS() {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
            return true;
        else
            return false;

    }

    /**
     * Picks the max resolution and max fps integer resources for the tier bucket and returns half
     * their product. LOW, MID_LOW and NOT_DEFINED use the low-tier values, MID and MID_HIGH the
     * mid-tier ones, HIGH the high-tier ones and PREMIUM the premium ones. Resources of 2073600
     * and 60 give 2073600 * 60 * 0.5 = 62208000. A null context returns -1.
     */
    public static int getMAX_Resource(Context context) {
        if (context == null) {
            return -1;
        }

        int level = getAppTierLevel();
        int maxResolution, maxfps;

        if (level < AppTier.MID) {
            maxResolution = context.getResources().getInteger(R.integer.max_resolution_lowtier);
            maxfps = context.getResources().getInteger(R.integer.max_fps_lowtier);
        } else if (level < AppTier.HIGH) {
            maxResolution = context.getResources().getInteger(R.integer.max_resolution_midtier);
            maxfps = context.getResources().getInteger(R.integer.max_fps_midtier);
        } else if (level < AppTier.PREMIUM) {
            maxResolution = context.getResources().getInteger(R.integer.max_resolution_hightier);
            maxfps = context.getResources().getInteger(R.integer.max_fps_hightier);
        } else {
            maxResolution = context.getResources().getInteger(R.integer.max_resolution_premium);
            maxfps = context.getResources().getInteger(R.integer.max_fps_premiumtier);
        }

        VLog.d(TAG, "App tier:"+ level+", max resolution:" + maxResolution +", max fps:"+ maxfps);

        return (int)(maxResolution * maxfps * 0.5);
    }

    /**
     * Works on a copy, so the caller's rect is never changed. A max_slomo_save_resolution_width of
     * 0 means no limit; otherwise getRectByRatioByLimitation caps the longer side. A null context
     * returns the unchanged copy.
     */
    public static Rect filterSlomoSaveResolutionLimit(Rect resolution, Context context) {
        Rect converted = new Rect();
        converted.set(resolution);
        if (context != null) {
            int limitWith = context.getResources().getInteger(R.integer.max_slomo_save_resolution_width);
            VLog.d(TAG, "limitWith : " + limitWith);
            if (limitWith != 0) {
                converted = getRectByRatioByLimitation(converted, limitWith);
            }
        } else {
            VLog.e(TAG, "context null");
        }
        return converted;
    }

    /**
     * Changes rect itself and returns it. When its longer side exceeds limit, that side becomes
     * limit and the other side keeps the aspect ratio, truncated to an int. 4000 x 2000 with limit
     * 1000 gives 1000 x 500, and 2000 x 4000 gives 500 x 1000. Only right and bottom are set, so
     * the new size comes out right only for a rect at left 0, top 0. A limit of 0, or a rect
     * already within the limit, is returned unchanged.
     */
    public static Rect getRectByRatioByLimitation(Rect rect, int limit) {
        if(limit != 0) {
            float apsptect = (float) rect.width() / rect.height();
            VLog.d(TAG, "apsptect : " + apsptect);
            VLog.d(TAG, "rect width : " + rect.width() + " rect height : " + rect.height());

            if (Math.max(rect.width(), rect.height()) > limit) {

                if (rect.width() > rect.height()) {
                    rect.right = limit;
                    rect.bottom = (int) (limit / apsptect);
                } else if (rect.width() < rect.height()) {
                    rect.bottom = limit;
                    rect.right = (int) (limit * apsptect);
                } else {
                    rect.bottom = limit;
                    rect.right = limit;
                }
            }
        }

        return rect;
    }

    /**
     * Maps the tier onto an export_limitation integer resource. LOW, MID and PREMIUM each have
     * their own value, and MID_HIGH and HIGH share the high-tier value. MID_LOW and NOT_DEFINED
     * are logged as parse errors and get 8294400, the same as a null context.
     */
    public static int getFullExportLimitation(Context context) {
        int limitationValue;
        int tier = getAppTierLevel();

        if(context != null) {
            if(tier == AppTier.LOW) {
                limitationValue = context.getResources().getInteger(R.integer.export_limitation_lowtier);
            } else if(tier == AppTier.MID) {
                limitationValue = context.getResources().getInteger(R.integer.export_limitation_midtier);
            } else if(tier == AppTier.MID_HIGH) {
                limitationValue = context.getResources().getInteger(R.integer.export_limitation_hightier);
            } else if(tier == AppTier.HIGH) {
                limitationValue = context.getResources().getInteger(R.integer.export_limitation_hightier);
            } else if(tier == AppTier.PREMIUM) {
                limitationValue = context.getResources().getInteger(R.integer.export_limitation_premium);
            } else {
                VLog.e(TAG, "parsing err");
                limitationValue = 8294400;
            }
        } else
            limitationValue = 8294400;


        VLog.d(TAG, "limit : " + limitationValue);
        return limitationValue;
    }

    /**
     * Maps the error codes -1, -2, -4, -5, -6, -8 and -9 to message string ids. Any other code,
     * including -3 and -7, returns -1, so callers must check for it before showing a message.
     */
    public static int getErrMessageId(int errCode) {

        int strId = -1;

        switch (errCode) {
            case -1:
                strId = R.string.vs_not_supported_video_type;
                break;
            case -2:
                strId = R.string.vs_not_support_video_2sec;
                break;
            case -4:
                strId = R.string.vs_enter_while_uhd_playing;
                break;
            case -5:
                strId = R.string.vs_no_supported_files;
                break;
            case -6:
                strId = R.string.vs_cannot_create_movie;
                break;
            case -8:
                strId = R.string.sp_spm_cannotPlayUnsupportedContent_NORMAL;
                break;

            case -9:
                strId = R.string.vs_not_supported_file_uhd_hifi;
                break;
            default:
                break;

        }

        return strId;
    }

    /**
     * Rounds a frame rate up to the next of 15, 30, 60, 120 and 240, so 24 gives 30, 90 gives 120
     * and 300 gives 240. Zero or a negative rate returns -1. These are the buckets
     * getSupportedSpeed handles.
     */
    public static int getNormalizedFps(int fps) {
        int normalizedFps;

        if(fps > 0 && fps <= 15)
            normalizedFps = 15;
        else if(fps > 15 && fps <= 30)
            normalizedFps = 30;
        else if(fps > 30 && fps <= 60)
            normalizedFps = 60;
        else if(fps > 60 && fps <= 120)
            normalizedFps = 120;
        else if(fps > 120)
            normalizedFps = 240;
        else
            return -1;

        return normalizedFps;
    }

}
