package com.valtavo.matkatv.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valtavo.matkatv.cmore.model.VodProgram;
import com.valtavo.matkatv.fragment.VodPromoFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of promo cards, one VodPromoFragment per program.
 */
public class VodPromoAdapter extends FragmentStatePagerAdapter {

    private List<VodProgram> items = new ArrayList<>();

    public VodPromoAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        return VodPromoFragment.newInstance(items.get(position));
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

    public void setItems(List<VodProgram> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
