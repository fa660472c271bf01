/*
 * Shows the programs loaded from one content URL, using a single-column list for category URLs and
 * a two-column grid for any other URL. Both layouts pass clicks to CMoreUtil.onProgramClick
 * together with the fragment's spinner. The load starts in onCreateView, and its subscription is
 * disposed in onDestroy.
 */
package com.valtavo.matkatv.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.activity.BaseActivity;
import com.valtavo.matkatv.adapter.VodGridProgramAdapter;
import com.valtavo.matkatv.adapter.VodLandscapeProgramAdapter;
import com.valtavo.matkatv.cmore.CMoreProvider;
import com.valtavo.matkatv.util.CMoreUtil;
import com.valtavo.matkatv.widget.ProgressBar;

import io.reactivex.disposables.Disposable;

/**
 * Class with UI implementation responsible for showing requested content.
 */
public class CMoreContentFragment extends Fragment {

    public static final String LOG_TAG = CMoreContentFragment.class.getSimpleName();
    public static final String INTENT_CONTENT_ID = "content_id";
    public static final String INTENT_CONTENT_TYPE = "content_type";
    // UI related variables
    private ProgressBar progress;
    private VodGridProgramAdapter moviesAdapter = null;
    private VodLandscapeProgramAdapter categoriesAdapter = null;
    private Disposable disposable;

    /**
     * Stores both values in the arguments bundle; onCreateView throws if the fragment has no
     * arguments at all.
     */
    public static Fragment newInstance(String contentId, String contentType) {
        Bundle args = new Bundle();
        args.putString(INTENT_CONTENT_ID, contentId);
        args.putString(INTENT_CONTENT_TYPE, contentType);

        Fragment fragment = new CMoreContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() == null)
            throw new IllegalArgumentException("Fragment to be created via newInstance only");

        View v = inflater.inflate(R.layout.fragment_cmore_content, container, false);

        // The content id is used directly as the URL to load; when the argument is missing it
        // becomes empty, which selects the grid branch.
        String categoryUrl = getArguments().getString(INTENT_CONTENT_ID, "");
        // category content is shown as a list, any other content as a two-column grid
        RecyclerView list = v.findViewById(R.id.cmore_content_list);
        // Only one adapter is created per view, so exactly one of the two fields is non-null, and
        // the success handler below relies on that to decide which one to fill; any id containing
        // the text categories anywhere gets the list.
        if (categoryUrl.contains("categories")) {
            categoriesAdapter = new VodLandscapeProgramAdapter(getActivity(), program -> {
                CMoreUtil.onProgramClick((BaseActivity) getActivity(), program, progress);
            });
            list.setLayoutManager(new LinearLayoutManager(getActivity()));
            list.setAdapter(categoriesAdapter);
        } else {
            moviesAdapter = new VodGridProgramAdapter(getActivity(), program -> {
                CMoreUtil.onProgramClick((BaseActivity) getActivity(), program, progress);
            });
            list.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            list.setAdapter(moviesAdapter);
        }

        // On success the items replace the adapter's content and the spinner is hidden; on failure
        // the error is only logged and the spinner hidden, which leaves the list empty with no
        // retry.
        disposable = CMoreProvider.getInstance().loadPrograms(categoryUrl).subscribe(data -> {
            if (categoriesAdapter != null)
                categoriesAdapter.setItems(data);
            else
                moviesAdapter.setItems(data);

            progress.dismiss();
        }, throwable -> {
            Log.e(LOG_TAG, "Failed to load program", throwable);
            progress.dismiss();
        });
        progress = v.findViewById(R.id.cmore_content_progress);
        progress.show();
        return v;
    }

    @Override
    public void onDestroy() {
        // The adapters are dropped and the subscription disposed so that a result arriving after
        // destruction is not delivered; the null check covers a fragment whose view was never
        // created.
        moviesAdapter = null;
        categoriesAdapter = null;

        if(null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
        }

        super.onDestroy();
    }

}
