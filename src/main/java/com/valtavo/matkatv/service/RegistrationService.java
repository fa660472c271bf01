/*
 * Sends account requests to the server: creating an account, changing its email or password,
 * reading the license status and asking for a password reset, while login and logout are passed on
 * to app.webService. Each request gets a parser that receives settings and the event bus for its
 * result, and credentials are set in webService before the request runs. The service registers
 * itself on the event bus, but its handler consumes no message.
 */
package com.valtavo.matkatv.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.service.parser.ActivateAccountParser;
import com.valtavo.matkatv.service.parser.LicenseParser;
import com.valtavo.matkatv.service.parser.ModifyUserParser;
import com.valtavo.matkatv.service.parser.PasswordResetParser;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Service takes care of registration, activation and license status.
 */
public class RegistrationService extends BaseService implements Handler.Callback {

    private static final String LOG_TAG = "RegistrationService";

    public RegistrationService(App app) {
        super(app);
        // Registers on the event bus, but handleMessage below returns false for every message, so
        // nothing is consumed here.
        eventBus.addCallback(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Stores the credentials in webService first, then posts email and password with the default
     * params to the create-account path. ActivateAccountParser gets the same credentials together
     * with settings and the event bus.
     */
    public void activateAccount(String email, String password) {
        Log.d(LOG_TAG, "Activating account");

        app.webService.setUserCredentials(email, password);

        HttpPost request = new HttpPost(createUrl(R.string.path_create_account));

        List<NameValuePair> params = getDefaultParams();
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("password", password));

        try {
            UrlEncodedFormEntity urlEnc = new UrlEncodedFormEntity(params);
            request.setEntity(urlEnc);
        } catch (UnsupportedEncodingException e) {
            // Should not occur.
            Log.e(LOG_TAG, "Cannot activate account", e);
        }
        app.webService.executeServiceRequest(request, new ActivateAccountParser(email, password,
                app.settings, eventBus));
    }

    public void login(String email, String password) {
        app.webService.login(email, password);
    }

    /**
     * Logs out in webService first, then marks all database content unauthorized.
     */
    public void logout() {
        app.webService.logout();
        app.database.setEverythingUnAuthorized(); // Hide user specific content...
    }

    public void loadLicenseStatus() {
        Log.d(LOG_TAG, "Loading license status");

        // A user JSON GET with the service params; LicenseParser receives settings and the event
        // bus to handle the result.
        HttpGet get = new HttpGet(createUrl(R.string.path_license_status, getServiceParam()));
        app.webService.requestUserJSON(get, new LicenseParser(app.settings, eventBus));
    }

    /**
     * The password is always sent. A null or empty email sends no email param and keeps the stored
     * username as the credential, and the credentials change in webService before the request is
     * executed.
     */
    public void modifyAccount(String email, String password) {
        Log.d(LOG_TAG, "Modify account started");

        // Password is mandatory, email address is not.
        if (password == null) {
            throw new IllegalArgumentException("Password cannot be null");
        }

        // Where to put this request.
        HttpPost req = new HttpPost(createUrl(R.string.path_update_account));

        List<NameValuePair> params = getDefaultParams();

        // Set new user credentials.
        if (email != null && !email.equals("")) {
            params.add(new BasicNameValuePair("email", email));
            app.webService.setUserCredentials(email, password);
        } else {
            // Only the password changes, old email still used.
            app.webService.setUserCredentials(app.settings.getUsername(), password);
        }
        params.add(new BasicNameValuePair("password", password));
        try {
            UrlEncodedFormEntity urlEnc = new UrlEncodedFormEntity(params);
            req.setEntity(urlEnc);
        } catch (UnsupportedEncodingException e) {
            // Should not occur.
            Log.e(LOG_TAG, "Cannot modify account", e);
        }
        // ModifyUserParser receives the email exactly as passed, so it may be null or empty.
        app.webService.executeUserRequest(req, new ModifyUserParser(email, password, app.settings, eventBus));
    }

    public void resetPassword(String email) {
        Log.d(LOG_TAG, "Resetting password");

        // The email replaces the _user_ placeholder in the path as given, and the request goes out
        // through executeServiceRequest with the service params.
        String urlWithUser = app.getString(R.string.path_password_reset).replace("_user_", email);
        HttpGet get = new HttpGet(createUrl(urlWithUser, getServiceParam()));
        app.webService.executeServiceRequest(get, new PasswordResetParser(eventBus));
    }
}
