package com.valtavo.matkatv.util;

import android.support.v7.app.AlertDialog;

public class DialogUtil {

    private DialogUtil() {
    }

    /** Shows the dialog; one left over from a closed screen is dropped. */
    public static void showAlertDialog(AlertDialog dialog) {
        try {
            dialog.show();
        } catch (RuntimeException e) {
            android.util.Log.e(DialogUtil.class.getSimpleName(), "Failed to show dialog", e);
        }
    }
}
