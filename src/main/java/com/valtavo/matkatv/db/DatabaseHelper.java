/*
 * Keeps the TV app's channels, channel streams, programme guide rows, recording states, categories
 * and VOD products in a local SQLite database, and turns rows back into data objects. Channel
 * reads attach each channel's stream rows through a second query. Programme writes build their
 * columns through getProgramValues, and programme reads go back through populateProgram. Many
 * methods lock the helper's monitor. The programme and category writers also hold writeSemaphore,
 * while cleanPrograms holds only the semaphore. onUpgrade chains migrations by falling through a
 * switch, and a change to channel selection is announced through EventBus after its commit.
 */
package com.valtavo.matkatv.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.webkit.CookieManager;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.data.Category;
import com.valtavo.matkatv.data.Channel;
import com.valtavo.matkatv.data.ChannelStream;
import com.valtavo.matkatv.data.Program;
import com.valtavo.matkatv.data.ProgramStatus;
import com.valtavo.matkatv.data.VodChannelProduct;
import com.valtavo.matkatv.data.VodProduct;
import com.valtavo.matkatv.db.table.CategoryTable;
import com.valtavo.matkatv.db.table.ChannelProductTable;
import com.valtavo.matkatv.db.table.ChannelStreamTable;
import com.valtavo.matkatv.db.table.ChannelTable;
import com.valtavo.matkatv.db.table.ProductTable;
import com.valtavo.matkatv.db.table.ProgramTable;
import com.valtavo.matkatv.util.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;

/**
 * Opened at version 15, so SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the
 * stored version is lower.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String LOG_TAG = "DatabaseHelper";

    /** The database version.  */
    private static final int VERSION = 15;

    /** The name of the database file on the file system.  */
    private static final String DB_NAME = "programs.db";

    /** Semaphore for write operations.  */
    private final Semaphore writeSemaphore = new Semaphore(1);

    /** Columns used when populating program guide */
    private final String[] programSelection = new String[] {
        "_id",
        "uid",
        "channel_id",
        "title",
        "air_date",
        "duration",
        "playhead_position",
        "description",
        "continous",
        "auto_delete",
        "thumb_url",
        "favorite",
        "rec_high_status",
        "recording_id",
        "retention_time",
        "(air_date + (duration * 1000)) AS end"
    };

    /**
     * Needed by onUpgrade, which resets the stored channel update time through its settings.
     */
    private final App application;

    /**
     * The database file is not opened here. The first getReadableDatabase or getWritableDatabase
     * call opens it, and that call is where onCreate or onUpgrade run.
     */
    public DatabaseHelper(App app) {
        super(app, DB_NAME, null, VERSION);
        application = app;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All six tables are created here, including the ones later upgrade steps add, so a fresh
        // install starts at the current schema without running any migration.
        ProgramTable.create(db);
        ChannelTable.create(db);
        CategoryTable.create(db);
        ChannelStreamTable.create(db);
        ProductTable.create(db);
        ChannelProductTable.create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(LOG_TAG, "upgrade, old: " + oldVersion + " new: " + newVersion);
        // Every upgrade, whatever the two versions are, also drops all cookies held by the WebView
        // CookieManager.
        CookieManager.getInstance().removeAllCookie();
        // No case ends with break, so each step falls into the next. For example, oldVersion 11
        // runs the steps for 11, 12, 13 and 14 in that order. A version below 7 matches no case,
        // and nothing is migrated.
        switch (oldVersion) {
            case 7:
                // Each step has its own try, so an SQLException in one step is only logged and the
                // later steps still run.
                try {
                    db.execSQL("ALTER TABLE program_tbl ADD COLUMN auto_delete INTEGER DEFAULT 0;");
                } catch (SQLException e) {
                    Log.e(LOG_TAG, "Error upgrading program table!!" + e);
                }
            case 8:
                try {
                    ChannelStreamTable.create(db);
                } catch (SQLException e) {
                    Log.e(LOG_TAG, "Error adding ChannelStream table!!" + e);
                }
            case 9:
                try {
                    db.execSQL("ALTER TABLE channel_stream ADD COLUMN protection text default '';");
                } catch (SQLException e) {
                    Log.e(LOG_TAG, String.valueOf(e));
                }
            case 10:
                try {
                    // Adds the favorite and rank columns that populateChannel reads and
                    // getChannels sorts on, then empties the table and zeroes the stored channel
                    // update time.
                    db.execSQL("ALTER TABLE channel_tbl ADD COLUMN favorite integer;");
                    db.execSQL("ALTER TABLE channel_tbl ADD COLUMN rank default 0;");
                    db.execSQL("DELETE FROM channel_tbl;");
                    application.settings.setChannelLastUpdateAt(0);
                } catch (SQLException e) {
                    Log.e(LOG_TAG, "Failed to upgrade database", e);
                }
            case 11:
                try {
                    // The product and channel_product tables used by the VOD product methods first
                    // appear at this step.
                    ProductTable.create(db);
                    ChannelProductTable.create(db);
                } catch (SQLException e) {
                    Log.e(LOG_TAG, "Failed to upgrade database", e);
                }
            case 12:
                try {
                    db.execSQL("DELETE FROM channel_tbl;");
                    application.settings.setChannelLastUpdateAt(0);
                } catch (SQLException e) {
                    Log.e(LOG_TAG, "Failed to upgrade database", e);
                }
            case 13:
                try {
                    // getProgramValues writes recording_id only when it is non-zero, so the
                    // default of 0 is what unrecorded rows keep.
                    db.execSQL("ALTER TABLE program_tbl ADD COLUMN recording_id default 0;");
                    application.settings.setChannelLastUpdateAt(0);
                } catch (SQLException e) {
                    Log.e(LOG_TAG, "Failed to upgrade database", e);
                }
            case 14:
                try {
                    db.execSQL("ALTER TABLE program_tbl ADD COLUMN retention_time default 0;");
                } catch (SQLException e) {
                    Log.e(LOG_TAG, "Failed to upgrade database", e);
                }
        }
    }

    /**
     * The id is an int, so it is concatenated straight into the selection. Returns null when no
     * row matches. Otherwise the channel comes back with its streams attached by a separate query.
     */
    public synchronized Channel getChannel(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = "_id=" + id;
        Cursor mCursor = db.query("channel_tbl", null, selection, null, null, null, "_id");

        if (mCursor.getCount() == 0) {
            mCursor.close();
            return null;
        }

        mCursor.moveToFirst();

        Channel channel = populateChannel(mCursor);

        // getChannelStreams locks the same monitor again, which Java allows because the lock is
        // reentrant.
        channel.setChannelStream(getChannelStreams(channel.getId()));
        mCursor.close();
        return channel;
    }

    /**
     * Returns every channel sorted by rank and then by id, with one extra stream query per
     * channel. An empty table gives an empty list.
     */
    public List<Channel> getChannels() {
        List<Channel> channels = new ArrayList<Channel>();
        SQLiteDatabase db = this.getReadableDatabase();
        String order = "rank ASC, _id ASC";
        Cursor mCursor = db.query("channel_tbl", null, null, null, null, null, order);

        if (mCursor.moveToFirst()) {
            do {
                Channel channel = populateChannel(mCursor);
                channels.add(channel);
                channel.setChannelStream(getChannelStreams(channel.getId()));
            } while (mCursor.moveToNext());
        }

        mCursor.close();
        return channels;
    }

    public List<Channel> getSelectedChannels() {
        List<Channel> channels = new ArrayList<Channel>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Only rows whose flag is exactly 1 match. Rows holding 0 or NULL are left out.
        String selection = "user_selected_channel IS 1";
        String order = "rank ASC, _id ASC";
        Cursor mCursor = db.query("channel_tbl", null, selection, null, null, null, order);

        if (mCursor.moveToFirst()) {
            do {
                Channel channel = populateChannel(mCursor);
                channels.add(channel);
                channel.setChannelStream(getChannelStreams(channel.getId()));
            } while (mCursor.moveToNext());
        }

        mCursor.close();
        return channels;
    }

    /**
     * Same shape as getChannels, limited to rows whose favorite column is 1.
     */
    public List<Channel> getFavoriteChannels() {
        List<Channel> channels = new ArrayList<Channel>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = "favorite=1";
        String order = "rank ASC, _id ASC";
        Cursor mCursor = db.query("channel_tbl", null, selection, null, null, null, order);

        if (mCursor.moveToFirst()) {
            do {
                Channel channel = populateChannel(mCursor);
                channels.add(channel);
                channel.setChannelStream(getChannelStreams(channel.getId()));
            } while (mCursor.moveToNext());
        }

        mCursor.close();
        return channels;
    }

    /**
     * Replaces the whole channel set in one transaction. It wipes every stream row, upserts each
     * channel and re-inserts its streams, then deletes channels that are not in the list.
     */
    public void updateChannels(List<Channel> channels) {
        synchronized (this) {
            final SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();

            // The streams are cleared up front, so only channels whose row write succeeds get
            // their streams back below.
            db.delete("channel_stream", null, null);
            List<Integer> channelIds = new ArrayList<Integer>();
            for (Channel channel : channels) {
                long id = -1;
                ContentValues values = new ContentValues();
                values.put("_id", channel.getId());
                values.put("title", channel.getName());
                values.put("thumb_url", channel.getIconUrl());
                values.put("commercial_live", channel.isCommercial());
                values.put("commercial_rec", channel.isRecordingCommercial());
                values.put("is_user_authorized", channel.isPlayable());
                values.put("rank", channel.getRank());
                values.put("favorite", channel.isFavorite());

                try {
                    // update returns the number of rows changed. A new id gives 0, which sends the
                    // channel to the replace below.
                    id = db.update("channel_tbl", values, "_id=" + channel.getId(), null);
                } catch (Exception e) {
                    Log.w(LOG_TAG, "Failed to update channel", e);
                }

                // replace returns the new row id, or -1 on failure, so id stays -1 only when both
                // writes fail.
                if (id <= 0) {
                    try {
                        id = db.replace("channel_tbl", null, values);
                    } catch (SQLException e) {
                        Log.w(LOG_TAG, "Failed to replace channel", e);
                    }
                }

                if (id == -1) {
                    Log.w(LOG_TAG, "Channel update error on db: " + id);
                } else {
                    Log.v(LOG_TAG, "Channel updated/inserted: " + channel);
                    //Update channel streams
                    if (channel.getStreams().size() > 0) {
                        for (ChannelStream cs : channel.getStreams()) {
                            ContentValues cSV = new ContentValues();
                            cSV.put("service_id", cs.getServiceId());
                            cSV.put("bitrate", cs.getBitrate());
                            cSV.put("stream_type", cs.getStreamType());
                            cSV.put("protocol", cs.getProtocol());
                            cSV.put("stream_url", cs.getStreamUrl());
                            // The stream's own channel id is stored, not the id of the channel
                            // being looped over.
                            cSV.put("channel_id", cs.getChannelId());
                            cSV.put("protection", cs.getProtection());
                            db.insert("channel_stream", null, cSV);
                        }

                    }
                }
                // The id is recorded even when the write failed, so the delete below keeps any
                // older row with that id.
                channelIds.add(channel.getId());
            }

            // For ids 3 and 7 the condition is "_id NOT IN (3,7)". An empty list gives "NOT IN
            // ()", which SQLite accepts and which matches every row, so the table is emptied.
            int count = db.delete("channel_tbl", "_id NOT IN (" +
                    TextUtils.join(",", channelIds) + ")", null);
            Log.d(LOG_TAG, "Deleted " + count + " channels.");

            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Only flips the flag on an existing row and never inserts one.
     */
    public synchronized void setChannelFavorite(int channelId, boolean favorite) {
        SQLiteDatabase db = this.getWritableDatabase();
        long count = -1;
        ContentValues values = new ContentValues();
        values.put("favorite", favorite);

        String where = "_id = " + channelId;

        try {
            count = db.update("channel_tbl", values, where, null);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to update channel", e);
        }

        // count stays -1 only when update threw. A channel with no row gives 0 and takes the else
        // branch.
        if (count == -1) {
            Log.w(LOG_TAG, "Failed to set favorite on channel: " + count);
        } else {
            Log.v(LOG_TAG, "Favorite for channel " + channelId + " was set to: " + favorite);
        }
    }

    /**
     * Writes each channel's selected flag in one transaction, then tells EventBus listeners.
     * update never inserts, so ids with no row are skipped.
     */
    public void updateChannelSelection(List<Channel> channels) {
        synchronized (this) {
            final SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();

            for (Channel channel : channels) {
                long count = -1;
                ContentValues values = new ContentValues();
                values.put("_id", channel.getId());
                values.put("user_selected_channel", channel.isSelected());
                String where = "_id = " + channel.getId();

                try {
                    count = db.update("channel_tbl", values, where, null);
                    // A positive count means the row was found. A count of 0 means no channel has
                    // that id, and it falls through to the warning.
                    if (count != -1 && count != 0) continue;

                    Log.w(LOG_TAG, "Channel selection update error on db: " + count);
                } catch (SQLiteFullException e) {
                    Log.w(LOG_TAG, "database or disk is full", e);
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();

            // Notify listeners that the channel selection has changed
            Message message = Message.obtain();
            message.what = EventBus.VOD_CHANNELS_SELECTION_UPDATED;
            EventBus.getInstance().dispatchEvent(message);
        }
    }

    /**
     * Upserts programmes by _id inside one transaction while holding both the monitor and
     * writeSemaphore. The update is tried first, and the insert runs only when it changed no row.
     */
    public void updatePrograms(List<Program> programs) {
        synchronized (this) {
            writeSemaphore.acquireUninterruptibly();
            final SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();
            for (Program program : programs) {
                ContentValues programValues = getProgramValues(program);
                try {
                    // The id is passed as a bound argument, so any text in it is matched
                    // literally.
                    if (db.update("program_tbl", programValues, "_id = ?", new String[]{program.getId()}) == 0) {
                        db.insert("program_tbl", null, programValues);
                    }
                } catch (SQLException e) {
                    // A programme that throws is logged and skipped, and the transaction still
                    // commits the others.
                    Log.e(LOG_TAG, "Failed to update program: " + program.getId());
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            writeSemaphore.release();
        }
    }

    /**
     * Returns a cursor over programs that have not yet ended, optionally filtered
     * by program ids, channel ids and a start time period.
     */
    public Cursor getProgramGuideCursor(Set<String> programIds,
                                        Set<Integer> channelIds,
                                        Date startPeriod,
                                        Date endPeriod) {
        synchronized (this) {
            // Up to four clauses are joined with AND. When every filter is null, where stays empty
            // and no WHERE clause is applied.
            String where = "";
            // Channel ids are ints and are appended unquoted. For example, {4, 9} gives
            // "channel_id IN (4,9)". The comma is skipped right after "(".
            if (channelIds != null) {
                where += "channel_id IN (";
                // Locking the set while iterating keeps out other threads that also synchronize on
                // this set.
                synchronized (channelIds) {
                    for (int id : channelIds) {
                        where += (where.charAt(where.length() - 1) == '(') ? "" : ",";
                        where += id;
                    }
                }
                where += ")";
                // " AND " is appended only when a later clause is going to follow.
                if ((programIds != null && !programIds.isEmpty()) || startPeriod != null || endPeriod != null) {
                    where += " AND ";
                }
            }

            // Each id is wrapped in double quotes, with inner quotes doubled. For example, a"b and
            // c give _id IN ("a""b","c").
            if (programIds != null && !programIds.isEmpty() && programIds.size() > 0) {
                where += "_id IN (\"";
                synchronized (programIds) {
                    for (String id : programIds) {
                        where += (where.charAt(where.length() - 1) == '(') ? "" : "\",\"";
                        where += String.valueOf(id).replace("\"", "\"\"");
                    }
                }
                where += "\")";
                if (startPeriod != null || endPeriod != null) {
                    where += " AND ";
                }
            }

            // The lower bound is moved back one second. A start of 10,000 ms gives "air_date >=
            // 9000".
            if (startPeriod != null) {
                where += "air_date >= " + (startPeriod.getTime()-1000);
                if (endPeriod != null) {
                    where += " AND ";
                }
            }
            // The upper bound is exclusive and moved back one second as well. An end of 20,000 ms
            // gives "air_date < 19000".
            if (endPeriod != null) {
                where += "air_date < " + (endPeriod.getTime()-1000);
            }
            SQLiteDatabase db = this.getReadableDatabase();
            // The end column from programSelection uses the same formula as end_date (air_date
            // 1,000,000 with duration 60 gives 1,060,000). HAVING on it keeps only rows that end
            // after the current time. Rows are grouped per start and channel, so channels whose
            // programmes start at the same time each keep their own. The returned cursor is still
            // open, and the caller must close it. The monitor is held only while the cursor is built.
            return db.query("program_tbl",
                    programSelection, where, null, "air_date, channel_id", "end > " + new Date().getTime(), null);
        }
    }

    /**
     * Returns at most two programmes on the channel that have not yet ended, earliest air_date
     * first. It relies on the end_date column that getProgramValues fills.
     */
    public List<Program> getOnGoingProgramsForChannel(long channelId) {
        synchronized (this) {
            String[] columns = {"title", "air_date", "duration", "thumb_url", "description"};
            String selection = "end_date > ? AND channel_id == ?";
            String[] selectionArgs = {String.valueOf(new Date().getTime()), String.valueOf(channelId)};
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor mCursor = db.query("program_tbl", columns, selection, selectionArgs, null, null, "air_date", "2");
            List<Program> pl = new ArrayList<>();
            // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop never runs. The
            // columns are read by position in the order of the columns array.
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                Program p = new Program();
                p.setTitle(mCursor.getString(0));
                p.setDescription(mCursor.getString(4));
                p.setAirDate(new Date(mCursor.getLong(1)));
                p.setDuration(mCursor.getInt(2));
                p.setThumbnailURL(mCursor.getString(3));
                pl.add(p);
                mCursor.moveToNext();
            }
            mCursor.close();
            return pl;
        }
    }

    /**
     * Loads the full row through populateProgram, or returns null when no programme has that id.
     */
    public synchronized Program getProgram(String programId) {
        String selection = "_id = ?";
        String[] selectionArgs = new String[]{programId};
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor mCursor = db.query("program_tbl", null, selection, selectionArgs, null, null, null);
        if (mCursor.getCount() == 0) {
            mCursor.close();
            return null;
        }
        mCursor.moveToFirst();
        Program program = populateProgram(mCursor);
        mCursor.close();
        return program;
    }

    /**
     * Reads only the two status columns into a bare Program and does not take the monitor.
     */
    public Program getProgramStatus(String programId) {
        String selection = "_id = ?";
        String[] selectionArgs = new String[]{programId};
        String[] columns = new String[]{"rec_high_status", "continous"};
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor mCursor = db.query("program_tbl", columns, selection, selectionArgs, null, null, null);
        if (mCursor.getCount() == 0) {
            mCursor.close();
            return null;
        }
        mCursor.moveToFirst();
        String status = mCursor.getString(0);
        Integer statusContinuous = mCursor.getInt(1);
        mCursor.close();
        Program p = new Program();
        // A null or empty status maps to ProgramStatus.NULL. Any other text goes through
        // Enum.valueOf, which throws IllegalArgumentException for a name not in the enum.
        p.setStatusHigh(TextUtils.isEmpty(status) ? ProgramStatus.NULL : ProgramStatus.valueOf(status));
        p.setContinuousRecord(statusContinuous != 0);
        return p;
    }

    /**
     * Reads columns by name, so the cursor can come from a query with any column order. Integer
     * flags become booleans through "!= 0".
     */
    private static Channel populateChannel(Cursor cursor) {
        Channel channel = new Channel(cursor.getInt(cursor.getColumnIndex("_id")));
        channel.setName(cursor.getString(cursor.getColumnIndex("title")));
        channel.setIconUrl(cursor.getString(cursor.getColumnIndex("thumb_url")));
        channel.setCommercial(cursor.getInt(cursor.getColumnIndex("commercial_live")) != 0);
        channel.setRecordingCommercial(cursor.getInt(cursor.getColumnIndex("commercial_rec")) != 0);
        channel.setIsUserAuthorized(cursor.getInt(cursor.getColumnIndex("is_user_authorized")) != 0);
        channel.setSelected(cursor.getInt(cursor.getColumnIndex("user_selected_channel")) != 0);
        channel.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")) != 0);
        channel.setRank(cursor.getInt(cursor.getColumnIndex("rank")));

        return channel;
    }

    /**
     * Fills a Program from the cursor's current row. It returns null only when the cursor has no
     * rows at all. The cursor must carry every column read below, as programSelection or a
     * full-row query does.
     */
    public static Program populateProgram(Cursor cursor) {
        if (cursor.getCount() <= 0) {
            return null;
        }

        Program program = new Program();
        program.setId(cursor.getString(cursor.getColumnIndex("_id")));
        program.setUid(cursor.getString(cursor.getColumnIndex("uid")));
        program.setChannelId(cursor.getInt(cursor.getColumnIndex("channel_id")));
        program.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        // air_date is stored as epoch milliseconds, the value getProgramValues writes from
        // getAirDate().getTime().
        program.setAirDate(new Date(cursor.getLong(cursor.getColumnIndex("air_date"))));
        program.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
        program.setPlayheadPosition(cursor.getInt(cursor.getColumnIndex("playhead_position")));
        program.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        program.setContinuousRecord(cursor.getInt(cursor.getColumnIndex("continous")) != 0);
        program.setAutoDeleteRecord(cursor.getInt(cursor.getColumnIndex("auto_delete")) != 0);
        program.setThumbnailURL(cursor.getString(cursor.getColumnIndex("thumb_url")));
        program.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")) != 0);
        String statusString = cursor.getString(cursor.getColumnIndex("rec_high_status"));
        // An empty status leaves statusHigh as the Program default, whereas getProgramStatus sets
        // ProgramStatus.NULL in that case.
        if (!TextUtils.isEmpty(statusString)) {
            program.setStatusHigh(ProgramStatus.valueOf(statusString));
        }
        program.setRecordingId(cursor.getInt(cursor.getColumnIndex("recording_id")));
        program.setRetentionTime(cursor.getInt(cursor.getColumnIndex("retention_time")));
        return program;
    }

    /**
     * Writes each category keyed by its title, then deletes categories missing from the list,
     * holding the monitor and writeSemaphore but no transaction. It returns true once any replace
     * yields a row id above 0.
     */
    public boolean updateCategories(List<Category> categories) {
        synchronized (this) {
            writeSemaphore.acquireUninterruptibly();
            SQLiteDatabase db = this.getWritableDatabase();
            boolean changed = false;
            String categoryIds = "";
            String seperator = "";
            long id;
            for (Category category : categories) {
                ContentValues categoryValues = new ContentValues();

                // With a null title, no _id is put into the values.
                if (category.getTitle() != null) {
                    categoryValues.put("_id", category.getTitle());
                }
                if (category.getThumbnailUrl() != null) {
                    categoryValues.put("epg_url", category.getThumbnailUrl());
                }

                try {
                    id = db.replace("category_tbl", null, categoryValues);
                    if (id > 0) {
                        changed = true;
                    }
                } catch (SQLException e) {
                    String[] selectionArgs = {category.getTitle()};

                    try {
                        id = db.update("category_tbl", categoryValues,
                               "_id = ?", selectionArgs);
                    } catch (SQLiteFullException e1) {
                        id = -1;
                        Log.w(LOG_TAG, "database or disk is full" + e1);
                    }
                }

                if (id == -1) {
                    Log.w(LOG_TAG, "Category update error on db: " + id);
                } else {
                    Log.v(LOG_TAG, "Category updated/inserted: " + category.getTitle());
                }

                // Builds the quoted id list for the delete. For example, News and Kid"s give
                // "News","Kid""s". A null title becomes the text "null".
                categoryIds += seperator + "\"" + String.valueOf(category.getTitle()).replace("\"", "\"\"") + "\"";
                seperator = ",";
            }

            int count = db.delete("category_tbl", "_id NOT IN (" +
                    categoryIds + ")", null);
            Log.d(LOG_TAG, "Deleted " + count + " categories.");

            // Released after the stale-category delete, so the next semaphore holder sees the
            // final table.
            writeSemaphore.release();

            return changed;
        }
    }

    /**
     * Return recorded records without reservations or recordings
     *
     * @return List<Program>
     */
    public List<Program> getRecordedRecordsSummary() {
        synchronized (this) {
            Log.d(LOG_TAG,"getRecordedRecordsSummary");
            String selection = "rec_high_status = ?";
            // Matches rows whose stored status text equals the RECORDED constant's string form,
            // oldest air date first.
            String[] selectionArgs = {String.valueOf(ProgramStatus.RECORDED)};
            List<Program> records = new ArrayList<Program>();
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor mCursor = db.query("program_tbl", programSelection, selection, selectionArgs, null, null, "air_date");
            if (mCursor != null) {
                mCursor.moveToFirst();
                for (;mCursor.isAfterLast() == false; mCursor.moveToNext()) {
                    Program program = populateProgram(mCursor);
                    if (program != null) {
                        records.add(program);
                    }
                }
                mCursor.close();
            }
            Log.w(LOG_TAG, "db.getRecordedRecordsSummary uses DB: "+ records.size());
            return records;
        }
    }

    public List<Program> getScheduledPrograms() {
        synchronized (this) {
            String selection = "rec_high_status = ? OR rec_high_status = ?";
            // Upcoming and in-progress recordings, ordered by air date ascending.
            String[] selectionArgs = {ProgramStatus.SCHEDULED.name(), ProgramStatus.RECORDING.name()};
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor mCursor = db.query("program_tbl", programSelection, selection, selectionArgs, null, null, "air_date");
            List<Program> records = new ArrayList<Program>();
            mCursor.moveToFirst();
            for (; mCursor.isAfterLast() == false; mCursor.moveToNext()) {
                records.add(populateProgram(mCursor));
            }
            mCursor.close();
            return records;
        }
    }

    public List<Program> getFavoriteRecordings() {
        synchronized (this) {
            String selection = "favorite = ? AND rec_high_status = ?";
            // Recorded programmes marked favorite, newest air date first.
            String[] selectionArgs = {"1", String.valueOf(ProgramStatus.RECORDED)};
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor mCursor = db.query("program_tbl", programSelection, selection, selectionArgs, null, null, "air_date DESC");
            List<Program> records = new ArrayList<Program>();
            mCursor.moveToFirst();
            for (; mCursor.isAfterLast() == false; mCursor.moveToNext()) {
                records.add(populateProgram(mCursor));
            }
            mCursor.close();
            return records;
        }
    }

    /**
     * Within one transaction, clears the recording flags and status on every programme that has a
     * status. The programme rows themselves stay.
     */
    public synchronized void clearRecordings() {
        Log.w(LOG_TAG, "clearRecordings!");
        writeSemaphore.acquireUninterruptibly();
        final SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("continous", 0);
        values.put("auto_delete", 0);
        values.put("favorite", 0);
        // putNull stores SQL NULL, so these rows stop matching "IS NOT NULL", and populateProgram
        // leaves their status unset.
        values.putNull("rec_high_status");
        int count = db.update("program_tbl", values, "rec_high_status IS NOT NULL", null);
        Log.v(LOG_TAG, "Cleared status from  " + count + " records.");
        db.setTransactionSuccessful();
        db.endTransaction();
        writeSemaphore.release();
    }

    /**
     * Get programs by ids if program is on air or in future
     * @param programIds list
     * @return list of upcoming or on air programs
     */
    public List<Program> getPrograms(List<String> programIds) {
        // A null or empty list returns an empty list without running a query. Otherwise the ids
        // are quoted the way getProgramGuideCursor quotes them, and the air-time filter runs in
        // Java through isOnAirOrFuture.
        synchronized (this) {
            List<Program> pl = new ArrayList<Program>();
            if (programIds != null && programIds.size() != 0) {
                List<String> escapedIds = new ArrayList<String>();
                for (String programId : programIds) {
                    escapedIds.add(String.valueOf(programId).replace("\"", "\"\""));
                }
                // For ids 12 and 34 this gives ("12","34").
                String idFilter = "(\"" + TextUtils.join("\",\"", escapedIds) + "\")";

                // getProgramsByIds uses the list only for its null check, because the condition
                // string already carries the ids.
                for (Program program : getProgramsByIds(programIds, "_id IN " + idFilter)) {
                    if (program.isOnAirOrFuture()) {
                        pl.add(program);
                    }
                }
            }

            return pl;
        }
    }

    /**
     * Delete old expired programs
     */
    public void cleanPrograms() {
        // Takes only writeSemaphore, so it waits for the other semaphore holders but not for
        // methods that only lock the monitor.
        writeSemaphore.acquireUninterruptibly();
        final SQLiteDatabase db = this.getWritableDatabase();
        // end_date is in milliseconds, and a programme with air_date 1,000,000 and duration 60 is
        // removed once the clock passes 1,060,000.
        int count = db.delete("program_tbl", "end_date < " + System.currentTimeMillis(), null);
        Log.v(LOG_TAG, "Removed old programs from DB. Count: " + count);
        writeSemaphore.release();
    }

    /**
     * Updates an existing programme row and never inserts one. When no row matches, the count is 0
     * and the error branch logs it.
     */
    public synchronized void updateRecording(Program program) {
        writeSemaphore.acquireUninterruptibly();
        final SQLiteDatabase db = this.getWritableDatabase();
        long count = db.update("program_tbl",
                getProgramValues(program),
                "_id = ?", new String[]{program.getId()}
        );
        if (count != -1 && count != 0) {
            Log.v(LOG_TAG, "Program update success: " + program.getTitle());
        } else {
            Log.w(LOG_TAG, "Program update error on db: " + count);
        }
        writeSemaphore.release();
    }

    public synchronized void clearRequestSentStatus() {
        writeSemaphore.acquireUninterruptibly();
        final SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        // The status name is concatenated into the selection as a single-quoted literal.
        String selection = "rec_high_status = '" + ProgramStatus.REQUEST_SENT.name() + "'";
        ContentValues values = new ContentValues();
        // Stores the text name of ProgramStatus.NULL instead of SQL NULL, which getProgramStatus
        // and populateProgram turn back into that constant through valueOf.
        values.put("rec_high_status", ProgramStatus.NULL.name());
        int count = db.update("program_tbl", values, selection, null);
        Log.v(LOG_TAG, "Cleared " + count + " REQUEST_SENT status programs to not recorded");

        db.setTransactionSuccessful();
        db.endTransaction();
        writeSemaphore.release();
    }

    /**
     * Replaces the whole product table in one transaction without taking the monitor or the
     * semaphore. The SparseArray is walked by index, and its keys are ignored.
     */
    public void updateProducts(SparseArray<VodProduct> products) {
        final SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        db.delete("product", null, null);

        for (int i = 0; i < products.size(); i++) {
            VodProduct product = products.valueAt(i);

            ContentValues values = new ContentValues();
            values.put("service_id", product.getServiceId());
            values.put("title", product.getTitle());
            values.put("product_type", product.getProductType());
            values.put("hybris_id", product.getHybrisId());
            values.put("visible", product.isVisible());
            values.put("user_authorized", product.isUserAuthorized());

            db.insert("product", null, values);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Rebuilds channel_product from scratch, one row per channel and product pair. For example,
     * key 5 mapped to [1, 2] inserts (5,1) and (5,2).
     */
    public void updateProductsMapping(SparseArray<List<Integer>> productsMapping) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        db.delete("channel_product", null, null);

        for (int i = 0; i < productsMapping.size(); i++) {
            int channelId = productsMapping.keyAt(i);

            for (Integer productId : productsMapping.valueAt(i)) {
                ContentValues values = new ContentValues();
                values.put("channel_id", channelId);
                values.put("product_id", productId);

                db.insert("channel_product", null, values);
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns only products that have a hybris_id set. The query has no ORDER BY.
     */
    public List<VodProduct> getProducts() {
        SQLiteDatabase db = this.getReadableDatabase();

        String selection = "hybris_id IS NOT NULL AND hybris_id != \"\"";
        Cursor cursor = db.query("product", vodProductSelection(), selection, null, null, null, null);
        cursor.moveToFirst();

        List<VodProduct> vodProducts = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            vodProducts.add(vodProductFromCursor(cursor));

            cursor.moveToNext();
        }

        cursor.close();
        return vodProducts;
    }

    /**
     * Works in two steps. It first reads the product ids mapped to the channel, then looks each
     * one up through getProduct, which matches it against service_id. A mapping with no matching
     * product adds null to the list.
     */
    public List<VodProduct> getProducts(int channelId) {
        List<VodProduct> vodProducts = new ArrayList<>();

        List<VodChannelProduct> vodChannelProducts = new ArrayList<VodChannelProduct>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = "channel_id = ?";
        String[] selectionArgs = {String.valueOf(channelId)};
        Cursor cursor = db.query("channel_product", new String[] {
                "channel_id",
                "product_id"
            }, selection, selectionArgs, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                VodChannelProduct vodChannelProduct = new VodChannelProduct();
                vodChannelProduct.setChannelId(cursor.getInt(0));
                vodChannelProduct.setProductId(cursor.getInt(1));
                vodChannelProducts.add(vodChannelProduct);
            } while (cursor.moveToNext());
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }

        for (VodChannelProduct vodChannelProduct: vodChannelProducts) {
            vodProducts.add(getProduct(vodChannelProduct.getProductId()));
        }

        return vodProducts;
    }

    /**
     * Marks every product and every channel as not authorized in one transaction. The null
     * selection makes each update apply to all rows.
     */
    public void setEverythingUnAuthorized() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        ContentValues values = new ContentValues();
        String selection = null;
        String[] selectionArgs = null;

        values.put("user_authorized", false);
        db.update("product", values, selection, selectionArgs);

        // The values are cleared so the channel update does not carry the product table's
        // user_authorized column.
        values.clear();
        values.put("is_user_authorized", false);
        db.update("channel_tbl", values, selection, selectionArgs);

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * dbCondition is used as the whole WHERE clause, and results are ordered by air_date. Each row
     * is mapped through populateProgram.
     */
    private List<Program> getProgramsByIds(List<String> programIds, String dbCondition) {
        synchronized (this) {
            List<Program> pl = new ArrayList<Program>();

            if (programIds == null) {
                return pl;
            }

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.query("program_tbl", programSelection, dbCondition, null, null, null, "air_date");
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Program p = populateProgram(cursor);
                    pl.add(p);
                    cursor.moveToNext();
                }
                cursor.close();
            }
            return pl;
        }
    }

    /**
     * Maps a Program to programme columns. end_date is derived as air_date plus the duration in
     * seconds times 1000. For example, 1,000,000 ms and 60 s give 1,060,000.
     */
    private static ContentValues getProgramValues(Program program) {
        ContentValues programValues = new ContentValues();
        programValues.put("_id", program.getId());
        programValues.put("uid", program.getUid());
        programValues.put("channel_id", program.getChannelId());
        programValues.put("title", program.getTitle());
        programValues.put("description", program.getDescription());
        programValues.put("duration", program.getDuration());
        programValues.put("air_date", program.getAirDate().getTime());
        programValues.put("end_date", program.getAirDate().getTime() + (program.getDuration()*1000));

        // The thumbnail is written only when it is non-empty, so an update keeps the stored
        // thumb_url otherwise.
        if(!TextUtils.isEmpty(program.getThumbnailURL())) {
            programValues.put("thumb_url", program.getThumbnailURL());
        }

        // The recording fields are written only when the Program has a status, so a status-less
        // Program leaves a row's stored recording state untouched on update.
        if (program.getStatusHigh() != null) {
            programValues.put("continous", program.isContinuousRecord() ? 1 : 0);
            programValues.put("auto_delete", program.isAutoDeleteRecord() ? 1 : 0);
            programValues.put("favorite", program.isFavorite() ? 1 : 0);
            programValues.put("playhead_position", program.getPlayheadPosition());
            if (program.getStatusHigh() != null) {
                programValues.put("rec_high_status", program.getStatusHigh().name());
            }
            // A recording id of 0 is not written, so the stored value stays as it was.
            if (program.getRecordingId() != 0) {
                programValues.put("recording_id", program.getRecordingId());
            }
        }
        // A retention time is stored only when it is positive.
        if (program.getRetentionTime() > 0) {
            programValues.put("retention_time", program.getRetentionTime());
        }
        return programValues;
    }

    /**
     * Finds a product by service_id and returns the first match, or null when none exists.
     */
    private VodProduct getProduct(int serviceId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = "service_id = ?";
        String[] selectionArgs = {String.valueOf(serviceId)};
        Cursor cursor = db.query("product", vodProductSelection(), selection, selectionArgs, null, null, null);

        cursor.moveToFirst();

        VodProduct vodProduct = null;
        if (!cursor.isAfterLast()) {
            vodProduct = vodProductFromCursor(cursor);
        }

        cursor.close();
        return vodProduct;
    }

    /**
     * Returns the channel's stream rows, or an empty list when there are none. The lock is taken
     * again inside calls that already hold it, which reentrancy allows.
     */
    private List<ChannelStream> getChannelStreams(int id) {
        List<ChannelStream> streams = new ArrayList<ChannelStream>();
        synchronized (this) {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cCursor = db.query("channel_stream", null, "channel_id= ?",new String[]{String.valueOf(id)},
                    null, null, null);
            if (cCursor.getCount() == 0) {
                cCursor.close();
                return streams;
            }
            cCursor.moveToFirst();
            while(!cCursor.isAfterLast()) {
                ChannelStream s = new ChannelStream();
                s.setBitrate(cCursor.getInt(cCursor.getColumnIndex("bitrate")));
                s.setChannelId(cCursor.getInt(cCursor.getColumnIndex("channel_id")));
                s.setProtocol(cCursor.getString(cCursor.getColumnIndex("protocol")));
                s.setServiceId(cCursor.getInt(cCursor.getColumnIndex("service_id")));
                s.setStreamType(cCursor.getString(cCursor.getColumnIndex("stream_type")));
                s.setStreamUrl(cCursor.getString(cCursor.getColumnIndex("stream_url")));
                s.setProtection(cCursor.getString(cCursor.getColumnIndex("protection")));
                streams.add(s);
                cCursor.moveToNext();
            }
            cCursor.close();
            return streams;
        }
    }

    /**
     * Builds a new array on each call. It lists the columns that vodProductFromCursor reads by
     * name.
     */
    private static String[] vodProductSelection () {
        return new String[] {
            "_id",
            "service_id",
            "title",
            "product_type",
            "hybris_id",
            "visible",
            "user_authorized"
        };
    }

    /**
     * Reads the cursor's current row. The visible and user_authorized integers become booleans
     * through "!= 0".
     */
    private static VodProduct vodProductFromCursor (Cursor cursor) {
        VodProduct vodProduct = new VodProduct();

        vodProduct.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        vodProduct.setServiceId(cursor.getInt(cursor.getColumnIndex("service_id")));
        vodProduct.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        vodProduct.setProductType(cursor.getString(cursor.getColumnIndex("product_type")));
        vodProduct.setHybrisId(cursor.getString(cursor.getColumnIndex("hybris_id")));
        vodProduct.setVisible(cursor.getInt(cursor.getColumnIndex("visible")) != 0);
        vodProduct.setUserAuthorized(cursor.getInt(cursor.getColumnIndex("user_authorized")) != 0);

        return vodProduct;
    }

}
