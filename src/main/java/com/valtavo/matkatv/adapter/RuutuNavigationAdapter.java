package com.valtavo.matkatv.adapter;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.ruutu.model.NavigationMenu;

import java.util.List;

/**
 * Grid of Ruutu navigation tiles, one title each. A tap hands the tile's page id and title to the
 * listener.
 */
public class RuutuNavigationAdapter extends NavigationTitleAdapter<NavigationMenu> {

    private final NavigationListener listener;

    public interface NavigationListener {
        void onClick(long pageId, String title);
    }

    public RuutuNavigationAdapter(List<NavigationMenu> items, NavigationListener listener) {
        super(items, R.layout.item_ruutu_navigation);
        this.listener = listener;
    }

    @Override
    String getTitle(NavigationMenu item) {
        return item.getTitle();
    }

    @Override
    void onClick(NavigationMenu item) {
        listener.onClick(item.getPageId(), item.getTitle());
    }
}
