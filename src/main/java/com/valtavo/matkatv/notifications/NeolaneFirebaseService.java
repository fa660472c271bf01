/*
 * Registers this device's Firebase token with the Neolane SDK under the logged-in user's name.
 * This happens when Firebase refreshes the token, and again when the app's EventBus reports a
 * login or logout. onCreate subscribes the callback and onDestroy unsubscribes it, so
 * bus-triggered re-registration happens only while the service exists. Registration results are
 * only logged.
 */
package com.valtavo.matkatv.notifications;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.util.EventBus;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.neolane.android.v1.Neolane;
import com.neolane.android.v1.NeolaneAsyncRunner;
import com.neolane.android.v1.NeolaneException;

import java.io.IOException;

public class NeolaneFirebaseService extends FirebaseInstanceIdService {
    private static final String LOG_TAG = NeolaneFirebaseService.class.getSimpleName();

    /**
     * Handle returned by EventBus.addCallback; removeCallback needs it in onDestroy.
     */
    private Handler eventBusHandler;

    @Override
    public void onTokenRefresh() {
        registerDevice();
    }

    public void registerDevice() {
        String token = FirebaseInstanceId.getInstance().getToken();
        NeolaneAsyncRunner asyncRunner = new NeolaneAsyncRunner(Neolane.getInstance());
        String userName = ((App) getApplication()).settings.getUsername();
        // A null or empty username registers under the fixed key "dna_id" instead.
        if (TextUtils.isEmpty(userName)) userName = "dna_id";
        Log.d(LOG_TAG, "Registering with user key " + userName);
        // Runs asynchronously; the outcome reaches only the log, and nothing here retries a failed
        // registration.
        asyncRunner.registerDevice(token, userName,
            null, this, new NeolaneAsyncRunner.RequestListener() {

                @Override
                public void onComplete(String response, Object state) {
                    Log.d(LOG_TAG, "Registration is complete: " + response);
                }

                @Override
                public void onNeolaneException(NeolaneException e, Object state) {
                    Log.e(LOG_TAG, "Failed to register device", e);
                }

                @Override
                public void onIOException(IOException e, Object state) {
                    Log.e(LOG_TAG, "Failed to register device", e);
                }
            });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // callback is a field initialized during construction, so it already exists when onCreate
        // subscribes it.
        eventBusHandler = EventBus.getInstance().addCallback(callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().removeCallback(eventBusHandler);
    }

    // Re-register the device on these event bus messages
    private Handler.Callback callback = msg -> {
        // Returning true marks these bus messages as handled; other codes return false.
        switch (msg.what) {
            case EventBus.LOGIN_SUCCESS:
            case EventBus.LOGOUT_SUCCESS:
                registerDevice();
                return true;
        }
        return false;
    };
}
