/*
 * Builds a sport landing page for one content id: onCreate sets the title from the intent and
 * attaches four adapters to a promo pager and three vertical lists, and loadSportContent fills all
 * of them from a single sport-page request. Promo taps of type sport and every landscape-category
 * tap open CMoreSportDetailActivity, other promos go to CMoreUtil.openDetailPage, and program taps
 * in the remaining two lists go to CMoreUtil.onProgramClick. A LOGIN_SUCCESS message reloads
 * licences and then requests the page again, and onDestroy disposes every pending subscription.
 */
package com.valtavo.matkatv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.adapter.VodCategoryAdapter;
import com.valtavo.matkatv.adapter.VodLandscapeCategoryAdapter;
import com.valtavo.matkatv.adapter.VodPromoAdapter;
import com.valtavo.matkatv.cmore.CMoreProvider;
import com.valtavo.matkatv.cmore.model.VodCategory;
import com.valtavo.matkatv.interfaces.VodPromoListener;
import com.valtavo.matkatv.util.CMoreUtil;
import com.valtavo.matkatv.util.EventBus;
import com.valtavo.matkatv.widget.CirclePageIndicator;
import com.valtavo.matkatv.widget.ProgressBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class CMoreSportContentActivity extends BaseActivity implements VodPromoListener {

    public static final String LOG_TAG = CMoreSportContentActivity.class.getSimpleName();

    public static final String INTENT_CONTENT_ID = "content_id";
    public static final String INTENT_TITLE = "title";

    private VodPromoAdapter promoAdapter;
    private VodCategoryAdapter liveCategoryAdapter;
    private VodCategoryAdapter categoryAdapter;
    private VodLandscapeCategoryAdapter landscapeCategoryAdapter;

    private String contentId;

    private ProgressBar progress;
    private ViewPager promoPager;

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmore_sport_content);
        initializeToolbar(true);

        final TextView title = findViewById(R.id.cmore_app_bar_title);
        title.setText(getIntent().getStringExtra(INTENT_TITLE));
        contentId = getIntent().getStringExtra(INTENT_CONTENT_ID);

        promoAdapter = new VodPromoAdapter(getSupportFragmentManager());
        // The live list and the general category list share the same click behaviour: the tapped
        // program goes to CMoreUtil.onProgramClick with the progress bar.
        liveCategoryAdapter = new VodCategoryAdapter(this, (p) -> {
            CMoreUtil.onProgramClick(this, p, progress);
        });
        // Landscape entries are categories, not programs; a tap opens the sport detail screen with
        // the category's id as its program id.
        landscapeCategoryAdapter = new VodLandscapeCategoryAdapter(this, (c) -> {
            openSportDetailPage(c);
        });
        categoryAdapter = new VodCategoryAdapter(this, (p) -> {
            CMoreUtil.onProgramClick(this, p, progress);
        });

        promoPager = findViewById(R.id.cmore_sport_content_pager);
        promoPager.setAdapter(promoAdapter);

        final CirclePageIndicator pagerIndicator = findViewById(R.id.cmore_sport_content_pager_indicator);
        // The indicator is bound to the pager before it has items; the pages come later, when
        // loadSportContent delivers the promo list.
        pagerIndicator.setViewPager(promoPager);

        final RecyclerView live = findViewById(R.id.cmore_sport_content_live);
        live.setLayoutManager(new LinearLayoutManager(this));
        live.setNestedScrollingEnabled(false);
        live.setAdapter(liveCategoryAdapter);

        final RecyclerView landscape = findViewById(R.id.cmore_sport_content_sport_categories);
        landscape.setLayoutManager(new LinearLayoutManager(this));
        landscape.setNestedScrollingEnabled(false);
        landscape.setAdapter(landscapeCategoryAdapter);

        final RecyclerView categories = findViewById(R.id.cmore_sport_content_categories);
        categories.setLayoutManager(new LinearLayoutManager(this));
        categories.setNestedScrollingEnabled(false);
        categories.setAdapter(categoryAdapter);

        progress = findViewById(R.id.cmore_sport_content_progress);
        // The spinner covers the page until the sport-page request either succeeds or fails.
        progress.show();

        loadSportContent();
        setupCastMiniController();
    }

    @Override
    public void onDestroy() {
        landscapeCategoryAdapter = null;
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

    @Override
    public void onPromoClick(String programId, String programType) {
        // The literal comes first, so a null programType takes the else branch instead of
        // throwing; only promos typed "sport" open CMoreSportDetailActivity.
        if ("sport".equals(programType)) {
            openSportDetailPage(programId);
        } else {
            CMoreUtil.openDetailPage(this, programId, programType);
        }
    }

    private void loadSportContent() {
        compositeDisposable.add(
                CMoreProvider.getInstance().loadSportPage(contentId).subscribe((s) -> {
                    promoAdapter.setItems(s.getPromo());
                    liveCategoryAdapter.setItems(s.getLive());
                    landscapeCategoryAdapter.setItems(s.getLandscapeCategories());
                    categoryAdapter.setItems(s.getCategories());
                    promoPager.setVisibility(View.VISIBLE);
                    progress.dismiss();
                }, (e) -> {
                    Log.e(LOG_TAG, "Failed to load sport page", e);
                    progress.dismiss();
                }));
    }

    private void openSportDetailPage(VodCategory c) {
        openSportDetailPage(c.getId());
    }

    /**
     * The id always travels under INTENT_PROGRAM_ID, whether it came from a promo or from a
     * landscape category.
     */
    private void openSportDetailPage(String id) {
        final Intent intent = new Intent(this, CMoreSportDetailActivity.class);
        intent.putExtra(CMoreSportDetailActivity.INTENT_PROGRAM_ID, id);
        startActivity(intent);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == EventBus.LOGIN_SUCCESS) {
            // On login the licences are reloaded and loadSportContent runs once that completes;
            // doOnComplete precedes observeOn, so the reload is started on the thread where
            // loadLicenses completes.
            compositeDisposable.add(
                    cmoreService.loadLicenses()
                            .doOnComplete(this::loadSportContent)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(t -> {}, (e) -> Log.e(LOG_TAG, "Failed to reload licences", e)));
        }
        return super.handleMessage(msg);
    }
}
