/*
 * Asks the server to reset the password for an email address. The dialog prefills the saved
 * username and validates it as an email on the positive button. It then calls
 * RegistrationService.resetPassword under a progress spinner. The reply comes as an EventBus
 * message to eventBusCallback, which is registered when the dialog is built and removed in
 * onDestroyView. Either reply closes the dialog with a toast.
 */
package com.valtavo.matkatv.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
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
import com.valtavo.matkatv.service.RegistrationService;
import com.valtavo.matkatv.util.AccountUtil;
import com.valtavo.matkatv.util.EventBus;
import com.valtavo.matkatv.widget.ProgressDialog;

/**
 * Only Cancel or a reset result closes the dialog. Back, touch outside and cancel are all
 * disabled.
 */
public class ForgotPasswordDialog extends DialogFragment {
    public final static String TAG = ForgotPasswordDialog.class.getSimpleName();

    /**
     * Created on each valid submit and dismissed by the callback.
     */
    private ProgressDialog progressDialog;

    /**
     * The registration handle from EventBus, kept for removal in onDestroyView.
     */
    private Handler handler;
    /**
     * RESET_PASSWORD_SUCCESS and RESET_PASSWORD_ERROR both close the dialog. Only the toast text
     * differs.
     */
    private final Handler.Callback eventBusCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case EventBus.RESET_PASSWORD_SUCCESS:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getContext(), R.string.user_forgot_password_message_sent, Toast.LENGTH_SHORT).show();
                    ForgotPasswordDialog.this.dismiss();
                    return true;
                case EventBus.RESET_PASSWORD_ERROR:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getContext(), R.string.user_forgot_password_error, Toast.LENGTH_SHORT).show();
                    ForgotPasswordDialog.this.dismiss();
                    return true;
                default:
                    // Unrelated messages return false and are left to other callbacks.
                    return false;
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        App app = (App) getActivity().getApplication();
        // Used only to prefill the username here, so it is not kept in a field.
        Settings settings = app.settings;
        RegistrationService registrationService = app.registrationService;

        View rootView = inflater.inflate(R.layout.fragment_forgot_password_dialog, null);
        TextInputLayout ltil = rootView.findViewById(R.id.login_input_layout);
        EditText et = rootView.findViewById(R.id.edit_text_username);
        et.setText(settings.getUsername());
        et.requestFocus();


        builder.setTitle(R.string.app_name);
        // The empty listener only creates the button. The handler set in onShow takes over, so
        // invalid input does not close the dialog.
        builder.setPositiveButton(R.string.forgot_password_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ForgotPasswordDialog.this.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        // Shows the soft keyboard as soon as the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes the error from the previous attempt.
                        ltil.setErrorEnabled(false);

                        // Lowercased and trimmed before the email check, and this form is what is
                        // sent.
                        String username = et.getText().toString().toLowerCase().trim();
                        if (!AccountUtil.checkEmail(username)) {
                            ltil.setError(getString(R.string.create_username_error));
                            return;
                        }

                        // Shown before the request and dismissed by whichever result message
                        // arrives.
                        progressDialog = new ProgressDialog();
                        progressDialog.show(getActivity().getSupportFragmentManager(), ProgressDialog.TAG);

                        // The outcome arrives later through the callback.
                        registrationService.resetPassword(username);
                    }
                });
            }
        });
        // Back is consumed, so it cannot close the dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setView(rootView);

        // Registered at creation so the result reaches this dialog. onDestroyView unregisters it.
        handler = EventBus.getInstance().addCallback(eventBusCallback);

        return dialog;
    }

    @Override
    public void onDestroyView() {
        // The handler is null if onCreateDialog never ran.
        if (handler != null) {
            EventBus.getInstance().removeCallback(handler);

        }
        super.onDestroyView();
    }
}
