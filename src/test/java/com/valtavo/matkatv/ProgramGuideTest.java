/*
 * Robolectric tests that drive the programme guide, search, categories and Top 20 screens and
 * compare the programme uids their lists show with what LiveTvEndpoints reads from the harness
 * server. Screens are opened by triggering a drawer item on the home screen and then building the
 * activity from the intent that Harness.started hands back. Lists fill asynchronously, so each
 * check first polls with Harness.waitFor until an adapter or a count appears. The helpers read
 * uids while skipping the Date day headers, find ViewPager pages by their position tag, and
 * imitate the upward pull that loads the guide's next day.
 */
package com.valtavo.matkatv;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.support.custom.SwipeRefreshLayoutBottom;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavo.matkatv.activity.CategoriesActivity;
import com.valtavo.matkatv.activity.DetailsActivity;
import com.valtavo.matkatv.activity.FeaturedCategoriesActivity;
import com.valtavo.matkatv.activity.LiveTvActivity;
import com.valtavo.matkatv.activity.ProgramGuideActivity;
import com.valtavo.matkatv.activity.SearchActivity;
import com.valtavo.matkatv.data.Program;
import com.valtavo.matkatv.data.ProgramStatus;
import com.valtavo.matkatv.util.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import standin.LiveTvEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: the programme guide, details, search, categories and the Top 20 lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1024dp")
public class ProgramGuideTest {

    /**
     * Expected programmes come from this server query rather than from the app, so a test fails if
     * a screen drops, repeats or reorders a programme.
     */
    private final LiveTvEndpoints liveTv = LiveTvEndpoints.of(Harness.server());

    /** Opens a screen from the home screen's drawer. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(int item, Class<T> screen) {
        // The drawer action only records an intent. The activity is built from that intent
        // afterwards, as the home screen's Robolectric activity does not start it for real.
        LiveTvActivity home = LiveTvTest.start(false);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return Robolectric.buildActivity(screen, Harness.started(screen)).setup().get();
    }

    /**
     * Gives local midnight `days` days after today, in epoch seconds. For example, midnight(1) is
     * the start of tomorrow, which bounds today's programmes. The time fields are cleared before
     * the add, so the result always lies on a day boundary. Adding through DAY_OF_YEAR rolls over
     * month and year ends.
     */
    private static long midnight(int days) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_YEAR, days);
        // The value is divided to seconds because the endpoint queries and `now` in the tests use
        // seconds.
        return c.getTimeInMillis() / 1000;
    }

    private List<String> uids(List<LiveTvEndpoints.Programme> programmes) {
        return programmes.stream().map(p -> p.uid).collect(Collectors.toList());
    }

    /** The programmes (not the day headers) of a list, as uids. */
    private static List<String> listed(ListView list) {
        List<String> uids = new ArrayList<>();
        // The adapter check sits in the loop condition, so a list with no adapter yet gives an
        // empty result instead of throwing, and waitFor predicates can poll it.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Anything other than a Program, such as the Date day headers, is left out of the
            // result.
            if (list.getAdapter().getItem(i) instanceof Program) {
                uids.add(((Program) list.getAdapter().getItem(i)).getUid());
            }
        }
        return uids;
    }

    /**
     * Pages are matched by a tag equal to their position, because the child order of a ViewPager
     * does not follow page positions. Only pages near the current one exist, so null means the
     * page has not been created yet.
     */
    private static View page(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Integer.valueOf(position).equals(pager.getChildAt(i).getTag())) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Each Date item heads one loaded day, so the count of Date items equals the number of days in
     * the list.
     */
    private static long days(ListView list) {
        return java.util.stream.IntStream.range(0, list.getAdapter().getCount())
                .filter(i -> list.getAdapter().getItem(i) instanceof Date).count();
    }

    /** Scrolls to the end of the page and pulls up, as a user asks for the next day. */
    private static void pullUp(View page) {
        ListView list = page.findViewById(android.R.id.list);
        // The list is moved to its last row because the bottom swipe layout only reacts to a pull
        // made at the end of the list.
        list.setSelection(list.getAdapter().getCount() - 1);
        Harness.idle();
        SwipeRefreshLayoutBottom swipe = page.findViewById(R.id.swipe_refresh);
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        // The touch starts 10 px above the bottom edge, then moves up 40 and 300 px so it passes
        // the refresh trigger distance. All four events share downTime t, and their event times
        // rise by 10 ms each.
        float y = swipe.getHeight() - 10f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - 40, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 300, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y - 300, 0));
        // This only waits for the refresh to end. A pull that never starts a refresh returns at
        // once, which is why callers also wait on the day count.
        Harness.waitFor(() -> !swipe.isRefreshing());
    }

    @Test
    public void guideShowsAPagePerChannelAndLoadsTheNextDaysUpToAWeek() {
        ProgramGuideActivity guide = open(R.id.nav_program_guide, ProgramGuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.program_guide_pager);
        // The guide has six channels. The wait also needs page 0 to exist and have its adapter
        // before the lists are read.
        Harness.waitFor(() -> pager.getAdapter().getCount() == 6 && page(pager, 0) != null
                && ((ListView) page(pager, 0).findViewById(android.R.id.list)).getAdapter() != null);
        assertEquals(6, ((com.valtavo.matkatv.widget.ChannelGallery) guide.findViewById(R.id.program_guide_channels)).getCount());
        ListView list = page(pager, 0).findViewById(android.R.id.list);
        long now = System.currentTimeMillis() / 1000;
        // Today's programmes run from now up to tomorrow's midnight. Filtering to channel 101 and
        // matching page 0 shows that the first page belongs to that channel.
        List<LiveTvEndpoints.Programme> today = liveTv.programmes(now, midnight(1)).stream()
                .filter(p -> p.channelId == 101).collect(Collectors.toList());
        assertEquals(uids(today), listed(list));
        assertEquals(1, days(list));

        // After pull number `day`, the list should hold day + 1 headers. `loaded` is an
        // effectively final copy so that the lambda can capture it.
        for (int day = 1; day < 7; day++) {
            pullUp(page(pager, 0));
            int loaded = day;
            Harness.waitFor(() -> days(list) == loaded + 1);
        }
        // Six pulls bring the total to seven days, so the expected set runs from now to midnight
        // seven days ahead.
        List<LiveTvEndpoints.Programme> week = liveTv.programmes(now, midnight(7)).stream()
                .filter(p -> p.channelId == 101).collect(Collectors.toList());
        assertEquals(uids(week), listed(list));
        // Seven days is as far as the guide goes.
        long loadedTo = Harness.app().settings.getProgramGuideLoadedToDate();
        // An eighth pull must leave both the stored loaded-to date and the seven headers
        // unchanged.
        pullUp(page(pager, 0));
        assertEquals(loadedTo, Harness.app().settings.getProgramGuideLoadedToDate());
        assertEquals(7, days(list));

        // Scrolled past it, the programme on air stays pinned on top; a row opens the details.
        list.setSelection(2);
        Harness.idle();
        // The pinned view is looked up in programs_layout, outside the list, so it stays visible
        // when the list scrolls.
        TextView pinned = page(pager, 0).findViewById(R.id.programs_layout).findViewById(R.id.program_guide_live_name);
        assertTrue(pinned.isShown());
        // The query starts at now, so its first programme is the one on air.
        assertEquals(today.get(0).title, pinned.getText().toString());
        View row = list.getChildAt(0);
        // The item at the first visible position belongs to child 0, the row that is clicked next.
        Program program = (Program) list.getItemAtPosition(list.getFirstVisiblePosition());
        row.performClick();
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, Harness.started(DetailsActivity.class)).setup().get();
        assertEquals(program.getTitle(), ((TextView) details.findViewById(R.id.program_name)).getText().toString());
        assertEquals(program.getDescription(), ((TextView) details.findViewById(R.id.program_description)).getText().toString());
        // Its button records (onPlayClick): logged out, the user is asked to log in first.
        details.findViewById(R.id.program_play_button).performClick();
        // Only the message text is compared. It comes from the latest dialog that the click
        // opened.
        assertEquals(details.getString(R.string.message_not_logged_in_recording), ((TextView)
                org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** The play icon of a recorded programme opens its details, where it plays, and leaves the recording alone. */
    @Test
    public void playIconOfARecordedProgrammeOpensItsDetails() {
        ProgramGuideActivity guide = open(R.id.nav_program_guide, ProgramGuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.program_guide_pager);
        Harness.waitFor(() -> page(pager, 0) != null && ((ListView) page(pager, 0).findViewById(android.R.id.list)).getAdapter() != null);
        ListView list = page(pager, 0).findViewById(android.R.id.list);
        // The third listed programme is marked as recorded in the database. The event then carries
        // its uid in obj so that the list can redraw that row.
        Program program = Harness.app().database.getProgram(listed(list).get(2));
        program.setStatusHigh(ProgramStatus.RECORDED);
        Harness.app().database.updateRecording(program);
        Message recorded = Message.obtain();
        recorded.what = 401;
        recorded.obj = program.getUid();
        EventBus.getInstance().dispatchEvent(recorded);
        Harness.idle();

        // Only rows on screen exist as children. If the programme is not visible, row stays null
        // and the click throws.
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof Program && ((Program) item).getUid().equals(program.getUid())) {
                row = list.getChildAt(i);
            }
        }
        // The latest dialog is kept so the assertion can show that the click opened no new one.
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        row.findViewById(R.id.program_record).performClick();
        // Logged out, a toggle would offer the login at once.
        assertTrue(before == org.robolectric.shadows.ShadowDialog.getLatestDialog());
        // The click must start DetailsActivity rather than toggle the recording.
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void searchFindsTheWordInTitlesOrDescriptionsAndOpensTheDetails() {
        SearchActivity search = open(R.id.nav_search, SearchActivity.class);
        EditText keyword = search.findViewById(R.id.search_keyword);
        ListView results = search.findViewById(R.id.search_list);

        // The first search runs before any mode is chosen, and every hit must be the programme
        // with this title.
        keyword.setText("Hockey");
        search.findViewById(R.id.search_button).performClick();
        Harness.waitFor(() -> results.getAdapter() != null);
        assertFalse(listed(results).isEmpty());
        for (String uid : listed(results)) {
            assertEquals("Ice Hockey Tonight", liveTv.programme(uid).title);
        }

        search.findViewById(R.id.search_from_description).performClick();
        keyword.setText("lapland");
        search.findViewById(R.id.search_button).performClick();
        // The wait also needs a non-empty list, because the adapter is already set from the
        // earlier search.
        Harness.waitFor(() -> results.getAdapter() != null && listed(results).size() > 0);
        for (String uid : listed(results)) {
            assertEquals("Northern Lights", liveTv.programme(uid).title);
        }

        // An empty search clears the list and asks the server nothing.
        keyword.setText("  ");
        search.findViewById(R.id.search_button).performClick();
        assertNull(results.getAdapter());
        assertEquals(View.GONE, search.findViewById(R.id.progress_layout).getVisibility());

        search.findViewById(R.id.search_from_title).performClick();
        keyword.setText("news");
        search.findViewById(R.id.search_button).performClick();
        // The empty search cleared the adapter, so this wait only ends when the new results
        // arrive.
        Harness.waitFor(() -> results.getAdapter() != null);
        List<String> found = listed(results);
        // getView builds a new row view for position 0. Clicking its root opens the details of
        // found.get(0).
        results.getAdapter().getView(0, null, results).findViewById(R.id.recording_item_root_layout).performClick();
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, Harness.started(DetailsActivity.class)).setup().get();
        TextView title = details.findViewById(R.id.program_name);
        assertEquals(liveTv.programme(found.get(0)).title, title.getText().toString());
    }

    @Test
    public void categoriesAndTop20ListTheirProgrammes() {
        CategoriesActivity categories = open(R.id.nav_categories, CategoriesActivity.class);
        TabLayout tabs = categories.findViewById(R.id.tabs);
        // Eleven tabs are expected, with "All" first, and Top 20 must not be one of the category
        // tabs.
        Harness.waitFor(() -> tabs.getTabCount() == 11);
        assertEquals(Harness.app().getString(R.string.category_all), tabs.getTabAt(0).getText().toString());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(tabs.getTabAt(i).getText().toString());
        }
        assertFalse(names.contains("Top 20"));
        int sport = names.indexOf("Sport");
        ViewPager pager = categories.findViewById(R.id.container);
        pager.setCurrentItem(sport);
        Harness.idle();
        long now = System.currentTimeMillis() / 1000;
        // Sport programmes from now to two days ahead (2 × 86400 s) are compared as sorted lists,
        // because the tab's own order is not part of the check.
        List<String> expected = liveTv.programmes(now, now + 2 * 86400).stream()
                .filter(p -> p.category.equals("Sport")).map(p -> p.uid).sorted().collect(Collectors.toList());
        Harness.waitFor(() -> {
            // The ViewPager keeps neighbouring fragments alive. Only the fragment that is both
            // visible and user-visible is the Sport page just selected.
            ListView list = categories.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f.isVisible() && f.getUserVisibleHint() && f.getView() != null)
                    .map(f -> (ListView) f.getView().findViewById(R.id.programs_list_view))
                    .findFirst().orElse(null);
            return list != null && listed(list).stream().sorted().collect(Collectors.toList()).equals(expected);
        });

        // Top 20 is built here without an intent.
        FeaturedCategoriesActivity top = Robolectric.buildActivity(FeaturedCategoriesActivity.class).setup().get();
        ViewPager topPager = top.findViewById(R.id.featured_categories_pager);
        List<String> today = uids(liveTv.top("today"));
        List<String> nextWeek = uids(liveTv.top("nextweek"));
        // The next-week list must hold exactly 20 programmes.
        assertEquals(20, nextWeek.size());
        Harness.waitFor(() -> {
            List<List<String>> lists = new ArrayList<>();
            // Both pages are children of the pager. contains() finds each list regardless of which
            // page holds it.
            for (int i = 0; i < topPager.getChildCount(); i++) {
                lists.add(listed(topPager.getChildAt(i).findViewById(R.id.programs_list_view)));
            }
            return lists.contains(today) && lists.contains(nextWeek);
        });
    }
}
