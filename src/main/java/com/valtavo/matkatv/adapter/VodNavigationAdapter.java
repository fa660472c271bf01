package com.valtavo.matkatv.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.cmore.model.VodNavigationItem;

import java.util.List;

/**
 * Horizontal row of navigation entries, one title each. A tap hands the entry to the listener.
 */
public class VodNavigationAdapter extends RecyclerView.Adapter<VodNavigationAdapter.ViewHolder> {

    private List<VodNavigationItem> items;
    private final NavigationListener listener;

    public interface NavigationListener {
        void onClick(VodNavigationItem item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.vod_navigation_title);
        }
    }

    public VodNavigationAdapter(List<VodNavigationItem> items, NavigationListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vod_navigation, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VodNavigationItem item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.itemView.setOnClickListener(v -> listener.onClick(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<VodNavigationItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
