/*
 * Envelope around the navigation menu; Gson fills menuItems from the JSON key of the same name.
 */
package com.valtavo.matkatv.ruutu.model.domain;

public class NavigationWrapperDomain {
    private NavigationDomain menuItems;

    public NavigationDomain getMenuItems() {
        return menuItems;
    }

    public void setMenuItems(NavigationDomain menuItems) {
        this.menuItems = menuItems;
    }
}
