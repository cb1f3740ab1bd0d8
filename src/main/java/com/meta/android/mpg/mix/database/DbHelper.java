/*
 * Opens the SQLite file mpg_events.db at version 1. When the file is first created, it builds the
 * one table t_events, whose rows hold an auto-increment id, a text payload and an integer
 * timestamp.
 */
package com.meta.android.mpg.mix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 埋点缓存数据库，表 t_events 保存发送失败的事件。
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "mpg_events.db";
    private static final int DB_VERSION = 1;

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS t_events (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT, timestamp INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
