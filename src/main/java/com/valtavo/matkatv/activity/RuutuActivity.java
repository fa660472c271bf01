/*
 * Builds the main browsing screen from four independent asynchronous loads: a two-column
 * navigation grid, a promo pager with a dot indicator, a vertical category list and a horizontal
 * channel strip. The provider comes from the application's shared service. One Observable from
 * getMainComponent feeds both the promo load and the category load. Each adapter and view field is
 * assigned before its load subscribes, because the success callbacks write into those fields. The
 * progress widget is shown at the start and dismissed only by the category load, on success or
 * failure, while the other loads only log their errors.
 */
package com.valtavo.matkatv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.adapter.RuutuCategoryAdapter;
import com.valtavo.matkatv.adapter.RuutuChannelAdapter;
import com.valtavo.matkatv.adapter.RuutuNavigationAdapter;
import com.valtavo.matkatv.adapter.RuutuPromoAdapter;
import com.valtavo.matkatv.interfaces.RuutuProgramClickListener;
import com.valtavo.matkatv.ruutu.model.domain.ComponentDomain;
import com.valtavo.matkatv.service.RuutuService;
import com.valtavo.matkatv.widget.CirclePageIndicator;
import com.valtavo.matkatv.widget.ProgressBar;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;

public class RuutuActivity extends BaseActivity {

    public static final String LOG_TAG = "RuutuActivity";

    private RuutuService ruutuService;

    private RuutuNavigationAdapter navigationAdapter;
    private RuutuCategoryAdapter categoryAdapter;
    private RuutuChannelAdapter channelAdapter;
    private RuutuPromoAdapter promoAdapter;
    private RecyclerView navigation;
    private ViewPager promoPager;
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ruutu);
        initializeDrawer();

        ruutuService = ((App) getApplication()).ruutuService;

        // This single Observable is passed to both loadPromoPrograms and loadCategories below, so
        // both derive their content from the same main component source.
        Observable<ComponentDomain> mainComponent = ruutuService.getProvider().getMainComponent().toObservable();

        progress = findViewById(R.id.ruutu_progress);
        progress.show();

        // A tapped navigation item opens RuutuContentActivity with the item's id and title under
        // the two extra keys that activity reads back in its onCreate.
        navigationAdapter =
                new RuutuNavigationAdapter(new ArrayList<>(), (long id, String ruutuTitle) -> {
                    Intent intent = new Intent(this, RuutuContentActivity.class);
                    intent.putExtra(RuutuContentActivity.INTENT_PAGE_ID, id);
                    intent.putExtra(RuutuContentActivity.INTENT_PAGE_TITLE, ruutuTitle);
                    startActivity(intent);
                });
        navigation = findViewById(R.id.ruutu_navigation);
        // Nested scrolling is turned off here, as it is for the category list, so this grid does
        // not handle scroll gestures as a separately scrolling child.
        navigation.setNestedScrollingEnabled(false);
        navigation.setLayoutManager(new GridLayoutManager(this, 2));
        navigation.setAdapter(navigationAdapter);
        loadNavigation();

        promoAdapter = new RuutuPromoAdapter(getSupportFragmentManager());
        promoPager = findViewById(R.id.promo_pager);
        promoPager.setAdapter(promoAdapter);
        CirclePageIndicator promoIndicator = findViewById(R.id.promo_page_indicator);
        // Binding the indicator to the pager lets its dots follow page changes, including the page
        // count once promo items arrive.
        promoIndicator.setViewPager(promoPager);
        loadPromoPrograms(mainComponent);

        categoryAdapter = new RuutuCategoryAdapter(this, new ArrayList<>(), new RuutuProgramClickListener(this));
        RecyclerView categoryList = findViewById(R.id.ruutu_category_list);
        categoryList.setNestedScrollingEnabled(false);
        categoryList.setLayoutManager(new LinearLayoutManager(this));
        categoryList.setAdapter(categoryAdapter);
        loadCategories(mainComponent);

        // The channel adapter receives the service itself, unlike the other adapters, which only
        // get item lists or a click listener.
        channelAdapter = new RuutuChannelAdapter(this, ruutuService);

        RecyclerView channelListView = findViewById(R.id.ruutu_channels_recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        channelListView.setLayoutManager(llm);
        channelListView.setAdapter(channelAdapter);

        // The divider takes the layout manager's horizontal orientation, so it is drawn between
        // neighbouring channels rather than below them.
        DividerItemDecoration itemDecorator = new DividerItemDecoration(this, llm.getOrientation());
        itemDecorator.setDrawable(ContextCompat.getDrawable(this, R.drawable.item_decorator_ruutu));
        channelListView.addItemDecoration(itemDecorator);

        loadChannels();

        setupCastMiniController();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chromecast_button, menu);
        setupCastButton(menu, R.id.chromecast_media_route);
        return true;
    }

    /**
     * The grid is set visible only when items arrive. On failure nothing changes on screen, and
     * the error is only logged.
     */
    private void loadNavigation() {
        ruutuService.getProvider().loadNavigation()
           .subscribe(items -> {
                          navigationAdapter.setItems(items);
                          navigation.setVisibility(View.VISIBLE);
                      },
                      e -> Log.e(LOG_TAG, "Failed to load navigation", e));
    }

    /**
     * This is the only load that dismisses the progress widget, and it does so on both paths.
     * Navigation, promo and channel results can therefore arrive before or after the progress
     * indicator disappears.
     */
    private void loadCategories(Observable<ComponentDomain> mainComponent) {
        ruutuService.getProvider().loadCategories(mainComponent, true)
           .subscribe(categories -> {
                          categoryAdapter.setItems(categories);
                          progress.dismiss();
                      },
                      e -> {
                          Log.e(LOG_TAG, "Failed to load categories", e);
                          progress.dismiss();
                      });
    }

    /**
     * The pager is revealed only after its adapter has items. A failure leaves it in whatever
     * visibility the layout gives it.
     */
    private void loadPromoPrograms(Observable<ComponentDomain> mainComponent) {
        ruutuService.getProvider().loadPromoPrograms(mainComponent)
           .subscribe(promoPrograms -> {
                          promoAdapter.setItems(promoPrograms);
                          promoPager.setVisibility(View.VISIBLE);
                      },
                      e -> Log.e(LOG_TAG, "Failed to load promo programs", e));
    }

    private void loadChannels() {
        ruutuService.getProvider().loadChannels()
           .subscribe(channels -> {
                          // The list is sorted in place by ascending weight before it reaches the
                          // adapter, so weights 3, 1, 2 are shown as 1, 2, 3.
                          Collections.sort(channels, (channel, channel2) ->
                                  channel.getWeight() - channel2.getWeight());
                          channelAdapter.setItems(channels);
                      },
                      e -> Log.e(LOG_TAG, "Failed to load channels", e));
    }

}
