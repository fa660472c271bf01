/*
 * Represents one broadcast program, built from three kinds of service response by the static
 * converters. Identity rests on channel and air time: equals and hashCode use only channelId and
 * airDate, while compareTo orders programs newest first. Setters normalise input on the way in by
 * trimming text, falling back to the epoch for unparsable date strings and copying uid into id.
 * Recording state lives in statusHigh, and getStatus maps an unset value to ProgramStatus.NULL.
 */
package com.valtavo.matkatv.data;

import com.valtavo.matkatv.service.model.response.json.CategoryProgramsItem;
import com.valtavo.matkatv.service.model.response.json.EpgChannel;
import com.valtavo.matkatv.service.model.response.json.EpgProgram;
import com.valtavo.matkatv.service.model.response.json.ProgramItem;
import com.valtavo.matkatv.service.model.response.json.Recording;
import com.valtavo.matkatv.util.Util;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Program implements Comparable<Program>, Serializable {
    private static final String LOG_TAG = "Program";

    private int channelId;

    private String title;

    private String description;

    private Date airDate;

    private int durationInSeconds;

    private boolean favorite;

    private String thumbnailURL;

    private String id;

    private String uid;

    private boolean markedForDeletion= false;

    private ProgramStatus statusHigh;


    private int playheadPosition;

    private boolean continuousRecord;

    private boolean autoDeleteRecord;

    private int recordingId;

    private int retentionTime;

    /**
     * Expects a day name, day, month name, year, 24-hour time and numeric zone offset;
     * Locale.ENGLISH keeps English names accepted whatever the device locale.
     */
    private SimpleDateFormat RFC822_DATE_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

    public Program() {}

    /**
     * Copies field values from another program and shares its Date and status references;
     * markedForDeletion and retentionTime are not copied and keep their defaults, false and 0.
     */
    public Program(Program program) {
        airDate = program.getAirDate();
        channelId = program.getChannelId();
        continuousRecord = program.isContinuousRecord();
        autoDeleteRecord = program.isAutoDeleteRecord();
        description = program.getDescription();
        durationInSeconds = program.getDuration();
        playheadPosition = program.getPlayheadPosition();
        id = program.getId();
        statusHigh = program.getStatusHigh();
        thumbnailURL = program.getThumbnailURL();
        title = program.getTitle();
        uid = program.getUid();
        favorite = program.isFavorite();
        recordingId = program.getRecordingId();
    }

    /**
     * Sorts newest first by comparing the other program's date to this one's, which reverses
     * natural Date order. If this airs at 20:00 and another at 18:00, the result is negative, so
     * this sorts ahead. A null other sorts before this, and an other with no air date counts as
     * equal.
     */
    @Override
    public int compareTo(Program another) {
        if (another == null) {
            return 1;
        }

        if (another.getAirDate() == null) {
            return 0;
        }

        return another.getAirDate().compareTo(this.airDate);
    }


    /**
     * Two programs are equal when they share channelId and airDate, whatever their ids or titles;
     * hashCode uses the same two fields, so equal programs hash alike in sets and maps.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Program) {
            Program p = (Program) obj;

            return channelId == p.getChannelId() && airDate.equals(p.getAirDate());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + channelId;
        result = 31 * result + airDate.hashCode();

        return result;
    }

    @Override
    public String toString() {
        return "Program{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                '}';
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isMarkedForDeletion() {
        return markedForDeletion;
    }

    public void setMarkedForDeletion(boolean markedForDeletion) {
        this.markedForDeletion = markedForDeletion;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title.trim();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        // A null description becomes an empty string; any other text is trimmed.
        this.description = description != null ? description.trim() : "";
    }

    public Date getAirDate() {
        return airDate;
    }

    public void setAirDate(Date airDate) {
        this.airDate = airDate;

    }

    /**
     * True while the time elapsed since the start is below the duration. A start ten minutes ago
     * with a 1800-second duration gives 600000 ms < 1800000 ms, so true; a future start gives a
     * negative elapsed time and is also true.
     */
    public boolean isOnAirOrFuture() {
        long aired = System.currentTimeMillis() - airDate.getTime();
        return aired < TimeUnit.SECONDS.toMillis(this.durationInSeconds);
    }


    /**
     * Any parse failure, including the runtime exceptions caught below, stores the epoch (new
     * Date(0)) rather than keeping the previous value.
     */
    public void setAirDate(String airDateString) {
        Date result = new Date(0);
        try {
            setAirDate(RFC822_DATE_FORMAT.parse(airDateString.trim()));
        } catch (ParseException pe) {

            setAirDate(result);
        } catch (ArrayIndexOutOfBoundsException ae) {

            setAirDate(result);
        } catch (NumberFormatException ne) {
            setAirDate(result);
        }
    }

    public int getDuration() {
        return durationInSeconds;
    }

    public int getPlayheadPosition() {
        return playheadPosition;
    }

    public void setPlayheadPosition(int position) {
        playheadPosition = position;
    }

    public String getDurationFormatted() {
        // Shows hours and minutes only: 5400 seconds gives 1:30, and 59 seconds gives 0:00 because
        // leftover seconds are dropped.
        return String.format("%d:%02d", durationInSeconds / 3600, (durationInSeconds / 60) % 60);
    }

    public void setDuration(int duration) {
        durationInSeconds = duration;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }


    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }


    public String getUid() {
        return uid;
    }

    /**
     * A non-null uid also overwrites id, so converters that call setUid get id filled without a
     * separate setId; a null uid leaves id as it was.
     */
    public void setUid(String uid) {
        this.uid = uid;
        if (uid != null) {
            setId(uid);
        }
    }

    public boolean isContinuousRecord() {
        return continuousRecord;
    }

    public void setContinuousRecord(boolean continuousRecord) {
        this.continuousRecord = continuousRecord;
    }

    public boolean isAutoDeleteRecord() {
        return autoDeleteRecord;
    }

    public void setAutoDeleteRecord(boolean autoDeleteRecord) {
        this.autoDeleteRecord = autoDeleteRecord;
    }

    public ProgramStatus getStatusHigh() {
        return statusHigh;
    }

    public void setStatusHigh(ProgramStatus statusHigh) {
        this.statusHigh = statusHigh;
    }

    /**
     * Never returns null: an unset statusHigh is reported as ProgramStatus.NULL.
     */
    public ProgramStatus getStatus() {
        if (statusHigh == null) {
            return ProgramStatus.NULL;
        } else {
            return statusHigh;
        }
    }

    /**
     * Clears the continuous-recording flag and sets the status to NULL; recordingId and
     * autoDeleteRecord stay unchanged.
     */
    public void resetRecordingStatus() {
        setContinuousRecord(false);
        setStatusHigh(ProgramStatus.NULL);
    }

    public int getRecordingId() {
        return recordingId;
    }

    public void setRecordingId(int recordingId) {
        this.recordingId = recordingId;
    }

    public int getRetentionTime() {
        return retentionTime;
    }

    public void setRetentionTime(int retentionTime) {
        this.retentionTime = retentionTime;
    }

    /**
     * Fills only identity, text, timing and thumbnail fields; no status is set, so getStatus on
     * the result returns ProgramStatus.NULL.
     */
    public static Program convertFromCategoryProgram(CategoryProgramsItem categoryProgramsItem) {
        Program program = new Program();

        program.setChannelId(categoryProgramsItem.channelId);
        program.setTitle(categoryProgramsItem.title);
        program.setUid(categoryProgramsItem.programUid);
        program.setAirDate(categoryProgramsItem.startTime);
        program.setDescription(categoryProgramsItem.description);
        program.setDuration(categoryProgramsItem.duration);
        program.setThumbnailURL(categoryProgramsItem.thumbnailUrl);

        return program;
    }

    public static Program convertFrom(ProgramItem programItem) {
        Program program = new Program();

        program.setUid(programItem.programUid);
        program.setTitle(programItem.title);
        program.setChannelId(programItem.channelInfo.channelId);
        program.setAirDate(Util.unixTimeToDate(programItem.startTime));
        program.setDescription(programItem.description);
        program.setDuration(programItem.duration);
        program.setPlayheadPosition(programItem.playbackDuration);
        program.setFavorite(programItem.favorite);
        program.setContinuousRecord(programItem.continuous);
        program.setAutoDeleteRecord(programItem.autoDelete);
        program.setThumbnailURL(programItem.thumbnailUrl);
        program.setRetentionTime(programItem.retentionTime);

        // The recordings list is sorted in place by ascending stream bitrate, and the
        // lowest-bitrate entry supplies the status and recording id; bitrates 800 and 3000 pick
        // the 800 entry. ProgramStatus.valueOf throws IllegalArgumentException for a status with
        // no matching constant, and parseInt throws NumberFormatException for a non-numeric id.
        if (programItem.recordings.size() > 0) {
            Collections.sort(programItem.recordings, (lhs, rhs) -> Integer.compare(lhs.stream.bitrate, rhs.stream.bitrate));
            Recording recording = programItem.recordings.get(0);
            if (recording != null && recording.status != null) {
                program.setStatusHigh(ProgramStatus.valueOf(recording.status));
                program.setRecordingId(Integer.parseInt(recording.recordingId));
            }
        } else {
            // An item with no recordings at all is treated as SCHEDULED.
            program.setStatusHigh(ProgramStatus.SCHEDULED);
        }

        return program;
    }

    public static Program convertFrom(EpgChannel epgChannel, EpgProgram epgProgram) {
        Program program = new Program();

        // The EPG channel id arrives as a string and must be numeric, or parseInt throws
        // NumberFormatException.
        program.setChannelId(Integer.parseInt(epgChannel.id));
        program.setUid(epgProgram.programUId);
        program.setTitle(epgProgram.title);
        // startTime is in seconds; multiplying by 1000L in long arithmetic gives milliseconds, so
        // 1000 becomes 1000000.
        program.setAirDate(new Date(epgProgram.startTime * 1000L));
        program.setDescription(epgProgram.description);
        program.setDuration(epgProgram.duration);
        if(epgProgram.thumbnails.size() > 0) {
            // Picks the middle thumbnail by integer division: four entries give index 2 and three
            // give index 1; with none, the thumbnail URL stays null.
            int medium = epgProgram.thumbnails.size() / 2;
            program.setThumbnailURL(epgProgram.thumbnails.get(medium).url);
        }

        return program;
    }
}
