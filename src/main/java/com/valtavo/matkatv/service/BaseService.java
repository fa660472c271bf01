package com.valtavo.matkatv.service;

import android.util.Log;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.util.EventBus;
import com.valtavo.matkatv.util.ServerHost;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.utils.URIBuilder;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the services that talk to the operator's backend over HttpService: the app, the event
 * bus, the common request parameters and the URLs of the backend's paths.
 */
public abstract class BaseService {

    private static final String LOG_TAG = BaseService.class.getSimpleName();
    /** The backend's base; the R.string.path_* values and the Hybris paths are relative to it. */
    static final String BASE_URL = "https://api.example/api/";
    static final String SERVICE = "dnaclient";

    protected App app;
    protected EventBus eventBus = EventBus.getInstance();

    public BaseService(App app) {
        this.app = app;
    }

    /** A new list holding the service parameter, for the caller to add to. */
    protected List<NameValuePair> getServiceParam() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("service", SERVICE));
        return params;
    }

    /** The parameters every account form carries. */
    protected List<NameValuePair> getDefaultParams() {
        return getServiceParam();
    }

    protected String createUrl(int pathResId) {
        return createUrl(app.getString(pathResId), null);
    }

    protected String createUrl(int pathResId, List<NameValuePair> query) {
        return createUrl(app.getString(pathResId), query);
    }

    /**
     * The backend URL of a relative path with the query added. "_user_" in the path becomes the
     * logged-in user's name.
     */
    protected String createUrl(String path, List<NameValuePair> query) {
        String username = app.settings.getUsername();
        if (username != null) {
            path = path.replace("_user_", username);
        }
        try {
            URIBuilder builder = new URIBuilder(ServerHost.url(BASE_URL) + path);
            if (query != null) {
                builder.addParameters(query);
            }
            return builder.build().toString();
        } catch (URISyntaxException e) {
            Log.e(LOG_TAG, "Bad path " + path, e);
            return null;
        }
    }
}
