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
    }
}
