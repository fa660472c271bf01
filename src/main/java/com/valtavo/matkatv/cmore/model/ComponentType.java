/*
 * Maps each page component kind to its keyword string, returned by getKeyword.
 */
package com.valtavo.matkatv.cmore.model;

public enum ComponentType {
    PROMO("hero"),
    CATEGORY("default"),
    CATEGORY_LINKS("category-links"),
    LIVE("live-list"),
    CHANNELS("channels");

    private final String keyword;

    ComponentType(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
