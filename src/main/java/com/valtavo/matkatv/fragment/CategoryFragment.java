/*
 * Lists the programs of one category, found by its title in CategoryService, and keeps them
 * current while the view exists. onCreateView resolves the category and loads its programs, either
 * from the host CategoriesActivity or from the database. Only then does it register an event bus
 * callback. Recording, favorite and deletion events make updatePrograms re-read every shown
 * program from the database, and onDestroyView removes the callback.
 */
package com.valtavo.matkatv.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.activity.BaseActivity;
import com.valtavo.matkatv.activity.CategoriesActivity;
import com.valtavo.matkatv.adapter.RecordingsGroupAdapter;
import com.valtavo.matkatv.data.Category;
import com.valtavo.matkatv.data.Program;
import com.valtavo.matkatv.db.DatabaseHelper;
import com.valtavo.matkatv.service.CategoryService;
import com.valtavo.matkatv.util.EventBus;
import com.valtavo.matkatv.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for showing the details from a Category
 */

public class CategoryFragment extends Fragment {

    private static final String ARG_CATEGORY_TITLE = "category_title";
    private Handler handler;
    public static final String LOG_TAG =
            CategoryFragment.class.getSimpleName();

    /**
     * Answers six recording and favorite events by refreshing the shown programs and returns true
     * for them even when no refresh happens; every other message returns false.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case EventBus.RECORD_PROGRAM_CHANGES_ALL_DONE:
                case EventBus.RECORDING_PROGRESS_UPDATE:
                case EventBus.CONTINUOUS_RECORDING_UPDATED:
                case EventBus.SET_FAVORITE_FINISHED:
                case EventBus.RECORD_PROGRAM_SUCCESS:
                case EventBus.RECORDED_PROGRAM_DELETED: {

                    FragmentActivity activity = getActivity();
                    // adapter is null when no category matched the title, and getActivity() is
                    // null once the fragment is detached; either case skips the refresh.
                    if(adapter != null) {
                        if (activity != null) {
                            updatePrograms(activity);
                        }
                    }
                    return true;
                }
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Set only when a matching category is found; its presence also marks that the event bus
     * callback was registered.
     */
    private RecordingsGroupAdapter adapter;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @param category_title title of the category
     * @return A new instance of fragment CategoryFragment.
     */
    public static CategoryFragment newInstance(String category_title) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_TITLE, category_title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        ListView listView = view.findViewById(R.id.programs_list_view);
        // set progress bar as empty view
        ProgressBar progressBar = view.findViewById(R.id.progress_bar);
        // The spinner shows whenever the list has no adapter or an empty one, so it also stays
        // visible when the title matches no category or the category has no programs.
        listView.setEmptyView(progressBar);

        App app = (App) getActivity().getApplication();
        CategoryService categoryService = app.categoryService;
        DatabaseHelper database = app.database;
        List<Category> categories = categoryService.getCategories();

        String arg_category_title = getArguments().getString(ARG_CATEGORY_TITLE, "");

        Category selectedCategory = null;
        // Titles are matched exactly and the first match wins; for example, if two categories
        // share a title, the later one is never shown.
        for(Category category:categories) {
            if(category.getTitle().compareTo(arg_category_title) == 0) {
                // selected one category
                selectedCategory = category;
                break;
            }
        }

        // Returning here leaves no adapter and no event bus registration, so onDestroyView has
        // nothing to remove.
        if(selectedCategory == null) {
            return view;
        }

        List<Program> recordings;

        // The all category takes its programs from the hosting activity, which must be a
        // CategoriesActivity or the cast fails; other categories ask the database for the programs
        // that CategoryService lists for them.
        if(selectedCategory.isTypeAll()) {
            recordings = ((CategoriesActivity)getActivity()).getAllPrograms();
        } else {
            recordings = database.getPrograms(categoryService.
                    getProgramsInCategory(selectedCategory));
        }
        adapter = new RecordingsGroupAdapter((BaseActivity)getActivity(), recordings);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        handler = EventBus.getInstance().addCallback(callback);

        return view;
    }

    @Override
    public void onDestroyView() {
        if(adapter != null) {
            if(handler != null) {
                EventBus.getInstance().removeCallback(handler);
            }
        }
        super.onDestroyView();
    }

    //
    //  Private methods
    //

    private void updatePrograms(FragmentActivity activity) {
        // Rebuilds the list in its current order by reading each shown program again from the
        // database by id; with three rows this makes three lookups and keeps the same three rows,
        // so programs newly added to the category do not appear.
        synchronized (this) {
            App app = (App) activity.getApplication();
            List<Program> recordings = new ArrayList<Program>();
            for(int position=0; position<adapter.getCount(); position++) {
                Program program =  adapter.getItem(position);
                recordings.add(app.database.getProgram(program.getId()));
            }
            // With change notification off, clear and addAll do not each refresh the list; the
            // single notifyDataSetChanged afterwards redraws it once with the new items.
            adapter.setNotifyOnChange(false);
            adapter.clear();
            adapter.addAll(recordings);
            adapter.notifyDataSetChanged();
        }
    }
}
