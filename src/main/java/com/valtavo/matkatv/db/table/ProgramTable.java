/*
 * Defines the program table's names and creates it with two indexes; each row holds a program's
 * channel id, text fields, air and end times, duration, playback position and recording settings,
 * keyed by a text id.
 */
package com.valtavo.matkatv.db.table;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Class providing information about program table.
 */
public class ProgramTable implements BaseColumns {

    public static final String TABLE_NAME = "program_tbl";
    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_CHANNEL_ID = "channel_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_AIR_DATE = "air_date";
    public static final String COLUMN_END_DATE = "end_date";
    public static final String COLUMN_DURATION = "duration";
    public static final String COLUMN_PLAYHEAD_POSITION = "playhead_position";
    /**
     * The constant's name differs from the stored column name, so queries must use the constant
     * rather than the word status.
     */
    public static final String COLUMN_STATUS = "rec_high_status";
    public static final String COLUMN_CONTINUOUS = "continous";
    public static final String COLUMN_THUMBNAIL = "thumb_url";
    public static final String COLUMN_FAVORITE = "favorite";
    public static final String COLUMN_AUTO_DELETE = "auto_delete";
    public static final String COLUMN_RECORDING_ID = "recording_id";
    public static final String COLUMN_RETENTION_TIME = "retention_time";

    /**
     * Creates the table without IF NOT EXISTS, so a second call fails here before it reaches the
     * index statements; the numeric recording fields default to 0 when an insert omits them.
     */
    public static void create(SQLiteDatabase db) {
        String sql = "create table " + TABLE_NAME + " (" +
                _ID + " text primary key," +
                COLUMN_UID + " text," +
                COLUMN_CHANNEL_ID + " integer," +
                COLUMN_TITLE + " text," +
                COLUMN_DESCRIPTION + " text," +
                COLUMN_AIR_DATE + " integer," +
                COLUMN_END_DATE + " integer," +
                COLUMN_DURATION + " integer," +
                COLUMN_PLAYHEAD_POSITION + " integer default 0," +
                COLUMN_THUMBNAIL + " text," +
                COLUMN_STATUS + " text," +
                COLUMN_CONTINUOUS + " integer default 0," +
                COLUMN_FAVORITE + " integer default 0," +
                COLUMN_AUTO_DELETE + " integer default 0," +
                COLUMN_RECORDING_ID + " integer default 0," +
                COLUMN_RETENTION_TIME + " integer default 0);";
        db.execSQL(sql);

        // Indexing air_date lets lookups and sorting by start time avoid scanning the whole table,
        // and IF NOT EXISTS keeps the statement from failing when the index is already present.
        sql = "CREATE INDEX IF NOT EXISTS airdateindex ON " +
                TABLE_NAME + " (" + COLUMN_AIR_DATE + ")";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS titleindex ON " +
                TABLE_NAME + " (" + COLUMN_TITLE + ")";
        db.execSQL(sql);
    }
}
