/*
 * Defines and creates a table that links channel ids to product ids.
 */
package com.valtavo.matkatv.db.table;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Class providing information about channel vs product table.
 */
public class ChannelProductTable implements BaseColumns {

    public static final String TABLE_NAME = "channel_product";
    public static final String COLUMN_CHANNEL_ID = "channel_id";
    public static final String COLUMN_PRODUCT_ID = "product_id";

    /**
     * No unique or foreign key constraint is declared, so the same channel and product pair can be
     * stored twice, and the ids are not checked against the channel or product tables.
     */
    public static void create(SQLiteDatabase db) {
        String sql = "create table " + TABLE_NAME + " (" +
                _ID + " integer primary key," +
                COLUMN_CHANNEL_ID + " integer," +
                COLUMN_PRODUCT_ID + " integer);";
        db.execSQL(sql);
    }
}
