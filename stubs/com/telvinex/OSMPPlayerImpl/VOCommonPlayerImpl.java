/*
 * Stand-in for the video-player SDK's player (a closed native renderer that is not here). It plays
 * through android.media.MediaPlayer and reports to the listener, on the main thread, what the app
 * waits for: open finished, render start, buffering stopped, seek and play complete. Track lists
 * come from the stream's HLS master playlist (EXT-X-MEDIA audio and subtitle renditions). It opens
 * nothing without licence content. Decoder, DRM, HTTP, RTSP, subtitle-style and analytics settings
 * are accepted and have no effect here.
 */
package com.telvinex.OSMPPlayerImpl;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;
import com.telvinex.OSMPPlayer.VOOSMPAnalyticsExportListener;
import com.telvinex.OSMPPlayer.VOOSMPHTTPProxy;
import com.telvinex.OSMPPlayer.VOOSMPInitParam;
import com.telvinex.OSMPPlayer.VOOSMPOpenParam;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_AUDIO_EFFECT_ENDPOINT_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_HDCP_POLICY;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_HORIZONTAL;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_PLAYER_ENGINE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_PREFERENCE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RENDER_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RTSP_CONNECTION_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FORMAT;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_STATE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_STATUS;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_VERTICAL;
import com.telvinex.OSMPPlayer.VOOSMPVerificationInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VOCommonPlayerImpl implements VOCommonPlayer {
    private static final String TAG = "VOCommonPlayerImpl";
    /** nParam1 of a failed OPEN_FINISHED: the source could not be read or decoded. */
    private static final int ERR_SOURCE_OPEN = 0x80000009;
    /** Only this much of a source is read to look for an HLS master playlist. */
    private static final int MANIFEST_READ_LIMIT = 64 * 1024;
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private VOCommonPlayerListener listener;
    private byte[] licence;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private float volume = 1f;

    private VO_OSMP_STATE state = VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED;
    private VO_OSMP_STATUS status = VO_OSMP_STATUS.VO_OSMP_STATUS_STOPPED;
    /** Counts opens, so callbacks of an earlier source are dropped. */
    private int openCount;
    private boolean renderStarted;
    private boolean suspended;

    private List<Map<String, String>> audioTracks = new ArrayList<>();
    private List<Map<String, String>> subtitleTracks = new ArrayList<>();
    private String[] preferredAudio = new String[0];
    private String[] preferredSubtitle = new String[0];
    private int playingAudio = -1;
    private int playingSubtitle = -1;
    private int selectedAudio = -1;
    private int selectedSubtitle = -1;
    private boolean subtitleEnabled = true;

    @Override
    public VO_OSMP_RETURN_CODE init(VO_OSMP_PLAYER_ENGINE engine, VOOSMPInitParam param) {
        context = param.getContext().getApplicationContext();
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /** Hands an event to the listener on the main thread, as the native library's callback would. */
    void onVOEventInternal(int id, long param1, long param2, Object param3) {
        mainHandler.post(() -> {
            VO_OSMP_CB_EVENT_ID event = VO_OSMP_CB_EVENT_ID.valueOf(id);
            if (listener != null && event != null) {
                listener.onVOEvent(event, (int) param1, (int) param2, param3);
            }
        });
    }

    private void report(VO_OSMP_CB_EVENT_ID event, int param1) {
        onVOEventInternal(event.getValue(), param1, 0, null);
    }

    @Override
    public VO_OSMP_RETURN_CODE setOnEventListener(VOCommonPlayerListener listener) {
        this.listener = listener;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setLicenseContent(byte[] data) {
        licence = data;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setView(View view) {
        surfaceHolder = view instanceof SurfaceView ? ((SurfaceView) view).getHolder() : null;
        attachDisplay();
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    private void attachDisplay() {
        if (mediaPlayer == null) {
            return;
        }
        try {
            mediaPlayer.setDisplay(surfaceHolder);
        } catch (RuntimeException e) {
            Log.w(TAG, "Surface not ready", e);
        }
    }

    @Override
    public VO_OSMP_RETURN_CODE open(String url, VO_OSMP_SRC_FLAG flag, VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam param) {
        if (licence == null || licence.length == 0 || url == null || context == null) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        close();
        final int open = ++openCount;
        status = VO_OSMP_STATUS.VO_OSMP_STATUS_LOADING;
        new Thread(() -> {
            List<List<Map<String, String>>> tracks;
            try {
                tracks = readTracks(url);
            } catch (IOException e) {
                Log.e(TAG, "Cannot read " + url, e);
                tracks = null;
            }
            final List<List<Map<String, String>>> found = tracks;
            mainHandler.post(() -> {
                if (open != openCount) {
                    return;
                }
                if (found == null) {
                    failOpen();
                    return;
                }
                audioTracks = found.get(0);
                subtitleTracks = found.get(1);
                prepare(url, open);
            });
        }, "VOCommonPlayerImpl-open").start();
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    private void prepare(String url, int open) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            if (open != openCount) {
                return;
            }
            state = VO_OSMP_STATE.VO_OSMP_STATE_OPENED;
            report(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED, VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue());
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Log.e(TAG, "Playback error " + what + "/" + extra);
            if (state != VO_OSMP_STATE.VO_OSMP_STATE_OPENED) {
                failOpen();
            }
            return true;
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                report(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_START_BUFFER, 0);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                report(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_STOP_BUFFER, 0);
            }
            return false;
        });
        mediaPlayer.setOnSeekCompleteListener(mp -> report(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_SEEK_COMPLETE, 0));
        mediaPlayer.setOnCompletionListener(mp -> {
            status = VO_OSMP_STATUS.VO_OSMP_STATUS_STOPPED;
            report(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAY_COMPLETE, 0);
        });
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.setVolume(volume, volume);
            attachDisplay();
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot open " + url, e);
            failOpen();
        }
    }

    private void failOpen() {
        releaseMediaPlayer();
        status = VO_OSMP_STATUS.VO_OSMP_STATUS_STOPPED;
        report(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED, ERR_SOURCE_OPEN);
    }

    /**
     * Reads the start of the source. An HLS master playlist gives the audio renditions (language
     * and codec, the codec taken from the variant that names the rendition's group) and the
     * subtitle renditions (language); any other source has no separate tracks.
     */
    private static List<List<Map<String, String>>> readTracks(String url) throws IOException {
        List<Map<String, String>> audio = new ArrayList<>();
        List<Map<String, String>> subtitles = new ArrayList<>();
        List<List<Map<String, String>>> tracks = new ArrayList<>();
        tracks.add(audio);
        tracks.add(subtitles);
        if (!url.startsWith("http")) {
            return tracks;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        String text;
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while (out.size() < MANIFEST_READ_LIMIT && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            text = new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
        if (!text.startsWith("#EXTM3U")) {
            return tracks;
        }
        Map<String, String> codecsByAudioGroup = new HashMap<>();
        List<Map<String, String>> media = new ArrayList<>();
        for (String line : text.split("\r?\n")) {
            if (line.startsWith("#EXT-X-MEDIA:")) {
                media.add(attributes(line));
            } else if (line.startsWith("#EXT-X-STREAM-INF:")) {
                Map<String, String> variant = attributes(line);
                if (variant.containsKey("AUDIO") && variant.containsKey("CODECS")) {
                    codecsByAudioGroup.put(variant.get("AUDIO"), variant.get("CODECS"));
                }
            }
        }
        for (Map<String, String> m : media) {
            Map<String, String> track = new HashMap<>();
            track.put("language", m.containsKey("LANGUAGE") ? m.get("LANGUAGE") : "");
            if ("AUDIO".equals(m.get("TYPE"))) {
                track.put("codec", audioCodec(codecsByAudioGroup.get(m.get("GROUP-ID"))));
                audio.add(track);
            } else if ("SUBTITLES".equals(m.get("TYPE"))) {
                subtitles.add(track);
            }
        }
        return tracks;
    }

    private static Map<String, String> attributes(String line) {
        Map<String, String> result = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (m.find()) {
            result.put(m.group(1), m.group(2).replace("\"", ""));
        }
        return result;
    }

    private static String audioCodec(String codecs) {
        if (codecs == null) {
            return "";
        }
        for (String codec : codecs.split(",")) {
            String c = codec.trim().toLowerCase();
            if (c.startsWith("mp4a")) {
                return "AAC";
            } else if (c.startsWith("ac-3")) {
                return "AC3";
            } else if (c.startsWith("ec-3")) {
                return "EAC3";
            }
        }
        return "";
    }

    /** The track whose language comes first in the preference list, else the fallback. */
    private static int preferred(List<Map<String, String>> tracks, String[] languages, int fallback) {
        for (String language : languages) {
            for (int i = 0; i < tracks.size(); i++) {
                if (tracks.get(i).get("language").startsWith(language)) {
                    return i;
                }
            }
        }
        return tracks.isEmpty() ? -1 : fallback;
    }

    @Override
    public VO_OSMP_STATE getPlayerState() {
        return state;
    }

    @Override
    public VO_OSMP_STATUS getPlayerStatus() {
        return status;
    }

    @Override
    public VO_OSMP_RETURN_CODE start() {
        if (mediaPlayer == null || state != VO_OSMP_STATE.VO_OSMP_STATE_OPENED) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        mediaPlayer.start();
        status = VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING;
        if (!renderStarted) {
            // The first frame: tracks in the preferred languages play unless others were chosen.
            renderStarted = true;
            playingAudio = preferred(audioTracks, preferredAudio, 0);
            playingSubtitle = preferred(subtitleTracks, preferredSubtitle, -1);
            report(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_RENDER_START, 0);
            report(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_STOP_BUFFER, 0);
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE pause() {
        if (status != VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        mediaPlayer.pause();
        status = VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE stop() {
        if (status == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING) {
            mediaPlayer.pause();
        }
        status = VO_OSMP_STATUS.VO_OSMP_STATUS_STOPPED;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE close() {
        openCount++;
        releaseMediaPlayer();
        state = VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED;
        status = VO_OSMP_STATUS.VO_OSMP_STATUS_STOPPED;
        renderStarted = false;
        suspended = false;
        audioTracks = new ArrayList<>();
        subtitleTracks = new ArrayList<>();
        playingAudio = selectedAudio = playingSubtitle = selectedSubtitle = -1;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public VO_OSMP_RETURN_CODE suspend(boolean keepAudio) {
        if (status == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING && !keepAudio) {
            mediaPlayer.pause();
            status = VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED;
            suspended = true;
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE resume(SurfaceView view) {
        setView(view);
        if (suspended) {
            suspended = false;
            mediaPlayer.start();
            status = VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING;
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSurfaceChangeFinished() {
        attachDisplay();
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public long setPosition(long msec) {
        if (state != VO_OSMP_STATE.VO_OSMP_STATE_OPENED) {
            return -1;
        }
        long position = Math.max(getMinPosition(), Math.min(msec, getMaxPosition()));
        mediaPlayer.seekTo((int) position);
        return position;
    }

    @Override
    public VO_OSMP_RETURN_CODE destroy() {
        close();
        listener = null;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public long getPosition() {
        return state == VO_OSMP_STATE.VO_OSMP_STATE_OPENED ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getMinPosition() {
        return 0;
    }

    @Override
    public long getMaxPosition() {
        return isLiveStreaming() ? getPosition() : getDuration();
    }

    @Override
    public long getDuration() {
        return state == VO_OSMP_STATE.VO_OSMP_STATE_OPENED ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public boolean isLiveStreaming() {
        return getDuration() <= 0;
    }

    @Override
    public VO_OSMP_RETURN_CODE setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public String getAnalyticsExportPacket() {
        return null;
    }

    // Tracks

    private static VOOSMPAssetProperty property(Map<String, String> track) {
        final List<String> keys = new ArrayList<>(track.keySet());
        return new VOOSMPAssetProperty() {
            @Override
            public int getPropertyCount() {
                return keys.size();
            }

            @Override
            public String getKey(int index) {
                return keys.get(index);
            }

            @Override
            public Object getValue(int index) {
                return track.get(keys.get(index));
            }
        };
    }

    private static VOOSMPAssetIndex index(int video, int audio, int subtitle) {
        return new VOOSMPAssetIndex() {
            @Override
            public int getVideoIndex() {
                return video;
            }

            @Override
            public int getAudioIndex() {
                return audio;
            }

            @Override
            public int getSubtitleIndex() {
                return subtitle;
            }
        };
    }

    @Override
    public int getVideoCount() {
        return state == VO_OSMP_STATE.VO_OSMP_STATE_OPENED ? 1 : 0;
    }

    @Override
    public int getAudioCount() {
        return audioTracks.size();
    }

    @Override
    public int getSubtitleCount() {
        return subtitleTracks.size();
    }

    @Override
    public boolean isVideoAvailable(int index) {
        return index >= 0 && index < getVideoCount();
    }

    @Override
    public boolean isAudioAvailable(int index) {
        return index >= 0 && index < audioTracks.size();
    }

    @Override
    public boolean isSubtitleAvailable(int index) {
        return index >= 0 && index < subtitleTracks.size();
    }

    @Override
    public VOOSMPAssetIndex getPlayingAsset() {
        return index(getVideoCount() - 1, playingAudio, subtitleEnabled ? playingSubtitle : -1);
    }

    @Override
    public VOOSMPAssetIndex getCurrentSelection() {
        return index(getVideoCount() - 1, selectedAudio, selectedSubtitle);
    }

    @Override
    public VOOSMPAssetProperty getVideoProperty(int index) {
        return isVideoAvailable(index) ? property(new HashMap<>()) : null;
    }

    @Override
    public VOOSMPAssetProperty getAudioProperty(int index) {
        return isAudioAvailable(index) ? property(audioTracks.get(index)) : null;
    }

    @Override
    public VOOSMPAssetProperty getSubtitleProperty(int index) {
        return isSubtitleAvailable(index) ? property(subtitleTracks.get(index)) : null;
    }

    @Override
    public VO_OSMP_RETURN_CODE selectVideo(int index) {
        return isVideoAvailable(index) ? VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE : VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
    }

    @Override
    public VO_OSMP_RETURN_CODE selectAudio(int index) {
        if (!isAudioAvailable(index)) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        selectedAudio = index;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE selectSubtitle(int index) {
        if (!isSubtitleAvailable(index)) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        selectedSubtitle = index;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE commitSelection() {
        if (selectedAudio != -1) {
            playingAudio = selectedAudio;
        }
        if (selectedSubtitle != -1) {
            playingSubtitle = selectedSubtitle;
        }
        return clearSelection();
    }

    @Override
    public VO_OSMP_RETURN_CODE clearSelection() {
        selectedAudio = -1;
        selectedSubtitle = -1;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setPreferredAudioLanguage(String[] languages) {
        preferredAudio = languages;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setPreferredSubtitleLanguage(String[] languages) {
        preferredSubtitle = languages;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE enableSubtitle(boolean enable) {
        subtitleEnabled = enable;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    // Settings that have no effect on this renderer.

    private static VO_OSMP_RETURN_CODE accepted() {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override public VO_OSMP_RETURN_CODE setPreference(VO_OSMP_PREFERENCE preference) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setDeviceCapabilityByFile(String filename) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE addConfiguration(String json) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setDRMFilePath(String path) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setDRMVerificationInfo(VOOSMPVerificationInfo info) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setDRMLibrary(String libName, String libApiName) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setRenderType(VO_OSMP_RENDER_TYPE type) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setHWDecoderMaxResolution(int maxWidth, int maxHeight) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE enableDeblock(boolean enable) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE enableCPUAdaptation(boolean enable) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE enableVOAdaptivePlayback(boolean enable) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setInitialBitrate(int bitrate) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setBitrateThreshold(int upper, int lower) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setMaxBufferingTime(int time) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setInitialBufferingTime(int time) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setPlaybackBufferingTime(int time) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setPresentationDelay(int time) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setHDCPPolicy(VO_OSMP_HDCP_POLICY policy) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE enableAntiMirror(boolean enable) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setPDConnectionRetryCount(int times) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setURLQueryString(String query) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE enableLowLatencyVideo(boolean enable) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE enableAudioEffect(boolean enable) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setAudioEffectEndpointType(VO_OSMP_AUDIO_EFFECT_ENDPOINT_TYPE type) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE enableSEIPostProcessVideo(boolean enable) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setHTTPVerificationInfo(VOOSMPVerificationInfo info) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setHTTPRetryTimeout(int time) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE enableHTTPGzipRequest(boolean enable) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setHTTPProxy(VOOSMPHTTPProxy proxy) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setHTTPHeader(String headerName, String headerValue) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setRTSPConnectionType(VO_OSMP_RTSP_CONNECTION_TYPE type) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE enableRTSPOverHTTP(boolean enable) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setRTSPOverHTTPConnectionPort(int port) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setRTSPMaxSocketErrorCount(int count) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setRTSPConnectionTimeout(int time) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setSubtitlePath(String path) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE resetSubtitleParameter() { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setSubtitleBoundingBox(int top, int left, int bottom, int right) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setSubtitleTrim(String trim) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE enableSubtitleAutoAdjustment(boolean enable) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setSubtitleGravity(VO_OSMP_HORIZONTAL horizontal, VO_OSMP_VERTICAL vertical) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setSubtitleFontSizeScale(int scale) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setSubtitleFontOpacity(int alpha) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setSubtitleFontColor(int color) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setSubtitleFontBackgroundOpacity(int alpha) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setSubtitleFontBackgroundColor(int color) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setSubtitleFontEdgeOpacity(int alpha) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setSubtitleFontEdgeColor(int color) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setSubtitleFontEdgeType(int type) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setSubtitleFontName(String name) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setSubtitleWindowBackgroundOpacity(int alpha) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setSubtitleWindowBackgroundColor(int color) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setSubtitleFontUnderline(boolean enable) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setSubtitleFontBold(boolean enable) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setSubtitleFontItalic(boolean enable) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE enableAnalyticsAgent(boolean enable) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setAnalyticsAgentCUID(String cuid) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE addAnalyticsInfo(String key, String value) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setAnalyticsAgentAppID(String appId) { return accepted(); }
    @Override public VO_OSMP_RETURN_CODE setAnalyticsExportListener(VOOSMPAnalyticsExportListener listener) { return accepted(); }
}
