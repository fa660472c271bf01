/*
 * Shows the expanded Cast controller for the media on the receiver, adding volume buttons,
 * fixed-step seek buttons and program or channel details to the base controller screen. onCreate
 * reads the current Cast session and the stored Cast metadata, and it closes the screen when
 * either is missing. updateView then chooses the channel layout when the metadata carries a
 * channel id other than -1, and the recorded-program layout otherwise. For a program, a media
 * client listener saves the receiver's playhead to the database and reports playback on each
 * status update, and onDestroy detaches that listener. Volume, mute and seek calls go straight to
 * the session or its media client.
 */
package com.valtavo.matkatv.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valtavo.matkatv.App;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.data.Channel;
import com.valtavo.matkatv.data.Program;
import com.valtavo.matkatv.model.ChromeCastMetadata;
import com.valtavo.matkatv.util.GlideUtil;
import com.valtavo.matkatv.util.StringUtil;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Simple extension to {@link ExpandedControllerActivity} which contains logic for seeking
 * and volume change.
 */
public class ExpandedControlsActivity extends ExpandedControllerActivity {
    private static final String LOG_TAG = ExpandedControlsActivity.class.getSimpleName();

    /**
     * Cast volume runs from 0.0 to 1.0, so each button press moves it by a tenth of the full
     * range; for example, 0.5 becomes 0.6 or 0.4.
     */
    private static final double VOLUME_INCREMENT = 0.1;
    private static final double VOLUME_UP = VOLUME_INCREMENT;
    private static final double VOLUME_DOWN = -VOLUME_INCREMENT;

    private App application;
    private CastSession castSession;
    private CastContext castContext;

    private ImageView programLogo;
    private ImageView channelLogo;
    /**
     * Channel id taken from the Cast metadata. A value of -1 marks a recorded program and any
     * other value marks a channel, and updateView builds its whole layout on this choice.
     */
    private int vodChannelId;
    /**
     * Set only on the recorded-program path of updateView and null for a channel, which is why the
     * media client listener is registered only when this is non-null.
     */
    private Program program;
    private String programId;

    // Used to store the playback position and send out logging events about playback position/status
    private RemoteMediaClient.Listener mediaClientListener = new RemoteMediaClient.Listener() {
        @Override
        public void onSendingRemoteMediaRequest() {

        }

        @Override
        public void onAdBreakStatusUpdated() {

        }

        @Override
        public void onMetadataUpdated() {

        }

        @Override
        public void onQueueStatusUpdated() {

        }

        @Override
        public void onPreloadStatusUpdated() {

        }

        @Override
        public void onStatusUpdated() {
            Log.d(LOG_TAG, "onStatusUpdated");
            // Reads the client from the session field on each update and returns early when there
            // is no client or no media session yet, so nothing is stored before the receiver has
            // loaded media.
            RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
            if (remoteMediaClient == null || !remoteMediaClient.hasMediaSession()) {
                return;
            }
            // The position comes in milliseconds and is truncated to whole seconds; for example,
            // 95400 ms becomes 95 s, and that value is saved to the recording and sent to the log
            // service.
            int millis = (int)remoteMediaClient.getApproximateStreamPosition();
            int seconds = (int)TimeUnit.MILLISECONDS.toSeconds(millis);
            Log.d(LOG_TAG, "Updating program position: " + seconds);
            program.setPlayheadPosition(seconds);
            application.database.updateRecording(program);

            application.logService.logPlayback(programId,
                    remoteMediaClient.isPlaying(), seconds);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The base controller throws IllegalStateException when no Cast device is connected.
            // The screen then closes at once and skips all setup, which leaves castSession null
            // when onDestroy runs.
            super.onCreate(savedInstanceState);
        } catch (IllegalStateException e) {
            Log.e(LOG_TAG, "Not connected to a device", e);
            finish();
            return;
        }

        application = (App) getApplication();
        castContext = CastContext.getSharedInstance(ExpandedControlsActivity.this);
        castSession = castContext.getSessionManager().getCurrentCastSession();
        // Without a session the volume, mute and seek controls have nothing to act on, so the
        // screen closes before any of them are wired.
        if (castSession == null) {
            Log.w(LOG_TAG, "No ChromeCast session available");
            finish();
            return;
        }

        programLogo = findViewById(R.id.program_image);
        channelLogo = findViewById(R.id.details_program_channel);

        // Set up the volume buttons
        ImageView downButton = findViewById(R.id.button_volume_down);
        ImageView upButton = findViewById(R.id.button_volume_up);
        ImageView toggleButton = findViewById(R.id.button_volume_toggle);
        toggleButton.setOnClickListener(volumeToggleClickListener);
        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeVolume(VOLUME_DOWN);
            }
        });

        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeVolume(VOLUME_UP);
                // Only raising the volume resets the toggle icon to unmuted; lowering the volume
                // leaves the icon as it is.
                toggleButton.setBackgroundResource(R.drawable.ic_volume_unmuted);
            }
        });

        // The toggle icon starts from the session's current mute state, so it matches the receiver
        // when the screen opens.
        int mute = !castSession.isMute() ? R.drawable.ic_volume_unmuted : R.drawable.ic_volume_muted;
        toggleButton.setBackgroundResource(mute);

        // Set up the fast-forward/reverse buttons
        ImageButton seekM15Button = findViewById(R.id.seek_minus_s15);
        ImageButton seekM30Button = findViewById(R.id.seek_minus_s30);
        ImageButton seekM2mButton = findViewById(R.id.seek_minus_m2);
        ImageButton seekP15Button = findViewById(R.id.seek_plus_s15);
        ImageButton seekP30Button = findViewById(R.id.seek_plus_s30);
        ImageButton seekP2mButton = findViewById(R.id.seek_plus_m2);
        // Offsets are in seconds: 15, 30 and 120, each backwards or forwards.
        seekM15Button.setOnClickListener(new ForwardClickListener(-15));
        seekM30Button.setOnClickListener(new ForwardClickListener(-30));
        seekM2mButton.setOnClickListener(new ForwardClickListener(-2*60));
        seekP15Button.setOnClickListener(new ForwardClickListener(15));
        seekP30Button.setOnClickListener(new ForwardClickListener(30));
        seekP2mButton.setOnClickListener(new ForwardClickListener(2*60));

        // Must be read before updateView, which depends on the vodChannelId and programId taken
        // from this metadata.
        ChromeCastMetadata metadata = application.settings.getChromeCastMetadata();
        if (metadata == null) {
            Log.w(LOG_TAG, "No ChromeCast metadata found");
            finish();
            return;
        }
        vodChannelId = metadata.channelId;
        programId = metadata.programId;
        updateView();

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.dnatv);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setTitle(R.string.app_name);

        int orientation = getResources().getConfiguration().orientation;
        // Applied once here for the starting orientation, after programLogo has been looked up;
        // later changes arrive through onConfigurationChanged.
        updateViewForOrientation(orientation);

        // Registered after updateView so that program has already been loaded. For a channel
        // stream, no position is saved or logged.
        if (program != null) {
            RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
            if (remoteMediaClient != null) {
                remoteMediaClient.addListener(mediaClientListener);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The listener added in onCreate must not keep storing and logging for a closed screen.
        if (castSession != null && castSession.getRemoteMediaClient() != null) {
            castSession.getRemoteMediaClient().removeListener(mediaClientListener);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.expanded_controller, menu);
        // Places the Cast route button in this menu item so the user can choose a Cast device from
        // this screen.
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        updateViewForOrientation(orientation);
    }

    private void updateViewForOrientation(int orientation) {
        Log.d(LOG_TAG, "updateViewForOrientation: " + orientation);
        // Landscape hides the program image and portrait shows it again; any other orientation
        // value leaves its visibility as it was.
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                programLogo.setVisibility(View.GONE);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                programLogo.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Seeks relative to the receiver's current position by a fixed number of seconds, which may be
     * negative.
     */
    class ForwardClickListener implements View.OnClickListener {
        private final int lengthInSecs;

        ForwardClickListener(int lengthInSecs) {
            this.lengthInSecs = lengthInSecs;
        }

        @Override
        public void onClick(View v) {
            Log.d(LOG_TAG, "Seek " + lengthInSecs);
            // Converts seconds to the milliseconds the media client uses; for example, -15 gives
            // -15000, so from 90000 ms the seek target is 75000 ms.
            int millis = (int) TimeUnit.SECONDS.toMillis(lengthInSecs);
            // Looks the session up again through the Cast context on each click instead of using
            // the castSession field.
            RemoteMediaClient remoteMediaClient = castContext.getSessionManager().
                    getCurrentCastSession().getRemoteMediaClient();
            if (remoteMediaClient != null) {
                remoteMediaClient.seek(remoteMediaClient.getApproximateStreamPosition() + millis);
            }
        }
    }

    private void changeVolume(double delta) {
        try {
            // Adds the delta to the session's current volume; an IOException from the session is
            // only logged.
            castSession.setVolume(castSession.getVolume() + delta);
        }
        catch (IOException e) {
            Log.e(LOG_TAG, "Failed to change ChromeCast stream's volume", e);
        }
    }

    /**
     * Flips the receiver's mute state and swaps the button background to match. Because the
     * background is set after setMute, a failing call leaves the icon unchanged.
     */
    private View.OnClickListener volumeToggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int background;
                if (castSession.isMute()) {
                    castSession.setMute(false);
                    background = R.drawable.ic_volume_unmuted;
                }
                else {
                    castSession.setMute(true);
                    background = R.drawable.ic_volume_muted;
                }
                v.setBackgroundResource(background);
            }
            catch (IOException e) {
                Log.e(LOG_TAG, "Failed to mute ChromeCast stream's volume", e);
            }
        }
    };

    private void updateView() {
        TextView title = findViewById(R.id.program_name);
        TextView date = findViewById(R.id.program_date);
        TextView duration = findViewById(R.id.program_duration);

        int channelId;
        // Channel branch: the seek rows, logo area, date, duration and progress controls are
        // hidden, and only the channel name is shown.
        if (vodChannelId != -1) {
            findViewById(R.id.seek_forward_layout).setVisibility(View.GONE);
            findViewById(R.id.seek_back_layout).setVisibility(View.GONE);
            findViewById(R.id.logo_layout).setVisibility(View.GONE);

            channelId = vodChannelId;
            Channel channel = application.channelService.getChannel(channelId);
            // A missing channel closes the screen, and the return also skips setChannelLogo below.
            if (channel == null) {
                Log.e(LOG_TAG, "Channel not found");
                finish();
                return;
            }
            title.setText(channel.getName());
            // Converts 16 density-independent pixels to pixels; for example, a density of 2.0
            // gives 32 px of top padding.
            title.setPadding(0, (int)(getResources().getDisplayMetrics().density * 16), 0 , 0);
            date.setVisibility(View.GONE);
            duration.setVisibility(View.GONE);
            findViewById(R.id.progressbar_controls).setVisibility(View.GONE);
            findViewById(R.id.program_info_spacer).setVisibility(View.VISIBLE);
        }
        else {
            // Recorded-program branch: the program is loaded by id from the local database, and a
            // missing program closes the screen the same way.
            program = application.database.getProgram(programId);
            if (program == null) {
                Log.e(LOG_TAG, "Program not found");
                finish();
                return;
            }
            setProgramLogo();

            channelId = program.getChannelId();

            title.setText(program.getTitle());
            date.setText(StringUtil.formatAirDate(program));
            String template = getString(R.string.program_details_duration);
            duration.setText(String.format(template, program.getDurationFormatted()));

            SeekBar seekBar = findViewById(R.id.seek_bar);
            SeekBar seekBarOverlay = findViewById(R.id.seek_bar_overlay);
            // The base seek bar is hidden, and the overlay seek bar is bound to the UI media
            // controller, which keeps it in step with the receiver's position.
            seekBar.setVisibility(View.GONE);
            getUIMediaController().bindSeekBar(seekBarOverlay);
        }

        // Both branches arrive here with a channel id, taken either from the metadata or from the
        // program.
        setChannelLogo(channelId);
    }

    private void setProgramLogo() {
        // The view's tag under this key holds a previously loaded URL; when it equals the
        // thumbnail URL, the Glide load is skipped.
        String tag = (String)programLogo.getTag(R.drawable.application);
        if (tag != null && tag.equals(program.getThumbnailURL())) {
            // Already loaded
            return;
        }

        // dontAnimate shows the image without Glide's crossfade.
        Glide.with(this).load(program.getThumbnailURL())
                .dontAnimate()
                .into(programLogo);
    }

    private void setChannelLogo(int channelId) {
        Channel channel = application.channelService.getChannel(channelId);
        // Loads the logo only when the channel exists and has a non-empty icon URL; otherwise the
        // view keeps whatever it already shows.
        if (channel != null && channel.getIconUrl() != null && !channel.getIconUrl().isEmpty()) {
            GlideUtil.loadChannelImage(this, channel.getIconUrl(), channelLogo);
        }
    }
}
