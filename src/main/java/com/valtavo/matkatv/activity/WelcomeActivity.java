package com.valtavo.matkatv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.fragment.dialog.ForgotPasswordDialog;
import com.valtavo.matkatv.fragment.dialog.LoginDialog;
import com.valtavo.matkatv.util.EventBus;

/**
 * The log-in screen (the drawer's Log in entry, and where the app restarts after a password
 * change): log in, create an account, or ask for a new password. It opens the login dialog at
 * once and closes when the login has gone through, or when it resumes with a user logged in.
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initializeDrawer();

        findViewById(R.id.welcome_login_button).setOnClickListener(v -> showLoginDialog());
        findViewById(R.id.welcome_create_account_button).setOnClickListener(v ->
                startActivity(new Intent(this, AccountActivationActivity.class)));
        findViewById(R.id.welcome_forgot_password_button).setOnClickListener(v ->
                new ForgotPasswordDialog().show(getSupportFragmentManager(), ForgotPasswordDialog.TAG));

        if (savedInstanceState == null && !settings.isUserLoggedIn()) {
            showLoginDialog();
        }
    }

    private void showLoginDialog() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag(LoginDialog.TAG) == null) {
            new LoginDialog().show(fm, LoginDialog.TAG);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the account screens with the new account logged in.
        if (settings.isUserLoggedIn()) {
            close();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The login dialog closes on 110, once the licence status of the new login has arrived.
        if (msg.what == EventBus.LICENSE_UPDATE_SUCCESS && settings.isUserLoggedIn() && !isPausedOrFinishing()) {
            close();
        }
        return super.handleMessage(msg);
    }

    private void close() {
        // Alone in its task (after a password change) it hands over to the home screen.
        if (isTaskRoot()) {
            startActivity(new Intent(this, LiveTvActivity.class));
        }
        finish();
    }
}
