/*
 * Drives the shop screens through Robolectric against the harness server, following each screen
 * that the previous step started by picking up its intent with Harness.started. A test logs in
 * with this class's account, loads the home screen so the catalogue is fetched, then opens product
 * lists, details or the library screen and taps through them while waiting on asynchronous results
 * with Harness.waitFor. The server's shop settings live in ShopEndpoints and are shared by every
 * test here, so tearDown resets each one a test can change.
 */
package com.valtavo.matkatv;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavo.matkatv.activity.HelpActivity;
import com.valtavo.matkatv.activity.LiveTvActivity;
import com.valtavo.matkatv.activity.ProductDetailsActivity;
import com.valtavo.matkatv.activity.ProductListActivity;
import com.valtavo.matkatv.activity.ViaplayActivity;
import com.valtavo.matkatv.activity.WelcomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.ShopEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 13: the shop's product list and details, buying with a PIN, the order status, Viaplay. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /** This class's own account, so that what it buys or is granted touches no other test. */
    private static final String USER = "shop.tester@example.com";
    private static final String PASSWORD = "ostos2024";

    /**
     * Fields set on this object change how the server answers shop requests, such as failing a
     * search or dropping a purchase connection; tearDown sets them back.
     */
    private final ShopEndpoints shop = ShopEndpoints.of(Harness.server());

    /**
     * The account is put into the server first so that LoginTest.logIn can succeed with it, even
     * after a test has replaced its password.
     */
    private static void logIn() {
        Harness.server().accounts.put(USER, PASSWORD);
        LoginTest.logIn(USER, PASSWORD);
    }

    /** The home screen loads the shop catalogue, as at every start. */
    private static void openHome() {
        // setup() runs the full create, start and resume, which starts the catalogue load; the
        // wait below keeps later steps from racing it.
        Robolectric.buildActivity(LiveTvActivity.class).setup();
        Harness.waitFor(() -> Harness.app().hybrisService.getProductsList().containsKey("VPL00004"));
    }

    /**
     * Fails unless the previous step really started this activity, then builds it from that same
     * intent so its extras reach it.
     */
    private static <T extends Activity> T open(Class<T> activity) {
        Intent intent = Harness.started(activity);
        assertNotNull(activity.getSimpleName() + " was started", intent);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /**
     * Reaches the screen through HelpActivity's drawer as a user would, and returns the controller
     * so a test can later pause, stop and restart the same instance.
     */
    private static ActivityController<ViaplayActivity> openViaplayFromDrawer() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ((NavigationView) help.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_library_viasat, 0);
        Intent intent = Harness.started(ViaplayActivity.class);
        assertNotNull("ViaplayActivity was started", intent);
        return Robolectric.buildActivity(ViaplayActivity.class, intent).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The PIN is typed before the tap and passed as given, so an empty string reaches the server
     * unchanged.
     */
    private static void buy(ProductDetailsActivity details, String pin) {
        ((EditText) details.findViewById(R.id.product_pin)).setText(pin);
        details.findViewById(R.id.product_buy).performClick();
    }

    @After
    public void tearDown() {
        // Drains pending work first, then resets every shop setting the tests touch and restores
        // the password one test replaces, so no test depends on the order they run in.
        Harness.drain();
        shop.paidProducts.clear();
        shop.holdings.remove(USER);
        shop.failingSearches.set(0);
        shop.purchaseConnectionDrops = false;
        Harness.server().accounts.put(USER, PASSWORD);
    }

    @Test
    public void productListShowsEachProductWithItsBestOfferAndOpensItsDetails() {
        logIn();
        openHome();
        // A channel sold in two products that the user does not hold: its tap lists them.
        PlayerTest.tapLiveChannel("Urheilu Plus");
        ProductListActivity list = open(ProductListActivity.class);
        ListView rows = list.findViewById(R.id.product_list);
        // The list fills asynchronously; reading the view at index 1 before both rows arrive would
        // fail.
        Harness.waitFor(() -> rows.getAdapter().getCount() == 2);

        // An offer without a contract wins over a contract.
        assertEquals("C More Total\nAll C More channels and the C More service.\n29.95 €/month\nSelect\n",
                Harness.screenText(rows.getAdapter().getView(0, null, rows)));
        // Two price steps, the first one priced: its price and length, the contract, the normal price.
        View sport = rows.getAdapter().getView(1, null, rows);
        assertEquals("C More Sport\nC More's sport channels.\n12 month contract\n14.95 €/month\n"
                + "Price for the first 3 months\nNormal price 19.95 €/month\nSelect\n", Harness.screenText(sport));

        // Selecting the second row starts the details screen, whose extras name the product and
        // say its details can be loaded.
        sport.findViewById(R.id.contract_select_button).performClick();
        Intent details = Harness.started(ProductDetailsActivity.class);
        assertEquals("CMR00002", details.getStringExtra("hybris_id"));
        assertTrue(details.getBooleanExtra("details_available", false));
    }

    @Test
    public void viaplayPurchaseWithAPinEndsUnpaidAndAPaidOneIsPolledUntilActivateAndLaunch() {
        // Logged out, the purchase panel still shows, but buying leads to WelcomeActivity instead
        // of the details.
        ViaplayActivity viaplay = openViaplayFromDrawer().get();
        assertEquals(View.VISIBLE, viaplay.findViewById(R.id.content_viaplay_purchase).getVisibility());
        viaplay.findViewById(R.id.viaplay_purchase_button).performClick();
        assertNotNull("logged out, buying asks to log in", Harness.started(WelcomeActivity.class));

        logIn();
        openHome();
        ActivityController<ViaplayActivity> screen = openViaplayFromDrawer();
        viaplay = screen.get();
        assertEquals(View.VISIBLE, viaplay.findViewById(R.id.content_viaplay_purchase).getVisibility());
        viaplay.findViewById(R.id.viaplay_purchase_button).performClick();
        // The library screen is paused and stopped while the details screen covers it, and
        // restarted later so it shows the new licence state.
        screen.pause().stop();
        ProductDetailsActivity details = open(ProductDetailsActivity.class);
        ViewGroup offers = details.findViewById(R.id.product_offers);
        // Offers appear once the details load; two are expected, the contract offer first and the
        // one without contract second.
        Harness.waitFor(() -> offers.getChildCount() == 2);
        assertEquals("Viaplay", text(details, R.id.product_name));
        // The highest monthly price, and the total over three price steps of the contract.
        assertEquals("12-month contract\n9.95 €/month\n12 month contract\nTotal 84.45 €\nSelect\n"
                + "No contract\n14.95 €/month\nSelect\n", Harness.screenText(offers));
        View buyButton = details.findViewById(R.id.product_buy);
        // Buying stays disabled until an offer has been selected.
        assertFalse("an offer is chosen first", buyButton.isEnabled());
        // Child 1 is the offer without contract, per the expected text above.
        offers.getChildAt(1).findViewById(R.id.contract_select_button).performClick();

        // The app sends any PIN; the shop refuses an empty one with an error status, whose code the app reports.
        buy(details, "");
        // Waiting for the re-enabled button as well as a status text ensures the request has
        // ended, not just started.
        Harness.waitFor(() -> buyButton.isEnabled() && text(details, R.id.product_status).length() > 0);
        // The status carries the HTTP code 400 that the server returned for the empty PIN.
        assertEquals(details.getString(R.string.product_purchase_failed_code, 400), text(details, R.id.product_status));

        buy(details, "1234");
        Harness.waitFor(() -> buyButton.isEnabled() && text(details, R.id.product_status).length() > 0);
        // A PIN with no payment recorded gives the message without a code, and no licence is
        // granted.
        assertEquals(details.getString(R.string.product_purchase_failed), text(details, R.id.product_status));
        assertFalse(Harness.app().viaplayService.hasLicense());

        // Paid (set by test code alone): the order is in progress, and polled until it succeeds.
        shop.paidProducts.add("VPL00004");
        buy(details, "1234");
        // A paid order shows the in-progress status first, before any poll has run.
        Harness.waitFor(() -> text(details, R.id.product_status).equals(details.getString(R.string.product_purchase_progress)));
        // Advancing the main looper's clock three seconds runs the scheduled status poll without
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Harness.waitFor(() -> text(details, R.id.product_status).equals(details.getString(R.string.product_purchase_success)));
        // RESULT_OK is the result the library screen gets back from a successful purchase.
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());

        // Back on Viaplay, the catalogue holds the new licence: activate, then launch.
        Harness.waitFor(Harness.app().viaplayService::hasLicense);
        // Bringing the same instance back to the front makes it show the activate panel for the
        // granted licence.
        screen.restart().resume();
        assertEquals(View.GONE, viaplay.findViewById(R.id.content_viaplay_purchase).getVisibility());
        assertEquals(View.VISIBLE, viaplay.findViewById(R.id.content_viaplay_activate).getVisibility());

        // Confirming an earlier activation switches the screen from the activate panel to the
        // launch panel.
        viaplay.findViewById(R.id.viaplay_already_activated_button).performClick();
        assertEquals(View.GONE, viaplay.findViewById(R.id.content_viaplay_activate).getVisibility());
        assertEquals(View.VISIBLE, viaplay.findViewById(R.id.content_viaplay_launch).getVisibility());
    }

    /** Issue 27: a catalogue that failed to load, while the recording service's product loaded, loads at the next visit. */
    @Test
    public void aFailedCatalogueLoadsAgainOnReturnToTheHomeScreen() {
        logIn();
        // The next product search fails once; the counter falls to zero when used, which the wait
        // below uses to know that the failure happened.
        shop.failingSearches.set(1);
        ActivityController<LiveTvActivity> home = Robolectric.buildActivity(LiveTvActivity.class).setup();
        // The product TLNS2 loads by itself even though the catalogue search failed, so the
        // catalogue entry is still missing.
        Harness.waitFor(() -> shop.failingSearches.get() == 0
                && Harness.app().hybrisService.getProductsList().containsKey("TLNS2"));
        assertFalse(Harness.app().hybrisService.getProductsList().containsKey("VPL00004"));

        // Pausing and resuming is the return to the home screen that must retry the failed load.
        home.pause().resume();
        Harness.waitFor(() -> Harness.app().hybrisService.getProductsList().containsKey("VPL00004"));
    }

    /** Issue 27: a purchase without an answer, or details that fail to load, stop waiting. */
    @Test
    public void aPurchaseWithoutAnAnswerFailsAndDetailsThatFailStopLoading() {
        logIn();
        openHome();
        openViaplayFromDrawer().get().findViewById(R.id.viaplay_purchase_button).performClick();
        ProductDetailsActivity details = open(ProductDetailsActivity.class);
        ViewGroup offers = details.findViewById(R.id.product_offers);
        Harness.waitFor(() -> offers.getChildCount() == 2);
        offers.getChildAt(1).findViewById(R.id.contract_select_button).performClick();
        View buyButton = details.findViewById(R.id.product_buy);
        // The server now drops the purchase connection, so the app gets no answer and must still
        // re-enable buying and show the failure.
        shop.purchaseConnectionDrops = true;
        buy(details, "1234");
        Harness.waitFor(() -> buyButton.isEnabled() && text(details, R.id.product_status).length() > 0);
        assertEquals(details.getString(R.string.product_purchase_failed), text(details, R.id.product_status));

        // The password changed on another device ends this device's session: the details fail.
        Harness.server().accounts.put(USER, "vaihdettu7");
        // Removes each session mapped to this user and keeps other users' sessions, ending this
        // device's session on the server side.
        Harness.server().sessions.values().removeIf(USER::equals);
        openViaplayFromDrawer().get().findViewById(R.id.viaplay_purchase_button).performClick();
        ProductDetailsActivity failed = open(ProductDetailsActivity.class);
        View progress = failed.findViewById(R.id.product_details_progress);
        // Passes once the progress indicator leaves VISIBLE, meaning the failed load stops the
        // wait instead of spinning on.
        Harness.waitFor(() -> progress.getVisibility() != View.VISIBLE);
    }
}
