/*
 * Lets a logged-in user change the account password. The dialog prefills the saved username and
 * validates the input on the positive button. It checks the typed current password against the
 * decrypted stored one, then calls RegistrationService.modifyAccount. The result comes back as an
 * EventBus message to eventBusCallback. That callback is registered when the dialog is built and
 * removed in onDestroyView. On success, the stored credentials are wiped, a logout is broadcast
 * and the app restarts at WelcomeActivity.
 */
package com.valtavo.matkatv.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.Settings;
import com.valtavo.matkatv.activity.WelcomeActivity;
import com.valtavo.matkatv.service.EncryptionService;
import com.valtavo.matkatv.service.RegistrationService;
import com.valtavo.matkatv.util.AccountUtil;
import com.valtavo.matkatv.util.EventBus;
import com.valtavo.matkatv.widget.ProgressDialog;

/**
 * The dialog cannot be dismissed by back, touch outside or cancel. It closes through Cancel or a
 * successful change.
 */
public class ChangePasswordDialog extends DialogFragment {
    /**
     * Tag for callers showing this dialog with a FragmentManager.
     */
    public final static String TAG = ChangePasswordDialog.class.getSimpleName();
    private Settings settings;
    /**
     * Returned by EventBus.addCallback and needed to unregister the callback again.
     */
    private Handler handler;

    /**
     * Created on each valid submit and dismissed by the callback on either result.
     */
    private ProgressDialog progressDialog;

    /**
     * On success, the saved username and password are cleared before LOGOUT_SUCCESS is sent, so
     * listeners find no credentials. On error, only the spinner is hidden and a toast shown, and
     * the dialog stays open for another try.
     */
    private final Handler.Callback eventBusCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case EventBus.MODIFY_ACCOUNT_SUCCESS:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    settings.setUsername(null);
                    settings.setPassword(null);
                    EventBus.getInstance().dispatchEvent(EventBus.LOGOUT_SUCCESS);
                    // TaskStackBuilder starts WelcomeActivity as the root of a new task, so the
                    // current back stack does not remain under it.
                    TaskStackBuilder.create(getContext())
                            .addNextIntent(new Intent(getContext(), WelcomeActivity.class))
                            .startActivities();
                    ChangePasswordDialog.this.dismiss();

                    return true;
                case EventBus.MODIFY_ACCOUNT_ERROR:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getContext(), R.string.extend_error_server, Toast.LENGTH_SHORT).show();
                    return true;
                default:
                    // Other messages are left unhandled so other callbacks may process them.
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
        // Kept in a field because the event callback also needs it, not only the click handler.
        settings = application.settings;
        RegistrationService registrationService = application.registrationService;

        View rootView = inflater.inflate(R.layout.fragment_modify_account_dialog, null);
        EditText et = rootView.findViewById(R.id.login_username);
        EditText cet = rootView.findViewById(R.id.current_password_edit_text);
        EditText pet = rootView.findViewById(R.id.new_password_edit_text);
        TextInputLayout til = rootView.findViewById(R.id.login_input_layout);
        TextInputLayout cltil = rootView.findViewById(R.id.current_password_input_layout);
        TextInputLayout pltil = rootView.findViewById(R.id.new_password_input_layout);

        // The username is prefilled from settings but validated like typed input.
        et.setText(settings.getUsername());

        cet.requestFocus();

        // Add action buttons
        builder.setPositiveButton(R.string.modify_button, (dialog, id) -> {

        });

        builder.setNegativeButton(android.R.string.cancel, (dialog, id) -> ChangePasswordDialog.this.dismiss());
        builder.setTitle(R.string.app_name);

        AlertDialog dialog = builder.create();
        // Opens the soft keyboard when the dialog appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {


                // The builder's positive listener is empty. The real handler replaces it here,
                // after the button exists, so a failed check does not close the dialog.
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Clears errors from the previous attempt before checking again.
                        til.setErrorEnabled(false);
                        cltil.setErrorEnabled(false);
                        pltil.setErrorEnabled(false);

                        String username = et.getText().toString().toLowerCase().trim();
                        String currentPassword = cet.getText().toString().trim();
                        String password = pet.getText().toString().trim();

                        // The checks run in order, and the first failure shows its error and
                        // stops. The current password is only compared, not format-checked.
                        if (!AccountUtil.checkEmail(username)) {
                            til.setError(getString(R.string.create_username_error));
                            return;
                        }

                        if (!AccountUtil.checkPassword(password)) {
                            pltil.setError(getString(R.string.create_password_error));
                            return;
                        }

                        // This check runs on top of checkPassword. Both the lowercase and the
                        // uppercase forms are tested.
                        if (password.contains("ä") || password.contains("å") || password.contains("ö")
                                || password.contains("Ä") || password.contains("Å") || password.contains("Ö")) {
                            pltil.setError(getString(R.string.login_password_error_special_characters));
                            return;
                        }

                        // The stored password is encrypted. With no stored password, or when
                        // decrypt returns null, the current password cannot be proven and the
                        // change is refused. Otherwise the two values must match exactly after
                        // trimming.
                        final String storedPassword = settings.getPassword();
                        final String oldPassword = storedPassword != null ? EncryptionService.decrypt(storedPassword) : null;
                        if (oldPassword == null || currentPassword.compareTo(oldPassword.trim()) != 0) {
                            Toast.makeText(getContext(), R.string.modify_password_error, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The spinner is shown before the request and hidden by either result
                        // message.
                        progressDialog = new ProgressDialog();
                        progressDialog.show(getActivity().getSupportFragmentManager(), ProgressDialog.TAG);

                        // Only the username and the new password are sent. The result arrives as
                        // MODIFY_ACCOUNT_SUCCESS or MODIFY_ACCOUNT_ERROR.
                        registrationService.modifyAccount(username, password);
                    }
                });
            }
        });
        // Back key events are consumed, so back does nothing here.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.setView(rootView);
        // Registered when the dialog is built, so results arrive while it exists. onDestroyView
        // removes it.
        handler = EventBus.getInstance().addCallback(eventBusCallback);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // The null check covers a view destroyed before onCreateDialog set the handler.
        if (handler != null) {
            EventBus.getInstance().removeCallback(handler);

        }
        super.onDestroyView();
    }
}
