/*
 * Keeps accounts in the SQLite file mpg_account.db, in the table account keyed by user_id.
 * getInstance hands out one shared helper per application context, and every read and write is
 * synchronized on it, so calls from several threads run one at a time. A save replaces the whole
 * row, which both updates it and moves it to the front of getAccounts, whose reading order is
 * rowid descending.
 */
package com.meta.android.mpg.mix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meta.android.mpg.mix.model.AccountItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The login history of this device: one row per account, the last saved first.
 */
public class AccountDao extends SQLiteOpenHelper {
    private static final String TABLE = "account";
    private static AccountDao instance;
    private final Context context;

    private AccountDao(Context context) {
        super(context, "mpg_account.db", null, 1);
        this.context = context;
    }

    /**
     * The store of the given application; a new application gets its own.
     */
    public static synchronized AccountDao getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Compared by identity: a call from another application context replaces the shared helper
        // with a new one.
        if (instance == null || instance.context != app) {
            instance = new AccountDao(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (user_id TEXT PRIMARY KEY, nick_name TEXT, avatar_url TEXT,"
                + " token TEXT, login_count INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized AccountItem queryAccount(String userId) {
        // String.valueOf turns a null id into the text "null", so the query then matches only a
        // row saved under that literal id; a missing row gives null.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, "user_id = ?", new String[]{String.valueOf(userId)},
                null, null, null)) {
            return cursor.moveToFirst() ? read(cursor) : null;
        }
    }

    /**
     * Replacing the row gives it a new rowid, so the account saved last comes first.
     */
    public synchronized void saveAccount(AccountItem item) {
        // Every column is written, so a null field in item overwrites what was stored, and
        // login_count is stored as given rather than incremented.
        ContentValues values = new ContentValues();
        values.put("user_id", item.userId);
        values.put("nick_name", item.nickName);
        values.put("avatar_url", item.avatarUrl);
        values.put("token", item.token);
        values.put("login_count", item.loginCount);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void deleteAccount(String userId) {
        getWritableDatabase().delete(TABLE, "user_id = ?", new String[]{String.valueOf(userId)});
    }

    /**
     * All saved accounts, the last saved first; the one logged in most often is marked commonly
     * used.
     */
    public synchronized List<AccountItem> getAccounts() {
        List<AccountItem> items = new ArrayList<>();
        AccountItem most = null;
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "rowid DESC")) {
            while (cursor.moveToNext()) {
                AccountItem item = read(cursor);
                // Strict greater-than keeps the first of equal counts, and rows come newest first,
                // so a tie goes to the account saved last. Example: counts 3, 5, 5 in reading
                // order mark the second row.
                if (most == null || item.loginCount > most.loginCount) {
                    most = item;
                }
                items.add(item);
            }
        }
        // An empty table leaves most null, so nothing is marked and the list is empty.
        if (most != null) {
            most.commonlyUsed = true;
        }
        return items;
    }

    private AccountItem read(Cursor cursor) {
        AccountItem item = new AccountItem();
        // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent;
        // commonlyUsed keeps its default here and is set only by getAccounts.
        item.userId = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
        item.nickName = cursor.getString(cursor.getColumnIndexOrThrow("nick_name"));
        item.avatarUrl = cursor.getString(cursor.getColumnIndexOrThrow("avatar_url"));
        item.token = cursor.getString(cursor.getColumnIndexOrThrow("token"));
        item.loginCount = cursor.getInt(cursor.getColumnIndexOrThrow("login_count"));
        return item;
    }
}
