/*
 * Shows the details of one program, identified by an id in the launching intent. onCreate binds
 * the views, shows a progress indicator and starts loadProgram. When the program arrives it is
 * kept in the program field, updateView fills the views, and the progress indicator is hidden. The
 * play button hands that stored program to CMoreUtil. A LOGIN_SUCCESS event reloads licences and
 * then the program, so the play or lock icon reflects the new login. All subscriptions are
 * gathered in one CompositeDisposable that onDestroy disposes.
 */
package com.valtavo.matkatv.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.cmore.CMoreProvider;
import com.valtavo.matkatv.cmore.model.VodProgram;
import com.valtavo.matkatv.util.CMoreUtil;
import com.valtavo.matkatv.util.DateUtil;
import com.valtavo.matkatv.util.EventBus;
import com.valtavo.matkatv.util.GlideUtil;
import com.valtavo.matkatv.widget.ProgressBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class CMoreProgramActivity extends BaseActivity {

    private static final String LOG_TAG = CMoreProgramActivity.class.getSimpleName();

    public static final String INTENT_PROGRAM_ID = "program_id";
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private String programId;

    /**
     * Null until loadProgram succeeds. A play click before that passes null to
     * CMoreUtil.playVideo.
     */
    VodProgram program;

    private ImageView image;
    private ImageView background;
    private ImageView rating;
    private ImageView playButton;
    private TextView title;
    private TextView description;
    private TextView director;
    private TextView actors;
    private TextView ratingLabel;
    private TextView year;
    private TextView duration;
    private TextView separator;
    private TextView directorLabel;
    private TextView actorsLabel;
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmore_program);
        initializeToolbar(true);

        // Missing extras abort creation with an exception. A missing id key alone yields an empty
        // string instead.
        if (getIntent() != null && getIntent().getExtras() != null) {
            programId = getIntent().getExtras().getString(INTENT_PROGRAM_ID, "");
        } else {
            throw new IllegalArgumentException("Parameter program id is required");
        }

        image = findViewById(R.id.cmore_program_image);
        background = findViewById(R.id.cmore_program_background);
        rating = findViewById(R.id.cmore_program_rating);
        title = findViewById(R.id.cmore_program_title);
        description = findViewById(R.id.cmore_program_description);
        director = findViewById(R.id.cmore_program_director);
        directorLabel = findViewById(R.id.cmore_program_director_label);
        actors = findViewById(R.id.cmore_program_actors);
        actorsLabel = findViewById(R.id.cmore_program_actors_label);
        ratingLabel = findViewById(R.id.cmore_program_rating_label);
        year = findViewById(R.id.cmore_program_year);
        duration = findViewById(R.id.cmore_program_duration);
        separator = findViewById(R.id.cmore_program_separator);
        progress = findViewById(R.id.cmore_program_progress);
        // Hidden by loadProgram on success. On failure only a log entry is written.
        progress.show();

        playButton = findViewById(R.id.cmore_program_play_icon);
        final CMoreProgramActivity activity = this;
        // Reads the program field at click time, so it uses whichever program the latest load
        // stored.
        playButton.setOnClickListener(view -> CMoreUtil.playVideo(program, activity, progress));

        loadProgram();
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

    private void loadProgram() {
        CMoreProvider cmoreProvider = CMoreProvider.getInstance();

        final CMoreProgramActivity activity = this;
        // Stores the program before updateView so the play button and later reloads use the same
        // object.
        compositeDisposable.add(cmoreProvider.loadProgram(programId)
                .subscribe(
                        vodProgram -> {
                            activity.program = vodProgram;
                            updateView(vodProgram);
                            progress.dismiss();
                        },
                        ex -> Log.e(LOG_TAG, "Failed to load program", ex)
                )
        );
    }

    private void updateView(VodProgram program) {
        loadImages(program.getThumbnailUrl());
        title.setText(program.getTitle());
        description.setText(program.getDescription());

        // Example: a year of 2019 is shown as the text "2019".
        year.setText(String.valueOf(program.getYear()));
        duration.setText(DateUtil.formatDuration(this, program.getDuration()));
        separator.setVisibility(View.VISIBLE);

        // Director and actors rows appear only with a non-empty value. Empty values leave text and
        // label as the layout set them.
        setText(director, directorLabel, program.getDirector());
        setText(actors, actorsLabel, program.getActors());

        // The rating icon and its label are shown only when a rating string exists.
        if (!TextUtils.isEmpty(program.getRating())) {
            rating.setImageResource(CMoreUtil.getRatingResourceId(program.getRating()));
            rating.setVisibility(View.VISIBLE);
            ratingLabel.setVisibility(View.VISIBLE);
        }

        // The button is always shown once a program loads. The icon is play when playback is
        // allowed and a lock otherwise.
        playButton.setVisibility(View.VISIBLE);
        if (program.isPlaybackAllowed()) {
            playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_32dp));
        } else {
            playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_lock));
        }
    }


    private void loadImages(String url) {
        final CMoreProgramActivity activity = this;
        // The foreground image starts loading only after the blurred background callback runs.
        // Both images use the same URL.
        GlideUtil.loadBlurredImage(this, url, background, () -> {
            GlideUtil.loadChannelImage(activity, url, image);
            return null;
        });
    }

    private static void setText(TextView textView, View label, String value) {
        // Field and label become visible together, so a label never appears without its value.
        if (!TextUtils.isEmpty(value)) {
            textView.setText(value);
            textView.setVisibility(View.VISIBLE);
            label.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case EventBus.LOGIN_SUCCESS: {
                final CMoreProgramActivity activity = this;
                // loadProgram runs only after the licences complete. Because doOnComplete sits
                // before observeOn, it runs on whichever thread the licence stream completes on.
                // Failures are only logged.
                compositeDisposable.add(cmoreService.loadLicenses()
                        .doOnComplete(() -> activity.loadProgram())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(t -> {}, e -> Log.e(LOG_TAG, "Failed to reload licences", e)));
            }
        }
        // Every message, including LOGIN_SUCCESS, is also passed to the base handler, whose result
        // is returned.
        return super.handleMessage(msg);
    }
}
