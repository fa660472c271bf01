/*
 * Part of the stand-in server (see StandInServer): stands in for the operator backend's playback
 * calls and its streaming host. It answers the streams of a user's recording, keeps the playback
 * start/stop logs of channels and recordings (a recording's stop also stores its position),
 * registers devices for DRM per user, and serves the HLS master playlist of every channel and
 * recording stream with the renditions of data/player-streams.json. It holds no video: the player's
 * stand-in reads the playlist for its track lists.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayerEndpoints {
    static final String API = "api.example";
    /** The streaming host of the stream URLs (the live-TV area's channel streams use it too). */
    static final String STREAMS = "stream.example";

    private static final Map<StandInServer, PlayerEndpoints> INSTANCES =
            Collections.synchronizedMap(new WeakHashMap<>());

    /** One playback log call: the user, the channel or recording id, start or stop. */
    public static class PlaybackLog {
        public final String user;
        public final String id;
        public final String action;

        PlaybackLog(String user, String id, String action) {
            this.user = user;
            this.id = id;
            this.action = action;
        }
    }

    private final StandInServer server;
    private final JsonObject streams;
    public final List<PlaybackLog> playbackLogs = new CopyOnWriteArrayList<>();
    /** DRM devices by user: device id to player id. */
    public final Map<String, Map<String, String>> drmDevices = new ConcurrentHashMap<>();

    private PlayerEndpoints(StandInServer server) throws java.io.IOException {
        this.server = server;
        streams = StandInServer.data("player-streams.json").getAsJsonObject();
    }

    /** The playback state of a running stand-in. */
    public static PlayerEndpoints of(StandInServer s) {
        return INSTANCES.get(s);
    }

    static void register(StandInServer s) throws java.io.IOException {
        PlayerEndpoints e = new PlayerEndpoints(s);
        INSTANCES.put(s, e);
        s.route("GET", API, "api/v1/recordings/([^/]+)/relationships/streams", e::recordingStreams);
        s.route("POST", API, "api/user/([^/]+)/channel/(\\d+)/playback", r -> e.log(r, "channel"));
        s.route("POST", API, "api/user/([^/]+)/recording/([^/]+)/playback", r -> e.log(r, "recording"));
        s.route("POST", API, "api/user/([^/]+)/drm/register", e::registerDrmDevice);
        s.route("GET", STREAMS, "(live|recording)/([^/]+)/(\\d+)/index\\.m3u8", e::masterPlaylist);
    }

    /**
     * One item of a streams answer (the JSON:API shape of the backend) whose URL is the stand-in's
     * playlist of that channel or recording. kind is "live" or "recording".
     */
    private JsonObject streamItem(String kind, String id, int serviceId, int bitrate, String protocol, String protection) {
        JsonObject attributes = new JsonObject();
        attributes.addProperty("bitrate", bitrate);
        attributes.addProperty("transport_protocol", protocol);
        attributes.addProperty("stream_url", server.baseUrl() + "/" + STREAMS + "/" + kind + "/" + id + "/" + bitrate + "/index.m3u8");
        JsonArray streamingProtocols = new JsonArray();
        streamingProtocols.add("hls");
        attributes.add("streaming_protocols", streamingProtocols);
        JsonArray protectionTypes = new JsonArray();
        protectionTypes.add(protection);
        attributes.add("protection_types", protectionTypes);
        JsonObject item = new JsonObject();
        item.addProperty("id", String.valueOf(serviceId));
        item.addProperty("type", "PlayableStream");
        item.add("attributes", attributes);
        return item;
    }

    private Response recordingStreams(Request r) {
        String user = server.userOf(r);
        if (user == null) {
            return Response.status(401, "{\"error\":{\"code\":401,\"text\":\"not logged in\"}}");
        }
        String recordingId = r.group(1);
        RecordingEndpoints.Recording recording = findRecording(user, recordingId);
        long now = System.currentTimeMillis() / 1000;
        if (recording == null || "SCHEDULED".equals(recording.status(now))) {
            return Response.status(404, "{\"error\":{\"code\":404,\"text\":\"no such recording\"}}");
        }
        JsonArray data = new JsonArray();
        int serviceId = 1;
        for (JsonElement v : streams.getAsJsonArray("recordingVariants")) {
            JsonObject variant = v.getAsJsonObject();
            data.add(streamItem("recording", recordingId, serviceId++, variant.get("bitrate").getAsInt(),
                    variant.get("protocol").getAsString(), variant.get("protection").getAsString()));
        }
        JsonObject body = new JsonObject();
        body.add("data", data);
        return Response.json(body);
    }

    private RecordingEndpoints.Recording findRecording(String user, String recordingId) {
        Map<String, RecordingEndpoints.Recording> own = RecordingEndpoints.of(server).recordings.get(user);
        if (own != null) {
            for (RecordingEndpoints.Recording recording : own.values()) {
                if (String.valueOf(recording.recordingId).equals(recordingId)) {
                    return recording;
                }
            }
        }
        return null;
    }

    /**
     * A start or stop of a channel or recording. A recording's stop stores its position, so the
     * recording lists give it back as playbackDuration.
     */
    private Response log(Request r, String kind) {
        String user = server.userOf(r);
        if (user == null || !user.equalsIgnoreCase(r.group(1))) {
            return Response.status(401, "{\"error\":{\"code\":401,\"text\":\"not logged in\"}}");
        }
        String action = r.formField("action");
        if (!"start".equals(action) && !"stop".equals(action)) {
            return Response.status(400, "{\"error\":{\"code\":400,\"text\":\"action must be start or stop\"}}");
        }
        String id = r.group(2);
        if ("recording".equals(kind)) {
            Map<String, RecordingEndpoints.Recording> own = RecordingEndpoints.of(server).recordings.get(user);
            RecordingEndpoints.Recording recording = own == null ? null : own.get(id);
            if (recording == null) {
                return Response.status(404, "{\"error\":{\"code\":404,\"text\":\"no such recording\"}}");
            }
            try {
                int position = Integer.parseInt(r.formField("playback_duration"));
                if ("stop".equals(action)) {
                    recording.playbackDuration = position;
                }
            } catch (NumberFormatException e) {
                return Response.status(400, "{\"error\":{\"code\":400,\"text\":\"bad playback_duration\"}}");
            }
        }
        playbackLogs.add(new PlaybackLog(user, id, action));
        return Response.json(new JsonObject());
    }

    private Response registerDrmDevice(Request r) {
        String user = server.userOf(r);
        if (user == null) {
            return StandInServer.basicChallenge();
        }
        String playerId = r.formField("playerId");
        String deviceId = r.formField("deviceId");
        if (playerId == null || deviceId == null) {
            return Response.status(400, "{\"error\":{\"code\":400,\"text\":\"playerId and deviceId are needed\"}}");
        }
        Map<String, String> devices = drmDevices.computeIfAbsent(user, k -> new ConcurrentHashMap<>());
        devices.put(deviceId, playerId);
        JsonObject body = new JsonObject();
        body.addProperty("status", "registered");
        body.addProperty("devices", devices.size());
        return Response.json(body);
    }

    /**
     * The master playlist: one variant per audio codec at the stream's bitrate (kbit/s), each naming its
     * audio group, and the audio and subtitle renditions.
     */
    private Response masterPlaylist(Request r) {
        int bitrate = Integer.parseInt(r.group(3)) * 1000;
        JsonObject video = streams.getAsJsonObject("video");
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:4\n");
        Map<String, String> groups = new java.util.LinkedHashMap<>();
        for (JsonElement a : streams.getAsJsonArray("audio")) {
            JsonObject audio = a.getAsJsonObject();
            String codecs = audio.get("codecs").getAsString();
            String group = "audio-" + codecs.replaceAll("[^a-z0-9]", "");
            groups.put(group, codecs);
            String language = audio.get("language").getAsString();
            m3u8.append("#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"").append(group).append("\",LANGUAGE=\"").append(language)
                    .append("\",NAME=\"").append(audio.get("name").getAsString()).append("\",URI=\"audio-")
                    .append(language).append(".m3u8\"\n");
        }
        for (JsonElement s : streams.getAsJsonArray("subtitles")) {
            JsonObject subtitle = s.getAsJsonObject();
            String language = subtitle.get("language").getAsString();
            m3u8.append("#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",LANGUAGE=\"").append(language)
                    .append("\",NAME=\"").append(subtitle.get("name").getAsString()).append("\",URI=\"subtitles-")
                    .append(language).append(".m3u8\"\n");
        }
        for (Map.Entry<String, String> group : groups.entrySet()) {
            m3u8.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(bitrate).append(",RESOLUTION=")
                    .append(video.get("resolution").getAsString()).append(",CODECS=\"")
                    .append(video.get("codecs").getAsString()).append(',').append(group.getValue())
                    .append("\",AUDIO=\"").append(group.getKey()).append("\",SUBTITLES=\"subs\"\n")
                    .append("video-").append(group.getKey()).append(".m3u8\n");
        }
        return new Response(200, m3u8.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8),
                "application/vnd.apple.mpegurl");
    }
}
