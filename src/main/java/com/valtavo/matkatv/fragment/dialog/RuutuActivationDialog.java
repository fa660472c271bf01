package com.valtavo.matkatv.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valtavo.matkatv.R;

import java.util.concurrent.Callable;

/**
 * Shown while the user's Ruutu session is being activated. Once it is, the dialog says so and its
 * button runs the completed listener, which goes on to the Ruutu app.
 */
public class RuutuActivationDialog extends DialogFragment {
    public static final String TAG = RuutuActivationDialog.class.getSimpleName();

    private Callable<Void> onCompletedListener;
    private boolean completed;

    public void setOnCompletedListener(Callable<Void> onCompletedListener) {
        this.onCompletedListener = onCompletedListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_ruutu_activation, container, false);
        view.findViewById(R.id.ruutu_activation_continue).setOnClickListener(v -> {
            try {
                if (onCompletedListener != null) {
                    onCompletedListener.call();
                }
            } catch (Exception e) {
                Log.e(TAG, "Completed listener failed", e);
            }
        });
        updateViews(view);
        return view;
    }

    /**
     * May come before the dialog's view exists; the view then shows the completed state when it
     * is made.
     */
    public void showActivationCompleted() {
        completed = true;
        if (getView() != null) {
            updateViews(getView());
        }
    }

    private void updateViews(View view) {
        ((TextView) view.findViewById(R.id.ruutu_activation_text)).setText(
                completed ? R.string.ruutu_activation_completed : R.string.ruutu_activation_in_progress);
        view.findViewById(R.id.ruutu_activation_progress).setVisibility(completed ? View.GONE : View.VISIBLE);
        Button button = view.findViewById(R.id.ruutu_activation_continue);
        button.setVisibility(completed ? View.VISIBLE : View.GONE);
    }
}
