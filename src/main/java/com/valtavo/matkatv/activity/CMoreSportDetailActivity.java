/*
 * Shows one sport program as a single episode list: onCreate requires an extras bundle, reads the
 * program id, wires the episode adapter, and loadDetails fetches the program through
 * CMoreProvider.loadSport. The result is kept in program and rendered by updateView, which uses
 * only the first season for both the images and the list. Episode taps start playback through
 * CMoreUtil.playVideo, a LOGIN_SUCCESS message reloads licences and fetches the details again, and
 * onDestroy disposes all pending subscriptions.
 */
package com.valtavo.matkatv.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.adapter.VodEpisodeAdapter;
import com.valtavo.matkatv.cmore.CMoreProvider;
import com.valtavo.matkatv.cmore.model.VodEpisode;
import com.valtavo.matkatv.cmore.model.VodProgram;
import com.valtavo.matkatv.cmore.model.VodSeason;
import com.valtavo.matkatv.util.CMoreUtil;
import com.valtavo.matkatv.util.EventBus;
import com.valtavo.matkatv.util.GlideUtil;
import com.valtavo.matkatv.util.ListUtil;
import com.valtavo.matkatv.widget.ProgressBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class CMoreSportDetailActivity extends BaseActivity {

    private static final String LOG_TAG = CMoreSportDetailActivity.class.getSimpleName();

    /**
     * Key under which callers, such as the sport content screen, pass the id that loadDetails
     * hands to loadSport.
     */
    public static final String INTENT_PROGRAM_ID = "program_id";

    private ImageView image;
    private ImageView background;
    private TextView title;
    private TextView description;

    private String programId;
    private VodProgram program;

    private ProgressBar progress;
    private VodEpisodeAdapter adapter;

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmore_sport_details);
        initializeToolbar(true);
        // Only a missing intent or extras bundle throws; a bundle without the id lets programId be
        // null.
        if (getIntent() == null || getIntent().getExtras() == null) {
            throw new IllegalArgumentException("Parameter program id is required");
        }
        programId = getIntent().getStringExtra(INTENT_PROGRAM_ID);
        image = findViewById(R.id.cmore_sport_details_image);
        background = findViewById(R.id.cmore_sport_details_background);
        title = findViewById(R.id.cmore_sport_details_title);
        description = findViewById(R.id.cmore_sport_details_description);
        progress = findViewById(R.id.cmore_sport_details_progress);
        progress.show();
        // The tapped episode is passed to CMoreUtil.playVideo together with this screen's progress
        // bar.
        adapter = new VodEpisodeAdapter(this, (e) -> {
            CMoreUtil.playVideo(e, this, progress);
        });
        RecyclerView episodesList = findViewById(R.id.cmore_sport_details_episodes_list);
        episodesList.setLayoutManager(new LinearLayoutManager(this));
        episodesList.setNestedScrollingEnabled(false);
        episodesList.setAdapter(adapter);
        loadDetails();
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

    private void loadDetails() {
        compositeDisposable.add(
                CMoreProvider.getInstance().loadSport(programId).subscribe((program) -> {
                    this.program = program;
                    updateView();
                    progress.dismiss();
                }, (e) -> Log.e(LOG_TAG, "Failed to load program", e)));
    }

    private void updateView() {
        final List<VodSeason> seasons = program.getSeasons();
        // Missing or empty seasons stop here, leaving title, description and list unset.
        if (ListUtil.isEmpty(seasons)) {
            Log.w(LOG_TAG, "Seasons are null or empty");
            return;
        }
        List<VodEpisode> episodes = seasons.get(0).getEpisodes();
        // The first episode's thumbnail feeds both the blurred background and the foreground
        // image. Without episodes the images stay unset.
        if (!ListUtil.isEmpty(episodes)) {
            loadImages(episodes.get(0).getThumbnailUrl());
        }
        title.setText(program.getTitle());
        description.setText(program.getDescription());
        // Later seasons are never shown on this screen; the list only ever holds the first
        // season's episodes.
        adapter.setItems(episodes);
    }

    private void loadImages(final String url) {
        // The foreground load sits in the callback given to loadBlurredImage, so it starts only
        // when GlideUtil invokes that callback.
        GlideUtil.loadBlurredImage(this, url, background, () -> {
            GlideUtil.loadChannelImage(this, url, image);
            return null;
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == EventBus.LOGIN_SUCCESS) {
            // Licences are reloaded on login and loadDetails then runs from doOnComplete; as that
            // precedes observeOn, it runs on the thread where loadLicenses completes.
            compositeDisposable.add(
                    cmoreService.loadLicenses()
                            .doOnComplete(this::loadDetails)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(t -> {}, (e) -> Log.e(LOG_TAG, "Failed to reload licences", e)));
        }
        return super.handleMessage(msg);
    }
}
