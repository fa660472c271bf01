/*
 * Turns the list held by PromoPagerAdapter into pages. Because getItemPosition returns
 * POSITION_NONE, every setItems call rebuilds all of them through getItem.
 */
package com.valtavo.matkatv.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.valtavo.matkatv.cmore.model.VodProgram;
import com.valtavo.matkatv.fragment.VodPromoFragment;

/**
 * Pages of promo cards, one VodPromoFragment per program.
 */
public class VodPromoAdapter extends PromoPagerAdapter<VodProgram> {

    public VodPromoAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // Each call wraps the program at that index in a new fragment.
        return VodPromoFragment.newInstance(items.get(position));
    }
}
