/*
 * Hosts the landing screen of the CMore section: a horizontal navigation strip and a main-page
 * fragment below it. Startup sends two separate requests. Failures of the licence request are only
 * logged. A successful config load runs loadNavigation and showMainPageFragment, so neither the
 * strip nor the fragment appears before config arrives. Tapping a navigation item opens one of
 * three activities, chosen from the item's data, and promo clicks open a detail page. Every
 * subscription goes into one CompositeDisposable, which onDestroy disposes.
 */
package com.valtavo.matkatv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.adapter.VodNavigationAdapter;
import com.valtavo.matkatv.cmore.CMoreProvider;
import com.valtavo.matkatv.fragment.CMoreMainPageFragment;
import com.valtavo.matkatv.interfaces.VodPromoListener;
import com.valtavo.matkatv.util.CMoreUtil;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

public class CMoreActivity extends BaseActivity implements VodPromoListener {

    public static final String LOG_TAG = CMoreActivity.class.getSimpleName();

    /**
     * Shared by the licence, config and navigation subscriptions. Disposing it in onDestroy stops
     * all of them at once. RxJava disposes anything added to it after that immediately.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private VodNavigationAdapter navigationAdapter;
    private RecyclerView navigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmore);
        initializeDrawer();

        final CMoreActivity activity = this;
        // Branches are checked in order. An item with sub-items opens CMoreContentActivity.
        // Otherwise, an id equal to "/sport" in any letter case opens CMoreSportContentActivity,
        // which reuses CMoreContentActivity's extra keys. Every other item opens
        // CMoreSeriesActivity as an event-type program. Example: a leaf item with id "/SPORT"
        // takes the second branch, but the same id with sub-items takes the first.
        VodNavigationAdapter.NavigationListener listener = item -> {
            if (item.hasSubItems()) {
                Intent intent = new Intent(activity, CMoreContentActivity.class);
                intent.putExtra(CMoreContentActivity.INTENT_CONTENT_ID, item.getId());
                intent.putExtra(CMoreContentActivity.INTENT_TITLE, item.getTitle());
                activity.startActivity(intent);
            } else if ("/sport".equalsIgnoreCase(item.getId())) {
                Intent intent = new Intent(activity, CMoreSportContentActivity.class);
                intent.putExtra(CMoreContentActivity.INTENT_CONTENT_ID, item.getId());
                intent.putExtra(CMoreContentActivity.INTENT_TITLE, item.getTitle());
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity, CMoreSeriesActivity.class);
                intent.putExtra("program_id", item.getId());
                intent.putExtra("program_type", "program_type_event");
                activity.startActivity(intent);
            }
        };

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Starts with an empty list. loadNavigation fills it after config has loaded, and only
        // then is the strip made visible.
        navigationAdapter = new VodNavigationAdapter(new ArrayList<>(), listener);
        navigation = findViewById(R.id.cmore_navigation);
        // Turned off so the horizontal strip does not join a parent view's nested scrolling.
        navigation.setNestedScrollingEnabled(false);
        navigation.setLayoutManager(linearLayoutManager);
        navigation.setAdapter(navigationAdapter);

        // The emitted value is ignored, because this subscription exists only to trigger the
        // licence load. A failure here does not block the config path below.
        compositeDisposable.add(cmoreService.loadLicenses()
                .subscribe(
                        result -> {},
                        ex -> Log.e(LOG_TAG, "Failed to load licenses", ex)
                )
        );

        compositeDisposable.add(CMoreProvider.getInstance().loadConfig()
                .subscribe(configResponse -> {
                            // Navigation and main page depend on config. If the config stream
                            // emits more than once, both run again. replace keeps a single
                            // fragment in the container instead of stacking new ones.
                            loadNavigation();
                            showMainPageFragment();
                        },
                        ex -> Log.e(LOG_TAG, "Failed to load config", ex)
                )
        );

        setupCastMiniController();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chromecast_button, menu);
        setupCastButton(menu, R.id.chromecast_media_route);
        return true;
    }

    @Override
    protected void onDestroy() {
        if (navigationAdapter != null) {
            navigationAdapter = null;
        }
        // Disposing stops pending config and navigation callbacks, which would otherwise touch
        // views of a destroyed activity.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onPromoClick(String programId, String contentId) {
        CMoreUtil.openDetailPage(this, programId, contentId);
    }

    private void loadNavigation() {
        compositeDisposable.add(CMoreProvider.getInstance().loadMainNavigation()
                .subscribe(
                        items -> {
                            // Replaces the adapter's items and then reveals the strip. On failure
                            // only a log entry is written, and the strip keeps the visibility the
                            // layout gave it.
                            navigationAdapter.setItems(items);
                            navigation.setVisibility(View.VISIBLE);
                        },
                        ex -> Log.e(LOG_TAG, "Failed to load navigation", ex)
                )
        );
    }

    private void showMainPageFragment() {
        // Returns early while isPausedOrFinishing() is true. FragmentTransaction.commit after the
        // activity has saved its state throws IllegalStateException.
        if (isPausedOrFinishing()) {
            return;
        }
        Fragment fragment = CMoreMainPageFragment.newInstance(1, "");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The tag lets the fragment be found again through the fragment manager.
        transaction.replace(R.id.cmore_main_page_container, fragment, CMoreMainPageFragment.TAG);
        transaction.commit();
    }
}
