/*
 * newInstance packs three string resource ids into the arguments, and onCreateDialog resolves them
 * when the dialog is built, so a subclass such as RuutuNotInstalledDialog only needs to set those
 * arguments.
 */
package com.valtavo.matkatv.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.util.Util;

/**
 * Tells that the video service's own app is not installed; its button opens the app's store page.
 * The message, the button text and the app's package name are string resources.
 */
public class VodNotInstalledDialog extends DialogFragment {
    public static String TAG = VodNotInstalledDialog.class.getSimpleName();

    private static final String ARG_MESSAGE = "message";
    private static final String ARG_BUTTON = "button";
    private static final String ARG_STORE_LINK = "store_link";

    public static VodNotInstalledDialog newInstance(@StringRes int message, @StringRes int button, @StringRes int storeLink) {
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE, message);
        args.putInt(ARG_BUTTON, button);
        args.putInt(ARG_STORE_LINK, storeLink);

        VodNotInstalledDialog dialog = new VodNotInstalledDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Resolved before the dialog is built so the click lambda holds a plain string;
        // getArguments() must be non-null, so the dialog has to come from newInstance or from a
        // subclass that sets its arguments.
        String storeLink = getString(args.getInt(ARG_STORE_LINK));
        return new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setMessage(args.getInt(ARG_MESSAGE))
                .setPositiveButton(args.getInt(ARG_BUTTON), (dialog, which) -> Util.openPlayStore(getActivity(), storeLink))
                .create();
    }
}
