/*
 * Shared base for the recordings tabs. Subclasses supply the load Single, the empty text and the
 * title. onCreateView builds a RecordingsAdapter for the Mode stored in the arguments, follows
 * playback position updates, registers the EventBus callback and wires pull-to-refresh;
 * onViewCreated then runs the first reload. Each reload calls loadData(searchKeyword) on the io
 * scheduler, delivers the groups on the main thread and adds its subscription to the same
 * CompositeDisposable. onDestroyView disposes that container and unregisters the callback.
 */
package com.valtavo.matkatv.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.activity.BaseActivity;
import com.valtavo.matkatv.adapter.RecordingsAdapter;
import com.valtavo.matkatv.data.Program;
import com.valtavo.matkatv.service.RecordingService;
import com.valtavo.matkatv.service.model.response.json.RecordingGroup;
import com.valtavo.matkatv.util.EventBus;
import com.valtavo.matkatv.widget.ProgressBar;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public abstract class RecordingsFragment extends Fragment {
    private static final String LOG_TAG = RecordingsFragment.class.getSimpleName();
    /**
     * Subclasses' newInstance methods store their Mode under this key.
     */
    protected static final String ARG_MODE = "mode";

    private RecordingsAdapter adapter;
    private ListView listView;
    private ProgressBar progress;
    private TextView textViewEmpty;
    private Handler handler;
    private SwipeRefreshLayout swipeLayout;

    private CompositeDisposable compositeDisposable;
    /**
     * Stays null until filterItems sets it. Every reload, including pull-to-refresh and event
     * reloads, passes the current value to loadData.
     */
    private String searchKeyword = null;

    protected RecordingService recordingService;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        App app = (App) getActivity().getApplication();
        recordingService = app.recordingService;


        View view = inflater.inflate(R.layout.fragment_recordings, container, false);
        progress = view.findViewById(R.id.recordings_progress);

        // Expects arguments set by a subclass newInstance.
        Mode mode = (Mode) getArguments().getSerializable(ARG_MODE);
        listView = view.findViewById(R.id.recordings_programs_list_view);
        textViewEmpty = view.findViewById(R.id.recordings_empty_text_view);
        textViewEmpty.setText(getEmptyTextResId());

        BaseActivity activity = (BaseActivity) getActivity();
        adapter = new RecordingsAdapter(activity, R.layout.item_recording, mode);

        // For each playing program uid, finds the first group whose uid matches ignoring case. It
        // copies the playhead position stored in the database into playbackDuration and refreshes
        // the list. For example, "abc" matches a group with uid "ABC".
        Disposable disposable = app.logService.getRecordingPlaybackSubject()
                .subscribe(playingProgramUid -> {
                    List<RecordingGroup> items = adapter.getItems();
                    for (int i = 0; i < items.size(); i++) {
                        RecordingGroup group = items.get(i);
                        if (playingProgramUid.equalsIgnoreCase(group.program.programUid)) {
                            Program program = app.database.getProgram(playingProgramUid);
                            group.program.playbackDuration = program.getPlayheadPosition();
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }, throwable -> Log.e(LOG_TAG, "Failed to update recording playback position", throwable));
        // A new container is made for each view because onDestroyView disposes the old one, and a
        // disposed CompositeDisposable disposes anything added to it later.
        compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(disposable);

        listView.setAdapter(adapter);
        listView.setEmptyView(textViewEmpty);
        handler = EventBus.getInstance().addCallback(callback);
        swipeLayout = view.findViewById(R.id.recordings_refresh_layout);
        swipeLayout.setColorScheme(R.color.colorStrongPink);
        // A swipe reloads without the full-screen progress bar.
        swipeLayout.setOnRefreshListener(() -> reload(false));

        return view;
    }

    protected abstract Single<List<RecordingGroup>> loadData(String keyword);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first load starts here, after onCreateView has assigned every view field that reload
        // touches.
        reload(true);
    }

    @Override
    public void onDestroyView() {
        if (handler != null) {
            EventBus.getInstance().removeCallback(handler);
        }

        if (listView != null) {
            listView.setOnItemClickListener(null);
        }

        // Disposing ends the playback subscription and any load that is still running.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }

        super.onDestroyView();
    }

    /**
     * Each call starts an independent load and does not cancel earlier ones; every successful
     * result is passed to the adapter when it arrives.
     */
    public void reload(boolean showProgressBar) {
        if (recordingService == null) {
            return;
        }
        loadData(searchKeyword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<RecordingGroup>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The empty text is hidden while a load is in progress.
                        textViewEmpty.setVisibility(View.GONE);
                        if (showProgressBar) {
                            progress.show();
                        }
                        compositeDisposable.add(d);
                        // Pull-to-refresh keeps its swipe indicator until the load ends.
                        swipeLayout.setRefreshing(!showProgressBar);
                    }

                    @Override
                    public void onSuccess(List<RecordingGroup> groups) {
                        adapter.updateItems(groups);
                        progress.dismiss();
                        swipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure, the adapter keeps the items it already had.
                        Log.e(LOG_TAG, "Failed to load pvr recorded", e);
                        progress.dismiss();
                        swipeLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Sorts the loaded items without reloading; does nothing before the view exists.
     */
    public void sortItems() {
        if (adapter != null) {
            adapter.sortItems();
        }
    }

    public void filterItems(String keyword) {
        // The keyword is stored before reloading, so this reload and every later one use it.
        searchKeyword = keyword;
        if (adapter != null) {
            adapter.setSearchKeyword(keyword);
        }
        reload(true);
    }

    /**
     * The six listed events reload with the progress bar and count as handled; any other message
     * returns false.
     */
    private Handler.Callback callback = message -> {
        switch (message.what) {
            case EventBus.RECORD_PROGRAM_CHANGES_ALL_DONE:
            case EventBus.SINGLE_RECORD_UPDATE:
            case EventBus.CONTINUOUS_RECORDING_UPDATED:
            case EventBus.SET_FAVORITE_FINISHED:
            case EventBus.RECORD_PROGRAM_SUCCESS:
            case EventBus.RECORDED_PROGRAM_DELETED:
                reload(true);
                return true;
        }
        return false;
    };

    protected abstract int getEmptyTextResId();

    public abstract int getTitleResId();

    public enum Mode {Recorded, Incoming, Favorites}
}
