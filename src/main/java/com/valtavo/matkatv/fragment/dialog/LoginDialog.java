package com.valtavo.matkatv.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.Settings;
import com.valtavo.matkatv.service.EncryptionService;
import com.valtavo.matkatv.service.RegistrationService;
import com.valtavo.matkatv.util.AccountUtil;
import com.valtavo.matkatv.util.EventBus;
import com.valtavo.matkatv.widget.ProgressDialog;

/**
 * Login dialog. It prefills the saved credentials, calls login, and closes itself when
 * LICENSE_UPDATE_SUCCESS or LOGIN_TOO_MANY_SESSIONS arrives.
 */
public class LoginDialog extends DialogFragment {
    /**
     * Tag for callers showing this dialog with a FragmentManager.
     */
    public final static String TAG = LoginDialog.class.getSimpleName();

    /**
     * Created per submit only when showProgressDialog is true. It stays null otherwise, hence the
     * null checks in the callback.
     */
    ProgressDialog progressDialog;

    private Handler handler;
    /**
     * Defaults to true. setShowProgressDialog changes it, and it is read at click time, so it may
     * be changed while the dialog is shown.
     */
    boolean showProgressDialog = true;

    private final Handler.Callback eventBusCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Both failures show the same error alert, and the login dialog stays open for a
                // new try.
                case EventBus.LOGIN_AUTH_FAIL:
                case EventBus.LOGIN_NETWORK_FAIL: {
                    // wrong username or password
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // The activity is null once the fragment is detached. Then the alert is
                    // skipped, but the message still counts as handled.
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.login_username_or_password_error_title)
                                .setMessage(R.string.login_username_or_password_error_message)
                                .setPositiveButton(android.R.string.ok, null)
                                .create().show();
                    }
                    return true;
                }
                // LICENSE_UPDATE_FAIL only hides the progress dialog. The login dialog stays open.
                case EventBus.LICENSE_UPDATE_FAIL:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    return true;
                // Both events end the login attempt and close the dialog. dismissAllowingStateLoss
                // works even after the host state was saved, and the isShowing check skips a
                // dialog that is already gone.
                case EventBus.LICENSE_UPDATE_SUCCESS:
                case EventBus.LOGIN_TOO_MANY_SESSIONS:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (getDialog() != null && getDialog().isShowing()) {
                        dismissAllowingStateLoss();
                    }
                    return true;
                default:
                    // Other messages are left to other callbacks.
                    return false;
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        App application = (App) getActivity().getApplication();
        Settings settings = application.settings;
        RegistrationService registrationService = application.registrationService;

        View rootView = inflater.inflate(R.layout.fragment_login_dialog, null);
        EditText et = rootView.findViewById(R.id.login_username);
        EditText pet = rootView.findViewById(R.id.login_password);
        TextInputLayout til = rootView.findViewById(R.id.login_input_layout);
        TextInputLayout pltil = rootView.findViewById(R.id.password_input_layout);

        et.requestFocus();

        // Restore username and password
        et.setText(settings.getString("show_username_key", "").trim());
        // The saved password is stored encrypted. If decrypt returns null, the field is left empty
        // instead of failing.
        String password = EncryptionService.decrypt(settings.getString("show_password_key", ""));
        if (password == null) {
            password = "";
        }
        pet.setText(password.trim());

        builder.setTitle(R.string.app_name);
        builder.setPositiveButton(R.string.login_confirm, (dialog, id) -> {

        });
        // Besides closing, Cancel dispatches LOGIN_DIALOG_CANCELED so other EventBus listeners learn
        // the login was abandoned.
        builder.setNegativeButton(android.R.string.cancel, (dialog, id) -> {
            // The dialog is dismissed first, then the cancellation is broadcast.
            LoginDialog.this.dismiss();
            EventBus.getInstance().dispatchEvent(EventBus.LOGIN_DIALOG_CANCELED);
        });
        AlertDialog dialog = builder.create();

        Window dialogWindow = dialog.getWindow();
        // getWindow can be null, so the soft-input mode is only set when a window exists.
        if (dialogWindow != null) {
            // ADJUST_RESIZE shrinks the dialog layout so the fields stay visible above the
            // keyboard, and STATE_VISIBLE opens the keyboard.
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        dialog.setOnShowListener(dialogInterface -> {
            // The builder's positive listener is empty. This handler replaces it after the button
            // exists, so a failed check keeps the dialog open.
            Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    til.setErrorEnabled(false);
                    pltil.setErrorEnabled(false);

                    // The username is lowercased and trimmed, and the password only trimmed. These
                    // are the values validated and sent.
                    String username = et.getText().toString().toLowerCase().trim();
                    String password = pet.getText().toString().trim();

                    if (!AccountUtil.checkEmail(username)) {
                        til.setError(getString(R.string.create_username_error));
                        return;
                    }

                    if (!AccountUtil.checkPassword(password)) {
                        pltil.setError(getString(R.string.create_password_error));
                        return;
                    }

                    // With showProgressDialog false, no spinner is shown, but the login request is
                    // still sent.
                    if (showProgressDialog) {
                        progressDialog = new ProgressDialog();
                        progressDialog.show(getActivity().getSupportFragmentManager(), ProgressDialog.TAG);
                    }

                    // The outcome arrives later as an EventBus message to eventBusCallback.
                    registrationService.login(username, password);
                }
            });
        });
        // Back is swallowed. With setCancelable(false), only Cancel or the events that end the
        // login close the dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.setView(rootView);

        return dialog;
    }

    @Override
    public void onStart() {
        // Events are handled only from onStart until onStop. Results that arrive while the dialog
        // is stopped are not seen here.
        handler = EventBus.getInstance().addCallback(eventBusCallback);
        // The callback is registered before super.onStart, so it is in place when the dialog is
        // shown.
        super.onStart();
    }

    @Override
    public void onStop() {
        // handler is only null if onStop runs without a prior onStart.
        if (handler != null) {
            EventBus.getInstance().removeCallback(handler);
        }
        super.onStop();
    }

    public void setShowProgressDialog(boolean showProgressDialog) {
        this.showProgressDialog = showProgressDialog;
    }
}
