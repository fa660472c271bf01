/*
 * Stand-in for the marketing-push SDK's NeolaneAsyncRunner (com.neolane.android.v1, not to be had
 * here): runs each request of the Neolane stand-in on its own thread and reports the outcome to
 * the listener on that thread.
 */
package com.neolane.android.v1;

import android.content.Context;

import java.io.IOException;
import java.util.Map;

public class NeolaneAsyncRunner {

    public interface RequestListener {
        void onComplete(String response, Object state);

        void onNeolaneException(NeolaneException e, Object state);

        void onIOException(IOException e, Object state);
    }

    private interface Call {
        String run() throws NeolaneException, IOException;
    }

    private final Neolane neolane;

    public NeolaneAsyncRunner(Neolane neolane) {
        this.neolane = neolane;
    }

    public void registerDevice(String token, String userKey, Map<String, Object> additionalParams,
                               Context context, RequestListener listener) {
        run(() -> neolane.registerDevice(token, userKey), listener);
    }

    public void notifyReceive(Integer messageId, String deliveryId, RequestListener listener) {
        run(() -> neolane.notifyReceive(messageId, deliveryId), listener);
    }

    private static void run(Call call, RequestListener listener) {
        new Thread(() -> {
            try {
                String response = call.run();
                listener.onComplete(response, null);
            } catch (NeolaneException e) {
                listener.onNeolaneException(e, null);
            } catch (IOException e) {
                listener.onIOException(e, null);
            }
        }, "NeolaneAsyncRunner").start();
    }
}
