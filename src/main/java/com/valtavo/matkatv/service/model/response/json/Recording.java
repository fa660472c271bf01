/*
 * One recording, with its id taken from recording_id, a status text, a recorded duration kept as a
 * string, and its stream.
 */
package com.valtavo.matkatv.service.model.response.json;

import com.google.gson.annotations.SerializedName;

public class Recording {

    @SerializedName("recording_id")
    public String recordingId;

    @SerializedName("status")
    public String status;

    @SerializedName("recordedDuration")
    public String recordedDuration;

    @SerializedName("stream")
    public Stream stream;
}
