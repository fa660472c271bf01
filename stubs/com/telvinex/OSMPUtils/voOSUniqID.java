/*
 * Stand-in for the video-player SDK's device id (the SDK is not here): a random UUID made once per
 * installation and kept in the app's preferences, used as the DRM player id.
 */
package com.telvinex.OSMPUtils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class voOSUniqID {
    private static final String PREFERENCES = "voOSUniqID";
    private static final String KEY_DRM_UUID = "drm_uuid";

    private final SharedPreferences preferences;

    public voOSUniqID(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getDrmUUIDString() {
        String uuid = preferences.getString(KEY_DRM_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_DRM_UUID, uuid).apply();
        }
        return uuid;
    }
}
