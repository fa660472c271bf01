package com.valtavo.matkatv.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtavo.matkatv.R;

import java.util.List;

/**
 * Navigation entries, each shown as its title in the given item layout (whose TextView is
 * navigation_title). A tap hands the entry to onClick.
 */
public abstract class NavigationTitleAdapter<T> extends RecyclerView.Adapter<NavigationTitleAdapter.ViewHolder> {

    private final int itemLayout;
    private List<T> items;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.navigation_title);
        }
    }

    NavigationTitleAdapter(List<T> items, @LayoutRes int itemLayout) {
        this.items = items;
        this.itemLayout = itemLayout;
    }

    abstract String getTitle(T item);

    abstract void onClick(T item);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        T item = items.get(position);
        holder.title.setText(getTitle(item));
        holder.itemView.setOnClickListener(v -> onClick(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
