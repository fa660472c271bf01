/*
 * Handles an incoming link whose data contains "logintoruutu". It makes sure the user is logged
 * in, loads licenses, and then either hands a session token back through a VIEW intent or opens
 * the product list. The flow runs in this order: a login dialog if needed, then a LOGIN_SUCCESS
 * message, then loadRuutuLicense, then the license callbacks, and finally either
 * returnToRuutuWithToken and openRuutuApp or the product list. ruutuVideoId, progressDialog and
 * activationDialog are fields because several of these callbacks read and dismiss them at
 * different times.
 */
package com.valtavo.matkatv.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.fragment.dialog.LoginDialog;
import com.valtavo.matkatv.fragment.dialog.RuutuActivationDialog;
import com.valtavo.matkatv.ruutu.TokenLoadingListener;
import com.valtavo.matkatv.util.EventBus;
import com.valtavo.matkatv.util.RuutuUtil;
import com.valtavo.matkatv.widget.ProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class RuutuLoginActivity extends BaseActivity {

    static final String LOG_TAG = "RuutuLoginActivity";

    public static final String URL_LOGIN_TO_RUUTU = "logintoruutu";
    public final static int PRODUCT_LIST_ACTIVITY_REQUEST_CODE = 1;

    ProgressDialog progressDialog;
    RuutuActivationDialog activationDialog;
    /**
     * Stays 0 unless parseRuutuVideoId finds a numeric id, and it is passed as is to
     * RuutuUtil.getReturnUrl.
     */
    private long ruutuVideoId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings.setTutorialShown(true);

        getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorBlack));

        String ruutuLoginUrl = getIntent().getDataString();
        progressDialog = new ProgressDialog();
        // When the data is missing or lacks the marker, no dialog or load is started, and only the
        // black background is shown.
        if (ruutuLoginUrl != null && ruutuLoginUrl.contains(URL_LOGIN_TO_RUUTU)) {
            parseRuutuVideoId(ruutuLoginUrl);

            FragmentManager fm = getSupportFragmentManager();
            LoginDialog loginDialog = (LoginDialog) fm.findFragmentByTag(LoginDialog.TAG);

            // A logged-out user gets the login dialog (or keeps the restored one), and licenses
            // load later from handleMessage. Otherwise licenses load right away.
            if (!settings.isUserLoggedIn() && loginDialog == null) {
                loginDialog = new LoginDialog();
                loginDialog.setShowProgressDialog(false);
                loginDialog.show(fm, LoginDialog.TAG);
            } else {
                // A login dialog found by tag was restored by the fragment manager, for example
                // after recreation, so it is reused rather than shown again.
                if (loginDialog != null) {
                    loginDialog.setShowProgressDialog(false);
                }

                // A restored dialog with the user still logged out waits for the LOGIN_SUCCESS
                // message instead of loading licenses here.
                if (settings.isUserLoggedIn()) {
                    loadRuutuLicense();
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case EventBus.LOGIN_DIALOG_CANCELED:
                finish();
                return true;
            // Only a LicenseStatus of 100 in this message starts a license reload; any other
            // status is consumed without action.
            case 704:
                // License status event
                int statusCode = msg.getData().getInt("LicenseStatus");
                if (statusCode == 100) {
                    loadRuutuLicense();
                }
                return true;
            case EventBus.LOGIN_SUCCESS:
                loadRuutuLicense();
                return true;
        }

        return super.handleMessage(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling the product list sends the user to LiveTvActivity and closes this screen. Any
        // other result leaves the activity as it is.
        if ((requestCode == PRODUCT_LIST_ACTIVITY_REQUEST_CODE) && (resultCode == RESULT_CANCELED)) {
            startActivity(new Intent(this, LiveTvActivity.class));
            finish();
        }
    }

    private void parseRuutuVideoId(String ruutuLoginUrl) {
        try {
            // The URL is decoded before searching, and the id is taken from the text after the
            // last slash. For example, a decoded string ending in video/12345 gives 12345.
            // Non-numeric text there is logged, and the id stays 0.
            ruutuLoginUrl = URLDecoder.decode(ruutuLoginUrl, "UTF-8");
            if (ruutuLoginUrl.contains("video")) {
                ruutuVideoId = Long.parseLong(ruutuLoginUrl.substring(ruutuLoginUrl.lastIndexOf("/") + 1));
            }
        } catch (UnsupportedEncodingException | NumberFormatException e) {
            Log.e(LOG_TAG, "Failed to extract video id", e);
        }
    }

    private void loadRuutuLicense() {
        // The progress dialog shown here is dismissed later by the product callback or by the
        // token listener.
        progressDialog.show(getSupportFragmentManager(), ProgressDialog.TAG);

        RuutuLoginActivity activity = this;
        // The first lambda continues to the token flow only if either of the two license ids is
        // held; otherwise it does nothing more. The second lambda marks the login as coming from
        // this flow, fetches all products, and then closes the progress dialog and opens the
        // product list.
        ruutuService.loadLicenses(() -> {
                    if (ruutuService.hasLicense(String.valueOf("744162")) ||
                            ruutuService.hasLicense(String.valueOf("639075"))) {
                        activity.returnToRuutuWithToken();
                    }
                    return null;
                },
                () -> {
                    ((App) activity.getApplication()).setLoginFromRuutu(true);
                    hybrisService.fetchAllProducts(() -> {
                        activity.progressDialog.dismiss();
                        openProductListActivity();
                        return null;
                    });

                    return null;
                });
    }

    private void returnToRuutuWithToken() {
        // onProgress swaps the progress dialog for an activation dialog, and the null check keeps
        // it from being created twice. The activation dialog's completion listener dismisses it
        // and opens the return URL.
        ruutuService.loadSessionToken(new TokenLoadingListener() {
            @Override
            public void onProgress() {
                progressDialog.dismiss();
                if (activationDialog == null) {
                    activationDialog = new RuutuActivationDialog();
                    activationDialog.setOnCompletedListener(() -> {
                        activationDialog.dismiss();
                        openRuutuApp();
                        return null;
                    });

                    activationDialog.show(getSupportFragmentManager(), RuutuActivationDialog.TAG);
                }
            }

            @Override
            public void onSuccess() {
                // When the activation dialog is up, it is told to show completion, and its
                // listener opens the return URL. Otherwise the URL is opened directly.
                if (activationDialog != null) {
                    activationDialog.showActivationCompleted();
                } else {
                    openRuutuApp();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e(LOG_TAG, "Failed to get token", e);
                // Only one dialog is closed: the activation dialog if it is showing, else the
                // progress dialog. The activity itself stays open.
                if (activationDialog != null &&
                        activationDialog.getDialog() != null &&
                        activationDialog.getDialog().isShowing()) {
                    activationDialog.dismiss();
                } else if (progressDialog != null &&
                        progressDialog.getDialog() != null &&
                        progressDialog.getDialog().isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    final void openRuutuApp() {
        String backUrl = RuutuUtil.getReturnUrl(
                ruutuVideoId, ruutuService.getSessionToken(), this);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(backUrl));
        // The activity starts the intent and finishes only when some installed app can handle the
        // return URL; otherwise it remains on screen.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
            finish();
        }
    }

    private void openProductListActivity() {
        List<String> ruutuHybrisIds = ruutuService.getRuutuHybrisIds();

        Intent intent = new Intent(this, ProductListActivity.class);
        // The ids are copied into an ArrayList because that is the type the extra method takes.
        // The request code routes a cancelled result back to onActivityResult.
        intent.putStringArrayListExtra("hybris_id", new ArrayList<>(ruutuHybrisIds));
        startActivityForResult(intent, PRODUCT_LIST_ACTIVITY_REQUEST_CODE);
    }
}
