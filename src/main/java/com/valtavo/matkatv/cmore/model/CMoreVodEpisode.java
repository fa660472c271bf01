/*
 * Carries one C More episode behind the VodEpisode interface: text and image for its card, its
 * length, whether it may be played, its availability window, a licence id, and its season and
 * episode numbers. Each getter returns exactly what the matching setter last stored, with no
 * checks or conversion.
 */
package com.valtavo.matkatv.cmore.model;

import java.util.Date;

/**
 * Mutable holder filled through setters, like CMoreVodSeason. A field that is never set stays null,
 * or 0 for the numbers.
 */
public class CMoreVodEpisode implements VodEpisode {

    private String id;
    private String title;
    private String subtitle;
    private String thumbnailUrl;
    private String description;
    /**
     * No unit is applied here; the value passes through as given.
     */
    private long duration;
    /**
     * Starts false, so an episode whose setter is never called reads as not playable.
     */
    private boolean playbackAllowed;
    /**
     * startTime and expirationTime keep the Date objects passed to their setters, not copies, so
     * changing such a Date later also changes this episode.
     */
    private Date startTime;
    private Date expirationTime;
    /**
     * licenseId, episodeNumber and seasonNumber all start at 0, so a 0 cannot be told apart from a
     * value that was never set.
     */
    private long licenseId;
    private int episodeNumber;
    private int seasonNumber;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public boolean isPlaybackAllowed() {
        return playbackAllowed;
    }

    public void setPlaybackAllowed(boolean playbackAllowed) {
        this.playbackAllowed = playbackAllowed;
    }

    @Override
    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    @Override
    public Date getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(Date expirationTime) {
        this.expirationTime = expirationTime;
    }

    @Override
    public long getLicenseId() {
        return licenseId;
    }

    public void setLicenseId(long licenseId) {
        this.licenseId = licenseId;
    }

    @Override
    public int getEpisodeNumber() {
        return episodeNumber;
    }

    public void setEpisodeNumber(int episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    @Override
    public int getSeasonNumber() {
        return seasonNumber;
    }

    public void setSeasonNumber(int seasonNumber) {
        this.seasonNumber = seasonNumber;
    }
}
