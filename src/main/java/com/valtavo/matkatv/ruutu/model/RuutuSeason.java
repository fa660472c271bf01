/*
 * Holds one season of a series in the app's own model, built either from a parsed season record
 * plus its episodes or from a bare list of episodes with no season data. Both static builders
 * create a blank instance and fill every field through the setters, so callers get a fully set
 * object from either path. compareTo lets a list of seasons be sorted with the highest season
 * number first.
 */
package com.valtavo.matkatv.ruutu.model;

import android.support.annotation.NonNull;

import com.valtavo.matkatv.ruutu.model.domain.SeasonDomain;

import java.util.List;

public class RuutuSeason implements Comparable<RuutuSeason> {
    private int id;
    private String title;
    private String description;
    private long seriesId;
    private int number;
    private String imageUrl;
    private List<RuutuVideo> episodes;

    public RuutuSeason() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(long seriesId) {
        this.seriesId = seriesId;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<RuutuVideo> getEpisodes() {
        return episodes;
    }

    public void setEpisodes(List<RuutuVideo> episodes) {
        this.episodes = episodes;
    }

    /**
     * Swapping the operands reverses natural order: for seasons numbered 1 and 3, the one numbered
     * 3 sorts first, and equal numbers compare as 0.
     */
    @Override
    public int compareTo(@NonNull RuutuSeason o) {
        // Descending by season number
        return Integer.valueOf(o.getNumber()).compareTo(number);
    }

    /**
     * The image URL is the 640x360 variant of the first image, used only when media exists and its
     * image list has at least one entry. Otherwise the field becomes an empty string rather than
     * null, so readers can use it without a null check. The episode list is stored as passed in.
     */
    public static RuutuSeason convertSeasonFromDomainModel(SeasonDomain item, List<RuutuVideo> episodes) {
        RuutuSeason ruutuSeason = new RuutuSeason();

        String imageUrl = "";
        if (item.getMedia() != null && item.getMedia().getImages().size() > 0) {
            imageUrl = item.getMedia().getImages().get(0).getSize640x360();
        }

        ruutuSeason.setId(item.getId());
        ruutuSeason.setTitle(item.getTitle());
        ruutuSeason.setImageUrl(imageUrl);
        ruutuSeason.setDescription(item.getDescription());
        ruutuSeason.setSeriesId(item.getOfSeries());
        ruutuSeason.setNumber(item.getNumber());
        ruutuSeason.setEpisodes(episodes);

        return ruutuSeason;
    }

    /**
     * Wraps loose episodes that belong to no season. The id, number and series id are 0 and the
     * texts are empty, so under compareTo this season sorts after every season with a positive
     * number.
     */
    public static RuutuSeason convertSeasonFromVideoClips(List<RuutuVideo> episodes) {
        RuutuSeason ruutuSeason = new RuutuSeason();

        ruutuSeason.setId(0);
        ruutuSeason.setTitle("");
        ruutuSeason.setImageUrl("");
        ruutuSeason.setDescription("");
        ruutuSeason.setSeriesId(0);
        ruutuSeason.setNumber(0);
        ruutuSeason.setEpisodes(episodes);

        return ruutuSeason;
    }

}
