/*
 * Holds one titled row of programs built from a page component. The row carries either a flat
 * program list or live programs grouped under string keys. The two public factories choose which
 * collection is filled and leave the other null. The shared private factory copies the id, label
 * text and content type from the component.
 */
package com.valtavo.matkatv.ruutu.model;

import com.valtavo.matkatv.ruutu.model.domain.ComponentItemDomain;

import java.util.LinkedHashMap;
import java.util.List;

public class RuutuCategory {

    private long id;
    private String title;
    private String type;
    private List<RuutuProgram> programs;
    /**
     * A LinkedHashMap keeps its keys in insertion order, so the groups come back in the order the
     * loader added them.
     */
    private LinkedHashMap<String, List<RuutuProgram>> livePrograms;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<RuutuProgram> getPrograms() {
        return programs;
    }

    public void setPrograms(List<RuutuProgram> programs) {
        this.programs = programs;
    }

    public LinkedHashMap<String, List<RuutuProgram>> getLivePrograms() {
        return livePrograms;
    }

    public void setLivePrograms(LinkedHashMap<String, List<RuutuProgram>> livePrograms) {
        this.livePrograms = livePrograms;
    }

    /**
     * Fills programs and leaves livePrograms null.
     */
    public static RuutuCategory convertFromDomainModel(ComponentItemDomain component, List<RuutuProgram> programs) {
        return convertFromDomainModel(component, programs, null);
    }

    /**
     * Fills livePrograms and leaves programs null.
     */
    public static RuutuCategory convertFromDomainModel(ComponentItemDomain component, LinkedHashMap<String, List<RuutuProgram>> livePrograms) {
        return convertFromDomainModel(component, null, livePrograms);
    }

    /**
     * Dereferences component.label and component.content, so both must be non-null.
     * RuutuProvider.loadSubComponents later overwrites the title with the group's label.
     */
    private static RuutuCategory convertFromDomainModel(ComponentItemDomain component, List<RuutuProgram> programs, LinkedHashMap<String, List<RuutuProgram>> livePrograms) {
        RuutuCategory category = new RuutuCategory();
        category.setId(component.id);
        category.setTitle(component.label.getText());
        category.setType(component.content.getType());
        category.setPrograms(programs);
        category.setLivePrograms(livePrograms);
        return category;
    }

}
