/*
 * Plays live channels and recordings in the player activity under Robolectric, with the licence
 * bytes supplied through a shadow of the utility class and every media player recorded as it is
 * created. setUp gives each test the licence, an account and a paid live subscription, and
 * tearDown removes the per-user server state again. openLiveChannel and openRecording walk the
 * real screens to the player and end in startedPlayer, which waits until a media player is
 * playing. Tests then work the player's controls and check the data source URL, the chosen tracks,
 * the saved positions and the server's playback logs.
 */
package com.valtavo.matkatv;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvinex.AppPlayerCommonFeatures.APPCommonPlayerAssetHelper;
import com.telvinex.AppPlayerCommonFeatures.APPCommonPlayerAssetHelper.AssetType;
import com.telvinex.AppPlayerCommonFeatures.TelviNexPlayer;
import com.valtavo.matkatv.activity.DetailsActivity;
import com.valtavo.matkatv.activity.LiveTvActivity;
import com.valtavo.matkatv.activity.RecordingsActivity;
import com.valtavo.matkatv.activity.TelviNexPlayerActivity;
import com.valtavo.matkatv.fragment.RecordingsRecordedFragment;
import com.valtavo.matkatv.util.TelviNexUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import standin.LiveTvEndpoints;
import standin.PlayerEndpoints;
import standin.RecordingEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: a live channel and a recording in the player, behind the player's licence. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerTest.LicenceFile.class, instrumentedPackages = "com.valtavo.matkatv.util")
public class PlayerTest {
    static final String USER = "elokuvat@example.com";
    static final String PASSWORD = "leffa2024";
    /**
     * Program uid of the film openRecording seeds; the same value is the id expected in the
     * playback logs and the key of the server's saved position.
     */
    static final String RECORDING = "rec-player-film";

    /** The player's licence file, handed over by the test; without content the app's own read runs. */
    @Implements(TelviNexUtil.class)
    public static class LicenceFile {
        /**
         * Licence bytes for the next read; null makes readAsset fall through to the real method,
         * which the missing-licence test relies on.
         */
        static byte[] content;

        @Implementation
        protected static byte[] readAsset(Context context, String name) {
            // Only the licence asset is replaced, and a copy is returned so the app cannot alter
            // the test's array between reads.
            if ("voVidDec.dat".equals(name) && content != null) {
                return content.clone();
            }
            // directlyOn runs the real method, which works only for an instrumented class; the
            // instrumentedPackages setting on the class covers that package.
            return Shadow.directlyOn(TelviNexUtil.class, "readAsset",
                    ClassParameter.from(Context.class, context), ClassParameter.from(String.class, name));
        }
    }

    /** The device's media players, as the stand-in renderer creates them. */
    static final List<ShadowMediaPlayer> players = new ArrayList<>();

    /**
     * The shadow keeps the URL in a private DataSource field, read by reflection.
     */
    static String url(DataSource source) {
        return ReflectionHelpers.getField(source, "dataSource");
    }

    static String url(ShadowMediaPlayer player) {
        return url(player.getDataSource());
    }

    static ShadowMediaPlayer lastPlayer() {
        // Throws an index error when no player has been created, so callers wait for one first.
        return players.get(players.size() - 1);
    }

    /** A licensed device with a logged-in user who may watch every channel. */
    @Before
    public void setUp() {
        // The list is static, so it is emptied per test to keep lastPlayer on this test's players.
        players.clear();
        // Cleared so the log waits only match entries made by this test.
        PlayerEndpoints.of(Harness.server()).playbackLogs.clear();
        // The device's decoder: live streams do not end in a test's time, recordings last an hour.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                url(source).contains("/live/") ? Integer.MAX_VALUE : 3_600_000, 0));
        // Records every media player created; the 0 given to MediaInfo above is its preparation
        // delay, so prepare completes without waiting.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Every test starts licensed; the missing-licence test clears this again.
        LicenceFile.content = "licence handed over by the test".getBytes();
        Harness.server().accounts.put(USER, PASSWORD);
        // Being a paid user lets this account watch every channel, including the protected one.
        LiveTvEndpoints.of(Harness.server()).paidUsers.add(USER);
    }

    @After
    public void tearDown() {
        Harness.drain();
        // Reset so the static licence does not carry into later tests that use the shadow.
        LicenceFile.content = null;
        RecordingEndpoints.of(Harness.server()).recordings.remove(USER);
        Harness.server().licensedUsers.remove(USER);
    }

    static void logIn() {
        App app = Harness.app();
        // Logs in through the registration service directly, skipping the login dialog that the
        // login tests cover.
        app.registrationService.login(USER, PASSWORD);
        Harness.waitFor(app.settings::isUserLoggedIn);
    }

    /** Logs in, taps the channel in the live TV list and opens the player it starts. */
    static ActivityController<TelviNexPlayerActivity> openLiveChannel(String title) {
        logIn();
        tapLiveChannel(title);
        return startedPlayer();
    }

    /** Taps the channel in the live TV list of the user logged in. */
    static void tapLiveChannel(String title) {
        LiveTvActivity live = Robolectric.buildActivity(LiveTvActivity.class).setup().get();
        RecyclerView list = live.findViewById(R.id.live_tv_channels);
        // Both the adapter count and the laid-out children must be non-zero, since rows are
        // matched among the visible children.
        Harness.waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            // Scrolling to each position binds the rows near it, and idling lets layout run, so a
            // channel far down the list becomes a visible child to match on.
            list.scrollToPosition(position);
            Harness.idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (title.equals(((TextView) row.findViewById(R.id.live_tv_channel_title)).getText().toString())) {
                    row.performClick();
                    return;
                }
            }
        }
        // Reached only after every position has been scrolled to without a title match.
        throw new AssertionError(title + " is not in the live TV list");
    }

    /**
     * Seeds a recorded film with a saved position, logs in with a valid licence, taps it in the
     * recordings list and plays it from its details.
     */
    static ActivityController<TelviNexPlayerActivity> openRecording(int savedPositionSecs) {
        RecordingEndpoints.Recording r = new RecordingEndpoints.Recording();
        r.programUid = RECORDING;
        r.title = "Night Film";
        r.description = "A film recorded last night.";
        r.channelId = 101;
        // Started one day (86400 s) ago and an hour long, matching the 3_600_000 ms the media info
        // gives non-live sources; playbackDuration carries the saved resume point in seconds.
        r.startTime = System.currentTimeMillis() / 1000 - 86400;
        r.duration = 3600;
        r.playbackDuration = savedPositionSecs;
        RecordingEndpoints.of(Harness.server()).add(USER, r);
        // Listed as licensed on the server before login; tearDown removes the entry again.
        Harness.server().licensedUsers.add(USER);
        logIn();
        // Starting the live TV screen loads the channels, and the wait makes sure channel 101, the
        // recording's channel, is in the local database before the recordings list is built.
        Robolectric.buildActivity(LiveTvActivity.class).setup();
        Harness.waitFor(() -> Harness.app().database.getChannel(101) != null);

        RecordingsActivity recordings = Robolectric.buildActivity(RecordingsActivity.class).setup().get();
        // The recorded list lives in a fragment of the recordings screen, picked out by type from
        // the fragment manager.
        ListView recorded = recordings.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RecordingsRecordedFragment).findFirst().get()
                .getView().findViewById(R.id.recordings_programs_list_view);
        Harness.waitFor(() -> recorded.getAdapter() != null && recorded.getAdapter().getCount() == 1);
        // The row is built straight from the adapter instead of from laid-out children, and its
        // root layout takes the click that starts the details screen.
        recorded.getAdapter().getView(0, null, recorded).findViewById(R.id.recording_item_root_layout).performClick();
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                Harness.started(DetailsActivity.class)).setup().get();
        Harness.idle();
        details.findViewById(R.id.program_play_button).performClick();
        return startedPlayer();
    }

    /** Builds the player that the last tap started and waits until it renders. */
    static ActivityController<TelviNexPlayerActivity> startedPlayer() {
        // Takes the intent the last tap started; the assertion message names the case where no
        // player was started.
        Intent intent = Harness.started(TelviNexPlayerActivity.class);
        assertNotNull("the player was started", intent);
        ActivityController<TelviNexPlayerActivity> controller = Robolectric.buildActivity(TelviNexPlayerActivity.class, intent).setup();
        View progress = controller.get().findViewById(R.id.visual_on_player_progress);
        // Ready means a media player exists and plays and the progress indicator is hidden; the
        // empty check comes first so lastPlayer is never called on an empty list.
        Harness.waitFor(() -> !players.isEmpty() && lastPlayer().isReallyPlaying() && progress.getVisibility() != View.VISIBLE);
        return controller;
    }

    /** Positions in ms, give or take the clock's run while the test waits. */
    static boolean near(long expected, long actual) {
        // Within one second either way: for an expected 600_000, values from 599_001 to 600_999
        // pass.
        return Math.abs(expected - actual) < 1000;
    }

    static TelviNexPlayer engine(TelviNexPlayerActivity player) {
        // The engine is a private field of the activity, read by reflection.
        return ReflectionHelpers.getField(player, "telviNexPlayer");
    }

    /** The language of the track the engine plays, or null for none. */
    static String playing(TelviNexPlayerActivity player, AssetType type) {
        APPCommonPlayerAssetHelper assets = engine(player).getAssetHelper();
        // A negative index means no track of that type is playing, as after the no-subtitles
        // choice.
        int index = assets.getAssetIndex(type, APPCommonPlayerAssetHelper.AssetStatus.Asset_Playing);
        if (index < 0) {
            return null;
        }
        com.telvinex.OSMPPlayer.VOCommonPlayerAssetSelection.VOOSMPAssetProperty property = assets.getAssetProperty(type, index);
        for (int i = 0; i < property.getPropertyCount(); i++) {
            // The language is one of the track's properties, found by its key; a track without it
            // gives null just like no track.
            if ("language".equals(property.getKey(i))) {
                return (String) property.getValue(i);
            }
        }
        return null;
    }

    /**
     * Clicks the radio button whose label matches exactly, and fails the test when the list does
     * not offer it.
     */
    private static void choose(TelviNexPlayerActivity player, int list, String label) {
        ViewGroup group = player.findViewById(list);
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            if (button.getText().toString().equals(label)) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError(label + " is not offered");
    }

    /**
     * Labels in display order, which the tests compare as whole lists.
     */
    private static List<String> offered(TelviNexPlayerActivity player, int list) {
        ViewGroup group = player.findViewById(list);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            labels.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return labels;
    }

    private static void tapVideo(TelviNexPlayerActivity player) {
        // A down event on the video brings up the controls and the channel strip used afterwards;
        // idling lets them appear.
        player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Harness.idle();
    }

    @Test
    public void liveChannelPlaysSwitchesAndTakesTrackChoices() {
        ActivityController<TelviNexPlayerActivity> controller = openLiveChannel("Matka 1");
        TelviNexPlayerActivity player = controller.get();
        // Matka 1 plays from a URL naming channel 101; the assertion message prints the URL on
        // failure.
        assertTrue(url(lastPlayer()), url(lastPlayer()).contains("/live/101/"));
        PlayerEndpoints logs = PlayerEndpoints.of(Harness.server());
        // The server logs a start for this user and channel once playback begins.
        Harness.waitFor(() -> logs.playbackLogs.stream().anyMatch(l -> USER.equals(l.user) && "101".equals(l.id) && "start".equals(l.action)));

        // Audio: AAC tracks only, Finnish first; subtitles with the "off" entry last.
        player.findViewById(R.id.visual_on_player_audio_subtitle_button).performClick();
        assertEquals(java.util.Arrays.asList("Finnish", "Swedish"), offered(player, R.id.audio_subtitle_selector_audio_list));
        assertEquals(java.util.Arrays.asList("Finnish", "Swedish", "No subtitles"), offered(player, R.id.audio_subtitle_selector_subtitle_list));
        // The first audio entry is the one playing from the start; the engine reports three-letter
        // language codes.
        assertEquals("fin", playing(player, AssetType.Asset_Audio));
        choose(player, R.id.audio_subtitle_selector_audio_list, "Swedish");
        assertEquals("swe", playing(player, AssetType.Asset_Audio));
        choose(player, R.id.audio_subtitle_selector_audio_list, "Finnish");
        assertEquals("fin", playing(player, AssetType.Asset_Audio));
        choose(player, R.id.audio_subtitle_selector_subtitle_list, "Swedish");
        assertEquals("swe", playing(player, AssetType.Asset_Subtitle));
        choose(player, R.id.audio_subtitle_selector_subtitle_list, "No subtitles");
        // Choosing No subtitles leaves no subtitle track playing, so playing returns null.
        assertEquals(null, playing(player, AssetType.Asset_Subtitle));

        // Pause and play again.
        player.findViewById(R.id.player_controls_pause).performClick();
        // The media player's state is checked right after each click, without waiting.
        assertFalse(lastPlayer().isReallyPlaying());
        player.findViewById(R.id.player_controls_play).performClick();
        assertTrue(lastPlayer().isReallyPlaying());

        // The channel strip switches to the second channel.
        tapVideo(player);
        RecyclerView strip = player.findViewById(R.id.visual_on_player_channel_selector);
        // The strip fills asynchronously, and at least two rows are needed to pick the second
        // channel.
        Harness.waitFor(() -> strip.getChildCount() > 1);
        String second = ((TextView) strip.getChildAt(1).findViewById(R.id.channel_selector_channel_name)).getText().toString();
        strip.getChildAt(1).performClick();
        // Switching may create a new media player, so lastPlayer is read again until its URL
        // leaves channel 101 and it plays.
        Harness.waitFor(() -> !url(lastPlayer()).contains("/live/101/") && lastPlayer().isReallyPlaying());
        // The action bar title follows the channel switched to.
        assertEquals(second, player.getSupportActionBar().getTitle());

        // The regex keeps the digits between /live/ and the next slash, so a URL containing
        // /live/205/ gives 205.
        String secondId = url(lastPlayer()).replaceAll(".*/live/(\\d+)/.*", "$1");
        controller.pause().stop().destroy();
        // Destroying the player must log a stop for the channel it ended on, not the one it
        // started with.
        Harness.waitFor(() -> logs.playbackLogs.stream().anyMatch(l -> secondId.equals(l.id) && "stop".equals(l.action)));
    }

    @Test
    public void recordingResumesSeeksAndSavesItsPosition() {
        ActivityController<TelviNexPlayerActivity> controller = openRecording(600);
        TelviNexPlayerActivity player = controller.get();
        assertTrue(url(lastPlayer()).contains("/recording/"));
        // A saved position of 600 s resumes at 600_000 ms.
        Harness.waitFor(() -> near(600_000, lastPlayer().getCurrentPositionRaw()));
        PlayerEndpoints logs = PlayerEndpoints.of(Harness.server());
        Harness.waitFor(() -> logs.playbackLogs.stream().anyMatch(l -> RECORDING.equals(l.id) && "start".equals(l.action)));

        // The seek buttons move by 15 s.
        tapVideo(player);
        // The seek buttons respond once tapVideo has shown the controls; forward moves 600_000 to
        // 615_000.
        player.findViewById(R.id.player_controls_seek_forward).performClick();
        Harness.waitFor(() -> near(615_000, lastPlayer().getCurrentPositionRaw()));
        player.findViewById(R.id.player_controls_seek_back).performClick();
        // Idling between the two back presses lets the first seek land, so the second starts from
        // 600_000 and ends at 585_000.
        Harness.idle();
        player.findViewById(R.id.player_controls_seek_back).performClick();
        Harness.waitFor(() -> near(585_000, lastPlayer().getCurrentPositionRaw()));

        controller.pause();
        // Read after pause and before stop so the position is fixed; dividing by 1000 truncates to
        // whole seconds, so 585_400 ms gives 585.
        int stoppedAt = lastPlayer().getCurrentPositionRaw() / 1000;
        controller.stop().destroy();
        // The local database holds the position in seconds as soon as destroy returns, while the
        // server copy, held below by reference, changes later, hence the wait.
        assertEquals(stoppedAt, Harness.app().database.getProgram(RECORDING).getPlayheadPosition());
        RecordingEndpoints.Recording held = RecordingEndpoints.of(Harness.server()).recordings.get(USER).get(RECORDING);
        Harness.waitFor(() -> held.playbackDuration == stoppedAt);
    }

    @Test
    public void withoutTheLicenceFileTheStreamErrorShows() {
        // With no content the shadow falls through and the real readAsset runs.
        LicenceFile.content = null;
        logIn();
        tapLiveChannel("Matka 1");
        // Built directly instead of through startedPlayer, which would wait for playback that
        // never comes.
        ActivityController<TelviNexPlayerActivity> controller = Robolectric.buildActivity(TelviNexPlayerActivity.class,
                Harness.started(TelviNexPlayerActivity.class)).setup();
        String streamError = Harness.app().getString(R.string.stream_error_message);
        Harness.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Harness.screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(streamError));
        // The error finishes the player, and no media player is ever created.
        assertTrue(controller.get().isFinishing());
        assertTrue("nothing plays", players.isEmpty());
    }

    @Test
    public void protectedChannelPlaysOnceTheDeviceIsRegisteredForDrm() {
        TelviNexPlayerActivity player = openLiveChannel("Elokuva Plus").get();
        // The protected channel's intent carries the DRM flag, and its stream is channel 104.
        assertTrue(player.getIntent().getBooleanExtra(TelviNexPlayerActivity.INTENT_IS_DRM, false));
        assertTrue(url(lastPlayer()), url(lastPlayer()).contains("/live/104/"));
        App app = Harness.app();
        // The server must have registered this device for DRM: under the user, keyed by the app's
        // uuid, the player id the utility reports.
        assertEquals(TelviNexUtil.getDrmPlayerId(app),
                PlayerEndpoints.of(Harness.server()).drmDevices.get(USER).get(app.settings.getUuid()));
    }

    @Test
    public void streamTheDeviceCannotOpenStopsWithTheBehaviourManagersError() {
        // No media info is given for any source, so the device cannot open the stream.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        logIn();
        tapLiveChannel("Matka 1");
        ActivityController<TelviNexPlayerActivity> controller = Robolectric.buildActivity(TelviNexPlayerActivity.class,
                Harness.started(TelviNexPlayerActivity.class)).setup();
        // The event file stops the player on this open error; the dialog shows the code's first two digits.
        String message = Harness.app().getString(R.string.visual_on_error_message, "8", "0");
        Harness.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Harness.screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing OK and idling lets the dismissal finish the player.
        Harness.idle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void recordingStoppedNearItsEndIsSavedAsWatched() {
        ActivityController<TelviNexPlayerActivity> controller = openRecording(600);
        SeekBar bar = controller.get().findViewById(R.id.visual_on_player_seek_bar);
        // The seek bar's listener is driven directly to act out a user drag: touch, move to 995,
        // release.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        drag.onProgressChanged(bar, 995, true);
        drag.onStopTrackingTouch(bar);
        // The expected 3_582_000 ms is 995 thousandths of the 3_600_000 ms recording.
        Harness.waitFor(() -> near(3_582_000, lastPlayer().getCurrentPositionRaw()));

        controller.pause().stop().destroy();
        // Stopping this close to the end saves 0 in place of the position, locally at once and on
        // the server after the wait below.
        assertEquals(0, Harness.app().database.getProgram(RECORDING).getPlayheadPosition());
        RecordingEndpoints.Recording held = RecordingEndpoints.of(Harness.server()).recordings.get(USER).get(RECORDING);
        Harness.waitFor(() -> held.playbackDuration == 0);
    }
}
