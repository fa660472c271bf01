/*
 * Describes one channel with its rank, title, thumbnail and flags, and nests its categories and
 * the live and recording service descriptions read from the same JSON object.
 */
package com.valtavo.matkatv.service.model;

import com.google.gson.annotations.Expose;

public class ChannelItem
{
    @Expose
    public int id;

    @Expose
    public int rank;

    @Expose
    public String title;

    @Expose
    public String thumbnailUrl;

    @Expose
    public boolean isUserAuthorized;

    @Expose
    public boolean favorite;

    @Expose
    public CategoryItem[] categories;

    @Expose
    public LiveServices liveService;

    @Expose
    public RecordingService recordingService;

}
