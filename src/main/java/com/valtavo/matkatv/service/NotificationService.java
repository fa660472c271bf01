/*
 * Loads notifications from a fixed https host and keeps those newer than the stored notification
 * update time, announcing the outcome on the EventBus. loadNotifications builds the URL from
 * getServiceParam plus version, platform and language parameters. NotificationParser replaces the
 * list when the reply arrives, and getNotifications returns whatever list the last reply left.
 */
package com.valtavo.matkatv.service;

import android.util.Log;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.service.model.Notification;
import com.valtavo.matkatv.service.model.response.NotificationResponse;
import com.valtavo.matkatv.service.network.HttpJSONListener;
import com.valtavo.matkatv.service.network.QvikException;
import com.valtavo.matkatv.util.EventBus;
import com.valtavo.matkatv.util.ServerHost;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URIBuilder;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class NotificationService extends BaseService {
    private static final String LOG_TAG = "NotificationService";

    /**
     * Immutable and empty before any reply and after an error; after a success it is a new mutable
     * list.
     */
    private List<Notification> notifications = Collections.emptyList();

    public NotificationService(App app) {
        super(app);
    }

    public void loadNotifications() {
        URIBuilder builder = new URIBuilder();
        // A port of -1 leaves the port out of the URL, so the scheme's default is used.
        builder.setScheme("https")
                .setHost("tv.example")
                .setPort(-1)
                .setPath(app.getString(R.string.path_notifications));

        List<NameValuePair> params = getServiceParam();
        params.add(new BasicNameValuePair("ver", "2.7.13"));
        params.add(new BasicNameValuePair("platform", "android"));
        // Only a Finnish device language gives fi-FI; every other language falls back to en-US.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("fi")) {
            params.add(new BasicNameValuePair("lang", "fi-FI"));
        } else {
            params.add(new BasicNameValuePair("lang", "en-US"));
        }

        for (NameValuePair pair : params) {
            builder.addParameter(pair.getName(), pair.getValue());
        }

        String url = ServerHost.url(builder.toString());
        app.webService.requestUserJSON(new HttpGet(url), new NotificationParser());
    }

    public List<Notification> getNotifications() {
        return notifications;
    }

    private class NotificationParser implements HttpJSONListener {
        @Override
        public void handleSuccessJsonResponse(JSONObject json) {
            // The list is replaced, not cleared, so a list a caller got earlier keeps its old
            // contents.
            notifications = new ArrayList<>();

            Gson gson = new Gson();
            NotificationResponse response = gson.fromJson(json.toString(), NotificationResponse.class);

            long lastUpdated = app.settings.getNotificationLastUpdateAt();

            if (response != null && response.notifications != null) {
                for (Notification notification : response.notifications) {
                    // Keeps only items strictly newer than the stored time. For example, with 1000
                    // stored, items at 500, 1000 and 1500 leave just 1500; the kept items are then
                    // reversed from the server's order.
                    if (notification.getTime().getTime() > lastUpdated) {
                        notifications.add(notification);
                    }
                }
            }

            Collections.reverse(notifications);
            eventBus.dispatchEvent(EventBus.GET_NOTIFICATIONS_SUCCESS);
        }

        @Override
        public void handleErrorResponse(QvikException e) {
            Log.e(LOG_TAG, "Failed to load notifications ", e);
            // The list is reset on failure, so callers never see entries from an earlier
            // successful load after an error.
            notifications = Collections.emptyList();
            eventBus.dispatchEvent(EventBus.GET_NOTIFICATIONS_FAILED);
        }
    }
}
