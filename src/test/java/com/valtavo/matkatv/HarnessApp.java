package com.valtavo.matkatv;

import android.provider.Settings;

import com.valtavo.matkatv.service.network.HttpService;

/**
 * The application of every Robolectric test (see Harness): the app's own App, started the way a
 * device starts it, against the stand-in server.
 */
public class HarnessApp extends App {

    @Override
    public void onCreate() {
        Harness.start();
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, Harness.ANDROID_ID);
        HttpService.getInstance().getCookieStore().clear();
        super.onCreate();
        // The operator's messages show as dialogs at each start until acknowledged (issue 14). Tests
        // start with them acknowledged, so they don't stack over the dialogs a test looks at;
        // NotificationTest starts from a device that has seen none.
        settings.setNotificationLastUpdateAt(Long.MAX_VALUE / 2);
    }
}
