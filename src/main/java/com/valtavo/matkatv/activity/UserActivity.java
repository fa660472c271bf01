/*
 * Shows the signed-in account's username and server storage figures, and offers logout,
 * change-password and password-reset actions. The storage numbers and username are read from
 * settings, while results of service calls come back as event-bus messages to handleMessage, which
 * redraws the header and storage rows. Logout opens a progress dialog that the logout-success or
 * logout-network-failure message dismisses before the activity closes itself.
 */
package com.valtavo.matkatv.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.fragment.dialog.ChangePasswordDialog;
import com.valtavo.matkatv.util.EventBus;
import com.valtavo.matkatv.widget.ProgressDialog;

import java.text.DecimalFormat;

public class UserActivity extends BaseActivity {

	private final String LOG_TAG = UserActivity.class.getSimpleName();

	private ProgressDialog progressDialog;

	private TextView username;
	private TextView spaceUsed;
	private TextView spaceLeft;
	private ProgressBar spaceProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		initializeDrawer();

		username = findViewById(R.id.user_logged_header);

		spaceUsed = findViewById(R.id.user_storage_used);
		spaceLeft = findViewById(R.id.user_storage_available);
		spaceProgress = findViewById(R.id.user_storage_progress);

		// Only the username is filled right away; the refreshed storage figures are drawn when
		// SERVER_SPACE_UPDATED reaches handleMessage, or by updateServerSpace in onResume.
		recordingService.updateStorage();
		updateView();

		findViewById(R.id.user_logout_button).setOnClickListener(v -> {
			// Kept in a field so the logout result handler can dismiss it; each click creates a
			// new dialog.
			progressDialog = new ProgressDialog();
			progressDialog.show(getSupportFragmentManager(), ProgressDialog.TAG);
			registrationService.logout();
		});

		findViewById(R.id.change_password_button).setOnClickListener(v -> {
			FragmentManager fm = getSupportFragmentManager();
			new ChangePasswordDialog().show(fm, ChangePasswordDialog.TAG);
		});

		findViewById(R.id.user_forgot_password_button).setOnClickListener(v -> {
			// Sends the stored username; the outcome comes back as RESET_PASSWORD_SUCCESS or
			// RESET_PASSWORD_ERROR.
			registrationService.resetPassword(settings.getUsername());
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateServerSpace();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {

			case EventBus.LOGIN_SUCCESS:
			case EventBus.LICENSE_UPDATE_SUCCESS:
			case EventBus.SERVER_SPACE_UPDATED:
				updateView();
				updateServerSpace();
				break;

			// A network failure during logout is handled like success, so the screen closes either
			// way.
			case EventBus.LOGOUT_NETWORK_FAIL:
			case EventBus.LOGOUT_SUCCESS:
				updateView();
				// Null when a logout message arrives without the logout button having been clicked
				// here.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				finish();
				break;

			case EventBus.LICENSE_UPDATE_FAIL:
				if (settings.isUserLoggedIn()) {
					Toast.makeText(this, R.string.user_license_update_fail, Toast.LENGTH_SHORT).show();
				}
				break;

			case EventBus.RESET_PASSWORD_SUCCESS:
				updateView();
				Toast.makeText(this, R.string.user_forgot_password_message_sent, Toast.LENGTH_SHORT).show();
				break;
			case EventBus.RESET_PASSWORD_ERROR:
				Toast.makeText(this, R.string.user_forgot_password_error, Toast.LENGTH_SHORT).show();
				// Returning true here, unlike the other cases, keeps this message from reaching
				// BaseActivity.handleMessage.
				return true;

			default:
				break;
			}

		return super.handleMessage(msg);
	}

	private void updateView() {
		// An empty username leaves the previous header text in place rather than blanking it.
		if (!TextUtils.isEmpty(settings.getUsername())) {
			username.setText(settings.getUsername());
		}
	}

	private void updateServerSpace() {
		// The pattern keeps at most one decimal digit, e.g. 12.34 gives "12.3" and 5.0 gives "5".
		DecimalFormat decimalFormat = new DecimalFormat("#.#");
		String used = decimalFormat.format(settings.getServerStorageUsed());
		String left = decimalFormat.format(settings.getServerStorageLeft());
		spaceUsed.setText(getString(R.string.user_storage_used, used));
		spaceLeft.setText(getString(R.string.user_storage_left, left));
		float total = settings.getServerStorageTotal();
		// A zero total skips the bar so its maximum is never set to zero; both values are
		// truncated to int, e.g. 7.9 used of 50.0 shows progress 7 of 50.
		if (total != 0) {
			spaceProgress.setMax((int) total);
			spaceProgress.setProgress((int) settings.getServerStorageUsed());
		}
	}
}
