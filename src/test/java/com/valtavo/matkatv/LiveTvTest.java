/*
 * Exercises the live TV home screen against the harness server's live TV and recording endpoints.
 * The start helper opens the app from a launcher intent, logging in if asked, and waits until
 * programme data fills the channel rows. Tests read the rows as text through Harness.screenText
 * and compare them with what the endpoints hold: programmes now and next, favourite sets per user,
 * paid users, products. They work the toolbar dialogs and drawer through small helpers. The server
 * state lives for the whole JVM, so tearDown removes this user's favourites and recordings.
 */
package com.valtavo.matkatv;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavo.matkatv.activity.FavoritesActivity;
import com.valtavo.matkatv.activity.LiveTvActivity;
import com.valtavo.matkatv.activity.ProductDetailsActivity;
import com.valtavo.matkatv.activity.ProductListActivity;
import com.valtavo.matkatv.activity.TelviNexPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import standin.LiveTvEndpoints;
import standin.RecordingEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Issue 5: the live TV list, favourite channels, the channels shown, a tap on a channel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1024dp")
public class LiveTvTest {

    /**
     * These credentials are registered on the server by start(true) and by the drawer-login test;
     * tearDown does not remove the account.
     */
    static final String USER = "katsoja@example.com";
    static final String PASSWORD = "kanava123";

    /**
     * This is a view on the shared server, whose favourites map and paid-user set the tests write
     * to directly.
     */
    private final LiveTvEndpoints liveTv = LiveTvEndpoints.of(Harness.server());

    @After
    public void tearDown() {
        // Draining waits until the test's last favourites save has been answered, so that save
        // cannot land again after the removal below.
        Harness.drain();
        liveTv.favorites.remove(USER);
        RecordingEndpoints.of(Harness.server()).recordings.remove(USER);
    }

    /** Starts the app the way the launcher does, logged in or not; waits for the channels' programmes. */
    static LiveTvActivity start(boolean logIn) {
        if (logIn) {
            Harness.server().accounts.put(USER, PASSWORD);
            LoginTest.logIn(USER, PASSWORD);
        }
        // A MAIN/LAUNCHER intent starts the screen as a tap on the app icon does.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LiveTvActivity activity = Robolectric.buildActivity(LiveTvActivity.class, main).setup().get();
        // A row reads channel name, then programme lines, one per line. Seeing "Matka Uutiset"
        // followed by "News" means the programme data has arrived.
        Harness.waitFor(() -> rows(activity).contains("Matka Uutiset\nNews"));
        return activity;
    }

    static String rows(LiveTvActivity activity) {
        return Harness.screenText(activity.findViewById(R.id.live_tv_channels));
    }

    /**
     * Idling after the action lets the dialog fragment it opens get added and shown before the
     * caller looks it up.
     */
    private static void menu(LiveTvActivity activity, int item) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        Harness.idle();
    }

    /**
     * The tag must be that of a dialog fragment already shown, or the lookup returns null and the
     * cast fails.
     */
    private static AlertDialog dialog(LiveTvActivity activity, String tag) {
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void liveListShowsEveryChannelWithItsProgrammesNowAndNext() {
        LiveTvActivity activity = start(true);
        // Times are in seconds. The window [now, now+1) picks the programmes on air at this
        // moment, six of them.
        long now = System.currentTimeMillis() / 1000;
        List<LiveTvEndpoints.Programme> onAir = liveTv.programmes(now, now + 1);
        assertEquals(6, onAir.size());
        String rows = rows(activity);
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        for (LiveTvEndpoints.Programme on : onAir) {
            // The next programme is the one on the same channel that is on air in the second the
            // current one ends; get() fails the test if none is found.
            LiveTvEndpoints.Programme next = liveTv.programmes(on.endTime(), on.endTime() + 1).stream()
                    .filter(p -> p.channelId == on.channelId).findFirst().get();
            Date start = new Date(next.startTime * 1000);
            // The next start shows only HH:mm when it falls today. For example, a start at 00:30
            // tomorrow shows as "dd.MM 00:30".
            String format = new SimpleDateFormat("yyyyMMdd").format(start).equals(today) ? "HH:mm" : "dd.MM HH:mm";
            assertTrue(rows, rows.contains(on.title + "\n" + new SimpleDateFormat(format).format(start) + " " + next.title));
        }
        // With no favourites chosen yet, the empty-favourites hint must stay hidden on the full
        // list.
        assertEquals(View.GONE, activity.findViewById(R.id.live_tv_favorites_empty).getVisibility());
    }

    /** Issue 27: with debug logging off, as in a shipped build, no session cookie or authorization of the requests is logged. */
    @Test
    public void theUsersRequestsLeaveNoCredentialsInTheDeviceLog() {
        // Logging in and loading the channels produce the authenticated requests whose log lines
        // are checked below.
        start(true);
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            // Any log line that carries the session cookie or an Authorization header fails, with
            // that line as the message.
            assertFalse(log.msg, log.msg.contains("Cookie: usid=") || log.msg.contains("Authorization: "));
        }
    }

    @Test
    public void editedFavouritesAreSavedOnTheServerAndFilterTheList() {
        LiveTvActivity activity = start(true);
        menu(activity, R.id.action_select_favorites);
        AlertDialog favourites = dialog(activity, "SelectFavoritesDialog");
        RecyclerView channels = favourites.findViewById(R.id.select_favorites_list);
        // Ticking positions 1 and 5 is expected to save channels 102 and 106. The set comparison
        // below ignores order, and the save is awaited because it is asynchronous.
        for (int position : new int[]{1, 5}) {
            Harness.tap(channels.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.selectchannel_checkbox));
        }
        favourites.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.waitFor(() -> new HashSet<>(Arrays.asList(102, 106)).equals(liveTv.favorites.get(USER)));

        // The favourites-only filter should leave "Matka 2" first and "Sarja Plus" present, and
        // should drop unticked channels such as "Matka 1" and "Elokuva Plus".
        menu(activity, R.id.action_favorites_only);
        Harness.waitFor(() -> rows(activity).startsWith("Matka 2\n") && rows(activity).contains("Sarja Plus\n")
                && !rows(activity).contains("Matka 1\n") && !rows(activity).contains("Elokuva Plus\n"));
        assertTrue(Harness.app().settings.isLiveTvFavoritesOnly());

        // A reload of the channels from the server keeps them.
        long loaded = Harness.app().settings.getChannelLastUpdateAt();
        Harness.app().channelService.loadChannels(true);
        Harness.waitFor(() -> Harness.app().settings.getChannelLastUpdateAt() > loaded);
        assertTrue(Harness.app().database.getChannel(102).isFavorite());
        assertFalse(Harness.app().database.getChannel(101).isFavorite());
        // After the reload the database still holds exactly the two chosen favourites.
        assertEquals(2, Harness.app().database.getFavoriteChannels().size());
    }

    /** Taps the checkboxes of the rows in the dialog that chooses the channels shown, then OK. */
    private static void tapVisibleChannels(LiveTvActivity activity, int... rows) {
        // getChildAt below counts laid-out rows, so the tapped rows must be on screen. The class's
        // h1024dp qualifier gives them the height.
        menu(activity, R.id.action_select_channels);
        AlertDialog select = dialog(activity, "SelectChannelsDialog");
        ListView channels = select.findViewById(R.id.select_list);
        for (int row : rows) {
            Harness.tap(channels.getChildAt(row).findViewById(R.id.selectchannel_checkbox));
        }
        select.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void hiddenChannelsLeaveTheList() {
        LiveTvActivity activity = start(false);
        // Rows 0 and 3 are "Matka 1" and "Elokuva Plus"; hiding them leaves 6 − 2 = 4 adapter
        // items.
        tapVisibleChannels(activity, 0, 3);
        Harness.waitFor(() -> !rows(activity).contains("Matka 1\n") && !rows(activity).contains("Elokuva Plus\n"));
        assertTrue(rows(activity).contains("Matka 2\n"));
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.live_tv_channels)).getAdapter().getItemCount());
        // The dialog still lists hidden channels, so ticking row 0 again brings "Matka 1" back to
        // the top.
        tapVisibleChannels(activity, 0);
        Harness.waitFor(() -> rows(activity).startsWith("Matka 1\n"));
    }

    /** No channel is paid for: logged out the tap offers login, logged in the channel's products. */
    @Test
    public void tapOnAnUnpaidChannelOffersLoginOrItsProducts() {
        LiveTvActivity activity = start(false);
        RecyclerView list = activity.findViewById(R.id.live_tv_channels);
        // Logged out, the tap on row 3 only shows the login prompt dialog, with no product screen.
        list.getChildAt(3).performClick();
        assertEquals(Harness.app().getString(R.string.details_dialog_text_livetv), message(ShadowDialog.getLatestDialog()));

        // A second home screen is built after logging in, so the rows are bound with the user's
        // state.
        activity = start(true);
        // The product list loads on its own; the taps below depend on it, so the test waits for
        // the second product.
        Harness.waitFor(() -> Harness.app().hybrisService.getProductsList().containsKey("CMR00002"));
        list = activity.findViewById(R.id.live_tv_channels);
        list.getChildAt(3).performClick();
        // A channel with one product opens that product's details. Row 4, with two products, opens
        // a list carrying both ids.
        assertEquals("CMR00001", Harness.started(ProductDetailsActivity.class).getStringExtra("hybris_id"));
        list.getChildAt(4).performClick();
        assertEquals(Arrays.asList("CMR00001", "CMR00002"),
                Harness.started(ProductListActivity.class).getStringArrayListExtra("hybris_id"));
        list.getChildAt(0).performClick();
        // Row 0 has no product offer, so it gets the premium purchase message instead.
        assertEquals(Harness.app().getString(R.string.premium_channel_purchase_message), message(ShadowDialog.getLatestDialog()));
    }

    /** Issue 17: a paid user logging in from the drawer comes back to unlocked channels. */
    @Test
    public void loginFromTheDrawerUnlocksTheUsersChannels() {
        Harness.server().accounts.put(USER, PASSWORD);
        // The user is marked paid only for this test; finally removes the mark even if an
        // assertion fails.
        liveTv.paidUsers.add(USER);
        try {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            ActivityController<LiveTvActivity> home = Robolectric.buildActivity(LiveTvActivity.class, main).setup();
            LiveTvActivity activity = home.get();
            RecyclerView list = activity.findViewById(R.id.live_tv_channels);
            Harness.waitFor(() -> rows(activity).contains("Matka Uutiset\nNews"));
            // Before login, the first channel shows its lock.
            assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.live_tv_lock).getVisibility());

            AlertDialog login = LoginTest.openLoginFromDrawer(activity);
            // Stopping the home screen while the login is submitted, then restarting it, checks
            // that coming back refreshes the locks.
            home.pause().stop();
            LoginTest.submit(login, USER, PASSWORD);
            Harness.waitFor(() -> !login.isShowing());
            home.restart().resume();
            Harness.waitFor(() -> list.getChildAt(0).findViewById(R.id.live_tv_lock).getVisibility() == View.GONE);
            list.getChildAt(0).performClick();
            // Channel 101 sits in row 0. The default of 0 makes a missing extra fail the
            // comparison.
            assertEquals(101, Harness.started(TelviNexPlayerActivity.class).getIntExtra(TelviNexPlayerActivity.INTENT_CHANNEL_ID, 0));
        } finally {
            liveTv.paidUsers.remove(USER);
        }
    }

    @Test
    public void favouritesScreenShowsFavouriteChannelsAndRecordings() {
        // The favourites and a favourite recording are set on the server before login, so the app
        // picks them up when it loads.
        liveTv.favorites.put(USER, new HashSet<>(Arrays.asList(103)));
        RecordingEndpoints.Recording recording = new RecordingEndpoints.Recording();
        recording.programUid = "fav-1";
        recording.title = "Wild North";
        recording.description = "Wildlife of the northern forests.";
        recording.channelId = 102;
        // The recording started 86400 s (one day) ago and lasts 3600 s, so it lies wholly in the
        // past.
        recording.startTime = System.currentTimeMillis() / 1000 - 86400;
        recording.duration = 3600;
        recording.favorite = true;
        RecordingEndpoints.of(Harness.server()).add(USER, recording);
        LiveTvActivity home = start(true);

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favorites, 0);
        // The favourites screen is built from the intent the drawer started, as the framework
        // would launch it.
        FavoritesActivity favourites = Robolectric.buildActivity(FavoritesActivity.class,
                Harness.started(FavoritesActivity.class)).setup().get();
        ViewPager pager = favourites.findViewById(R.id.container);
        // Page 0 lists only favourite channels: "Matka Uutiset" first, and no "Matka 1".
        Harness.waitFor(() -> Harness.screenText(pager).startsWith("Matka Uutiset\nNews"));
        assertFalse(Harness.screenText(pager).contains("Matka 1\n"));
        // Page 1 holds the favourite recordings, loaded after the switch, so the test waits for
        // the title.
        pager.setCurrentItem(1);
        Harness.waitFor(() -> Harness.screenText(pager).contains("Wild North"));
    }
}
