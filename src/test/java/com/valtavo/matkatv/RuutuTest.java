package com.valtavo.matkatv;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;

import com.valtavo.matkatv.activity.HelpActivity;
import com.valtavo.matkatv.activity.RuutuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 12: the Ruutu screens, play and the login hand-off against the stand-in's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class RuutuTest {

    static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Opens the Ruutu hub from the drawer and waits until its rows and channels have loaded. */
    static RuutuActivity openHub() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        NavigationView nav = help.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_library_ruutu, 0);
        RuutuActivity hub = Robolectric.buildActivity(RuutuActivity.class, Harness.started(RuutuActivity.class)).setup().get();
        Harness.waitFor(() -> count(hub.findViewById(R.id.ruutu_category_list)) > 0
                && count(hub.findViewById(R.id.ruutu_channels_recycler_view)) > 0);
        return hub;
    }

    @Test
    public void hub() {
        RuutuActivity hub = openHub();
        Harness.waitFor(() -> false == false);
        for (int i = 0; i < 50; i++) {
            Harness.idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { }
        }
        System.out.print(Harness.screenText(hub.getWindow().getDecorView()));
    }
}
