/*
 * Builds a checklist of categories and lets the adapter track the ticks. On OK it writes the
 * chosen titles to the settings and then announces the change on the event bus. Nothing is stored
 * before OK, so Cancel leaves the earlier filter in place.
 */
package com.valtavo.matkatv.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.adapter.SelectCategoryAdapter;
import com.valtavo.matkatv.data.Category;
import com.valtavo.matkatv.util.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user choose which categories get a tab. OK saves the checked titles as the category
 * filter and tells the categories screen (CATEGORY_FILTER_UPDATE).
 */
public class SelectCategoryDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        App app = (App) getActivity().getApplication();
        List<Category> categories = new ArrayList<>();
        // Featured categories are left out, so the list offers only the normal categories and the
        // all category.
        for (Category category : app.categoryService.getCategories()) {
            if (!category.isTypeFeatured()) {
                categories.add(category);
            }
        }
        SelectCategoryAdapter adapter = new SelectCategoryAdapter(getActivity(), categories);

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_select_list, null);
        ListView list = view.findViewById(R.id.select_list);
        list.setAdapter(adapter);
        // The adapter also serves as the row click listener, so a tap toggles that row's state
        // inside the adapter.
        list.setOnItemClickListener(adapter);
        view.findViewById(R.id.select_all).setOnClickListener(v -> adapter.selectAll(true));
        view.findViewById(R.id.select_none).setOnClickListener(v -> adapter.selectAll(false));

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.select_categories_title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The filter is stored by title, so two categories that share a title would be
                    // filtered together.
                    List<String> titles = new ArrayList<>();
                    for (Category category : adapter.getFilteredCategories()) {
                        titles.add(category.getTitle());
                    }
                    app.settings.setFilteredCategories(titles);
                    // Dispatched after the settings are written, so a listener that rereads the
                    // filter sees the new titles.
                    EventBus.getInstance().dispatchEvent(EventBus.CATEGORY_FILTER_UPDATE);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
