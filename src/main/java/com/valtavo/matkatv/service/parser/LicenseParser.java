/*
 * Reads the license status from a JSON reply, stores it in Settings and reports the outcome on the
 * EventBus. It dispatches event 110 once the status is stored, and event 109 when the reply fails
 * to decode or the request fails.
 */
package com.valtavo.matkatv.service.parser;

import android.util.Log;

import com.valtavo.matkatv.Settings;
import com.valtavo.matkatv.service.model.License;
import com.valtavo.matkatv.service.model.response.LicenseResponse;
import com.valtavo.matkatv.service.network.HttpJSONListener;
import com.valtavo.matkatv.service.network.QvikException;
import com.valtavo.matkatv.util.DateUtil;
import com.valtavo.matkatv.util.EventBus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import org.json.JSONObject;

public class LicenseParser implements HttpJSONListener {

    private static final String LOG_TAG = LicenseParser.class.getSimpleName();
    private final Settings settings;
    private final EventBus eventBus;

    public LicenseParser(Settings settings,
                         EventBus eventBus) {
        this.settings = settings;
        this.eventBus = eventBus;
    }

    @Override
    public void handleSuccessJsonResponse(JSONObject jsonObject) {
        Log.d(LOG_TAG, "License update ok");

        try {
            Gson gson = new GsonBuilder().setDateFormat(DateUtil.RFC822_DATE_FORMAT.toPattern())
                                         .create();
            LicenseResponse licenseResponse =
                    gson.fromJson(jsonObject.toString(), LicenseResponse.class);
            // An object without a license field leaves license null, so reading status throws
            // NullPointerException; for example, {} ends in event 109 with Settings unchanged.
            final License license = licenseResponse.license;

            settings.setLicenseStatus(license.status);

            eventBus.dispatchEvent(110);
        } catch (JsonSyntaxException | NullPointerException e) {
            Log.e(LOG_TAG, "Failed to parse license status", e);
            eventBus.dispatchEvent(109);
        }
    }

    @Override
    public void handleErrorResponse(QvikException e) {
        Log.e(LOG_TAG, "Failed to get license status", e);
        eventBus.dispatchEvent(109);
    }
}
