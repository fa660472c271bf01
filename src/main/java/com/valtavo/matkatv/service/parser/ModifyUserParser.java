/*
 * Handles the reply to an account-modification request with the MODIFY_ACCOUNT events. Success
 * stores the username and the EncryptionService-encrypted password in Settings, then dispatches
 * MODIFY_ACCOUNT_SUCCESS. An error logs and dispatches MODIFY_ACCOUNT_ERROR, leaving stored
 * credentials as they were.
 */
package com.valtavo.matkatv.service.parser;

import android.util.Log;

import com.valtavo.matkatv.Settings;
import com.valtavo.matkatv.service.EncryptionService;
import com.valtavo.matkatv.service.network.HttpResponseListener;
import com.valtavo.matkatv.service.network.QvikException;
import com.valtavo.matkatv.util.EventBus;

import cz.msebera.android.httpclient.HttpResponse;

public class ModifyUserParser implements HttpResponseListener {

    private static final String LOG_TAG = ModifyUserParser.class.getSimpleName();
    private final String username;
    private final String password;
    private final Settings settings;
    private final EventBus eventBus;

    public ModifyUserParser(String username, String password, Settings settings, EventBus eventBus) {
        this.username = username;
        this.password = password;
        this.settings = settings;
        this.eventBus = eventBus;
    }

    @Override
    public void handleErrorResponse(QvikException e) {
        Log.e(LOG_TAG, "Modify account error", e);
        eventBus.dispatchEvent(EventBus.MODIFY_ACCOUNT_ERROR);
    }

    @Override
    public void handleSuccessResponse(HttpResponse response) {
        Log.d(LOG_TAG, "Modify account ok: " + response);

        // Both values are saved before the event is dispatched, so handlers of
        // MODIFY_ACCOUNT_SUCCESS see the updated credentials.
        settings.setUsername(username);
        settings.setPassword(EncryptionService.encrypt(password));

        eventBus.dispatchEvent(EventBus.MODIFY_ACCOUNT_SUCCESS);
    }
}
