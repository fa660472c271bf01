/*
 * Lists live channels in a RecyclerView and keeps the list current. loadChannels reads channels
 * from the database, optionally only favorites, and hands the result to the adapter. It runs on
 * every resume, every 30 seconds while the screen is resumed, after the favorites toggle or a
 * dialog confirmation, and on channel and guide events from the event bus. All subscriptions go
 * into one CompositeDisposable that onDestroy disposes, while onPause removes only the timer. On
 * creation the screen also starts today's guide load, opens the tutorial on first use and warns
 * when casting is unavailable.
 */
package com.valtavo.matkatv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.adapter.LiveTvAdapter;
import com.valtavo.matkatv.data.LiveChannel;
import com.valtavo.matkatv.fragment.dialog.SelectChannelsDialog;
import com.valtavo.matkatv.fragment.dialog.SelectFavoritesDialog;
import com.valtavo.matkatv.interfaces.FavoritesDialogListener;
import com.valtavo.matkatv.service.CastService;
import com.valtavo.matkatv.util.EventBus;
import com.valtavo.matkatv.util.ListUtil;
import com.valtavo.matkatv.util.TutorialUtil;
import com.valtavo.matkatv.widget.ProgressBar;

import io.reactivex.Observable;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class LiveTvActivity extends BaseActivity implements FavoritesDialogListener {
    private static final String LOG_TAG = LiveTvActivity.class.getSimpleName();
    /**
     * 30 seconds expressed in milliseconds, i.e. 30000, the unit later passed to
     * Observable.interval.
     */
    private static final long EPG_UPDATE_INTERVAL = TimeUnit.SECONDS.toMillis(30);

    private LiveTvAdapter adapter;
    private ProgressBar progress;
    private View favoritesEmptyView;
    private MenuItem onlyFavoritesMenuItem;

    /**
     * Favorites-only filter passed to every channel query. It is initialised from settings and
     * changed by the menu toggle, which also saves it.
     */
    private boolean onlyFavorites;

    // Holds the subscriptions for guide loading, channel loading and the timed updates
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    // The timed updates, running from onResume to onPause
    private Disposable epgUpdateTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_tv);
        initializeDrawer();

        RecyclerView recyclerView = findViewById(R.id.live_tv_channels);
        progress = findViewById(R.id.live_tv_progress);
        favoritesEmptyView = findViewById(R.id.live_tv_favorites_empty);

        adapter = new LiveTvAdapter(this, new LiveTvClickListener(this));
        recyclerView.setAdapter(adapter);

        // Live TV favorites filter
        onlyFavorites = settings.isLiveTvFavoritesOnly();

        // Show the tutorial if it hasn't been shown yet
        if (!settings.isTutorialShown()) {
            Intent intent = new Intent(LiveTvActivity.this, TutorialActivity.class);
            intent.putParcelableArrayListExtra("tutorial_items", TutorialUtil.createTutorial());
            startActivity(intent);
        }

        // Kept in the composite so that the guide request is cancelled if the screen is destroyed
        // first.
        compositeDisposable.add(epgService.loadTodayEpg().
                subscribe((l) -> Log.d(LOG_TAG, "Program guide loaded"),
                        (e) -> Log.e(LOG_TAG, "Failed to load program guide", e)));

        // Warn the user if casting is not available
        CastService castService = CastService.getInstance(getApplicationContext());
        if (!castService.isCastAvailable()) {
            castService.showWarningDialog(this);
        }

        setupCastMiniController();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.live_tv, menu);
        onlyFavoritesMenuItem = menu.findItem(R.id.action_favorites_only);
        // The favorites filter is offered only to logged-in users; handleMessage updates this
        // visibility when the login state changes.
        onlyFavoritesMenuItem.setVisible(settings.isUserLoggedIn());
        boolean onlyFavorites = settings.isLiveTvFavoritesOnly();
        onlyFavoritesMenuItem.setChecked(onlyFavorites);

        setupCastButton(menu, R.id.live_tv_media_route);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_select_favorites:
                FragmentManager fragmentManager = getSupportFragmentManager();
                SelectFavoritesDialog dialog = SelectFavoritesDialog.newInstance();
                dialog.show(fragmentManager, dialog.getClass().getSimpleName());
                return true;
            case R.id.action_select_channels:
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                SelectChannelsDialog selectChannelsDialog = SelectChannelsDialog.newInstance(true);
                selectChannelsDialog.show(supportFragmentManager, selectChannelsDialog.getClass().getSimpleName());
                return true;
            case R.id.action_favorites_only:
                // The new value is the inverse of the current check mark. The empty view is shown
                // or hidden at once, then set again from the query result in loadChannels.
                boolean onlyFavorites = !item.isChecked();
                favoritesEmptyView.setVisibility(onlyFavorites ? View.VISIBLE : View.GONE);

                this.onlyFavorites = onlyFavorites;
                item.setChecked(onlyFavorites);
                settings.setLiveTvFavoritesOnly(onlyFavorites);

                loadChannels();
                adapter.notifyDataSetChanged();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every return to the screen, so changes made elsewhere appear without waiting
        // for the timer.
        loadChannels();
        hybrisService.fetchAllProducts(null);
        channelService.loadChannels(false);

        // Update the EPG data at regular intervals
        LiveTvActivity activity = this;
        // Observable.interval first fires one interval after subscription and then every 30
        // seconds. Ticks arrive on the main thread, where loadChannels touches the adapter and
        // views. The reference is kept so onPause can stop exactly this timer.
        compositeDisposable.add(epgUpdateTimer = Observable.interval(EPG_UPDATE_INTERVAL, TimeUnit.MILLISECONDS).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe((l) -> activity.loadChannels(),
                        (e) -> Log.e(LOG_TAG, "Failed to update EPG", e)));
    }

    @Override
    protected void onPause() {
        // Stops the timer, so that each resume runs a single one.
        compositeDisposable.remove(epgUpdateTimer);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (compositeDisposable != null) {
            // Disposing the composite cancels the guide load, any pending channel queries and the
            // timer, and anything added afterwards is disposed at once.
            compositeDisposable.dispose();
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch(requestCode) {
            // With RESULT_OK for this request, this screen also finishes and passes RESULT_OK back
            // to its own caller; other codes or results are ignored.
            case 9001:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Dismisses the progress shown on VOD_CHANNELS_UPDATE_STARTED and reloads the list
            // with the updated channels.
            case EventBus.VOD_CHANNELS_UPDATE_FINISHED:
                progress.dismiss();
                loadChannels();
                return true;
            case EventBus.VOD_CHANNELS_SELECTION_UPDATED:
                loadChannels();
                return true;
            case EventBus.LOGIN_SUCCESS:
            case EventBus.LOGIN_AUTH_FAIL:
            case EventBus.LOGIN_NETWORK_FAIL:
            case EventBus.LOGOUT_SUCCESS:
            case EventBus.LICENSE_UPDATE_SUCCESS:
            case EventBus.LOGIN_TOO_MANY_SESSIONS:
                // Update the Favorites button state if the user login status changes
                if (onlyFavoritesMenuItem != null) {
                    onlyFavoritesMenuItem.setVisible(settings.isUserLoggedIn());
                }

                // After the menu item is updated, login events still go to the base class for its
                // own handling.
                return super.handleMessage(msg);
            case EventBus.VOD_CHANNELS_UPDATE_STARTED:
                progress.show();
                return true;
            case EventBus.VOD_CHANNELS_EPG_UPDATED:
                loadChannels();
                return true;
            default:
                return super.handleMessage(msg);
        }
    }

    private void loadChannels() {
        // Each call subscribes a new query; its disposable is added to the composite in
        // onSubscribe and stays there until onDestroy.
        channelService.getLiveChannelsFromDb(onlyFavorites).
                subscribe(new SingleObserver<List<LiveChannel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(List<LiveChannel> result) {
                        // Replaces the adapter's items with the whole result, and shows the empty
                        // view only when ListUtil reports the result as empty.
                        adapter.setItems(result);

                        if (!ListUtil.isEmpty(result)) {
                            favoritesEmptyView.setVisibility(View.GONE);
                        }
                        else {
                            favoritesEmptyView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure, the list keeps its previous items and only a log entry is
                        // written.
                        Log.e(LOG_TAG, "Failed to load channels", e);
                    }
                });
    }

    @Override
    public void onPositiveClick() {
        loadChannels();
    }
}
