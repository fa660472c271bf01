package com.valtavo.matkatv.service.model.response.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A recording group: type "Group" is a folder of programs (a series), any other type a single
 * recording. The group lists carry its lead program; the call for one group carries its programs.
 */
public class RecordingGroup {

    @SerializedName("id")
    public int id;

    @SerializedName("type")
    public String type;

    @SerializedName("title")
    public String title;

    @SerializedName("program")
    public ProgramItem program;

    @SerializedName("programs")
    public List<ProgramItem> programs = new ArrayList<>();
}
