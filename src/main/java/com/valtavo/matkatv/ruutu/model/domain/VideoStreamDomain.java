/*
 * Holds one parsed live stream behind getters, except onlineRights, a public field with no getter
 * that callers read directly.
 */
package com.valtavo.matkatv.ruutu.model.domain;

import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.List;

/**
 * One live stream. readyVideoId is the id of the video that plays it, as text.
 */
public class VideoStreamDomain {
    private int id;
    private String title;
    private String description;
    private List<BaseImageDomain> images;
    private Date contentStart;
    /**
     * Text, so a caller needing the numeric video id must parse it and handle null or non-numeric
     * values.
     */
    private String readyVideoId;
    @Expose public List<OnlineRightsDomain> onlineRights;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<BaseImageDomain> getImages() {
        return images;
    }

    public Date getContentStart() {
        return contentStart;
    }

    public String getReadyVideoId() {
        return readyVideoId;
    }
}
