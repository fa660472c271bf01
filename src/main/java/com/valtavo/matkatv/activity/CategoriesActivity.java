/*
 * Shows program categories as tabs of a pager and keeps them in step with category events.
 * onCreate forces a server refresh, loads recordings and fills the pager with the non-featured
 * categories the user's category filter allows. handleMessage then reacts to three events: a full
 * update refreshes the pager, a filter change rebuilds the tab list, and a single-category update
 * adds that category's tab if missing and merges its programs into allPrograms, a deduplicated
 * list sorted by air date that getAllPrograms exposes. The options menu opens
 * SelectCategoryDialog.
 */
package com.valtavo.matkatv.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.adapter.CategoriesPagerAdapter;
import com.valtavo.matkatv.data.Category;
import com.valtavo.matkatv.data.Program;
import com.valtavo.matkatv.fragment.dialog.SelectCategoryDialog;
import com.valtavo.matkatv.util.EventBus;
import com.valtavo.matkatv.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CategoriesActivity extends BaseActivity {

    private static final String LOG_TAG = CategoriesActivity.class.getSimpleName();

    /**
     * Sorted copy of allProgramsSet's contents, rebuilt only when the set grows; getAllPrograms
     * returns this list itself, not a copy.
     */
    private final List<Program> allPrograms = new ArrayList<>();
    /**
     * Synchronized set that merges each category's programs without duplicates; entries are only
     * added here, never removed.
     */
    private final Set<Program> allProgramsSet = Collections.synchronizedSet(new HashSet<>());
    private CategoriesPagerAdapter adapter;
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        initializeDrawer();
        progress = findViewById(R.id.progress_bar);
        progress.show();
        adapter = new CategoriesPagerAdapter(getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.container);
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        categoryService.forceCategoryUpdateFromServer(); // making sure the categories are updated

        recordingService.load();

        List<Category> categories = new ArrayList<>();
        for (Category category : categoryService.getCategories()) {
            if (!category.isTypeFeatured()) {
                // An empty filter list admits every non-featured category; otherwise only listed
                // titles pass, so a filter holding just Sports keeps a category titled Sports and
                // drops News.
                List<String> filteredCategories = settings.getFilteredCategories();
                if ((filteredCategories.size() == 0 || filteredCategories.contains(category.getTitle())) && !category.isTypeFeatured()) {
                    categories.add(category);
                }
            }
        }
        // With no match setCategories is skipped and the new pager stays without tabs.
        if (categories.size() > 0) {
            adapter.setCategories(categories);
        }
        setupCastMiniController();
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
        } catch (NullPointerException ex) {
            Log.e(LOG_TAG, "Ignoring NullPointerException", ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.categories, menu);
        setupCastButton(menu, R.id.categories_media_route);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_select_categories) {
            FragmentManager fm = getSupportFragmentManager();
            SelectCategoryDialog createDialog = new SelectCategoryDialog();
            createDialog.show(fm, "Select categories");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case EventBus.ALL_CATEGORIES_UPDATED:
                Log.d(LOG_TAG, "ALL_CATEGORIES_UPDATED");
                // runOnUiThread runs this block at once when already on the UI thread and posts it
                // otherwise.
                runOnUiThread(() -> {
                    progress.dismiss();
                    adapter.notifyDataSetChanged();
                });
                break;
            case EventBus.CATEGORY_FILTER_UPDATE:
                // The current tabs are cleared and the spinner shown before the new list is built
                // from categoryService.
                adapter.getCategories().clear();
                adapter.notifyDataSetChanged();
                progress.show();
                final List<Category> categories = new ArrayList<>();
                for (Category category : categoryService.getCategories()) {
                    if (!category.isTypeFeatured()) {
                        List<String> filteredCategories = settings.getFilteredCategories();
                        // Stricter than the onCreate filter: besides passing the title filter, a
                        // category must be of normal or all type.
                        if ((filteredCategories.size() == 0 || filteredCategories.contains(category.getTitle())) && (category.isTypeNormal() || category.isTypeAll())) {
                            categories.add(category);
                        }
                    }
                }

                runOnUiThread(() -> {
                    // If nothing matches, the pager stays empty and the spinner stays visible
                    // until a later event dismisses it.
                    if (categories.size() > 0) {
                        adapter.setCategories(categories);
                        progress.dismiss();
                        adapter.notifyDataSetChanged();
                    }
                });
                break;
            case EventBus.CATEGORY_UPDATE:
                final Category category = (Category) msg.obj;
                if (category != null) {
                    Log.d(LOG_TAG, category.toString() + " updated");
                } else {
                    // A message without a category ends handling here, skipping the spinner
                    // dismiss, but it still reaches BaseActivity.
                    break;
                }
                progress.dismiss();
                if (adapter != null && !category.isTypeFeatured()) {
                    // collect the programs of every category into one sorted list
                    if (!category.isTypeAll()) {
                        List<String> programsInCategory = categoryService.getProgramsInCategory(category);
                        allProgramsSet.addAll(database.getPrograms(programsInCategory));
                        // The list is rebuilt only when new programs arrived: a first category
                        // with 3 programs grows the set to 3 against a list of 0, so the list
                        // becomes those 3 by air date; a next category adding 2, one already
                        // known, gives 4 > 3 and another rebuild; a category with only known
                        // programs changes nothing.
                        if (allProgramsSet.size() > allPrograms.size()) {
                            allPrograms.clear();
                            allPrograms.addAll(allProgramsSet);
                            Collections.sort(allPrograms, (lhs, rhs) -> lhs.getAirDate().compareTo(rhs.getAirDate()));
                        }
                    }
                    List<String> filteredCategories = settings.getFilteredCategories();
                    if ((filteredCategories.size() == 0 || filteredCategories.contains(category.getTitle()))) {
                        runOnUiThread(() -> {
                            boolean exist = false;
                            for (Category cat : adapter.getCategories()) {
                                // Titles are compared ignoring case, so an existing tab titled
                                // "News" already covers an update for "news".
                                if (cat != null && cat.getTitle().equalsIgnoreCase(category.getTitle())) {
                                    exist = true;
                                    break;
                                }
                            }
                            if (!exist) {
                                adapter.getCategories().add(category);
                            }
                            // The pager is refreshed even when the category already had a tab.
                            adapter.notifyDataSetChanged();
                        });
                    } else {
                        // When the filter holds only the text of the category_all resource, an
                        // update for a category outside the filter still refreshes the pager,
                        // though no tab is added.
                        if (filteredCategories.size() == 1 && filteredCategories.contains(getString(R.string.category_all))) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
        }
        return super.handleMessage(msg);
    }

    public List<Program> getAllPrograms() {
        return allPrograms;
    }
}
