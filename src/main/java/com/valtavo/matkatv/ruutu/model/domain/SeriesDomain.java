/*
 * Holds one parsed series with getters only; internalclass and premium stay raw ints, left to
 * callers to interpret.
 */
package com.valtavo.matkatv.ruutu.model.domain;

/**
 * One series. internalclass 3 marks a sport series; premium is 0, 1 or 2 (see PremiumMode).
 */
public class SeriesDomain {
    private int id;
    private String title;
    private String description;
    private BaseMediaDomain media;
    /**
     * Stays 0 when absent, which is not the sport value 3.
     */
    private int internalclass;
    private int premium;

    public int getId() {
        return id;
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

    public int getInternalclass() {
        return internalclass;
    }

    public int getPremium() {
        return premium;
    }
}
