/*
 * Receives Firebase push messages, reports each receipt to the Neolane SDK and, once that report
 * completes, posts a notification that opens LiveTvActivity. onMessageReceived reads the text,
 * device id and message id from the data payload, and takes the title from the notification part's
 * body. The notification is posted only from the receipt callback. So nothing is shown when the
 * device id is missing, the message id cannot be parsed, or the report fails.
 */
package com.valtavo.matkatv.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.activity.LiveTvActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.neolane.android.v1.Neolane;
import com.neolane.android.v1.NeolaneAsyncRunner;
import com.neolane.android.v1.NeolaneException;

import java.io.IOException;
import java.util.Map;

public class NeolaneFirebaseMessagingService extends FirebaseMessagingService {
    private static final String LOG_TAG = NeolaneFirebaseMessagingService.class.getSimpleName();

    /**
     * Overwritten on every push; it is null when the payload has no _msg key.
     */
    private String message;
    /**
     * Starts empty and is overwritten only when a push carries a notification part, so a push
     * without one reuses the previous push's title.
     */
    private String title = "";

    /**
     * A single fixed id, so each new notification replaces the one already shown rather than
     * stacking.
     */
    private static final int NEOLANE_NOTIFICATION = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        message = data.get("_msg");
        String deviceId = data.get("_dId");
        if (remoteMessage.getNotification() != null) {
            // The body of the notification part becomes the title shown to the user.
            title = remoteMessage.getNotification().getBody();
        }
        // This push's texts, for its receipt callback, which may run after the next push.
        final String pushTitle = title;
        final String pushMessage = message;

        try {
            // Integer.valueOf throws NumberFormatException for a missing or non-numeric _mId,
            // caught below. Such a push is neither reported nor shown.
            final Integer messageId = Integer.valueOf(data.get("_mId"));
            // Without a device id the receipt is not reported, and because posting happens only on
            // completion, no notification appears.
            if (deviceId != null) {
                NeolaneAsyncRunner asyncRunner = new NeolaneAsyncRunner(Neolane.getInstance());
                asyncRunner.notifyReceive(messageId, deviceId, new NeolaneAsyncRunner.RequestListener() {
                    @Override
                    public void onNeolaneException(NeolaneException e, Object state) {
                        // Failures are only logged; the notification for this push is dropped.
                        Log.e(LOG_TAG, "Failed to notify", e);
                    }

                    @Override
                    public void onIOException(IOException e, Object state) {
                        Log.e(LOG_TAG, "Failed to notify", e);
                    }

                    @Override
                    public void onComplete(String response, Object state) {
                        // We'll open activity when user taps the notification
                        Log.d(LOG_TAG, "Notification received");
                        NeolaneFirebaseMessagingService.this.sendNotification(
                            pushTitle,
                            pushMessage
                        );
                    }
                });
            }
        }
        catch (NumberFormatException e) {
            Log.e(LOG_TAG, "Failed to parse message payload", e);
        }
    }

    /**
     * Builds and posts one notification whose tap launches LiveTvActivity; the caller supplies
     * both texts.
     */
    private void sendNotification(String title, String message) {
        Intent intent = new Intent(this, LiveTvActivity.class);
        // CLEAR_TOP finishes activities above an existing LiveTvActivity in the task instead of
        // starting another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent fire only once; request code 0 is the same for
        // every notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Uses the same channel id string as the channel created below.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "com.valtavo.matkatv")
            .setSmallIcon(R.drawable.dnatv)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // If the system returns no manager, the notification is skipped without any log.
        if (notificationManager != null) {
            // On Android 8 and later, a notification is shown only on a channel that exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists leaves that channel in place, so
                // running this on every notification does not duplicate it.
                notificationManager.createNotificationChannel(new NotificationChannel("com.valtavo.matkatv",
                        getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
            notificationManager.notify(NEOLANE_NOTIFICATION, notificationBuilder.build());
        }
    }
}
