/*
 * Holds the item array nested inside ComponentWrapperDomain's components object.
 */
package com.valtavo.matkatv.ruutu.model.domain;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ComponentDomain {
    @Expose public List<ComponentItemDomain> components;
}
