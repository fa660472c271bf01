package com.valtavo.matkatv.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.valtavo.matkatv.fragment.RecordingsFavoriteFragment;
import com.valtavo.matkatv.fragment.RecordingsFragment;
import com.valtavo.matkatv.fragment.RecordingsRecordedFragment;
import com.valtavo.matkatv.fragment.RecordingsUpcomingFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Three tabs in fixed order: recorded, upcoming, favorite. The fragment instances are built once,
 * and getItem always returns those same objects; fragments restored with the activity replace them.
 */
public class RecordingsPagerAdapter extends FragmentStatePagerAdapter {
    private final Context context;
    private List<RecordingsFragment> items;
    
    public RecordingsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        this.items = new ArrayList<>();
        this.items.add(RecordingsRecordedFragment.newInstance());
        this.items.add(RecordingsUpcomingFragment.newInstance());
        this.items.add(RecordingsFavoriteFragment.newInstance());
    }
    
    @Override
    public Fragment getItem(int position) {
        return this.items.get(position);
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After the activity is recreated the pager shows the fragments restored by the fragment
        // manager, so those take the place of the ones built here.
        RecordingsFragment fragment = (RecordingsFragment) super.instantiateItem(container, position);
        this.items.set(position, fragment);
        return fragment;
    }
    
    @Override
    public int getCount() {
        return this.items.size();
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        // Each tab supplies its own title string resource.
        int resId = this.items.get(position).getTitleResId();
        return this.context.getString(resId);
    }
    
    /**
     * Reload, filter and sort are sent to all three tabs, not just the visible one.
     */
    public void reload() {
        for (RecordingsFragment each : items) {
            each.reload(true);
        }
    }
    
    public void filterItems(String keyword) {
        for (RecordingsFragment each : items) {
            each.filterItems(keyword);
        }
    }
    
    public void sortItems() {
        for (RecordingsFragment each : items) {
            each.sortItems();
        }
    }
    
    @Override
    public int getItemPosition(Object object) {
        // This is to force refresh the list when notifyDataSetChanged is called
        return POSITION_NONE;
    }
}
