/*
 * The favorites tab of the recordings screen. It tags its arguments with Mode.Favorites, loads
 * favorite groups from the recording service with the current search keyword, and supplies its own
 * empty text and tab title.
 */
package com.valtavo.matkatv.fragment;

import android.os.Bundle;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.service.model.response.json.RecordingGroup;

import io.reactivex.Single;

import java.util.List;

public class RecordingsFavoriteFragment extends RecordingsFragment {
    private static final String LOG_TAG = RecordingsFavoriteFragment.class.getSimpleName();

    /**
     * Mode.Favorites is read back by RecordingsFragment.onCreateView to set up the adapter.
     */
    public static RecordingsFragment newInstance() {
        RecordingsFragment fragment = new RecordingsFavoriteFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_MODE, Mode.Favorites);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected Single<List<RecordingGroup>> loadData(String keyword) {
        return recordingService.loadPvrFavoriteGroups(keyword);
    }

    @Override
    protected int getEmptyTextResId() {
        return R.string.favorites_empty;
    }

    @Override
    public int getTitleResId() {
        return R.string.records_tab_favorites;
    }

}
