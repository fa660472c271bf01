package com.valtavo.matkatv.data;

/**
 * A program category. A normal category lists the programs found at its program list URL; the
 * "all" category merges the programs of every normal category; featured categories (the top lists)
 * get no tab of their own.
 */
public class Category {

    public enum Type {
        NORMAL, FEATURED, ALL
    }

    private final Type type;
    private final String title;
    private final String thumbnailUrl;
    private final String programsUrl;

    public Category(Type type, String title, String thumbnailUrl, String programsUrl) {
        this.type = type;
        this.title = title;
        this.thumbnailUrl = thumbnailUrl;
        this.programsUrl = programsUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getProgramsUrl() {
        return programsUrl;
    }

    public boolean isTypeNormal() {
        return type == Type.NORMAL;
    }

    public boolean isTypeFeatured() {
        return type == Type.FEATURED;
    }

    public boolean isTypeAll() {
        return type == Type.ALL;
    }

    @Override
    public String toString() {
        return "Category{" + type + ", " + title + "}";
    }
}
