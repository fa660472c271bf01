package com.valtavo.matkatv.adapter;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.cmore.model.VodNavigationItem;

import java.util.List;

/**
 * Horizontal row of navigation entries, one title each. A tap hands the entry to the listener.
 */
public class VodNavigationAdapter extends NavigationTitleAdapter<VodNavigationItem> {

    private final NavigationListener listener;

    public interface NavigationListener {
        void onClick(VodNavigationItem item);
    }

    public VodNavigationAdapter(List<VodNavigationItem> items, NavigationListener listener) {
        super(items, R.layout.item_vod_navigation);
        this.listener = listener;
    }

    @Override
    String getTitle(VodNavigationItem item) {
        return item.getTitle();
    }

    @Override
    void onClick(VodNavigationItem item) {
        listener.onClick(item);
    }
}
