package com.valtavo.matkatv.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valtavo.matkatv.fragment.RuutuPromoFragment;
import com.valtavo.matkatv.ruutu.model.RuutuProgram;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of Ruutu promo cards, one RuutuPromoFragment per program.
 */
public class RuutuPromoAdapter extends FragmentStatePagerAdapter {

    private List<RuutuProgram> items = new ArrayList<>();

    public RuutuPromoAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        return RuutuPromoFragment.newInstance(items.get(position));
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

    public void setItems(List<RuutuProgram> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
