/*
 * Shows VOD programs as grid cells with a thumbnail and a title, and sends a tapped program to the
 * OnVodProgramListener interface that VodCategoryAdapter defines. The list stays empty until
 * setItems replaces it, and each replacement redraws every cell.
 */
package com.valtavo.matkatv.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.cmore.model.VodProgram;
import com.valtavo.matkatv.util.GlideUtil;

import java.util.ArrayList;
import java.util.List;

public class VodGridProgramAdapter extends RecyclerView.Adapter<VodGridProgramAdapter.ViewHolder> {
    private Activity activity;
    private List<VodProgram> items;
    private VodCategoryAdapter.OnVodProgramListener listener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.vod_grid_program_image);
            title = itemView.findViewById(R.id.vod_grid_program_title);
        }
    }

    public VodGridProgramAdapter(Activity activity, VodCategoryAdapter.OnVodProgramListener listener) {
        this.activity = activity;
        // Starting with an empty list keeps getItemCount at 0 before any data arrives.
        items = new ArrayList<>();
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vod_grid_program, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VodProgram item = items.get(position);

        holder.title.setText(item.getTitle());
        GlideUtil.loadChannelImage(activity, item.getThumbnailUrl(), holder.image);

        // The lambda captures the program bound now, and each rebind sets a new listener, so a
        // recycled cell reports the program it currently shows. The listener is called without a
        // null check, so it must not be null.
        holder.itemView.setOnClickListener(v -> listener.onProgramClick(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the caller's list reference and refreshes every cell.
     */
    public void setItems(List<VodProgram> items) {
        this.items = items;

        notifyDataSetChanged();
    }
}
