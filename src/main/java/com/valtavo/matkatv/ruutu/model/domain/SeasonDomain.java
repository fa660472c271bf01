/*
 * Holds one parsed season as fields with getters only; no code here sets them, so absent numbers
 * read as 0 and absent objects as null.
 */
package com.valtavo.matkatv.ruutu.model.domain;

/**
 * One season of a series. ofSeries is the id of its series.
 */
public class SeasonDomain {
    private int id;
    /**
     * A long, while SeriesDomain ids are ints, so matching a season to its series widens the int.
     */
    private long ofSeries;
    private int number;
    private String title;
    private String description;
    private BaseMediaDomain media;

    public int getId() {
        return id;
    }

    public long getOfSeries() {
        return ofSeries;
    }

    public int getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public BaseMediaDomain getMedia() {
        return media;
    }
}
