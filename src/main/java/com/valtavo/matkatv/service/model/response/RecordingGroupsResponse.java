/*
 * Paged list of recording groups. resultSet gives the total items, page size, current page, page
 * count and offset, and recordingGroups holds the groups on that page.
 */
package com.valtavo.matkatv.service.model.response;

import com.valtavo.matkatv.service.model.response.json.RecordingGroup;
import com.valtavo.matkatv.service.model.response.json.ResultSet;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecordingGroupsResponse {

    @SerializedName("resultSet")
    public ResultSet resultSet;

    @SerializedName("recordingGroups")
    public List<RecordingGroup> recordingGroups;
}
