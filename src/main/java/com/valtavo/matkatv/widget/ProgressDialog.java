package com.valtavo.matkatv.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * A modal spinner shown while a request runs. The same instance may be shown again once it has
 * been dismissed.
 */
public class ProgressDialog extends DialogFragment {
    public static final String TAG = ProgressDialog.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(getActivity());
        android.widget.ProgressBar spinner = new android.widget.ProgressBar(getActivity());
        spinner.setIndeterminate(true);
        frame.addView(spinner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setCancelable(false);
        return new AlertDialog.Builder(getActivity()).setView(frame).create();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (getFragmentManager() != null || manager.isStateSaved()) {
            return;
        }
        super.show(manager, tag);
    }

    /** Does nothing when not shown; may run after the screen's state was saved. */
    @Override
    public void dismiss() {
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }
}
