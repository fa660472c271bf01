/*
 * Shows VOD programs as landscape cards with a thumbnail, a title and an optional subtitle, and
 * sends a tapped program to the OnVodProgramListener interface that VodCategoryAdapter defines.
 * Items are set through setItems, which swaps the list and redraws all cards.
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
import com.valtavo.matkatv.cmore.model.VodProgram;
import com.valtavo.matkatv.util.GlideUtil;

import java.util.ArrayList;
import java.util.List;

public class VodLandscapeProgramAdapter extends RecyclerView.Adapter<VodLandscapeProgramAdapter.ViewHolder> {
    public static final String LOG_TAG = "VodLandscapeProgramAdapter";

    private Activity activity;
    private List<VodProgram> items;
    private VodCategoryAdapter.OnVodProgramListener listener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView subtitle;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.vod_landscape_program_image);
            title = itemView.findViewById(R.id.vod_landscape_program_title);
            subtitle = itemView.findViewById(R.id.vod_landscape_program_subtitle);
        }
    }

    public VodLandscapeProgramAdapter(Activity activity, VodCategoryAdapter.OnVodProgramListener listener) {
        this.activity = activity;
        // Starting with an empty list keeps getItemCount at 0 before setItems is called.
        items = new ArrayList<>();
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vod_landscape_program, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VodProgram item = items.get(position);

        holder.title.setText(item.getTitle());
        String subtitle = item.getSubtitle();
        // A null or empty subtitle hides the line so the card leaves no blank gap. Both branches
        // set visibility because a recycled card may still carry the previous program's state.
        if (subtitle != null && !subtitle.isEmpty()) {
            holder.subtitle.setText(subtitle);
            holder.subtitle.setVisibility(View.VISIBLE);
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }
        GlideUtil.loadChannelImage(activity, item.getThumbnailUrl(), holder.image);

        // The lambda captures the program bound now and is replaced on every bind, so taps report
        // the card's current program. The listener is called without a null check, so it must not
        // be null.
        holder.itemView.setOnClickListener(v -> listener.onProgramClick(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the caller's list reference and redraws all cards. Later changes to that list need
     * another notify call before they show.
     */
    public void setItems(List<VodProgram> items) {
        this.items = items;

        notifyDataSetChanged();
    }
}
