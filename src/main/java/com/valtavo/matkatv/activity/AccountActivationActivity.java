/*
 * Collects a username and password for account activation, checks them locally, then follows
 * result messages through activation, login, a terms and conditions screen and a final RESULT_OK.
 * The click handler keeps the credentials in fields so that handleMessage can log in with them
 * once activation succeeds. The progress dialog opened on submit is closed by whichever result
 * message arrives. registrationService is inherited.
 */
package com.valtavo.matkatv.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.util.AccountUtil;
import com.valtavo.matkatv.util.DialogUtil;
import com.valtavo.matkatv.util.EventBus;
import com.valtavo.matkatv.util.StringUtil;
import com.valtavo.matkatv.widget.ProgressDialog;

public class AccountActivationActivity extends BaseActivity {
    private final String LOG_TAG = AccountActivationActivity.class.getSimpleName();

    private static final int TERMS_AND_CONDITIONS_REQUEST_CODE = 100;
    /**
     * Set on every valid or invalid submit and read again by handleMessage for the login after
     * CREATE_ACCOUNT_SUCCESS; null until the first submit.
     */
    private String username;
    private String password;

    /**
     * Null until the first submit that passes every check, which is why each result branch tests
     * it before dismissing.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_activation);
        initializeToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final EditText usernameEditText = findViewById(R.id.account_activation_username);
        usernameEditText.setTypeface(Typeface.SANS_SERIF);
        usernameEditText.requestFocus();

        final EditText passwordEditText = findViewById(R.id.account_activation_password);
        passwordEditText.setTypeface(Typeface.SANS_SERIF);

        final EditText rePasswordEditText = findViewById(R.id.account_activation_re_password);
        rePasswordEditText.setTypeface(Typeface.SANS_SERIF);

        final AccountActivationActivity _this = this;
        Button submitButton = findViewById(R.id.account_activation_button);
        submitButton.setOnClickListener(v -> {
            username = usernameEditText.getText().toString().toLowerCase();
            password = passwordEditText.getText().toString();
            String rePassword = rePasswordEditText.getText().toString();

            if (!AccountUtil.checkEmail(username)) {
                Toast.makeText(_this, R.string.create_username_error, Toast.LENGTH_SHORT).show();
                return;
            }

            if (!AccountUtil.checkPassword(password)) {
                Toast.makeText(_this, R.string.create_password_error, Toast.LENGTH_SHORT).show();
                return;
            }

            // Runs after the general password rule, so a password that rule accepts is still
            // refused if it holds any of these six letters in either case.
            if (password.contains("ä") || password.contains("å") || password.contains("ö")
                    || password.contains("Ä") || password.contains("Å") || password.contains("Ö")) {
                Toast.makeText(_this, R.string.login_password_error_special_characters, Toast.LENGTH_SHORT).show();
                return;
            }

            // Checks run in order and the first failure shows its toast and returns, so the user
            // sees one message per tap.
            if (!password.equals(rePassword)) {
                Toast.makeText(_this, R.string.passwords_do_not_match, Toast.LENGTH_SHORT).show();
                return;
            }

            // A new dialog is created on each submit and replaces the earlier reference.
            progressDialog = new ProgressDialog();
            progressDialog.show(getSupportFragmentManager(), ProgressDialog.TAG);
            // The outcome comes back later as a message to handleMessage, not as a return value.
            registrationService.activateAccount(username, password);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean handleMessage(Message message) {
        Log.v(LOG_TAG, "Handle message: " + message);

        switch (message.what) {
            case EventBus.LOGIN_SUCCESS:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Terms screen follows a successful login; onActivityResult finishes this screen
                // when it returns.
                startActivityForResult(new Intent(this, TermsAndConditionsActivity.class), TERMS_AND_CONDITIONS_REQUEST_CODE);
                return true;
            case EventBus.CREATE_ACCOUNT_SUCCESS:
                // Activation succeeded, so log in with the stored credentials; the progress dialog
                // stays open until the login result arrives.
                registrationService.login(username, password);
                return true;
            case EventBus.LICENSE_UPDATE_FAIL:
            // Both license outcomes end the flow with RESULT_OK.
            case EventBus.LICENSE_UPDATE_SUCCESS:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                setResult(RESULT_OK);
                finish();
                return true;
            case EventBus.LOGIN_AUTH_FAIL:
            case EventBus.LOGIN_NETWORK_FAIL:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(this, R.string.extend_error_server, Toast.LENGTH_SHORT).show();
                finish();
                // Unlike the other cases this breaks instead of returning true, so the message
                // also reaches super.handleMessage.
                break;
            case EventBus.CREATE_ACCOUNT_ERROR:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                String value = getString(R.string.create_error_account_exists);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.application_name));
                builder.setMessage(StringUtil.toSpannableString(value));
                builder.setPositiveButton(android.R.string.ok, null);
                // This screen stays open after the dialog, letting the user change the username
                // and try again.
                DialogUtil.showAlertDialog(builder.create());

                return true;
        }

        return super.handleMessage(message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code from the terms screen, including a cancel, is reported as RESULT_OK.
        if (requestCode == TERMS_AND_CONDITIONS_REQUEST_CODE) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
