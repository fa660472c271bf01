package com.valtavo.matkatv.service;

import android.util.Log;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.service.network.HttpJSONListener;
import com.valtavo.matkatv.service.network.HttpResponseListener;
import com.valtavo.matkatv.service.network.HttpService;
import com.valtavo.matkatv.service.network.QvikException;
import com.valtavo.matkatv.util.EventBus;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.client.utils.URIBuilder;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.List;

/**
 * The session with the operator's backend over HttpService. User requests carry the user's
 * credentials as the URI's user info (HttpService answers the server's Basic challenge with them)
 * besides the session cookie that logging in sets; service requests carry neither. Callbacks run
 * on an I/O thread.
 */
public class WebService extends BaseService {

    private static final String LOG_TAG = WebService.class.getSimpleName();
    private static final String PATH_LOGIN = "user/login";
    private static final String PATH_LOGOUT = "user/_user_/logout";
    /** The answer to a login when the account has as many sessions as it may. */
    private static final int STATUS_TOO_MANY_SESSIONS = 429;

    private final HttpService httpService = HttpService.getInstance();
    /** Shares the cookie store and credentials, but hands a redirect back to the caller. */
    private final HttpClient nonRedirectClient;
    private String username;
    private String password;

    public WebService(App app) {
        super(app);
        nonRedirectClient = HttpClients.custom()
                .setDefaultCookieStore(httpService.getCookieStore())
                .setDefaultCredentialsProvider(httpService.getClientCredentialsProvider())
                .disableRedirectHandling()
                .build();
        if (app.settings.isUserLoggedIn()) {
            username = app.settings.getUsername();
            password = EncryptionService.decrypt(app.settings.getPassword());
        }
    }

    public synchronized void setUserCredentials(String email, String password) {
        this.username = email;
        this.password = password;
    }

    /**
     * Sends 100 when the server accepts the login (and then asks for the licence status), 101 when
     * it refuses it, 127 when the account has too many sessions and 102 when the server can't be
     * reached.
     */
    public void login(final String email, final String password) {
        httpService.executeRequest(loginRequest(email, password), new HttpResponseListener() {
            @Override
            public void handleSuccessResponse(HttpResponse response) {
                setUserCredentials(email, password);
                app.settings.setUsername(email);
                app.settings.setPassword(EncryptionService.encrypt(password));
                // The channel list holds the user's authorisations and favourites: fetch it again.
                app.settings.setChannelLastUpdateAt(0);
                eventBus.dispatchEvent(EventBus.LOGIN_SUCCESS);
                app.registrationService.loadLicenseStatus();
            }

            @Override
            public void handleErrorResponse(QvikException e) {
                Log.e(LOG_TAG, "Login failed", e);
                if (e instanceof QvikException.ErrorStatusException) {
                    int status = ((QvikException.ErrorStatusException) e).status;
                    eventBus.dispatchEvent(status == STATUS_TOO_MANY_SESSIONS ? EventBus.LOGIN_TOO_MANY_SESSIONS : EventBus.LOGIN_AUTH_FAIL);
                } else {
                    eventBus.dispatchEvent(EventBus.LOGIN_NETWORK_FAIL);
                }
            }
        });
    }

    /**
     * Logs the saved user in again for a new server session, with the events of a login, so that
     * what follows a login (licences, cookies, push registration) follows this one too.
     */
    public void relogin() {
        String email;
        String pw;
        synchronized (this) {
            email = username;
            pw = password;
        }
        if (email == null || pw == null || !app.settings.isUserLoggedIn()) {
            return;
        }
        login(email, pw);
    }

    /**
     * Ends the session and forgets the password (the user name stays for the next login). Sends
     * 104, or 103 when the server can't be reached; the user then stays logged in.
     */
    public void logout() {
        HttpPost post = new HttpPost(createUrl(PATH_LOGOUT, null));
        setForm(post, getServiceParam());
        executeUserRequest(post, new HttpResponseListener() {
            @Override
            public void handleSuccessResponse(HttpResponse response) {
                loggedOut();
            }

            @Override
            public void handleErrorResponse(QvikException e) {
                Log.e(LOG_TAG, "Logout failed", e);
                if (e instanceof QvikException.ErrorStatusException) {
                    // The server no longer knows the session.
                    loggedOut();
                } else {
                    eventBus.dispatchEvent(EventBus.LOGOUT_NETWORK_FAIL);
                }
            }
        });
    }

    private void loggedOut() {
        setUserCredentials(null, null);
        httpService.getClientCredentialsProvider().clear();
        app.settings.setPassword(null);
        try {
            httpService.clearUserCookies();
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "Failed to clear web cookies", e);
        }
        eventBus.dispatchEvent(EventBus.LOGOUT_SUCCESS);
    }

    public void requestUserJSON(HttpRequestBase request, HttpJSONListener listener) {
        httpService.requestJSON(withUser(request), listener);
    }

    public void requestServiceJSON(HttpRequestBase request, HttpJSONListener listener) {
        httpService.requestJSON(request, listener);
    }

    public void executeServiceRequest(HttpRequestBase request, HttpResponseListener listener) {
        httpService.executeRequest(request, listener);
    }

    public void executeUserRequest(HttpRequestBase request, HttpResponseListener listener) {
        httpService.executeRequest(withUser(request), listener);
    }

    /** A redirect answer reaches the listener as an ErrorStatusException with its headers. */
    public void executeUserRequestNonRedirect(HttpRequestBase request, HttpResponseListener listener) {
        httpService.executeRequest(nonRedirectClient, withUser(request), listener);
    }

    private HttpPost loginRequest(String email, String password) {
        HttpPost post = new HttpPost(createUrl(PATH_LOGIN, null));
        List<NameValuePair> params = getServiceParam();
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("password", password));
        setForm(post, params);
        return post;
    }

    private void setForm(HttpPost post, List<NameValuePair> params) {
        try {
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "Cannot encode form", e);
        }
    }

    /** The request with the user's credentials as its URI's user info, when a user is known. */
    private HttpRequestBase withUser(HttpRequestBase request) {
        String email;
        String pw;
        synchronized (this) {
            email = username;
            pw = password;
        }
        if (email != null && pw != null && request.getURI() != null) {
            try {
                request.setURI(new URIBuilder(request.getURI()).setUserInfo(email, pw).build());
            } catch (URISyntaxException e) {
                Log.e(LOG_TAG, "Cannot add the user to " + request.getURI().getHost(), e);
            }
        }
        return request;
    }
}
