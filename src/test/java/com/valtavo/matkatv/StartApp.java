package com.valtavo.matkatv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.valtavo.matkatv.util.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host driver of the README's start command (not a test: its name matches no test pattern):
 *   mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * With the stand-in server running (Harness), it starts the activity that the manifest marks
 * MAIN/LAUNCHER the way a launcher does on a new device, waits for the operator's messages, opens
 * the drawer and prints what the screen shows; then the same for each screen that the start opened
 * on top of it, and the dialogs showing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // A new device: none of the operator's messages is read yet (HarnessApp marks them read for the tests).
        Harness.app().settings.setNotificationLastUpdateAt(0);
        AtomicBoolean messagesLoaded = new AtomicBoolean();
        EventBus.getInstance().addCallback(msg -> {
            if (msg.what == 1 || msg.what == 2) {
                messagesLoaded.set(true);
            }
            return false;
        });
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        System.out.println("Stand-in server: " + Harness.server().baseUrl());
        Intent next = main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        for (int screens = 0; next != null && screens < 5; screens++) {
            Activity activity = start(next);
            if (screens == 0) {
                Harness.waitFor(messagesLoaded::get);
                ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
            }
            Harness.idle();
            System.out.println("=== Screen: " + activity.getClass().getSimpleName());
            System.out.print(Harness.screenText(activity.getWindow().getDecorView()));
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("=== Dialog");
                System.out.print(Harness.screenText(dialog.getWindow().getDecorView()));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
