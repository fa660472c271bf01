package com.valtavo.matkatv.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of promo cards, one page per item; the subclass makes each page's fragment in getItem.
 */
public abstract class PromoPagerAdapter<T> extends FragmentStatePagerAdapter {

    protected List<T> items = new ArrayList<>();

    PromoPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * New items replace every page, so no page is kept.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
