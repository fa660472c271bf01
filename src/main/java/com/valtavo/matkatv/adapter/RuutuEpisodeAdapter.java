/*
 * Lists episode videos. Each row shows a title, description, optional duration, thumbnail, premium
 * badge, and either a play badge or an upcoming badge, and taps go to the listener given at
 * construction. Whether a video counts as upcoming is decided at bind time against the current
 * clock. setItems replaces the whole list and redraws every row.
 */
package com.valtavo.matkatv.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.interfaces.RuutuEpisodeClickListener;
import com.valtavo.matkatv.ruutu.model.RuutuVideo;
import com.valtavo.matkatv.util.DateUtil;
import com.valtavo.matkatv.util.GlideUtil;
import com.valtavo.matkatv.util.RuutuUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RuutuEpisodeAdapter extends RecyclerView.Adapter<RuutuEpisodeAdapter.ViewHolder> {

    private static final String LOG_TAG = RuutuEpisodeAdapter.class.getSimpleName();

    /**
     * Static and shared by all instances; gives hour, minute, day and month, each with two digits.
     */
    private static final SimpleDateFormat LIVE_PROGRAM_TIME_FORMAT = new SimpleDateFormat("HH:mm dd.MM");

    private List<RuutuVideo> items = new ArrayList<>();

    /**
     * May be null, in which case taps on rows do nothing.
     */
    private final RuutuEpisodeClickListener clickListener;

    private Activity activity;

    public RuutuEpisodeAdapter(Activity activity, RuutuEpisodeClickListener clickListener){
        this.clickListener = clickListener;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ruutu_episode, parent, false);

        return new ViewHolder(view);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(ViewHolder holder, int position) {
        RuutuVideo video = items.get(position);
        String title;
        // A named episode uses the format string with the episode number and name; without a name
        // the row falls back to the plain video title.
        if (video.getEpisodeName() != null) {
            title = activity.getString(R.string.ruutu_episode_label, video.getEpisode(), video.getEpisodeName());
        } else {
            title = video.getTitle();
        }

        Date now = new Date(System.currentTimeMillis());
        // after is strict: only an airtime later than now shows the time on its own line above the
        // title with the upcoming badge. An airtime at or before now shows the plain title with
        // the play badge.
        if (video.getAirtime().after(now)) {
            holder.title.setText(LIVE_PROGRAM_TIME_FORMAT.format(video.getAirtime()) + "\n" + title);
            holder.upcomingBadge.setVisibility(View.VISIBLE);
            holder.playBadge.setVisibility(View.GONE);
        } else {
            holder.title.setText(title);
            holder.playBadge.setVisibility(View.VISIBLE);
            holder.upcomingBadge.setVisibility(View.GONE);
        }

        holder.description.setText(video.getDescription());
        // Whether the duration is shown depends on the formatted duration being present, but the
        // text itself is built by DateUtil from the seconds value.
        if (video.getDurationFormatted() != null) {
            holder.duration.setText(DateUtil.formatDuration(activity, video.getDurationInSeconds()));
            holder.duration.setVisibility(View.VISIBLE);
        } else {
            holder.duration.setVisibility(View.GONE);
        }
        GlideUtil.loadChannelImage(activity, items.get(position).getThumbnailUrl(), holder.thumbnail);

        // The listener is set on every bind and captures the video bound now, so a recycled row
        // never reports the item it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(video);
                }
            }
        });

        RuutuUtil.loadPremiumImage(items.get(holder.getAdapterPosition()).getPremiumPackage(), activity, holder.premiumBadge);
    }

    /**
     * Stores the given list itself; it must not be null, since getItemCount calls size on it.
     */
    public void setItems(List<RuutuVideo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        final TextView title;
        final TextView description;
        final TextView duration;
        final ImageView thumbnail;
        final ImageView premiumBadge;
        final TextView upcomingBadge;
        final View playBadge;

        public ViewHolder(View v){
            super(v);

            title = v.findViewById(R.id.ruutu_episode_item_title);
            description = v.findViewById(R.id.ruutu_episode_item_description);
            duration = v.findViewById(R.id.ruutu_episode_item_duration);
            thumbnail = v.findViewById((R.id.ruutu_episode_item_thumbnail));
            premiumBadge = v.findViewById(R.id.ruutu_episode_item_premium_image);
            upcomingBadge = v.findViewById(R.id.ruutu_episode_item_upcoming_badge);
            playBadge = v.findViewById(R.id.ruutu_episode_item_play_container);
        }

    }
}
