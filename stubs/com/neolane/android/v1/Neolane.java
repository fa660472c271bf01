/*
 * Stand-in for the marketing-push SDK's Neolane client (com.neolane.android.v1, not to be had
 * here). It is not that platform and talks to no server: it keeps, for this process, the push
 * tokens registered per user key and the receipts of delivered messages, which is what the app
 * hands to it.
 */
package com.neolane.android.v1;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Neolane {

    private static final Neolane instance = new Neolane();

    /** Push token registered for each user key. */
    public final Map<String, String> registrations = new ConcurrentHashMap<>();
    /** Receipts reported, as "messageId/deliveryId". */
    public final Set<String> receipts = ConcurrentHashMap.newKeySet();

    public static Neolane getInstance() {
        return instance;
    }

    String registerDevice(String token, String userKey) throws NeolaneException {
        if (token == null || token.isEmpty()) {
            throw new NeolaneException("No push token to register");
        }
        if (userKey == null || userKey.isEmpty()) {
            throw new NeolaneException("No user key");
        }
        String previous = registrations.put(userKey, token);
        return token.equals(previous) ? "unchanged" : "registered";
    }

    String notifyReceive(Integer messageId, String deliveryId) throws NeolaneException {
        if (messageId == null || deliveryId == null || deliveryId.isEmpty()) {
            throw new NeolaneException("No message or delivery id");
        }
        return receipts.add(messageId + "/" + deliveryId) ? "received" : "already received";
    }
}
