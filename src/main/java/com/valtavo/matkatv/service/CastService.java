package com.valtavo.matkatv.service;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.valtavo.matkatv.R;

/**
 * Access to the Cast framework for the whole app. Cast is available when the framework's context
 * can be created; without it the screens hide casting and the live TV screen warns once.
 */
public class CastService {
    private static final String LOG_TAG = CastService.class.getSimpleName();
    private static CastService instance;

    private final Context context;
    private CastContext castContext;

    private CastService(Context context) {
        this.context = context;
        try {
            castContext = CastContext.getSharedInstance(context);
        } catch (RuntimeException e) {
            Log.w(LOG_TAG, "Cast is not available", e);
        }
    }

    /**
     * One instance per application.
     */
    public static synchronized CastService getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new CastService(appContext);
        }
        return instance;
    }

    public boolean isCastAvailable() {
        return castContext != null;
    }

    public CastContext getCastContext() {
        return castContext;
    }

    /**
     * The connected session, or null without Cast or without a session.
     */
    public CastSession getCurrentCastSession() {
        return castContext == null ? null : castContext.getSessionManager().getCurrentCastSession();
    }

    public void showWarningDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.cast_unavailable_title)
                .setMessage(R.string.cast_unavailable_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
