package com.valtavo.matkatv;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valtavo.matkatv.activity.LiveTvActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.List;

import standin.LiveTvEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 5: the live TV list, favourite channels, the channels shown, a tap on a channel. */
@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {

    private static final String USER = "katsoja@example.com";
    private static final String PASSWORD = "kanava123";

    static { org.robolectric.shadows.ShadowLog.stream = System.out; }
    private final LiveTvEndpoints liveTv = LiveTvEndpoints.of(Harness.server());

    /** Logs in and starts the app the way the launcher does; waits for the channels' now/next. */
    static LiveTvActivity start(String user, String password) {
        Harness.server().accounts.put(user, password);
        LoginTest.logIn(user, password);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LiveTvActivity activity = Robolectric.buildActivity(LiveTvActivity.class, main).setup().get();
        RecyclerView list = activity.findViewById(R.id.live_tv_channels);
        Harness.waitFor(() -> list.getAdapter().getItemCount() == 6 && Harness.screenText(list).contains("Matka Uutiset\nNews"));
        return activity;
    }

    private static String rows(LiveTvActivity activity) {
        return Harness.screenText(activity.findViewById(R.id.live_tv_channels));
    }

    @Test
    public void liveListShowsEveryChannelWithItsProgrammesNowAndNext() {
        LiveTvActivity activity = start(USER, PASSWORD);
        long now = System.currentTimeMillis() / 1000;
        List<LiveTvEndpoints.Programme> programmes = liveTv.programmes(now, now + 1);
        assertEquals(6, programmes.size());
        String rows = rows(activity);
        String today = new SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        for (LiveTvEndpoints.Programme on : programmes) {
            LiveTvEndpoints.Programme next = liveTv.programmes(on.endTime(), on.endTime() + 1).stream()
                    .filter(p -> p.channelId == on.channelId).findFirst().get();
            java.util.Date start = new java.util.Date(next.startTime * 1000);
            String format = new SimpleDateFormat("yyyyMMdd").format(start).equals(today) ? "HH:mm" : "dd.MM HH:mm";
            assertTrue(rows, rows.contains(on.title + "\n" + new SimpleDateFormat(format).format(start) + " " + next.title));
        }
        assertEquals(View.GONE, activity.findViewById(R.id.live_tv_favorites_empty).getVisibility());
    }
}
