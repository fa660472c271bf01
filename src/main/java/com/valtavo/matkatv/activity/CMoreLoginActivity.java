/*
 * Handles a login deep link for the CMore app. It shows a login dialog when needed, then asks
 * cmoreService for a login token. A non-empty token is put into a login URL that CMoreUtil opens.
 * An empty token leads to the product list for purchase instead. Results arrive through
 * handleMessage events and onActivityResult. A cancelled purchase sends the user to
 * LiveTvActivity.
 */
package com.valtavo.matkatv.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.fragment.dialog.LoginDialog;
import com.valtavo.matkatv.util.CMoreUtil;
import com.valtavo.matkatv.util.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CMoreLoginActivity extends BaseActivity {

    private static final String LOG_TAG = CMoreLoginActivity.class.getSimpleName();
    /**
     * Only intents whose data string starts with this URI run the login flow. Any other launch
     * just shows the black background.
     */
    private static final String URL_LOGIN = "x-dnatv-cmore://login";

    private static final String PRODUCT_KEYWORD = "c more";

    /**
     * Lets onActivityResult tell the product list's result apart from other results.
     */
    private static final int PRODUCT_LIST_ACTIVITY_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings.setTutorialShown(true);
        getWindow().getDecorView().setBackgroundColor(
                ContextCompat.getColor(this, R.color.colorBlack));

        String url = getIntent().getDataString();
        if (url != null && url.startsWith(URL_LOGIN)) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // An existing dialog is looked up by tag, so a recreated activity does not show a
            // second one.
            LoginDialog loginDialog = (LoginDialog) fragmentManager.findFragmentByTag(LoginDialog.TAG);
            // A new dialog is shown only when the user is logged out and no dialog exists yet.
            // Every other case goes straight to the token request. This includes an existing
            // dialog while still logged out, whose progress display is turned off.
            if (!settings.isUserLoggedIn() && loginDialog == null) {
                loginDialog = new LoginDialog();
                loginDialog.setShowProgressDialog(true);
                loginDialog.show(fragmentManager, LoginDialog.TAG);
            } else {
                if (loginDialog != null) {
                    loginDialog.setShowProgressDialog(false);
                }
                openCMoreApp();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled product list leaves this flow for the live TV screen. Other results
        // change nothing here.
        if (requestCode == PRODUCT_LIST_ACTIVITY_REQUEST_CODE && resultCode == RESULT_CANCELED ) {
            startActivity(new Intent(this, LiveTvActivity.class));
            finish();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case EventBus.LOGIN_SUCCESS:
                openCMoreApp();
                return true;
            case EventBus.LOGIN_DIALOG_CANCELED:
                finish();
                return true;
            // Reads the int "LicenseStatus" from the message data, and only the value 100 opens
            // the app. The message counts as handled in every case.
            case 704: {
                int status = msg.getData().getInt("LicenseStatus");
                if (status == 100) {
                    openCMoreApp();
                }
                return true;
            }
            default:
                return super.handleMessage(msg);
        }
    }

    private void buyProduct() {
        // The product list opens only after the product fetch calls back. The callback returns
        // null to satisfy its return type.
        hybrisService.fetchAllProducts(() -> {
            openProductListActivity();
            return null;
        });
    }

    private void openProductListActivity() {
        List<String> ids = hybrisService.getHybrisIds(PRODUCT_KEYWORD);
        Intent intent = new Intent(this, ProductListActivity.class);
        // Copied into an ArrayList because putStringArrayListExtra accepts only that type.
        intent.putStringArrayListExtra("hybris_id", new ArrayList<>(ids));
        startActivityForResult(intent, PRODUCT_LIST_ACTIVITY_REQUEST_CODE);
    }


    @SuppressLint("CheckResult")
    private void openCMoreApp() {
        cmoreService.getLoginToken()
                .subscribe(
                        token -> {
                            // An empty token sends the user to buy a product instead of opening
                            // the app.
                            if (!token.isEmpty()) {
                                openCMoreApp(token);
                            } else {
                                buyProduct();
                            }
                        },
                        e -> Log.e(LOG_TAG, "Failed to load JWT token", e)
                );
    }

    private void openCMoreApp(String token) {
        // The token fills the placeholder in R.string.cmore_login_url. The activity finishes only
        // when CMoreUtil reports that the app was opened.
        boolean openApp = CMoreUtil.openCMoreApp(this, getString(R.string.cmore_login_url, token));
        if (openApp) {
            finish();
        }
    }
}
