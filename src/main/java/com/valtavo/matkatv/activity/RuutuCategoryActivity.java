/*
 * Shows the programs of one category whose id and title arrive as intent extras. It loads the
 * component for that id, requests its categories with a limit of 150 programs, and uses only the
 * first category returned. An ordinary category fills a grid whose column count depends on
 * orientation and the tablet check, and the grid is rebuilt on configuration change. A category of
 * type "video_stream" instead swaps the list to a horizontal live-program adapter and resizes the
 * list's height to fit. A progress widget covers the load, and a failure shows a network error
 * toast.
 */
package com.valtavo.matkatv.activity;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.adapter.RuutuCategoryProgramAdapter;
import com.valtavo.matkatv.adapter.RuutuLiveProgramAdapter;
import com.valtavo.matkatv.interfaces.RuutuProgramClickListener;
import com.valtavo.matkatv.ruutu.model.RuutuCategory;
import com.valtavo.matkatv.ruutu.model.domain.ComponentDomain;
import com.valtavo.matkatv.service.RuutuService;
import com.valtavo.matkatv.widget.ProgressBar;
import com.valtavo.matkatv.widget.SpacesItemDecoration;

import io.reactivex.Observable;

import java.util.List;

public class RuutuCategoryActivity extends BaseActivity {

    public static final String LOG_TAG = "RuutuCategoryActivity";

    /**
     * Callers must put both extras: onCreate reads the title for the toolbar, and loadCategory
     * reads the id.
     */
    public static final String INTENT_CATEGORY_ID = "category_id";
    public static final String INTENT_CATEGORY_TITLE = "category_title";

    /**
     * Passed as the limit argument to loadCategories when the category is fetched.
     */
    public static final int PROGRAM_LOADING_LIMIT = 150;

    /**
     * Chosen by getColumnsCount from orientation and device class; for example, a phone in
     * landscape gets 3 columns and a tablet in landscape gets 5.
     */
    public static final int COLUMNS_PORTRAIT_TABLET = 3;
    public static final int COLUMNS_LANDSCAPE_TABLET = 5;
    public static final int COLUMNS_PORTRAIT_MOBILE = 2;
    public static final int COLUMNS_LANDSCAPE_MOBILE = 3;

    private RuutuService ruutuService;
    private RecyclerView programList;
    private RuutuCategoryProgramAdapter programAdapter;
    private Drawable itemDividerDrawable;
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ruutu_category_page);

        ruutuService = ((App) getApplication()).ruutuService;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, in which case this line
        // throws, so callers must always start this activity with extras.
        String categoryTitle = extras.getString(INTENT_CATEGORY_TITLE);
        getSupportActionBar().setTitle(categoryTitle);

        programAdapter = new RuutuCategoryProgramAdapter(this, new RuutuProgramClickListener(this));

        programList = findViewById(R.id.activity_category_page_ruutu_list);
        // Adds a SpacesItemDecoration with the value 20 between items. It stays attached even if
        // the list is later switched to the live layout.
        programList.addItemDecoration(new SpacesItemDecoration(20));
        programList.setLayoutManager(new GridLayoutManager(this, getColumnsCount()));
        programList.setNestedScrollingEnabled(false);
        programList.setAdapter(programAdapter);

        progress = findViewById(R.id.activity_category_page_ruutu_progress);
        progress.show();

        // Loaded up front but used only by setupLiveProgramList, as the divider between live
        // items.
        itemDividerDrawable = ContextCompat.getDrawable(this, R.drawable.item_decorator_ruutu);

        loadCategory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this instead of recreating the activity only for configuration changes the
        // activity is declared to handle. A new GridLayoutManager applies the column count for the
        // new orientation.
        programList.setLayoutManager(new GridLayoutManager(this, getColumnsCount()));
    }

    private void loadCategory() {
        Bundle extras = getIntent().getExtras();
        // getLong yields 0 when the id extra is absent, and that 0 is then requested as the
        // component id.
        long id = extras.getLong(INTENT_CATEGORY_ID);
        Observable<ComponentDomain> component = ruutuService.getProvider().getComponent(id).toObservable();

        ruutuService.getProvider().loadCategories(component, PROGRAM_LOADING_LIMIT, false)
                .subscribe(categories -> {
                            // Only the first category is used. An empty result leaves the page
                            // empty.
                            if (categories.size() > 0) {
                                // Live streams are shown as a horizontal list instead of a grid
                                if (categories.get(0).getType().equals("video_stream")) {
                                    setupLiveProgramList(categories);
                                } else {
                                    programAdapter.setItems(categories.get(0).getPrograms());
                                }
                            }
                            progress.dismiss();
                        },
                        e -> {
                            // Any load error shows the same network toast, and the page stays
                            // empty behind it.
                            Toast.makeText(this, R.string.error_network,
                                    Toast.LENGTH_LONG).show();
                            progress.dismiss();
                        });
    }

    /**
     * Replaces the grid's layout manager and adapter on the same RecyclerView with a horizontal
     * list. The divider is added alongside the spacing decoration that is already attached.
     */
    private void setupLiveProgramList(List<RuutuCategory> categories) {
        RuutuLiveProgramAdapter liveAdapter = new RuutuLiveProgramAdapter(this, new RuutuProgramClickListener(this));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        DividerItemDecoration itemDecorator = new DividerItemDecoration(this, linearLayoutManager.getOrientation());
        itemDecorator.setDrawable(itemDividerDrawable);

        programList.setLayoutManager(linearLayoutManager);
        programList.setAdapter(liveAdapter);
        programList.addItemDecoration(itemDecorator);

        liveAdapter.setLiveItems(categories.get(0).getLivePrograms());
        resizeProgramList(liveAdapter);
    }

    private void resizeProgramList(RuutuLiveProgramAdapter liveAdapter) {
        ViewGroup.LayoutParams layoutParams = programList.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The height is driven by the longest program list the live adapter reports, while the
        // width fills the parent.
        layoutParams.height = getListHeight(liveAdapter.getMaxProgramListSize());
        programList.setLayoutParams(layoutParams);
    }

    private int getListHeight(int listSize) {
        int itemHeight = (int) getResources().getDimension(R.dimen.ruutu_live_item_size);
        int verticalPadding = (int) getResources().getDimension(R.dimen.ruutu_live_item_size);
        // Both terms read the same dimension, so the result is (listSize + 2) item sizes. For
        // example, 3 programs at 100 pixels each give 3*100 + 100 + 100 = 500.
        return listSize * itemHeight + itemHeight + verticalPadding;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen, and the item is still passed to the
        // superclass afterwards.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private int getColumnsCount() {
        int orientation = getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                return isTablet() ? COLUMNS_PORTRAIT_TABLET : COLUMNS_PORTRAIT_MOBILE;
            case Configuration.ORIENTATION_LANDSCAPE:
                return isTablet() ? COLUMNS_LANDSCAPE_TABLET : COLUMNS_LANDSCAPE_MOBILE;
            default:
                // Any orientation other than portrait or landscape, such as an undefined one,
                // falls back to a single column.
                return 1;
        }
    }
}
