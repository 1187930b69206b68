/*
 * Opens the watch-history SQLite database and creates its one watch_history table on first open:
 * an integer auto-increment id plus nine text columns for each entry.
 */
package com.torvolix.zsrm.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 观看历史数据库（WatchHistoryUtil 使用）
 */
public class SQLiteUtil extends SQLiteOpenHelper {
    private static final String DB_NAME = "watch_history.db";
    private static final int DB_VERSION = 1;

    public SQLiteUtil(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // current_time is quoted because CURRENT_TIME is an SQLite keyword; unquoted, it would be
        // read as that keyword instead of a column name.
        db.execSQL("CREATE TABLE watch_history ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "title TEXT, "
                + "url TEXT, "
                + "progress TEXT, "
                + "date TEXT, "
                + "photo TEXT, "
                + "globalid TEXT, "
                + "type TEXT, "
                + "\"current_time\" TEXT, "
                + "total_time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
