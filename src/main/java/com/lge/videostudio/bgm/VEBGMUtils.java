/*
 * Builds lists of background-music entries for the picker from four sources: bundled asset files
 * under slomo_music, user-picked tracks recorded in a local database and checked against
 * MediaStore, templates from the editor SDK, and installed audio asset packages. Each loader fills
 * a caller-owned ArrayList and tags its entries with its own type code as the first VEBGMItem
 * argument. loadThemeBGMList calls loadSlomoBGMList to append the asset tracks and then puts a
 * no-soundtrack entry at the head. The remaining static helpers convert between file paths,
 * MediaStore content URIs, media ids, titles and the database's internal ids through
 * ContentResolver queries.
 */
package com.lge.videostudio.bgm;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.lge.videostudio.R;
import com.lge.videostudio.bgm.db.DbOpenHelper;
import com.lge.videostudio.util.VLog;
import com.lanlaza.nexeditorsdk.nexAssetPackageManager;
import com.lanlaza.nexeditorsdk.nexTemplateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class VEBGMUtils {

    private static final String TAG = "VEBGMUtils";

    /**
     * Appends one entry per file in the slomo_music asset folder without clearing the list, then
     * sorts the whole list with VEBGMNameSorter, so any entries already in the list are sorted
     * along with the new ones.
     */
    public static void loadSlomoBGMList(Context context,
            ArrayList<VEBGMItem> list) {
        VLog.d(TAG);
        AssetManager assetManager = null;
        assetManager = context.getAssets();
        try {
            String[] files = assetManager.list("slomo_music");
            if (files.length > 0) {
                for (String file : files) {
                    // The display name is cut at the first dot: song.v2.mp3 gives song. A name
                    // without a dot makes substring throw; the catch below prints it, and the
                    // remaining files and the sort are skipped.
                    String name = file.substring(0, file.indexOf("."));
                    // The same asset-relative path is passed in all three path slots.
                    VEBGMItem item = new VEBGMItem(
                            -5,
                            name, false, "slomo_music/" + file, "slomo_music/"
                                    + file, "slomo_music/" + file, -1, -1, -1,
                            false, "");
                    list.add(item);
                }
                Collections.sort(list, new VEBGMNameSorter());
            } else {// no files exist
                VLog.d(TAG, "no music assets");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the list from the database rows, keeping a row only if its PATH is non-null, the
     * file exists, and MediaStore maps that path to the same URI as the stored one; every other
     * row is deleted. The helper is opened here and closed before returning.
     */
    public static void loadCustomBGMList(Context context, DbOpenHelper helper,
            ArrayList<VEBGMItem> list) {
        VLog.d(TAG);

        list.clear();

        helper.open();
        Cursor c = helper.getAllColumns();

        // entries whose file or media uri is no longer valid are removed from the db
        ArrayList<Integer> removeList = new ArrayList<Integer>();
        while(c.moveToNext()) {
            int interId = c.getInt(c.getColumnIndex("_id"));
            String uriStr = c.getString(c.getColumnIndex("uri"));
            String path = c.getString(c.getColumnIndex("PATH"));
            Uri uri = Uri.parse(uriStr);
            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    Uri uri2 = getMusicUriFromFilePath(context.getContentResolver(), path);
                    // uri2 is null when MediaStore has no row with exactly this path; either that
                    // or a URI differing from the stored one (case ignored) marks the row stale.
                    if (uri2 != null && uri2.toString().equalsIgnoreCase(uriStr)) {
                        VLog.d(TAG, getMusicTitle(context, uri));
                        VEBGMItem item = new VEBGMItem(
                                -3,
                                getMusicTitle(context, uri), false, "", path, "", interId, -1, -1, false, "");
                        list.add(item);
                    } else {
                        VLog.e(TAG, "uri error");
                        removeList.add(interId);
                    }
                } else {
                    VLog.e(TAG, "file not exist");
                    removeList.add(interId);
                }
            } else {
                VLog.e(TAG, "path is null");
                removeList.add(interId);
            }

        }

        c.close();

        // Deletions wait until the cursor is closed, so the table is not changed while it is being
        // read.
        for (Integer rid : removeList) {
            helper.deleteColumn(rid);
        }

        helper.close();

        // The result is in the reverse of the cursor's row order.
        Collections.reverse(list);
    }


    /**
     * Clears the list, adds one entry per qualifying template, appends and sorts the slomo asset
     * tracks, then inserts the no-soundtrack entry.
     */
    public static void loadThemeBGMList(Context context, ArrayList<VEBGMItem> list) {
        VLog.i(TAG);
        Locale curLocale = context.getResources().getConfiguration().locale;

        list.clear();

        nexTemplateManager mTemplateManager = nexTemplateManager.getTemplateManager(context, context);
        List<nexTemplateManager.Template> templateList = mTemplateManager.getTemplates();
        mTemplateManager.loadTemplate();

        for (nexTemplateManager.Template temp : templateList) {
            boolean expired = false;
            // The expired flag only marks the entry; expired templates are still listed.
            if(nexAssetPackageManager.checkExpireAsset(temp.packageInfo())){
                expired = true;
            }

            String defaultBGMId = temp.defaultBGMId();
            String assetPackageMediaPath = nexAssetPackageManager.getAssetPackageMediaPath(context, defaultBGMId);
            String mediaPath = nexAssetPackageManager.getPreloadedMediaAppAssetPath(context, defaultBGMId);
            String title = temp.name(curLocale.getLanguage());

            // A template is listed when its BGM id is not none and it has no preloaded media path,
            // or when it has a preloaded path lacking the marker substring. So an id of none with
            // no preloaded path is skipped, and so is any preloaded path containing the marker.
            if ((!"none".equalsIgnoreCase(defaultBGMId) && mediaPath == null) || (mediaPath != null && !mediaPath.contains("lge_preload_triple"))){
                VEBGMItem item = new VEBGMItem(
                        -2, title, true, defaultBGMId,
                        assetPackageMediaPath, mediaPath, temp.packageInfo().assetIdx(), -1, -1, expired, temp.packageInfo().assetId());
                list.add(item);
            }
        }


        loadSlomoBGMList(context, list);


        // Inserted at index 0 after the sort inside loadSlomoBGMList, so it stays first.
        VEBGMItem item = new VEBGMItem(0,
                context.getString(R.string.vs_no_soundtrack), true, "", "", "", -1, -1, -1, false, "");
            list.add(0, item);

    }

    /**
     * Clears the list and adds every installed audio asset item that is not hidden; unlike
     * loadThemeBGMList it adds no slomo tracks and no no-soundtrack entry.
     */
    public static void loadDownloadBGMList(Context context, ArrayList<VEBGMItem> list) {
        VLog.i(TAG);
        Locale curLocale = context.getResources().getConfiguration().locale;

        list.clear();
        nexTemplateManager mTemplateManager = nexTemplateManager.getTemplateManager(context, context);
        mTemplateManager.loadTemplate();
        List<nexAssetPackageManager.Item> allItem = nexAssetPackageManager.getAssetPackageManager(context).getInstalledAssetItems(nexAssetPackageManager.Category.audio);
        // Walking backwards makes the list the reverse of the order getInstalledAssetItems
        // returns.
        for (int i = allItem.size() - 1; i >= 0; --i) {
            nexAssetPackageManager.Item item = allItem.get(i);
            VLog.d(TAG, "assetId:" + item.packageInfo().assetId() + ", hidden:" + item.hidden());
            if(!item.hidden()){
                boolean expired = false;
                if(nexAssetPackageManager.checkExpireAsset(item.packageInfo())){
                    expired = true;
                }
                String themeID = item.id();
                String assetPackageMediaPath = nexAssetPackageManager.getAssetPackageMediaPath(context, themeID);
                String title = item.packageInfo().assetName(curLocale.getLanguage());
                int assetIdx = item.packageInfo().assetIdx();

                // assetIdx is passed in two argument slots.
                VEBGMItem bgmItem = new VEBGMItem(
                        -1, title, true, themeID,
                        assetPackageMediaPath, "", item.packageInfo().assetIdx(), -1, assetIdx, expired, item.packageInfo().assetId());
                list.add(bgmItem);
            }
        }
    }
    /**
     * Maps a file path to the database's internal id by way of its MediaStore URI and numeric
     * media id. If no media id is found, mId is null and Integer.parseInt throws
     * NumberFormatException; the finally block still closes db and the exception reaches the
     * caller.
     */
    public static int getIdFromPath(Context context, DbOpenHelper db, String path) {
        Log.i(TAG, "path = " + path);
        db.open();
        int id = -1;
        try {
            String mId =  getMusicIdFromUri(context, getMusicUriFromFilePath(context.getContentResolver(), path));
            id = db.getInternalIdFromMediaId(Integer.parseInt(mId));
        } finally {
            db.close();
        }
        VLog.i(TAG, "id = " + id);
        return id;
    }

    /**
     * Returns the TITLE column of the first row for contentUri, or null when the query gives no
     * cursor or reading it throws; the result of moveToFirst is not checked, and any exception is
     * caught and printed.
     */
    public static  String getMusicTitle(Context context, Uri contentUri)
    {
        String [] proj={MediaStore.Audio.Media.TITLE};
        Cursor cursor = null;
        String title = null;
        try {
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                title = cursor.getString(column_index);
            }
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
            if(cursor != null && cursor.isClosed() == false) {
                cursor.close();
            }
        }
        return title;
    }

    /**
     * Works like getMusicTitle but reads the _ID column as a string, which getIdFromPath parses as
     * an int.
     */
    public static  String getMusicIdFromUri(Context context, Uri contentUri)
    {
        String [] proj={MediaStore.Audio.Media._ID};
        Cursor cursor = null;
        String id = null;
        try {
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                id = cursor.getString(column_index);
            }
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
            if(cursor != null && cursor.isClosed() == false) {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * Finds the audio row whose DATA column equals filePath exactly and returns its content URI;
     * with _ID 42 that is EXTERNAL_CONTENT_URI with /42 appended. Returns null when nothing
     * matches or the query throws.
     */
    public static  Uri getMusicUriFromFilePath(ContentResolver resolver, String filePath)
    {
        Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String selcetionFileName = MediaStore.Audio.Media.DATA + "=?";
        String[] selectionFileValue = new String[] { filePath };
        String[] projection = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA };
        final String Id = MediaStore.Audio.Media._ID;
        Cursor cursor = null;
        Uri url = null;

        try {
            cursor = resolver.query(contentUri, projection, selcetionFileName, selectionFileValue, null);

            // Only the first matching row is used if several share the path.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                int ididx = cursor.getColumnIndexOrThrow(Id);
                long addId = cursor.getLong(ididx);
                url = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, addId);
            }
        } catch(Exception ex) {
            VLog.e(TAG, ex.toString());
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        VLog.d(TAG, "uri: " + url);
        return url;
    }

    /**
     * Returns the DATA path of the first row, or null for a null cursor or no rows. Exceptions
     * from the query itself are not caught here.
     */
    public static String getMusicPathFromUri(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Audio.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if(cursor != null) {
            // If the column lookup throws, idx stays 0, which is still DATA because the projection
            // holds only that column.
            int idx = 0;
            try {
                idx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            } catch(Exception e) {
                e.printStackTrace();
            }
            String filePath = null;
            if (cursor.moveToFirst()) {
                filePath = cursor.getString(idx);
            }
            cursor.close();
            return filePath;
        }
        return null;
    }
}
