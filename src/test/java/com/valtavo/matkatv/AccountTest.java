/*
 * Robolectric tests that drive the account screens end to end against Harness.server(). They cover
 * creating an account and accepting the terms, refusal of bad input and of an address that already
 * exists, the user page with its storage figures and password change, the password-reset dialog,
 * and help with the about dialog and the tutorial. Each test builds activities, fills views and
 * taps them, then runs pending work with Harness.waitFor or Harness.idle. Only after that does it
 * check toasts, dialogs, started intents and the server's account map. fillCreateAccount leaves
 * its log-in screen in a static field, and the first test reads that field after its own call.
 */
package com.valtavo.matkatv;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valtavo.matkatv.activity.AccountActivationActivity;
import com.valtavo.matkatv.activity.HelpActivity;
import com.valtavo.matkatv.activity.LiveTvActivity;
import com.valtavo.matkatv.activity.TermsAndConditionsActivity;
import com.valtavo.matkatv.activity.TutorialActivity;
import com.valtavo.matkatv.activity.UserActivity;
import com.valtavo.matkatv.activity.WelcomeActivity;
import com.valtavo.matkatv.fragment.dialog.ChangePasswordDialog;
import com.valtavo.matkatv.fragment.dialog.ForgotPasswordDialog;
import com.valtavo.matkatv.service.EncryptionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AccountEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: create account and terms, the user page, password change and reset, help. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Formats a string resource through the application, so expected texts follow the app's
     * resources and their arguments rather than literals.
     */
    private static String text(int resId, Object... args) {
        return Harness.app().getString(resId, args);
    }

    /** The log-in screen, opened over another screen, that the last fillCreateAccount started from. */
    private static ActivityController<WelcomeActivity> welcome;

    /**
     * Opens the log-in screen and taps create account, then pauses and stops it so it sits under
     * the creation screen. The creation screen is built from the intent that tap started. Fills
     * the three fields and submits, returning without waiting for any request.
     */
    private static AccountActivationActivity fillCreateAccount(String user, String password, String again) {
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Tells the shadow that the log-in screen has another screen beneath it in its task. The
        // first test's closing checks depend on this.
        shadowOf(welcome.get()).setIsTaskRoot(false);
        welcome.get().findViewById(R.id.welcome_create_account_button).performClick();
        welcome.pause().stop();
        AccountActivationActivity create = Robolectric.buildActivity(AccountActivationActivity.class,
                Harness.started(AccountActivationActivity.class)).setup().get();
        ((EditText) create.findViewById(R.id.account_activation_username)).setText(user);
        ((EditText) create.findViewById(R.id.account_activation_password)).setText(password);
        ((EditText) create.findViewById(R.id.account_activation_re_password)).setText(again);
        create.findViewById(R.id.account_activation_button).performClick();
        return create;
    }

    @Test
    public void newAccountIsCreatedLoggedInAndTermsAccepted() {
        // The address is typed with capitals, but the check below finds the account under its
        // lower-case form.
        AccountActivationActivity create = fillCreateAccount("Uusi.Kayttaja@example.com", "uusisala1", "uusisala1");
        // Creation and login run asynchronously. The creation screen finishing marks that both are
        // done.
        Harness.waitFor(create::isFinishing);
        Intent terms = Harness.started(TermsAndConditionsActivity.class);
        assertNotNull("the terms open after the login", terms);
        assertEquals("uusisala1", Harness.server().accounts.get("uusi.kayttaja@example.com"));
        assertTrue(Harness.app().settings.isUserLoggedIn());

        // The terms screen is built from the exact intent the login started.
        TermsAndConditionsActivity accept = Robolectric.buildActivity(TermsAndConditionsActivity.class, terms).setup().get();
        // Before the terms are accepted, back must leave the screen open.
        accept.onBackPressed();
        assertFalse("back does not leave the terms", accept.isFinishing());
        // Ticking only the terms box leaves the accept button disabled; the privacy box is needed
        // as well.
        accept.findViewById(R.id.create_terms_and_conditions).performClick();
        assertFalse(accept.findViewById(R.id.terms_and_conditions_button).isEnabled());
        accept.findViewById(R.id.create_privacy_policy).performClick();
        accept.findViewById(R.id.terms_and_conditions_button).performClick();
        assertTrue(accept.isFinishing());
        assertTrue(((CheckBox) accept.findViewById(R.id.create_privacy_policy)).isChecked());

        // Back under the terms, the log-in screen closes onto the screen the user came from.
        welcome.restart().resume();
        assertTrue(welcome.get().isFinishing());
        // No home screen is started, so closing returns the user to the screen they came from.
        assertNull(Harness.started(LiveTvActivity.class));
    }

    @Test
    public void badAddressEmptyPasswordAndMismatchAreRefused() {
        // Each call builds new screens, and the latest toast is read without waiting. So each
        // refusal belongs to its own input and comes before any server request.
        fillCreateAccount("no-address", "salasana9", "salasana9");
        assertEquals(text(R.string.create_username_error), ShadowToast.getTextOfLatestToast());
        fillCreateAccount("tyhja@example.com", "", "");
        assertEquals(text(R.string.create_password_error), ShadowToast.getTextOfLatestToast());
        // A repetition that differs only in letter case does not match either.
        fillCreateAccount("tyhja@example.com", "salasana9", "SALASANA9");
        assertEquals(text(R.string.passwords_do_not_match), ShadowToast.getTextOfLatestToast());
        fillCreateAccount("tyhja@example.com", "salasana9", "salasana8");
        assertEquals(text(R.string.passwords_do_not_match), ShadowToast.getTextOfLatestToast());
        // None of the refused attempts reached the server, so the address has no account.
        assertFalse(Harness.server().accounts.containsKey("tyhja@example.com"));
    }

    @Test
    public void existingAccountIsRefusedByTheServer() {
        // LoginTest.USER already has an account, so the server refuses and the reply shows in a
        // message dialog.
        AccountActivationActivity create = fillCreateAccount(LoginTest.USER, "toinen12", "toinen12");
        TextView message = Harness.messageDialog().findViewById(android.R.id.message);
        assertEquals("An account with this e-mail address already exists, or it could not be created.",
                message.getText().toString());
        // After the refusal the creation screen stays open and the stored password is unchanged.
        assertFalse(create.isFinishing());
        assertEquals(LoginTest.PASSWORD, Harness.server().accounts.get(LoginTest.USER));
    }

    @Test
    public void userPageShowsStorageAndThePasswordChangeTakesEffect() {
        // The account is put straight into the server's map before logging in.
        Harness.server().accounts.put("vaihto@example.com", "vanha123");
        LoginTest.logIn("vaihto@example.com", "vanha123");
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        TextView used = user.findViewById(R.id.user_storage_used);
        TextView left = user.findViewById(R.id.user_storage_available);
        // Storage figures arrive asynchronously. The test waits on the remaining figure and then
        // checks the used one: a new account shows 0 used and 500 left.
        Harness.waitFor(() -> left.getText().toString().equals(text(R.string.user_storage_left, "500")));
        assertEquals(text(R.string.user_storage_used, "0"), used.getText().toString());

        user.findViewById(R.id.change_password_button).performClick();
        Harness.idle();
        // The dialog is found by its fragment tag only after idling, because the tap only queues
        // the fragment transaction.
        DialogFragment fragment = (DialogFragment) user.getSupportFragmentManager().findFragmentByTag(ChangePasswordDialog.TAG);
        AlertDialog change = (AlertDialog) fragment.getDialog();
        ((EditText) change.findViewById(R.id.current_password_edit_text)).setText("vaara123");
        ((EditText) change.findViewById(R.id.new_password_edit_text)).setText("uusi4567");
        // A wrong current password gives an error toast, and the dialog stays open for another
        // try.
        change.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(text(R.string.modify_password_error), ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.current_password_edit_text)).setText("vanha123");
        change.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Success closes the dialog. The server then holds the new password, the app is logged
        // out, and the log-in screen is started.
        Harness.waitFor(() -> !change.isShowing());
        assertEquals("uusi4567", Harness.server().accounts.get("vaihto@example.com"));
        assertFalse(Harness.app().settings.isUserLoggedIn());
        assertNotNull("the app restarts at the log-in screen", Harness.started(WelcomeActivity.class));

        LoginTest.logIn("vaihto@example.com", "uusi4567");
        assertTrue(Harness.app().settings.isUserLoggedIn());

        // Settings brought over from a device with another ANDROID_ID: the stored password no
        // longer decrypts, so the current password cannot be proven and nothing is sent.
        String otherDevice = "2B627ED9F1B120500DB72BF03165B253";
        // The value must not decrypt on this device for this case to hold.
        assertNull(EncryptionService.decrypt(otherDevice));
        Harness.app().settings.setPassword(otherDevice);
        UserActivity again = Robolectric.buildActivity(UserActivity.class).setup().get();
        again.findViewById(R.id.change_password_button).performClick();
        Harness.idle();
        AlertDialog unproven = (AlertDialog) ((DialogFragment) again.getSupportFragmentManager()
                .findFragmentByTag(ChangePasswordDialog.TAG)).getDialog();
        ((EditText) unproven.findViewById(R.id.current_password_edit_text)).setText("arvaus12");
        ((EditText) unproven.findViewById(R.id.new_password_edit_text)).setText("kolmas89");
        // Counting toasts shows that one new toast appears, rather than the earlier wrong-password
        // toast being read again.
        int toasts = ShadowToast.shownToastCount();
        unproven.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(text(R.string.modify_password_error), ShadowToast.getTextOfLatestToast());
        // The dialog stays open and the server still holds the password set before, so nothing was
        // sent.
        assertTrue(unproven.isShowing());
        assertEquals("uusi4567", Harness.server().accounts.get("vaihto@example.com"));
    }

    @Test
    public void passwordResetIsAnsweredFromTheLogInScreen() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.welcome_forgot_password_button).performClick();
        Harness.idle();
        AlertDialog forgot = (AlertDialog) ((DialogFragment) welcome.getSupportFragmentManager()
                .findFragmentByTag(ForgotPasswordDialog.TAG)).getDialog();
        ((EditText) forgot.findViewById(R.id.edit_text_username)).setText("Liisa.Virtanen@example.com");
        // Sends the reset request. Success closes the dialog and shows the sent toast.
        forgot.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.waitFor(() -> !forgot.isShowing());
        assertEquals(text(R.string.user_forgot_password_message_sent), ShadowToast.getTextOfLatestToast());
        // The reset request is recorded under the lower-case address.
        assertTrue(AccountEndpoints.of(Harness.server()).resetRequests.contains("liisa.virtanen@example.com"));
    }

    @Test
    public void helpOpensAboutAndTheTutorialWhichIsThenNotRepeated() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // The help text is a bundled HTML asset loaded into the WebView.
        assertEquals("file:///android_asset/help.html", shadowOf((android.webkit.WebView) help.findViewById(R.id.help_text)).getLastLoadedUrl());
        // The menu is driven directly with a RoboMenuItem instead of an inflated menu.
        help.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        Harness.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(text(R.string.about_text),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        help.onOptionsItemSelected(new RoboMenuItem(R.id.action_tutorial));
        Intent intent = Harness.started(TutorialActivity.class);
        // The flag is cleared before the tutorial opens, so the final check shows that finishing
        // the tutorial sets it.
        Harness.app().settings.setTutorialShown(false);
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        Harness.idle();
        View root = tutorial.getWindow().getDecorView();
        assertTrue(Harness.screenText(root).contains(text(R.string.tutorial_slide_1_title)));
        // Five taps on next move from the first slide to the sixth and last. There the skip button
        // reads done, and tapping it finishes the tutorial.
        for (int i = 0; i < 5; i++) {
            tutorial.findViewById(R.id.tutorial_next_button).performClick();
            Harness.idle();
        }
        assertTrue(Harness.screenText(root).contains(text(R.string.tutorial_slide_6_title)));
        assertEquals(text(R.string.tutorial_done), ((TextView) tutorial.findViewById(R.id.tutorial_skip_button)).getText().toString());
        tutorial.findViewById(R.id.tutorial_skip_button).performClick();
        assertTrue(tutorial.isFinishing());
        assertTrue(Harness.app().settings.isTutorialShown());
    }
}
