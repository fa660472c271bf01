/*
 * Lists the recordings of one group, chosen by the intent's group id, mode and optional search
 * keyword, and lets the user sort, mark and delete them. updateContent turns the mode into time
 * and favorite filters and fetches the programs off the main thread. On success it builds a
 * RecordingsGroupAdapter, subscribes to playback updates, sorts and re-enables the menu. Event bus
 * messages either refresh the listed items from the database or refetch the group. Deleting from
 * the edit toolbar passes through a favorites check, while the single-item dialog deletes
 * directly; deletePrograms removes the rows at once and runs the delete on an IO thread.
 */
package com.valtavo.matkatv.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.Settings;
import com.valtavo.matkatv.adapter.RecordingsGroupAdapter;
import com.valtavo.matkatv.data.Program;
import com.valtavo.matkatv.fragment.RecordingsFragment;
import com.valtavo.matkatv.util.DateUtil;
import com.valtavo.matkatv.util.EventBus;
import com.valtavo.matkatv.widget.ProgressBar;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class RecordsGroupActivity extends BaseActivity {

    public static final String INTENT_GROUP_ID = "group_id";
    public static final String INTENT_MODE = "mode";
    public static final String INTENT_SEARCH_KEYWORD = "search_keyword";

    static final String LOG_TAG = RecordsGroupActivity.class.getSimpleName();

    /**
     * Falls back to 0 when the intent carries no group id.
     */
    private int groupId;

    /**
     * Read from the intent in onCreate; updateContent and sort switch on it, and Incoming also
     * hides the edit action.
     */
    private RecordingsFragment.Mode mode;

    private MenuItem editMenuItem;
    private MenuItem sortMenuItem;

    /**
     * When non-empty, the fetch searches for it in the program_title column.
     */
    private String searchKeyword;

    /**
     * Shown when the adapter enters Edit mode and hidden whenever it is set back to View.
     */
    private AppBarLayout toolbarEditLayout;

    RecordingsGroupAdapter adapter;
    ListView listView;
    ProgressBar progressBar;

    /**
     * Holds the playback-position subscription made by each successful fetch; it is disposed in
     * onDestroy.
     */
    CompositeDisposable compositeDisposable = new CompositeDisposable();

    private final Toolbar.OnMenuItemClickListener toolbarEditClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(final MenuItem item) {
            switch (item.getItemId()) {
                // Cancel leaves edit mode without changing the recordings.
                case R.id.action_cancel:
                    adapter.setMode(RecordingsGroupAdapter.Mode.View);
                    toolbarEditLayout.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();

                    return true;

                case R.id.action_mark_some:
                    markDuplicatesClicked();

                    return true;

                case R.id.action_mark_all:
                    markAllClicked();

                    return true;

                case R.id.action_mark_none:
                    markNoneClicked();

                    return true;

                case R.id.action_delete_selected:
                    deleteSelectedClicked();

                    return true;
            }

            // Unknown items are not consumed, so other handlers can still see the click.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_records_group);

        initializeDrawer();

        listView = findViewById(R.id.programs_list_view);
        progressBar = findViewById(R.id.content_records_group_progress);

        toolbarEditLayout = findViewById(R.id.toolbar_edit_layout);

        // All three extras must be read before updateContent, which switches on mode and filters
        // by group and keyword.
        groupId = getIntent().getIntExtra(INTENT_GROUP_ID, 0);
        mode = (RecordingsFragment.Mode) getIntent().getSerializableExtra(INTENT_MODE);
        searchKeyword = getIntent().getStringExtra(INTENT_SEARCH_KEYWORD);


        updateContent();

        final Toolbar toolbar = findViewById(R.id.edit_toolbar);
        toolbar.inflateMenu(R.menu.recordings_edit);
        toolbar.setOnMenuItemClickListener(toolbarEditClickListener);

        setupCastMiniController();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rows are redrawn on return because items can be changed in place, for example their
        // playhead position, while the activity is not shown.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (!compositeDisposable.isDisposed())
            compositeDisposable.dispose();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.recordings_group, menu);

        editMenuItem = menu.findItem(R.id.action_edit);
        sortMenuItem = menu.findItem(R.id.action_sort);

        // In Incoming mode the edit action is hidden, so the deletion toolbar cannot be opened
        // there.
        if (mode == RecordingsFragment.Mode.Incoming)
            editMenuItem.setVisible(false);

        setupCastButton(menu, R.id.recordings_group_media_route);

        // The menu can be created while a fetch is still running; in that case its items start
        // disabled, and the fetch's observer enables them when it finishes.
        if (progressBar != null && progressBar.isShown())
            setMenuEnabled(false);
        else
            setMenuEnabled(true);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_edit:
                // Before the first fetch succeeds there is no adapter, so the tap is consumed
                // without entering edit mode.
                if (adapter == null)
                    return true;

                toolbarEditLayout.setVisibility(View.VISIBLE);
                adapter.setMode(RecordingsGroupAdapter.Mode.Edit);
                return true;

            case R.id.action_sort_recordings_by_title:
                // Stores the order in settings, which sort() reads back.
                settings.setRecordingsSortType(Settings.SortRecordingsType.SORT_BY_TITLE);
                sort();
                return true;

            case R.id.action_sort_recordings_by_date:
                settings.setRecordingsSortType(Settings.SortRecordingsType.SORT_BY_DATE);
                sort();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Program states may have changed: refresh the listed items from the database
            case EventBus.RECORD_PROGRAM_CHANGES_ALL_DONE:
            case EventBus.SINGLE_RECORD_UPDATE:
            case EventBus.CONTINUOUS_RECORDING_UPDATED:
            case EventBus.SET_FAVORITE_FINISHED:
            case EventBus.RECORD_PROGRAM_SUCCESS:
                // Before the first fetch succeeds there is no list to refresh.
                if (adapter != null)
                    updateAdapter();

                break;

            // Recordings changed: reload the group
            case EventBus.RECORDED_PROGRAM_DELETED:
                updateContent();
                break;
        }

        // Every message is also passed on to the base class.
        return super.handleMessage(msg);
    }

    /**
     * Offers a single delete entry titled with the program's name; choosing it deletes that
     * program directly, without the favorites question asked for multiple programs.
     */
    public void showDeleteSingleProgramDialog(final Program program){
        final CharSequence[] single = {getString(R.string.records_delete_single_program)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(program.getTitle());
        builder.setItems(single, (dialog, which) -> deletePrograms(Collections.singleton(program)));

        builder.create().show();
    }

    /**
     * Looks each id up in the database and asks for confirmation showing the count, so three
     * checked ids give a message formatted with 3. Confirming hands the programs to
     * checkForFavorites; cancel does nothing.
     */
    public void showDeleteManyProgramsDialog(final List<String> programIds) {
        List<Program> programs = new ArrayList<>();
        for (final String programId : programIds) {
            programs.add(database.getProgram(programId));
        }

        final String message = getString(R.string.message_delete_multiple_programs, programs.size());
        String positiveButtonMessage = getString(R.string.delete);
        String negativeButtonMessage = getString(R.string.cancel);

        showAlertDialog(message, positiveButtonMessage, (dialog, which) -> checkForFavorites(programs), negativeButtonMessage, null);
    }

    /**
     * Bounds are UTC seconds taken at call time. For example, at 1,000,000 Incoming sets
     * incomingMin to 1,000,000 and leaves recordedMax null. Recorded and Favorites instead set
     * recordedMax to 1,000,000, and Favorites also requires favorite status true. Any filter left
     * unset is passed as null.
     */
    private void updateContent() {
        long utcSeconds = DateUtil.getUtcSeconds(new Date());

        Long incomingMin = null;
        Long recordedMax = null;
        Boolean favoriteStatus = null;

        switch (mode) {
            case Incoming:
                incomingMin = utcSeconds;
                break;

            case Recorded:
                recordedMax = utcSeconds;
                break;

            case Favorites:
                recordedMax = utcSeconds;
                favoriteStatus = true;
                break;
        }

        String searchIn = null;
        // A null or empty keyword means no search column is passed.
        if (!TextUtils.isEmpty(searchKeyword))
            searchIn = "program_title";

        // The query runs on an IO thread; the callbacks run on the main thread because they touch
        // views.
        recordingService.getRecordingsFromGroup(groupId, incomingMin, recordedMax, favoriteStatus, searchIn, searchKeyword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<Program>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Menu and progress are locked as soon as the subscription starts, before
                        // any result arrives.
                        setMenuEnabled(false);
                        progressBar.show();
                    }

                    @Override
                    public void onSuccess(List<Program> programs) {
                        // Each success builds a new adapter from the fetched list.
                        adapter = new RecordingsGroupAdapter(RecordsGroupActivity.this, programs);

                        // When a recording is played, the row whose uid matches the id (ignoring
                        // case) gets its playhead position reread from the database; only the
                        // first match is updated.
                        Disposable disposable = logService.getRecordingPlaybackSubject().subscribe(programId -> {
                            for (int i = 0; i < adapter.getCount(); i++)
                            {
                                Program program1 = adapter.getItem(i);
                                if (programId.equalsIgnoreCase(program1.getUid()))
                                {
                                    // Get the real one from database
                                    Program foundProgram = database.getProgram(programId);
                                    program1.setPlayheadPosition(foundProgram.getPlayheadPosition());

                                    adapter.notifyDataSetChanged();

                                    break;
                                }
                            }
                        });

                        compositeDisposable.add(disposable);

                        // Runs on every successful load, so the low-space warning can appear again
                        // after each refetch.
                        checkServerStorageLeft();

                        listView.setAdapter(adapter);
                        // Sorting after setAdapter applies the saved order to the new list before
                        // the progress is dismissed.
                        sort();
                        progressBar.dismiss();
                        setMenuEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the progress is dismissed and the menu re-enabled; an adapter
                        // from an earlier fetch, if any, stays in place.
                        Log.e(LOG_TAG, "Failed to get recordings for the group", e);
                        progressBar.dismiss();

                        setMenuEnabled(true);
                    }
                });
    }

    /**
     * Builds a comparator from the saved sort type. By date, Incoming shows the oldest air date
     * first and every other mode the newest first; by title, the comparison ignores case, so
     * "Alpha" comes before "beta".
     */
    final void sort() {
        Comparator<Program> comparator = null;

        switch (settings.getRecordingsSortType()) {
            case SORT_BY_DATE:
                comparator = (program1, program2) -> {
                    switch (mode) {
                        case Incoming:
                            return program1.getAirDate().compareTo(program2.getAirDate());

                        default:
                            return program2.getAirDate().compareTo(program1.getAirDate());
                    }
                };
                break;

            case SORT_BY_TITLE:
                comparator = (program1, program2) -> program1.getTitle().compareToIgnoreCase(program2.getTitle());
                break;
        }

        // Does nothing until a fetch has created the adapter.
        if (adapter != null) {
            adapter.sort(comparator);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Leaves edit mode, clears the marks, and copies the status, continuous-record and favorite
     * flags from the database into each listed item in place, without refetching the list.
     */
    private void updateAdapter() {
        adapter.setMode(RecordingsGroupAdapter.Mode.View);
        toolbarEditLayout.setVisibility(View.GONE);

        adapter.clearCheckedItems();

        for (int i = 0; i < adapter.getCount(); i++) {
            final Program item = adapter.getItem(i);
            final Program program = database.getProgram(item.getId());

            item.setStatusHigh(program.getStatusHigh());
            item.setContinuousRecord(program.isContinuousRecord());
            item.setFavorite(program.isFavorite());
        }

        adapter.notifyDataSetChanged();
    }

    private void deleteSelectedClicked() {
        // The toolbar can be clicked only while it is visible, but this check ignores the request
        // outside Edit mode.
        if (adapter.getMode() != RecordingsGroupAdapter.Mode.Edit) {
            return;
        }

        // The checked items are passed as ids; the dialog looks each of them up in the database.
        showDeleteManyProgramsDialog(adapter.getCheckedItems());
    }

    private void markDuplicatesClicked() {
        final RecordsGroupActivity activity = this;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.alert));
        builder.setMessage(activity.getString(R.string.records_delete_duplicates_question));
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            // If edit mode ended while the dialog was open, the user is told the list changed, and
            // nothing is marked.
            if (adapter.getMode() != RecordingsGroupAdapter.Mode.Edit) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                alertDialog.setTitle(activity.getString(R.string.application_name));
                alertDialog.setMessage(R.string.records_list_was_updated);
                alertDialog.setPositiveButton(android.R.string.ok, null);
                alertDialog.create().show();
                return;
            }

            adapter.markDuplicates();
            adapter.notifyDataSetChanged();
        });

        builder.setNegativeButton(activity.getString(android.R.string.cancel), null);

        builder.create().show();
    }

    private void markAllClicked() {
        adapter.checkAllItems();
        adapter.notifyDataSetChanged();
    }

    private void markNoneClicked() {
        adapter.clearCheckedItems();
        adapter.notifyDataSetChanged();
    }

    /**
     * Separates out the non-favorite programs. If any favorite is included, it asks whether to
     * delete favorites too: yes deletes all, no deletes only the others. For example, five
     * programs with two favorites show the dialog, and no deletes three. If every program is a
     * favorite, no passes an empty list, which deletePrograms ignores. Without favorites it
     * deletes at once.
     */
    private void checkForFavorites(final Collection<Program> programs) {
        final List<Program> filteredPrograms = new ArrayList<Program>();
        for (final Program program : programs) {
            if (!program.isFavorite()) {
                filteredPrograms.add(program);
            }
        }

        if (programs.size() > filteredPrograms.size()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.alert));
            builder.setMessage(R.string.message_delete_favorites_too);
            builder.setPositiveButton(android.R.string.yes, (dialog, which) -> deletePrograms(programs));
            builder.setNegativeButton(android.R.string.no, (dialog, which) -> deletePrograms(filteredPrograms));

            builder.create().show();
        } else {
            deletePrograms(programs);
        }
    }

    private void deletePrograms(final Collection<Program> programs) {
        // Null and empty collections are logged and ignored, so nothing is removed or sent.
        if (programs == null) {
            Log.e(LOG_TAG, "Cannot delete programs, collection is null");
            return;
        }

        if (programs.isEmpty()) {
            Log.d(LOG_TAG, "Cannot delete programs, collection is empty");
            return;
        }

        // Remove from recording list and to be recorded
        for (final Program program : programs) {
            // The recording status is reset, and every row with the same id is removed, so the
            // list updates before the server call is made.
            program.resetRecordingStatus();

            for (int i = 0; i < adapter.getCount(); i++) {
                Program item = adapter.getItem(i);

                if (item != null && item.getId() != null && item.getId().compareTo(program.getId()) == 0) {
                    adapter.remove(item);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        final RecordsGroupActivity activity = this;

        Completable.fromAction((() -> {
            // A single program goes through the single-program call; larger sets go through the
            // collection call.
            if (programs.size() == 1) {
                activity.recordingService.deleteRecording(programs.iterator().next(), false);
            } else {
                activity.recordingService.deleteRecording(programs);
            }
        }))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(LOG_TAG, "Failed to delete recordings", e);
                    }
                });
    }

    /**
     * Only runs for logged-in users. The stored left and total values are cast to int, and the
     * warning appears when fewer than 100 remain; for example, 80 of 500 shows the message with
     * "80" and "500".
     */
    final void checkServerStorageLeft() {

        if (!settings.isUserLoggedIn())
            return;

        final int storageLeft = (int) settings.getServerStorageLeft();
        final int storageTotal = (int) settings.getServerStorageTotal();

        if (storageLeft < 100) {
            showAlertDialog(getString(R.string.message_server_space_low, Integer.toString(storageLeft), Integer.toString(storageTotal)));
        }
    }

    /**
     * The edit and sort items are null until onCreateOptionsMenu runs, so they are skipped then;
     * onCreateOptionsMenu sets their state itself.
     */
    final void setMenuEnabled(boolean isEnabled) {
        for (MenuItem item : new MenuItem[] {editMenuItem, sortMenuItem}) {
            if (item != null)
                item.setEnabled(isEnabled);
        }
    }
}
