/*
 * Describes one program from a program list, with its start time as a Date and its duration as an
 * int.
 */
package com.valtavo.matkatv.service.model.response.json;

import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.List;

public class CategoryProgramsItem
{
    @Expose
    public String title;

    @Expose
    public List<String> categories;

    @Expose
    public String subCategory;

    @Expose
    public String category;

    @Expose
    public Date startTime;

    @Expose
    public int duration;

    @Expose
    public String description;

    @Expose
    public String thumbnailUrl;

    @Expose
    public int channelId;

    @Expose
    public String programUid;

    /**
     * recordable is kept as a string rather than a boolean, so callers must compare its text.
     */
    @Expose
    public String recordable;
}
