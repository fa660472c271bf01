/*
 * Program list with a publication date and a language. Its programs are CategoryProgramsItem
 * entries whose start times are Dates.
 */
package com.valtavo.matkatv.service.model.response.json;

import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.List;

public class ProgramList
{
    @Expose
    public List<CategoryProgramsItem> programs;

    @Expose
    public Date pubDate;

    @Expose
    public String language;

    @Expose
    public String description;
}
