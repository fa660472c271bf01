/*
 * Wraps one private SharedPreferences file in typed getters and setters, with one key constant per
 * value. Each setter writes with apply(), so the new value is readable at once and reaches disk in
 * the background. Getters return fixed defaults for keys never written: null, false or 0, with an
 * empty list for categories and SORT_BY_DATE for the sort order. Lists and objects are stored as
 * Gson JSON strings and the sort order as the enum constant's name. Nothing is cached here, so
 * every getter reads the current stored value.
 */
package com.valtavo.matkatv;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valtavo.matkatv.model.ChromeCastMetadata;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The app's stored preferences: the saved login, licence status, recording storage, update times
 * and view choices. The password is kept as EncryptionService's hex, never in plain text.
 */
public class Settings {

    /**
     * Stored by name(), so renaming a constant leaves a saved value that getRecordingsSortType
     * cannot map.
     */
    public enum SortRecordingsType {
        SORT_BY_DATE,
        SORT_BY_TITLE
    }

    /** The saved login; LoginDialog reads the same keys to prefill its fields. */
    private static final String USERNAME = "show_username_key";
    private static final String PASSWORD = "show_password_key";
    private static final String LICENSE_STATUS = "license_status";
    /** The one licence status that allows recording. */
    public static final String LICENSE_VALID = "valid";
    private static final String TERMS_ACCEPTED = "terms_and_conditions_accepted";
    private static final String UUID_KEY = "uuid";
    private static final String TUTORIAL_SHOWN = "tutorial_shown";
    private static final String LIVE_TV_FAVORITES_ONLY = "live_tv_favorites_only";
    private static final String VIAPLAY_ACTIVATED = "viaplay_activated";
    private static final String CHANNEL_LAST_UPDATE = "channel_last_update_at";
    private static final String NOTIFICATION_LAST_UPDATE = "notification_last_update_at";
    private static final String PRODUCTS_LAST_UPDATE = "products_last_update_at";
    private static final String PROGRAM_GUIDE_LOADED_TO = "program_guide_loaded_to_date";
    /**
     * A prefix, not a whole key: getLastUpdateTime appends the caller's key, so "epg" is stored
     * under last_update_time_epg.
     */
    private static final String LAST_UPDATE_TIME = "last_update_time_";
    private static final String STORAGE_TOTAL = "server_storage_total";
    private static final String STORAGE_LEFT = "server_storage_left";
    private static final String STORAGE_USED = "server_storage_used";
    private static final String FILTERED_CATEGORIES = "filtered_categories";
    private static final String CHROMECAST_METADATA = "chromecast_metadata";
    private static final String RECORDINGS_SORT = "recordings_sort_type";

    private final SharedPreferences preferences;

    public Settings(Context context) {
        // Every value lives in this one file; changing its name or a key string leaves saved
        // values behind under the old name.
        preferences = context.getSharedPreferences("matkatv", Context.MODE_PRIVATE);
    }

    /**
     * Direct access to any key in the file; returns defValue when the key is absent.
     */
    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /** Logged in while both a user name and a password are saved. */
    public boolean isUserLoggedIn() {
        // TextUtils.isEmpty treats null and "" alike, so saving an empty user name or password
        // counts as logged out.
        return !TextUtils.isEmpty(getUsername()) && !TextUtils.isEmpty(getPassword());
    }

    public String getUsername() {
        return preferences.getString(USERNAME, null);
    }

    public void setUsername(String username) {
        preferences.edit().putString(USERNAME, username).apply();
    }

    public String getPassword() {
        return preferences.getString(PASSWORD, null);
    }

    public void setPassword(String encryptedPassword) {
        preferences.edit().putString(PASSWORD, encryptedPassword).apply();
    }

    public void setLicenseStatus(String status) {
        preferences.edit().putString(LICENSE_STATUS, status).apply();
    }

    public boolean isLicenseValid() {
        // The constant comes first, so a missing status (null) compares false instead of throwing.
        return LICENSE_VALID.equals(preferences.getString(LICENSE_STATUS, null));
    }

    public void setTermsAndConditionsAccepted(boolean accepted) {
        preferences.edit().putBoolean(TERMS_ACCEPTED, accepted).apply();
    }

    /** A random id made once per installation. */
    public String getUuid() {
        // The first call creates and saves the id; later calls read the same string back.
        String uuid = preferences.getString(UUID_KEY, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString(UUID_KEY, uuid).apply();
        }
        return uuid;
    }

    public boolean isTutorialShown() {
        return preferences.getBoolean(TUTORIAL_SHOWN, false);
    }

    public void setTutorialShown(boolean shown) {
        preferences.edit().putBoolean(TUTORIAL_SHOWN, shown).apply();
    }

    public boolean isLiveTvFavoritesOnly() {
        return preferences.getBoolean(LIVE_TV_FAVORITES_ONLY, false);
    }

    public void setLiveTvFavoritesOnly(boolean favoritesOnly) {
        preferences.edit().putBoolean(LIVE_TV_FAVORITES_ONLY, favoritesOnly).apply();
    }

    public boolean isViaplayActivated() {
        return preferences.getBoolean(VIAPLAY_ACTIVATED, false);
    }

    public void setViaplayActivated(boolean activated) {
        preferences.edit().putBoolean(VIAPLAY_ACTIVATED, activated).apply();
    }

    /**
     * 0 until first saved; the stored long is whatever the caller passes, and this class applies
     * no unit.
     */
    public long getChannelLastUpdateAt() {
        return preferences.getLong(CHANNEL_LAST_UPDATE, 0);
    }

    public void setChannelLastUpdateAt(long time) {
        preferences.edit().putLong(CHANNEL_LAST_UPDATE, time).apply();
    }

    public long getNotificationLastUpdateAt() {
        return preferences.getLong(NOTIFICATION_LAST_UPDATE, 0);
    }

    public void setNotificationLastUpdateAt(long time) {
        preferences.edit().putLong(NOTIFICATION_LAST_UPDATE, time).apply();
    }

    public long getProductsLastUpdateAt() {
        return preferences.getLong(PRODUCTS_LAST_UPDATE, 0);
    }

    public void setProductsLastUpdateAt(long time) {
        preferences.edit().putLong(PRODUCTS_LAST_UPDATE, time).apply();
    }

    /** 0 when no guide is loaded. */
    public long getProgramGuideLoadedToDate() {
        return preferences.getLong(PROGRAM_GUIDE_LOADED_TO, 0);
    }

    public void setProgramGuideLoadedToDate(long time) {
        preferences.edit().putLong(PROGRAM_GUIDE_LOADED_TO, time).apply();
    }

    public long getLastUpdateTime(String key) {
        return preferences.getLong(LAST_UPDATE_TIME + key, 0);
    }

    public void setLastUpdateTime(String key, long time) {
        preferences.edit().putLong(LAST_UPDATE_TIME + key, time).apply();
    }

    public float getServerStorageTotal() {
        // The storage figures default to 0 until a value is saved.
        return preferences.getFloat(STORAGE_TOTAL, 0);
    }

    public void setServerStorageTotal(float total) {
        preferences.edit().putFloat(STORAGE_TOTAL, total).apply();
    }

    public float getServerStorageLeft() {
        return preferences.getFloat(STORAGE_LEFT, 0);
    }

    public void setServerStorageLeft(float left) {
        preferences.edit().putFloat(STORAGE_LEFT, left).apply();
    }

    public float getServerStorageUsed() {
        return preferences.getFloat(STORAGE_USED, 0);
    }

    public void setServerStorageUsed(float used) {
        preferences.edit().putFloat(STORAGE_USED, used).apply();
    }

    /** Titles of the categories to show; empty means no filter. */
    public List<String> getFilteredCategories() {
        String titles = preferences.getString(FILTERED_CATEGORIES, "");
        List<String> list = new ArrayList<>();
        // An empty stored string skips Gson; otherwise the JSON string array is copied into a new
        // ArrayList the caller may modify.
        if (!titles.isEmpty()) {
            list.addAll(Arrays.asList(new Gson().fromJson(titles, String[].class)));
        }
        return list;
    }

    public void setFilteredCategories(List<String> titles) {
        // Stored as a JSON array, e.g. ["Sports","News"]; an empty list is saved as [] and reads
        // back as an empty list.
        preferences.edit().putString(FILTERED_CATEGORIES, new Gson().toJson(titles)).apply();
    }

    public ChromeCastMetadata getChromeCastMetadata() {
        String json = preferences.getString(CHROMECAST_METADATA, null);
        // Each call deserialises a new object, so changes made to it are kept only once it is
        // passed to the setter.
        return json == null ? null : new Gson().fromJson(json, ChromeCastMetadata.class);
    }

    public void setChromeCastMetadata(ChromeCastMetadata metadata) {
        // Writing a null string removes the key in SharedPreferences, so the getter returns null
        // again.
        preferences.edit().putString(CHROMECAST_METADATA, metadata == null ? null : new Gson().toJson(metadata)).apply();
    }

    public SortRecordingsType getRecordingsSortType() {
        // valueOf throws IllegalArgumentException when the stored name matches no constant.
        return SortRecordingsType.valueOf(preferences.getString(RECORDINGS_SORT, SortRecordingsType.SORT_BY_DATE.name()));
    }

    public void setRecordingsSortType(SortRecordingsType type) {
        // type must not be null, since name() is called on it.
        preferences.edit().putString(RECORDINGS_SORT, type.name()).apply();
    }
}
