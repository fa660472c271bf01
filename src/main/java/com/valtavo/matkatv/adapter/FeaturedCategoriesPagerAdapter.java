/*
 * Supplies a two-page ViewPager where each page is a FeaturedCategoryFragment built from its own
 * position. Pages 0 and 1 take their titles from the top 20 today and top 20 next week string
 * resources.
 */
package com.valtavo.matkatv.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.fragment.FeaturedCategoryFragment;

/**
 * FeaturedCategoriesPagerAdapter is implementation of {@link FragmentStatePagerAdapter}
 */

public class FeaturedCategoriesPagerAdapter extends FragmentStatePagerAdapter {
    private static final String LOG_TAG = "FeaturedCategoriesPagerAdapter";

    private Context context;

    public FeaturedCategoriesPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return FeaturedCategoryFragment.newInstance(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getResources().getString(R.string.main_top_20_today);
            case 1:
                return context.getResources().getString(R.string.main_top_20_next_week);
            default:
                return null;
        }
    }



    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager treat every existing page as gone on
        // notifyDataSetChanged. All pages are then destroyed and rebuilt through getItem.
        return POSITION_NONE;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // A NullPointerException raised by the base update is logged under LOG_TAG and not
        // rethrown; any other exception still propagates.
        try {
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
            Log.e(LOG_TAG, "Ignoring NullPointerException", nullPointerException);
        }
    }
}
