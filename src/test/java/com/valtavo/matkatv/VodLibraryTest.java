/*
 * Exercises the drawer's web video libraries with Robolectric: each drawer item opens VodActivity,
 * whose WebView loads a page from the harness server, and the test fetches the same URL over HTTP
 * with the app's cookies to check what that page shows. Navigations from the page are simulated by
 * calling the WebView client's shouldOverrideUrlLoading, and the app's replies are read back as
 * the last loaded javascript: URL. A call on the JavaScript bridge hands a programme to the
 * player, whose start and stop positions are reported back to the page. PlayerTest's licence-file
 * shadow is shared, so tearDown clears its content.
 */
package com.valtavo.matkatv;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valtavo.matkatv.activity.HelpActivity;
import com.valtavo.matkatv.activity.TelviNexPlayerActivity;
import com.valtavo.matkatv.activity.UserActivity;
import com.valtavo.matkatv.activity.VodActivity;
import com.valtavo.matkatv.activity.WelcomeActivity;
import com.valtavo.matkatv.service.network.HttpService;
import com.valtavo.matkatv.util.TelviNexUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.VodEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: the drawer's HTML5 libraries, the page's bridge, positions handed back to the page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerTest.LicenceFile.class, instrumentedPackages = "com.valtavo.matkatv.util")
public class VodLibraryTest {

    @After
    public void tearDown() {
        Harness.drain();
        // Clearing the shadow's content keeps one test's licence from reaching the next.
        PlayerTest.LicenceFile.content = null;
    }

    /** Taps the drawer item of the screen and opens the VodActivity that it starts. */
    private static VodActivity openFromDrawer(Activity screen, int item) {
        NavigationView nav = screen.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        Intent intent = Harness.started(VodActivity.class);
        assertNotNull(intent);
        VodActivity vod = Robolectric.buildActivity(VodActivity.class, intent).setup().get();
        Harness.idle();
        return vod;
    }

    private static ShadowWebView web(VodActivity vod) {
        return shadowOf((WebView) vod.findViewById(R.id.webview));
    }

    /** What a link or script navigation of the page does: the WebView asks its client first. */
    private static boolean pageNavigates(VodActivity vod, String url) {
        WebView webView = vod.findViewById(R.id.webview);
        // True means the app took the URL over itself; false leaves it for the WebView to load.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /**
     * The WebView's cookies for the URL. On a device that is CookieManager.getInstance(), the one
     * HttpService copies into; Robolectric makes a new one for each test while HttpService, a
     * process-wide singleton, keeps the first, so the test reads HttpService's.
     */
    private static String cookies(String url) {
        // The private field is read by its name, so renaming it in HttpService breaks this helper.
        CookieManager manager = ReflectionHelpers.getField(HttpService.getInstance(), "cookieManager");
        return manager.getCookie(url);
    }

    /** The page as the WebView gets it: the stand-in's answer to its URL, with the WebView's cookies. */
    private static String fetchPage(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        String cookies = cookies(url);
        // No Cookie header is sent when the manager holds none for the URL.
        if (cookies != null) {
            connection.setRequestProperty("Cookie", cookies);
        }
        try (InputStream in = connection.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next() return the whole stream as one token.
            return s.useDelimiter("\\A").next();
        }
    }

    private static JSONArray pagePrograms(String html) throws Exception {
        // Picks out the JSON array literal assigned to programs; . does not match newlines, so the
        // array must sit on that one line.
        Matcher m = Pattern.compile("var programs = (\\[.*\\]);").matcher(html);
        assertTrue(m.find());
        return new JSONArray(m.group(1));
    }

    @Test
    public void drawerOpensEachLibraryAndThePageBridgeReachesThePlayer() throws Exception {
        LoginTest.logIn(LoginTest.USER, LoginTest.PASSWORD);
        Activity screen = Robolectric.buildActivity(HelpActivity.class).setup().get();
        String base = Harness.server().baseUrl() + "/tv.operator.example/html5/";
        // The three arrays are parallel: index i pairs a drawer item with its URL path and the
        // page's heading.
        int[] items = {R.id.nav_rental, R.id.nav_library_cmore, R.id.nav_library_cirkus};
        String[] paths = {"sfanytime", "cmore", "cirkus"};
        String[] titles = {"Rental", "C More", "Cirkus"};
        VodActivity vod = null;
        String url = null;
        for (int i = 0; i < items.length; i++) {
            // Each library screen's own drawer opens the next one.
            vod = openFromDrawer(screen, items[i]);
            screen = vod;
            url = web(vod).getLastLoadedUrl();
            // The URL ends in a rnd query value, so only its prefix is compared.
            assertTrue(url, url.startsWith(base + paths[i] + "?rnd="));
            // The fetched page shows the signed-in user only if this session cookie is present.
            assertTrue(cookies(url).contains("usid="));
            String page = fetchPage(url);
            assertTrue(page.contains("<h1>" + titles[i] + "</h1>"));
            assertTrue(page.contains("Signed in as " + LoginTest.USER));
        }
        NavigationView nav = vod.findViewById(R.id.nav_view);
        // In the last library opened, its own item is the one checked in the drawer.
        assertTrue(nav.getMenu().findItem(R.id.nav_library_cirkus).isChecked());

        String user = LoginTest.USER;
        // A saved position of 754 for programme ck-302 shows up as the second programme's
        // playbackDuration; the player below treats it as seconds, reaching 754_000 ms.
        VodEndpoints.of(Harness.server()).positions.put(user + "/ck-302", 754L);
        JSONObject program = pagePrograms(fetchPage(url)).getJSONObject(1);
        assertEquals(754, program.getInt("playbackDuration"));
        // Resolves the programme's relative url against the page URL, giving the absolute address
        // the page would navigate to.
        String stream = new URL(new URL(url), program.getString("url")).toString();

        // The page asks for the device id (a repeat within two seconds is ignored, below).
        assertTrue(pageNavigates(vod, "booxtv://getDeviceID"));
        String deviceId = TelviNexUtil.getDrmPlayerId(vod.getApplicationContext());
        assertEquals("javascript:testDeviceid('" + deviceId + "')", web(vod).getLastLoadedUrl());

        // A programme link goes back to the page's getVodProgram, which hands the programme over.
        assertTrue(pageNavigates(vod, stream));
        // The stream is JSON-quoted for the script and each % written as %25, so its percent
        // sequences come through the URL decoding of a javascript: URL intact.
        String getProgram = "javascript:getVodProgram(" + JSONObject.quote(stream).replace("%", "%25") + ")";
        assertEquals(getProgram, web(vod).getLastLoadedUrl());
        assertTrue(pageNavigates(vod, "booxtv://getDeviceID"));
        // The repeated device-id request within two seconds leaves the last loaded URL as it was.
        assertEquals(getProgram, web(vod).getLastLoadedUrl());

        // The bridge is called by reflection because only the object registered under the name
        // Android is at hand.
        Object bridge = web(vod).getJavascriptInterface("Android");
        bridge.getClass().getMethod("setVodProgram", String.class, String.class)
                .invoke(bridge, program.toString(), stream);
        Intent play = Harness.started(TelviNexPlayerActivity.class);
        assertEquals(stream, play.getStringExtra("video_url"));
        assertEquals(1, play.getIntExtra("media_type", 0));
        assertTrue(play.getBooleanExtra("is_drm", false));

        // Behind the player's licence, the stream plays and its positions come back to the page.
        PlayerTest.LicenceFile.content = "licence handed over by the test".getBytes();
        // A duration of 2,820,000 ms makes the stream long enough to pass the saved 754 seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2_820_000, 0));
        ActivityController<TelviNexPlayerActivity> player = Robolectric.buildActivity(TelviNexPlayerActivity.class, play).setup();
        // Opening the player reports the saved position to the page as the start.
        assertEquals("javascript:logVodPlayback('754','start')", web(vod).getLastLoadedUrl());
        // Playback resumes at the saved position, so its position reaches 754,000 ms.
        Harness.waitFor(() -> PlayerTest.engine(player.get()).getCurrentPosition() >= 754_000);
        player.pause().stop().destroy();
        // Stopping reports the position in whole seconds, which cannot be below the 754 it started
        // from.
        Matcher stop = Pattern.compile("javascript:logVodPlayback\\('(\\d+)','stop'\\)").matcher(web(vod).getLastLoadedUrl());
        assertTrue(web(vod).getLastLoadedUrl(), stop.matches());
        assertTrue(Long.parseLong(stop.group(1)) >= 754);
    }

    @Test
    public void aLoggedOutPageSendsTheUserToLogInAndAnOfflinePageOffersAReload() throws Exception {
        Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        VodActivity vod = openFromDrawer(help, R.id.nav_library_cmore);
        String url = web(vod).getLastLoadedUrl();
        String page = fetchPage(url);
        assertTrue(page.contains("Not signed in"));
        // A signed-out page lists no programmes.
        assertEquals(0, pagePrograms(page).length());
        assertTrue(page.contains("href=\"booxtv://notLoggedIn\""));
        assertTrue(pageNavigates(vod, "booxtv://notLoggedIn"));
        assertNotNull(Harness.started(WelcomeActivity.class));

        // Offline, a failed load hides the page behind a reload button; online again, it reloads.
        ConnectivityManager connectivity = vod.getSystemService(ConnectivityManager.class);
        // With no active network, the load error below counts as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        WebView webView = vod.findViewById(R.id.webview);
        // The client's error callback is called directly, as a failed load would call it.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", url);
        View reload = vod.findViewById(R.id.reload_page_button);
        assertEquals(View.VISIBLE, reload.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        // The app does not take this refresh URL over while offline.
        assertFalse(pageNavigates(vod, "cmoreoffline://refreshPage"));

        shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        // With a connected Wi-Fi network, the reload button hides itself and shows the WebView
        // again.
        reload.performClick();
        assertEquals(View.GONE, reload.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    // Issue 28: what a secure page may pull in, and the links its framework marks "unsafe:".

    @Test
    public void aSecurePageTakesNoPlainHttpScriptsAndItsMarkedLinksStillWork() {
        Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        VodActivity vod = openFromDrawer(help, R.id.nav_library_cmore);
        WebView webView = vod.findViewById(R.id.webview);
        // Mixed content is never allowed, so an https page cannot load plain http scripts.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        // A link that the page's framework prefixed with unsafe: still reaches the app's own
        // scheme and opens UserActivity.
        assertTrue(pageNavigates(vod, "unsafe:booxtv://userAccount"));
        assertNotNull(Harness.started(UserActivity.class));
    }
}
