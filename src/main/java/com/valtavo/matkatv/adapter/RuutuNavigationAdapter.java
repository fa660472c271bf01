package com.valtavo.matkatv.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.ruutu.model.NavigationMenu;

import java.util.List;

/**
 * Grid of Ruutu navigation tiles, one title each. A tap hands the tile's page id and title to the
 * listener.
 */
public class RuutuNavigationAdapter extends RecyclerView.Adapter<RuutuNavigationAdapter.ViewHolder> {

    private List<NavigationMenu> items;
    private final NavigationListener listener;

    public interface NavigationListener {
        void onClick(long pageId, String title);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.ruutu_navigation_title);
        }
    }

    public RuutuNavigationAdapter(List<NavigationMenu> items, NavigationListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ruutu_navigation, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NavigationMenu item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.itemView.setOnClickListener(v -> listener.onClick(item.getPageId(), item.getTitle()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<NavigationMenu> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
