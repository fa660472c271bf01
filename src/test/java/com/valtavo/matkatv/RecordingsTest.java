/*
 * Robolectric tests of the recordings screens: the recorded, upcoming and favourite tabs with
 * sort, search and long-press delete; a recordings group with details stepping and edit mode; and
 * the record and series buttons on Top 20 rows. Each test registers a fixed account on the harness
 * server and logs in. It then seeds recordings through RecordingEndpoints with start times
 * relative to now, opens screens from the home drawer and polls with Harness.waitFor until the
 * rows match. Results are checked both on screen and in the server's per-user recordings map, so
 * deletes and new recordings are seen where they land. tearDown drains pending work, then removes
 * the user's recordings and licence so that no test sees another test's data.
 */
package com.valtavo.matkatv;

import android.content.Intent;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavo.matkatv.activity.DetailsActivity;
import com.valtavo.matkatv.activity.FeaturedCategoriesActivity;
import com.valtavo.matkatv.activity.LiveTvActivity;
import com.valtavo.matkatv.activity.ProductDetailsActivity;
import com.valtavo.matkatv.activity.RecordingsActivity;
import com.valtavo.matkatv.activity.RecordsGroupActivity;
import com.valtavo.matkatv.activity.SearchActivity;
import com.valtavo.matkatv.data.Program;
import com.valtavo.matkatv.fragment.FeaturedCategoryFragment;
import com.valtavo.matkatv.fragment.RecordingsFavoriteFragment;
import com.valtavo.matkatv.fragment.RecordingsFragment;
import com.valtavo.matkatv.fragment.RecordingsRecordedFragment;
import com.valtavo.matkatv.fragment.RecordingsUpcomingFragment;
import com.valtavo.matkatv.service.model.response.json.RecordingGroup;
import com.valtavo.matkatv.util.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import standin.RecordingEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: the recordings tabs, sort, search and delete; a group's edit mode; the record button. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {

    /**
     * logIn adds this account to the server's accounts map before logging in.
     */
    private static final String USER = "tallentaja@example.com";
    private static final String PASSWORD = "nauhoitus1";
    /**
     * One day in seconds, the unit of the seeded start times.
     */
    private static final long DAY = 86400;

    private final RecordingEndpoints recordings = RecordingEndpoints.of(Harness.server());

    @After
    public void tearDown() {
        // Queued work is drained first, so it finishes before the user's server data is removed.
        Harness.drain();
        recordings.recordings.remove(USER);
        Harness.server().licensedUsers.remove(USER);
    }

    /** Logs in and opens the home screen. */
    private static void logIn() {
        Harness.server().accounts.put(USER, PASSWORD);
        LoginTest.logIn(USER, PASSWORD);
        // The home screen is opened after login so that the channels are loaded before any
        // recording row is drawn.
        openHome();
    }

    /** The home screen loads the channels that programme and recording rows show. */
    private static void openHome() {
        Robolectric.buildActivity(LiveTvActivity.class).setup();
        // Seeded recordings use channel 101. Once it is in the database, the home screen's channel
        // load has finished.
        Harness.waitFor(() -> Harness.app().database.getChannel(101) != null);
    }

    /** Opens a screen from the home screen's drawer. */
    private static <T extends android.app.Activity> T openFromDrawer(Class<T> screen, int item) {
        LiveTvActivity home = Robolectric.buildActivity(LiveTvActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Intent intent = Harness.started(screen);
        // A drawer item that starts nothing fails here, with the screen named in the message.
        assertNotNull(screen.getSimpleName() + " opens from the drawer", intent);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Seeds a recording of channel 101 starting the given seconds from now. */
    private RecordingEndpoints.Recording seed(String uid, String title, long fromNow) {
        // The start time is now plus fromNow, in epoch seconds. A negative offset puts the
        // recording in the past (Recorded tab) and a positive one in the future (Upcoming tab),
        // and each lasts 1800 s. Callers change fields of the returned recording, such as
        // favorite, channelId or duration, after seeding.
        RecordingEndpoints.Recording r = new RecordingEndpoints.Recording();
        r.programUid = uid;
        r.title = title;
        r.description = title + " of the day.";
        r.channelId = 101;
        r.startTime = System.currentTimeMillis() / 1000 + fromNow;
        r.duration = 1800;
        return recordings.add(USER, r);
    }

    /**
     * The tab's fragment is looked up by class in the fragment manager. A missing tab raises an
     * AssertionError that names it rather than a null error.
     */
    private static ListView list(RecordingsActivity activity, Class<? extends RecordingsFragment> tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView().findViewById(R.id.recordings_programs_list_view);
            }
        }
        throw new AssertionError(tab.getSimpleName() + " is not shown");
    }

    /**
     * Each row is a RecordingGroup, one per title. For example, the two Kitchen Stories recordings
     * give a single row.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((RecordingGroup) list.getAdapter().getItem(i)).title);
        }
        return titles;
    }

    /**
     * A new row view is built for the given position so that its date text can be read.
     */
    private static String dateOf(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.recording_program_date)).getText().toString();
    }

    private static void waitForTitles(ListView list, String... expected) {
        List<String> want = Arrays.asList(expected);
        // The wait ends only when the titles and their order match exactly.
        Harness.waitFor(() -> titles(list).equals(want));
    }

    @Test
    public void tabsListSortSearchAndDeleteRecordings() {
        logIn();
        // Recorded rows are ordered newest first: Lake House (−86400 + 1800 s), then Evening News
        // (−86400 s), then Kitchen Stories, whose newest episode is at −2 days. Late Talk starts a
        // day ahead, so it appears only under Upcoming.
        seed("rec-news", "Evening News", -DAY);
        seed("rec-lake", "Lake House", -DAY + 1800).favorite = true;
        seed("rec-kitchen-2", "Kitchen Stories", -2 * DAY);
        seed("rec-kitchen-3", "Kitchen Stories", -3 * DAY);
        seed("rec-talk", "Late Talk", DAY);

        RecordingsActivity activity = openFromDrawer(RecordingsActivity.class, R.id.nav_recordings);
        ListView recorded = list(activity, RecordingsRecordedFragment.class);
        waitForTitles(recorded, "Lake House", "Evening News", "Kitchen Stories");
        waitForTitles(list(activity, RecordingsUpcomingFragment.class), "Late Talk");
        waitForTitles(list(activity, RecordingsFavoriteFragment.class), "Lake House");

        // Sorting is checked without waiting. By title the order is alphabetical, and sorting by
        // date brings back newest first.
        shadowOf(activity).clickMenuItem(R.id.action_sort_recordings_by_title);
        assertEquals(Arrays.asList("Evening News", "Kitchen Stories", "Lake House"), titles(recorded));
        shadowOf(activity).clickMenuItem(R.id.action_sort_recordings_by_date);
        assertEquals(Arrays.asList("Lake House", "Evening News", "Kitchen Stories"), titles(recorded));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // The upper-case query is expected to match "Lake House", and clearing it restores all
        // three rows.
        search.setQuery("LAKE", false);
        waitForTitles(recorded, "Lake House");
        search.setQuery("", false);
        waitForTitles(recorded, "Lake House", "Evening News", "Kitchen Stories");

        // A single recording, then a whole folder, deleted with a long press.
        recorded.getAdapter().getView(1, null, recorded).performLongClick();
        // button1 is the dialog's positive button, which confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitForTitles(recorded, "Lake House", "Kitchen Stories");
        assertFalse(recordings.recordings.get(USER).containsKey("rec-news"));
        // After the first delete, row 1 is the Kitchen Stories group. Deleting it removes both
        // episodes, which leaves only rec-lake and the upcoming rec-talk on the server.
        recorded.getAdapter().getView(1, null, recorded).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitForTitles(recorded, "Lake House");
        Harness.waitFor(() -> recordings.recordings.get(USER).keySet().equals(new HashSet<>(Arrays.asList("rec-lake", "rec-talk"))));
    }

    @Test
    public void groupOpensAndEditModeDeletesTheMarkedRecordings() {
        logIn();
        // More than one page of the group (the stand-in pages by 10).
        for (int day = 1; day <= 12; day++) {
            // Twelve daily recordings with one title collapse into one group row. The group screen
            // must show all twelve, so it has to load more than its first page.
            seed("rec-lake-" + day, "Lake House", -day * DAY);
        }
        RecordingsActivity activity = openFromDrawer(RecordingsActivity.class, R.id.nav_recordings);
        ListView recorded = list(activity, RecordingsRecordedFragment.class);
        waitForTitles(recorded, "Lake House");
        recorded.getAdapter().getView(0, null, recorded).performClick();

        RecordsGroupActivity group = Robolectric.buildActivity(RecordsGroupActivity.class,
                Harness.started(RecordsGroupActivity.class)).setup().get();
        ListView programs = group.findViewById(R.id.programs_list_view);
        Harness.waitFor(() -> programs.getAdapter() != null && programs.getAdapter().getCount() == 12);

        // A row opens its details, whose toolbar buttons step through the group's recordings.
        programs.getAdapter().getView(0, null, programs).performClick();
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                Harness.started(DetailsActivity.class)).setup().get();
        TextView date = details.findViewById(R.id.program_date);
        // The details' date is compared with the group row's date text. Next moves to row 1 and
        // previous returns to row 0.
        assertEquals(dateOf(programs, 0), date.getText().toString());
        details.findViewById(R.id.action_next).performClick();
        assertEquals(dateOf(programs, 1), date.getText().toString());
        // Idling between the taps lets the work from the first step finish before the second one.
        Harness.idle();
        details.findViewById(R.id.action_previous).performClick();
        assertEquals(dateOf(programs, 0), date.getText().toString());

        ((Toolbar) group.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_edit, 0);
        // The edit action must show the edit toolbar layout.
        assertEquals(View.VISIBLE, group.findViewById(R.id.toolbar_edit_layout).getVisibility());
        Toolbar edit = group.findViewById(R.id.edit_toolbar);
        // The repeats of the same title and description are marked: all but one.
        edit.getMenu().performIdentifierAction(R.id.action_mark_some, 0);
        // Each of the mark and delete actions asks for confirmation, which is accepted with the
        // positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Harness.idle();
        edit.getMenu().performIdentifierAction(R.id.action_delete_selected, 0);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();

        // One recording must remain, both on the server and in the list, and it must be the same
        // uid.
        Harness.waitFor(() -> recordings.recordings.get(USER).size() == 1);
        assertEquals(1, programs.getAdapter().getCount());
        assertEquals(((Program) programs.getAdapter().getItem(0)).getUid(),
                recordings.recordings.get(USER).keySet().iterator().next());
    }

    @Test
    public void groupWhoseFirstLoadFailsLeavesTheEditActionWithoutEffect() {
        logIn();
        seed("rec-lake-1", "Lake House", -DAY);
        seed("rec-lake-2", "Lake House", -2 * DAY);
        RecordingsActivity activity = openFromDrawer(RecordingsActivity.class, R.id.nav_recordings);
        ListView recorded = list(activity, RecordingsRecordedFragment.class);
        waitForTitles(recorded, "Lake House");

        // The server's session has expired, so the group's first load is refused.
        Harness.server().sessions.values().removeIf(USER::equals);
        recorded.getAdapter().getView(0, null, recorded).performClick();
        RecordsGroupActivity group = Robolectric.buildActivity(RecordsGroupActivity.class,
                Harness.started(RecordsGroupActivity.class)).setup().get();
        // The progress view hiding shows that the failed first load has ended.
        Harness.waitFor(() -> group.findViewById(R.id.content_records_group_progress).getVisibility() != View.VISIBLE);
        ((Toolbar) group.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_edit, 0);
        // After that failure the edit layout must stay hidden.
        assertEquals(View.GONE, group.findViewById(R.id.toolbar_edit_layout).getVisibility());
    }

    /** The details of a recording that the database has since cleaned away: its buttons and events do nothing. */
    @Test
    public void detailsOfARecordingNoLongerStoredIgnoreItsButtonsAndEvents() {
        logIn();
        seed("rec-news", "Evening News", -DAY);
        RecordingsActivity activity = openFromDrawer(RecordingsActivity.class, R.id.nav_recordings);
        ListView recorded = list(activity, RecordingsRecordedFragment.class);
        waitForTitles(recorded, "Evening News");
        recorded.getAdapter().getView(0, null, recorded).performClick();
        // The intent is taken before the cleanup and the details are built after it, so the screen
        // opens for a uid that the database no longer holds.
        Intent intent = Harness.started(DetailsActivity.class);
        // Ended programmes are dropped from the database.
        Harness.app().database.cleanPrograms();
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();

        View toolbar = details.findViewById(R.id.bottom_toolbar);
        toolbar.findViewById(R.id.action_search).performClick();
        // Neither the search button nor the favourite button may start a screen, and the event for
        // this uid must not close the details.
        assertNull(Harness.started(SearchActivity.class));
        toolbar.findViewById(R.id.action_favorite).performClick();
        Message recordedNow = Message.obtain();
        recordedNow.what = 401;
        recordedNow.obj = "rec-news";
        EventBus.getInstance().dispatchEvent(recordedNow);
        Harness.idle();
        assertFalse(details.isFinishing());
    }

    @Test
    public void seriesBoxCheckedAgainInTheDetailsKeepsTheSeries() {
        // The user is licensed, so the details offer the series checkbox.
        Harness.server().licensedUsers.add(USER);
        logIn();
        seed("rec-talk", "Late Talk", DAY);
        RecordingsActivity activity = openFromDrawer(RecordingsActivity.class, R.id.nav_recordings);
        ListView upcoming = list(activity, RecordingsUpcomingFragment.class);
        waitForTitles(upcoming, "Late Talk");
        upcoming.getAdapter().getView(0, null, upcoming).performClick();
        Intent intent = Harness.started(DetailsActivity.class);
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();

        // Checked, unchecked (the question whether to stop or delete the series is left open) and
        // checked again while the popup stays open: the series stays on.
        details.findViewById(R.id.action_continuous_recording).performClick();
        CheckBox series = details.findViewById(R.id.continuous_recording_checkbox);
        // Three clicks mean checked, unchecked, then checked. Both the box and the stored
        // programme must end with the series on.
        series.performClick();
        series.performClick();
        series.performClick();
        assertTrue(series.isChecked());
        assertTrue(Harness.app().database.getProgram(intent.getStringExtra(DetailsActivity.INTENT_PROGRAM_ID)).isContinuousRecord());
    }

    /** Issue 30: a recording on a channel no longer in the channel list shows without its channel's name. */
    @Test
    public void recordingOfAChannelGoneFromTheListStillShows() {
        logIn();
        seed("rec-news", "Evening News", -DAY);
        // Channel 199 is not among the channels that the home screen loads. This older recording
        // sorts second, as row 1.
        seed("rec-gone", "Old Channel Show", -2 * DAY).channelId = 199;

        RecordingsActivity activity = openFromDrawer(RecordingsActivity.class, R.id.nav_recordings);
        ListView recorded = list(activity, RecordingsRecordedFragment.class);
        waitForTitles(recorded, "Evening News", "Old Channel Show");
        View row = recorded.getAdapter().getView(1, null, recorded);
        assertEquals("Old Channel Show", ((TextView) row.findViewById(R.id.recording_program_title)).getText().toString());
        // The channel name shows as empty while the title still shows.
        assertEquals("", ((TextView) row.findViewById(R.id.recording_channel_title)).getText().toString());
    }

    /** Issue 30: once the screen is made again (e.g. turned), search reaches the tabs it shows. */
    @Test
    public void recreatedScreenSearchesTheTabsItShows() {
        logIn();
        seed("rec-news", "Evening News", -DAY);
        seed("rec-lake", "Lake House", -DAY + 1800);

        LiveTvActivity home = Robolectric.buildActivity(LiveTvActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_recordings, 0);
        ActivityController<RecordingsActivity> controller =
                Robolectric.buildActivity(RecordingsActivity.class, Harness.started(RecordingsActivity.class)).setup();
        waitForTitles(list(controller.get(), RecordingsRecordedFragment.class), "Lake House", "Evening News");

        // recreate() returns a new activity instance, so the tab and toolbar are looked up again
        // on it.
        RecordingsActivity activity = controller.recreate().get();
        ListView recorded = list(activity, RecordingsRecordedFragment.class);
        waitForTitles(recorded, "Lake House", "Evening News");
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("news", false);
        waitForTitles(recorded, "Evening News");
    }

    /** The Top 20 lists (today, next week), opened from the drawer, once both hold rows. */
    private static List<ListView> top20() {
        FeaturedCategoriesActivity top = openFromDrawer(FeaturedCategoriesActivity.class, R.id.nav_top_20);
        List<ListView> lists = new ArrayList<>();
        // The lists are cleared on each poll, so a retried check does not collect the same list
        // twice. Exactly two lists with rows mean that both Top 20 pages are ready.
        Harness.waitFor(() -> {
            lists.clear();
            for (Fragment f : top.getSupportFragmentManager().getFragments()) {
                if (f instanceof FeaturedCategoryFragment && f.getView() != null) {
                    ListView rows = f.getView().findViewById(R.id.programs_list_view);
                    if (rows.getAdapter() != null && rows.getAdapter().getCount() > 0) {
                        lists.add(rows);
                    }
                }
            }
            return lists.size() == 2;
        });
        return lists;
    }

    /** The row of the first programme in the lists that has not started yet. */
    private static View futureRow(List<ListView> lists) {
        for (ListView rows : lists) {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                Program p = (Program) rows.getAdapter().getItem(i);
                // Air dates are compared in milliseconds with the clock. The first future
                // programme in list order wins, and none found fails the test.
                if (p.getAirDate().getTime() > System.currentTimeMillis()) {
                    return rows.getAdapter().getView(i, null, rows);
                }
            }
        }
        throw new AssertionError("no programme ahead in the Top 20");
    }

    @Test
    public void recordButtonOffersLoginWhenLoggedOutAndTheProductWithoutALicence() {
        openHome();
        // Logged out, the record button only shows the login message.
        futureRow(top20()).findViewById(R.id.recording_record).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(Harness.app().getString(R.string.message_not_logged_in_recording), message.getText().toString());

        logIn();
        futureRow(top20()).findViewById(R.id.recording_record).performClick();
        // Logged in without a licence, the product details screen is started with this product id,
        // and no recording is created. getOrDefault covers a user with no map at all.
        Intent product = Harness.started(ProductDetailsActivity.class);
        assertNotNull("without a licence the recording product is offered", product);
        assertEquals("TLNS2", product.getStringExtra("hybris_id"));
        assertTrue(recordings.recordings.getOrDefault(USER, Collections.emptyMap()).isEmpty());
    }

    @Test
    public void licensedUserRecordsASeriesFromAProgrammeRowAndStopsIt() {
        Harness.server().licensedUsers.add(USER);
        logIn();
        // The user is licensed, so the stored licence must be valid before any record tap.
        assertTrue(Harness.app().settings.isLicenseValid());
        List<ListView> rows = top20();
        // The recordings that the login loads arrive before the tap: the list rereads them on their
        // event (133), and a reread between the tap and the refusal keeps showing the request as sent.
        Harness.drain();

        // With the space taken, the server's refusal is told to the user.
        RecordingEndpoints.Recording full = seed("rec-full", "Movie Marathon", -2 * DAY);
        // 500 hours (500 × 3600 s) is set after seeding so that the server refuses the next
        // recording for lack of space.
        full.duration = 500 * 3600;
        futureRow(rows).findViewById(R.id.recording_record).performClick();
        Harness.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Harness.app().getString(R.string.error_not_enough_space).equals(((TextView) ShadowDialog
                .getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        ShadowDialog.getLatestDialog().dismiss();
        // After the refusal the server holds only the seeded recording. Clearing it frees the
        // space for the retry.
        assertEquals(Collections.singleton("rec-full"), recordings.recordings.get(USER).keySet());
        recordings.recordings.get(USER).clear();

        // The retry waits for the record button to be enabled again after the refusal.
        Harness.waitFor(() -> futureRow(rows).findViewById(R.id.recording_record).isEnabled());
        futureRow(rows).findViewById(R.id.recording_record).performClick();
        Harness.waitFor(() -> recordings.recordings.get(USER).size() == 1);
        RecordingEndpoints.Recording recording = recordings.recordings.get(USER).values().iterator().next();

        // The row now shows the programme as to be recorded, with the series button.
        Harness.waitFor(() -> futureRow(rows).findViewById(R.id.recording_continuous_record).getVisibility() == View.VISIBLE);
        futureRow(rows).findViewById(R.id.recording_continuous_record).performClick();
        // The series adds further episodes, and each must have the first recording's title and be
        // marked continuous.
        Harness.waitFor(() -> recordings.recordings.get(USER).size() > 1);
        for (RecordingEndpoints.Recording episode : recordings.recordings.get(USER).values()) {
            assertEquals(recording.title, episode.title);
            assertTrue(episode.continuous);
        }

        // Stopping the series drops the episodes not recorded yet.
        futureRow(rows).findViewById(R.id.recording_continuous_record).performClick();
        Harness.waitFor(() -> recordings.recordings.get(USER).isEmpty());
    }
}
