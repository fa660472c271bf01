/*
 * Hosts the favorites screen: a tabbed pager filled by FavoritesPagerAdapter, along with the
 * navigation drawer, the Cast mini controller and a Cast button in the menu.
 */
package com.valtavo.matkatv.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.adapter.FavoritesPagerAdapter;

public class FavoritesActivity extends BaseActivity {
    private final static String LOG_TAG = FavoritesActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        initializeDrawer();

        FavoritesPagerAdapter pagerAdapter = new FavoritesPagerAdapter(getSupportFragmentManager(), this);
        ViewPager viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabs = findViewById(R.id.tabs);
        // Links the tabs to the pager, so tab titles come from the adapter and selecting a tab
        // switches the page.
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
