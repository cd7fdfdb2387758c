/*
 * Defines the SQLite schema for stored background-music entries: a table with an autoincrement _ID
 * plus non-null uri and PATH text columns, created by DbOpenHelper.
 */
package com.lge.videostudio.bgm.db;

import android.provider.BaseColumns;

public class CustomBGMTable {
    public static final class CreateDB implements BaseColumns {
        public static final String URI = "uri";
        public static final String PATH = "PATH";
        public static final String _TABLENAME = "bgm_table";
        public static final String _CREATE = "create table "+_TABLENAME+"("
                +_ID+" integer primary key autoincrement, "
                +URI +" text not null, "
                +PATH +" text not null);";
    }
}
