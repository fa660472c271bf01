/*
 * Builds a Program from one JSON object of a program listing. Required keys (channelId, title,
 * startTime, duration, description) are read with getters that throw JSONException when they are
 * absent. Optional keys are checked with has() first, so their setters are simply skipped. The
 * recording status is taken from the first element of a "recordings" array.
 */
package com.valtavo.matkatv.util;

import com.valtavo.matkatv.data.Program;
import com.valtavo.matkatv.data.ProgramStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    private static final String LOG_TAG = JsonUtil.class.getSimpleName();

    public static Program parseProgram(JSONObject object) throws JSONException {
        Program program = new Program();
        program.setChannelId(object.getInt("channelId"));
        program.setTitle(object.getString("title"));
        if (object.has("programUID")) {
            program.setUid(object.getString("programUID"));
        }
        // When both spellings of the uid key are present, this later check wins and the
        // "programUid" value overwrites "programUID".
        if (object.has("programUid")) {
            program.setUid(object.getString("programUid"));
        }
        program.setAirDate(object.getString("startTime"));
        program.setDuration(object.getInt("duration"));
        // Without a playbackDuration key, the playhead position is set explicitly to 0 rather than
        // left unset.
        if (object.has("playbackDuration")) {
            program.setPlayheadPosition(object.getInt("playbackDuration"));
        } else {
            program.setPlayheadPosition(0);
        }
        program.setDescription(object.getString("description"));
        if (object.has("favorite")) {
            program.setFavorite(object.getBoolean("favorite"));
        }
        if (object.has("continuous")) {
            program.setContinuousRecord(object.getBoolean("continuous"));
        }
        if (object.has("autoDelete")) {
            program.setAutoDeleteRecord(object.getBoolean("autoDelete"));
        }
        if (object.has("thumbnailUrl")) {
            program.setThumbnailURL(object.getString("thumbnailUrl"));
        }

        // Only the first recording counts, and its status text must exactly match a ProgramStatus
        // constant name, otherwise valueOf throws IllegalArgumentException. An empty array means
        // SCHEDULED, while a missing array or a first recording without "status" leaves the status
        // untouched.
        if (object.has("recordings")) {
            JSONArray recordings = object.getJSONArray("recordings");
            if (recordings.length() > 0) {
                JSONObject recording = recordings.getJSONObject(0);
                if (recording != null && recording.has("status"))
                    program.setStatusHigh(ProgramStatus.valueOf(recording.getString("status")));
            } else {
                program.setStatusHigh(ProgramStatus.SCHEDULED);
            }

        }
        return program;
    }
}
