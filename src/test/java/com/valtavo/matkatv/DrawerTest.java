/*
 * Checks the navigation drawer from HelpActivity. One test fires each drawer item in turn and
 * expects an intent for the matching activity while the help screen finishes. The other checks the
 * menu's item count and that the item for the current screen is checked, on both the help and the
 * welcome screens.
 */
package com.valtavo.matkatv;

import android.support.design.widget.NavigationView;
import android.view.Menu;

import com.valtavo.matkatv.activity.CMoreActivity;
import com.valtavo.matkatv.activity.CategoriesActivity;
import com.valtavo.matkatv.activity.FavoritesActivity;
import com.valtavo.matkatv.activity.FeaturedCategoriesActivity;
import com.valtavo.matkatv.activity.HelpActivity;
import com.valtavo.matkatv.activity.LiveTvActivity;
import com.valtavo.matkatv.activity.ProgramGuideActivity;
import com.valtavo.matkatv.activity.RecordingsActivity;
import com.valtavo.matkatv.activity.RuutuActivity;
import com.valtavo.matkatv.activity.SearchActivity;
import com.valtavo.matkatv.activity.ViaplayActivity;
import com.valtavo.matkatv.activity.VodActivity;
import com.valtavo.matkatv.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Issue 3: the drawer reaches every screen, and marks the current one. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Test
    public void everyEntryOpensItsScreen() {
        // Each pair maps a drawer item id to the activity it must start. Rental, C More and Cirkus
        // all lead to VodActivity, so only the item id tells those three apart.
        Object[][] entries = {
                {R.id.nav_live_tv, LiveTvActivity.class}, {R.id.nav_recordings, RecordingsActivity.class},
                {R.id.nav_favorites, FavoritesActivity.class}, {R.id.nav_program_guide, ProgramGuideActivity.class},
                {R.id.nav_categories, CategoriesActivity.class}, {R.id.nav_top_20, FeaturedCategoriesActivity.class},
                {R.id.nav_rental, VodActivity.class}, {R.id.nav_library_cmore_vod, CMoreActivity.class},
                {R.id.nav_library_cmore, VodActivity.class}, {R.id.nav_library_viasat, ViaplayActivity.class},
                {R.id.nav_library_cirkus, VodActivity.class}, {R.id.nav_library_ruutu, RuutuActivity.class},
                {R.id.nav_search, SearchActivity.class}, {R.id.nav_login, WelcomeActivity.class}};
        for (Object[] entry : entries) {
            // A fresh help screen is built on every pass, because the previous one is already
            // finishing after it navigated.
            HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
            NavigationView nav = help.findViewById(R.id.nav_view);
            // Running the item by id with flags 0 goes through the same handler as a tap on the
            // drawer item.
            nav.getMenu().performIdentifierAction((Integer) entry[0], 0);
            // Harness.started drains the whole started-activity queue on each call, so intents
            // from earlier passes can't satisfy a later check.
            assertNotNull(entry[1] + " opens", Harness.started((Class<?>) entry[1]));
            assertTrue("a drawer screen closes when it opens another", help.isFinishing());
        }
    }

    @Test
    public void theCurrentScreenIsChecked() {
        // The drawer's items follow BaseActivity's list of screens; the log-in screen is its last.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        Menu menu = ((NavigationView) help.findViewById(R.id.nav_view)).getMenu();
        // The drawer has 17 items, three more than the 14 entries exercised above, and help is one
        // of the three.
        assertEquals(17, menu.size());
        assertTrue(menu.findItem(R.id.nav_help).isChecked());
        // The welcome screen is reached from the log-in item, so that item, and not help, is the
        // one expected checked there.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(((NavigationView) welcome.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_login).isChecked());
    }
}
