/*
 * Shows VOD categories as landscape cards with a thumbnail and a title, and hands a tapped
 * category to the OnCategoryListener given at construction. Data arrives only through setItems,
 * which replaces the list and redraws all cards.
 */
package com.valtavo.matkatv.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.cmore.model.VodCategory;
import com.valtavo.matkatv.util.GlideUtil;

import java.util.ArrayList;
import java.util.List;

public class VodLandscapeCategoryAdapter extends RecyclerView.Adapter<VodLandscapeCategoryAdapter.ViewHolder> {
    public static final String LOG_TAG = "VodLandscapeCategoryAdapter";

    private Activity activity;
    private List<VodCategory> items;
    private OnCategoryListener listener;

    public interface OnCategoryListener {
        void onClick(VodCategory category);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.vod_landscape_category_image);
            title = itemView.findViewById(R.id.vod_landscape_category_title);
        }
    }

    public VodLandscapeCategoryAdapter(Activity activity, OnCategoryListener listener) {
        this.activity = activity;
        // Starting with an empty list keeps getItemCount at 0 until setItems is called.
        items = new ArrayList<>();
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vod_landscape_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VodCategory item = items.get(position);

        // The card image goes through the same GlideUtil.loadChannelImage helper that the other
        // adapters use, and it is requested on every bind so a recycled card changes its picture.
        GlideUtil.loadChannelImage(activity, item.getThumbnailUrl(), holder.image);
        holder.title.setText(item.getTitle());

        // The lambda captures the category bound now and is replaced on each bind, so a recycled
        // card reports its current category. The listener is called without a null check, so it
        // must not be null.
        holder.itemView.setOnClickListener(v -> listener.onClick(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the caller's list reference without copying it and refreshes every card.
     */
    public void setItems(List<VodCategory> items) {
        this.items = items;

        notifyDataSetChanged();
    }
}
