/*
 * Stand-in for the marketing-push SDK's NeolaneException (com.neolane.android.v1, not to be had
 * here): a request that the marketing platform refuses.
 */
package com.neolane.android.v1;

public class NeolaneException extends Exception {
    public NeolaneException(String message) {
        super(message);
    }
}
