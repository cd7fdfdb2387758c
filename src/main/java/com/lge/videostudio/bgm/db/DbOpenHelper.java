/*
 * Wraps a SQLite database file that stores background-music entries as uri/path rows. A caller
 * constructs it with a Context, calls open() to create or open the writable database, then
 * inserts, deletes or queries rows, and calls close() when done; every data method goes through
 * mDB, so open() must come first. The two lookup methods scan all rows and compare each stored
 * URI's music id, resolved through VEBGMUtils, with a given media id.
 */
package com.lge.videostudio.bgm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.lge.videostudio.bgm.VEBGMUtils;

public class DbOpenHelper {
    private static final String DATABASE_NAME = "bgm.db";
    private static final int DATABASE_VERSION = 1;
    public SQLiteDatabase mDB;
    private Context mCtx = null;

    /**
     * Creates the table on first use; on any version change it drops the table and recreates it,
     * so all stored rows are lost.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CustomBGMTable.CreateDB._CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS "+ CustomBGMTable.CreateDB._TABLENAME);
            onCreate(db);
        }
    }

    private DatabaseHelper mDBHelper;

    public DbOpenHelper(Context context){
        this.mCtx = context;
    }

    /**
     * Builds a new helper on each call and returns this so it can be chained, as in new
     * DbOpenHelper(ctx).open().
     */
    public DbOpenHelper open() throws SQLException {
        mDBHelper = new DatabaseHelper(mCtx, DATABASE_NAME, null, DATABASE_VERSION);
        mDB = mDBHelper.getWritableDatabase();
        return this;
    }

    public void close(){
        mDB.close();
    }

    /**
     * Returns the new row's id, or -1 if SQLite reports that the insert failed.
     */
    public long insertColumn(String uri, String path){
        ContentValues values = new ContentValues();
        values.put(CustomBGMTable.CreateDB.URI, uri);
        values.put(CustomBGMTable.CreateDB.PATH, path);
        return mDB.insert(CustomBGMTable.CreateDB._TABLENAME, null, values);
    }

    /**
     * Deletes by the internal _id primary key; returns true only if at least one row was removed.
     */
    public boolean deleteColumn(int id){
        return mDB.delete(CustomBGMTable.CreateDB._TABLENAME, "_id="+id, null) > 0;
    }

    public Cursor getAllColumns(){
        return mDB.query(CustomBGMTable.CreateDB._TABLENAME, null, null, null ,null, null, null);
    }

    /**
     * Returns the _id of the first row whose stored URI resolves to the given media id, or -1 if
     * none does. The cursor is closed and nulled before returning so the finally block does not
     * close it again; a value Integer.parseInt cannot parse throws NumberFormatException after
     * finally closes the cursor.
     */
    public int getInternalIdFromMediaId(int id){
        Cursor c = getAllColumns();
        try {
            while (c != null && c.moveToNext()) {
                Uri uri = Uri.parse(c.getString(c.getColumnIndex(CustomBGMTable.CreateDB.URI)));
                if (id == Integer
                        .parseInt(VEBGMUtils.getMusicIdFromUri(mCtx, uri))) {
                    int retId = c
                            .getInt(c.getColumnIndex(CustomBGMTable.CreateDB._ID));
                    c.close();
                    c = null;
                    return retId;
                }
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return -1;
    }

    /**
     * Same scan as getInternalIdFromMediaId, but reports only whether a match exists.
     */
    public boolean isExistMediaId(int id){
        Cursor c = getAllColumns(); try {
            while (c.moveToNext()) {
                Uri uri = Uri.parse(c
                        .getString(c.getColumnIndex(CustomBGMTable.CreateDB.URI)));
                if (id == Integer
                        .parseInt(VEBGMUtils.getMusicIdFromUri(mCtx, uri))) {
                    c.close();
                    c = null;
                    return true;
                }
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return false;
    }
}
