/*
 * Plays a recording locally, hands it to a cast receiver and then drives the receiver from the
 * expanded controls screen, borrowing PlayerTest's fixture for the app and recording. Control
 * passes from the player activity to a session from the shared CastContext, then to
 * ExpandedControlsActivity, which is built from the intent the app itself started. The session's
 * volume and mute state, the remote client's position and the database's stored playhead are
 * checked after each step. The final step checks that closing the controls stops later receiver
 * seeks from being written back.
 */
package com.valtavo.matkatv;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.valtavo.matkatv.activity.ExpandedControlsActivity;
import com.valtavo.matkatv.activity.TelviNexPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Issue 9: the cast button without a receiver, then casting a recording to one set up here. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerTest.LicenceFile.class, instrumentedPackages = "com.valtavo.matkatv.util")
public class CastTest {
    /**
     * Only this instance's setUp and tearDown are used, so this class runs on the same fixture as
     * PlayerTest.
     */
    private final PlayerTest playerTest = new PlayerTest();

    @Before
    public void setUp() {
        playerTest.setUp();
    }

    @After
    public void tearDown() {
        // The cast session belongs to the application-wide CastContext, so it is ended with
        // casting stopped before PlayerTest's teardown; otherwise the next test would start with a
        // receiver already connected.
        CastContext.getSharedInstance(Harness.app()).getSessionManager().endCurrentSession(true);
        playerTest.tearDown();
    }

    @Test
    public void recordingStaysLocalWithoutReceiverAndGoesToOneWhoseControlsWork() {
        // The start point 600 is matched below against 600_000, so it is a position in seconds and
        // the player reports milliseconds.
        org.robolectric.android.controller.ActivityController<TelviNexPlayerActivity> player = PlayerTest.openRecording(600);
        TelviNexPlayerActivity activity = player.get();
        Harness.waitFor(() -> PlayerTest.near(600_000, PlayerTest.lastPlayer().getCurrentPositionRaw()));

        // No receiver on this machine: the cast button is hidden and playback stays local.
        Toolbar toolbar = activity.findViewById(R.id.visual_on_player_toolbar);
        // The check is on the action view behind the route menu item, because that view is what is
        // hidden when no receiver is found.
        assertEquals(View.GONE, toolbar.getMenu().findItem(R.id.media_route_menu_item).getActionView().getVisibility());
        assertTrue(PlayerTest.lastPlayer().isReallyPlaying());

        // Starting a session to a named receiver should make the player hand the recording over
        // and close itself, so the wait polls isFinishing on the main looper.
        CastSession session = CastContext.getSharedInstance(activity).getSessionManager().startSession("Living room TV");
        Harness.waitFor(activity::isFinishing);
        // A finishing activity is not torn down here on its own, so the controller drives it to
        // destroy before the check that local playback stopped.
        player.pause().stop().destroy();
        assertFalse("local playback pauses", PlayerTest.lastPlayer().isReallyPlaying());
        RemoteMediaClient remote = session.getRemoteMediaClient();
        MediaInfo media = remote.getMediaInfo();
        // The content id is the failure message, so a mismatch prints the address that was
        // actually sent.
        assertTrue(media.getContentId(), media.getContentId().contains("/recording/") && media.getContentId().endsWith("/2500/index.m3u8"));
        assertEquals("Night Film", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals("A film recorded last night.", media.getMetadata().getString(MediaMetadata.KEY_SUBTITLE));
        // The receiver resumes at the local position: about 600 s, or 600_000 ms.
        assertTrue(PlayerTest.near(600_000, remote.getApproximateStreamPosition()));

        // Harness.started returns the last intent for this class, so the controls screen opens
        // with exactly the extras the app sent.
        org.robolectric.android.controller.ActivityController<ExpandedControlsActivity> controlsScreen = Robolectric.buildActivity(
                ExpandedControlsActivity.class, Harness.started(ExpandedControlsActivity.class)).setup();
        ExpandedControlsActivity controls = controlsScreen.get();
        assertEquals("Night Film", ((TextView) controls.findViewById(R.id.program_name)).getText().toString());

        controls.findViewById(R.id.button_volume_down).performClick();
        controls.findViewById(R.id.button_volume_down).performClick();
        // Two steps down give 0.8 and one step up gives 0.9, which means a step of 0.1 from a
        // volume of 1.0. The 1e-9 tolerance absorbs floating-point rounding.
        assertEquals(0.8, session.getVolume(), 1e-9);
        controls.findViewById(R.id.button_volume_up).performClick();
        assertEquals(0.9, session.getVolume(), 1e-9);
        // The toggle is tapped twice to show that it both mutes and unmutes.
        controls.findViewById(R.id.button_volume_toggle).performClick();
        assertTrue(session.isMute());
        controls.findViewById(R.id.button_volume_toggle).performClick();
        assertFalse(session.isMute());

        // The seek is +2 min and then −15 s from 600 s: 600 + 120 − 15 = 705 s, or 705_000 ms on
        // the receiver.
        controls.findViewById(R.id.seek_plus_m2).performClick();
        controls.findViewById(R.id.seek_minus_s15).performClick();
        assertTrue(PlayerTest.near(705_000, remote.getApproximateStreamPosition()));
        // The playhead is stored in seconds and the write lands later, so the check waits instead
        // of reading once.
        Harness.waitFor(() -> Harness.app().database.getProgram(PlayerTest.RECORDING).getPlayheadPosition() == 705);

        // Once the controls close, the receiver's later moves are no longer stored from them.
        controlsScreen.pause().stop().destroy();
        // This seek to 900 s comes after the controls are destroyed. The idle runs anything it
        // posted, and the stored value must stay at 705.
        remote.seek(900_000);
        Harness.idle();
        assertEquals(705, Harness.app().database.getProgram(PlayerTest.RECORDING).getPlayheadPosition());
    }
}
