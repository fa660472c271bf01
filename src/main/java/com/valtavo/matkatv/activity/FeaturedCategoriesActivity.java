/*
 * Shows featured categories as tabbed pages in a pager, and sets up the drawer, the Cast mini
 * controller and a Cast menu button the same way FavoritesActivity does.
 */
package com.valtavo.matkatv.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.adapter.FeaturedCategoriesPagerAdapter;

public class FeaturedCategoriesActivity extends BaseActivity {
    private static final String LOG_TAG = FeaturedCategoriesActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_featured_categories);
        initializeDrawer();

        FeaturedCategoriesPagerAdapter pagerAdapter = new FeaturedCategoriesPagerAdapter(getApplicationContext(), getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.featured_categories_pager);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabs = findViewById(R.id.featured_categories_tabs);
        // Binding the tabs to the pager takes their titles from the adapter and keeps the selected
        // tab and visible page in step.
        tabs.setupWithViewPager(viewPager);

        recordingService.load();
        setupCastMiniController();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chromecast_button, menu);
        setupCastButton(menu, R.id.chromecast_media_route);

        return true;
    }
}
