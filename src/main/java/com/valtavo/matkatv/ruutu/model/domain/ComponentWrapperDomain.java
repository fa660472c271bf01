/*
 * Outermost JSON envelope. Its components is an object that wraps the item array, not the array
 * itself.
 */
package com.valtavo.matkatv.ruutu.model.domain;

import com.google.gson.annotations.Expose;

public class ComponentWrapperDomain {
    @Expose public ComponentDomain components;
}
