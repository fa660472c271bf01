/*
 * Shows recordings in a tabbed pager backed by RecordingsPagerAdapter, with a search field and
 * sort and update actions in the options menu. onCreate builds the pager and tabs, calls
 * recordingService.load(), then installs a fresh adapter and makes the pager visible. Menu actions
 * then go to that adapter: search text goes to filterItems, sort choices are stored in settings
 * before sortItems is called, and update calls reload. onDestroy disposes the subscription
 * container and detaches the adapter.
 */
package com.valtavo.matkatv.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.Settings;
import com.valtavo.matkatv.adapter.RecordingsPagerAdapter;

import io.reactivex.disposables.CompositeDisposable;

public class RecordingsActivity extends BaseActivity {

    private static final String LOG_TAG = RecordingsActivity.class.getSimpleName();

    private RecordingsPagerAdapter pagerAdapter = null;
    private ViewPager viewPager;


    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recordings);

        initializeDrawer();

        pagerAdapter = new RecordingsPagerAdapter(this, getSupportFragmentManager());
        viewPager = findViewById(R.id.content_recordings_container);
        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not rebuild their fragments.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setVisibility(View.INVISIBLE);

        TabLayout tabLayout = findViewById(R.id.app_bar_recordings_tabs);
        tabLayout.setupWithViewPager(viewPager);

        recordingService.load();

        // The pager stays invisible until load() has been called and this second adapter is set,
        // so the tabs are first shown with this adapter.
        pagerAdapter = new RecordingsPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setVisibility(View.VISIBLE);

        setupCastMiniController();
    }

    @Override
    protected void onDestroy() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }

        if (viewPager != null) {
            // Clearing the adapter releases the pager's hold on it and its pages before the
            // activity is torn down.
            viewPager.setAdapter(null);
        }

        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.recordings, menu);

        setupCastButton(menu, R.id.recordings_media_route);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem); //android.support.v7.widget.SearchView
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke rather than on submit; returning true marks the
                // change as handled.
                pagerAdapter.filterItems(newText);

                return true;
            }

            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling, since
                // filtering has already happened on each change.
                return false;
            }
        });

        MenuItemCompat.OnActionExpandListener expandListener = new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
        };

        // Both callbacks return true, so the search item is allowed to expand and to collapse.
        MenuItemCompat.setOnActionExpandListener(searchItem, expandListener);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_sort_recordings_by_title:
                // The order is stored in settings, the same value RecordsGroupActivity.sort()
                // reads, and the pages are then re-sorted.
                settings.setRecordingsSortType(Settings.SortRecordingsType.SORT_BY_TITLE);
                pagerAdapter.sortItems();
                return true;

            case R.id.action_sort_recordings_by_date:
                settings.setRecordingsSortType(Settings.SortRecordingsType.SORT_BY_DATE);
                pagerAdapter.sortItems();
                return true;

            case R.id.recordings_update:
                pagerAdapter.reload();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
