/*
 * Defines the channel table's names and creates it, storing each channel's title, thumbnail URL,
 * commercial flags, user selection, authorization, favorite flag and rank.
 */
package com.valtavo.matkatv.db.table;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Class providing information about channel table.
 */
public class ChannelTable implements BaseColumns {

    public static final String TABLE_NAME = "channel_tbl";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_COMMERCIAL_LIVE = "commercial_live";
    public static final String COLUMN_COMMERCIAL_RECORD = "commercial_rec";
    public static final String COLUMN_THUMB_URL = "thumb_url";
    public static final String COLUMN_USER_SELECTED_CHANNEL = "user_selected_channel";
    public static final String COLUMN_IS_USER_AUTHORIZED = "is_user_authorized";
    public static final String COLUMN_FAVORITE = "favorite";
    public static final String COLUMN_RANK = "rank";

    /**
     * The id is an integer primary key, so SQLite assigns one when an insert omits it;
     * user_selected_channel defaults to 1 and rank to 0 when not given, while the other columns
     * are left NULL.
     */
    public static void create(SQLiteDatabase db) {
        String sql = "create table " + TABLE_NAME + " (" +
                _ID + " integer primary key," +
                COLUMN_TITLE + " text," +
                COLUMN_COMMERCIAL_LIVE + " integer," +
                COLUMN_COMMERCIAL_RECORD + " integer," +
                COLUMN_THUMB_URL + " text," +
                COLUMN_USER_SELECTED_CHANNEL + " integer default 1," +
                COLUMN_IS_USER_AUTHORIZED + " integer," +
                COLUMN_FAVORITE + " integer," +
                COLUMN_RANK + " integer default 0);";
        db.execSQL(sql);
    }
}
