/*
 * Holds one playable video in the app's own model, filled from one of two parsed API shapes: a
 * catalogue video record or a stream record. Both builders get the thumbnail through
 * RuutuUtil.getImageUrl and turn the record's rights into a PremiumPackage, which isPremiumVideo
 * then reads. Fields that a builder does not set keep Java defaults, which are null for objects
 * and 0 for numbers. compareTo sorts videos by episode number, lowest first.
 */
package com.valtavo.matkatv.ruutu.model;

import android.support.annotation.NonNull;

import com.valtavo.matkatv.ruutu.model.domain.VideoStreamDomain;
import com.valtavo.matkatv.ruutu.model.domain.VideosDomain;
import com.valtavo.matkatv.util.RuutuUtil;

import java.util.Date;

public class RuutuVideo implements Comparable<RuutuVideo> {
    private int id;
    private String uuid;
    private String title;
    private String episodeName;
    private String description;
    private String ruutuUrl;
    private String filename;
    private String thumbnailUrl;
    private Date airtime;
    private String durationFormatted;
    /**
     * Copied from the record's runtime next to its ready-made formatted text; the two are not
     * derived from each other here.
     */
    private int durationInSeconds;
    private String agelimitText;
    private int season;
    private int episode;
    private PremiumPackage premiumPackage;
    /**
     * Set only by convertFromVideoStreamDomainModel from the stream's ready-video id, and 0 when
     * that id is missing or not numeric.
     */
    private int liveVideoId;

    public RuutuVideo() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRuutuUrl() {
        return ruutuUrl;
    }

    public void setRuutuUrl(String ruutuUrl) {
        this.ruutuUrl = ruutuUrl;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getAirtime() {
        return airtime;
    }

    public void setAirtime(Date airtime) {
        this.airtime = airtime;
    }

    public String getAgelimitText() {
        return agelimitText;
    }

    public void setAgelimitText(String agelimitText) {
        this.agelimitText = agelimitText;
    }

    public String getEpisodeName() {
        return episodeName;
    }

    public void setEpisodeName(String episodeName) {
        this.episodeName = episodeName;
    }

    public int getEpisode() {
        return episode;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }

    public int getSeason() {
        return season;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public int getDurationInSeconds() {
        return durationInSeconds;
    }

    public void setDurationInSeconds(int durationInSeconds) {
        this.durationInSeconds = durationInSeconds;
    }

    public String getDurationFormatted() {
        return durationFormatted;
    }

    public void setDurationFormatted(String durationFormatted) {
        this.durationFormatted = durationFormatted;
    }

    public PremiumPackage getPremiumPackage() {
        return premiumPackage;
    }

    public void setPremiumPackage(PremiumPackage premiumPackage) {
        this.premiumPackage = premiumPackage;
    }

    /**
     * Ascending by episode only: episode 2 sorts before episode 5, and videos from different
     * seasons with the same episode number compare as equal.
     */
    @Override
    public int compareTo(@NonNull RuutuVideo ruutuVideo) {
        return Integer.valueOf(episode).compareTo(Integer.valueOf(ruutuVideo.getEpisode()));
    }

    /**
     * True only for Entertainment or Pro. Free, any other constant, and null, which is the value
     * when no builder set a package, all count as not premium.
     */
    public boolean isPremiumVideo() {
        return premiumPackage == PremiumPackage.Entertainment || premiumPackage == PremiumPackage.Pro;
    }

    public int getLiveVideoId() {
        return liveVideoId;
    }

    public void setLiveVideoId(int liveVideoId) {
        this.liveVideoId = liveVideoId;
    }

    /**
     * Reads the record's public fields directly and expects item.media to be present for the
     * thumbnail lookup. The premium package depends on both the online-rights list and the premium
     * flag. Live video id stays 0 on this path.
     */
    public static RuutuVideo convertFromDomainModel(VideosDomain item) {
        RuutuVideo ruutuVideo = new RuutuVideo();

        ruutuVideo.setId(item.id);
        ruutuVideo.setTitle(item.name);
        ruutuVideo.setThumbnailUrl(RuutuUtil.getImageUrl(item.media.getImages()));
        ruutuVideo.setDescription(item.description);
        ruutuVideo.setSeason(item.season);
        ruutuVideo.setEpisodeName(item.episodeName);
        ruutuVideo.setEpisode(item.episode);
        ruutuVideo.setAirtime(item.airtime);
        ruutuVideo.setDurationInSeconds(item.runtime);
        ruutuVideo.setDurationFormatted(item.runtimeFormatted);
        ruutuVideo.setRuutuUrl(item.ruutuUrl);
        ruutuVideo.setPremiumPackage(RuutuUtil.onlineRightsToPremiumPackage(item.onlineRights, item.premium));

        return ruutuVideo;
    }

    /**
     * Stream records give no season, episode, duration, formatted duration or URL, so those stay 0
     * or null in the result.
     */
    public static RuutuVideo convertFromVideoStreamDomainModel(VideoStreamDomain item) {
        RuutuVideo ruutuVideo = new RuutuVideo();

        ruutuVideo.setId(item.getId());
        ruutuVideo.setTitle(item.getTitle());
        ruutuVideo.setThumbnailUrl(RuutuUtil.getImageUrl(item.getImages()));
        ruutuVideo.setDescription(item.getDescription());
        ruutuVideo.setAirtime(item.getContentStart());
        // Integer.parseInt throws NumberFormatException for null as well as for non-numeric text,
        // so both cases fall back to 0. For example "12345" becomes 12345 and "abc" becomes 0, and
        // the conversion still completes.
        int videoId = 0;
        try {
            videoId = Integer.parseInt(item.getReadyVideoId());
        } catch(NumberFormatException nfe) {
            videoId = 0;
        }
        ruutuVideo.setLiveVideoId(videoId);

        // The default is Free. Only the first online-rights entry's product is consulted, so later
        // entries never change the result, and an empty or absent list keeps Free.
        PremiumPackage premiumPackage = PremiumPackage.Free;
        if (item.onlineRights != null && item.onlineRights.size() > 0) {
            premiumPackage = RuutuUtil.productToPremiumPackage(item.onlineRights.get(0).product);
        }
        ruutuVideo.setPremiumPackage(premiumPackage);

        return ruutuVideo;
    }
}
