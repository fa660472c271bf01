/*
 * Carries one C More video category behind the VodCategory interface: its id, title, thumbnail,
 * program list and path, each read back by its getter exactly as its setter stored it.
 */
package com.valtavo.matkatv.cmore.model;

import java.util.List;

/**
 * Mutable holder filled through setters, like CMoreVodSeason. A field that is never set stays null.
 */
public class CMoreVodCategory implements VodCategory {

    private String id;
    private String title;
    private String thumbnailUrl;
    private List<VodProgram> programs;
    private String path;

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
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public List<VodProgram> getPrograms() {
        return programs;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show
     * through getPrograms, and a null list stays null.
     */
    public void setPrograms(List<VodProgram> programs) {
        this.programs = programs;
    }

    @Override
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
