/*
 * Checks the operator messages shown as dialogs when the live TV screen starts, and the push and
 * token handling done by the app's messaging services. startAndCollectMessages starts the screen,
 * waits on the event bus for the load to finish and gathers the new message dialogs. The tests
 * acknowledge those dialogs through ok, which decides what the next start shows, so the
 * acknowledgement test depends on its steps running in order. The push tests resolve the service
 * for a messaging action from the package manager, drive it with a built intent and inspect the
 * posted notifications and the messaging library's receipts and registrations.
 */
package com.valtavo.matkatv;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valtavo.matkatv.activity.LiveTvActivity;
import com.valtavo.matkatv.util.EventBus;
import com.google.firebase.iid.FirebaseInstanceId;
import com.neolane.android.v1.Neolane;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 14: the operator's messages as dialogs at start; push messages and token registration. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /** Starts the app's first screen and returns the message dialogs shown once the load is back. */
    private static List<Dialog> startAndCollectMessages() {
        // Counts load completions seen on the shared event bus during this one start.
        AtomicInteger loaded = new AtomicInteger();
        // Counts messages with either of these two codes as a finished load; returning false
        // leaves each message to the bus's other handling.
        Handler handler = EventBus.getInstance().addCallback(msg -> {
            if (msg.what == 1 || msg.what == 2) {
                loaded.incrementAndGet();
            }
            return false;
        });
        // Dialogs shown by earlier starts stay in the shadow's list, so only the ones after this
        // count are looked at.
        int before = ShadowDialog.getShownDialogs().size();
        ActivityController<LiveTvActivity> start = Robolectric.buildActivity(LiveTvActivity.class).setup();
        // One finished load is awaited per start; the callback is removed right after so handlers
        // do not pile up on the shared bus across calls.
        Harness.waitFor(() -> loaded.get() == 1);
        EventBus.getInstance().removeCallback(handler);
        List<Dialog> messages = new ArrayList<>();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (Dialog dialog : shown.subList(before, shown.size())) {
            // Only dialogs still showing and carrying the message view count, which leaves out
            // acknowledged or unrelated dialogs.
            if (dialog.isShowing() && dialog.findViewById(R.id.notification_message) != null) {
                messages.add(dialog);
            }
        }
        // Pausing and stopping this screen lets the next call start a fresh one.
        start.pause().stop();
        return messages;
    }

    private static String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.notification_message)).getText().toString();
    }

    /**
     * Sets the do-not-show-again box before pressing OK, and idles so the acknowledgement is
     * stored before the next start.
     */
    private static void ok(Dialog dialog, boolean doNotShowAgain) {
        ((CheckBox) dialog.findViewById(R.id.notification_checkbox)).setChecked(doNotShowAgain);
        ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Harness.idle();
    }

    @Test
    public void newMessagesShowAtStartOneEachAndTheAcknowledgedOnesDoNotComeBack() {
        // Resetting the last-update time to 0 is what lets both server messages show as new here.
        Harness.app().settings.setNotificationLastUpdateAt(0);
        String older = "Programme guide data now covers seven days ahead.";
        String newer = "Recordings are unavailable on Sunday between 02:00 and 04:00 because of maintenance.";
        List<Dialog> messages = startAndCollectMessages();
        assertEquals(2, messages.size());
        // The older message lies on top, so the user meets the messages in the order they came.
        assertEquals(newer, text(messages.get(0)));
        assertEquals(older, text(messages.get(1)));
        // Acknowledging the older message with the box ticked and the newer one without it makes
        // only the newer one return on the next start; ticking it then leaves none.
        ok(messages.get(1), true);
        ok(messages.get(0), false);

        messages = startAndCollectMessages();
        assertEquals(1, messages.size());
        assertEquals(newer, text(messages.get(0)));
        ok(messages.get(0), true);

        assertEquals(0, startAndCollectMessages().size());
    }

    @Test
    public void aFinnishDeviceGetsTheFinnishMessages() {
        Harness.app().settings.setNotificationLastUpdateAt(0);
        // The default locale is process-wide, so the device's locale is restored in finally even
        // when an assertion fails.
        Locale device = Locale.getDefault();
        Locale.setDefault(new Locale("fi", "FI"));
        try {
            List<Dialog> messages = startAndCollectMessages();
            assertEquals(2, messages.size());
            // Index 1 holds the older message, as in the English test above.
            assertEquals("Ohjelmaopas kattaa nyt seitsemän päivää eteenpäin.", text(messages.get(1)));
        } finally {
            Locale.setDefault(device);
        }
    }

    /**
     * Resolves the app's own service for an action through the package manager, so the test drives
     * whatever the manifest declares; the assertion names the action when zero or several services
     * match.
     */
    private static Class<? extends Service> serviceFor(String action) throws ClassNotFoundException {
        Intent intent = new Intent(action).setPackage(Harness.app().getPackageName());
        List<ResolveInfo> services = Harness.app().getPackageManager().queryIntentServices(intent, 0);
        assertEquals(action, 1, services.size());
        return Class.forName(services.get(0).serviceInfo.name).asSubclass(Service.class);
    }

    @Test
    public void pushMessagePostsANotificationWhoseTapOpensLiveTv() throws Exception {
        // The message id and delivery id extras make up the receipt checked below, joined with a
        // slash: 4242 and d-77 give 4242/d-77. The notification body extra is expected as the
        // title and the message extra as the text.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("_msg", "The final starts at 20:00 on channel 4.")
                .putExtra("_mId", "4242")
                .putExtra("_dId", "d-77")
                .putExtra("gcm.notification.body", "Ice hockey");
        // Creating the service and calling startCommand makes it handle the intent as if the
        // system had delivered it.
        Robolectric.buildService(serviceFor(push.getAction()), push).create().startCommand(0, 1);
        NotificationManager manager = Harness.app().getSystemService(NotificationManager.class);
        Harness.waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        assertTrue(Neolane.getInstance().receipts.contains("4242/d-77"));

        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The posted notification must name a channel that exists in the manager.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals("Ice hockey", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The final starts at 20:00 on channel 4.", notification.extras.getString(Notification.EXTRA_TEXT));
        // Sending the tap's pending intent records a start of the live TV screen, which must carry
        // the clear-top flag.
        notification.contentIntent.send();
        Intent opened = Harness.started(LiveTvActivity.class);
        assertNotNull(opened);
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void pushWithoutDeliveryIdOrWithABadMessageIdPostsNothing() throws Exception {
        // One push lacks the delivery id extra; the other has a message id that is not a number.
        Intent noDelivery = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("_msg", "a").putExtra("_mId", "1");
        Intent badId = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("_msg", "b").putExtra("_mId", "x")
                .putExtra("_dId", "d-1");
        for (Intent push : new Intent[]{noDelivery, badId}) {
            Robolectric.buildService(serviceFor(push.getAction()), push).create().startCommand(0, 1);
        }
        // Neither reports a receipt, which is where the notification would come from.
        Harness.idle();
        NotificationManager manager = Harness.app().getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void newTokenIsRegisteredAndAgainUnderTheUserAfterLogin() throws Exception {
        // Clearing earlier registrations makes the waits below match only this test's entries.
        Neolane.getInstance().registrations.clear();
        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT");
        Robolectric.buildService(serviceFor(refresh.getAction()), refresh).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        // Before login the token is registered under a fixed key; after login it must appear again
        // under the user's address.
        Harness.waitFor(() -> token.equals(Neolane.getInstance().registrations.get("dna_id")));

        LoginTest.logIn(LoginTest.USER, LoginTest.PASSWORD);
        Harness.waitFor(() -> token.equals(Neolane.getInstance().registrations.get(LoginTest.USER)));
    }
}
