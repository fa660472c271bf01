/*
 * Runs HTTP requests through one shared Apache HttpClient and copies selected session cookies into
 * the WebView cookie manager. Callers take the singleton from getInstance and must call init
 * before any request or cookie sync, because init builds the client, the credentials provider and
 * the webkit cookie objects. requestJSON and executeRequest queue work on the RxJava io scheduler
 * and return at once; both end in the synchronized exec, so this instance runs one request at a
 * time.
 */
package com.valtavo.matkatv.service.network;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.Settings;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.ParseException;
import cz.msebera.android.httpclient.auth.AuthScope;
import cz.msebera.android.httpclient.auth.UsernamePasswordCredentials;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.CredentialsProvider;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.client.protocol.ClientContext;
import cz.msebera.android.httpclient.conn.HttpHostConnectException;
import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.impl.auth.BasicScheme;
import cz.msebera.android.httpclient.impl.client.BasicCookieStore;
import cz.msebera.android.httpclient.impl.client.BasicCredentialsProvider;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.util.EntityUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpService {
    private static final String LOG_TAG = HttpService.class.getSimpleName();
    /**
     * Sent as User-Agent by exec here and by RetrofitInterceptor, so both HTTP stacks identify the
     * same way.
     */
    public static final String USER_AGENT = "BM-NATIVE-APP";

    /**
     * Passed to every client.execute call; it carries the cookie store attribute and is replaced,
     * not cleared, by resetContext.
     */
    private BasicHttpContext httpContext = new BasicHttpContext();

    private CredentialsProvider credentialsProvider;
    private HttpClient httpClient;
    private CookieManager cookieManager;
    private CookieSyncManager cookieSync;
    /**
     * One store is both the client default and the context attribute, so cookies from any response
     * are seen by later requests and by syncCookies.
     */
    private final BasicCookieStore cookieStore = new CookieStore();

    /**
     * Assigned in init; syncCookies reads the login state and username from it.
     */
    public Settings settings;

    /**
     * Set to "https" in init and used as the scheme of the URLs that syncCookies writes cookies
     * under.
     */
    private String scheme;

    private static HttpService instance;

    /**
     * The first call creates the instance and puts the cookie store into its context; later calls
     * only log an error if init has not built the client yet, and still return the instance.
     */
    public static HttpService getInstance() {
        if (instance == null) {
            instance = new HttpService();
            instance.httpContext.setAttribute(ClientContext.COOKIE_STORE, instance.cookieStore);
        } else {
            if (instance.httpClient == null) {
                Log.e(LOG_TAG, "Class not initialized");
            }
        }
        return instance;
    }

    private HttpService() {

    }

    /**
     * Each call builds a new client and a new empty credentials provider, so credentials stored
     * from earlier URIs are dropped. The webkit setup runs only while cookieSync is null; if
     * creating the sync manager throws, the error is logged, the client is still assigned and the
     * setup is tried again on the next init.
     */
    public void init(App app) {
        credentialsProvider = new BasicCredentialsProvider();
        final HttpClient client = HttpClients.custom()
                .setDefaultCookieStore(cookieStore)
                .setDefaultCredentialsProvider(credentialsProvider).build();

        scheme = "https";

        this.settings = app.settings;

        if (cookieSync == null) {
            // Initialize the sync manager and cookie manager used to store webkit cookies
            try {
                cookieSync = CookieSyncManager.createInstance(app);
                cookieManager = CookieManager.getInstance();
                // Expired cookies are removed from both the webkit and the client store before
                // syncing starts.
                cookieManager.removeExpiredCookie();
                cookieStore.clearExpired(new Date());
                cookieSync.startSync();
                cookieManager.setAcceptCookie(true);
            } catch (final AndroidRuntimeException ex) {
                Log.e(LOG_TAG, "error initializing cookies manager/sync ", ex);
            }
        }
        httpClient = client;
    }

    public HttpClient getClient() {
        return httpClient;
    }

    public CredentialsProvider getClientCredentialsProvider() {
        return credentialsProvider;
    }

    /**
     * Returns the live store, so cookies added through it are sent by later requests.
     */
    public cz.msebera.android.httpclient.client.CookieStore getCookieStore() {
        return cookieStore;
    }

    /**
     * Returns at once and calls the listener on an io thread. CommunicationException and its
     * subclasses go to handleErrorResponse; any other exception, including one thrown by the
     * listener, reaches onError and is only logged.
     */
    public void requestJSON(final HttpRequestBase request, final HttpJSONListener httpJsonListener) {

        Completable.fromAction(() -> {
            try {
                final JSONObject json = execJSON(request);
                httpJsonListener.handleSuccessJsonResponse(json);
            } catch (QvikException.CommunicationException ex) {
                httpJsonListener.handleErrorResponse(ex);
            }

        }).subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // This space is left intentionally blank
            }

            @Override
            public void onComplete() {
                // This space is left intentionally blank
            }

            @Override
            public void onError(@NonNull Throwable e) {
                Log.e(LOG_TAG, "Failed to delete recordings", e);
            }
        });
    }

    public void executeRequest(final HttpRequestBase request, final HttpResponseListener httpResponseListener) {
        executeRequest(httpClient, request, httpResponseListener);
    }

    /**
     * The request still goes through the shared context and the synchronized exec. The entity is
     * consumed after handleSuccessResponse returns, so the listener must read the body before
     * returning; it gets null when the request has no URI.
     */
    public void executeRequest(final HttpClient client,
                                        final HttpRequestBase request,
                                        final HttpResponseListener httpResponseListener) {

        Completable.fromAction(() -> {
            HttpResponse response = null;
            try {
                response = exec(client, request);
                httpResponseListener.handleSuccessResponse(response);
            } catch (QvikException.CommunicationException ex) {
                httpResponseListener.handleErrorResponse(ex);
            } finally {
                if (response != null) {
                    EntityUtils.consume(response.getEntity());
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // This space is left intentionally blank
                    }

                    @Override
                    public void onComplete() {
                        // This space is left intentionally blank
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Log.e(LOG_TAG, "Failed to execute request", e);
                    }
                });
    }

    /**
     * Parses the whole body as one JSON object. A non-200 answer passes through as
     * ErrorStatusException from exec, since no catch clause matches it; unreadable text or invalid
     * JSON becomes QvikException.ParseException.
     */
    private JSONObject execJSON(final HttpRequestBase request) throws QvikException.CommunicationException {
        HttpResponse response = null;
        HttpEntity entity = null;
        try {
            response = exec(httpClient, request);
            if (response != null) {
                entity = response.getEntity();
            }
            // UTF-8 is used only when the response declares no charset.
            final String content = EntityUtils.toString(entity, "UTF-8");
            return new JSONObject(content);
        } catch (ParseException ex) {
            throw new QvikException.ParseException(ex);
        } catch (IOException ex) {
            throw new QvikException.CommunicationException("Server did not respond with valid HTTP response", ex);
        } catch (JSONException ex) {
            throw new QvikException.ParseException("Could not parse JSON", ex);
        } finally {
            // Consuming the entity releases the connection; if that fails, its exception replaces
            // the result or the earlier exception.
            if (response != null && response.getEntity() != null) {
                try {
                    response.getEntity().consumeContent();
                } catch (IOException e) {
                    throw new QvikException.CommunicationException(
                            "Could not consume content from response entity", e);
                }
            }
        }
    }

    /**
     * Returns null only when the request URI is null or empty, and maps the checked failures to
     * CommunicationException subclasses.
     */
    private synchronized HttpResponse exec(final HttpClient client, final HttpRequestBase request)
            throws QvikException.CommunicationException {
        try {
            // Null when the webkit cookie setup failed in init; requests still go out.
            if (cookieSync != null) {
                cookieSync.sync();
            }
            HttpResponse response;
            // addHeader appends, so executing the same request object twice sends the header
            // twice.
            request.addHeader("User-Agent", HttpService.USER_AGENT);

            if (request.getURI() != null && !request.getURI().toString().isEmpty()) {
                // User info such as "name:secret" is split at the first colon into user and
                // password. It stays in the provider for later requests that have no user info,
                // but only for the Basic scheme of this request's host and port.
                final String userInfo = request.getURI().toURL().getUserInfo();
                if (userInfo != null && !userInfo.equals("")) {
                    // A URI without an explicit port gives -1, which AuthScope reads as any port
                    // of that host.
                    credentialsProvider.setCredentials(new AuthScope(request.getURI().getHost(),
                            request.getURI().getPort(), AuthScope.ANY_REALM, (new BasicScheme()).getSchemeName()),
                            new UsernamePasswordCredentials(userInfo));
                }
                response = client.execute(request, httpContext);

                final int statusCode = response.getStatusLine().getStatusCode();
                // Only 200 counts as success; 201 or 204, for example, also raise
                // ErrorStatusException with status, headers and body.
                if (statusCode != HttpStatus.SC_OK) {
                    // Host and path only, so credentials in the URI are not logged
                    Log.w(LOG_TAG, "Error while making request, statusCode: " + statusCode
                            + " for URI " + request.getURI().getHost() + request.getURI().getRawPath());
                    // Reading the body here consumes the entity before the exception is thrown. An
                    // answer without a body, such as 204, gives an empty one.
                    final String body = response.getEntity() != null ? EntityUtils.toString(response.getEntity()) : "";
                    throw new QvikException.ErrorStatusException("Request returned status code: " + statusCode,
                            statusCode, response.getAllHeaders(), body);
                }
                return response;
            }
        } catch (MalformedURLException ex) {
            // Thrown by toURL before anything is sent.
            throw new QvikException.RequestException("Could not create URL from request", ex);
        } catch (ClientProtocolException ex) {
            throw new QvikException.CommunicationException("Protocol exception", ex);
        } catch (HttpHostConnectException ex) {
            // These IOException subclasses are caught before the general IOException so they keep
            // their own messages.
            throw new QvikException.CommunicationException("Could not connect to host", ex);
        } catch(UnknownHostException ex){
            throw new QvikException.CommunicationException("Unknown host", ex);
        } catch (IOException ex) {
            throw new QvikException.CommunicationException("Server did not respond with valid HTTP response", ex);
        }
        return null;
    }

    /**
     * Sent with later requests whose domain and path match the cookie.
     */
    public void addToCookieStore(final Cookie cookie) {
        cookieStore.addCookie(cookie);
    }

    /**
     * A fresh context drops whatever the client stored in the old one, while the same cookie store
     * is reattached so cookies survive.
     */
    public void resetContext() {
        this.httpContext = new BasicHttpContext();
        this.httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
    }

    /**
     * Copies only the usid and ssid cookies, each as a string of name, value, path and, when
     * present, expiry, under a URL made of the https scheme and the cookie's domain. For a
     * logged-in user a username cookie is written beside usid with the same URL, path and expiry.
     */
    public void syncCookies() {
        // Expired cookies are removed first so they are not copied.
        instance.cookieStore.clearExpired(new Date());

        final List<Cookie> cookies = instance.cookieStore.getCookies();
        if (cookies != null && !cookies.isEmpty()) {
            for (final Cookie cookie : cookies) {
                if (!cookie.getName().equals("usid")
                        && !cookie.getName().equals("ssid")) {
                    continue;
                }

                final StringBuilder cookieString = new StringBuilder().append(cookie.getName())
                        .append("=").append(cookie.getValue()).append("; Path=")
                        .append(cookie.getPath());

                String cookieExpires = null;
                if (cookie.getExpiryDate() != null) {
                    // The US locale keeps day and month names in English whatever the device
                    // language.
                    final SimpleDateFormat sdf = new SimpleDateFormat(
                            "EEE, dd-MMM-yyyy HH:mm:ss z", Locale.US);
                    cookieExpires = sdf.format(cookie.getExpiryDate());
                    cookieString.append("; Expires=").append(cookieExpires);
                }

                final Uri.Builder ub = new Uri.Builder();
                ub.scheme(scheme);
                ub.authority(cookie.getDomain());
                final String url = ub.build().toString();

                cookieManager.setCookie(url, cookieString.toString());

                if (cookie.getName().equals("usid") && settings.isUserLoggedIn()) {
                    final StringBuilder usernameCookie = new StringBuilder().append("username=")
                            .append(settings.getUsername()).append("; Path=").append(cookie.getPath())
                            .append("; Expires=").append(cookieExpires);
                    cookieManager.setCookie(url, usernameCookie.toString());
                }
            }
            // Synced once after the loop, and only when the store held at least one cookie.
            cookieSync.sync();
        }
    }

    /**
     * Overwrites username and usid with empty values and a past expiry, then removeExpiredCookie
     * deletes them; ssid stays in webkit and the client store is untouched.
     */
    public void clearUserCookies() {
        Log.d(LOG_TAG, "Clearing user specific cookies");
        cookieManager.setCookie("tv.service.example", "username=;expires=Mon, 01 Jan 2000 10:00:00 UTC;");
        cookieManager.setCookie("tv.service.example", "usid=;expires=Mon, 01 Jan 2000 10:00:00 UTC;");
        cookieManager.removeExpiredCookie();
    }

}
