/*
 * Shows channels in a RecyclerView with a check box bound to each channel's favorite flag, and
 * records every change the user makes, keyed by channel id. A tap updates the Channel object at
 * once and also stores its latest state in modifiedItems, so a caller can save only the favorites
 * that changed by reading getModifiedItems. setItems does not clear the map, so changes made to an
 * earlier list stay recorded.
 */
package com.valtavo.matkatv.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.activity.BaseActivity;
import com.valtavo.matkatv.data.Channel;
import com.valtavo.matkatv.util.GlideUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectFavoritesAdapter extends RecyclerView.Adapter<SelectFavoritesAdapter.ViewHolder> {
    private BaseActivity activity;
    private List<Channel> items;
    private Map<Integer, Boolean> modifiedItems;

    /**
     * The annotation silences the lint hint that asks for a SparseArray in place of the
     * Integer-keyed HashMap.
     */
    @SuppressLint("UseSparseArrays")
    public SelectFavoritesAdapter(BaseActivity activity) {
        this.activity = activity;
        items = new ArrayList<>();
        modifiedItems = new HashMap<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View mainView = LayoutInflater.from(activity).inflate(R.layout.select_channels_row, parent, false);
        return new ViewHolder(mainView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Channel item = items.get(position);
        GlideUtil.loadChannelImage(activity, item.getIconUrl(), holder.logo);
        holder.name.setText(item.getName());
        holder.check.setChecked(item.isFavorite());
        // A click listener is used instead of a checked-change listener, so calling setChecked
        // during bind records nothing. Each bind replaces the listener, and the lambda captures
        // the channel bound at this position.
        holder.check.setOnClickListener(v -> {
            item.setFavorite(holder.check.isChecked());
            // Repeated taps overwrite the same key, so the map holds only the final state. Tapping
            // back to the starting state still leaves an entry.
            modifiedItems.put(item.getId(), holder.check.isChecked());
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<Channel> items) {
        this.items = items;

        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own map and not a copy, so changes the caller makes to it also reach
     * the adapter.
     */
    public Map<Integer, Boolean> getModifiedItems() {
        return modifiedItems;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView logo;
        TextView name;
        CheckBox check;

        public ViewHolder(View itemView) {
            super(itemView);

            logo = itemView.findViewById(R.id.channel_icon);
            name = itemView.findViewById(R.id.channel_name);
            check = itemView.findViewById(R.id.selectchannel_checkbox);
        }
    }
}
