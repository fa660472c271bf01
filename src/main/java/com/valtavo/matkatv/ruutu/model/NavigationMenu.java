package com.valtavo.matkatv.ruutu.model;

import com.valtavo.matkatv.ruutu.model.domain.NavigationDomain;

/**
 * One entry of the Ruutu navigation grid: the page it opens and its title.
 */
public class NavigationMenu {
    private long pageId;
    private String title;

    public long getPageId() {
        return pageId;
    }

    public String getTitle() {
        return title;
    }

    public static NavigationMenu convertFromDomainModel(NavigationDomain item) {
        NavigationMenu menu = new NavigationMenu();
        menu.pageId = item.getAction().getPageId();
        menu.title = item.getTitle();
        return menu;
    }
}
