/*
 * Feeds a RecyclerView of live channels, one row per LiveChannel showing its thumbnail, name,
 * current program title, program progress and a lock icon when the user is not authorized for the
 * channel. The host fills rows through setItems, receives taps through setClickListener, and moves
 * the highlight with updateItemSelection. Each bind compares the row with the single
 * selectedPosition field to set its selected state.
 */
package com.valtavo.matkatv.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.data.Channel;
import com.valtavo.matkatv.data.LiveChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the channel selector recycler view.
 */
public class ChannelSelectorAdapter extends RecyclerView.Adapter<ChannelSelectorAdapter.ViewHolder> {

    /**
     * Receives the row position and its LiveChannel when a row is tapped.
     */
    public interface ChannelSelectorClickListener {
        void onClick(int position, LiveChannel item);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView channelName;
        TextView programTitle;
        ImageView lockIcon;
        ImageView thumbnail;
        ProgressBar progress;

        public ViewHolder(View itemView) {
            super(itemView);
            channelName = itemView.findViewById(R.id.channel_selector_channel_name);
            programTitle = itemView.findViewById(R.id.channel_selector_program_title);
            thumbnail = itemView.findViewById(R.id.channel_selector_thumbnail);
            lockIcon = itemView.findViewById(R.id.channel_selector_lock_icon);
            progress = itemView.findViewById(R.id.channel_selector_progress);
        }
    }

    /**
     * Index of the highlighted row. It starts at 0, so the first row is selected before any call
     * to updateItemSelection.
     */
    private int selectedPosition = 0;
    private Context context;
    private List<LiveChannel> items;
    private ChannelSelectorClickListener listener;

    public ChannelSelectorAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    @NonNull
    @Override
    public ChannelSelectorAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_selector, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Uses the holder's adapter position rather than the position argument. The click lambda
        // captures the same value, so a tap reports the position the row had when it was bound.
        final int p = holder.getAdapterPosition();
        final LiveChannel item = items.get(p);
        final Channel channel = item.getChannel();
        Glide.with(context)
                .load(item.getThumbnailUrl())
                .into(holder.thumbnail);
        holder.itemView.setSelected(p == selectedPosition);
        holder.channelName.setText(channel.getName());
        holder.itemView.setOnClickListener(v -> listener.onClick(p, item));
        // The float progress is truncated, not rounded: 42.7 becomes 42.
        holder.progress.setProgress((int)item.getCurrentProgramProgress());

        // Sets a null title when there is no current program, so a recycled row does not keep the
        // previous channel's text.
        if (item.getCurrentProgram() != null)
            holder.programTitle.setText(item.getCurrentProgram().getTitle());
        else
            holder.programTitle.setText(null);

        holder.lockIcon.setVisibility(channel.isUserAuthorized() ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<LiveChannel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public ChannelSelectorClickListener getListener() {
        return listener;
    }

    public void setClickListener(ChannelSelectorClickListener listener) {
        this.listener = listener;
    }

    /**
     * Notifies the old index before replacing the field, then notifies the new one. Both rows
     * rebind later and read the updated field, so the old row loses its highlight and the new row
     * gains it.
     */
    public void updateItemSelection(int selectedPosition) {
        notifyItemChanged(this.selectedPosition);
        this.selectedPosition = selectedPosition;
        notifyItemChanged(selectedPosition);
    }

}
