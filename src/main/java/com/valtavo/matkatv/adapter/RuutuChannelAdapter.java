/*
 * Shows a list of channels, each row with the channel title, the broadcast running now or the next
 * one, and a premium badge. Broadcasts are loaded through the service's provider on a channel's
 * first bind and kept on the channel object. updateBroadcasts then picks a live or upcoming
 * broadcast against the current clock and sets the row's click. A tap checks the channel's premium
 * package against the user's licenses. With a license it loads a session token, using one shared
 * activation dialog while progress is reported, and opens the channel. Without one, a logged-out
 * user is sent to sign in and a logged-in user to a product list.
 */
package com.valtavo.matkatv.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.activity.WelcomeActivity;
import com.valtavo.matkatv.activity.ProductListActivity;
import com.valtavo.matkatv.fragment.dialog.RuutuActivationDialog;
import com.valtavo.matkatv.ruutu.TokenLoadingListener;
import com.valtavo.matkatv.ruutu.model.RuutuBroadcast;
import com.valtavo.matkatv.ruutu.model.RuutuChannel;
import com.valtavo.matkatv.service.RuutuService;
import com.valtavo.matkatv.util.GlideUtil;
import com.valtavo.matkatv.util.RuutuUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RuutuChannelAdapter extends RecyclerView.Adapter<RuutuChannelAdapter.ViewHolder> {

    final String LOG_TAG = RuutuChannelAdapter.class.getSimpleName();

    /**
     * Static, so every adapter instance shares it; it formats a start time as two-digit hour and
     * minute in the default time zone, e.g. 9:05 becomes 09:05.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");

    /**
     * Used for image loads, dialogs, starting activities and reaching the App instance in
     * onItemClick.
     */
    AppCompatActivity activity;

    /**
     * Used here only to load broadcasts; onItemClick takes the service from the App object
     * instead.
     */
    private RuutuService ruutuService;

    /**
     * Starts empty, so getItemCount is 0 until setItems is called.
     */
    private List<RuutuChannel> items;

    /**
     * Created on a token progress callback and kept until it is dismissed, or until the next tap
     * once the user has closed it. One instance is shared by all rows of this adapter.
     */
    RuutuActivationDialog activationDialog;

    public RuutuChannelAdapter(AppCompatActivity activity, RuutuService ruutuService){
        this.activity = activity;
        this.ruutuService = ruutuService;
        items = new ArrayList<>();

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Keeps the caller's list itself rather than a copy, so it must not be null: getItemCount
     * calls size on it.
     */
    public void setItems(List<RuutuChannel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_ruutu_channel_item, parent, false);

        return new ViewHolder(view);
    }

    /**
     * The title is set at once; the broadcast part comes either from the list cached on the
     * channel or from an asynchronous load.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final RuutuChannel channel = items.get(position);

        holder.channelTitle.setText(channel.getTitle());

        // fetch broadcasts first if they are not present
        if(channel.getBroadcasts() == null){
            // The loaded list is stored on the channel, so later binds of the same channel skip
            // the load. A failed load only logs and leaves broadcasts null, so the next bind loads
            // again. Until then the row shows the channel without a broadcast, and the result
            // fills the row only while it still shows this channel.
            updateBroadcasts(channel, null, holder);
            ruutuService.getProvider().loadBroadcasts(channel)
                    .subscribe(broadcasts -> {
                        channel.setBroadcasts(broadcasts);
                        if (holder.getAdapterPosition() == items.indexOf(channel)) {
                            updateBroadcasts(channel, broadcasts, holder);
                        }
                        },
                            error -> { Log.e(LOG_TAG, "Failed to get broadcasts for channel " + channel.getTitle(), error); });
        } else {
            updateBroadcasts(channel, channel.getBroadcasts(), holder);
        }

        // Rows are recycled, so a channel with no package must hide the badge explicitly, or the
        // row would keep the previous channel's badge.
        if(channel.getPremiumPackage() != null) {
            RuutuUtil.loadPremiumImage(channel.getPremiumPackage(), activity, holder.premiumImage);
        } else {
            holder.premiumImage.setVisibility(View.GONE);
        }

    }

    /**
     * An empty or null list gives the plain logo state with no click. Otherwise the first
     * broadcast running now is shown as live with progress; failing that, the first one starting
     * later is shown as upcoming. Both loops stop at the first match, so the list's order decides
     * which broadcast wins.
     */
    private void updateBroadcasts(RuutuChannel channel, List<RuutuBroadcast> broadcasts, ViewHolder holder){
        if(broadcasts == null || broadcasts.size() <= 0){
            holder.progress.setVisibility(View.GONE);
            holder.liveLabel.setVisibility(View.GONE);
            holder.upcomingLayout.setVisibility(View.VISIBLE);
            holder.programTitle.setText("");

            GlideUtil.loadChannelImage(activity, channel.getLogo(), holder.image);
            // Holders are reused, so the listener must be cleared or the row would keep the click
            // of the channel it showed before.
            holder.itemView.setOnClickListener(null);

            return;
        }

        final Date now = new Date();
        RuutuBroadcast currentBroadcast = null;

        // find current live broadcast
        for(RuutuBroadcast broadcast : broadcasts){
            // Both comparisons are strict, so a broadcast that starts exactly now, or ends exactly
            // now, is not treated as live.
            if(broadcast.getStartTime().before(now) && broadcast.getEndTime().after(now)){
                currentBroadcast = broadcast;
                break;
            }
        }

        // show progress of current broadcast
        if(currentBroadcast != null) {
            GlideUtil.loadChannelImage(activity, currentBroadcast.getThumbnailUrl(), holder.image);
            holder.programTitle.setText(currentBroadcast.getTitle());

            final RuutuBroadcast broadcast = currentBroadcast;

            // Whole seconds keep the values in int range for the ProgressBar; e.g. a 20:00–21:30
            // broadcast gives max 5400, and at 20:45 progress is 2700, half the bar.
            int duration = (int)((broadcast.getEndTime().getTime() - broadcast.getStartTime().getTime()) / 1000);
            int progress = (int)((now.getTime() - broadcast.getStartTime().getTime()) / 1000);

            holder.progress.setMax(duration);
            holder.progress.setProgress(progress);

            holder.progress.setVisibility(View.VISIBLE);
            holder.liveLabel.setVisibility(View.VISIBLE);
            holder.upcomingLayout.setVisibility(View.GONE);

            holder.itemView.setOnClickListener(v -> onItemClick(channel, broadcast));

            // find next broadcast if there is no live broadcast
        } else {
            RuutuBroadcast nextBroadcast = null;
            for(RuutuBroadcast broadcast : broadcasts){
                if(broadcast.getStartTime().after(now)){
                    nextBroadcast = broadcast;
                    break;
                }
            }

            // When every broadcast has already ended, nextBroadcast stays null, the image and
            // title are not set here, and the click passes a null broadcast on.
            if(nextBroadcast != null) {
                GlideUtil.loadChannelImage(activity, nextBroadcast.getThumbnailUrl(), holder.image);
                String startTime = TIME_FORMAT.format(nextBroadcast.getStartTime());
                // Gives text such as "19:30 " followed by the broadcast title.
                holder.programTitle.setText(startTime + " " + nextBroadcast.getTitle());
            }

            holder.progress.setVisibility(View.GONE);
            holder.liveLabel.setVisibility(View.GONE);
            holder.upcomingLayout.setVisibility(View.VISIBLE);

            final RuutuBroadcast broadcast = nextBroadcast;
            holder.itemView.setOnClickListener(v -> onItemClick(channel, broadcast));
        }
    }

    /**
     * Works out hasLicense from the channel's premium package. No package, or any package other
     * than the two below, counts as licensed. Entertainment needs either of two license ids, and
     * Pro needs only the second of them.
     */
    private void onItemClick(final RuutuChannel channel, final RuutuBroadcast broadcast) {
        App app = (App) activity.getApplication();
        final RuutuService ruutuService = app.ruutuService;
        boolean hasLicense;
        if (channel.getPremiumPackage() == null) {
            hasLicense = true;
        } else {
            switch (channel.getPremiumPackage()) {
                case Entertainment:
                    hasLicense = ruutuService.hasLicense(String.valueOf(744162)) ||
                            ruutuService.hasLicense(String.valueOf(639075));
                    break;
                case Pro:
                    hasLicense = ruutuService.hasLicense(String.valueOf(639075));
                    break;
                default:
                    hasLicense = true;
                    break;
            }
        }
        if (hasLicense) {
            // A dialog that the user closed is gone; this tap shows a new one if it needs one.
            if (activationDialog != null && !activationDialog.isAdded()) {
                activationDialog = null;
            }
            // All three callbacks read and write the adapter's activationDialog, so the callbacks
            // of one tap can see a dialog that an earlier tap created.
            ruutuService.loadSessionToken(new TokenLoadingListener() {
                @Override
                public void onProgress() {
                    // The null check keeps repeated progress calls from stacking dialogs. The
                    // completed listener dismisses the dialog, clears the field and then opens the
                    // channel.
                    if (activationDialog == null) {
                        activationDialog = new RuutuActivationDialog();
                        activationDialog.setOnCompletedListener(() -> {
                            activationDialog.dismiss();
                            activationDialog = null;
                            RuutuUtil.openRuutuApplication(channel, broadcast, activity);
                            return null;
                        });
                        activationDialog.show(activity.getSupportFragmentManager(), RuutuActivationDialog.TAG);
                    }
                }

                @Override
                public void onSuccess() {
                    // With a dialog present, this only tells it that activation finished, and
                    // opening is left to its completed listener. With no dialog, meaning no
                    // progress was reported, the channel opens at once.
                    if (activationDialog != null) {
                        activationDialog.showActivationCompleted();
                    } else {
                        RuutuUtil.openRuutuApplication(channel, broadcast, activity);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    Log.e(LOG_TAG, "Failed to get token", t);
                    // Only a dialog still on screen is dismissed and cleared; one the user already
                    // closed stays in the field until the next tap's isAdded check drops it.
                    if (activationDialog != null && activationDialog.getDialog() != null
                            && activationDialog.getDialog().isShowing()) {
                        activationDialog.dismiss();
                        activationDialog = null;
                    }
                }
            });
        } else if (!app.settings.isUserLoggedIn()) {
            // Unlicensed and logged out: a cancelable prompt whose confirm button opens
            // WelcomeActivity; cancel just closes it.
            new AlertDialog.Builder(activity)
                .setTitle(R.string.details_dialog_title)
                .setMessage(R.string.details_dialog_text_livetv)
                .setCancelable(true)
                .setPositiveButton(R.string.details_dialog_confirm, (dialogInterface, whichButton) -> {
                    activity.startActivity(new Intent(activity, WelcomeActivity.class));
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
        }
        else {
            // Unlicensed but logged in: the ids are copied into an ArrayList because
            // putStringArrayListExtra takes that type. They are sent under "hybris_id", and the
            // activity is started for result with request code 9001, which the result handler has
            // to match.
            List<String> ruutuHybrisIds = ruutuService.getRuutuHybrisIds();
            Intent nextActivity = new Intent(activity, ProductListActivity.class);
            nextActivity.putStringArrayListExtra("hybris_id", new ArrayList<>(ruutuHybrisIds));
            activity.startActivityForResult(nextActivity, 9001);
        }
    }

    /**
     * Looks up the row's views once, when the holder is created, so each bind only sets their
     * contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        ImageView premiumImage;
        TextView programTitle;
        TextView liveLabel;
        ProgressBar progress;
        TextView channelTitle;
        View upcomingLayout;

        ViewHolder(View view){
            super(view);

            image = view.findViewById(R.id.ruutu_channel_item_image);
            premiumImage = view.findViewById(R.id.ruutu_channel_item_premium_image);
            programTitle = view.findViewById(R.id.ruutu_channel_item_program_title);
            liveLabel = view.findViewById(R.id.ruutu_channel_item_live);
            progress = view.findViewById(R.id.ruutu_channel_item_progress);
            channelTitle = view.findViewById(R.id.ruutu_channel_item_title);
            upcomingLayout = view.findViewById(R.id.ruutu_upcoming_overlay_layout);
        }

    }
}
