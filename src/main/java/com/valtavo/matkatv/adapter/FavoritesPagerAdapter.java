/*
 * Supplies a two-page ViewPager of favorites: page 0 shows live channel favorites and page 1 shows
 * recording favorites. Each page is created through its fragment's newInstance and titled from
 * string resources of the given activity.
 */
package com.valtavo.matkatv.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.fragment.FavoritesLiveTvFragment;
import com.valtavo.matkatv.fragment.RecordingsFavoriteFragment;

/**
 * FavoritesPagerAdapter is implementation of {@link FragmentStatePagerAdapter}
 */

public class FavoritesPagerAdapter extends FragmentStatePagerAdapter {
    private final Activity activity;

    public FavoritesPagerAdapter(FragmentManager fm, Activity activity) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // Only positions 0 and 1 exist, matching getCount; any other position yields null.
        switch (position) {
            case 0:
                return FavoritesLiveTvFragment.newInstance();
            case 1:
                return RecordingsFavoriteFragment.newInstance();
            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return activity.getString(R.string.favorites_live_channels_header);
            case 1:
                return activity.getString(R.string.favorites_recordings_header);
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // Must stay equal to the number of cases handled in getItem and getPageTitle.
        return 2;
    }
}
