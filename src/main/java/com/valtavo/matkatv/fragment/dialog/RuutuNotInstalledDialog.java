package com.valtavo.matkatv.fragment.dialog;

import com.valtavo.matkatv.R;

/**
 * Tells that the Ruutu app, which plays Ruutu's videos, is not installed; its button opens the
 * app's store page.
 */
public class RuutuNotInstalledDialog extends VodNotInstalledDialog {
    public static final String TAG = RuutuNotInstalledDialog.class.getSimpleName();

    public RuutuNotInstalledDialog() {
        setArguments(newInstance(R.string.ruutu_app_not_installed_text, R.string.ruutu_app_not_installed_button,
                R.string.ruutu_app_package).getArguments());
    }
}
