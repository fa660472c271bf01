/*
 * The recorded tab of the recordings screen. It tags its arguments with Mode.Recorded, loads
 * recorded groups with the current search keyword, and supplies its own empty text and tab title.
 */
package com.valtavo.matkatv.fragment;

import android.os.Bundle;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.service.model.response.json.RecordingGroup;

import io.reactivex.Single;

import java.util.List;

public class RecordingsRecordedFragment extends RecordingsFragment {
    private static final String LOG_TAG = RecordingsRecordedFragment.class.getSimpleName();

    /**
     * Returns the base type so callers can handle every recordings tab the same way.
     */
    public static RecordingsFragment newInstance() {
        RecordingsFragment fragment = new RecordingsRecordedFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_MODE, Mode.Recorded);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected Single<List<RecordingGroup>> loadData(String keyword) {
        // recordingService is assigned in the base onCreateView before any reload can reach this
        // call.
        return recordingService.loadPvrRecordedGroups(keyword);
    }

    @Override
    protected int getEmptyTextResId() {
        return R.string.records_empty;
    }

    @Override
    public int getTitleResId() {
        return R.string.records_tab_recorded;
    }

}
