/*
 * The upcoming tab of the recordings screen. It tags its arguments with Mode.Incoming, loads
 * upcoming groups with the current search keyword, and supplies its title.
 */
package com.valtavo.matkatv.fragment;

import android.os.Bundle;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.service.model.response.json.RecordingGroup;

import io.reactivex.Single;

import java.util.List;

public class RecordingsUpcomingFragment extends RecordingsFragment {
    private static final String LOG_TAG = RecordingsUpcomingFragment.class.getSimpleName();

    public static RecordingsFragment newInstance() {
        RecordingsFragment fragment = new RecordingsUpcomingFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_MODE, Mode.Incoming);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected Single<List<RecordingGroup>> loadData(String keyword) {
        // Called only from the base reload, which returns early while recordingService is still
        // unset.
        return recordingService.loadPvrUpcomingGroups(keyword);
    }

    @Override
    protected int getEmptyTextResId() {
        // Uses the same empty text as the recorded tab.
        return R.string.records_empty;
    }

    @Override
    public int getTitleResId() {
        return R.string.records_tab_incoming;
    }

}
