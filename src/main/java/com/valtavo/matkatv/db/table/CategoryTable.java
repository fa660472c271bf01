/*
 * Defines the category table's name and column names and creates it; the id column from
 * BaseColumns is declared as a text primary key, so category keys are strings rather than SQLite's
 * integer row ids.
 */
package com.valtavo.matkatv.db.table;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Class providing information about category table.
 */
public class CategoryTable implements BaseColumns {

    public static final String TABLE_NAME = "category_tbl";
    public static final String COLUMN_SOURCE = "source";
    public static final String COLUMN_URL = "epg_url";

    public static void create(SQLiteDatabase db) {
        String sql = "create table " + TABLE_NAME + " (" +
                _ID + " text primary key," +
                COLUMN_SOURCE + " text," +
                COLUMN_URL + " text);";
        db.execSQL(sql);
    }
}
