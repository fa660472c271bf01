package com.valtavo.matkatv;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valtavo.matkatv.activity.HelpActivity;
import com.valtavo.matkatv.activity.TelviNexPlayerActivity;
import com.valtavo.matkatv.activity.VodActivity;
import com.valtavo.matkatv.activity.WelcomeActivity;
import com.valtavo.matkatv.util.TelviNexUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.VodEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: the drawer's HTML5 libraries, the page's bridge, positions handed back to the page. */
@RunWith(RobolectricTestRunner.class)
public class VodLibraryTest {

    /** Taps the drawer item of the screen and opens the VodActivity that it starts. */
    private static VodActivity openFromDrawer(BaseActivityHolder from, int item) {
        NavigationView nav = from.activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        Intent intent = Harness.started(VodActivity.class);
        assertNotNull(intent);
        VodActivity vod = Robolectric.buildActivity(VodActivity.class, intent).setup().get();
        Harness.idle();
        from.activity = vod;
        return vod;
    }

    private static class BaseActivityHolder {
        android.app.Activity activity;
    }

    private static ShadowWebView web(VodActivity vod) {
        return shadowOf((WebView) vod.findViewById(R.id.webview));
    }

    /** What the page's own link or script navigation does: the WebView asks its client first. */
    private static boolean pageNavigates(VodActivity vod, String url) {
        WebView webView = vod.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        return client.shouldOverrideUrlLoading(webView, url);
    }

    /** The page as the WebView gets it: the stand-in's answer with the WebView's cookies. */
    private static String fetchPage(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null) {
            connection.setRequestProperty("Cookie", cookies);
        }
        try (InputStream in = connection.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    private static JSONArray pagePrograms(String html) throws Exception {
        Matcher m = Pattern.compile("var programs = (\\[.*\\]);").matcher(html);
        assertTrue(m.find());
        return new JSONArray(m.group(1));
    }

    @Test
    public void drawerOpensEachLibraryAndThePageBridgeReachesThePlayer() throws Exception {
        LoginTest.logIn(LoginTest.USER, LoginTest.PASSWORD);
        BaseActivityHolder screen = new BaseActivityHolder();
        screen.activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        String base = Harness.server().baseUrl() + "/tv.operator.example/html5/";
        int[] items = {R.id.nav_rental, R.id.nav_library_cmore, R.id.nav_library_cirkus};
        String[] titles = {"Rental", "C More", "Cirkus"};
        VodActivity vod = null;
        String url = null;
        for (int i = 0; i < items.length; i++) {
            vod = openFromDrawer(screen, items[i]);
            url = web(vod).getLastLoadedUrl();
            assertTrue(url, url.startsWith(base + new String[]{"sfanytime", "cmore", "cirkus"}[i] + "?rnd="));
            assertTrue(CookieManager.getInstance().getCookie(url).contains("usid="));
            String page = fetchPage(url);
            assertTrue(page.contains("<h1>" + titles[i] + "</h1>"));
            assertTrue(page.contains("Signed in as " + LoginTest.USER));
        }

        // The page asks for the device id (a repeat within two seconds is ignored, below).
        assertTrue(pageNavigates(vod, "booxtv://getDeviceID"));
        String deviceId = TelviNexUtil.getDrmPlayerId(vod.getApplicationContext());
        assertEquals("javascript:testDeviceid('" + deviceId + "')", web(vod).getLastLoadedUrl());

        // A programme link goes back to the page's getVodProgram, which hands the programme over.
        JSONObject program = pagePrograms(fetchPage(url)).getJSONObject(1);
        String stream = new URL(new URL(url), program.getString("url")).toString();
        assertTrue(pageNavigates(vod, stream));
        String getProgram = "javascript:getVodProgram(" + JSONObject.quote(stream).replace("%", "%25") + ")";
        assertEquals(getProgram, web(vod).getLastLoadedUrl());
        assertTrue(pageNavigates(vod, "booxtv://getDeviceID"));
        assertEquals(getProgram, web(vod).getLastLoadedUrl());
        Object bridge = web(vod).getJavascriptInterface("Android");
        bridge.getClass().getMethod("setVodProgram", String.class, String.class)
                .invoke(bridge, program.toString(), stream);
        Intent play = Harness.started(TelviNexPlayerActivity.class);
        assertEquals(stream, play.getStringExtra("video_url"));
        assertEquals(1, play.getIntExtra("media_type", 0));
        assertTrue(play.getBooleanExtra("is_drm", false));

        // The player's start and stop positions come back to the page.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        org.robolectric.android.controller.ActivityController<TelviNexPlayerActivity> player =
                Robolectric.buildActivity(TelviNexPlayerActivity.class, play).setup();
        Harness.idle();
        System.out.println("AFTER START " + web(vod).getLastLoadedUrl());
        player.pause().stop().destroy();
        System.out.println("AFTER STOP " + web(vod).getLastLoadedUrl());
    }
}
