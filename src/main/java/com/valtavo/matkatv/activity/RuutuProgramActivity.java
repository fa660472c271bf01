/*
 * Shows one Ruutu item, chosen by the media type and id in the intent extras: a single video, a
 * series, or a sport series that also loads live videos. onCreate starts a single Rx load and
 * stores its disposable, and the result fills the title, description and images, plus either a
 * play icon for a video or season and episode tabs for a series. Tapping the program image or an
 * episode row goes through playVideo, which checks licenses for the video's premium package. It
 * then opens the video, asks a logged-out user to sign in, or opens a product list. Premium videos
 * first load a session token, and an activation dialog may show while that token loads.
 */
package com.valtavo.matkatv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.adapter.RuutuEpisodeAdapter;
import com.valtavo.matkatv.fragment.dialog.RuutuActivationDialog;
import com.valtavo.matkatv.interfaces.RuutuEpisodeClickListener;
import com.valtavo.matkatv.ruutu.TokenLoadingListener;
import com.valtavo.matkatv.ruutu.model.MediaType;
import com.valtavo.matkatv.ruutu.model.PremiumMode;
import com.valtavo.matkatv.ruutu.model.PremiumPackage;
import com.valtavo.matkatv.ruutu.model.RuutuProgram;
import com.valtavo.matkatv.ruutu.model.RuutuSeason;
import com.valtavo.matkatv.ruutu.model.RuutuVideo;
import com.valtavo.matkatv.service.RuutuService;
import com.valtavo.matkatv.util.GlideUtil;
import com.valtavo.matkatv.util.RuutuUtil;
import com.valtavo.matkatv.widget.ProgressBar;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class RuutuProgramActivity extends BaseActivity implements RuutuEpisodeClickListener {

	static final String LOG_TAG = RuutuProgramActivity.class.getSimpleName();

	public static final String INTENT_PROGRAM_ID = "program_id";
	public static final String INTENT_PROGRAM_TYPE = "program_type";

	public static final String TAB_LIVE = "live";
	public static final String TAB_EPISODES = "episodes";
	public static final String TAB_CLIPS = "clips";

	/**
	 * Page id passed to getPageComponents when loading live programs for a sport series.
	 */
	public static final int SPORT_LIVE_PAGE_ID = 166;

	private FrameLayout playIcon;
	private ImageView programImage;
	private ImageView premiumImage;
	private TextView programTitle;
	private TextView programDescription;
	private ProgressBar progress;

	private View seasonSelectorLayout;
	private TabLayout seasonSelectorTabs;
	private RecyclerView episodesRecyclerView;
	private TabLayout episodesTabs;

	/**
	 * Non-null only while an activation dialog exists: set in onProgress, and cleared when
	 * activation completes or when a showing dialog is closed on failure.
	 */
	RuutuActivationDialog activationDialog;

	private RuutuService ruutuService;

	/**
	 * Set only by setVideo, so for series it stays null and a tap on the program image does
	 * nothing.
	 */
	private RuutuVideo video;
	/**
	 * Filled inside the zip combiner for sport series before setSeries runs; it stays null for
	 * other types, so no live tab is added for them.
	 */
	private List<RuutuVideo> liveVideos;
	/**
	 * The one load started in onCreate, disposed in onDestroy so callbacks cannot touch views
	 * after the activity is gone.
	 */
	private Disposable disposable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ruutu_program);

		initializeToolbar();

		ruutuService = ((App) getApplication()).ruutuService;

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		programImage = findViewById(R.id.ruutu_program_image);
		premiumImage = findViewById(R.id.ruutu_program_premium_image);

		playIcon = findViewById(R.id.ruutu_program_play_icon);
		programImage.setOnClickListener(v -> {
			if (video != null) {
				playVideo(video);
			}
		});

		programTitle = findViewById(R.id.ruutu_program_title);
		programDescription = findViewById(R.id.ruutu_program_description);
		progress = findViewById(R.id.ruutu_program_progress);
		progress.show();

		seasonSelectorLayout = findViewById(R.id.season_selector_layout);
		seasonSelectorTabs = findViewById(R.id.season_selector_tabs);
		episodesRecyclerView = findViewById(R.id.episodes_recycler_view);
		episodesRecyclerView.setNestedScrollingEnabled(false);
		episodesTabs = findViewById(R.id.ruutu_program_tabs);

		// Both extras are required: getExtras() must be non-null, and switching on a null type
		// throws a NullPointerException. A missing id falls back to 0.
		MediaType type = (MediaType) getIntent().getExtras().getSerializable(INTENT_PROGRAM_TYPE);
		int id = getIntent().getExtras().getInt(INTENT_PROGRAM_ID, 0);
		switch (type) {
			case VideoEpisode:
				// Progress is dismissed in the completion callback as well as on error, so it also
				// hides when the load completes without emitting a video.
				disposable = ruutuService.getProvider().loadVideoById(id).subscribe(
						video -> setVideo(video),
						throwable -> {
							Log.e(LOG_TAG, "Failed to load video", throwable);
							Toast.makeText(this, R.string.error_network, Toast.LENGTH_LONG).show();
							progress.dismiss();
						},
						() -> {
							progress.dismiss();
						}
				);
				break;
			case Series:
				// The series load is subscribed without a completion callback, so progress is
				// dismissed right after setSeries fills the views.
				disposable = ruutuService.getProvider().loadSeriesById(id).subscribe(
						program -> {
							setSeries(program);
							progress.dismiss();
						},
						throwable -> {
							Log.e(LOG_TAG, "Failed to load series", throwable);
							Toast.makeText(this, R.string.error_network, Toast.LENGTH_LONG).show();
							progress.dismiss();
						}
				);
				break;
			case SportSeries:
				Observable<RuutuProgram> programSingle = ruutuService.getProvider().loadSeriesById(id).toObservable();
				Observable<List<RuutuVideo>> liveSingle = ruutuService.getProvider().loadSportLivePrograms(ruutuService.getProvider().getPageComponents(SPORT_LIVE_PAGE_ID), id);
				// zip emits once both sources have emitted. The combiner stores the live list as a
				// side effect, so setSeries sees liveVideos when it decides on the live tab. An
				// error from either source fails the whole load.
				disposable = Observable.zip(
						programSingle,
						liveSingle,
						(program, videos) -> {
							liveVideos = videos;
							return program;
						}
				).subscribe(
						program -> {
							setSeries(program);
						},
						throwable -> {
							Log.e(LOG_TAG, "Failed to load sport series", throwable);
							Toast.makeText(this, R.string.error_network, Toast.LENGTH_LONG).show();
							progress.dismiss();
						},
						() -> {
							progress.dismiss();
						}
				);
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar up arrow closes this screen instead of navigating to a parent activity.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		if (disposable != null && !disposable.isDisposed()) {
			disposable.dispose();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(RuutuVideo video) {
		playVideo(video);
	}

	private void playVideo(RuutuVideo video) {
		boolean preProLicense;
		// Entertainment videos accept either of two license ids, and Pro videos accept only the
		// second one. Any other package needs no license. For example, a Pro video with only the
		// first license falls through to the sign-in or purchase branch.
		switch (video.getPremiumPackage()) {
			case Entertainment:
				preProLicense = ruutuService.hasLicense(String.valueOf(744162))
						|| ruutuService.hasLicense(String.valueOf(639075));
				break;
			case Pro:
				preProLicense = ruutuService.hasLicense(String.valueOf(639075));
				break;
			default:
				preProLicense = true;
		}

		if (preProLicense) {
			openVideoWithToken(video);
		} else {
			// A logged-out user is offered the welcome screen. A logged-in user without the
			// license is sent to the product list with the Ruutu hybris ids, copied into an
			// ArrayList because the extra requires one. Request code 9001 is used for the result.
			if (!settings.isUserLoggedIn()) {
				new AlertDialog.Builder(this)
						.setTitle(R.string.details_dialog_title)
						.setMessage(R.string.details_dialog_text_livetv)
						.setCancelable(true)
						.setPositiveButton(R.string.details_dialog_confirm, (dialogInterface, i) -> {
							startActivity(new Intent(this, WelcomeActivity.class));
						})
						.setNegativeButton(android.R.string.cancel, null)
						.create().show();
			} else {
				List<String> ruutuHybrisIds = ruutuService.getRuutuHybrisIds();

				Intent intent = new Intent(this, ProductListActivity.class);
				intent.putStringArrayListExtra("hybris_id", new ArrayList<>(ruutuHybrisIds));
				startActivityForResult(intent, 9001);
			}
		}
	}

	private void openVideoWithToken(RuutuVideo video) {
		// Only premium videos need a session token; others open in the Ruutu application at once.
		if (video.isPremiumVideo()) {
			ruutuService.loadSessionToken(new TokenLoadingListener() {
				@Override
				public void onProgress() {
					// The null check creates and shows the activation dialog at most once per activation.
					if (activationDialog == null) {
						activationDialog = new RuutuActivationDialog();
						activationDialog.setOnCompletedListener(() -> {
							activationDialog.dismiss();
							activationDialog = null;
							RuutuUtil.openRuutuApplication(video, RuutuProgramActivity.this);
							return null;
						});
						activationDialog.show(getSupportFragmentManager(), activationDialog.getClass().getSimpleName());
					}
				}

				@Override
				public void onSuccess() {
					Log.d(LOG_TAG, "Ruutu token loaded");

					// When the dialog is showing, it is told activation finished, and its
					// completion listener opens the video. Otherwise the video opens directly.
					if (activationDialog != null) {
						activationDialog.showActivationCompleted();
					} else {
						RuutuUtil.openRuutuApplication(video, RuutuProgramActivity.this);
					}
				}

				@Override
				public void onFailure(Throwable exception) {
					Log.e(LOG_TAG, "Failed to load ruutu token", exception);

					// The dialog is closed and its field cleared only when its Dialog exists and
					// is still showing.
					if (activationDialog != null && (activationDialog.getDialog() != null && activationDialog.getDialog().isShowing())) {
						activationDialog.dismiss();
						activationDialog = null;
					}
				}
			});
		} else {
			RuutuUtil.openRuutuApplication(video, RuutuProgramActivity.this);
		}
	}

	private void setSeries(RuutuProgram program) {
		if (program == null) {
			return;
		}

		programTitle.setText(program.getTitle());
		final List<RuutuSeason> seasons = program.getSeasons();
		loadProgramImages(program.getThumbnailUrl());
		programDescription.setText(program.getDescription());

		// Without seasons, the premium badge comes from the program's own package and the season
		// selector is hidden. No episode tabs or lists are built.
		if (seasons == null || seasons.size() == 0) {
			RuutuUtil.loadPremiumImage(program.getPremiumPackage(), this, premiumImage);

			seasonSelectorLayout.setVisibility(View.GONE);
		} else {
			if (program.getPremiumMode() == PremiumMode.AllPremium) {
				// show premium image
				if (program.getType() == MediaType.Series) {
					RuutuUtil.loadPremiumImage(PremiumPackage.Entertainment, this, premiumImage);
				} else if (program.getType() == MediaType.SportSeries) {
					RuutuUtil.loadPremiumImage(PremiumPackage.Pro, this, premiumImage);
				}
			}

			seasonSelectorLayout.setVisibility(View.VISIBLE);
			RuutuSeason regularSeason = null;
			List<RuutuVideo> episodes = new ArrayList<>();
			// Season number 0 is gathered as clips; every other season gets a tab labelled with
			// its number, and the first one becomes regularSeason. For example, seasons numbered
			// 0, 1 and 2 give clips from season 0 and tabs "1" and "2".
			for (int i = 0; i < seasons.size(); i++) {
				if (seasons.get(i).getNumber() == 0) {
					episodes.addAll(seasons.get(i).getEpisodes());
				} else {
					if (regularSeason == null) {
						regularSeason = seasons.get(i);
					}
					final TabLayout.Tab tab = seasonSelectorTabs.newTab();
					tab.setText(String.valueOf(seasons.get(i).getNumber()));
					seasonSelectorTabs.addTab(tab);
				}
			}

			// Episode tabs are added in the order live, episodes, clips, and each only when it has
			// content.
			if (liveVideos != null && !liveVideos.isEmpty()) {
				addEpisodeTab(R.string.ruutu_live_video, TAB_LIVE);
			}
			if (regularSeason != null) {
				addEpisodeTab(R.string.ruutu_episodes, TAB_EPISODES);
			}
			if (!episodes.isEmpty()) {
				addEpisodeTab(R.string.ruutu_clips, TAB_CLIPS);
			}

			// The first season tab is selected before the listeners below are attached, so this
			// selection does not trigger loadEpisodes.
			if (seasonSelectorTabs.getTabCount() > 0) {
				seasonSelectorTabs.getTabAt(0).select();
			} else {
				seasonSelectorLayout.setVisibility(View.GONE);
			}
			// The first list shown is the live videos when there are any, otherwise the episodes
			// of the first season in the program's list.
			if (liveVideos != null && !liveVideos.isEmpty()) {
				loadEpisodes(liveVideos);
			} else {
				loadEpisodes(seasons.get(0).getEpisodes());
			}

			seasonSelectorTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					loadEpisodes(seasons.get(tab.getPosition()).getEpisodes());
					// there is regular season so episodes tab exists
					selectEpisodeTab();
				}

				@Override
				public void onTabUnselected(TabLayout.Tab tab) {

				}

				@Override
				public void onTabReselected(TabLayout.Tab tab) {

				}
			});

			episodesTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					if (tab != null && tab.getTag() != null) {
						// Each tag picks a list and the selector's visibility. Live and clips hide
						// the season selector because they are not split into seasons.
						switch ((String) tab.getTag()) {
							case TAB_LIVE:
								seasonSelectorLayout.setVisibility(View.GONE);
								loadEpisodes(liveVideos);
							break;
							case TAB_EPISODES:
								seasonSelectorLayout.setVisibility(View.VISIBLE);
								// Shows the season currently chosen in the selector, so switching
								// back to episodes keeps the earlier season choice.
								loadEpisodes(seasons.get(seasonSelectorTabs.getSelectedTabPosition()).getEpisodes());
								break;
							case TAB_CLIPS:
								seasonSelectorLayout.setVisibility(View.GONE);
								loadEpisodes(episodes);
								break;
						}
					}
				}

				@Override
				public void onTabUnselected(TabLayout.Tab tab) {

				}

				@Override
				public void onTabReselected(TabLayout.Tab tab) {

				}
			});
		}
	}

	/**
	 * The tag set here is what the episode tab listener and selectEpisodeTab match against.
	 */
	private void addEpisodeTab(int text, String tag) {
		final TabLayout.Tab tab = episodesTabs.newTab();
		tab.setText(text);
		tab.setTag(tag);
		episodesTabs.addTab(tab);
	}

	private void loadEpisodes(List<RuutuVideo> episodes) {
		// A new adapter and layout manager are created on each call. The activity serves as both
		// context and click listener, so row taps reach onClick.
		RuutuEpisodeAdapter adapter = new RuutuEpisodeAdapter(this, this);
		adapter.setItems(episodes);
		episodesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		episodesRecyclerView.setAdapter(adapter);
	}

	/**
	 * Selects the tab tagged as episodes, and does nothing if no such tab exists.
	 */
	private void selectEpisodeTab() {
		for (int i = 0; i < episodesTabs.getTabCount(); i++) {
			final TabLayout.Tab tab = episodesTabs.getTabAt(i);
			if (tab != null && tab.getTag() != null) {
				if (tab.getTag().equals(TAB_EPISODES)) {
					tab.select();
				}
			}
		}
	}

	private void loadProgramImages(String url) {
		final ImageView backgroundImage = findViewById(R.id.ruutu_program_background_image);
		// The program image is loaded only from the callback, after the blurred background load,
		// and both use the same URL.
		GlideUtil.loadBlurredImage(this, url, backgroundImage, () -> {
			GlideUtil.loadChannelImage(this, url, programImage);
			return null;
		});
	}

	private void setVideo(RuutuVideo video) {
		if (video == null) {
			return;
		}

		// Storing the video enables the program image's tap-to-play listener.
		this.video = video;

		// load image
		loadProgramImages(video.getThumbnailUrl());

		programTitle.setText(video.getTitle());
		programDescription.setText(video.getDescription());
		// The play icon is shown only on this single-video path.
		playIcon.setVisibility(View.VISIBLE);

		RuutuUtil.loadPremiumImage(video.getPremiumPackage(), this, premiumImage);
	}
}
