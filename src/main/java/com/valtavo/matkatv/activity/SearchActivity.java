/*
 * Searches programs by keyword in the title, the description or both, and lists the results. The
 * list is refreshed when recording or favorite events arrive. onSearchClick clears the list, runs
 * epgService.searchPrograms on an IO thread and delivers the result on the main thread, where it
 * replaces the adapter. handleMessage reloads each listed program from the database by id. Every
 * subscription is collected so onDestroy can dispose it.
 */
package com.valtavo.matkatv.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.adapter.RecordingsGroupAdapter;
import com.valtavo.matkatv.data.Program;
import com.valtavo.matkatv.util.EventBus;
import com.valtavo.matkatv.widget.ProgressBar;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {

	private static final String LOG_TAG = SearchActivity.class.getSimpleName();

	public static final String INTENT_SEARCH_TEXT = "search_text";

	private RadioButton fromDescription;
	private RadioButton fromTitle;
	private RadioButton both;
	private EditText keyword;
	private ListView listView;
	private View progressOverlay;
	private ProgressBar progress;
	private RecordingsGroupAdapter adapter;
	/**
	 * Holds every search subscription. Several searches can be in flight at once, and all are
	 * disposed in onDestroy.
	 */
	private CompositeDisposable compositeDisposable = new CompositeDisposable();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		initializeDrawer();

		listView = findViewById(R.id.search_list);
		keyword = findViewById(R.id.search_keyword);
		fromDescription = findViewById(R.id.search_from_description);
		fromTitle = findViewById(R.id.search_from_title);
		both = findViewById(R.id.search_from_both);
		progressOverlay = findViewById(R.id.progress_layout);
		progress = findViewById(R.id.progress_bar);

		// The empty view shows while the list has no adapter or no items, including right after a
		// search starts.
		listView.setEmptyView(findViewById(android.R.id.empty));

		// The keyboard's search action runs the search, and returning true consumes the event.
		keyword.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				onSearchClick();
				return true;
			} else {
				return false;
			}
		});

		keyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The adapter is non-null only after a search succeeded, so clearing the text
				// before any search does nothing.
				if (keyword.getText().length() == 0 && adapter != null) {
					// clear list of items if no keyword was entered and previous search was present
					onSearchClick();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		findViewById(R.id.search_button).setOnClickListener((view) -> onSearchClick());

		// A search text passed in the intent starts a search immediately. It is non-null and
		// usually non-empty, so the text watcher does not fire a second search.
		String searchText = getIntent().getStringExtra(INTENT_SEARCH_TEXT);
		if (searchText != null) {
			keyword.setText(searchText);
			onSearchClick();
		}

		recordingService.load();

		setupCastMiniController();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.chromecast_button, menu);
		setupCastButton(menu, R.id.chromecast_media_route);
		return true;
	}

	@Override
	public void onDestroy() {
		if (compositeDisposable != null) {
			compositeDisposable.dispose();
		}
		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case EventBus.RECORD_PROGRAM_CHANGES_ALL_DONE:
			case EventBus.RECORDING_PROGRESS_UPDATE:
			case EventBus.CONTINUOUS_RECORDING_UPDATED:
			case EventBus.SET_FAVORITE_FINISHED:
			case EventBus.RECORD_PROGRAM_SUCCESS:
			case EventBus.RECORDED_PROGRAM_DELETED:
				// reload the listed programs from the database and refresh
				List<Program> programs = new ArrayList<>();
				// Rows are re-read by id in their current order. Change notifications are paused
				// so that clear and addAll do not each redraw, and one notifyDataSetChanged
				// follows.
				if (adapter != null) {
					for (int i = 0; i < adapter.getCount(); i++) {
						programs.add(database.getProgram(adapter.getItem(i).getId()));
					}
					adapter.setNotifyOnChange(false);
					adapter.clear();
					adapter.addAll(programs);
					adapter.notifyDataSetChanged();
				}
				// These events are consumed here; all other messages go to the base class.
				return true;
			default:
				return super.handleMessage(msg);
		}
	}

	private void onSearchClick() {
		// clear previous results before searching
		listView.setAdapter(null);
		// For example, "  News " becomes "news". A blank keyword leaves the list cleared and
		// starts no search.
		final String currentKeyword = keyword.getText().toString().trim().toLowerCase();
		if (TextUtils.isEmpty(currentKeyword)) {
			return;
		}
		progressOverlay.setVisibility(View.VISIBLE);
		progress.show();
		// The "both" button sets both flags. If no button is checked, both flags are false and the
		// search still runs.
		boolean searchFromTitle = fromTitle.isChecked() || both.isChecked();
		boolean searchFromDescription = fromDescription.isChecked() || both.isChecked();
		epgService.searchPrograms(currentKeyword, searchFromTitle, searchFromDescription)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new SingleObserver<List<Program>>() {
				@Override
				public void onSubscribe(Disposable disposable) {
					compositeDisposable.add(disposable);
				}

				@Override
				public void onSuccess(List<Program> programs) {
					progressOverlay.setVisibility(View.GONE);
					progress.dismiss();
					// Each successful search builds a new adapter. handleMessage and the text
					// watcher check this field.
					adapter = new RecordingsGroupAdapter(SearchActivity.this, programs);
					listView.setAdapter(adapter);
				}

				@Override
				public void onError(Throwable throwable) {
					Log.e(LOG_TAG, "Failed to find the program", throwable);
					progressOverlay.setVisibility(View.GONE);
					progress.dismiss();
					Toast.makeText(SearchActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
				}
			});
		// The keyboard is hidden as soon as the request starts, without waiting for the result.
		// The system service may be null.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(keyword.getWindowToken(), 0);
		}
	}
}
