/*
 * Builds the display model of one broadcast of a channel's day. createFrom copies the name, times
 * and video id from the parsed broadcast and picks a thumbnail from its media's images through
 * RuutuUtil. isPlayable then decides from that video id alone.
 */
package com.valtavo.matkatv.ruutu.model;

import com.valtavo.matkatv.ruutu.model.domain.BroadcastDomain;
import com.valtavo.matkatv.util.RuutuUtil;

import java.util.Date;

/**
 * One broadcast of a channel's day. liveVideoId is the video that plays it; 0 means none.
 */
public class RuutuBroadcast {
    private String title;
    private String thumbnailUrl;
    private Date startTime;
    private Date endTime;
    private int liveVideoId;

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public int getLiveVideoId() {
        return liveVideoId;
    }

    /**
     * As for RuutuProgram, id 0 is not playable.
     */
    public boolean isPlayable() {
        // Negative ids are not playable either.
        return liveVideoId > 0;
    }

    public static RuutuBroadcast createFrom(BroadcastDomain domain) {
        RuutuBroadcast broadcast = new RuutuBroadcast();
        broadcast.title = domain.name;
        // A broadcast without media gets an empty thumbnail URL and RuutuUtil is not called.
        broadcast.thumbnailUrl = domain.media != null ? RuutuUtil.getImageUrl(domain.media.getImages()) : "";
        broadcast.startTime = domain.starttime;
        broadcast.endTime = domain.endtime;
        broadcast.liveVideoId = domain.video;
        return broadcast;
    }
}
