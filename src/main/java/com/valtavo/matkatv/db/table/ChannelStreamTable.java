/*
 * Defines the channel stream table's names and creates it; each row holds one stream's URL, type,
 * protocol, bitrate and protection for a channel id.
 */
package com.valtavo.matkatv.db.table;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Class providing information about channel stream table.
 */
public class ChannelStreamTable implements BaseColumns {

    public static final String TABLE_NAME = "channel_stream";
    public static final String COLUMN_SERVICE_ID = "service_id";
    public static final String COLUMN_BITRATE = "bitrate";
    public static final String COLUMN_STREAM_TYPE = "stream_type";
    public static final String COLUMN_PROTOCOL = "protocol";
    public static final String COLUMN_STREAM_URL = "stream_url";
    public static final String COLUMN_CHANNEL_ID = "channel_id";
    public static final String COLUMN_PROTECTION = "protection";

    /**
     * Every column except the id, service_id and protection must be supplied on insert, and
     * protection falls back to an empty text value; service_id is unique, so a second row with the
     * same non-null service_id is rejected.
     */
    public static void create(SQLiteDatabase db) {
        String sql = "create table " + TABLE_NAME + " (" +
                _ID + " integer primary key," +
                COLUMN_SERVICE_ID + " integer unique, " +
                COLUMN_BITRATE + " integer not null," +
                COLUMN_STREAM_TYPE + " text not null," +
                COLUMN_PROTOCOL + " text not null," +
                COLUMN_STREAM_URL + " text not null," +
                COLUMN_CHANNEL_ID + " integer not null," +
                COLUMN_PROTECTION + " text default '');";
        db.execSQL(sql);
    }
}
