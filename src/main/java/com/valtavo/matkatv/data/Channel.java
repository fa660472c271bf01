/*
 * Holds one channel's settings and its streams in memory. Only the id is fixed at construction;
 * every other field is set afterwards, and the streams may be replaced as a whole list or added
 * one at a time.
 */
package com.valtavo.matkatv.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A TV channel as parsed from the channel list and stored in channel_tbl. The streams list is
 * never null. A channel counts as selected until the user hides it.
 */
public class Channel {

    private final int id;
    private String name;
    private String iconUrl;
    private boolean playable;
    private boolean isUserAuthorized;
    private int rank;
    private boolean favorite;
    private boolean commercial;
    private boolean recordingCommercial;
    /**
     * SelectChannelsDialog flips this flag in place on objects loaded from the database, and only
     * its OK button writes the flag back.
     */
    private boolean selected = true;
    /**
     * Starts as an empty list so that getStreams, addChannelStream and toString can use it without
     * a null check.
     */
    private List<ChannelStream> streams = new ArrayList<>();

    public Channel(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean isPlayable() {
        return playable;
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    public boolean isUserAuthorized() {
        return isUserAuthorized;
    }

    public void setIsUserAuthorized(boolean isUserAuthorized) {
        this.isUserAuthorized = isUserAuthorized;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isCommercial() {
        return commercial;
    }

    public void setCommercial(boolean commercial) {
        this.commercial = commercial;
    }

    public boolean isRecordingCommercial() {
        return recordingCommercial;
    }

    public void setRecordingCommercial(boolean recordingCommercial) {
        this.recordingCommercial = recordingCommercial;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Returns the live list, not a copy, so changes the caller makes show up in this channel.
     */
    public List<ChannelStream> getStreams() {
        return streams;
    }

    /**
     * Keeps the given list itself, so later addChannelStream calls also land in the caller's list;
     * null becomes a new empty list so the field stays non-null.
     */
    public void setChannelStream(List<ChannelStream> streams) {
        this.streams = streams != null ? streams : new ArrayList<>();
    }

    /**
     * Appends to whichever list is current and does not check for duplicates, so a stream added
     * twice is listed twice.
     */
    public void addChannelStream(ChannelStream stream) {
        streams.add(stream);
    }

    @Override
    public String toString() {
        return "Channel{id=" + id + ", name=" + name + ", streams=" + streams.size() + "}";
    }
}
