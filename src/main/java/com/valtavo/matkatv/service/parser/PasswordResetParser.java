/*
 * Turns the outcome of a password-reset request into one of two EventBus events,
 * RESET_PASSWORD_SUCCESS or RESET_PASSWORD_ERROR, after logging it; no state is kept or changed.
 */
package com.valtavo.matkatv.service.parser;

import android.util.Log;

import com.valtavo.matkatv.service.network.HttpResponseListener;
import com.valtavo.matkatv.service.network.QvikException;
import com.valtavo.matkatv.util.EventBus;

import cz.msebera.android.httpclient.HttpResponse;

public class PasswordResetParser implements HttpResponseListener {

    private static final String LOG_TAG = PasswordResetParser.class.getSimpleName();
    private final EventBus eventBus;

    public PasswordResetParser(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    @Override
    public void handleErrorResponse(QvikException e) {
        Log.e(LOG_TAG, "Reset request error ", e);
        eventBus.dispatchEvent(EventBus.RESET_PASSWORD_ERROR);
    }

    @Override
    public void handleSuccessResponse(HttpResponse response) {
        // The response body is not read; only the arrival of a success reply is reported.
        Log.d(LOG_TAG, "Reset password ok: " + response);
        eventBus.dispatchEvent(EventBus.RESET_PASSWORD_SUCCESS);
    }
}
