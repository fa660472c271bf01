/*
 * Hosts a video library web page in a WebView and bridges it to native screens and a DRM player.
 * onCreate configures the WebView and installs two clients. One intercepts custom-scheme and media
 * URLs. The other turns JavaScript alerts and confirms into native dialogs. A media link is passed
 * back to the page's getVodProgram script, which answers through the "Android" bridge's
 * setVodProgram; that parses the program JSON into selectedProgram and starts the player activity.
 * Positions reported through VodPositionLogging flow back to the page as logVodPlayback calls, and
 * resume and login events resync cookies through htmlService.
 */
package com.valtavo.matkatv.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.VodPositionLogging;
import com.valtavo.matkatv.data.Program;
import com.valtavo.matkatv.model.MediaType;
import com.valtavo.matkatv.util.ActivityUtils;
import com.valtavo.matkatv.util.EventBus;
import com.valtavo.matkatv.util.TelviNexUtil;
import com.valtavo.matkatv.widget.ProgressBar;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript has to stay enabled because every exchange with the page, in both directions, runs
 * through script URLs and the bridge object.
 */
@SuppressLint("SetJavaScriptEnabled")
public class VodActivity extends BaseActivity {

    private static final String LOG_TAG = VodActivity.class.getSimpleName();

    /**
     * Extra key under which onCreate reads the start page address; loadURL keeps it for later
     * refreshes.
     */
    public static final String INTENT_URL = "";
    /**
     * Extra key for the library id, which is appended to getSimpleName and to the player's
     * analytics string.
     */
    public static final String INTENT_LIBRARY_ID = "library_id";
    public static final String LIBRARY_ID_CMORE = "cmore";
    public static final String LIBRARY_ID_RENTAL = "rental";
    public static final String LIBRARY_ID_CIRKUS = "cirkus";
    public static final String LIBRARY_ID_VIASAT = "viasat";

    public static final String MENU_ID_LIBRARY = "library";

    /**
     * Address the page navigates to when it asks for a refresh; when online,
     * shouldOverrideUrlLoading loads loadURL instead, and onReceivedError does nothing for errors
     * on this page.
     */
    private static final String OFFLINE_URL = "cmoreoffline://refreshPage";

    static {
        // Runs once when the class is initialized, so the native DRM code is in place before any
        // instance asks for a player id.
        TelviNexUtil.loadDrmLibrary();
    }

    private WebView webView;
    private Button reloadPageButton;
    private ProgressBar progress;
    /**
     * Set by the bridge from the page's program JSON; the logging listener reads its duration to
     * reset positions near the end.
     */
    private Program selectedProgram = null;
    /**
     * Assigned only on a fresh start in onCreate; the offline refresh branch reloads this address.
     */
    private String loadURL = null;
    private String libraryId;
    /**
     * Makes the page-finished cookie sync run once, after the first completed load.
     */
    private boolean loadingFirstTime = true;

    /**
     * Time of the last accepted getDeviceID request, used for the two-second repeat filter.
     */
    private long lastPlayClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod);
        initializeDrawer();

        Intent intent = getIntent();
        libraryId = intent.getStringExtra(INTENT_LIBRARY_ID);

        // Registers the listener so that positions reported during playback are forwarded into the
        // page.
        VodPositionLogging.getInstance().setListener(loggingListener);

        progress = findViewById(R.id.progress_bar);
        webView = findViewById(R.id.webview);
        // Combines a throwaway WebView's default agent string and the device language through the
        // vod_user_agent format resource.
        String userAgent = getString(R.string.vod_user_agent, new WebView(this).getSettings().getUserAgentString(),
                Locale.getDefault().getLanguage());
        reloadPageButton = findViewById(R.id.reload_page_button);
        reloadPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the button and reloads, but shows the WebView again only when online;
                // otherwise it stays hidden, as onReceivedError left it.
                reloadPageButton.setVisibility(View.GONE);

                progress.show();
                webView.reload();

                if (ActivityUtils.isOnline(VodActivity.this)) {
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUserAgentString(userAgent);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Exposes WebAppInterface to page script under the name Android; its setVodProgram is how
        // the page answers getVodProgram.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");

        webView.setBackgroundColor(getResources().getColor(R.color.colorBlack));
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Shown before the first load; the chrome client dismisses it when progress reaches 100.
        progress.show();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                try {
                    // Errors on the offline page are ignored; other errors swap the WebView for
                    // the reload button only when the device is offline, and online errors leave
                    // the page as it is.
                    webView.stopLoading();

                    // A null current URL throws here and ends in the catch block below, which only
                    // logs.
                    if (webView.getUrl().equals(OFFLINE_URL)) {
                        return;
                    }

                    if (!ActivityUtils.isOnline(VodActivity.this)) {
                        Log.d(LOG_TAG, "loading offline url");
                        reloadPageButton.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "On web view error", e);
                }
            }

            public void onPageFinished(WebView view, String url) {
                // Later loads do not sync here; onResume and the login events in handleMessage
                // handle it after the first finish.
                if (loadingFirstTime) {
                    Log.d(LOG_TAG, "sync cookies on page finished");
                    htmlService.syncCookies();
                    loadingFirstTime = false;
                }
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(LOG_TAG, "url:" + url);
                if (url.contains("unsafe:")) {
                    url = url.replace("unsafe:", "");
                }
                // Branches match by substring and the first match wins; true stops the WebView
                // from navigating, and false lets it load the URL. Offline, the refresh URL is
                // left to load, and the resulting error is ignored by onReceivedError.
                if (url.contains(OFFLINE_URL)) {
                    Log.d(LOG_TAG, "lodURL %@" + loadURL);
                    if (!ActivityUtils.isOnline(VodActivity.this)) {
                        Log.d(LOG_TAG, "is not online returning");
                        return false;
                    }

                    Log.d(LOG_TAG, "refreshing page with online url");
                    // Reloads the original start address instead of the refresh URL.
                    view.loadUrl(loadURL);
                    return true;
                } else if (url.contains("booxtv://userAccount")) {
                    Intent intent = new Intent(VodActivity.this, UserActivity.class);
                    startActivity(intent);
                    return true;
                } else if (url.contains("booxtv://didLogin")) {
                    Log.d(LOG_TAG, "did login:" + url);
                    htmlService.syncCookies();
                    return true;
                } else if (url.contains("booxtv://didLogout")) {
                    Log.d(LOG_TAG, "did logout:" + url);
                    htmlService.clearUserCredentials();
                    return true;
                } else if (url.contains("booxtv://notLoggedIn")) {
                    Log.d(LOG_TAG, "not logged in:" + url);
                    htmlService.clearUserCredentials();
                    Intent intent = new Intent(VodActivity.this, WelcomeActivity.class);
                    startActivity(intent);
                    return true;
                } else if (url.contains("booxtv://sessionExpired")) {
                    Log.d(LOG_TAG, "session is expired:" + url);
                    htmlService.clearUserCredentials();
                    Intent intent = new Intent(VodActivity.this, WelcomeActivity.class);
                    startActivity(intent);
                    return true;
                } else if (url.contains("booxtv://getDeviceID")) {
                    // The lock is the WebViewClient instance. Requests within 2000 ms of the last
                    // accepted one are swallowed: accepted at 10000, one at 11500 gives 1500 <
                    // 2000 and is ignored, and one at 12000 is accepted.
                    synchronized (this) {
                        // Ignore repeated requests within two seconds
                        if (System.currentTimeMillis() - lastPlayClickTime < 2000) {
                            return true;
                        }
                        // Updated before the id lookup, so a request that yields no id still
                        // starts the two-second window.
                        lastPlayClickTime = System.currentTimeMillis();
                        String deviceId = TelviNexUtil.getDrmPlayerId(getApplicationContext());
                        // With no id, no script is sent and the page gets no answer.
                        if (deviceId != null) {
                            StringBuilder javascript = new StringBuilder();
                            javascript.append("javascript:testDeviceid('");
                            javascript.append(deviceId);
                            javascript.append("')");
                            String script = javascript.toString();
                            Log.d(LOG_TAG, "returned string:" + script);
                            webView.loadUrl(script);
                        }
                        return true;
                    }
                } else if (url.contains(".mp4") || url.contains(".m3u")
                        || url.contains(".m3u8") || url.contains("streamurl")) {
                    StringBuilder javascript = new StringBuilder();
                    javascript.append("javascript:getVodProgram(").append(toJavascriptUrlString(url)).append(")");
                    String script = javascript.toString();
                    Log.d(LOG_TAG, "returned string:" + script);
                    webView.loadUrl(script);
                    return true;
                }
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            // The bar reappears for any value below 100, but only if it is currently hidden.
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    VodActivity.this.progress.dismiss();
                } else if (progress < 100 && VodActivity.this.progress.getVisibility() == android.view.View.GONE) {
                    VodActivity.this.progress.show();
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Text before the first blank line becomes the title and the next part the body,
                // and any further parts are dropped: "Error\n\nTry again" gives title Error and
                // body Try again.
                String splitter = "\n\n";
                String[] messages = message.split(splitter);
                if (messages.length > 1) {
                    new AlertDialog.Builder(view.getContext())
                            .setTitle(messages[0])
                            .setMessage(messages[1])
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                } else {
                    new AlertDialog.Builder(view.getContext())
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
                // Confirmed right after the dialog is shown, so the page script continues without
                // waiting for OK.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                String title = getString(R.string.app_name);
                String splitter = "\n\n";
                String[] messages = message.split(splitter);
                if (messages.length > 1) {
                    title = messages[0];
                    message = messages[1];
                }
                new AlertDialog.Builder(view.getContext())
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }
        });

        // A restored instance skips this and relies on onRestoreInstanceState to bring back the
        // WebView's history.
        if (savedInstanceState == null || savedInstanceState.isEmpty()) {
            loadURL = getIntent().getStringExtra(INTENT_URL);
            Log.d(LOG_TAG, "loading url %@" + loadURL);
            webView.loadUrl(loadURL);
        }

        setupCastMiniController();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu to add items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chromecast_button, menu);
        setupCastButton(menu, R.id.chromecast_media_route);

        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Adds the WebView's history to the bundle, which makes it non-empty on recreation and
            // so skips the initial load in onCreate.
            webView.saveState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (webView != null) {
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "onResume()");
        // Sync cookies WebView <--> htmlService
        htmlService.syncCookies();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Failure and logout events only resync cookies. LOGIN_SUCCESS also calls the page's
        // didLogin, unless the progress bar shows that a load is running; in that case it returns
        // false, reporting the message as unhandled.
        switch (msg.what) {
            case EventBus.LOGIN_AUTH_FAIL:
            case EventBus.LOGIN_NETWORK_FAIL:
            case EventBus.LOGOUT_NETWORK_FAIL:
            case EventBus.LOGOUT_SUCCESS:
            case EventBus.LOGIN_TOO_MANY_SESSIONS:
                htmlService.syncCookies();
                return true;
            case EventBus.LOGIN_SUCCESS:
                // Sync cookies WebView <--> htmlService
                htmlService.syncCookies();

                if (progress.getVisibility() == View.VISIBLE) {
                    Log.d(LOG_TAG, "did login fired but returning because page is being loaded");
                    return false;
                }
                Log.d(LOG_TAG, "did login event fired");
                StringBuilder javascript = new StringBuilder();
                javascript.append("javascript:didLogin()");
                String script = javascript.toString();
                Log.d(LOG_TAG, "returned string:" + script);
                webView.loadUrl(script);

                return true;
            default:
                return super.handleMessage(msg);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // new URL throws MalformedURLException for a null or malformed address; url then stays
        // null, and only the reload-button and history checks apply.
        URL url = null;
        try {
            url = new URL(webView.getUrl());

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Back closes the screen outright when the offline reload button is showing or the page
        // fragment is "/cmoreplay"; otherwise it steps back through WebView history while
        // possible.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && ((reloadPageButton.getVisibility() == View.VISIBLE)
                        || (url != null && "/cmoreplay".equals(url.getRef())))) {
            finish();
            return false;
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected String getSimpleName() {
        // Appends the library id, for example "VodActivityrental"; without the extra it yields
        // "VodActivitynull".
        return getClass().getSimpleName() + libraryId;
    }

    /**
     * Every launch is marked as DRM and as a VOD media type; the analytics string is "libraryId -
     * title".
     */
    private void startPlayer(String url, long playhead, String title) {
        Intent intent = new Intent(VodActivity.this, TelviNexPlayerActivity.class);
        intent.putExtra("video_url", url);
        intent.putExtra("playbackDuration", playhead);
        intent.putExtra("media_type", MediaType.MEDIA_TYPE_VOD);
        intent.putExtra("title", title);
        intent.putExtra("is_drm", true);
        intent.putExtra("analytics_info", libraryId + " - " + title);

        startActivity(intent);
    }

    public class WebAppInterface {
        final Context context;

        WebAppInterface(Context con) {
            context = con;
        }

        @JavascriptInterface
        public void setVodProgram(String vodProgram, String url) {
            Log.d(LOG_TAG, "returned vodProgram:" + vodProgram);
            VodActivity.this.selectedProgram = getProgramFromString(vodProgram);
            VodActivity.this.startPlayer(url, VodActivity.this.selectedProgram.getPlayheadPosition(), VodActivity.this.selectedProgram.getTitle());
        }
    }

    private final VodPositionLogging.OnCustomStateListener loggingListener = new VodPositionLogging.OnCustomStateListener() {
        @Override
        public void logPlayback(long playbackDuration, VodPositionLogging.Scenario scenario) {
            long position = playbackDuration;
            // A position within the last 10 units of the program duration is reported as 0: with
            // duration 3600, 3595 ≥ 3590 gives 0 and 3500 stays 3500.
            if (selectedProgram != null && position >= selectedProgram.getDuration() - 10) {
                position = 0;
            }
            // Any scenario other than STOP is reported as "start".
            String state = scenario == VodPositionLogging.Scenario.STOP ? "stop" : "start";
            StringBuilder sbJavascript = new StringBuilder();
            sbJavascript.append("javascript:logVodPlayback('" + position + "','" + state + "')");
            String strJavascript = sbJavascript.toString();
            Log.d(LOG_TAG, "returned string:" + strJavascript);
            webView.loadUrl(strJavascript);
        }
    };

    private static String toJavascriptUrlString(String value) {
        // quote yields a JSON string literal that is also valid JavaScript. Each % becomes %25
        // because WebView percent-decodes javascript: URLs before running them, so a%41 is sent as
        // a%2541 and reaches the page as a%41.
        return JSONObject.quote(value).replace("%", "%25");
    }

    /**
     * Fields are set in order, so a missing or mistyped key stops parsing at that field and
     * returns what was set so far. For example, with no "duration" key, uid and title are set
     * while duration and playhead keep their defaults.
     */
    private static Program getProgramFromString(String vodProgramString) {
        Program program = new Program();
        try {
            JSONObject json = new JSONObject(vodProgramString);
            program = new Program();
            program.setUid(json.getString("id"));
            program.setTitle(json.getString("title"));
            program.setDuration(json.getInt("duration"));
            program.setPlayheadPosition(json.getInt("playbackDuration"));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Failed to parse program", e);
        }
        return program;
    }
}
