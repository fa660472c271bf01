/*
 * Shows the live TV channel list from the local database and keeps it current. onCreateView sets
 * up the adapter, runs a first channel load, asks the product service to fetch all products,
 * registers an EventBus callback, starts today's EPG load and starts a 30-second timer. The timer
 * and the VOD channel events each rerun loadChannels, which either replaces the adapter items or
 * shows the empty view. onDestroyView removes the EventBus callback and clears every Rx
 * subscription in one step.
 */
package com.valtavo.matkatv.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.activity.BaseActivity;
import com.valtavo.matkatv.activity.LiveTvClickListener;
import com.valtavo.matkatv.adapter.LiveTvAdapter;
import com.valtavo.matkatv.service.ChannelService;
import com.valtavo.matkatv.service.EpgService;
import com.valtavo.matkatv.service.HybrisService;
import com.valtavo.matkatv.service.network.QvikException;
import com.valtavo.matkatv.util.EventBus;
import com.valtavo.matkatv.util.ListUtil;
import com.valtavo.matkatv.widget.ProgressBar;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class FavoritesLiveTvFragment extends Fragment {

    private static final String LOG_TAG = FavoritesLiveTvFragment.class.getSimpleName();
    /**
     * 30 seconds as 30 000 ms; updateLiveEPG passes it with TimeUnit.MILLISECONDS, so the first
     * tick comes after 30 s and then one every 30 s.
     */
    private static final long EPG_UPDATE_INTERVAL = TimeUnit.SECONDS.toMillis(30);
    /**
     * Holds every subscription this fragment starts, so one clear in onDestroyView stops the
     * loads, the EPG request and the timer together, and a recreated view can add new ones.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    private LiveTvAdapter adapter;
    private RecyclerView listView;
    private View emptyView;
    private ProgressBar progress;
    private Handler handler;

    private ChannelService channelService;

    /**
     * The bundle stays empty because this fragment reads no arguments.
     */
    public static FavoritesLiveTvFragment newInstance() {
        FavoritesLiveTvFragment fragment = new FavoritesLiveTvFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites_live_tv, container, false);

        listView = view.findViewById(R.id.programs_list_view);
        emptyView = view.findViewById(R.id.empty_textview);
        progress = view.findViewById(R.id.progress_bar);

        // Assumes the fragment is attached and its application is App; the services are taken
        // straight from App fields.
        App app = (App) getActivity().getApplication();
        HybrisService service = app.hybrisService;
        EpgService epgService = app.epgService;
        channelService = app.channelService;

        adapter = new LiveTvAdapter((BaseActivity) getActivity(), new LiveTvClickListener((BaseActivity) getActivity()));
        listView.setAdapter(adapter);
        // Must run after channelService and the adapter are assigned above, since loadChannels
        // uses both.
        loadChannels();
        // The null argument is passed through as is, and the result is not observed here.
        service.fetchAllProducts(null);
        // The returned Handler is kept only so onDestroyView can unregister this callback.
        handler = EventBus.getInstance().addCallback(eventBusCallback);

        // The loaded EPG is only logged here; the list itself is refreshed by the timer and by
        // VOD_CHANNELS_EPG_UPDATED.
        compositeDisposable.add(epgService.loadTodayEpg()
                .subscribe(channels -> {
                    Log.d(LOG_TAG, "EPG is loaded");
                }, throwable -> {
                    Log.e(LOG_TAG, "onCreate: Failed to load EPG V3", throwable);
                }));

        updateLiveEPG();

        return view;
    }

    @Override
    public void onDestroyView() {
        // adapter is always set before handler in onCreateView, so in practice this depends only
        // on whether the callback was registered.
        if(adapter != null && handler != null){
            EventBus.getInstance().removeCallback(handler);
        }
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
        super.onDestroyView();
    }

    /**
     * Each call adds a new subscription to the shared container. A non-empty result replaces the
     * adapter items and hides the empty view. An empty result only shows the empty view and leaves
     * the previous items in the adapter.
     */
    private void loadChannels() {
        compositeDisposable.add(channelService.getLiveChannelsFromDb(true)
                .subscribe(channels -> {
                        if (!ListUtil.isEmpty(channels)) {
                            adapter.setItems(channels);
                            emptyView.setVisibility(View.GONE);
                        } else{
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                        ));
    }

    /**
     * Returns true for the three VOD events. Any other message falls through to the 401 check and
     * returns false, even when it shows the login dialog.
     */
    private final Handler.Callback eventBusCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // VOD_CHANNELS_UPDATE_FINISHED also dismisses the progress bar and re-enables the list.
            // VOD_CHANNELS_UPDATE_STARTED is consumed without any action.
            switch (msg.what) {
                case EventBus.VOD_CHANNELS_UPDATE_FINISHED:
                    loadChannels();
                    progress.dismiss();
                    listView.setEnabled(true);
                    return true;
                case EventBus.VOD_CHANNELS_UPDATE_STARTED:
                    return true;

                case EventBus.VOD_CHANNELS_EPG_UPDATED:
                    loadChannels();
                    return true;
            }
            // Only an ErrorStatusException carried in msg.obj with status 401 opens the login
            // dialog; other statuses and payloads are ignored.
            if(msg.obj instanceof QvikException.ErrorStatusException){
                if(((QvikException.ErrorStatusException)msg.obj).status == 401){
                    ((BaseActivity)getActivity()).showLoginOrCreateAccountDialog(R.string.you_need_to_be_logged_in);
                }
            }
            return false;
        }

    };

    private void updateLiveEPG() {
        // observeOn moves each tick to the main thread, so loadChannels and its view updates run
        // there. The tick count itself is ignored.
        compositeDisposable.add(Observable.interval(EPG_UPDATE_INTERVAL, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> loadChannels(),
                        throwable -> Log.e(LOG_TAG, "Failed to update EPG", throwable)));
    }
}
