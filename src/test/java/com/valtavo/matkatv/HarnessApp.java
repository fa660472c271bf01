package com.valtavo.matkatv;

import android.provider.Settings;

import com.valtavo.matkatv.service.network.HttpService;
import com.valtavo.matkatv.util.EventBus;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.List;

/**
 * The application of every Robolectric test (see Harness): the app's own App, started the way a
 * device starts it, against the stand-in server.
 */
public class HarnessApp extends App implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        Harness.start();
        Harness.countRxTasks();
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, Harness.ANDROID_ID);
        // A new process starts with an empty event bus: earlier tests' activities, never destroyed,
        // and their services would still get (and act on) this test's events.
        ReflectionHelpers.<List<?>>getField(EventBus.getInstance(), "handlers").clear();
        super.onCreate();
        // ...and with no cookies (HttpService is a process-wide singleton; cleared once it is set up).
        HttpService.getInstance().getCookieStore().clear();
        // The operator's messages show as dialogs at each start until acknowledged (issue 14). Tests
        // start with them acknowledged, so they don't stack over the dialogs a test looks at;
        // NotificationTest starts from a device that has seen none.
        settings.setNotificationLastUpdateAt(Long.MAX_VALUE / 2);
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /** The test's requests still under way end here, so that their answers reach no later test. */
    @Override
    public void afterTest(Method method) {
        Harness.drain();
    }
}
