/*
 * Drives the log-in flow through Robolectric and checks the result in the app settings, the drawer
 * menus and the server's session list. A screen's drawer entry starts the welcome screen, whose
 * login dialog is filled and submitted. openLoginFromDrawer, submit and logIn build on each other
 * in that order, and logIn is reused by other test classes to reach a logged-in state. A closed
 * dialog counts as success, while the failure tests expect the dialog to stay open with an error
 * shown.
 */
package com.valtavo.matkatv;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.valtavo.matkatv.activity.HelpActivity;
import com.valtavo.matkatv.activity.UserActivity;
import com.valtavo.matkatv.activity.WelcomeActivity;
import com.valtavo.matkatv.fragment.dialog.LoginDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Issue 3: log in from the drawer's Log in entry, the login's error paths, log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Credentials the success test proves the test server accepts; other test classes log in with
     * them through logIn.
     */
    static final String USER = "matti.meikalainen@example.com";
    static final String PASSWORD = "salasana1";

    /** Opens the log-in screen the way the drawer does and returns its login dialog. */
    static AlertDialog openLoginFromDrawer() {
        // Any activity with the navigation drawer serves here; a freshly built help screen must
        // still show the login entry, which the overload asserts.
        return openLoginFromDrawer(Robolectric.buildActivity(HelpActivity.class).setup().get());
    }

    /** Opens the log-in screen from the screen's drawer and returns its login dialog. */
    static AlertDialog openLoginFromDrawer(Activity screen) {
        NavigationView nav = screen.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_login).isVisible());
        // The drawer action only records a start of the welcome screen and Robolectric does not
        // create it, so the started intent is taken from Harness and built into an activity.
        // Idling then lets the dialog fragment's commit run before the lookup by tag.
        nav.getMenu().performIdentifierAction(R.id.nav_login, 0);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                Harness.started(WelcomeActivity.class)).setup().get();
        Harness.idle();
        DialogFragment login = (DialogFragment) welcome.getSupportFragmentManager().findFragmentByTag(LoginDialog.TAG);
        assertNotNull("the log-in screen opens the login dialog", login);
        return (AlertDialog) login.getDialog();
    }

    /**
     * Fills both fields and presses the positive button without waiting; the caller decides what
     * to wait for, since a refused or failed login leaves the dialog open.
     */
    static void submit(AlertDialog dialog, String user, String password) {
        ((EditText) dialog.findViewById(R.id.login_username)).setText(user);
        ((EditText) dialog.findViewById(R.id.login_password)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static void logIn(String user, String password) {
        AlertDialog dialog = openLoginFromDrawer();
        submit(dialog, user, password);
        // The dialog hiding is taken as the sign of an accepted login; in the failure tests it
        // stays showing, so this wait would not end for them.
        Harness.waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void knownAccountLogsInAndOut() {
        logIn(USER, PASSWORD);
        App app = Harness.app();
        assertTrue(app.settings.isUserLoggedIn());
        assertEquals(USER, app.settings.getUsername());

        // A new user screen built after login shows the user-data entry instead of the login
        // entry, and its header shows the stored username.
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        NavigationView nav = user.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_user_data).isVisible());
        assertFalse(nav.getMenu().findItem(R.id.nav_login).isVisible());
        assertEquals(USER, ((TextView) user.findViewById(R.id.user_logged_header)).getText().toString());

        user.findViewById(R.id.user_logout_button).performClick();
        // Waiting until the user screen finishes orders the settings check after the logout's
        // work.
        Harness.waitFor(user::isFinishing);
        assertFalse(app.settings.isUserLoggedIn());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        nav = help.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_login).isVisible());
        assertFalse(nav.getMenu().findItem(R.id.nav_user_data).isVisible());
    }

    @Test
    public void wrongPasswordShowsTheAuthFailureAndStaysLoggedOut() {
        AlertDialog login = openLoginFromDrawer();
        submit(login, USER, "wrong-password");
        // The server's refusal appears as a separate message dialog rather than as a field error,
        // and the login dialog stays open behind it.
        Dialog alert = Harness.messageDialog();
        assertEquals(Harness.app().getString(R.string.login_username_or_password_error_message),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertTrue(login.isShowing());
        assertFalse(Harness.app().settings.isUserLoggedIn());
    }

    @Test
    public void emptyOrBadFieldsAreRefusedBeforeAnyRequest() {
        AlertDialog login = openLoginFromDrawer();
        // Counting sessions first lets the end of the test show that neither refused submit
        // reached the server.
        int sessions = Harness.server().sessions.size();
        submit(login, USER, "");
        TextInputLayout password = login.findViewById(R.id.password_input_layout);
        assertEquals(Harness.app().getString(R.string.create_password_error), password.getError().toString());

        submit(login, "not-an-address", PASSWORD);
        TextInputLayout user = login.findViewById(R.id.login_input_layout);
        assertEquals(Harness.app().getString(R.string.create_username_error), user.getError().toString());
        // Idling flushes anything the two submits queued, so an asynchronous request would still
        // show up in the session count below.
        Harness.idle();
        assertTrue(login.isShowing());
        assertEquals(sessions, Harness.server().sessions.size());
        assertNull(Harness.app().settings.getUsername());
    }
}
