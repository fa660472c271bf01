/*
 * Robolectric tests that drive the Ruutu screens (hub, content, category, programme and login-link
 * pages) against catalogue, licence and session data held in the static maps of RuutuEndpoints.
 * Most helpers fire a UI action, take the Intent it started from Harness.started, and build the
 * next activity from that same Intent so its extras reach it. Asynchronous loads are awaited with
 * Harness.waitFor polling a view condition. RuutuEndpoints.ruutuLicenses is shared by every test:
 * logIn fills it and revokeLicences empties it after each test. A test calls logIn and
 * installRuutuApp before opening a screen, and ruutuLink empties the queue of started activities
 * each time it is called.
 */
package com.valtavo.matkatv;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtavo.matkatv.activity.HelpActivity;
import com.valtavo.matkatv.activity.ProductListActivity;
import com.valtavo.matkatv.activity.RuutuActivity;
import com.valtavo.matkatv.activity.RuutuCategoryActivity;
import com.valtavo.matkatv.activity.RuutuContentActivity;
import com.valtavo.matkatv.activity.RuutuLoginActivity;
import com.valtavo.matkatv.activity.RuutuProgramActivity;
import com.valtavo.matkatv.activity.WelcomeActivity;
import com.valtavo.matkatv.fragment.dialog.LoginDialog;
import com.valtavo.matkatv.fragment.dialog.RuutuActivationDialog;
import com.valtavo.matkatv.fragment.dialog.RuutuNotInstalledDialog;
import com.valtavo.matkatv.ruutu.model.MediaType;
import com.valtavo.matkatv.widget.ProgressDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;

import standin.RuutuEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12: the Ruutu screens, play and the login hand-off against the stand-in's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class RuutuTest {

    @After
    public void revokeLicences() {
        Harness.drain();
        // The licence map is static and outlives the test instance, so a grant left here would
        // make the next test's user licensed.
        RuutuEndpoints.ruutuLicenses.clear();
    }

    static int count(RecyclerView list) {
        // A list with no adapter yet counts as zero, so waitFor conditions can poll a list before
        // it is bound without a null dereference.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    static View item(RecyclerView list, int position) {
        // RecyclerView binds holders only for positions on screen, so the list scrolls first;
        // findViewHolderForAdapterPosition stays null until that bind happens, which is why the
        // wait precedes the lookup.
        list.scrollToPosition(position);
        Harness.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A channel strip's row once its programmes have loaded: only then does it take a tap. */
    static View channel(RecyclerView channels, int position) {
        View row = item(channels, position);
        // The condition is a click listener and not the programme text, because a tap on a row
        // that has none yet would do nothing.
        Harness.waitFor(row::hasOnClickListeners);
        return row;
    }

    static String text(AppCompatActivity activity, int id) {
        // Searching from the decor view finds any id in the window, including views outside the
        // content layout.
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        // The view must exist and be a TextView: a missing id throws a NullPointerException and
        // any other view type throws a ClassCastException.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static <T extends AppCompatActivity> T open(Class<T> activity) {
        Intent intent = Harness.started(activity);
        // The preceding UI action must already have started this activity; a null Intent means it
        // was never started, and the test fails naming the class.
        assertNotNull(activity.getSimpleName() + " opens", intent);
        // The activity is built from the captured Intent, so the extras the app put in it reach
        // onCreate; setup takes it through create, start and resume.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Opens the Ruutu hub from the drawer and waits until its rows and channels have loaded. */
    static RuutuActivity openHub() {
        // HelpActivity serves only as a host for the navigation drawer; the drawer item starts
        // RuutuActivity, which open then picks up from the started intents.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        NavigationView nav = help.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_library_ruutu, 0);
        RuutuActivity hub = open(RuutuActivity.class);
        // The category rows, channel strip and navigation load separately, so all three must be
        // non-empty before the hub counts as loaded.
        Harness.waitFor(() -> count(hub.findViewById(R.id.ruutu_category_list)) > 0
                && count(hub.findViewById(R.id.ruutu_channels_recycler_view)) > 0
                && count(hub.findViewById(R.id.ruutu_navigation)) > 0);
        return hub;
    }

    /** The programme page that a tap on the item opens, once its title has loaded. */
    static RuutuProgramActivity openProgram(View item) {
        item.performClick();
        RuutuProgramActivity page = open(RuutuProgramActivity.class);
        Harness.waitFor(() -> text(page, R.id.ruutu_program_title).length() > 0);
        return page;
    }

    /** The Harbour Street series page, opened from the hub's Popular series row. */
    static RuutuProgramActivity openSeries() {
        RecyclerView rows = openHub().findViewById(R.id.ruutu_category_list);
        // The outer item is the hub's first row, Popular series; its nested horizontal list is
        // searched, and that list's first entry is tapped.
        RuutuProgramActivity series = openProgram(item(item(rows, 0).findViewById(R.id.content_ruutu_category_item_list), 0));
        assertEquals("Harbour Street", text(series, R.id.ruutu_program_title));
        return series;
    }

    static String tabs(AppCompatActivity activity, int id) {
        TabLayout tabs = activity.findViewById(id);
        StringBuilder out = new StringBuilder();
        // Tabs are joined in display order with commas: tabs labelled 2 and 1 give "2,1", and a
        // layout with no tabs gives "".
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.append(out.length() > 0 ? "," : "").append(tabs.getTabAt(i).getText());
        }
        return out.toString();
    }

    static void logIn(String... licences) {
        // The grant is stored before logging in so the licence load after login sees it;
        // computeIfAbsent creates the user's set on first use, so even a call with no licences
        // leaves an empty set.
        Collections.addAll(RuutuEndpoints.ruutuLicenses.computeIfAbsent(LoginTest.USER, u -> new HashSet<>()), licences);
        LoginTest.logIn(LoginTest.USER, LoginTest.PASSWORD);
        // Only the first licence is awaited; with no licences there is nothing to await, and the
        // user ends up logged in with no licence at all.
        if (licences.length > 0) {
            Harness.waitFor(() -> Harness.app().ruutuService.hasLicense(licences[0]));
        }
    }

    /** Makes a Ruutu app handle the ruutu: links. */
    static void installRuutuApp() throws Exception {
        // Registering an activity with a VIEW filter for the ruutu scheme makes ruutu: intents
        // resolve; without it, a play tap shows RuutuNotInstalledDialog instead, as the promo test
        // checks.
        ShadowPackageManager pm = shadowOf(Harness.app().getPackageManager());
        ComponentName player = new ComponentName("com.example.ruutu", "com.example.ruutu.Player");
        // addActivityIfNotPresent leaves an already registered component in place, so a second
        // call in one test does not add it twice.
        pm.addActivityIfNotPresent(player);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("ruutu");
        pm.addIntentFilterForActivity(player, filter);
    }

    /** The last ruutu: link started, or null. */
    static Uri ruutuLink() {
        Uri found = null;
        Intent next;
        while ((next = shadowOf(Harness.app()).getNextStartedActivity()) != null) {
            if (next.getData() != null && "ruutu".equals(next.getData().getScheme())) {
                found = next.getData();
            }
        }
        return found;
    }

    /** Waits for the Ruutu app to be started and gives its link. */
    static Uri awaitRuutuLink() {
        // A lambda cannot assign a local variable, so a one-element array carries the link found
        // inside the condition out to the caller.
        Uri[] link = new Uri[1];
        Harness.waitFor(() -> (link[0] = ruutuLink()) != null);
        return link[0];
    }

    /** Waits for the activation dialog to finish and goes on to the Ruutu app. */
    static void continueAfterActivation(AppCompatActivity activity) {
        // The wait happens in two steps: first until the fragment is added, then until its view
        // exists and the continue button shows, which only happens once activation has completed.
        Harness.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(RuutuActivationDialog.TAG) != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(RuutuActivationDialog.TAG);
        Harness.waitFor(() -> dialog.getView() != null
                && dialog.getView().findViewById(R.id.ruutu_activation_continue).getVisibility() == View.VISIBLE);
        // The completed text is checked before the tap, so a dialog that showed continue on
        // failure would not pass.
        assertEquals(activity.getString(R.string.ruutu_activation_completed), text(dialog.getView(), R.id.ruutu_activation_text));
        dialog.getView().findViewById(R.id.ruutu_activation_continue).performClick();
    }

    static void assertLoginOffered() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the live-TV login prompt passes; its positive button must lead on to
        // WelcomeActivity.
        assertEquals(Harness.app().getString(R.string.details_dialog_text_livetv),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's effects are posted to the main looper, so it is idled before the started
        // intents are read.
        Harness.idle();
        assertNotNull(Harness.started(WelcomeActivity.class));
    }

    @Test
    public void hubShowsNavigationPromosRowsAndWhatIsOnNow() {
        // The hour is read before loading so the check passes whether the hub loaded the hour
        // before the turn or after it.
        int hourBefore = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        RuutuActivity hub = openHub();
        RecyclerView navigation = hub.findViewById(R.id.ruutu_navigation);
        // The home page (200) and the channels page (451) are left out of the navigation.
        assertEquals(2, count(navigation));
        // Position 0 is the Series page; contentAndCategoryPagesOpenFromTheHub taps that same
        // item.
        assertEquals("Series", text(item(navigation, 0), R.id.navigation_title));
        Harness.waitFor(() -> hub.findViewById(R.id.promo_pager).getVisibility() == View.VISIBLE);
        ViewPager promos = hub.findViewById(R.id.promo_pager);
        // The pager is only read once visible, because it stays hidden until the promos arrive.
        assertEquals(2, promos.getAdapter().getCount());

        RecyclerView rows = hub.findViewById(R.id.ruutu_category_list);
        // The group "Latest" stands for its child with episodes; its text child and its promo
        // child make no row and fail no other; the web-only row is not shown.
        assertEquals(3, count(rows));
        assertEquals("POPULAR SERIES  >", text(item(rows, 0), R.id.content_ruutu_category_item_title));
        assertEquals("LATEST  >", text(item(rows, 1), R.id.content_ruutu_category_item_title));
        assertEquals("LIVE NOW  >", text(item(rows, 2), R.id.content_ruutu_category_item_title));

        // Channel Four airs News, Harbour Street and Evening film in turn, an hour each.
        RecyclerView channels = hub.findViewById(R.id.ruutu_channels_recycler_view);
        View first = item(channels, 0);
        assertEquals("Channel Four", text(first, R.id.ruutu_channel_item_title));
        Harness.waitFor(() -> text(first, R.id.ruutu_channel_item_program_title).length() > 0);
        String[] programmes = {"News", "Harbour Street", "Evening film"};
        // The hour may turn while the hub loads.
        String onNow = text(first, R.id.ruutu_channel_item_program_title);
        // The three programmes repeat by hour of day: at 14:00, 14 % 3 = 2 gives "Evening film",
        // and at 15:00 it gives "News".
        assertTrue(onNow, onNow.equals(programmes[hourBefore % 3])
                || onNow.equals(programmes[Calendar.getInstance().get(Calendar.HOUR_OF_DAY) % 3]));
        assertEquals(View.VISIBLE, first.findViewById(R.id.ruutu_channel_item_live).getVisibility());
    }

    @Test
    public void contentAndCategoryPagesOpenFromTheHub() {
        RuutuActivity hub = openHub();
        // Tapping navigation item 0 opens the Series content page as RuutuContentActivity.
        item(hub.findViewById(R.id.ruutu_navigation), 0).performClick();
        RuutuContentActivity content = open(RuutuContentActivity.class);
        RecyclerView rows = content.findViewById(R.id.page_ruutu_list);
        Harness.waitFor(() -> count(rows) == 2);
        assertEquals("CLIPS  >", text(item(rows, 1), R.id.content_ruutu_category_item_title));

        // A tap on the row's title, not on one of its items, opens the whole category as
        // RuutuCategoryActivity, titled "All series".
        item(rows, 0).findViewById(R.id.content_ruutu_category_item_title).performClick();
        RuutuCategoryActivity category = open(RuutuCategoryActivity.class);
        assertEquals("All series", category.getSupportActionBar().getTitle());
        RecyclerView grid = category.findViewById(R.id.activity_category_page_ruutu_list);
        Harness.waitFor(() -> count(grid) == 2);
        assertEquals("Kitchen Duel", text(item(grid, 1), R.id.ruutu_category_program_title));
    }

    @Test
    public void seriesShowsItsSeasonsEpisodesAndClips() {
        RuutuProgramActivity series = openSeries();
        // Season tabs come newest first, so season 2 is the tab selected at start.
        assertEquals("2,1", tabs(series, R.id.season_selector_tabs));
        assertEquals("Episodes,Clips", tabs(series, R.id.ruutu_program_tabs));
        RecyclerView episodes = series.findViewById(R.id.episodes_recycler_view);
        assertEquals("Episode 1: Autumn", text(item(episodes, 0), R.id.ruutu_episode_item_title));
        // Episode 2 airs in two days: its time comes first and it is marked upcoming.
        assertTrue(text(item(episodes, 1), R.id.ruutu_episode_item_title).endsWith("\nEpisode 2: Winter"));
        assertEquals(View.VISIBLE, item(episodes, 1).findViewById(R.id.ruutu_episode_item_upcoming_badge).getVisibility());

        ((TabLayout) series.findViewById(R.id.season_selector_tabs)).getTabAt(1).select();
        assertEquals("Episode 1: The newcomer", text(item(episodes, 0), R.id.ruutu_episode_item_title));
        ((TabLayout) series.findViewById(R.id.ruutu_program_tabs)).getTabAt(1).select();
        assertEquals(1, count(episodes));
        assertEquals("Harbour Street: on set", text(item(episodes, 0), R.id.ruutu_episode_item_title));
        assertEquals(View.GONE, series.findViewById(R.id.season_selector_layout).getVisibility());
    }

    @Test
    public void sportSeriesHasItsLiveStreams() {
        RuutuActivity hub = openHub();
        // Navigation item 1 is the second page left after the filtering; its first row's first
        // item is the Football League series.
        item(hub.findViewById(R.id.ruutu_navigation), 1).performClick();
        RuutuContentActivity sport = open(RuutuContentActivity.class);
        RecyclerView rows = sport.findViewById(R.id.page_ruutu_list);
        Harness.waitFor(() -> count(rows) == 2);
        RuutuProgramActivity series = openProgram(item(item(rows, 0).findViewById(R.id.content_ruutu_category_item_list), 0));
        assertEquals("Football League", text(series, R.id.ruutu_program_title));
        // For this series Live comes before Episodes; its two entries are live streams.
        assertEquals("Live,Episodes", tabs(series, R.id.ruutu_program_tabs));
        RecyclerView episodes = series.findViewById(R.id.episodes_recycler_view);
        assertEquals(2, count(episodes));
        assertEquals("Football League: round 2", text(item(episodes, 0), R.id.ruutu_episode_item_title));
    }

    @Test
    public void freeVideoFromAPromoPlaysInTheRuutuAppOrAsksToInstallIt() throws Exception {
        RuutuActivity hub = openHub();
        Harness.waitFor(() -> hub.findViewById(R.id.promo_pager).getVisibility() == View.VISIBLE);
        ViewGroup pager = hub.findViewById(R.id.promo_pager);
        Harness.waitFor(() -> pager.getChildCount() == 2);
        // Pager children need not follow adapter order, so the promo is found by its description;
        // with more than one match the last one wins.
        View secondPromo = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (text(pager.getChildAt(i), R.id.ruutu_promo_description).startsWith("Watch the new episode")) {
                secondPromo = pager.getChildAt(i);
            }
        }
        RuutuProgramActivity video = openProgram(secondPromo);
        assertEquals("Harbour Street 3", text(video, R.id.ruutu_program_title));
        assertEquals(View.VISIBLE, video.findViewById(R.id.ruutu_program_play_icon).getVisibility());

        // With no handler for ruutu: links the play tap shows RuutuNotInstalledDialog instead of
        // starting anything.
        video.findViewById(R.id.ruutu_program_image).performClick();
        Harness.waitFor(() -> video.getSupportFragmentManager().findFragmentByTag(RuutuNotInstalledDialog.TAG) != null);

        installRuutuApp();
        // The same tap after installation starts a ruutu: link straight away, so ruutuLink needs
        // no wait.
        video.findViewById(R.id.ruutu_program_image).performClick();
        Uri link = ruutuLink();
        // Scheme, host and path are compared on their own so the query, which holds the token when
        // there is one, is checked apart.
        assertEquals("ruutu://video/5003", link.getScheme() + "://" + link.getHost() + link.getPath());
        assertNull("a logged-out user has no token", link.getQueryParameter("token"));
    }

    @Test
    public void premiumEpisodeOffersLoginToALoggedOutUser() {
        RuutuProgramActivity series = openSeries();
        // Position 1 is Episode 2 of season 2, the upcoming one, which this test name treats as
        // premium.
        item(series.findViewById(R.id.episodes_recycler_view), 1).performClick();
        assertLoginOffered();
    }

    @Test
    public void premiumEpisodeOpensTheProductListForAUserWithoutLicence() {
        // Logged in with no licence, so the tap leads to the product list and not the login
        // prompt.
        logIn();
        RuutuProgramActivity series = openSeries();
        item(series.findViewById(R.id.episodes_recycler_view), 1).performClick();
        Intent products = Harness.started(ProductListActivity.class);
        assertNotNull(products);
        // The product list receives the package ids to offer in the "hybris_id" string-list extra.
        assertTrue(products.getStringArrayListExtra("hybris_id").contains("RUU00001"));
    }

    @Test
    public void licensedUserGetsASessionTokenForTheRuutuApp() throws Exception {
        // The licence is granted before login so it is loaded, and the ruutu: handler is installed
        // before the tap so the link resolves.
        logIn("744162");
        installRuutuApp();
        RuutuProgramActivity series = openSeries();
        item(series.findViewById(R.id.episodes_recycler_view), 1).performClick();
        // The first play goes through the activation dialog, which fetches the session token
        // before the app is opened.
        continueAfterActivation(series);
        Uri link = ruutuLink();
        assertEquals("/5004", link.getPath());
        assertEquals(RuutuEndpoints.sessionTokens.get(LoginTest.USER), link.getQueryParameter("token"));
        // The link carries an issuer parameter next to the token.
        assertEquals("gatling", link.getQueryParameter("issuer"));

        // Another episode on the same page opens at once with the token held.
        ((TabLayout) series.findViewById(R.id.season_selector_tabs)).getTabAt(1).select();
        // The token is now held, so no dialog appears; the link is started asynchronously, hence
        // awaitRuutuLink and not ruutuLink.
        item(series.findViewById(R.id.episodes_recycler_view), 0).performClick();
        link = awaitRuutuLink();
        assertEquals("/5001", link.getPath());
        assertEquals(RuutuEndpoints.sessionTokens.get(LoginTest.USER), link.getQueryParameter("token"));
    }

    @Test
    public void channelStripChecksTheChannelsPackage() throws Exception {
        installRuutuApp();
        // No user is logged in, so the strip is used as a logged-out user.
        RecyclerView channels = openHub().findViewById(R.id.ruutu_channels_recycler_view);
        // A free channel that prefers its live stream opens that stream, with no token when logged out.
        channel(channels, 0).performClick();
        // Channel Four is free, and its link carries a return_url query parameter.
        assertTrue(ruutuLink().toString().startsWith("ruutu://live/9001?return_url="));
        // An Entertainment channel needs a licence, so a logged-out user is offered login.
        channel(channels, 1).performClick();
        // Tapping Channel Jam while logged out brings up the same login prompt as a premium
        // episode.
        assertLoginOffered();
    }

    @Test
    public void proChannelNeedsTheProLicenceWhileEntertainmentTakesEither() throws Exception {
        // Only this one licence is granted, so Channel Jam can play but the Sport Channel cannot.
        logIn("744162");
        installRuutuApp();
        RuutuActivity hub = openHub();
        RecyclerView channels = hub.findViewById(R.id.ruutu_channels_recycler_view);
        // Position 2 is the Sport Channel; without its licence the tap opens the product list.
        channel(channels, 2).performClick();
        Intent products = Harness.started(ProductListActivity.class);
        assertTrue("the Sport Channel's Pro package is offered", products.getStringArrayListExtra("hybris_id").contains("RUU00002"));
        // Channel Jam does not prefer its live stream, so the broadcast on now is opened.
        channel(channels, 1).performClick();
        // Channel Jam's first play activates a session through the dialog before the link is
        // started.
        continueAfterActivation(hub);
        Uri link = ruutuLink();
        assertTrue(link.toString().startsWith("ruutu://live/802"));
        assertEquals(RuutuEndpoints.sessionTokens.get(LoginTest.USER), link.getQueryParameter("token"));

        // With the Pro licence too, the Sport Channel then opens at once with the token held.
        RuutuEndpoints.ruutuLicenses.get(LoginTest.USER).add("639075");
        // Licences are reloaded from the updated map, and the tap waits until the service reports
        // the new one.
        Harness.app().ruutuService.loadLicenses(null, null);
        Harness.waitFor(() -> Harness.app().ruutuService.hasLicense("639075"));
        // With both the licence and the token held, no dialog appears and the link starts
        // asynchronously.
        channel(channels, 2).performClick();
        link = awaitRuutuLink();
        assertTrue(link.toString().startsWith("ruutu://live/803"));
        assertEquals(RuutuEndpoints.sessionTokens.get(LoginTest.USER), link.getQueryParameter("token"));
    }

    @Test
    public void loginLinkReturnsALicensedUserToRuutuWithAToken() throws Exception {
        logIn("639075");
        installRuutuApp();
        // The custom-scheme link must resolve to RuutuLoginActivity through the manifest, which
        // resolveActivity checks before the activity is built.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("x-dnatv-ruutu://logintoruutu/video/5001"));
        assertEquals(RuutuLoginActivity.class.getName(),
                Harness.app().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // The activity is built straight from the link, as if the system had launched it.
        RuutuLoginActivity login = Robolectric.buildActivity(RuutuLoginActivity.class, link).setup().get();
        continueAfterActivation(login);
        Uri back = ruutuLink();
        assertEquals("/5001", back.getPath());
        assertEquals(RuutuEndpoints.sessionTokens.get(LoginTest.USER), back.getQueryParameter("token"));
        // Once it has handed off to the ruutu: link, the login activity finishes itself.
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginLinkLogsInAndOpensTheProductListWithoutLicence() {
        RuutuLoginActivity login = Robolectric.buildActivity(RuutuLoginActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("x-dnatv-ruutu://logintoruutu"))).setup().get();
        // Idling lets the dialog fragment commit before it is looked up by tag.
        Harness.idle();
        DialogFragment dialog = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag(LoginDialog.TAG);
        // After login, a user holding no licence is sent to the product list.
        LoginTest.submit((AlertDialog) dialog.getDialog(), LoginTest.USER, LoginTest.PASSWORD);
        Harness.waitFor(() -> Harness.started(ProductListActivity.class) != null);
    }

    // Issue 30: the hub's channel strip and its activation dialog.

    /** The programmes each channel of the strip airs (the stand-in's Ruutu channels). */
    private static final String[][] CHANNEL_PROGRAMMES = {
            {"Channel Four", "News", "Harbour Street", "Evening film"},
            {"Channel Jam", "Kitchen Duel", "Quiz night"},
            {"Sport Channel", "Football League", "Sport news"},
            {"Channel Five", "Garden hour"},
            {"Channel Six", "Travel diary"},
            {"Channel Seven", "Cartoon time"},
            {"Channel Eight", "Old movies"}};

    /** Each row of the strip shows no programme yet, or one of its own channel's. */
    private static void assertRowsShowTheirOwnChannel(RecyclerView channels) {
        // Only laid-out children are checked; each row's title picks its entry from
        // CHANNEL_PROGRAMMES, and the programme may be empty or one of that entry's programmes. A
        // title missing from the table is not checked.
        for (int i = 0; i < channels.getChildCount(); i++) {
            View row = channels.getChildAt(i);
            String channel = text(row, R.id.ruutu_channel_item_title);
            String programme = text(row, R.id.ruutu_channel_item_program_title);
            for (String[] airs : CHANNEL_PROGRAMMES) {
                if (airs[0].equals(channel)) {
                    assertTrue(channel + " shows " + programme, programme.isEmpty()
                            || Arrays.asList(airs).subList(1, airs.length).contains(programme));
                }
            }
        }
    }

    @Test
    public void channelRowsShowOnlyTheirOwnChannelWhileScrolled() {
        RuutuActivity hub = openHub();
        RecyclerView channels = hub.findViewById(R.id.ruutu_channels_recycler_view);
        // The strip holds exactly one row per table entry, seven in all.
        assertEquals(CHANNEL_PROGRAMMES.length, count(channels));
        Harness.waitFor(() -> text(channels.getChildAt(0), R.id.ruutu_channel_item_program_title).length() > 0);

        // The strip is swiped to its end and back before the later channels' programmes arrive:
        // rows made for the first channels are used again for later ones, and back again.
        while (channels.canScrollHorizontally(1)) {
            // Small 40-pixel steps check the rows after each scroll, so a recycled row that still
            // shows a previous channel's programme is caught while it is on screen.
            channels.scrollBy(40, 0);
            assertRowsShowTheirOwnChannel(channels);
        }
        while (channels.canScrollHorizontally(-1)) {
            channels.scrollBy(-40, 0);
            assertRowsShowTheirOwnChannel(channels);
        }
        // The programmes asked for during the swipe arrive after it.
        long arrived = System.currentTimeMillis() + 3000;
        Harness.waitFor(() -> System.currentTimeMillis() > arrived);
        assertRowsShowTheirOwnChannel(channels);
        // Back at the start, the first child is Channel Four again and has its programme.
        assertEquals("Channel Four", text(channels.getChildAt(0), R.id.ruutu_channel_item_title));
        assertTrue(text(channels.getChildAt(0), R.id.ruutu_channel_item_program_title).length() > 0);
    }

    @Test
    public void closedActivationDialogLetsTheNextTapOpenTheChannel() throws Exception {
        logIn("744162");
        installRuutuApp();
        RuutuActivity hub = openHub();
        RecyclerView channels = hub.findViewById(R.id.ruutu_channels_recycler_view);
        // Position 1 is Channel Jam, which this licence covers, so activation begins.
        channel(channels, 1).performClick();
        Harness.waitFor(() -> hub.getSupportFragmentManager().findFragmentByTag(RuutuActivationDialog.TAG) != null);
        DialogFragment dialog = (DialogFragment) hub.getSupportFragmentManager().findFragmentByTag(RuutuActivationDialog.TAG);
        // The wait needs the dialog showing, not just added, so that back can close it.
        Harness.waitFor(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
        // The user closes the dialog with back while the session is being activated.
        dialog.getDialog().onBackPressed();
        // Closing the dialog does not stop activation: the service still receives the session
        // token.
        Harness.waitFor(() -> Harness.app().ruutuService.getSessionToken() != null);
        // Activation finishing after the dialog is gone must not start the app.
        assertNull("closing the dialog opens nothing", ruutuLink());

        // Channel Jam's next tap opens it with the token held.
        channel(channels, 1).performClick();
        // The token is held, so this tap opens the channel without a dialog.
        Uri link = awaitRuutuLink();
        assertTrue(link.toString().startsWith("ruutu://live/802"));
        assertEquals(RuutuEndpoints.sessionTokens.get(LoginTest.USER), link.getQueryParameter("token"));
    }

    // Issue 28: the login link's screen turned while logged out; a series that fails to load.

    @Test
    public void loginLinkTurnedWhileLoggedOutWaitsForTheLogin() {
        // The activity is set up and then recreated, as on a screen turn, while the user is still
        // logged out.
        ActivityController<RuutuLoginActivity> controller = Robolectric.buildActivity(RuutuLoginActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("x-dnatv-ruutu://logintoruutu"))).setup();
        Harness.idle();
        RuutuLoginActivity login = controller.recreate().get();
        Harness.idle();
        // No licence check may run before the login, so no ProgressDialog is present after
        // recreation.
        assertNull("no licence check before the login", login.getSupportFragmentManager().findFragmentByTag(ProgressDialog.TAG));
        // The LoginDialog fragment must be restored on the recreated activity for the login to be
        // submitted.
        DialogFragment dialog = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag(LoginDialog.TAG);
        LoginTest.submit((AlertDialog) dialog.getDialog(), LoginTest.USER, LoginTest.PASSWORD);
        Harness.waitFor(() -> Harness.started(ProductListActivity.class) != null);
    }

    @Test
    public void seriesThatFailsToLoadStopsLoadingAndSaysSo() {
        // A link to a series the catalogue no longer has, opened the way a row's tap opens one.
        Intent intent = new Intent(Harness.app(), RuutuProgramActivity.class);
        // Id 19 is not in the catalogue, and the type is the one a series row passes.
        intent.putExtra(RuutuProgramActivity.INTENT_PROGRAM_ID, 19);
        intent.putExtra(RuutuProgramActivity.INTENT_PROGRAM_TYPE, MediaType.Series);
        RuutuProgramActivity page = Robolectric.buildActivity(RuutuProgramActivity.class, intent).setup().get();
        // A log entry under the activity's simple class name marks the failed load; the idle
        // afterwards lets the posted UI updates run.
        Harness.waitFor(() -> !ShadowLog.getLogsForTag(RuutuProgramActivity.class.getSimpleName()).isEmpty());
        Harness.idle();
        // After the failure the progress view is gone and a network error toast is shown.
        assertEquals(View.GONE, page.findViewById(R.id.ruutu_program_progress).getVisibility());
        assertEquals(page.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
    }
}
