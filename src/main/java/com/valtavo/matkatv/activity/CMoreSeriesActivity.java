/*
 * Shows one VOD program with its seasons and episodes: onCreate reads the program id and type from
 * the intent, wires the season tabs and the episode list, and loadSeries then fetches either an
 * ordinary series or, for the event type, a Formula 1 bundle that also carries a countdown. Each
 * result is stored in program, which updateView, addSeasonTabs and updateEpisodeList all read, so
 * tab clicks only have data once a load has succeeded. Every subscription goes into
 * compositeDisposable, which onDestroy disposes. A LOGIN_SUCCESS message reloads licences and then
 * repeats loadSeries.
 */
package com.valtavo.matkatv.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.adapter.VodEpisodeAdapter;
import com.valtavo.matkatv.cmore.CMoreProvider;
import com.valtavo.matkatv.cmore.model.CMoreVodSeason;
import com.valtavo.matkatv.cmore.model.FormulaComponents;
import com.valtavo.matkatv.cmore.model.VodEpisode;
import com.valtavo.matkatv.cmore.model.VodProgram;
import com.valtavo.matkatv.cmore.model.VodSeason;
import com.valtavo.matkatv.util.CMoreUtil;
import com.valtavo.matkatv.util.EventBus;
import com.valtavo.matkatv.util.GlideUtil;
import com.valtavo.matkatv.util.ListUtil;
import com.valtavo.matkatv.widget.ProgressBar;
import com.valtavo.matkatv.widget.TimeCounterView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Calendar;
import java.util.List;

public class CMoreSeriesActivity extends BaseActivity {

    private static final String LOG_TAG = CMoreSeriesActivity.class.getSimpleName();

    public static final String INTENT_PROGRAM_ID = "program_id";
    public static final String INTENT_PROGRAM_TYPE = "program_type";
    /**
     * Value of INTENT_PROGRAM_TYPE that routes loadSeries to the Formula 1 request; any other
     * value, or none at all, loads a plain series.
     */
    public static final String PROGRAM_TYPE_EVENT = "program_type_event";

    private ImageView image;
    private ImageView background;
    private TextView title;
    private TextView description;

    private String programId;
    private String programType;
    private VodProgram program;
    private VodEpisodeAdapter adapter;

    private View selectorLayout;
    private TextView selectorLabel;
    private TabLayout seasonSelector;
    private ProgressBar progress;

    private TimeCounterView counter;

    /**
     * Holds the load and licence-reload subscriptions so onDestroy can cancel them together; once
     * disposed, anything added later is disposed immediately instead of being kept.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmore_series);
        initializeToolbar(true);
        // Only a missing intent or extras bundle is rejected; extras without a program id still
        // pass and leave programId null.
        if (getIntent() == null || getIntent().getExtras() == null) {
            throw new IllegalArgumentException("Parameter program id is required");
        }
        programId = getIntent().getStringExtra(INTENT_PROGRAM_ID);
        // Defaults to an empty string, so the equals call in loadSeries needs no null guard.
        programType = getIntent().getExtras().getString(INTENT_PROGRAM_TYPE, "");
        image = findViewById(R.id.cmore_series_image);
        background = findViewById(R.id.cmore_series_background);
        counter = findViewById(R.id.cmore_series_counter);
        title = findViewById(R.id.cmore_series_title);
        description = findViewById(R.id.cmore_series_description);
        progress = findViewById(R.id.cmore_series_progress);
        progress.show();
        selectorLayout = findViewById(R.id.cmore_series_selector_layout);
        selectorLabel = findViewById(R.id.cmore_series_selector_label);
        seasonSelector = findViewById(R.id.cmore_series_season_selector);
        seasonSelector.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions match indexes in program.getSeasons(), because addSeasonTabs adds
                // one tab per season in list order.
                updateEpisodeList(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Tapping an episode hands it to CMoreUtil.playVideo together with this screen's progress
        // bar.
        adapter = new VodEpisodeAdapter(this, (e) -> {
            CMoreUtil.playVideo(e, this, progress);
        });
        RecyclerView episodesList = findViewById(R.id.cmore_series_episodes_list);
        episodesList.setLayoutManager(new LinearLayoutManager(this));
        episodesList.setNestedScrollingEnabled(false);
        episodesList.setAdapter(adapter);
        loadSeries();
        setupCastMiniController();
    }

    @Override
    protected void onDestroy() {
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadSeries() {
        // Both branches store the result in program, call updateView and then hide the spinner; on
        // failure they only log, so the spinner stays visible.
        if (programType.equals(PROGRAM_TYPE_EVENT)) {
            compositeDisposable.add(
                    CMoreProvider.getInstance().loadFormulaOne(programId).subscribe((f1) -> {
                        program = f1.getProgram();
                        updateView();
                        progress.dismiss();
                        // The countdown and the label change come after updateView, which has
                        // already made selectorLayout visible, so the event view keeps the tabs
                        // but hides their label.
                        startCounter(counter, f1);
                        selectorLabel.setVisibility(View.GONE);
                    }, (e) -> Log.e(LOG_TAG, "Failed to load Formula 1 program", e)));
        } else {
            compositeDisposable.add(
                    CMoreProvider.getInstance().loadSeries(programId).subscribe((program) -> {
                        this.program = program;
                        updateView();
                        progress.dismiss();
                    }, (e) -> Log.e(LOG_TAG, "Failed to load program", e)));
        }
    }

    private void updateView() {
        final List<VodSeason> seasons = program.getSeasons();
        // Without seasons nothing is filled in: title, description, tabs and episode list stay as
        // they were.
        if (ListUtil.isEmpty(seasons)) {
            Log.w(LOG_TAG, "Seasons are null or empty");
            return;
        }
        List<VodEpisode> episodes = seasons.get(0).getEpisodes();
        // The first episode of the first season supplies the thumbnail for both the background and
        // the foreground image. Without episodes the images stay unset.
        if (!ListUtil.isEmpty(episodes)) {
            loadImages(episodes.get(0).getThumbnailUrl());
        }
        title.setText(program.getTitle());
        description.setText(program.getDescription());
        addSeasonTabs();
        selectorLayout.setVisibility(View.VISIBLE);
        // The list starts on the first season; this setItems runs after the tabs are built, so it
        // shows season 0 whatever the tab callbacks set meanwhile.
        adapter.setItems(episodes);
    }

    private void addSeasonTabs() {
        // A reload after login adds the tabs again, so the old ones go first.
        seasonSelector.removeAllTabs();
        for (final VodSeason season : program.getSeasons()) {
            TabLayout.Tab tab = seasonSelector.newTab();
            // Numbered seasons are labelled by number, so season 3 gives the tab text "3"; seasons
            // marked NO_SEASON_NUMBER fall back to their title.
            if (season.getSeasonNumber() != CMoreVodSeason.NO_SEASON_NUMBER) {
                tab.setText(String.valueOf(season.getSeasonNumber()));
            } else {
                tab.setText(String.valueOf(season.getSeasonTitle()));
            }
            seasonSelector.addTab(tab);
        }
    }

    private void loadImages(final String url) {
        // The foreground image is requested inside the callback given to loadBlurredImage, so it
        // starts only when GlideUtil invokes that callback; both loads use the same url.
        GlideUtil.loadBlurredImage(this, url, background, () -> {
            GlideUtil.loadChannelImage(this, url, image);
            return null;
        });
    }

    private void updateEpisodeList(int index) {
        // index comes straight from the selected tab position and is not range-checked against the
        // season list.
        adapter.setItems(program.getSeasons().get(index).getEpisodes());
    }

    private void startCounter(final TimeCounterView counter, final FormulaComponents f1) {
        // Without a counter date the counter view is neither filled nor made visible.
        if (f1.getCounterDate() != null) {
            // Milliseconds from now until the counter date: a date 90 seconds ahead gives 90000,
            // and a date already past gives a negative value.
            long timeDiff = f1.getCounterDate().getTime() - Calendar.getInstance().getTimeInMillis();
            counter.setTitle(f1.getCounterTitle());
            counter.startCounter(timeDiff);
            counter.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == EventBus.LOGIN_SUCCESS) {
            // On login the licences are reloaded and then the whole series is fetched again.
            // doOnComplete sits before observeOn, so loadSeries is called on whichever thread
            // loadLicenses completes on; observeOn only moves the empty success handler to the
            // main thread.
            compositeDisposable.add(
                    cmoreService.loadLicenses()
                            .doOnComplete(this::loadSeries)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(t -> {}, (e) -> Log.e(LOG_TAG, "Failed to reload licences", e)));
        }
        // The message is passed on to BaseActivity whatever its type.
        return super.handleMessage(msg);
    }
}
