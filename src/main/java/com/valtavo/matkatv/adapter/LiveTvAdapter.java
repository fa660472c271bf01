/*
 * Feeds a RecyclerView of live channels, one row per LiveChannel with its name, current and next
 * program titles, a progress bar and a thumbnail. Each row also shows either a play icon or a lock
 * icon, depending on whether the user is authorized for the channel. Taps reach the Consumer given
 * to the constructor through RxBinding click streams. Each bind adds its subscription to one
 * CompositeDisposable, which is disposed when the adapter is detached from its RecyclerView.
 */
package com.valtavo.matkatv.adapter;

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
import com.valtavo.matkatv.activity.BaseActivity;
import com.valtavo.matkatv.data.Channel;
import com.valtavo.matkatv.data.LiveChannel;
import com.valtavo.matkatv.data.Program;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Adapter for the live tv recycler view.
 */
public class LiveTvAdapter extends RecyclerView.Adapter<LiveTvAdapter.ViewHolder> {
    private static final String LOG_TAG = "LiveTvAdapter";

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView thumbnail;
        final TextView title;
        final TextView currentProgramTitle;
        final TextView nextProgramTitle;
        final ImageView playIcon;
        final ImageView lockIcon;
        final ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.live_tv_thumbnail);
            title = itemView.findViewById(R.id.live_tv_channel_title);
            currentProgramTitle = itemView.findViewById(R.id.live_tv_current_program_title);
            nextProgramTitle = itemView.findViewById(R.id.live_tv_next_program_title);
            playIcon = itemView.findViewById(R.id.live_tv_play_icon);
            lockIcon = itemView.findViewById(R.id.live_tv_lock);
            progressBar = itemView.findViewById(R.id.live_tv_program_progress);
        }
    }

    private final BaseActivity activity;
    private List<LiveChannel> items;
    /**
     * Called with the tapped row's LiveChannel. It is supplied once in the constructor and never
     * replaced.
     */
    private Consumer<LiveChannel> listener;
    /**
     * Collects every click subscription created in onBindViewHolder so they can all be ended
     * together in onDetachedFromRecyclerView.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public LiveTvAdapter(BaseActivity activity, Consumer<LiveChannel> onClickAction) {
        this.activity = activity;
        this.listener = onClickAction;
        items = new ArrayList<>();
    }

    /**
     * Keeps the given list itself rather than a copy, then redraws every row.
     */
    public void setItems(List<LiveChannel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_live_tv, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final LiveChannel item = items.get(position);
        final Channel channel = item.getChannel();
        holder.title.setText(channel.getName());
        holder.playIcon.setVisibility(View.VISIBLE);

        // True means the user is authorized: the play icon shows and the lock hides. Otherwise it
        // is the reverse.
        boolean isDrm = channel.isUserAuthorized();
        if (isDrm) {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.lockIcon.setVisibility(View.GONE);
        } else {
            holder.playIcon.setVisibility(View.GONE);
            holder.lockIcon.setVisibility(View.VISIBLE);
        }

        holder.title.setVisibility(View.VISIBLE);

        // Starts empty, so a channel without a current program gets a blank title and a hidden
        // progress bar.
        String programTitle = "";
        Program currentProgram = item.getCurrentProgram();
        if (currentProgram != null) {
            programTitle = currentProgram.getTitle();
        }

        if(!programTitle.isEmpty()) {
            float programProgress = item.getCurrentProgramProgress();
            // The bar shows only for a positive progress. At 0.0 it is hidden, and 57.9 displays
            // as 57 because the cast truncates.
            if(programProgress > 0.0f) {
                holder.progressBar.setProgress((int) programProgress);
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }

        holder.title.setText(channel.getName());
        holder.currentProgramTitle.setText(programTitle);
        holder.nextProgramTitle.setText(item.getNextProgram());

        // throttle clicks so a double tap opens the channel only once
        Disposable d = RxView.clicks(holder.itemView)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(o -> listener.accept(item));
        compositeDisposable.add(d);

        // The same placeholder drawable is used while loading and on failure. A recycled row
        // therefore shows the placeholder rather than the previous channel's image until the new
        // thumbnail arrives.
        Glide.with(activity)
                .load(item.getThumbnailUrl())
                .placeholder(R.drawable.thumbnail_placeholder)
                .error(R.drawable.thumbnail_placeholder)
                .into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        //clear all disposable
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }
}
