/*
 * Makes the user tick both the terms and the privacy policy checkboxes before continuing. Each
 * label becomes a tappable link to its URL string. The button stores the acceptance in settings,
 * returns RESULT_OK and finishes. Back presses are ignored, so accepting is the only way to leave
 * through this screen.
 */
package com.valtavo.matkatv.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valtavo.matkatv.R;

public class TermsAndConditionsActivity extends BaseActivity {

	private final String LOG_TAG = TermsAndConditionsActivity.class.getSimpleName();

	private CheckBox termsAndConditionsCheckbox;
	private CheckBox privacyPolicyCheckbox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_and_conditions);

		final TextView termsAndConditionsLabel = findViewById(R.id.create_terms_and_conditions_label);
		final TextView privacyPolicyLabel = findViewById(R.id.create_privacy_policy_label);

		// Builds an HTML anchor from the URL and label strings, and LinkMovementMethod makes the
		// link respond to taps.
		termsAndConditionsLabel.setText(Html.fromHtml(String.format("<a href='%s'>%s</a>", getString(R.string.create_terms_and_conditions_url), getString(R.string.create_terms_and_conditions))));
		termsAndConditionsLabel.setMovementMethod(LinkMovementMethod.getInstance());
		privacyPolicyLabel.setText(Html.fromHtml(String.format("<a href='%s'>%s</a>", getString(R.string.create_privacy_policy_url), getString(R.string.create_privacy_policy))));
		privacyPolicyLabel.setMovementMethod(LinkMovementMethod.getInstance());
		termsAndConditionsCheckbox = findViewById(R.id.create_terms_and_conditions);
		privacyPolicyCheckbox = findViewById(R.id.create_privacy_policy);
		final Button button = findViewById(R.id.terms_and_conditions_button);
		button.setOnClickListener(view -> {
			// Both boxes are checked again here, so a press with either box unticked does nothing.
			if (termsAndConditionsCheckbox.isChecked() && privacyPolicyCheckbox.isChecked()) {
				settings.setTermsAndConditionsAccepted(true);
				setResult(RESULT_OK);
				finish();
			}
		});

		// Runs on each checkbox click and recomputes the button state: disabled unless both boxes
		// are checked. The state before the first click comes from the layout.
		View.OnClickListener listener = view -> {
			button.setEnabled(false);
			if (termsAndConditionsCheckbox.isChecked() && privacyPolicyCheckbox.isChecked()) {
				button.setEnabled(true);
			}
		};

		termsAndConditionsCheckbox.setOnClickListener(listener);
		privacyPolicyCheckbox.setOnClickListener(listener);
	}

	@Override
	public void onBackPressed() {
		// need to disable back button here, only condition is to accept terms and conditions
	}
}
