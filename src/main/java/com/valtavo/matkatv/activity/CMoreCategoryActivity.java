/*
 * Shows a two-column grid of programs for one category. The category's path, optionally followed
 * by '?' and a parameter string, arrives in the launching intent. The path is split into a route
 * and parameters for a single CMoreProvider request. That request's result fills the adapter and
 * hides the progress indicator, which is also hidden on failure. Tapping a program hands it to
 * CMoreUtil together with the progress widget, and onDestroy disposes the request.
 */
package com.valtavo.matkatv.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.adapter.VodGridProgramAdapter;
import com.valtavo.matkatv.cmore.CMoreProvider;
import com.valtavo.matkatv.util.CMoreUtil;
import com.valtavo.matkatv.widget.ProgressBar;

import io.reactivex.disposables.Disposable;

public class CMoreCategoryActivity extends BaseActivity {

    public static final String LOG_TAG = CMoreCategoryActivity.class.getSimpleName();

    public static final String INTENT_CATEGORY_PATH = "category_path";

    /**
     * This is a regular expression for String.split. The backslashes escape '?', which would
     * otherwise be a regex quantifier.
     */
    private static final String PARAMETERS_SPLIT_MARK = "\\?";

    private Disposable disposable;
    private VodGridProgramAdapter adapter = null;
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmore_category);
        initializeToolbar(true);
        final CMoreCategoryActivity activity = this;

        // The lambda reads the progress field when a click happens, not when it is created, so it
        // sees the widget assigned on the next line.
        adapter = new VodGridProgramAdapter(this,
                program -> CMoreUtil.onProgramClick(activity, program, progress));
        progress = findViewById(R.id.cmore_category_progress);
        progress.show();

        RecyclerView programList = findViewById(R.id.cmore_category_list);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        programList.setLayoutManager(layoutManager);
        programList.setAdapter(adapter);
        programList.setHasFixedSize(true);

        String categoryPath = getIntent().getStringExtra(INTENT_CATEGORY_PATH);
        String path = "";
        String parameters = "";
        // Example: "/movies?genre=drama" gives path "/movies" and parameters "genre=drama".
        // "/movies" alone gives one piece, so parameters stay empty. Text after a second '?' is
        // dropped, since only the first two pieces are read.
        String[] result = categoryPath.split(PARAMETERS_SPLIT_MARK);
        if (result.length > 0) {
            path = result[0];
            if (result.length > 1) {
                parameters = result[1];
            }
        }

        // Kept in a field so onDestroy can dispose an unfinished request.
        disposable = CMoreProvider.getInstance().loadCategoryPrograms(path, parameters)
                .subscribe(
                        items -> {
                            adapter.setItems(items);
                            progress.dismiss();
                        },
                        ex -> {
                            Log.e(LOG_TAG, "onCreate: Failed to load category programs", ex);
                            progress.dismiss();
                        }
                );

        setupCastMiniController();
    }

    @Override
    protected void onDestroy() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
