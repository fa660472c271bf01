/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (not to be had here): a push message made
 * from the extras of the delivering Intent. Keys starting with "gcm.notification." form the
 * notification part; every other string extra is a data entry.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        boolean hasNotification = false;
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (!(value instanceof String)) {
                continue;
            }
            if (key.startsWith(NOTIFICATION_PREFIX)) {
                hasNotification = true;
            } else {
                data.put(key, (String) value);
            }
        }
        notification = hasNotification ? new Notification(bundle.getString(NOTIFICATION_PREFIX + "body")) : null;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** The notification part, or null when the message carries none. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
