/*
 * Carries one video-on-demand program to code that reads it through the VodProgram interface,
 * while whatever parses the program fills it through setters that the interface does not declare.
 * No getter derives, checks or converts anything, so each returns exactly what its setter last
 * stored. Reference values such as the season list and the two dates are kept as the very objects
 * passed in, so the caller and every reader share them.
 */
package com.valtavo.matkatv.cmore.model;

import java.util.Date;
import java.util.List;

/**
 * Mutable holder filled through setters, like CMoreVodSeason. A field that is never set stays null,
 * 0 or false; the video URL is never set.
 */
public class CMoreVodProgram implements VodProgram {

    private String id;
    private String title;
    private String description;
    private String subtitle;
    private String thumbnailUrl;
    private String videoUrl;
    /**
     * Held by reference: setSeasons keeps the caller's list, so adding to or clearing that list
     * later changes what getSeasons returns.
     */
    private List<VodSeason> seasons;
    /**
     * No unit is applied here; readers get back the number exactly as the setter received it.
     */
    private long duration;
    /**
     * 0 stands for an unknown year, because nothing writes this field except setYear.
     */
    private int year;
    private String type;
    private String rating;
    private boolean children;
    private boolean instantPlayback;
    private VodProgramLanguage language;
    /**
     * Both dates are mutable java.util.Date objects shared with the caller, so changing one after
     * setStartTime or setEndTime also changes the stored time.
     */
    private Date startTime;
    private Date endTime;
    private long licenseId;
    private boolean playbackAllowed;
    private String director;
    private String actors;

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
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    /**
     * Readers that need a playable address must get it elsewhere, because for every object of this
     * class this getter returns null.
     */
    @Override
    public String getVideoUrl() {
        return videoUrl;
    }

    @Override
    public List<VodSeason> getSeasons() {
        return seasons;
    }

    /**
     * Neither copies nor checks the list; passing null makes getSeasons return null again.
     */
    public void setSeasons(List<VodSeason> seasons) {
        this.seasons = seasons;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    @Override
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    @Override
    public boolean isChildren() {
        return children;
    }

    public void setChildren(boolean children) {
        this.children = children;
    }

    @Override
    public boolean isInstantPlayback() {
        return instantPlayback;
    }

    public void setInstantPlayback(boolean instantPlayback) {
        this.instantPlayback = instantPlayback;
    }

    @Override
    public VodProgramLanguage getLanguage() {
        return language;
    }

    public void setLanguage(VodProgramLanguage language) {
        this.language = language;
    }

    @Override
    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    @Override
    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    @Override
    public long getLicenseId() {
        return licenseId;
    }

    public void setLicenseId(long licenseId) {
        this.licenseId = licenseId;
    }

    @Override
    public boolean isPlaybackAllowed() {
        return playbackAllowed;
    }

    public void setPlaybackAllowed(boolean playbackAllowed) {
        this.playbackAllowed = playbackAllowed;
    }

    @Override
    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    @Override
    public String getActors() {
        return actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }
}
