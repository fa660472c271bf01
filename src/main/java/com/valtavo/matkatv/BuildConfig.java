package com.valtavo.matkatv;

/**
 * Build switches of the app.
 */
public final class BuildConfig {
    /** Viaplay can be bought in the app, not only activated. */
    public static final boolean VIAPLAY_PURCHASE_ENABLED = true;
    /** Ruutu's programme guide is shown. */
    public static final boolean RUUTU_EPG_ENABLED = true;
}
