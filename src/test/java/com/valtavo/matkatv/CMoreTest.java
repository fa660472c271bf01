/*
 * Robolectric tests for the CMore screens: a hub reached from the home screen's drawer, and its
 * section, series, programme, category and sport pages. They also cover the three outcomes of play
 * by login and licence, the x-dnatv-cmore login link, and a licence reload that fails after a
 * login. Static helpers build screens from the intents the app started (next, startedSoon), find
 * and tap views by the text they show (find, click), read screen text and tab labels, and register
 * an app for x-cmore links so started links can be picked out. Accounts and licences go into
 * Harness.server() and the static maps of CMoreEndpoints. The After method drains pending work and
 * resets the unavailable flag and the RxJava error handler.
 */
package com.valtavo.matkatv;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valtavo.matkatv.activity.CMoreActivity;
import com.valtavo.matkatv.activity.CMoreCategoryActivity;
import com.valtavo.matkatv.activity.CMoreContentActivity;
import com.valtavo.matkatv.activity.CMoreLoginActivity;
import com.valtavo.matkatv.activity.CMoreProgramActivity;
import com.valtavo.matkatv.activity.CMoreSeriesActivity;
import com.valtavo.matkatv.activity.CMoreSportContentActivity;
import com.valtavo.matkatv.activity.CMoreSportDetailActivity;
import com.valtavo.matkatv.activity.LiveTvActivity;
import com.valtavo.matkatv.activity.ProductListActivity;
import com.valtavo.matkatv.activity.WelcomeActivity;
import com.valtavo.matkatv.adapter.VodCategoryAdapter;
import com.valtavo.matkatv.adapter.VodEpisodeAdapter;
import com.valtavo.matkatv.cmore.model.CMoreVodCategory;
import com.valtavo.matkatv.cmore.model.CMoreVodEpisode;
import com.valtavo.matkatv.cmore.model.VodEpisode;
import com.valtavo.matkatv.fragment.dialog.LoginDialog;
import com.valtavo.matkatv.fragment.dialog.VodNotInstalledDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.plugins.RxJavaPlugins;

import standin.CMoreEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: the C More screens, play and the login link, against the stand-in's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class CMoreTest {

    /** C More Max, the paid product group of the movies and series in the catalogue. */
    static final long MAX = 2001;

    /** A new account of the stand-in, logged in from the drawer; with the paid C More products given. */
    static String logIn(String name, Long... products) {
        // Each account gets the password salasana9 and exactly the given product ids as licences.
        // With none given the set is empty, so play leads to the products list.
        String user = name + "@example.com";
        Harness.server().accounts.put(user, "salasana9");
        CMoreEndpoints.cmoreLicenses.put(user, new HashSet<>(Arrays.asList(products)));
        LoginTest.logIn(user, "salasana9");
        return user;
    }

    /** Opens the C More hub from the home screen's drawer and waits until its page has loaded. */
    static CMoreActivity openHub() {
        // Each call builds a new home screen, so the drawer item is tapped on a new activity.
        LiveTvActivity home = Robolectric.buildActivity(LiveTvActivity.class).setup().get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_library_cmore_vod, 0);
        CMoreActivity hub = next(CMoreActivity.class);
        // The hub has loaded once its category list holds at least one row.
        Harness.waitFor(() -> count(hub, R.id.cmore_category_list) > 0);
        return hub;
    }

    /** Builds the activity that the app started last, failing when it started none. */
    static <T extends Activity> T next(Class<T> type) {
        // Fails the test with the class's simple name when no intent for that class was started.
        Intent intent = Harness.started(type);
        assertNotNull(type.getSimpleName() + " opens", intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The intent that starts the activity, once the app has started it. */
    static Intent startedSoon(Class<?> type) {
        // A one-element array carries the intent out of the lambda, which can only capture
        // effectively final locals.
        Intent[] found = new Intent[1];
        Harness.waitFor(() -> (found[0] = Harness.started(type)) != null);
        return found[0];
    }

    static int count(Activity activity, int list) {
        RecyclerView view = activity.findViewById(list);
        // A list that is missing, or has no adapter yet, counts as 0. This lets waits on count
        // poll before a screen fills.
        return view == null || view.getAdapter() == null ? 0 : view.getAdapter().getItemCount();
    }

    /** Taps what shows the text under root: the nearest view, from the text up, that listens to clicks. */
    static void click(View root, String text) {
        // The assertion fails the test when no visible view shows exactly this text.
        View view = find(root, text);
        assertNotNull("a view shows " + text, view);
        // Climbs from the matching text to the nearest view with a click listener, so text inside
        // a clickable row taps the row.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs the click's queued work before the caller looks for a started screen.
        Harness.idle();
    }

    static View find(View view, String text) {
        // The search is depth-first, with children in order. A view that is not visible is skipped
        // with its whole subtree, so text inside a gone or invisible container never matches.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The text must match exactly. The first match in tree order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String screen(Activity activity) {
        return Harness.screenText(activity.getWindow().getDecorView());
    }

    /**
     * Joins the tab labels with commas and nothing else; seasons labelled 2 then 1 give "2,1".
     */
    static String tabs(TabLayout tabs) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.append(i > 0 ? "," : "").append(tabs.getTabAt(i).getText());
        }
        return out.toString();
    }

    /** The C More app, installed: it handles the x-cmore links. */
    static void installCMoreApp() {
        // Adds an activity with a VIEW filter for the x-cmore scheme to the shadow package
        // manager, so such links resolve to a handler.
        ComponentName app = new ComponentName("example.cmore.app", "example.cmore.app.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("x-cmore");
        shadowOf(Harness.app().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(Harness.app().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /** The link into the C More app that was opened last, or null. */
    static Uri openedCMoreLink() {
        Uri link = null;
        Intent next;
        // Drains every started intent in order and keeps the last x-cmore one. This empties the
        // queue, so a second call returns null unless a new link has been started.
        while ((next = shadowOf(Harness.app()).getNextStartedActivity()) != null) {
            if (next.getData() != null && "x-cmore".equals(next.getData().getScheme())) {
                link = next.getData();
            }
        }
        return link;
    }

    @Test
    public void hubShowsNavigationPromosRowsAndChannels() {
        CMoreActivity hub = openHub();
        String screen = screen(hub);
        // The navigation shows the three sections and then the event, in this order.
        assertTrue(screen, screen.contains("Elokuvat\nSarjat\nUrheilu\nFormula 1\n"));
        assertEquals(3, ((ViewPager) hub.findViewById(R.id.cmore_pager)).getAdapter().getCount());
        // The rows in the page's order, the empty one left out, the channels row last with what
        // each channel airs now.
        assertTrue(screen, screen.contains("Draamaa ›\nPohjoinen tuuli\nKesäyö\nSarjat\nRannikkovartio\nMetsän Myyrät\n"
                + "Suorana nyt\nSuora: Lukko – Pelicans\nKanavat\n"));
        assertFalse(screen, screen.contains("Tulossa"));
        // Four rows: the two category rows, the live row and the channels row. The empty upcoming
        // row is left out.
        assertEquals(4, count(hub, R.id.cmore_category_list));
        RecyclerView rows = hub.findViewById(R.id.cmore_category_list);
        // The fourth child is the channels row; it holds two channels.
        RecyclerView channels = rows.getChildAt(3).findViewById(R.id.content_ruutu_category_item_list);
        assertEquals(2, channels.getAdapter().getItemCount());
    }

    @Test
    public void sectionsSportAndEventOpenFromTheNavigation() {
        CMoreActivity hub = openHub();
        View navigation = hub.findViewById(R.id.cmore_navigation);

        // Each section opens from the hub's navigation, and next builds the screen that tap
        // started.
        click(navigation, "Elokuvat");
        CMoreContentActivity movies = next(CMoreContentActivity.class);
        Harness.waitFor(() -> screen(movies).contains("Komediaa ›"));
        TabLayout movieTabs = movies.findViewById(R.id.cmore_content_categories);
        assertEquals(View.VISIBLE, movieTabs.getVisibility());
        // Movies show a visible tab bar with two tabs, while the series section below has the bar
        // gone.
        assertEquals("Suositellut,Kaikki elokuvat", tabs(movieTabs));

        click(navigation, "Sarjat");
        CMoreContentActivity series = next(CMoreContentActivity.class);
        Harness.waitFor(() -> screen(series).contains("Metsän Myyrät"));
        assertEquals(View.GONE, series.findViewById(R.id.cmore_content_categories).getVisibility());
        click(series.findViewById(R.id.cmore_content_pager), "Rannikkovartio");
        assertNotNull(next(CMoreSeriesActivity.class));

        click(navigation, "Urheilu");
        CMoreSportContentActivity sport = next(CMoreSportContentActivity.class);
        // The sport page lists two sports, one live item, and a default row followed by the
        // channels row.
        Harness.waitFor(() -> count(sport, R.id.cmore_sport_content_sport_categories) == 2);
        assertEquals(1, count(sport, R.id.cmore_sport_content_live));
        // The default row, then the channels row.
        assertEquals(2, count(sport, R.id.cmore_sport_content_categories));
        click(sport.findViewById(R.id.cmore_sport_content_sport_categories), "Jääkiekko");
        CMoreSportDetailActivity hockey = next(CMoreSportDetailActivity.class);
        // Waits for three hockey episodes, then checks the title and description.
        Harness.waitFor(() -> count(hockey, R.id.cmore_sport_details_episodes_list) == 3);
        assertTrue(screen(hockey).contains("Jääkiekko\nLiigan ottelut.\n"));

        click(navigation, "Formula 1");
        CMoreSeriesActivity event = next(CMoreSeriesActivity.class);
        TabLayout groups = event.findViewById(R.id.cmore_series_season_selector);
        // The event opens in the series screen with two groups. Its countdown shows and the
        // selector label is hidden.
        Harness.waitFor(() -> groups.getTabCount() == 2);
        assertEquals(View.VISIBLE, event.findViewById(R.id.cmore_series_counter).getVisibility());
        assertTrue(screen(event).contains("Monaco: kilpailu\n"));
        assertEquals(View.GONE, event.findViewById(R.id.cmore_series_selector_label).getVisibility());
    }

    @Test
    public void seriesProgrammeAndCategoryOpenFromThePage() {
        CMoreActivity hub = openHub();

        click(hub.findViewById(R.id.cmore_pager), "Rannikkovartio");
        CMoreSeriesActivity series = next(CMoreSeriesActivity.class);
        TabLayout seasons = series.findViewById(R.id.cmore_series_season_selector);
        Harness.waitFor(() -> seasons.getTabCount() > 0);
        // Seasons are listed newest first.
        assertEquals("2,1", tabs(seasons));
        String screen = screen(series);
        // The newest season's episode 2 has not aired yet: it shows its description and length,
        // and the upcoming label appears.
        assertTrue(screen, screen.contains("Jakso 2: Railo\nTulossa ensi viikolla.\n45 min\n"));
        assertTrue(screen, screen.contains(Harness.app().getString(R.string.vod_upcoming)));
        // Selecting the second tab, season 1, loads its episodes in place.
        seasons.getTabAt(1).select();
        Harness.waitFor(() -> screen(series).contains("Jakso 2: Myrsky"));

        // The hub still runs under the series screen, so its list can be tapped again.
        click(hub.findViewById(R.id.cmore_category_list), "Pohjoinen tuuli");
        CMoreProgramActivity programme = next(CMoreProgramActivity.class);
        Harness.waitFor(() -> screen(programme).contains("Aino Laine"));
        assertTrue(screen(programme).contains("Pohjoinen tuuli\n2017\n|\n1 h 45 min\nKalastaja palaa kotisaarelleen.\n"));
        assertEquals(View.VISIBLE, programme.findViewById(R.id.cmore_program_rating).getVisibility());

        click(hub.findViewById(R.id.cmore_category_list), "Draamaa ›");
        CMoreCategoryActivity drama = next(CMoreCategoryActivity.class);
        Harness.waitFor(() -> count(drama, R.id.cmore_category_list) > 0);
        // The category screen lists only the two dramas, in this order, up to the end of its text.
        assertEquals("Pohjoinen tuuli\nKesäyö\n", screen(drama).substring(screen(drama).indexOf("Pohjoinen")));
    }

    /** The programme screen of the hub's first drama, once its play button shows. */
    static CMoreProgramActivity openProgramme() {
        CMoreActivity hub = openHub();
        click(hub.findViewById(R.id.cmore_category_list), "Pohjoinen tuuli");
        CMoreProgramActivity programme = next(CMoreProgramActivity.class);
        // The play icon shows once the programme has loaded.
        Harness.waitFor(() -> programme.findViewById(R.id.cmore_program_play_icon).getVisibility() == View.VISIBLE);
        return programme;
    }

    @Test
    public void playWithoutLoginOffersLogin() {
        // Play without a login shows a dialog whose positive button opens the log-in screen.
        openProgramme().findViewById(R.id.cmore_program_play_icon).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertEquals(Harness.app().getString(R.string.cmore_not_logged_in_text),
                ((TextView) login.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) login).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.idle();
        assertNotNull(Harness.started(WelcomeActivity.class));
    }

    @Test
    public void playWithoutLicenceOpensTheCMoreProducts() {
        logIn("cmore.buyer");
        openProgramme().findViewById(R.id.cmore_program_play_icon).performClick();
        Intent products = startedSoon(ProductListActivity.class);
        // Logged in without a licence, play opens the products list with these two ids in the
        // hybris_id extra.
        assertEquals(Arrays.asList("CMR00001", "CMR00002"), products.getStringArrayListExtra("hybris_id"));
    }

    @Test
    public void playWithLicenceOpensTheCMoreAppOrOffersIt() {
        String user = logIn("cmore.viewer", MAX);
        CMoreProgramActivity programme = openProgramme();
        programme.findViewById(R.id.cmore_program_play_icon).performClick();
        // With a licence but no app for x-cmore links, play shows the not-installed dialog.
        Harness.waitFor(() -> programme.getSupportFragmentManager().findFragmentByTag(VodNotInstalledDialog.TAG) != null);

        installCMoreApp();
        programme.findViewById(R.id.cmore_program_play_icon).performClick();
        Uri[] link = new Uri[1];
        // Once an app handles the links, play opens a link with the programme id 101 and a token
        // that CMoreEndpoints issued for this user and MAX.
        Harness.waitFor(() -> (link[0] = openedCMoreLink()) != null);
        assertEquals("101", link[0].getQueryParameter("id"));
        assertEquals(user + " " + MAX, CMoreEndpoints.issuedTokens.get(link[0].getQueryParameter("token")));
    }

    @Test
    public void loginLinkLogsInAndHandsTheTokenOn() {
        String user = "cmore.linked@example.com";
        Harness.server().accounts.put(user, "salasana9");
        CMoreEndpoints.cmoreLicenses.put(user, Collections.singleton(MAX));
        installCMoreApp();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("x-dnatv-cmore://login"));
        assertEquals(CMoreLoginActivity.class.getName(),
                Harness.app().getPackageManager().resolveActivity(link, 0).activityInfo.name);

        CMoreLoginActivity handOff = Robolectric.buildActivity(CMoreLoginActivity.class, link).setup().get();
        // The link screen shows the login dialog straight away. Valid credentials finish it and
        // open an x-cmore login link.
        LoginDialog login = (LoginDialog) handOff.getSupportFragmentManager().findFragmentByTag(LoginDialog.TAG);
        LoginTest.submit((AlertDialog) login.getDialog(), user, "salasana9");
        Harness.waitFor(handOff::isFinishing);
        Uri opened = openedCMoreLink();
        assertEquals("login", opened.getHost());
        // The token belongs to the user and MAX.
        assertEquals(user + " " + MAX, CMoreEndpoints.issuedTokens.get(opened.getQueryParameter("token")));
    }

    @Test
    public void loginLinkWithoutLicenceOffersTheProductsAndCancelGoesHome() {
        Robolectric.buildActivity(LiveTvActivity.class).setup();
        logIn("cmore.linked.buyer");
        CMoreLoginActivity handOff = Robolectric.buildActivity(CMoreLoginActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("x-dnatv-cmore://login"))).setup().get();
        // Logged in without a licence, the link opens the products list with the same two ids.
        Intent products = startedSoon(ProductListActivity.class);
        assertEquals(Arrays.asList("CMR00001", "CMR00002"), products.getStringArrayListExtra("hybris_id"));

        // Cancelling the products list starts the home screen and closes the link screen.
        shadowOf(handOff).receiveResult(products, Activity.RESULT_CANCELED, null);
        assertNotNull(Harness.started(LiveTvActivity.class));
        assertTrue(handOff.isFinishing());
    }

    @Test
    public void loginReloadKeepsOneTabPerSeason() {
        CMoreActivity hub = openHub();
        click(hub.findViewById(R.id.cmore_pager), "Rannikkovartio");
        CMoreSeriesActivity series = next(CMoreSeriesActivity.class);
        TabLayout seasons = series.findViewById(R.id.cmore_series_season_selector);
        Harness.waitFor(() -> seasons.getTabCount() > 0);
        RecyclerView episodes = series.findViewById(R.id.cmore_series_episodes_list);
        // Logged out, the second episode row shows a lock.
        assertEquals(View.VISIBLE, episodes.getChildAt(1).findViewById(R.id.vod_episode_lock).getVisibility());

        // Logging in with MAX reloads the licences in the open series screen. The lock turns into
        // a play icon, and the tabs stay "2,1" with no season added twice.
        logIn("cmore.returning", MAX);
        Harness.waitFor(() -> episodes.getChildAt(1).findViewById(R.id.vod_episode_play).getVisibility() == View.VISIBLE);
        assertEquals("2,1", tabs(seasons));
    }

    @Test
    public void recycledRowsDropTheirOldClickListener() {
        // A plain activity hosts adapters built by hand, with no CMore screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<VodEpisode> played = new ArrayList<>();
        VodEpisodeAdapter episodes = new VodEpisodeAdapter(activity, played::add);
        VodEpisodeAdapter.ViewHolder row = episodes.onCreateViewHolder(new FrameLayout(activity), 0);
        // The row is first bound to an aired, playable episode, then rebound to one that starts a
        // day later. A tap afterwards must not reach the listener set by the first bind.
        CMoreVodEpisode aired = new CMoreVodEpisode();
        aired.setStartTime(new Date(0));
        aired.setPlaybackAllowed(true);
        CMoreVodEpisode upcoming = new CMoreVodEpisode();
        // 86400000 ms is 24 hours from now.
        upcoming.setStartTime(new Date(System.currentTimeMillis() + 86400000L));
        episodes.setItems(Collections.singletonList(aired));
        episodes.onBindViewHolder(row, 0);
        episodes.setItems(Collections.singletonList(upcoming));
        episodes.onBindViewHolder(row, 0);
        row.itemView.performClick();
        assertTrue(played.isEmpty());

        VodCategoryAdapter categories = new VodCategoryAdapter(activity, program -> { });
        VodCategoryAdapter.ViewHolder title = categories.onCreateViewHolder(new FrameLayout(activity), 0);
        CMoreVodCategory drama = new CMoreVodCategory();
        // A category with a path is bound first, then one without. Tapping the title afterwards
        // must start no activity.
        drama.setPath("/elokuvat/kaikki?genre=draama");
        drama.setPrograms(new ArrayList<>());
        CMoreVodCategory channels = new CMoreVodCategory();
        channels.setPrograms(new ArrayList<>());
        categories.setItems(Collections.singletonList(drama));
        categories.onBindViewHolder(title, 0);
        categories.setItems(Collections.singletonList(channels));
        categories.onBindViewHolder(title, 0);
        title.itemView.findViewById(R.id.content_ruutu_category_item_title).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // Issue 28: a sport without episodes; a licence reload after a login that fails.

    @After
    public void licencesReachableAgain() {
        // Pending work finishes before the static flag and the RxJava handler are reset. Otherwise
        // a later test would start with licences unreachable or with this test's error handler.
        Harness.drain();
        CMoreEndpoints.licencesUnavailable = false;
        RxJavaPlugins.setErrorHandler(null);
    }

    /** How many times a screen has logged that reloading the licences after a login failed. */
    static int failedLicenceReloads() {
        // Counts log entries with exactly this message, whatever their tag.
        int failed = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            failed += "Failed to reload licences".equals(item.msg) ? 1 : 0;
        }
        return failed;
    }

    @Test
    public void sportWithoutEpisodesShowsItsPage() {
        CMoreActivity hub = openHub();
        click(hub.findViewById(R.id.cmore_navigation), "Urheilu");
        CMoreSportContentActivity sport = next(CMoreSportContentActivity.class);
        // Waits until the basketball entry shows in the sport pager.
        Harness.waitFor(() -> find(sport.findViewById(R.id.cmore_sport_content_pager), "Koripallo") != null);
        click(sport.findViewById(R.id.cmore_sport_content_pager), "Koripallo");
        CMoreSportDetailActivity basketball = next(CMoreSportDetailActivity.class);
        View progress = basketball.findViewById(R.id.cmore_sport_details_progress);
        // The wait ends when the progress hides or the detail screen logs something, so a failed
        // load ends it too.
        Harness.waitFor(() -> progress.getVisibility() != View.VISIBLE
                || !ShadowLog.getLogsForTag(CMoreSportDetailActivity.class.getSimpleName()).isEmpty());
        // The page shows the title and description, hides the progress and lists no episodes.
        assertTrue(screen(basketball), screen(basketball).contains("Koripallo\nKorisliigan kausi alkaa pian.\n"));
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(0, count(basketball, R.id.cmore_sport_details_episodes_list));
    }

    @Test
    public void failedLicenceReloadAfterALoginLeavesEachScreenAsItWas() {
        // Undelivered RxJava errors collect in this list instead of reaching the default handler,
        // so the test can check that there are none.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);
        // Opens five screens first: the hub, the sport page, hockey's details, the series and the
        // programme.
        CMoreActivity hub = openHub();
        click(hub.findViewById(R.id.cmore_navigation), "Urheilu");
        CMoreSportContentActivity sport = next(CMoreSportContentActivity.class);
        Harness.waitFor(() -> count(sport, R.id.cmore_sport_content_sport_categories) == 2);
        click(sport.findViewById(R.id.cmore_sport_content_sport_categories), "Jääkiekko");
        CMoreSportDetailActivity hockey = next(CMoreSportDetailActivity.class);
        Harness.waitFor(() -> count(hockey, R.id.cmore_sport_details_episodes_list) == 3);
        click(hub.findViewById(R.id.cmore_pager), "Rannikkovartio");
        CMoreSeriesActivity series = next(CMoreSeriesActivity.class);
        TabLayout seasons = series.findViewById(R.id.cmore_series_season_selector);
        Harness.waitFor(() -> seasons.getTabCount() > 0);
        click(hub.findViewById(R.id.cmore_category_list), "Pohjoinen tuuli");
        CMoreProgramActivity programme = next(CMoreProgramActivity.class);
        Harness.waitFor(() -> programme.findViewById(R.id.cmore_program_play_icon).getVisibility() == View.VISIBLE);

        // From here on, licence requests fail.
        CMoreEndpoints.licencesUnavailable = true;
        logIn("cmore.unreachable", MAX);
        // The hub's page, the sport page, the sport's details, the series and the programme each try.
        Harness.waitFor(() -> failedLicenceReloads() + crashes.size() >= 5);
        // No errors were caught, and each screen still shows what it showed before the login.
        assertEquals(Collections.emptyList(), crashes);
        assertEquals(4, count(hub, R.id.cmore_category_list));
        assertEquals(2, count(sport, R.id.cmore_sport_content_sport_categories));
        assertEquals(3, count(hockey, R.id.cmore_sport_details_episodes_list));
        assertEquals("2,1", tabs(seasons));
        assertEquals(View.VISIBLE, programme.findViewById(R.id.cmore_program_play_icon).getVisibility());
    }
}
