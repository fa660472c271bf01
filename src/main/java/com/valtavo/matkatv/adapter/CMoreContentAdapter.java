/*
 * Turns a list of VodNavigationItem objects into pager pages. Items whose type is "curated" become
 * a CMoreMainPageFragment built from the literal 2 and the item id. Every other item becomes a
 * CMoreContentFragment built from its id and type. Page titles are the item titles, and the page
 * count follows the list size.
 */
package com.valtavo.matkatv.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valtavo.matkatv.cmore.model.VodNavigationItem;
import com.valtavo.matkatv.fragment.CMoreContentFragment;
import com.valtavo.matkatv.fragment.CMoreMainPageFragment;

import java.util.ArrayList;
import java.util.List;

public class CMoreContentAdapter extends FragmentStatePagerAdapter {
    private static final String LOG_TAG = "CMoreContentAdapter";

    private List<VodNavigationItem> items = new ArrayList<>();

    public CMoreContentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        VodNavigationItem item = items.get(position);
        // getType() must not be null, because equals is called on it.
        if (item.getType().equals("curated")) {
            return CMoreMainPageFragment.newInstance(2, item.getId());
        } else {
            return CMoreContentFragment.newInstance(item.getId(), item.getType());
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public @Nullable CharSequence getPageTitle(int position) {
        return items.get(position).getTitle();
    }

    public void setItems(List<VodNavigationItem> items) {
        // The caller's list is kept by reference, so later changes to it are seen by getItem and
        // getCount.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page is made again from the new items when setItems notifies.
        return POSITION_NONE;
    }
}
