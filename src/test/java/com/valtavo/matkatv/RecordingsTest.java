package com.valtavo.matkatv;

import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.widget.ListView;

import com.valtavo.matkatv.activity.LiveTvActivity;
import com.valtavo.matkatv.activity.RecordingsActivity;
import com.valtavo.matkatv.fragment.RecordingsFavoriteFragment;
import com.valtavo.matkatv.fragment.RecordingsFragment;
import com.valtavo.matkatv.fragment.RecordingsRecordedFragment;
import com.valtavo.matkatv.fragment.RecordingsUpcomingFragment;
import com.valtavo.matkatv.service.model.response.json.RecordingGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.RecordingEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: the recordings tabs, sort, search and delete; a group's edit mode; the record button. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {

    private static final String USER = "tallentaja@example.com";
    private static final String PASSWORD = "nauhoitus1";
    private static final long DAY = 86400;

    private final RecordingEndpoints recordings = RecordingEndpoints.of(Harness.server());

    @After
    public void tearDown() {
        recordings.recordings.remove(USER);
        Harness.server().licensedUsers.remove(USER);
    }

    /** Logs in and opens the home screen, which loads the channels that recording rows show. */
    private static void logIn() {
        Harness.server().accounts.put(USER, PASSWORD);
        LoginTest.logIn(USER, PASSWORD);
        Robolectric.buildActivity(LiveTvActivity.class).setup();
        Harness.waitFor(() -> Harness.app().database.getChannel(101) != null);
    }

    /** Seeds a recording of channel 101 starting the given seconds from now. */
    private RecordingEndpoints.Recording seed(String uid, String title, long fromNow) {
        RecordingEndpoints.Recording r = new RecordingEndpoints.Recording();
        r.programUid = uid;
        r.title = title;
        r.description = title + " of the day.";
        r.channelId = 101;
        r.startTime = System.currentTimeMillis() / 1000 + fromNow;
        r.duration = 1800;
        return recordings.add(USER, r);
    }

    private static ListView list(RecordingsActivity activity, Class<? extends RecordingsFragment> tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView().findViewById(R.id.recordings_programs_list_view);
            }
        }
        throw new AssertionError(tab.getSimpleName() + " is not shown");
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((RecordingGroup) list.getAdapter().getItem(i)).title);
        }
        return titles;
    }

    private static void waitForTitles(ListView list, String... expected) {
        List<String> want = java.util.Arrays.asList(expected);
        Harness.waitFor(() -> titles(list).equals(want));
    }

    @Test
    public void tabsListSortSearchAndDeleteRecordings() {
        logIn();
        seed("rec-news", "Evening News", -DAY);
        seed("rec-lake", "Lake House", -DAY + 1800).favorite = true;
        seed("rec-talk", "Late Talk", DAY);

        RecordingsActivity activity = Robolectric.buildActivity(RecordingsActivity.class).setup().get();
        ListView recorded = list(activity, RecordingsRecordedFragment.class);
        waitForTitles(recorded, "Lake House", "Evening News");
        waitForTitles(list(activity, RecordingsUpcomingFragment.class), "Late Talk");
        waitForTitles(list(activity, RecordingsFavoriteFragment.class), "Lake House");

        shadowOf(activity).clickMenuItem(R.id.action_sort_recordings_by_title);
        assertEquals(java.util.Arrays.asList("Evening News", "Lake House"), titles(recorded));
        shadowOf(activity).clickMenuItem(R.id.action_sort_recordings_by_date);
        assertEquals(java.util.Arrays.asList("Lake House", "Evening News"), titles(recorded));

        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("LAKE", false);
        waitForTitles(recorded, "Lake House");
        search.setQuery("", false);
        waitForTitles(recorded, "Lake House", "Evening News");

        recorded.getAdapter().getView(1, null, recorded).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitForTitles(recorded, "Lake House");
        assertFalse(recordings.recordings.get(USER).containsKey("rec-news"));
        assertEquals(2, recordings.recordings.get(USER).size());
    }
}
