/*
 * Shows one page chosen from the main screen's navigation grid, taking its title and id from the
 * extras RuutuActivity puts. It loads the page components for that id and feeds the resulting
 * categories into a vertical category list that uses the same adapter type as the main screen. A
 * progress widget is shown until the load ends either way, and a failure shows a network error
 * toast.
 */
package com.valtavo.matkatv.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.adapter.RuutuCategoryAdapter;
import com.valtavo.matkatv.interfaces.RuutuProgramClickListener;
import com.valtavo.matkatv.ruutu.model.domain.ComponentDomain;
import com.valtavo.matkatv.service.RuutuService;
import com.valtavo.matkatv.widget.ProgressBar;

import io.reactivex.Observable;

import java.util.ArrayList;

public class RuutuContentActivity extends BaseActivity {

    public static final String LOG_TAG = "RuutuContentActivity";

    public static final String INTENT_PAGE_ID = "page_id";
    public static final String INTENT_PAGE_TITLE = "page_title";

    private RuutuService ruutuService;
    private RuutuCategoryAdapter categoryAdapter;
    private ProgressBar progress;

    private long pageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ruutu_content);

        ruutuService = ((App) getApplication()).ruutuService;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        String pageTitle = extras.getString(INTENT_PAGE_TITLE);
        getSupportActionBar().setTitle(pageTitle);

        // Defaults to 0 when the extra is missing; loadCategories then requests the page
        // components for that id.
        pageId = getIntent().getLongExtra(INTENT_PAGE_ID, 0);
        categoryAdapter = new RuutuCategoryAdapter(this, new ArrayList<>(),
                new RuutuProgramClickListener(this));

        RecyclerView categoryListView = findViewById(R.id.page_ruutu_list);
        categoryListView.setLayoutManager(new LinearLayoutManager(this));
        categoryListView.setAdapter(categoryAdapter);
        categoryListView.setNestedScrollingEnabled(false);

        progress = findViewById(R.id.page_ruutu_progress);
        progress.show();

        loadCategories();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow finishes this activity, returning to the screen that started it.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadCategories() {
        // Unlike the main screen's getMainComponent source, the page components here are fetched
        // by this page's id.
        Observable<ComponentDomain> component = ruutuService.getProvider().getPageComponents(pageId).toObservable();
        ruutuService.getProvider().loadCategories(component, false)
           .subscribe(categories -> {
                          categoryAdapter.setItems(categories);
                          progress.dismiss();
                      },
                      e -> {
                          Toast.makeText(this, R.string.error_network,
                                  Toast.LENGTH_LONG).show();
                          progress.dismiss();
                      });
    }
}
