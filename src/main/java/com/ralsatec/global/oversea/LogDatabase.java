/*
 * Stores log lines as rows of one SQLite table and reads them back. getInstance hands out one
 * shared object. Its synchronized insert and queryLogs go through a single SQLiteOpenHelper, which
 * creates the table the first time the database is opened. Both methods convert between
 * SdkLoginInfo and the four columns, and both drop any database error without reporting it.
 */
package com.ralsatec.global.oversea;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralsatec.global.bean.SdkLoginInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's log lines, kept in a database of their own. Logger stores every line here, so this
 * class must never log through Logger; its own failures are dropped.
 * A row maps to SdkLoginInfo as Logger fills it: lastLoginTime = time, accessToken = tag,
 * thirdToken = message, openid = level name.
 */
public class LogDatabase {

    private static final String TABLE_NAME = "logs";

    private static final String TIME = "time";
    private static final String TAG = "tag";
    private static final String MESSAGE = "message";
    private static final String LEVEL = "level";

    private static LogDatabase instance;

    private final Context appContext;
    private final LogDbHelper dbHelper;

    private LogDatabase(Context appContext) {
        this.appContext = appContext;
        dbHelper = new LogDbHelper(appContext);
    }

    /**
     * One instance per application context.
     */
    public static synchronized LogDatabase getInstance(Context context) {
        // Activities that pass themselves are reduced to the application context, so they share
        // one instance and none of them is retained here.
        Context appContext = context.getApplicationContext();
        // A call with a different application context replaces the shared instance, and later
        // callers get the new one as well.
        if (instance == null || instance.appContext != appContext) {
            instance = new LogDatabase(appContext);
        }
        return instance;
    }

    static class LogDbHelper extends SQLiteOpenHelper {
        /**
         * Raising VERSION makes the helper call onUpgrade, which changes nothing, so a schema
         * change needs code there.
         */
        private static final int VERSION = 1;
        private static final String LOCAL_SQL_DB_NAME = "global_sdk_log_db";

        LogDbHelper(Context context) {
            super(context, LOCAL_SQL_DB_NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The autoincrement _id records insertion order, which queryLogs sorts by; "if not
            // exists" lets this run against a table that already exists.
            db.execSQL("create table if not exists " + TABLE_NAME + " (" +
                    " _id integer primary key autoincrement, " +
                    TIME + " integer, " +
                    TAG + " text, " +
                    MESSAGE + " text, " +
                    LEVEL + " text" +
                    " );");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public synchronized void insert(SdkLoginInfo info) {
        try {
            ContentValues values = new ContentValues();
            values.put(TIME, info.getLastLoginTime());
            values.put(TAG, info.getAccessToken());
            values.put(MESSAGE, info.getThirdToken());
            values.put(LEVEL, info.getOpenid());
            // Opening the writable database creates it on first use; any exception is swallowed,
            // so a lost line goes unnoticed.
            dbHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
        } catch (Exception ignored) {
        }
    }

    /**
     * All stored lines, oldest first.
     */
    public synchronized List<SdkLoginInfo> queryLogs() {
        List<SdkLoginInfo> logs = new ArrayList<>();
        // Try-with-resources closes the cursor even when a row throws; rows read before an error
        // are still returned.
        try (Cursor cursor = dbHelper.getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                SdkLoginInfo info = new SdkLoginInfo();
                info.setLastLoginTime(cursor.getLong(cursor.getColumnIndexOrThrow(TIME)));
                info.setAccessToken(cursor.getString(cursor.getColumnIndexOrThrow(TAG)));
                info.setThirdToken(cursor.getString(cursor.getColumnIndexOrThrow(MESSAGE)));
                info.setOpenid(cursor.getString(cursor.getColumnIndexOrThrow(LEVEL)));
                logs.add(info);
            }
        } catch (Exception ignored) {
        }
        return logs;
    }
}
