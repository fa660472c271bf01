/*
 * Builds one CategoryFragment per Category for a pager, keyed by the category title, and uses that
 * title as the page title. setCategories swaps in a new list and notifies the pager, and
 * getItemPosition then marks every old page as stale. Positions past the end, and null entries,
 * give a null fragment and a null title. finishUpdate logs and ignores a NullPointerException
 * thrown by the superclass.
 */
package com.valtavo.matkatv.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.valtavo.matkatv.data.Category;
import com.valtavo.matkatv.fragment.CategoryFragment;

import java.util.ArrayList;
import java.util.List;

public class CategoriesPagerAdapter extends FragmentStatePagerAdapter {
    private static final String LOG_TAG = "CategoriesPagerAdapter";

    private List<Category> categories = new ArrayList<>();

    public CategoriesPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setCategories(@NonNull List<Category> categories) {
        // The list is stored by reference, and getCategories hands back that same list.
        this.categories = categories;
        notifyDataSetChanged();
    }

    public List<Category> getCategories() {
        return categories;
    }

    @Override
    public Fragment getItem(final int position) {
        // (size - 1) < position is the same test as position >= size. With an empty list, size - 1
        // is -1, so every position returns null.
        if ((categories.size()-1) < position) {
            return null;
        }
        Category category = categories.get(position);
        if (category != null) {
            return CategoryFragment.newInstance(category.getTitle());
        }
        return null;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager that each existing fragment is stale, so after
        // setCategories every page is rebuilt through getItem.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if ((categories.size()-1) < position) {
            return null;
        }
        Category category = categories.get(position);
        if (category != null) {
            return category.getTitle();
        }
        return null;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // Only a NullPointerException is caught here; any other exception from the superclass
        // still propagates.
        try {
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
            Log.e(LOG_TAG, "Ignoring NullPointerException", nullPointerException);
        }
    }
}
