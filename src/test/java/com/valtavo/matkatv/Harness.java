package com.valtavo.matkatv;

import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtavo.matkatv.util.ServerHost;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The test harness: every Robolectric test in this tree runs against the stand-in server.
 *
 * How it works: src/test/resources/robolectric.properties names HarnessApp as the application, so
 * before the app's own App.onCreate runs, HarnessApp starts the stand-in server (once per JVM),
 * points the system property matkatv.server (ServerHost) at it, gives the device an ANDROID_ID
 * (EncryptionService needs 16 hex digits) and empties the event bus and the HTTP cookie store left
 * by an earlier test. Every host the app names then goes to the stand-in. After each test, HarnessApp
 * waits until the requests that the test started have been answered and handled (drain); an @After
 * that resets the stand-in's state drains first, so that no late request undoes the reset.
 *
 * Use in a test:
 *   Harness.server()                        the stand-in (accounts, licensedUsers, sessions, ...)
 *   Harness.app()                           the App under test
 *   Harness.waitFor(() -> condition)        idles the main looper until the condition holds (the
 *                                           app's HTTP callbacks run on Rx io threads and post back
 *                                           to the main thread); fails after 60 s
 *   Harness.idle()                          runs what is queued on the main looper now
 *   Harness.messageDialog()                 the latest dialog, once it shows a message
 *   Harness.tap(view)                       a finger's tap on the view, as the touch screen sends it
 *   Harness.started(SomeActivity.class)     the latest intent that started that activity (Robolectric
 *                                           records started activities in one queue; this drains it)
 *   Harness.screenText(view)                the texts a user sees under the view, one per line
 *                                           (toolbar titles, texts, the drawer's visible items)
 * The stand-in's state lives for the whole JVM: a test that changes an account should use its own.
 * Add -Dharness.log=true to the mvn command to see the app's log (android.util.Log) on stdout.
 */
public final class Harness {

    /** The ANDROID_ID the harness gives the device. */
    public static final String ANDROID_ID = "3f2a9c41d07e5b68";
    private static final long TIMEOUT_MS = 60_000;
    private static StandInServer server;
    /** Rx tasks (the app's requests and their handling) running now, counted by the schedule handler. */
    private static final java.util.concurrent.atomic.AtomicInteger running = new java.util.concurrent.atomic.AtomicInteger();

    private Harness() {
    }

    /** Starts the stand-in once and points the app's hosts at it. */
    static synchronized StandInServer start() {
        if (server == null) {
            try {
                server = StandInServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException("Stand-in server did not start", e);
            }
        }
        System.setProperty(ServerHost.PROPERTY, server.baseUrl());
        if (Boolean.getBoolean("harness.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        return server;
    }

    /** Counts the Rx tasks while they run; set again at each start, as a test may reset the plugins. */
    static void countRxTasks() {
        io.reactivex.plugins.RxJavaPlugins.setScheduleHandler(task -> () -> {
            running.incrementAndGet();
            try {
                task.run();
            } finally {
                running.decrementAndGet();
            }
        });
    }

    /**
     * Lets the work a test left under way end within it: no Rx task runs and the main looper has run
     * what they posted, at three checks in a row (one task hands on to the next). Else a late answer
     * would reach the next test's app through the shared cookie store, event bus and main looper.
     */
    static void drain() {
        int[] quietChecks = {0};
        waitFor(() -> {
            boolean quiet = running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
            quietChecks[0] = quiet ? quietChecks[0] + 1 : 0;
            return quietChecks[0] >= 3;
        });
    }

    public static StandInServer server() {
        return start();
    }

    public static App app() {
        return (App) org.robolectric.RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; fails the test after 60 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Condition not met within " + TIMEOUT_MS + " ms");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /** The latest dialog once it shows a message: a spinner, shown before it, is an alert dialog without one. */
    public static android.app.Dialog messageDialog() {
        waitFor(() -> {
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
            return message != null && message.length() > 0;
        });
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** A finger's tap on the middle of the view: down and up there, dispatched from its window. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The last started intent for the activity class among those started so far, or null. */
    public static android.content.Intent started(Class<?> activity) {
        android.content.Intent found = null;
        android.content.Intent next;
        while ((next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                found = next;
            }
        }
        return found;
    }

    /** What a user sees under the view: visible texts, toolbar titles, the drawer's visible items. */
    public static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Toolbar && ((Toolbar) view).getTitle() != null) {
            out.append("[title] ").append(((Toolbar) view).getTitle()).append('\n');
        }
        if (view instanceof NavigationView) {
            Menu menu = ((NavigationView) view).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.isVisible()) {
                    out.append("[drawer] ").append(item.getTitle()).append(item.isChecked() ? " (current)" : "").append('\n');
                }
            }
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView text = (TextView) view;
            out.append(text.getText());
            if (text.getHint() != null) {
                out.append(" [").append(text.getHint()).append(']');
            }
            out.append('\n');
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            out.append('[').append(((TextView) view).getHint()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }
}
