/*
 * One page component parsed from JSON. Its own components list holds child items of the same type,
 * so items can form a tree of any depth.
 */
package com.valtavo.matkatv.ruutu.model.domain;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ComponentItemDomain {
    @Expose public String title;
    @Expose public List<ComponentItemDomain> components;
    @Expose public String description;
    @Expose public List<String> clients;
    @Expose public long lastModified;
    @Expose public ComponentContentDomain content;
    @Expose public ComponentLabelDomain label;
    @Expose public long id;
    @Expose public long pageId;
    @Expose public String type;
}
