/*
 * Defines the product table's names and creates it, with one row per product holding its service
 * id, title, type, and visibility and authorization flags.
 */
package com.valtavo.matkatv.db.table;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Class providing information about product table.
 */
public class ProductTable implements BaseColumns {

    public static final String TABLE_NAME = "product";
    public static final String COLUMN_SERVICE_ID = "service_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_PRODUCT_TYPE = "product_type";
    public static final String COLUMN_HYBRIS_ID = "hybris_id";
    public static final String COLUMN_VISIBLE = "visible";
    public static final String COLUMN_USER_AUTHORIZED = "user_authorized";

    /**
     * service_id is unique, so inserting another row with the same non-null service_id fails,
     * while SQLite assigns the integer id when it is omitted; the flag columns have no default, so
     * omitted ones are NULL.
     */
    public static void create(SQLiteDatabase db) {
        String sql = "create table " + TABLE_NAME + " (" +
                _ID + " integer primary key," +
                COLUMN_SERVICE_ID + " integer unique," +
                COLUMN_TITLE + " text," +
                COLUMN_PRODUCT_TYPE + " text," +
                COLUMN_HYBRIS_ID + " text," +
                COLUMN_VISIBLE + " integer," +
                COLUMN_USER_AUTHORIZED + " integer);";
        db.execSQL(sql);
    }
}
