/*
 * Stores serialized events in the SQLite table t_events (columns _id, data, timestamp) through
 * DbHelper. insert adds one row, queryEvents reads the oldest rows, and deleteEvents removes rows
 * by id once they have been uploaded. Each method opens the database and closes it before
 * returning, and all three are synchronized on the single instance so their calls never overlap.
 * insert and queryEvents catch their own errors and return 0 or an empty list, while deleteEvents
 * lets exceptions reach the caller.
 */
package com.meta.android.mpg.mix.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.meta.android.mpg.mix.database.DbHelper;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.DebugLog;
import com.meta.android.mpg.mix.bean.EventData;

import java.util.ArrayList;
import java.util.List;

public class EventDatabase {
    private static EventDatabase instance;
    private DbHelper dbHelper;

    private EventDatabase(Context context) {
        dbHelper = new DbHelper(context);
    }


    /**
     * Reads rows from the cursor's current position to the end; a null cursor gives an empty list.
     */
    private List<EventData> parseCursor(Cursor cursor) {
        List<EventData> data = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String content = cursor.getString(cursor.getColumnIndex("data"));
                long time = cursor.getLong(cursor.getColumnIndex("timestamp"));
                data.add(new EventData(id, content, time));
            }
        }

        return data;
    }

    /**
     * Lazy singleton, locked so that two threads calling this first build one instance.
     */
    public static synchronized EventDatabase getInstance() {
        if (instance == null) {
            instance = new EventDatabase(AppContext.getApplication());
        }

        return instance;
    }


    /**
     * id stays 0 when no database is opened or an exception is thrown, and SQLiteDatabase.insert
     * itself returns -1 on failure, so callers treat any value below 1 as not stored.
     */
    public synchronized long insert(String data, long time) {
        long id = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("data", data);
            values.put("timestamp", time);

            if (db != null) {
                // On success this is the new row's id, 1 or greater.
                id = db.insert("t_events", null, values);
                DebugLog.d("insert db ===" + id);
            }
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return id;
    }

    public synchronized List<EventData> queryEvents() {
        List<EventData> data = new ArrayList<>();
        SQLiteDatabase db = null;
        android.database.Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Oldest rows first, at most 20, so a backlog of 50 rows takes three successful rounds
            // to clear.
            String sql = String.format("SELECT * FROM %s ORDER BY %s ASC LIMIT 20", "t_events", "_id");
            if (db != null) {
                cursor = db.rawQuery(sql, null);
                data = parseCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return data;
    }


    /**
     * All deletions run in one transaction, so an exception on any row skips
     * setTransactionSuccessful and endTransaction rolls back every deletion before the exception
     * reaches the caller.
     */
    public synchronized boolean deleteEvents(List<EventData> list) {
        long startMillis = System.currentTimeMillis();
        SQLiteDatabase db = null;
        int deleted = 0;
        String sql = String.format("DELETE FROM %s WHERE %s = ? ",
                "t_events",
                "_id");
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null) {
                // One compiled statement is rebound for each id instead of building a new query
                // per row.
                db.beginTransaction();
                SQLiteStatement stmt = db.compileStatement(sql);
                for (EventData data : list) {
                    stmt.bindLong(1, data.getEventId());
                    deleted += stmt.executeUpdateDelete();
                }
                stmt.close();
                db.setTransactionSuccessful();
            }
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        long endMillis = System.currentTimeMillis();
        DebugLog.i("批量删除数据,执行了" + (endMillis - startMillis) + "ms,删除-" + deleted);
        // True if at least one row was removed; an empty list or ids that are already gone give
        // false.
        return deleted > 0;
    }
}
