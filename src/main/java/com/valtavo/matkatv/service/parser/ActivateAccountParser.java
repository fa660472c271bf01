/*
 * Handles the reply to an account-creation request. On success it saves the new username and the
 * password, encrypted by EncryptionService, into Settings and dispatches CREATE_ACCOUNT_SUCCESS.
 * On error it logs and dispatches CREATE_ACCOUNT_ERROR without touching Settings.
 */
package com.valtavo.matkatv.service.parser;

import android.util.Log;

import com.valtavo.matkatv.Settings;
import com.valtavo.matkatv.service.EncryptionService;
import com.valtavo.matkatv.service.network.HttpResponseListener;
import com.valtavo.matkatv.service.network.QvikException;
import com.valtavo.matkatv.util.EventBus;

import cz.msebera.android.httpclient.HttpResponse;

public class ActivateAccountParser implements HttpResponseListener {

    private static final String LOG_TAG = ActivateAccountParser.class.getSimpleName();
    private final String username;
    private final String password;
    private final Settings settings;
    private final EventBus eventBus;

    /**
     * The credentials are held until a success reply arrives; nothing is stored at construction.
     */
    public ActivateAccountParser(String username,
                                 String password,
                                 Settings settings,
                                 EventBus eventBus) {
        this.username = username;
        this.password = password;
        this.settings = settings;
        this.eventBus = eventBus;
    }

    @Override
    public void handleErrorResponse(QvikException e) {
        Log.e(LOG_TAG, "Create account error", e);
        eventBus.dispatchEvent(EventBus.CREATE_ACCOUNT_ERROR);
    }

    @Override
    public void handleSuccessResponse(HttpResponse response) {
        Log.i(LOG_TAG, "Create account ok: " + response);

        // Settings are written before the success event goes out, so listeners of that event can
        // read the new credentials.
        settings.setUsername(username);
        settings.setPassword(EncryptionService.encrypt(password));

        eventBus.dispatchEvent(EventBus.CREATE_ACCOUNT_SUCCESS);
    }
}
