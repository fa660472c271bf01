/*
 * Shows one featured program list picked by the integer argument: 0 loads today's top programs and
 * 1 loads next week's. Any other value starts no load and leaves the progress bar showing as the
 * list's empty view. After a successful load, the groups go into a RecordingsGroupAdapter and the
 * fragment registers for recording and favorite events. Each of those events re-reads every listed
 * program from the database by id and swaps the fresh copies into the adapter. onDestroyView
 * unregisters the callback and disposes the load if it is still running.
 */
package com.valtavo.matkatv.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.activity.BaseActivity;
import com.valtavo.matkatv.adapter.RecordingsGroupAdapter;
import com.valtavo.matkatv.data.Program;
import com.valtavo.matkatv.service.TopProgramService;
import com.valtavo.matkatv.util.EventBus;
import com.valtavo.matkatv.widget.ProgressBar;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class FeaturedCategoryFragment extends Fragment {
    private static final String LOG_TAG = FeaturedCategoryFragment.class.getSimpleName();
    /**
     * Holds the integer position passed to newInstance, whatever the key text says.
     */
    private static final String ARG_POSITION = "category_title";

    private RecordingsGroupAdapter adapter;
    private Disposable disposable;
    private Handler handler;

    public static FeaturedCategoryFragment newInstance(int position) {
        FeaturedCategoryFragment fragment = new FeaturedCategoryFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments exist only when created through newInstance, which also stores the position.
        if (getArguments() == null) {
            throw new IllegalArgumentException("Fragment to be created via newInstance only");
        }
        View view = inflater.inflate(R.layout.fragment_featured_category, container, false);
        ListView listView = view.findViewById(R.id.programs_list_view);
        ProgressBar progressBar = view.findViewById(R.id.progress_bar);
        progressBar.show();

        // The progress bar is the list's empty view, so it stays visible until the adapter has
        // items.
        listView.setEmptyView(progressBar);

        App app = (App) getActivity().getApplication();
        TopProgramService topProgramService = app.topProgramService;

        int position = getArguments().getInt(ARG_POSITION);
        Single loader = null;
        // For example, position 1 selects getNextWeekProgram. Position 2 matches no case, leaves
        // loader null, and nothing is subscribed.
        switch (position) {
            case 0:
                loader = topProgramService.getTodayTopProgram();
                break;
            case 1:
                loader = topProgramService.getNextWeekProgram();
                break;
        }
        if (loader != null) {
            disposable = loader
                    .subscribe((Consumer<List>) groups -> {
                        adapter = new RecordingsGroupAdapter((BaseActivity) getActivity(), groups);
                        listView.setAdapter(adapter);
                        // The callback is registered only after a success. After a failure no
                        // events are received, and onDestroyView's handler check skips the
                        // removal.
                        handler = EventBus.getInstance().addCallback(callback);
                        progressBar.dismiss();
                    }, (Consumer<Throwable>) throwable -> {
                        Log.e(LOG_TAG, "Failed to load programs for " + position, throwable);
                        progressBar.dismiss();
                    });
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        if (adapter != null && handler != null) {
            EventBus.getInstance().removeCallback(handler);
        }

        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        super.onDestroyView();
    }

    /**
     * The six listed events all refresh the list. They still count as handled when the fragment is
     * detached or has no adapter yet.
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
                case EventBus.RECORDED_PROGRAM_DELETED:

                    FragmentActivity activity = getActivity();
                    if (adapter == null || activity == null) {
                        return true;
                    }
                    updatePrograms(activity);
                    return true;
            }
            return false;
        }
    };

    private void updatePrograms(FragmentActivity activity) {
        // Locks on the fragment instance, so two refreshes cannot rebuild the adapter contents at
        // the same time.
        synchronized (FeaturedCategoryFragment.this) {
            App app = (App) activity.getApplication();
            List<Program> programList = new ArrayList<>();

            // Builds the new list in the adapter's current order, replacing each item with the
            // database copy found by the same id.
            for (int i = 0; i < adapter.getCount(); i++) {
                Program program = app.database.getProgram(adapter.getItem(i).getId());
                programList.add(program);
            }
            // With notification off, clear and addAll do not each refresh the list; the single
            // notifyDataSetChanged after them does.
            adapter.setNotifyOnChange(false);
            adapter.clear();
            adapter.addAll(programList);
            adapter.notifyDataSetChanged();
        }
    }

}
