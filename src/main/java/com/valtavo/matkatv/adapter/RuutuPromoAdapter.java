/*
 * Builds pager pages from the list that PromoPagerAdapter.setItems stores, with one new fragment
 * for each position the pager asks for.
 */
package com.valtavo.matkatv.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.valtavo.matkatv.fragment.RuutuPromoFragment;
import com.valtavo.matkatv.ruutu.model.RuutuProgram;

/**
 * Pages of Ruutu promo cards, one RuutuPromoFragment per program.
 */
public class RuutuPromoAdapter extends PromoPagerAdapter<RuutuProgram> {

    public RuutuPromoAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // The pager asks only for positions below getCount, which is the size of items.
        return RuutuPromoFragment.newInstance(items.get(position));
    }
}
