/*
 * Returns one recording group under the key recordingGroup, with a ResultSet of paging counts
 * beside it.
 */
package com.valtavo.matkatv.service.model.response;

import com.valtavo.matkatv.service.model.response.json.RecordingGroup;
import com.valtavo.matkatv.service.model.response.json.ResultSet;
import com.google.gson.annotations.SerializedName;

public class RecordingsFromGroupResponse {

    @SerializedName("resultSet")
    public ResultSet resultSet;

    @SerializedName("recordingGroup")
    public RecordingGroup recordingGroup;

}
