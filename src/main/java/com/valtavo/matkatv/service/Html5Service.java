/*
 * Handles session-related calls through the web and HTTP services: logging out, syncing cookies
 * and registering the device for DRM. The DRM outcome is not returned; it goes out on the event
 * bus.
 */
package com.valtavo.matkatv.service;

import android.util.Log;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.service.network.HttpJSONListener;
import com.valtavo.matkatv.service.network.HttpService;
import com.valtavo.matkatv.service.network.QvikException;
import com.valtavo.matkatv.util.EventBus;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class Html5Service extends BaseService {

    private static final String LOG_TAG = "Html5Service";
    /**
     * Shared HttpService from getInstance, used only for cookie sync here.
     */
    private final HttpService httpService = HttpService.getInstance();

    public Html5Service(App app) {
        super(app);
    }

    public void clearUserCredentials() {
        app.webService.logout();
    }

    public void syncCookies() {
        httpService.syncCookies();
    }

    /**
     * Posts a form to the register path with the player id, the device UUID, and the username, or
     * "guest" when no username is stored. Success or failure is reported only through
     * DRM_REGISTER_SUCCESSFUL or DRM_REGISTER_FAIL.
     */
    public void drmAuthenticateChannel(String playerId) {
        final String registerUrl = createUrl(R.string.path_verimatrix_register, getServiceParam());
        final HttpPost httpPost = new HttpPost(registerUrl);

        List<NameValuePair> params = new ArrayList<>();
        // The playerId field is left out when null.
        if (playerId != null) {
            params.add(new BasicNameValuePair("playerId", playerId));
        }
        params.add(new BasicNameValuePair("deviceId", app.settings.getUuid()));
        params.add(new BasicNameValuePair("userEmail", app.settings.getUsername() != null ? app.settings.getUsername() : "guest"));

        try {
            // If encoding fails, the error is logged and the request is still sent without a body.
            httpPost.setEntity(new UrlEncodedFormEntity(params));
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "set entity failed for Post request" + e);

        }

        app.webService.requestUserJSON(httpPost, new HttpJSONListener() {
            @Override
            public void handleSuccessJsonResponse(JSONObject result) {
                eventBus.dispatchEvent(EventBus.DRM_REGISTER_SUCCESSFUL);
            }

            @Override
            public void handleErrorResponse(QvikException exception) {
                exception.printStackTrace();
                eventBus.dispatchEvent(EventBus.DRM_REGISTER_FAIL);
            }
        });

    }

}
