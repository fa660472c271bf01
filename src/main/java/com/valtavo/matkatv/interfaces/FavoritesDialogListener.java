/*
 * Declares one no-argument callback, onPositiveClick, for implementers to receive.
 */
package com.valtavo.matkatv.interfaces;

public interface FavoritesDialogListener {
    void onPositiveClick();
}
