/*
 * Mutable season holder behind VodSeason: callers fill it through setters and read it through the
 * interface getters. The episode list is kept by reference, so later changes to the caller's list
 * show through getEpisodes.
 */
package com.valtavo.matkatv.cmore.model;

import java.util.List;

public class CMoreVodSeason implements VodSeason {

    /**
     * Nothing in this class assigns this value; a season whose number is never set reads 0.
     */
    public static final int NO_SEASON_NUMBER = -1;

    private String id;
    private int seasonNumber;
    private String seasonTitle;
    private List<VodEpisode> episodes;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int getSeasonNumber() {
        return seasonNumber;
    }

    public void setSeasonNumber(int seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    @Override
    public String getSeasonTitle() {
        return seasonTitle;
    }

    public void setSeasonTitle(String seasonTitle) {
        this.seasonTitle = seasonTitle;
    }

    @Override
    public List<VodEpisode> getEpisodes() {
        return episodes;
    }

    public void setEpisodes(List<VodEpisode> episodes) {
        this.episodes = episodes;
    }

}
