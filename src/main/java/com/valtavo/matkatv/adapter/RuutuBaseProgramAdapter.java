/*
 * Shared base for program lists. It holds the activity, the click listener and the current
 * programs, and counts items from that list. Subclasses bind rows from items, and setItems swaps
 * the whole list by reference and redraws.
 */
package com.valtavo.matkatv.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.valtavo.matkatv.interfaces.RuutuProgramClickListener;
import com.valtavo.matkatv.ruutu.model.RuutuProgram;

import java.util.ArrayList;
import java.util.List;

public abstract class RuutuBaseProgramAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    protected Activity activity;
    protected List<RuutuProgram> items;

    RuutuProgramClickListener programClickListener;

    RuutuBaseProgramAdapter(Activity activity, RuutuProgramClickListener clickListener) {
        this.activity = activity;
        this.programClickListener = clickListener;
        this.items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<RuutuProgram> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
