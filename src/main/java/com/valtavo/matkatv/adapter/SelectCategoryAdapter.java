/*
 * Shows categories as rows with a check box and tracks which ones are ticked, so a caller can read
 * back the chosen set. The starting ticks come from the application's saved category filter. The
 * category list and the selection list are parallel and share indexes, so the category list must
 * not change size while the adapter is in use. Row clicks, selectAll and getFilteredCategories all
 * work on the selection list, and the first two redraw through notifyDataSetChanged.
 */
package com.valtavo.matkatv.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.data.Category;

import java.util.ArrayList;
import java.util.List;

public class SelectCategoryAdapter extends ArrayAdapter<Category> implements AdapterView.OnItemClickListener {
    private final Activity activity;
    private final List<Category> categories;
    private final List<Boolean> selection;

    public SelectCategoryAdapter(Activity activity, List<Category> items) {
        // The -1 resource id is never used, because getView inflates select_category_row itself
        // and never calls the ArrayAdapter default.
        super(activity, -1, items);
        this.activity = activity;
        categories = items;

        List<String> selectedCategories = ((App) activity.getApplication()).settings.getFilteredCategories();
        selection = new ArrayList<>();
        for (Category category : categories) {
            // An empty saved filter means nothing is filtered out, so every category starts
            // ticked; otherwise a category is ticked only when its title is in the saved list.
            // Example: a saved list of [News] with categories News and Sports gives [true, false].
            selection.add(selectedCategories.size() == 0 || selectedCategories.contains(category.getTitle()));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The stored flag is toggled instead of the CheckBox state being read, so the model stays
        // correct when rows are recycled. This runs only once the adapter is set as the list's
        // item click listener.
        boolean checked = !selection.get(position);
        selection.set(position, checked);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.select_category_row, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Category category = categories.get(position);
        holder.name.setText(category.getTitle());
        // The tick is set from selection on every bind, so a recycled row never keeps the tick of
        // the category it showed before.
        holder.check.setChecked(selection.get(position));

        return convertView;
    }

    private static class ViewHolder {
        final TextView name;
        final CheckBox check;

        public ViewHolder(View view) {
            name = view.findViewById(R.id.title);
            check = view.findViewById(R.id.checkbox);
        }
    }

    public void selectAll(boolean select) {
        for (int i = 0; i < selection.size(); ++i) {
            selection.set(i, select);
        }
        notifyDataSetChanged();
    }

    /**
     * Builds a new list of the ticked categories in display order. When nothing is ticked it
     * returns an empty list, not the full one.
     */
    public List<Category> getFilteredCategories() {
        List<Category> filtered = new ArrayList<>();
        for (int i = 0; i < categories.size(); ++i) {
            if (selection.get(i)) {
                filtered.add(categories.get(i));
            }
        }
        return filtered;
    }
}
