/*
 * Runs a full-screen player that plays a live channel, an on-demand video or a recording through
 * the TelviNex engine, and can hand playback off to a Google Cast receiver. onCreate reads the
 * intent and wires the views. On-demand video then starts at once. Live channels and recordings
 * first fetch a stream list and start in loadStreams; protected live streams also wait for
 * handleMessage to report DRM registration. Engine events arrive in appEventListener and are
 * forwarded to the behavior manager, whose delegate can pause, stop or recreate the engine. The
 * surface callback, the lifecycle methods and playerStart share a set of boolean flags (surface
 * ready, running, stopped by the manager, stopped, needs resume) that decide when starting or
 * resuming is allowed.
 */
package com.valtavo.matkatv.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.constraint.Group;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.Settings;
import com.valtavo.matkatv.VodPositionLogging;
import com.valtavo.matkatv.adapter.ChannelSelectorAdapter;
import com.valtavo.matkatv.data.Channel;
import com.valtavo.matkatv.data.ChannelStream;
import com.valtavo.matkatv.data.LiveChannel;
import com.valtavo.matkatv.data.Program;
import com.valtavo.matkatv.model.AudioTrack;
import com.valtavo.matkatv.model.ChromeCastMetadata;
import com.valtavo.matkatv.model.MediaType;
import com.valtavo.matkatv.model.StreamSelector;
import com.valtavo.matkatv.model.Subtitle;
import com.valtavo.matkatv.service.CastService;
import com.valtavo.matkatv.service.LogService;
import com.valtavo.matkatv.util.ChannelUtil;
import com.valtavo.matkatv.util.DateUtil;
import com.valtavo.matkatv.util.DialogUtil;
import com.valtavo.matkatv.util.EventBus;
import com.valtavo.matkatv.util.ListUtil;
import com.valtavo.matkatv.util.StringUtil;
import com.valtavo.matkatv.util.TelviNexUtil;
import com.valtavo.matkatv.widget.AudioSubtitleSelector;
import com.valtavo.matkatv.widget.PlayerControlsView;
import com.valtavo.matkatv.widget.VerticalSeekBar;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.telvinex.AppBehavior.AppBehaviorManager;
import com.telvinex.AppBehavior.AppBehaviorManagerDelegate;
import com.telvinex.AppBehavior.AppBehaviorManagerImpl;
import com.telvinex.AppPlayerCommonFeatures.APPCommonPlayerAssetHelper;
import com.telvinex.AppPlayerCommonFeatures.TelviNexPlayer;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPPlayer.VOOSMPVerificationInfo;
import com.telvinex.OSMPUtils.voSurfaceView;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Player activity based on the TelviNex engine
 */
public class TelviNexPlayerActivity extends BaseActivity {

    /**
     * Intent extra keys read in onCreate, initializePlayer and logPlaybackStart.
     */
    public static final String INTENT_MEDIA_TYPE = "media_type";
    public static final String INTENT_PROGRAM_ID = "program_id";
    public static final String INTENT_CHANNEL_ID = "channel_id";
    public static final String INTENT_THUMBNAIL_URL = "thumbnail_url";
    public static final String INTENT_TITLE = "title";
    public static final String INTENT_VIDEO_URL = "video_url";
    public static final String INTENT_IS_DRM = "is_drm";
    public static final String INTENT_ANALYTICS_INFO = "analytics_info";
    /**
     * Holds a position in whole seconds, both as an intent extra and as the key in the saved
     * instance bundle.
     */
    public static final String INTENT_PLAYHEAD = "playbackDuration";
    /**
     * Seconds the control overlay stays up after the last interaction before the timer in
     * hideControlsWithDelay fires.
     */
    private static final int CONTROLS_HIDE_DELAY_IN_SECONDS = 5;
    private static final String LOG_TAG = TelviNexPlayerActivity.class.getSimpleName();
    /**
     * Together with LIVE_UPDATE_UNIT this gives one live progress tick per second, and
     * updateLiveProgress adds exactly this period to liveProgressPosition on each tick.
     */
    private static final int LIVE_UPDATE_PERIOD = 1;
    /**
     * logPlaybackStop treats a stop within this many seconds of the end as finished and logs
     * position 0 instead.
     */
    private static final long PROGRESS_DELTA_SECONDS = 30;
    /**
     * Three-letter language codes, passed in this order as both the preferred subtitle and the
     * preferred audio languages once the stream has opened.
     */
    private static final String[] PREFERRED_LANGUAGES = {"fin", "swe", "nor", "dan"};
    private static final TimeUnit LIVE_UPDATE_UNIT = TimeUnit.SECONDS;

    /**
     * Set only for recordings, from the database in onCreate; logPlaybackStop writes the final
     * playhead back into it.
     */
    private Program program = null;
    /**
     * Schedule data for the channel on screen, set by initLiveChannel; updateLiveProgress reads it
     * on every tick and needs it to be non-null.
     */
    private LiveChannel liveChannel = null;

    /**
     * -1 when the intent carries no channel id, which makes live mode finish at once;
     * switchChannel replaces it after a successful switch.
     */
    private int channelId;
    private String programId;
    /**
     * Image attached to the cast metadata in loadCastMedia; when null or empty, no image is added.
     */
    private Uri thumbnailUrl;

    /**
     * Starts as the intent URL, which is what on-demand video plays; for live channels and
     * recordings it is replaced by the URL of the stream StreamSelector picks.
     */
    private String videoUrl;
    /**
     * title and subTitle go into the cast metadata and are compared with the receiver's metadata
     * in restorePreviousCast to detect a different video.
     */
    private String title = null;
    private String subTitle = null;

    /**
     * Last stream list received; used to choose the cast stream and to skip a reload in
     * resolveChromeCastChannelMediaUrl when it is not empty.
     */
    private List<ChannelStream> streams = null;

    private voSurfaceView voSurfaceView = null;
    /**
     * Null until initializePlayer and again after onDestroy; most callers check for null before
     * using it.
     */
    private TelviNexPlayer telviNexPlayer = null;
    private AppBehaviorManager appBehaviorManager = null;

    private LogService logService;
    private CastService castService;

    /**
     * Tracks the surface lifetime; updateVodPlaybackUi reads engine positions only while it is
     * true.
     */
    private boolean isSurfaceCreated = false;
    /**
     * True after a successful start; togglePlayback flips it, onResume resumes only when it is
     * set, and live progress ticks advance only while it is set.
     */
    private boolean isPlayerRun = false;
    /**
     * Set when the behavior manager stops playback or the engine cannot be created; playerStart
     * and surfaceCreated do nothing while it is set, and the behavior dialog's OK button closes
     * the activity.
     */
    private boolean isAppStop = false;
    /**
     * Set by stopVideo and cleared when the engine reports the stream opened; it blocks restarts
     * from surfaceCreated and the on-demand UI updates.
     */
    private boolean isPlayerStop = false;
    /**
     * Set when playback was running at onPause or onResume, so a newly created surface resumes the
     * engine instead of starting it again.
     */
    private boolean isResumePlayerNeeded = false;
    /**
     * Start position in seconds, from the bundle or the intent; the open-finished event seeks to
     * it for non-live media, and restorePreviousCast uses it as the cast start point.
     */
    private long playbackPositionSecs = 0;
    /**
     * Estimated wall-clock time in milliseconds for the live bar. initLiveChannel seeds it from
     * the system clock, and each tick adds one period.
     */
    private long liveProgressPosition = 0;
    /**
     * First read from the intent, then overwritten by the protection flag of the stream that was
     * picked.
     */
    private boolean isDrm = false;
    /**
     * Set when DRM registration succeeds, which may happen before the streams have arrived.
     */
    private boolean isDrmRegistered = false;

    /**
     * Collects every subscription this screen makes and is disposed once in onDestroy; RxJava
     * disposes anything added after that straight away.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Kept apart from the composite so startUpdatingLiveUi can cancel the previous ticker when the
     * channel changes.
     */
    private Disposable programProgressDisposable = null;
    /**
     * The one pending hide timer; each interaction replaces it, so the delay restarts from zero.
     */
    private Disposable hideControlsDisposable = null;

    /**
     * Null until the menu is inflated; toggleChromeCastButton does nothing while it is null.
     */
    private MenuItem chromeCastButton;

    // 0 = live TV, 1 = video, 2 = recording
    private int mediaType;

    private Group group;
    private PlayerControlsView controls;
    private TextView description;
    private TextView timeElapsed;
    private TextView timeTotal;
    private SeekBar seekBar;
    private ProgressBar liveProgress;
    private com.valtavo.matkatv.widget.ProgressBar progress;
    private RecyclerView channelSelector;
    private ChannelSelectorAdapter channelSelectorAdapter;
    private AudioSubtitleSelector audioSubtitleSelector;
    private ImageView audioSubtitleButton;
    private VerticalSeekBar volumeSlider;
    private ImageView volumeSliderButton;
    private LinearLayout bufferingInfoBox;

    /**
     * Created in setupCastListener only when cast is available, registered in onResume and removed
     * in onPause.
     */
    private SessionManagerListener<CastSession> castSessionManagerListener;
    private CastSession castSession;
    private SessionManager castSessionManager;
    private CastStateListener castStateListener;
    /**
     * Built by loadCastMedia and sent to the receiver by loadRemoteMedia.
     */
    private MediaInfo selectedMedia;

    /**
     * Kept in fields so onDestroy can detach the exact listener instances.
     */
    private RecyclerView.OnScrollListener channelSelectorOnScrollListener;
    private SeekBar.OnSeekBarChangeListener seekBarListener;

    private AudioSubtitleSelector.OnSelectorListener audioSubtitleListener = new AudioSubtitleSelector.OnSelectorListener() {
        @Override
        public void onAudioChanged(int position) {
            if (telviNexPlayer != null) {
                APPCommonPlayerAssetHelper assetHelper = telviNexPlayer.getAssetHelper();
                // The position indexes a fresh list from getAudioTracks, the same call that filled
                // the selector at render start, so it relies on that call returning the tracks in
                // the same order.
                int trackId = TelviNexUtil.getAudioTracks(TelviNexPlayerActivity.this, assetHelper).get(position).getId();
                assetHelper.selectAsset(APPCommonPlayerAssetHelper.AssetType.Asset_Audio, trackId);
                // Each selectAsset is followed by commitSelection, the same pairing used when the
                // first audio track is chosen at render start.
                assetHelper.commitSelection();
            }
            // Any choice, even without an engine, restarts the hide timer so the overlay stays up
            // for another full delay.
            hideControlsWithDelay();
        }

        @Override
        public void onSubtitleChanged(int subtitleId) {
            if (telviNexPlayer != null) {
                // Subtitles are switched back on first, since onSubtitlesDisabled may have turned
                // them off.
                telviNexPlayer.enableSubtitle(true);
                APPCommonPlayerAssetHelper assetHelper = telviNexPlayer.getAssetHelper();
                assetHelper.selectAsset(APPCommonPlayerAssetHelper.AssetType.Asset_Subtitle, subtitleId);
                assetHelper.commitSelection();
            }
            hideControlsWithDelay();
        }

        @Override
        public void onSubtitlesDisabled() {
            if (telviNexPlayer != null) {
                telviNexPlayer.enableSubtitle(false);
            }
            hideControlsWithDelay();
        }
    };

    private SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            isSurfaceCreated = true;
            Log.d(LOG_TAG, "Surface Created: " + isPlayerStop + "," + isAppStop + "," + isResumePlayerNeeded);
            // Once the behavior manager or stopVideo has stopped playback, a recreated surface
            // must not restart it.
            if (isPlayerStop || isAppStop) {
                return;
            }
            // After onPause has suspended a playing engine, the new surface resumes it from where
            // it was rather than opening the stream again.
            if (isResumePlayerNeeded) {
                telviNexPlayer.resume(voSurfaceView);
            } else if (mediaType != MediaType.MEDIA_TYPE_CHANNEL || !isDrm) {
                // Protected live streams are left to loadStreams and handleMessage, which start
                // them only after DRM registration. For anything else playerStart returns early
                // while the engine has not been created yet.
                playerStart();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.d(LOG_TAG, "Surface Changed");
            // Reports that the resize has finished; before the engine exists the event is only
            // logged.
            if (telviNexPlayer != null)
                telviNexPlayer.setSurfaceChangeFinished();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            isSurfaceCreated = false;
            Log.d(LOG_TAG, "Surface Destroyed");
            // Detaches the view when the surface goes away; a null or destroyed engine throws
            // here, and the exception is only logged.
            try {
                telviNexPlayer.setPlayView(null);
            } catch (Exception e) {
                Log.w(LOG_TAG, "Failed to set play view to null when surface destroyed", e);
            }
        }
    };

    /**
     * Carries out the behavior manager's decisions and always reports VO_OSMP_ERR_NONE back,
     * whatever the case.
     */
    private AppBehaviorManagerDelegate appBehaviorManagerDelegate = (id, msg) -> {
        VOOSMPType.VO_OSMP_RETURN_CODE nRet = VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        switch (id) {
            case APP_BEHAVIOR_PLAYER_STOP: {
                // The stop flag is set before teardown so that playerStart, surfaceCreated and the
                // dialog's OK handler all treat the screen as finished.
                isAppStop = true;
                stopVideo();
                unInitPlayer();

                // Takes the first two single digits found in the message; for example, "error 4 in
                // 2" yields "4" and "2" for the formatted string, while "12" yields "1" and "2".
                // With fewer than two digits the raw message is shown.
                Pattern pattern = Pattern.compile("\\d");
                Matcher matcher = pattern.matcher(msg);

                String digitOne = null;
                String digitTwo = null;

                while (matcher.find()) {
                    if (digitOne != null) {
                        digitTwo = matcher.group();
                        break;
                    }
                    digitOne = matcher.group();
                }

                String errorMessage;
                if (digitOne != null && digitTwo != null) {
                    errorMessage = getString(R.string.visual_on_error_message, digitOne, digitTwo);
                } else {
                    errorMessage = msg;
                }

                AppBehaviorPopMsg(getString(R.string.stream_error_title), errorMessage);
                break;
            }
            case APP_BEHAVIOR_PLAYER_CONTINUE: {
                // Continue only shows a warning; the cleared stop flag lets the OK button just
                // close the dialog.
                isAppStop = false;
                AppBehaviorPopMsg("Warning", msg);
                break;
            }
            case APP_BEHAVIOR_PLAYER_PAUSE: {
                // Pause keeps the engine alive; isAppStop stays false, so OK leaves the activity
                // open.
                isAppStop = false;
                telviNexPlayer.pause();
                AppBehaviorPopMsg("Warning", msg);
                break;
            }
            case APP_BEHAVIOR_PLAYER_SWITCH_ENGINE: {
                // The engine is torn down without setting isAppStop; OK then recreates it on the
                // same object and starts it again, and back closes the screen instead.
                stopVideo();
                unInitPlayer();

                AlertDialog alertDialog = new AlertDialog.Builder(TelviNexPlayerActivity.this)
                        .setIcon(R.drawable.application)
                        .setTitle("Warning")
                        .setMessage(msg)
                        .setOnKeyListener((dialog, keyCode, event) -> {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                TelviNexPlayerActivity.this.finish();
                            }
                            // Returning false leaves the key to the dialog's own handling as well.
                            return false;
                        })
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            telviNexPlayer.createPlayer();
                            playerStart();
                            dialog.dismiss();
                        }).create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
                break;
            }
        }
        return nRet;
    };

    private TelviNexPlayer.APPUIEventListener appEventListener = new TelviNexPlayer.APPUIEventListener() {
        @Override
        public void onEvent(final TelviNexPlayer.APP_UI_EVENT_ID aevent, final int arg1, final int arg2, final Object obj) {
            switch (aevent) {
                case APP_UI_EVENT_OPEN_FINISHED: {
                    // Clearing the stop flag here is what lets surfaceCreated and the on-demand UI
                    // updates work again after stopVideo.
                    isPlayerStop = false;
                    // Only non-live media get the once-a-second progress ticker.
                    if (mediaType != MediaType.MEDIA_TYPE_CHANNEL)
                        showMediaController();

                    APPCommonPlayerAssetHelper assetHelper = telviNexPlayer.getAssetHelper();
                    telviNexPlayer.enableSubtitle(true);
                    assetHelper.setPreferredSubtitleLanguage(PREFERRED_LANGUAGES);
                    assetHelper.setPreferredAudioLanguage(PREFERRED_LANGUAGES);
                    // The saved position is converted from seconds to milliseconds (95 s becomes
                    // 95000); live streams skip the seek.
                    if (mediaType != MediaType.MEDIA_TYPE_CHANNEL)
                        telviNexPlayer.seekTo(playbackPositionSecs * 1000);
                    break;
                }
                // Events with no UI of their own are only forwarded so the behavior manager can
                // react.
                case APP_UI_EVENT_PROGRAM_RESET: {
                    appBehaviorManager.processEvent(aevent.getValue(), arg1, arg2, null);
                    break;
                }
                case APP_UI_EVENT_VIDEO_RENDER_START_OK: {
                    APPCommonPlayerAssetHelper assetHelper = telviNexPlayer.getAssetHelper();

                    // Fills the audio list, forces the first track as the active one and shows the
                    // subtitle that is actually playing, then reveals the selector button.
                    List<AudioTrack> audioTracks = TelviNexUtil.getAudioTracks(TelviNexPlayerActivity.this, assetHelper);
                    audioSubtitleSelector.initAudioTracks(audioTracks);

                    // With no audio tracks the selector is still initialised with the empty list,
                    // but no selection is made.
                    if (!ListUtil.isEmpty(audioTracks)) {
                        assetHelper.selectAsset(APPCommonPlayerAssetHelper.AssetType.Asset_Audio,
                                audioTracks.get(0).getId());
                        assetHelper.commitSelection();
                        audioSubtitleSelector.setCheckedAudio(0);
                    }

                    List<Subtitle> subtitleList = TelviNexUtil.getSubtitles(TelviNexPlayerActivity.this, assetHelper);
                    audioSubtitleSelector.initSubtitles(subtitleList);

                    // The engine's index of the playing subtitle is used directly as the checked
                    // position in the selector.
                    int defaultSubtitleIndex = assetHelper.getAssetIndex(
                            APPCommonPlayerAssetHelper.AssetType.Asset_Subtitle,
                            APPCommonPlayerAssetHelper.AssetStatus.Asset_Playing);

                    audioSubtitleSelector.setCheckedSubtitle(defaultSubtitleIndex);
                    audioSubtitleButton.setVisibility(View.VISIBLE);
                    appBehaviorManager.processEvent(aevent.getValue(), arg1, arg2, null);
                    break;
                }
                // When either stream stops buffering, the spinner and the buffering box are
                // hidden.
                case APP_UI_EVENT_VIDEO_STOP_BUFFER:
                case APP_UI_EVENT_AUDIO_STOP_BUFFER: {
                    appBehaviorManager.processEvent(aevent.getValue(), arg1, arg2, null);
                    progress.dismiss();
                    bufferingInfoBox.setVisibility(View.INVISIBLE);
                    break;
                }
                case APP_UI_EVENT_VIDEO_START_BUFFER:
                case APP_UI_EVENT_AUDIO_START_BUFFER: {
                    appBehaviorManager.processEvent(aevent.getValue(), arg1, arg2, null);
                    // show is skipped when the spinner is already visible, so repeated start
                    // events do not show it twice.
                    if (!progress.isShown()) {
                        progress.show();
                    }
                    bufferingInfoBox.setVisibility(View.VISIBLE);
                    break;
                }
                case APP_UI_EVENT_VIDEO_ASPECT_RATIO: {
                    appBehaviorManager.processEvent(aevent.getValue(), arg1, arg2, null);
                    break;
                }
                case APP_UI_EVENT_PLAY_COMPLETE: {
                    appBehaviorManager.processEvent(aevent.getValue(), arg1, arg2, null);
                    // Closing the activity triggers onStop, which logs the final position; within
                    // the last 30 seconds that is 0.
                    finish();
                    break;
                }
                case APP_UI_EVENT_VIDEO_SIZE_CHANGED: {
                    appBehaviorManager.processEvent(aevent.getValue(), arg1, arg2, null);
                    break;
                }
                case APP_UI_EVENT_PD_BUFFERING_PERCENT: {
                    appBehaviorManager.processEvent(aevent.getValue(), arg1, arg2, null);

                    // 99 percent or more counts as fully buffered, and the box is then removed
                    // with GONE rather than INVISIBLE.
                    if (arg1 >= 99) {
                        progress.dismiss();
                        bufferingInfoBox.setVisibility(View.GONE);
                    } else if (!progress.isShown()) {
                        progress.show();
                    }
                    break;
                }
                case APP_UI_EVENT_PD_DOWNLOAD_POSITION: {
                    appBehaviorManager.processEvent(aevent.getValue(), arg1, arg2, null);

                    // Download progress values of 99 or more are pinned to 100 on the secondary
                    // track.
                    if (arg1 >= 99) {
                        seekBar.setSecondaryProgress(100);
                    } else {
                        seekBar.setSecondaryProgress(arg1);
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visual_on_player);

        String path = getBaseContext().getApplicationInfo().nativeLibraryDir;
        Log.d(LOG_TAG, "library path" + path);

        // The subtitle parser library is loaded up front; if it is missing, the error is logged
        // and setup continues.
        try {
            System.loadLibrary("voSubtitleparser_OSMP");
        } catch (UnsatisfiedLinkError e) {
            Log.e(LOG_TAG, "could not find library at path: " + path);
        }

        App application = (App) getApplication();
        logService = application.logService;
        castService = CastService.getInstance(getApplicationContext());
        // Any cast state other than no devices available starts the on-demand progress ticker;
        // onResume registers the listener.
        castStateListener = newState -> {
            if (newState != CastState.NO_DEVICES_AVAILABLE) {
                showMediaController();
            }
        };
        // Without cast support, castSessionManagerListener stays null and the cast calls in
        // onResume and onPause are skipped.
        if (castService.isCastAvailable()) {
            setupCastListener();
            castSession = castService.getCurrentCastSession();
        }

        Log.v(LOG_TAG, "Player onCreate");
        // On recreation the saved bundle wins over the intent's original start position.
        if (savedInstanceState != null) {
            playbackPositionSecs = savedInstanceState.getLong(INTENT_PLAYHEAD, 0);
            Log.d(LOG_TAG, "Restore current position from bundle: " + playbackPositionSecs);
        } else {
            playbackPositionSecs = getIntent().getLongExtra(INTENT_PLAYHEAD, 0);
            Log.d(LOG_TAG, "Restore current position from intent: " + playbackPositionSecs);
        }

        //stretch content to entire screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //keep the screen on
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The behavior manager must exist before initializePlayer, which passes it to the engine
        // via setBehavior.
        appBehaviorManager = new AppBehaviorManagerImpl();
        appBehaviorManager.loadCfgFile(getApplicationContext());
        appBehaviorManager.setPlayerDelegate(appBehaviorManagerDelegate);

        isDrm = getIntent().getBooleanExtra(INTENT_IS_DRM, false);
        videoUrl = getIntent().getStringExtra(INTENT_VIDEO_URL);
        // A missing media type defaults to live channel, which then requires a valid channel id.
        mediaType = getIntent().getIntExtra(INTENT_MEDIA_TYPE, MediaType.MEDIA_TYPE_CHANNEL);
        channelId = getIntent().getIntExtra(INTENT_CHANNEL_ID, -1);
        programId = getIntent().getStringExtra(INTENT_PROGRAM_ID);
        title = getIntent().getStringExtra(INTENT_TITLE);

        channelSelectorAdapter = new ChannelSelectorAdapter(getApplicationContext());
        // Tapping a channel in the strip switches to it and keeps the overlay up.
        channelSelectorAdapter.setClickListener((position, liveChannel) -> {
            switchChannel(liveChannel, position);
            hideControlsWithDelay();
        });

        Toolbar toolbar = findViewById(R.id.visual_on_player_toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);

        //show the up button in the toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        controls = findViewById(R.id.visual_on_player_controls);
        // Both play and pause go through togglePlayback, and the button state changes only when
        // the engine accepted the call.
        controls.setListener(new PlayerControlsView.OnControlsListener() {
            @Override
            public void onPlay() {
                if (togglePlayback()) {
                    controls.play();
                }
                hideControlsWithDelay();
            }

            @Override
            public void onPause() {
                if (togglePlayback()) {
                    controls.pause();
                }
                hideControlsWithDelay();
            }

            @Override
            public void onSeek(long seekDeltaSeconds) {
                if (telviNexPlayer != null) {
                    // The relative jump is turned into a fraction of the seekable range by
                    // getSeekPositionPercent.
                    telviNexPlayer.seekTo(getSeekPositionPercent(seekDeltaSeconds));
                }
                hideControlsWithDelay();
            }

        });

        //provide a DisplaySurface for video file
        getWindow().setFormat(PixelFormat.UNKNOWN);
        voSurfaceView = findViewById(R.id.visual_on_player_video);
        // Registering here means the first start for most media waits for surfaceCreated.
        voSurfaceView.getHolder().addCallback(surfaceHolderCallback);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On API 17 and above, a secure surface keeps the video out of screenshots and
            // non-secure displays.
            voSurfaceView.setSecure(true);
        }

        group = findViewById(R.id.visual_on_player_group);
        description = findViewById((R.id.visual_on_player_description));
        seekBar = findViewById(R.id.visual_on_player_seek_bar);
        liveProgress = findViewById(R.id.visual_on_player_live_progress_bar);
        timeTotal = findViewById(R.id.visual_on_player_time_total);
        timeElapsed = findViewById(R.id.visual_on_player_time_elapsed);
        progress = findViewById(R.id.visual_on_player_progress);
        bufferingInfoBox = findViewById(R.id.visual_on_player_progress_layout);

        channelSelector = findViewById(R.id.visual_on_player_channel_selector);
        channelSelector.setAdapter(channelSelectorAdapter);
        channelSelectorOnScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                hideControlsWithDelay();
            }
        };
        channelSelector.addOnScrollListener(channelSelectorOnScrollListener);

        audioSubtitleSelector = findViewById(R.id.visual_on_player_audio_subtitle_selector);
        audioSubtitleSelector.setListener(audioSubtitleListener);
        audioSubtitleButton = findViewById((R.id.visual_on_player_audio_subtitle_button));
        audioSubtitleButton.setOnClickListener(v -> toggleBottomActionButton(audioSubtitleSelector, audioSubtitleButton));

        volumeSlider = findViewById(R.id.visual_on_player_volume);
        volumeSlider.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (telviNexPlayer != null) {
                    // The volume is a fraction of the slider range; for example, progress 30 with
                    // a max of 100 gives 0.3.
                    float volume = (float) seekBar.getProgress() / (float) seekBar.getMax();
                    telviNexPlayer.setVolume(volume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                hideControlsWithDelay();
            }
        });

        volumeSliderButton = findViewById(R.id.visual_on_player_volume_slider_button);
        volumeSliderButton.setOnClickListener(v -> toggleBottomActionButton(volumeSlider, volumeSliderButton));

        // The spinner stays up until the engine reports that buffering has stopped.
        progress.show();

        seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            // The fraction chosen by dragging, kept between callbacks until the finger is lifted.
            float trackPosition = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressPercent, boolean fromUser) {
                // Progress set by code, as updateVodPlaybackUi does every second, is ignored so it
                // cannot move the target.
                if (!fromUser) {
                    return;
                }

                // With the max of 1000 set below, progress 250 gives 0.25.
                trackPosition = (float) progressPercent / (float) seekBar.getMax();

                // show the time at the tracked position
                if (telviNexPlayer != null) {
                    long leftPosition = telviNexPlayer.getLeftPosition();
                    long rightPosition = telviNexPlayer.getRightPosition();
                    long totalTime = rightPosition - leftPosition;

                    // The label shows the offset into the seekable range: 0.25 of a 3600000 ms
                    // range is 900000 ms.
                    int seekTime = (int) (trackPosition * totalTime);

                    String time;
                    time = DateUtil.formatPlayerTime(seekTime);
                    timeElapsed.setText(time);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (telviNexPlayer != null) {
                    // The engine receives the fraction itself; the fraction is then cleared for
                    // the next drag.
                    telviNexPlayer.seekTo(trackPosition);
                }
                trackPosition = 0;
                hideControlsWithDelay();
            }
        };

        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(seekBarListener);
            // A max of 1000 means progress is in tenths of a percent, matching
            // updateVodPlaybackUi.
            seekBar.setMax(1000);
        }

        // The live bar uses the same 1000 range; updateLiveProgress writes per-mille values into
        // it.
        liveProgress.setMax(1000);

        if (mediaType == MediaType.MEDIA_TYPE_CHANNEL) {
            // -1 is the default used when the intent has no channel id.
            if (channelId == -1) {
                Log.e(LOG_TAG, "Invalid channel id");
                finish();
                return;
            }

            // Streams and the channel list are requested before the database lookup. If the
            // channel turns out to be missing, the screen finishes, and the pending subscriptions
            // are disposed with the composite in onDestroy.
            loadStreams(channelService.loadChannelStreams(channelId), application.settings);
            loadLiveChannels();

            Channel channel = application.database.getChannel(channelId);
            if (channel == null) {
                Toast.makeText(this, R.string.stream_vod_channel_not_available, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            // Schedule data is fetched on the io scheduler and delivered on the main thread, where
            // initLiveChannel starts the progress updates.
            compositeDisposable.add(channelService.getLiveChannel(channel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(channelData -> {
                                initLiveChannel(channelData);
                            }, e -> Log.e(LOG_TAG, "Failed to load live channel", e)
                    ));
            title = channel.getName();
            subTitle = "";
            // Uri.parse throws NullPointerException for a null icon URL; catching it leaves
            // thumbnailUrl unset.
            try {
                thumbnailUrl = Uri.parse(channel.getIconUrl());
            } catch (NullPointerException e) {
                Log.e(LOG_TAG, "Failed to parse thumbnail url", e);
            }
            // Only protected live streams register with DRM; success or failure comes back as the
            // messages handled in handleMessage.
            if (isDrm)
                htmlService.drmAuthenticateChannel(TelviNexUtil.getDrmPlayerId(getApplicationContext()));
            controls.setMode(PlayerControlsView.Mode.LIVE);
        } else {
            controls.setMode(PlayerControlsView.Mode.VOD);
        }

        if (mediaType == MediaType.MEDIA_TYPE_RECORDING && programId != null) {
            // A recording id that is not in the database closes the screen before any stream is
            // requested.
            program = database.getProgram(programId);
            if (program == null) {
                Log.e(LOG_TAG, "Cannot find program with id: " + programId);
                finish();
                return;
            }

            // The recording id is passed as a string to the stream request, whose result goes
            // through the same loadStreams path as live channels.
            String recordingId = String.valueOf(program.getRecordingId());
            loadStreams(channelService.loadRecordingStreams(recordingId), application.settings);

            subTitle = program.getDescription();
            description.setText(subTitle);

            // Recordings take their cast thumbnail from the intent rather than from a channel
            // icon.
            String thumbnail = getIntent().getStringExtra(INTENT_THUMBNAIL_URL);
            try {
                thumbnailUrl = Uri.parse(thumbnail);
            } catch (NullPointerException e) {
                Log.e(LOG_TAG, "Failed to parse thumbnail url", e);
            }
        }

        if (mediaType == MediaType.MEDIA_TYPE_VOD) {
            // On-demand video plays the intent URL directly; if the surface does not exist yet,
            // setPlayView fails and surfaceCreated starts playback later.
            initializePlayer(settings);
            playerStart();
        }

        hideSystemUI();
        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.visual_on, menu);
        setupCastButton(menu, R.id.media_route_menu_item);

        chromeCastButton = menu.findItem(R.id.media_route_menu_item);
        // The cast button starts hidden for on-demand video; toggleChromeCastButton can still show
        // it later if a cast stream exists.
        if (MediaType.MEDIA_TYPE_VOD == mediaType && chromeCastButton != null)
            chromeCastButton.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        // Every item counts as handled, but only the home button does anything.
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Milliseconds become whole seconds, so 125400 ms is saved as 125. Without an engine
        // nothing is written, and a restore then yields 0.
        if (telviNexPlayer != null) {
            long currentPosition = telviNexPlayer.getCurrentPosition();
            Log.d(LOG_TAG, "Save current position: " + currentPosition);
            playbackPositionSecs = currentPosition / 1000;
            savedInstanceState.putLong(INTENT_PLAYHEAD, playbackPositionSecs);
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate has already restored the position, and reads the same bundle
        // key again.
        playbackPositionSecs = savedInstanceState.getLong(INTENT_PLAYHEAD, 0);
        Log.d(LOG_TAG, "Restore current position: " + playbackPositionSecs);

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the screen and bypasses the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with logPlaybackStop in onStop, so each visible session logs one start and one
        // stop.
        logPlaybackStart();
    }

    @Override
    protected void onStop() {
        logPlaybackStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops and destroys the engine and detaches every listener so callbacks cannot reach a
        // destroyed activity.
        if (telviNexPlayer != null) {
            // The engine is stopped before it is destroyed, and both happen before its listeners
            // are cleared.
            telviNexPlayer.stop();
            telviNexPlayer.destroyPlayer();
            telviNexPlayer.setUIListener(null);
            telviNexPlayer.setBehavior(null);
            telviNexPlayer = null;
        }

        if (channelSelector != null) {
            channelSelector.removeOnScrollListener(channelSelectorOnScrollListener);
            channelSelectorOnScrollListener = null;
        }

        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(null);
            seekBarListener = null;
        }

        if (volumeSliderButton != null) {
            volumeSliderButton.setOnClickListener(null);
        }

        if (volumeSlider != null && volumeSlider.getSeekBar() != null) {
            volumeSlider.getSeekBar().setOnSeekBarChangeListener(null);
        }

        if (audioSubtitleButton != null) {
            audioSubtitleButton.setOnClickListener(null);
        }

        if (audioSubtitleSelector != null) {
            audioSubtitleSelector.setListener(null);
            audioSubtitleListener = null;
        }

        if (controls != null) {
            controls.setListener(null);
        }

        if (appBehaviorManager != null) {
            appBehaviorManager.setPlayerDelegate(null);
            appBehaviorManager = null;
            appBehaviorManagerDelegate = null;
        }

        if (channelSelectorAdapter != null) {
            channelSelectorAdapter.setClickListener(null);
        }

        if (castStateListener != null) {
            // Only the reference is dropped here; the listener was already unregistered from the
            // cast context in onPause.
            castStateListener = null;
        }

        if (voSurfaceView != null) {
            SurfaceHolder holder = voSurfaceView.getHolder();
            if (holder != null) {
                // The callback is removed before the view is hidden, so the surfaceDestroyed
                // caused by hiding does not reach this activity.
                holder.removeCallback(surfaceHolderCallback);
            }
            voSurfaceView.setVisibility(View.GONE);
            voSurfaceView = null;
        }

        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if (castService.isCastAvailable()) {
            // Cast listeners are added on every resume and removed on every pause, so they are
            // active only while the screen is in front.
            castService.getCastContext().addCastStateListener(castStateListener);
            castSessionManager = CastContext.getSharedInstance(this).getSessionManager();
            castSessionManager.addSessionManagerListener(
                    castSessionManagerListener, CastSession.class);
        }
        if (isPlayerRun) {
            // Marks a pending resume so that surfaceCreated also resumes rather than restarts if
            // the surface is rebuilt.
            isResumePlayerNeeded = true;
            telviNexPlayer.resume(voSurfaceView);
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        if (castService.isCastAvailable()) {
            castService.getCastContext().removeCastStateListener(castStateListener);
            // castSessionManager was set in the matching onResume, so it is available whenever
            // cast is available here.
            castSessionManager.removeSessionManagerListener(castSessionManagerListener, CastSession.class);
        }
        // Only an engine that is actually playing is suspended; a paused engine stays as it is.
        if (telviNexPlayer != null && telviNexPlayer.isNowPlaying()) {
            isResumePlayerNeeded = true;
            telviNexPlayer.suspend();
        }
        super.onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch down on the screen shows or hides the overlay and consumes the event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            toggleControls();
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void loadStreams(Single<List<ChannelStream>> streamObservable, final Settings settings) {
        // Shared by live channels and recordings. The subscription joins the composite, and each
        // success creates an engine for the chosen stream.
        streamObservable.subscribe(
                new SingleObserver<List<ChannelStream>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(List<ChannelStream> replayStreamResponse) {
                        streams = replayStreamResponse;
                        toggleChromeCastButton();
                        // When no stream is picked, videoUrl and isDrm keep their previous values
                        // and the engine is still created with them.
                        ChannelStream stream = StreamSelector.getStream(streams);
                        if (stream != null) {
                            videoUrl = stream.getStreamUrl();
                            isDrm = stream.isProtected();
                        }
                        initializePlayer(settings);

                        // Protected streams are started by handleMessage once DRM registration
                        // succeeds, or here if it succeeded before the streams arrived.
                        if (!isDrm || isDrmRegistered) {
                            playerStart();
                        }

                        // If a cast session already exists, restorePreviousCast stops local
                        // playback and continues on the receiver.
                        if (castService.isCastAvailable()) {
                            restorePreviousCast();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(LOG_TAG, "Failed to get stream url", e);
                        // The error dialog cannot be cancelled, and its OK button closes the
                        // activity.
                        showStreamError();
                    }
                });
    }

    /**
     * Creates the engine and applies DRM, URL, listeners and analytics. A failure to create it
     * shows the error dialog, closes the activity and keeps the engine from starting.
     */
    private void initializePlayer(Settings settings) {
        telviNexPlayer = new TelviNexPlayer(getApplicationContext(), TelviNexUtil.getCustomerId(settings));
        telviNexPlayer.setBehavior(appBehaviorManager);

        try {
            telviNexPlayer.createPlayer();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to create player", e);
            showStreamError();
            finish();
            isAppStop = true;
            return;
        }

        initializeDrm();

        telviNexPlayer.setPlayerURL(videoUrl);
        telviNexPlayer.enableSubtitle(true);
        telviNexPlayer.setInitialBitRate(1000000);
        telviNexPlayer.setUIListener(appEventListener);
        telviNexPlayer.setAnalyticsInfo(getIntent().getStringExtra(INTENT_ANALYTICS_INFO));
    }

    private void initializeDrm() {
        // Protected streams get the DRM library together with a per-user file path and
        // verification data; other streams get the AES-128 library.
        if (isDrm) {
            VOOSMPVerificationInfo verifyInfo = new VOOSMPVerificationInfo();
            verifyInfo.setDataFlag(1);
            verifyInfo.setVerificationString("drm-verification.example:80");
            telviNexPlayer.setDRMLibrary(TelviNexUtil.DRM_LIB_NAME, "voGetVerimatrixDRMAPI");
            telviNexPlayer.setDRMFilePath(TelviNexUtil.getUserPath(getApplicationContext()));
            telviNexPlayer.setDRMVerificationInfo(verifyInfo);
        } else {
            telviNexPlayer.setDRMLibrary("voDRM_TelviNex_AES128", "voGetDRMAPI");
        }
    }

    private void loadLiveChannels() {
        // Fills the channel strip from the database, then highlights and scrolls to the channel
        // being played.
        channelService.getLiveChannelsFromDb(false).subscribe(new SingleObserver<List<LiveChannel>>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onSuccess(List<LiveChannel> liveChannels) {
                int pos = getCurrentChannelPosition(liveChannels);
                channelSelectorAdapter.setItems(liveChannels);
                channelSelectorAdapter.updateItemSelection(pos);
                channelSelector.scrollToPosition(pos);
            }

            @Override
            public void onError(Throwable e) {
                Log.e(LOG_TAG, "Failed to load channels", e);
            }
        });
    }

    private int getCurrentChannelPosition(List<LiveChannel> liveChannels) {
        // Linear search by channel id; if the channel is not in the list, index 0 is returned.
        for (int i = 0; i < liveChannels.size(); i++) {
            LiveChannel lChannel = liveChannels.get(i);
            int id = lChannel.getChannel().getId();
            if (id == channelId) {
                return i;
            }
        }
        return 0;
    }

    private void initLiveChannel(LiveChannel liveChannel) {
        this.liveChannel = liveChannel;
        // The clock is read once here; afterwards time advances only through the ticks in
        // updateLiveProgress.
        liveProgressPosition = System.currentTimeMillis();
        Program program = this.liveChannel.getCurrentProgram();
        // Without a current program, the description and time labels keep their old text.
        if (program != null) {
            description.setText(program.getDescription());
            initLiveTimeLabels(program);
        }

        updateLiveProgress();
        startUpdatingLiveUi();
    }

    private void initLiveTimeLabels(Program program) {
        Date programAirdate = program.getAirDate();
        // Duration is in seconds. For example, an air date of 20:00 with 1800 s gives an end label
        // of 20:30.
        long programDuration = TimeUnit.SECONDS.toMillis(program.getDuration());
        long programEndDate = programAirdate.getTime() + programDuration;
        String programStartString = ChannelUtil.CHANNEL_PROGRAM_TODAY.format(programAirdate);
        String programEndString = ChannelUtil.CHANNEL_PROGRAM_TODAY.format(new Date(programEndDate));

        timeElapsed.setText(programStartString);
        timeTotal.setText(programEndString);
    }

    private void toggleBottomActionButton(View optionsContainer, ImageView clickedButton) {
        // Acts as an on/off switch: a hidden panel is shown and the button tinted, and a visible
        // one is removed and the tint reset.
        if (optionsContainer.getVisibility() == View.GONE) {
            optionsContainer.setVisibility(View.VISIBLE);
            optionsContainer.bringToFront();
            // Below API 19 the panel is also relaid out and redrawn so the new stacking order
            // shows.
            if (Build.VERSION.SDK_INT < 19) {
                optionsContainer.requestLayout();
                optionsContainer.invalidate();
            }
            clickedButton.setColorFilter(ContextCompat.getColor(TelviNexPlayerActivity.this, R.color.colorStrongPink), PorterDuff.Mode.MULTIPLY);
        } else {
            optionsContainer.setVisibility(View.GONE);
            clickedButton.setColorFilter(ContextCompat.getColor(TelviNexPlayerActivity.this, R.color.colorWhite), PorterDuff.Mode.MULTIPLY);
        }
        hideControlsWithDelay();
    }

    private void updateLiveProgress() {
        // The estimate moves forward one period before each bar update, including the first call
        // from initLiveChannel.
        liveProgressPosition += LIVE_UPDATE_UNIT.toMillis(LIVE_UPDATE_PERIOD);
        Program program = liveChannel.getCurrentProgram();
        if (program != null) {
            long programAirdate = program.getAirDate().getTime();
            // Elapsed milliseconds divided by a duration in seconds gives per-mille; 1800000 ms
            // into a 3600 s program gives 500 of 1000. A zero duration throws ArithmeticException.
            int percent = (int) ((liveProgressPosition - programAirdate) / (program.getDuration()));
            liveProgress.setProgress(percent);
        }
    }

    private void startUpdatingLiveUi() {
        // Any earlier ticker is cancelled first, so a channel switch leaves only one running.
        if (programProgressDisposable != null) {
            programProgressDisposable.dispose();
        }
        // No scheduler is given, so the interval ticks on RxJava's computation scheduler.
        programProgressDisposable = Observable.interval(LIVE_UPDATE_PERIOD, LIVE_UPDATE_UNIT)
                .subscribe(aLong -> {
                    if (isPlayerRun) {
                        updateLiveProgress();
                    }
                });
        compositeDisposable.add(programProgressDisposable);
    }

    private void switchChannel(final LiveChannel liveChannel, final int selectedPosition) {
        final Channel channel = liveChannel.getChannel();
        // Channels the user is not authorised for are ignored without any message.
        if (channel.isUserAuthorized()) {
            compositeDisposable.add(channelService.loadChannelStreams(channel.getId()).subscribe(streams -> {
                        // The stream list is replaced before it is checked, so a failed switch
                        // still leaves the new channel's streams in place for cast.
                        this.streams = streams;
                        toggleChromeCastButton();
                        ChannelStream stream = StreamSelector.getStream(this.streams);
                        // Only a stream with a non-empty URL switches the engine; otherwise a
                        // toast is shown and the old channel keeps playing.
                        if (stream != null && !TextUtils.isEmpty(stream.getStreamUrl())) {
                            channelSelectorAdapter.updateItemSelection(selectedPosition);
                            channelId = channel.getId();
                            thumbnailUrl = Uri.parse(channel.getIconUrl());
                            title = channel.getName();

                            if (getSupportActionBar() != null) {
                                getSupportActionBar().setTitle(title);
                            }

                            initLiveChannel(liveChannel);

                            controls.play();
                            isPlayerRun = true;
                            isDrm = stream.isProtected();
                            videoUrl = stream.getStreamUrl();

                            // DRM settings follow the new stream's protection flag before the URL
                            // is set and the engine restarts.
                            initializeDrm();

                            telviNexPlayer.setAnalyticsInfo(ChannelUtil.getAnalyticsInfo(liveChannel));
                            telviNexPlayer.setPlayerURL(videoUrl);
                            // The same engine is reused: it is stopped and started with the new
                            // URL instead of being recreated.
                            telviNexPlayer.stop();
                            telviNexPlayer.start();
                        } else {
                            Toast.makeText(this, getString(R.string.stream_error_message), Toast.LENGTH_SHORT).show();
                        }
                    },
                    e -> Log.e(LOG_TAG, "Failed to change live channel", e)
            ));
        }
    }

    private void toggleChromeCastButton() {
        if (chromeCastButton != null) {
            // The button is visible exactly when StreamSelector finds a cast stream for this media
            // type.
            ChannelStream cast = StreamSelector.getChromeCastStream(streams, mediaType);
            if (cast != null) {
                chromeCastButton.setVisible(true);
            } else {
                chromeCastButton.setVisible(false);
            }
        }
    }

    private void hideControlsWithDelay() {
        if (hideControlsDisposable != null) {
            hideControlsDisposable.dispose();
        }

        // The timer runs on the io scheduler and delivers on the main thread, where toggleControls
        // flips the overlay's visibility.
        hideControlsDisposable = Observable.timer(CONTROLS_HIDE_DELAY_IN_SECONDS, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    toggleControls();
                }, e -> Log.e(LOG_TAG, "Failed to hide controls", e));
        compositeDisposable.add(hideControlsDisposable);
    }

    private float getSeekPositionPercent(long seekDeltaSeconds) {
        // Returns a fraction of the range. For example, a current position of 60000 ms plus 30 s
        // over a range from 0 to 600000 ms gives 0.15.
        long seekPositionMillis = telviNexPlayer.getCurrentPosition() + TimeUnit.SECONDS.toMillis(seekDeltaSeconds);
        long startPositionMillis = telviNexPlayer.getLeftPosition();
        long endPositionMillis = telviNexPlayer.getRightPosition();
        long totalDuration = endPositionMillis - startPositionMillis;
        float result = 0;
        // A target at or before 0 ms gives 0.
        if (seekPositionMillis > 0)
            result = (float) seekPositionMillis / (float) (totalDuration);
        return result;
    }

    private void setupCastListener() {
        // Successful starts and resumes push the current media to the receiver; ends and failures
        // only refresh the menu.
        castSessionManagerListener = new SessionManagerListener<CastSession>() {

            @Override
            public void onSessionEnded(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                onApplicationConnected(session);
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                Log.d(LOG_TAG, "Cast session started");
                onApplicationConnected(session);
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                Log.d(LOG_TAG, "Cast session start failed");
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarting(CastSession session) {
                Log.d(LOG_TAG, "Cast session starting");
            }

            @Override
            public void onSessionEnding(CastSession session) {
                Log.d(LOG_TAG, "Cast session ending");
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
                Log.d(LOG_TAG, "Cast session resuming");
            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {
                Log.d(LOG_TAG, "Cast session suspended");
            }

            private void onApplicationConnected(CastSession castSession) {
                Log.d(LOG_TAG, "Cast application connected");
                // The session is stored before resolving media, because loadRemoteMedia reads
                // castSession.
                TelviNexPlayerActivity.this.castSession = castSession;
                resolveChromeCastChannelMediaUrl();
                invalidateOptionsMenu();
            }

            private void onApplicationDisconnected() {
                Log.d(LOG_TAG, "Cast application disconnected");
                invalidateOptionsMenu();
            }
        };
    }

    private MediaInfo loadCastMedia(String path) {
        // The metadata carries title, subtitle and, when available, the thumbnail; the media is
        // sent as a buffered mp4 stream.
        com.google.android.gms.cast.MediaMetadata movieMetadata = new com.google.android.gms.cast.MediaMetadata(
                com.google.android.gms.cast.MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(com.google.android.gms.cast.MediaMetadata.KEY_TITLE, title);
        movieMetadata.putString(com.google.android.gms.cast.MediaMetadata.KEY_SUBTITLE, subTitle);

        if (thumbnailUrl != null && !TextUtils.isEmpty(thumbnailUrl.toString())) {
            WebImage image = new WebImage(thumbnailUrl);
            movieMetadata.addImage(image);
        }

        return new MediaInfo.Builder(path)
                .setContentType("video/mp4")
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(movieMetadata)
                .build();
    }

    private void loadRemoteMedia(int position, boolean autoPlay) {
        // Without a session or remote client, nothing is sent and nothing is reported.
        if (castSession == null) {
            return;
        }
        final RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }

        //listener to get ChromeCast status updates (eg. listener.onStatusUpdated)
        RemoteMediaClient.Listener listener = new RemoteMediaClient.Listener() {
            @Override
            public void onStatusUpdated() {
                Log.d(LOG_TAG, "RemoteMediaClient onStatusUpdated");
                startChromeCastControlsActivity(false);
                remoteMediaClient.removeListener(this);
            }

            @Override
            public void onMetadataUpdated() {
                Log.d(LOG_TAG, "RemoteMediaClient onMetadataUpdated");

            }

            @Override
            public void onQueueStatusUpdated() {
                Log.d(LOG_TAG, "RemoteMediaClient onQueueStatusUpdated");
            }

            @Override
            public void onPreloadStatusUpdated() {
                Log.d(LOG_TAG, "RemoteMediaClient onPreloadStatusUpdated");

            }

            @Override
            public void onSendingRemoteMediaRequest() {
                Log.d(LOG_TAG, "RemoteMediaClient onSendingRemoteMediaRequest");

            }

            @Override
            public void onAdBreakStatusUpdated() {
                Log.d(LOG_TAG, "RemoteMediaClient onAdBreakStatusUpdated");

            }
        };
        remoteMediaClient.addListener(listener);
        // The start position is given in seconds and converted to milliseconds for the receiver.
        remoteMediaClient.load(selectedMedia, autoPlay, TimeUnit.SECONDS.toMillis(position));
    }

    private void startChromeCastControlsActivity(boolean liveTvClosed) {
        // Metadata is saved only when starting a new cast: live stores the channel id, recordings
        // store the program id with channel -1, and on-demand video stores empty metadata.
        if (!liveTvClosed) {
            ChromeCastMetadata metadata = new ChromeCastMetadata();
            switch (mediaType) {
                case MediaType.MEDIA_TYPE_CHANNEL:
                    metadata.channelId = channelId;
                    break;
                case MediaType.MEDIA_TYPE_RECORDING:
                    metadata.programId = programId;
                    metadata.channelId = -1;
                    break;
                default:
                    break;
            }
            settings.setChromeCastMetadata(metadata);
        }

        Intent intent = new Intent(TelviNexPlayerActivity.this, ExpandedControlsActivity.class);
        startActivity(intent);
        // This screen closes after the expanded controls screen opens, so only the receiver keeps
        // playing.
        finish();
    }

    private void restorePreviousCast() {
        // Returns at once unless a connected cast session exists.
        if (!isChromeCastConnected()) {
            return;
        }

        if (telviNexPlayer != null) {
            // Local playback stops as soon as a connected session is found.
            telviNexPlayer.stop();
        }

        Log.d(LOG_TAG, "ChromeCast is already connected");

        try {
            MediaInfo mediaInfo = castSession.getRemoteMediaClient().getMediaInfo();
            if (mediaInfo != null) {
                MediaMetadata md = mediaInfo.getMetadata();
                if (md != null) {
                    String mdTitle = md.getString(MediaMetadata.KEY_TITLE);
                    String mdSubTitle = md.getString(MediaMetadata.KEY_SUBTITLE);

                    // A live channel counts as new when its title differs from the receiver's
                    // title.
                    boolean isTvTitleUpdated = mediaType == MediaType.MEDIA_TYPE_CHANNEL
                            && mdTitle != null && mdTitle.compareTo(title) != 0;

                    boolean isRecordedTitleUpdated = mediaType == MediaType.MEDIA_TYPE_RECORDING
                            && mdTitle != null && mdTitle.compareTo(title) != 0;

                    // A recording also counts as new when the title matches but the subtitle
                    // differs, or when there is no local subtitle at all.
                    boolean isSubtitleUpdated = mediaType == MediaType.MEDIA_TYPE_RECORDING
                            && mdTitle != null
                            && mdTitle.compareTo(title) == 0
                            && mdSubTitle != null
                            && mdSubTitle.compareTo(subTitle) != 0;

                    boolean noSubtitle = mediaType == MediaType.MEDIA_TYPE_RECORDING
                            && mdTitle != null
                            && mdTitle.compareTo(title) == 0
                            && (subTitle == null || subTitle.isEmpty());

                    // Any of these sends the local media to the receiver; otherwise the receiver
                    // already shows it, and the controls screen opens without saving metadata.
                    if (isTvTitleUpdated || isRecordedTitleUpdated || isSubtitleUpdated || noSubtitle) {
                        Log.d(LOG_TAG, "New video to ChromeCast");
                        resolveChromeCastChannelMediaUrl();
                        invalidateOptionsMenu();
                        return;
                    }
                }
                //here we are sure that video is already playing
                startChromeCastControlsActivity(true);
            } else {
                // With nothing on the receiver, on-demand video casts its own URL and the other
                // types cast their selected stream; if there is none, selectedMedia keeps its
                // earlier value.
                if (mediaType != MediaType.MEDIA_TYPE_CHANNEL && mediaType != MediaType.MEDIA_TYPE_RECORDING) {
                    selectedMedia = loadCastMedia(videoUrl);
                } else {
                    ChannelStream stream = StreamSelector.getChromeCastStream(streams, mediaType);
                    if (stream != null) {
                        selectedMedia = loadCastMedia(stream.getStreamUrl());
                    }
                }

                // Playback starts at the saved position in seconds.
                loadRemoteMedia((int) playbackPositionSecs, true);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to restore previous cast", e);
        }
    }

    private boolean isChromeCastConnected() {
        // Reads the live session from the cast context rather than the castSession field.
        CastSession castSession = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        return (castSession != null) && castSession.isConnected();
    }

    private void AppBehaviorPopMsg(String title, String msg) {

        AlertDialog appBehaviorAlertDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(StringUtil.toSpannableString(msg))
                .setOnKeyListener((dialog, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        TelviNexPlayerActivity.this.finish();
                    }
                    return false;
                })
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // OK closes the activity only after a behavior stop; for warnings it just
                    // dismisses the dialog.
                    if (isAppStop) {
                        dialog.dismiss();
                        TelviNexPlayerActivity.this.finish();
                    }
                }).create();
        appBehaviorAlertDialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be cancelled by tapping outside, so the user must press OK or back.
        DialogUtil.showAlertDialog(appBehaviorAlertDialog);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // DRM messages matter only for live channels; all messages are reported as handled.
        if (mediaType == MediaType.MEDIA_TYPE_CHANNEL) {
            switch (msg.what) {
                case EventBus.DRM_REGISTER_SUCCESSFUL:
                    Log.v(LOG_TAG, "DRM Registration Successful");
                    // The flag is set before playerStart, so if the engine does not exist yet,
                    // loadStreams starts playback once the streams arrive.
                    isDrmRegistered = true;
                    playerStart();
                    break;
                case EventBus.DRM_REGISTER_FAIL:
                    Log.v(LOG_TAG, "DRM Registration Fail");
                    showStreamError();
                    break;
            }
        }
        return true;
    }

    private void toggleControls() {
        // Hiding also cancels the pending hide timer; showing restarts it.
        if (group.getVisibility() == View.VISIBLE) {
            group.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
            liveProgress.setVisibility(View.GONE);
            channelSelector.setVisibility(View.GONE);
            if (hideControlsDisposable != null) {
                hideControlsDisposable.dispose();
            }
            hideSystemUI();
        } else {
            group.setVisibility(View.VISIBLE);
            // Live mode shows the progress bar and channel strip; other media show the seek bar.
            if (mediaType == MediaType.MEDIA_TYPE_CHANNEL) {
                liveProgress.setVisibility(View.VISIBLE);
                channelSelector.setVisibility(View.VISIBLE);
            } else {
                seekBar.setVisibility(View.VISIBLE);
            }
            hideControlsWithDelay();
        }

        //Hide additional buttons (Audio_Subtitle, VolumeSlider)
        audioSubtitleSelector.setVisibility(View.GONE);
        // Whichever way the overlay turns, the volume and track panels close and their buttons
        // return to white.
        volumeSlider.setVisibility(View.GONE);
        volumeSliderButton.setColorFilter(ContextCompat.getColor(TelviNexPlayerActivity.this,
                R.color.colorWhite), PorterDuff.Mode.MULTIPLY);
        audioSubtitleButton.setColorFilter(ContextCompat.getColor(TelviNexPlayerActivity.this,
                R.color.colorWhite), PorterDuff.Mode.MULTIPLY);
    }

    private void hideSystemUI() {
        // Below API 19 only the fullscreen flag is set; newer versions also hide navigation in
        // immersive mode.
        if (Build.VERSION.SDK_INT < 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
            );
        }
    }

    private boolean togglePlayback() {
        if (telviNexPlayer == null) {
            return false;
        }
        // pause() is called for both play and pause, and isPlayerRun is flipped only when it
        // returns VO_OSMP_ERR_NONE.
        VOOSMPType.VO_OSMP_RETURN_CODE ret = telviNexPlayer.pause();
        if (ret == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
            isPlayerRun = !isPlayerRun;
            return true;
        }
        return false;
    }

    private void updateVodPlaybackUi() {
        if (mediaType == MediaType.MEDIA_TYPE_CHANNEL) {
            return;
        }
        // The engine is read only while the surface exists and playback has not been stopped.
        if (isSurfaceCreated && !isPlayerStop && telviNexPlayer != null) {
            long currentPosition = telviNexPlayer.getCurrentPosition();
            long totalDuration = telviNexPlayer.getRightPosition();
            long startPosition = telviNexPlayer.getLeftPosition();
            long delta = totalDuration - startPosition;
            long playbackDelta = currentPosition - startPosition;
            String time;
            if (delta > 0) {
                // Progress is per-mille of the range: with left 0, right 600000 and current
                // 150000, the bars get 250.
                int progress = (int) ((playbackDelta * 1000L) / delta);
                seekBar.setProgress(progress);
                liveProgress.setProgress(progress);
            }
            String prefix = "";

            // A negative start or current position prints the current position as its magnitude
            // with a "-" prefix.
            if (startPosition < 0 || currentPosition < 0) {
                currentPosition = -currentPosition;
                prefix = "-";
            }
            time = prefix + DateUtil.formatPlayerTime((int) currentPosition);
            timeElapsed.setText(time);
            timeTotal.setText(DateUtil.formatPlayerTime((int) totalDuration));
        }
    }

    private void playerStart() {
        Log.v(LOG_TAG, "playerStart");

        // Nothing starts after the behavior manager has stopped the app or the engine failed to
        // be created.
        if (isAppStop)
            return;

        if (telviNexPlayer != null) {
            // A failed view binding returns before start, leaving isPlayerRun false.
            VOOSMPType.VO_OSMP_RETURN_CODE nRet = telviNexPlayer.setPlayView(voSurfaceView);
            if (nRet != VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                return;
            }

            nRet = this.telviNexPlayer.start();
            // 1 means the behavior manager decided to quit
            if (this.appBehaviorManager.processReturnCode("TelviNexPlayer start", nRet.getValue()) == 1) {
                return;
            }
            // The play state is shown only when start was not vetoed.
            controls.play();
            isPlayerRun = true;
        }
    }

    private void showMediaController() {
        // Each call adds another one-second ticker on the main thread, and it lasts until the
        // composite is disposed.
        compositeDisposable.add(Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    updateVodPlaybackUi();
                }, e -> Log.e(LOG_TAG, "Failed to start updating of VOD UI", e))
        );
    }

    private void stopVideo() {
        // The flag is set before stopping, so a surface recreated meanwhile does not restart
        // playback.
        isPlayerStop = true;
        if (telviNexPlayer != null) {
            telviNexPlayer.stop();
        }
        playerReset();
    }

    private void unInitPlayer() {
        Log.d(LOG_TAG, "unInitPlayer");
        // Destroys the engine but keeps the object, which the switch-engine case later recreates
        // with createPlayer.
        destroyPlayer();
    }

    private void destroyPlayer() {
        if (telviNexPlayer != null) {
            telviNexPlayer.destroyPlayer();
        }
    }

    private void playerReset() {
        // Clears both seek bar tracks before the view is cycled through INVISIBLE and back to
        // VISIBLE.
        seekBar.setSecondaryProgress(0);
        seekBar.setProgress(0);
        if (voSurfaceView != null) {
            voSurfaceView.setVisibility(View.INVISIBLE);
            voSurfaceView.setVisibility(View.VISIBLE);
        }
    }

    private void resolveChromeCastChannelMediaUrl() {
        // Cached streams are reused; otherwise the channel streams for channelId are fetched
        // first.
        if (!ListUtil.isEmpty(streams)) {
            initCastMedia();
        } else {
            compositeDisposable.add(
                    channelService.loadChannelStreams(channelId).subscribe(replayStreamResponse -> {
                                streams = replayStreamResponse;
                                initCastMedia();
                            },
                            e -> Log.e(LOG_TAG, "Failed to resolve ChromeCast url", e)
                    ));
        }
    }

    private void initCastMedia() {
        // Local playback is paused before the receiver takes over. Recordings continue from the
        // local position, for example 754300 ms becomes 754 s; other types start at 0.
        ChannelStream stream = StreamSelector.getChromeCastStream(streams, mediaType);
        if (stream != null) {
            String url = stream.getStreamUrl();
            selectedMedia = loadCastMedia(url);
            int startPositionSecs = 0;
            if (telviNexPlayer != null) {
                telviNexPlayer.pause();
                if (mediaType == MediaType.MEDIA_TYPE_RECORDING) {
                    startPositionSecs = (int) telviNexPlayer.getCurrentPosition() / 1000;
                }
            }
            loadRemoteMedia(startPositionSecs, true);
        }
    }

    private void showStreamError() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle(R.string.stream_error_title);
        dialog.setMessage(R.string.stream_error_message);
        dialog.setCancelable(false);
        dialog.setPositiveButton(android.R.string.ok, (dialog1, which) -> {
            finish();
        });

        dialog.create().show();
    }

    private void logPlaybackStart() {
        // Start logging uses the position passed in the intent, not the engine's position.
        switch (mediaType) {
            case MediaType.MEDIA_TYPE_CHANNEL:
                logService.logLiveTv(channelId, true);
                break;
            case MediaType.MEDIA_TYPE_VOD:
                long videoCurrentPosition = getIntent().getLongExtra(INTENT_PLAYHEAD, 0);
                VodPositionLogging.getInstance().logPlayback(videoCurrentPosition, VodPositionLogging.Scenario.START);
                break;
            case MediaType.MEDIA_TYPE_RECORDING:
                int currentPosition = (int) getIntent().getLongExtra(INTENT_PLAYHEAD, 0);
                logService.logPlayback(programId, true, currentPosition);
                break;
        }
    }

    private void logPlaybackStop() {
        if (mediaType == MediaType.MEDIA_TYPE_CHANNEL) {
            logService.logLiveTv(channelId, false);
        } else {
            if (telviNexPlayer == null) {
                return;
            }
            // Engine milliseconds become seconds. With a total of 3600 s and a position of 3580 s,
            // 20 ≤ 30 counts as finished, so 0 is logged.
            int currentPosition = (int) (telviNexPlayer.getCurrentPosition() / 1000L);
            int totalDuration = (int) (telviNexPlayer.getRightPosition() / 1000L);
            boolean isEndReached = totalDuration - currentPosition <= PROGRESS_DELTA_SECONDS;
            if (isEndReached) {
                currentPosition = 0;
            }
            switch (mediaType) {
                case MediaType.MEDIA_TYPE_VOD:
                    VodPositionLogging.getInstance().logPlayback(currentPosition, VodPositionLogging.Scenario.STOP);
                    break;
                case MediaType.MEDIA_TYPE_RECORDING:
                    // Recordings also store the playhead in the program and the database, so the
                    // next session can continue from there.
                    if (program != null) {
                        program.setPlayheadPosition(currentPosition);
                        database.updateRecording(program);
                    }
                    logService.logPlayback(programId, false, currentPosition);
                    break;
            }
        }
    }
}
