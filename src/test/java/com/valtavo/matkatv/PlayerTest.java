package com.valtavo.matkatv;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.valtavo.matkatv.activity.LiveTvActivity;
import com.valtavo.matkatv.activity.TelviNexPlayerActivity;
import com.valtavo.matkatv.util.TelviNexUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import standin.LiveTvEndpoints;
import standin.PlayerEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Issue 8: a live channel and a recording in the player, behind the player's licence. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerTest.LicenceFile.class, instrumentedPackages = "com.valtavo.matkatv.util")
public class PlayerTest {
    static final String USER = "katsoja@example.com";
    static final String PASSWORD = "telkkari9";

    /** The player's licence file, handed over by the test; without content the app's own read runs. */
    @Implements(TelviNexUtil.class)
    public static class LicenceFile {
        static byte[] content;

        @Implementation
        protected static byte[] readAsset(Context context, String name) {
            if ("voVidDec.dat".equals(name) && content != null) {
                return content.clone();
            }
            return Shadow.directlyOn(TelviNexUtil.class, "readAsset",
                    ClassParameter.from(Context.class, context), ClassParameter.from(String.class, name));
        }
    }

    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        Harness.server().accounts.put(USER, PASSWORD);
        LiveTvEndpoints.of(Harness.server()).paidUsers.add(USER);
        // The device's decoder: live streams have no end, recordings last an hour.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                source.toString().contains("/live/") ? -1 : 3_600_000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        LicenceFile.content = "licence handed over by the test".getBytes();
    }

    @After
    public void tearDown() {
        LicenceFile.content = null;
    }

    @Test
    public void liveChannelPlays() {
        LoginTest.logIn(USER, PASSWORD);
        LiveTvActivity live = Robolectric.buildActivity(LiveTvActivity.class).setup().get();
        RecyclerView list = live.findViewById(R.id.live_tv_channels);
        Harness.waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        Intent intent = Harness.started(TelviNexPlayerActivity.class);
        assertNotNull(intent);
        TelviNexPlayerActivity player = Robolectric.buildActivity(TelviNexPlayerActivity.class, intent).setup().get();
        Harness.waitFor(() -> !players.isEmpty() && players.get(players.size() - 1).isReallyPlaying());
        System.out.println("playing " + players.get(players.size() - 1).getDataSource());
        List<PlayerEndpoints.PlaybackLog> logs = PlayerEndpoints.of(Harness.server()).playbackLogs;
        Harness.waitFor(() -> !logs.isEmpty());
        assertEquals("start", logs.get(0).action);
    }
}
