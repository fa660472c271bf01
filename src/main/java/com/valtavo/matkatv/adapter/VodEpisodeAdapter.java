/*
 * Binds VOD episodes to rows that show a title, a description, a duration, a thumbnail and an
 * availability line whose content depends on the current time. An episode whose start time is
 * still ahead is shown as upcoming and cannot be clicked. Every other episode shows its expiry
 * time if it has one and a play or lock icon chosen by isPlaybackAllowed, and passes clicks to the
 * listener. Items arrive only through setItems, which swaps the list and redraws everything.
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
import com.valtavo.matkatv.cmore.model.VodEpisode;
import com.valtavo.matkatv.util.DateUtil;
import com.valtavo.matkatv.util.GlideUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VodEpisodeAdapter extends RecyclerView.Adapter<VodEpisodeAdapter.ViewHolder> {
    private static final String LOG_TAG = "VodEpisodeAdapter";
    /**
     * One formatter is shared by all rows and gives zero-padded day.month.year hour:minute text in
     * the device's default locale and time zone.
     */
    private static final SimpleDateFormat LIVE_PROGRAM_TIME_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    /**
     * The list starts empty so that getItemCount returns 0 before setItems is called.
     */
    private List<VodEpisode> items = new ArrayList<>();
    private final VodEpisodeListener listener;
    private Activity activity;

    public interface VodEpisodeListener {
        void onClick(VodEpisode item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;
        final TextView duration;
        final TextView availableTime;
        final ImageView thumbnail;
        final TextView upcomingBadge;
        final View play;
        final View lock;

        public ViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.vod_episode_title);
            description = view.findViewById(R.id.vod_episode_description);
            duration = view.findViewById(R.id.vod_episode_duration);
            availableTime = view.findViewById(R.id.vod_episode_available_time);
            thumbnail = view.findViewById(R.id.vod_episode_thumbnail);
            upcomingBadge = view.findViewById(R.id.vod_episode_upcoming_badge);
            play = view.findViewById(R.id.vod_episode_play);
            lock = view.findViewById(R.id.vod_episode_lock);
        }
    }

    public VodEpisodeAdapter(Activity activity, VodEpisodeListener listener) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vod_episode, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final VodEpisode episode = items.get(position);
        final String description = episode.getDescription();
        // The time is read at each bind, so whether an episode counts as upcoming is decided when
        // its row is bound. A row already on screen does not change until it is bound again.
        Date now = new Date(System.currentTimeMillis());

        // Upcoming episode: show the start time and badge and hide both play and lock. The row
        // does not play, so a listener left from a recycled row is cleared.
        if (episode.getStartTime().after(now)) {
            holder.itemView.setOnClickListener(null);
            holder.availableTime.setText(activity.getString(R.string.vod_viewable_at, LIVE_PROGRAM_TIME_FORMAT.format(episode.getStartTime())));
            holder.upcomingBadge.setVisibility(View.VISIBLE);
            holder.availableTime.setVisibility(View.VISIBLE);
            holder.play.setVisibility(View.GONE);
            holder.lock.setVisibility(View.GONE);
        } else {
            // A null expiry means the episode has no end time, so the availability line is hidden.
            // Every branch sets visibility explicitly because holders are recycled and may carry
            // an earlier episode's state.
            if (episode.getExpirationTime() != null) {
                String expirationTimeStr = LIVE_PROGRAM_TIME_FORMAT.format(episode.getExpirationTime());
                holder.availableTime.setText(activity.getString(R.string.vod_viewable_until, expirationTimeStr));
                holder.availableTime.setVisibility(View.VISIBLE);
            } else {
                holder.availableTime.setVisibility(View.GONE);
            }
            holder.upcomingBadge.setVisibility(View.GONE);

            // Play and lock never show together: an episode that has started always shows exactly
            // one of them.
            if (episode.isPlaybackAllowed()) {
                holder.play.setVisibility(View.VISIBLE);
                holder.lock.setVisibility(View.GONE);
            } else {
                holder.lock.setVisibility(View.VISIBLE);
                holder.play.setVisibility(View.GONE);
            }

            // Locked episodes still pass their clicks on, so the listener decides what to do when
            // playback is not allowed. The null check lets the adapter work without a listener.
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(episode);
                }
            });
        }

        // A duration of zero is treated as unknown and hides the field; any other value is
        // formatted by DateUtil.
        if (episode.getDuration() != 0) {
            holder.duration.setText(DateUtil.formatDuration(activity, episode.getDuration()));
            holder.duration.setVisibility(View.VISIBLE);
        } else {
            holder.duration.setVisibility(View.GONE);
        }

        holder.title.setText(episode.getTitle());
        holder.description.setText(description);

        // The thumbnail is loaded on every bind, so a recycled row replaces the previous episode's
        // image.
        GlideUtil.loadChannelImage(activity, items.get(position).getThumbnailUrl(), holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<VodEpisode> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
