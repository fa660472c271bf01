/*
 * Shows exactly one of three panels for an external streaming service: purchase, activate or
 * launch. The panel is chosen from the login state in settings, whether viaplayService reports a
 * license, and a locally stored activated flag. Each panel's listener leads to a purchase flow, a
 * signup web page or the external app; the already-activated action sets the flag and reselects
 * the panel. updateViews runs on create, on resume and after that flag changes.
 */
package com.valtavo.matkatv.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.valtavo.matkatv.BuildConfig;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.data.HybrisProduct;
import com.valtavo.matkatv.util.DialogUtil;
import com.valtavo.matkatv.util.Util;
import com.valtavo.matkatv.widget.ViaplayActivateView;
import com.valtavo.matkatv.widget.ViaplayLaunchView;
import com.valtavo.matkatv.widget.ViaplayPurchaseView;

import java.util.Map;

public class ViaplayActivity extends BaseActivity {

	private final String LOG_TAG = ViaplayActivity.class.getSimpleName();

	private ViaplayPurchaseView purchaseView;
	private ViaplayActivateView activateView;
	private ViaplayLaunchView launchView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viaplay);
		initializeDrawer();

		final ViaplayActivity that = this;

		purchaseView = findViewById(R.id.content_viaplay_purchase);
		activateView = findViewById(R.id.content_viaplay_activate);
		launchView = findViewById(R.id.content_viaplay_launch);

		purchaseView.setOnPurchaseClickListener(() -> {
			// Signed-out users are sent to WelcomeActivity instead of any purchase flow.
			if (settings.isUserLoggedIn()) {
				// The build flag chooses between the in-app product details screen and opening the
				// shop page in a browser.
				if(BuildConfig.VIAPLAY_PURCHASE_ENABLED) {
					Map<String, HybrisProduct> products = hybrisService.getProductsList();
					// The product list can be null or lack this product ID; then a non-cancelable
					// alert with a single OK button is shown instead of the details screen.
					if(products != null && products.containsKey("VPL00004")) {
						Intent intent = new Intent(that, ProductDetailsActivity.class);
						intent.putExtra("hybris_id", "VPL00004");
						intent.putExtra("details_available", false);
						that.startActivity(intent);
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(that);
						builder.setTitle(R.string.message_title);
						builder.setMessage(R.string.message_not_valid_license_recording);
						builder.setCancelable(false);
						builder.setPositiveButton(android.R.string.ok, null);
						DialogUtil.showAlertDialog(builder.create());
					}
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example/p/VPL00004"));
					that.startActivity(intent);
				}
			} else {
				Intent intent = new Intent(that, WelcomeActivity.class);
				that.startActivity(intent);
			}
		});
		launchView.setOnLaunchClickListener(() -> {
			// An installed package is opened directly; otherwise a cancelable dialog offers to
			// open its Play Store page.
			if(Util.isAppInstalled(that, "com.viaplay.android")) {
				Util.openApp(that, "com.viaplay.android");
			} else {
				new AlertDialog.Builder(that).setTitle(R.string.app_name)
						.setMessage(R.string.viaplay_not_installed).setCancelable(true)
						.setPositiveButton(R.string.viaplay_not_installed_ok,
								(dialog, which) -> Util.openPlayStore(that, "com.viaplay.android"))
						.setNegativeButton(android.R.string.cancel, null).show();
			}
		});
		activateView.setOnActivateClickListener(() -> {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://signup.viaplay.fi/dna"));
			that.startActivity(intent);
		});
		// Stores the user's own statement in settings with no service call, then redraws so the
		// launch panel appears if a license exists.
		activateView.setOnAlreadyActivatedClickListener(() -> {
			settings.setViaplayActivated(true);
			updateViews();
		});

		updateViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recomputed on resume so that returning from the login, purchase or signup screens shows
		// the panel that matches the new state.
		updateViews();
	}

	private void updateViews() {
		// Signed out or no license gives the purchase panel; a license without the activated flag
		// gives the activate panel; a license with the flag gives the launch panel.
		if (settings.isUserLoggedIn()) {
			if (viaplayService.hasLicense()) {
				if (settings.isViaplayActivated()) {
					showLaunchView();
				} else {
					showActivateView();
				}
			} else {
				showPurchaseView();
			}
		} else {
			showPurchaseView();
		}
	}

	/**
	 * Each show method sets all three panels, so exactly one is visible after any call.
	 */
	private void showLaunchView() {
		purchaseView.setVisibility(View.GONE);
		activateView.setVisibility(View.GONE);
		launchView.setVisibility(View.VISIBLE);
	}

	private void showPurchaseView() {
		purchaseView.setVisibility(View.VISIBLE);
		activateView.setVisibility(View.GONE);
		launchView.setVisibility(View.GONE);
	}

	private void showActivateView() {
		purchaseView.setVisibility(View.GONE);
		activateView.setVisibility(View.VISIBLE);
		launchView.setVisibility(View.GONE);
	}
}
