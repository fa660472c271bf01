/*
 * Shows one navigation section as swipeable pages with a tab strip. The title and section id come
 * from the launching intent. CMoreProvider loads the section's sub-items, which become the pages
 * of CMoreContentAdapter. The tab strip follows the pager through setupWithViewPager. Promo clicks
 * from the pages open a detail page, and the load is disposed in onDestroy.
 */
package com.valtavo.matkatv.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.adapter.CMoreContentAdapter;
import com.valtavo.matkatv.cmore.CMoreProvider;
import com.valtavo.matkatv.interfaces.VodPromoListener;
import com.valtavo.matkatv.util.CMoreUtil;

import io.reactivex.disposables.Disposable;

public class CMoreContentActivity extends BaseActivity implements VodPromoListener {

    public static final String LOG_TAG = CMoreContentActivity.class.getSimpleName();

    /**
     * Extra keys that CMoreActivity also uses when it launches CMoreSportContentActivity.
     */
    public static final String INTENT_TITLE = "title";
    public static final String INTENT_CONTENT_ID = "content_id";
    private CMoreContentAdapter pagerAdapter;
    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmore_content);

        CMoreProvider cmoreProvider = CMoreProvider.getInstance();
        initializeToolbar(true);

        pagerAdapter = new CMoreContentAdapter(getSupportFragmentManager());
        final TextView title = findViewById(R.id.cmore_app_bar_title);

        final ViewPager pager = findViewById(R.id.cmore_content_pager);
        pager.setAdapter(pagerAdapter);

        final TabLayout tabLayout = findViewById(R.id.cmore_content_categories);
        // Tabs take their labels and selection from the pager adapter, so they update when the
        // adapter's items change.
        tabLayout.setupWithViewPager(pager);

        // Without extras no request is made, and the title and pager stay empty.
        if (getIntent().getExtras() != null) {
            String id =  getIntent().getStringExtra(INTENT_CONTENT_ID);
            title.setText(getIntent().getStringExtra(INTENT_TITLE));

            disposable = cmoreProvider.loadContentNavigation(id)
                    .subscribe(
                            items -> {
                                pagerAdapter.setItems(items);
                                // The tab strip is made visible only when there are two or more
                                // pages. With zero or one page it keeps the visibility the layout
                                // gave it.
                                if (items.size() > 1) {
                                    tabLayout.setVisibility(View.VISIBLE);
                                }
                            },
                            ex -> Log.e(LOG_TAG, "Failed to load navigation's sub items", ex)
                    );
        }

        setupCastMiniController();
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
    public void onPromoClick(String programId, String contentId) {
        CMoreUtil.openDetailPage(this, programId, contentId);
    }

    @Override
    protected void onDestroy() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }
}
