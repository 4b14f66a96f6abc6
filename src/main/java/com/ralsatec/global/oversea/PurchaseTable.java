/*
 * Stores purchase records in a local SQLite table so they can be read back and removed later. One
 * process-wide instance opens the writable database once through an inner SQLiteOpenHelper. That
 * helper creates the table on first use and, when the schema version rises, rebuilds it in one
 * transaction by renaming it, recreating it and copying the existing columns. Records map to
 * NotifyOrderFailPurchase by column name in both directions; each save inserts a new row, and
 * removal deletes every row for an order id.
 */
package com.ralsatec.global.oversea;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ralsatec.global.bean.NotifyOrderFailPurchase;
import com.ralsatec.global.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class PurchaseTable {

    private static final String TABLE_NAME = "purchase";

    private static final String ORDER_ID = "order_id";
    private static final String SIGNATURE = "signature";
    private static final String ORIGINAL_JSON = "original_json";
    private static final String PURCHASE_STATE = "purchase_state";
    private static final String PURCHASE_TOKEN = "purchase_token";
    private static final String OBFUSCATED_ACCOUNT_ID = "obfuscated_account_id";


    /**
     * Opened once in the constructor and shared by every query.
     */
    private SQLiteDatabase mDb;
    private static PurchaseTable instance;

    /**
     * getWritableDatabase creates or upgrades the file here, so the first getInstance call does
     * disk work on the calling thread.
     */
    private PurchaseTable(Context context) {
        PurchaseDbHelper purchaseDbHelper = new PurchaseDbHelper(context);
        mDb = purchaseDbHelper.getWritableDatabase();
    }

    /**
     * Non-static so onUpgrade can call the outer getColumnNamesStr and upgradeTables.
     */
    class PurchaseDbHelper extends SQLiteOpenHelper {
        /**
         * Raising this above the stored version makes SQLiteOpenHelper call onUpgrade on the next
         * open.
         */
        private static final int VERSION = 1;
        private static final String LOCAL_SQL_DB_NAME = "global_sdk_db";

        public PurchaseDbHelper(Context context) {
            super(context, LOCAL_SQL_DB_NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id is an autoincrement key, so one order id may appear in several rows.
            String CREATE_TABLE = "create table " + "if not exists purchase (" +
                    " _id integer primary key autoincrement , " +
                    "order_id String, " +
                    "signature String, " +
                    "original_json String , " +
                    "purchase_state integer, " +
                    "purchase_token String, " +
                    "obfuscated_account_id String" +
                    " );";
            db.execSQL(CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.d("Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            // Covers any database older than version 2; the new definition matches onCreate, and
            // the column list is read from the table before it is renamed.
            if (oldVersion < 2) {
                /*
                 * 第一步：新表的建表语句
                 */
                String createSql = "create table " + "if not exists " + TABLE_NAME + " (" +
                        " _id integer primary key autoincrement , " +
                        "order_id String, " +
                        "signature String, " +
                        "original_json String , " +
                        "purchase_state integer, " +
                        "purchase_token String, " +
                        "obfuscated_account_id String" +
                        " );";


                /*
                 * 第二步：获取当前表的字段名称
                 */
                String column = getColumnNamesStr(db, TABLE_NAME);

                /*
                 * 第三步：调用统一的数据升级算法
                 */
                upgradeTables(db, TABLE_NAME, createSql, column);
            }
        }
    }

    /**
     * Joins names with commas, e.g. order_id and signature give "order_id,signature"; a null or
     * empty array gives "".
     */
    public String getColumnNamesStr(SQLiteDatabase db, String tableName) {
        String[] arr = getColumnNames(db, tableName);
        StringBuilder sb = new StringBuilder();

        if (arr != null && arr.length > 0) {
            sb.append(arr[0]);
            for (int i = 1; i < arr.length; i++) {
                sb.append(",");
                sb.append(arr[i]);
            }
        }

        return sb.toString();
    }

    private String[] getColumnNames(SQLiteDatabase db, String tableName) {
        Cursor hCursor = null;
        String[] arrColumnName = null;

        try {
            hCursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);

            if (null == hCursor) {
                return null;
            }

            int nPosGetColumnName = hCursor.getColumnIndex("name");

            if (-1 == nPosGetColumnName) {
                return null;
            }

            int nCols = hCursor.getCount();
            // Sized from the row count before filling, so a read that stops on an exception still
            // returns the partly filled array.
            arrColumnName = new String[nCols];
            hCursor.moveToFirst();

            int nColNo = 0;
            while (!hCursor.isAfterLast()) {
                arrColumnName[nColNo] = hCursor.getString(nPosGetColumnName);
                ++nColNo;

                hCursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.d("LocalSqLiteHelper.getColumnNames(SQLiteDatabase db, String tableName) catch " + e.toString());
        } finally {
            if (null != hCursor) {
                try {
                    hCursor.close();
                } catch (Exception e) {
                    Logger.d("LocalSqLiteHelper.getColumnNames(SQLiteDatabase db, String tableName) finally catch " + e.toString());
                }
            }
        }

        return arrColumnName;
    }

    public static synchronized PurchaseTable getInstance(Context context) {
        if (instance == null) {
            instance = new PurchaseTable(context);
        }
        return instance;
    }

    /**
     * The column list must name columns present in both the old and the new table, because it is
     * used on both sides of INSERT ... SELECT.
     */
    protected void upgradeTables(SQLiteDatabase db, String table, String createSql, String columns) {
        try {
            db.beginTransaction();

            /*
             * 第一步：将当前表改名
             */
            String tempTable = table + "_temp";
            String strMvTable = "ALTER TABLE " + table + " RENAME TO " + tempTable;
            db.execSQL(strMvTable, new Object[0]);

            /*
             * 第二步：以新的表结构创建新表
             */
            db.execSQL(createSql, new Object[0]);

            /*
             * 第三步：将旧表数据导入新表
             */
            db.execSQL("INSERT INTO " + table + " (" + columns + ")  SELECT " + columns + " FROM " + tempTable, new Object[0]);

            /*
             * 第四步：删除临时表
             */
            db.execSQL("DROP TABLE IF EXISTS " + tempTable, new Object[0]);

            // Reached only if all four statements succeed; otherwise endTransaction rolls every
            // step back, and the exception is only logged.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.d("LocalSqLiteHelper.upgradeTables(SQLiteDatabase db, String tableName, String createTableSql, String columns) catch " + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    private NotifyOrderFailPurchase getPurchase(Cursor cursor) {
        NotifyOrderFailPurchase purchase = new NotifyOrderFailPurchase();
        // Columns are found by name, so their order in the table does not matter; purchase_state
        // is read as an int.
        purchase.setOrderId(cursor.getString(cursor.getColumnIndex(ORDER_ID)));
        purchase.setSignature(cursor.getString(cursor.getColumnIndex(SIGNATURE)));
        purchase.setOriginalJson(cursor.getString(cursor.getColumnIndex(ORIGINAL_JSON)));
        purchase.setPurchaseState(cursor.getInt(cursor.getColumnIndex(PURCHASE_STATE)));
        purchase.setPurchaseToken(cursor.getString(cursor.getColumnIndex(PURCHASE_TOKEN)));
        purchase.setObfuscatedAccountId(cursor.getString(cursor.getColumnIndex(OBFUSCATED_ACCOUNT_ID)));
        return purchase;
    }

    private ContentValues parseContentValues(NotifyOrderFailPurchase notifyOrderFailPurchase) {
        // A null purchase gives null, and one with an empty order id gives a ContentValues with no
        // fields set.
        if (null == notifyOrderFailPurchase) return null;

        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(notifyOrderFailPurchase.getOrderId())) {
            values.put(ORDER_ID, notifyOrderFailPurchase.getOrderId());
            values.put(SIGNATURE, notifyOrderFailPurchase.getSignature());
            values.put(ORIGINAL_JSON, notifyOrderFailPurchase.getOriginalJson());
            values.put(PURCHASE_STATE, notifyOrderFailPurchase.getPurchaseState());
            values.put(PURCHASE_TOKEN, notifyOrderFailPurchase.getPurchaseToken());
            values.put(OBFUSCATED_ACCOUNT_ID, notifyOrderFailPurchase.getObfuscatedAccountId());
        }
        return values;
    }

    public List<NotifyOrderFailPurchase> getAllPurchases() {
        Cursor cursor = mDb.query(TABLE_NAME, null, null, null, null, null, null);
        List<NotifyOrderFailPurchase> orders = new ArrayList<>();
        // moveToFirst is false for an empty table, which leaves the list empty.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                NotifyOrderFailPurchase purchase = getPurchase(cursor);
                orders.add(purchase);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return orders;
    }

    public boolean removePurchaseByOrderId(String orderId) {
        if (mDb == null) {
            return false;
        }
        // Removes every row with this order id and reports true if at least one was deleted.
        return mDb.delete(TABLE_NAME, ORDER_ID + "=?", new String[]{orderId}) > 0;
    }

    public boolean update(NotifyOrderFailPurchase notifyOrderFailPurchase) {
        if (null == mDb) {
            return false;
        }
        ContentValues values = parseContentValues(notifyOrderFailPurchase);
        // Inserts a new row instead of changing an existing one; insert returns the new row id, or
        // -1 on failure, so only a positive id counts as success.
        if (mDb.insert(TABLE_NAME, null, values) > 0) {
            return true;
        }
        return false;
    }
}
