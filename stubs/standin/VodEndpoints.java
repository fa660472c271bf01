/*
 * Part of the stand-in server (see StandInServer): stands in for the operator's HTML5 library pages
 * (https://tv.operator.example/html5/<library>, data/vod-libraries.json) and its notifications
 * (https://tv.example/api/notifications, data/vod-notifications.json). It is not those sites: a
 * library page lists the library's programmes for the user of the session cookie, with the
 * scripts the app's WebView bridge calls (testDeviceid, getVodProgram, logVodPlayback, didLogin)
 * and the calls a page makes to it (booxtv://getDeviceID, Android.setVodProgram,
 * booxtv://notLoggedIn). A priced programme plays only when rented: nobody has rented anything
 * unless a test adds to rentals. Playback positions that the page hands back are kept per user
 * and resume the programme.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers library page, stream, position and notification requests from the two JSON data files
 * and from in-memory state kept per running server, which of(server) finds again after register.
 * Every page load gives each playable programme a fresh random stream token. stream accepts a
 * token only if its stored "user/id" key ends with the requested id, and it builds the playlist
 * from the duration alone. The segment files that the playlist names match no route here, so the
 * dispatcher answers 404 for them. A position is stored only when the page reports the state stop,
 * and all state lasts only while the process runs.
 */
public class VodEndpoints {
    static final String WEB = "tv.operator.example";
    static final String NOTIFICATIONS = "tv.example";

    private static final Map<StandInServer, VodEndpoints> INSTANCES =
            Collections.synchronizedMap(new WeakHashMap<>());

    private final StandInServer server;
    private final JsonObject libraries;
    private final JsonArray notifications;
    /** Programmes rented, as "user/programme id". Empty: only tests add to it. */
    public final Set<String> rentals = ConcurrentHashMap.newKeySet();
    /** Saved playback positions in seconds, by "user/programme id". */
    public final Map<String, Long> positions = new ConcurrentHashMap<>();
    /** Stream tokens handed out in pages: token to "user/programme id". */
    private final Map<String, String> streamTokens = new ConcurrentHashMap<>();

    private VodEndpoints(StandInServer server) throws IOException {
        this.server = server;
        libraries = StandInServer.data("vod-libraries.json").getAsJsonObject().getAsJsonObject("libraries");
        notifications = StandInServer.data("vod-notifications.json").getAsJsonObject().getAsJsonArray("notifications");
    }

    /** The library and notification state of a running stand-in. */
    public static VodEndpoints of(StandInServer s) {
        return INSTANCES.get(s);
    }

    static void register(StandInServer s) throws IOException {
        VodEndpoints e = new VodEndpoints(s);
        INSTANCES.put(s, e);
        s.route("GET", WEB, "html5/stream/([^/]+)\\.m3u8", e::stream);
        s.route("POST", WEB, "html5/position", e::position);
        s.route("GET", WEB, "html5/([^/]+)", e::page);
        s.route("GET", NOTIFICATIONS, "api/notifications", e::notifications);
    }

    // ---- Library pages ----

    private static String key(String user, String programId) {
        return user + "/" + programId;
    }

    private boolean mayWatch(String user, JsonObject program) {
        return user != null && (program.get("price").getAsInt() == 0
                || rentals.contains(key(user, program.get("id").getAsString())));
    }

    private Response page(Request r) {
        JsonObject library = libraries.getAsJsonObject(r.group(1));
        if (library == null) {
            return Response.status(404, "{}");
        }
        String user = server.userOf(r);
        StringBuilder items = new StringBuilder();
        JsonArray programs = new JsonArray();
        for (JsonElement element : library.getAsJsonArray("programs")) {
            JsonObject program = element.getAsJsonObject();
            String id = program.get("id").getAsString();
            String title = escape(program.get("title").getAsString());
            int duration = program.get("duration").getAsInt();
            String href;
            if (user == null) {
                href = "booxtv://notLoggedIn";
            } else if (mayWatch(user, program)) {
                String token = UUID.randomUUID().toString();
                streamTokens.put(token, key(user, id));
                href = "stream/" + id + ".m3u8?token=" + token;
            } else {
                href = null;
            }
            long position = user == null ? 0 : positions.getOrDefault(key(user, id), 0L);
            items.append("<li>");
            if (href == null) {
                items.append(title).append(String.format(Locale.US, " (rent %.2f &euro;)", program.get("price").getAsInt() / 100.0));
            } else {
                items.append("<a href=\"").append(href).append("\">").append(title).append("</a>");
                if (position > 0) {
                    items.append(" (continue from ").append(position / 60).append(" min)");
                }
            }
            items.append(" ").append(duration / 60).append(" min</li>\n");
            if (href != null && user != null) {
                JsonObject p = new JsonObject();
                p.addProperty("id", id);
                p.addProperty("title", program.get("title").getAsString());
                p.addProperty("duration", duration);
                p.addProperty("playbackDuration", position);
                p.addProperty("url", href);
                programs.add(p);
            }
        }
        String title = escape(library.get("title").getAsString());
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n"
                + "<body style=\"background:#000;color:#fff\">\n<h1>" + title + "</h1>\n"
                + "<p id=\"user\">" + (user == null ? "Not signed in" : "Signed in as " + escape(user)) + "</p>\n"
                + "<p id=\"device\"></p>\n<ul>\n" + items + "</ul>\n"
                + "<script>\n"
                + "var programs = " + programs + ";\n"
                + "var current = null;\n"
                + "function testDeviceid(id) { document.getElementById('device').textContent = 'Device ' + id; }\n"
                + "function getVodProgram(url) {\n"
                + "  for (var i = 0; i < programs.length; i++) {\n"
                + "    var p = programs[i];\n"
                + "    if (new URL(p.url, location.href).href === url) {\n"
                + "      current = p;\n"
                + "      Android.setVodProgram(JSON.stringify(p), url);\n"
                + "      return;\n"
                + "    }\n"
                + "  }\n"
                + "}\n"
                + "function logVodPlayback(position, state) {\n"
                + "  if (!current) return;\n"
                + "  var x = new XMLHttpRequest();\n"
                + "  x.open('POST', 'position');\n"
                + "  x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');\n"
                + "  x.send('id=' + encodeURIComponent(current.id) + '&position=' + position + '&state=' + state);\n"
                + "}\n"
                + "function didLogin() { location.reload(); }\n"
                + "location.href = 'booxtv://getDeviceID';\n"
                + "</script>\n</body></html>\n";
        return Response.html(html);
    }

    /** A playlist of the programme's length, for a token that the user's page handed out. */
    private Response stream(Request r) {
        String owner = streamTokens.get(String.valueOf(r.queryParam("token")));
        String id = r.group(1);
        JsonObject program = program(id);
        if (owner == null || program == null || !owner.endsWith("/" + id)) {
            return Response.status(403, "{}");
        }
        int duration = program.get("duration").getAsInt();
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (int t = 0; t < duration; t += 10) {
            m3u8.append(String.format(Locale.US, "#EXTINF:%d.0,\nsegment-%d.ts\n", Math.min(10, duration - t), t / 10));
        }
        m3u8.append("#EXT-X-ENDLIST\n");
        return new Response(200, m3u8.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8),
                "application/vnd.apple.mpegurl");
    }

    /** The page hands back a playback position (start or stop) of the programme being watched. */
    private Response position(Request r) {
        String user = server.userOf(r);
        if (user == null) {
            return Response.status(401, "{}");
        }
        String id = r.formField("id");
        if (id == null || program(id) == null) {
            return Response.status(404, "{}");
        }
        long position;
        try {
            position = Long.parseLong(String.valueOf(r.formField("position")));
        } catch (NumberFormatException e) {
            return Response.status(400, "{}");
        }
        if ("stop".equals(r.formField("state"))) {
            positions.put(key(user, id), position);
        }
        JsonObject body = new JsonObject();
        body.addProperty("id", id);
        body.addProperty("position", positions.getOrDefault(key(user, id), 0L));
        return Response.json(body);
    }

    private JsonObject program(String id) {
        for (Map.Entry<String, JsonElement> library : libraries.entrySet()) {
            for (JsonElement p : library.getValue().getAsJsonObject().getAsJsonArray("programs")) {
                if (p.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return p.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- Notifications ----

    /**
     * The messages in the request's language (lang=fi-FI or en-US) that are published and not yet
     * expired at the request's time, oldest first.
     */
    private Response notifications(Request r) throws ParseException {
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        String lang = r.queryParam("lang");
        String language = lang == null ? "en" : lang.split("-")[0];
        Date now = new Date();
        List<JsonObject> current = new ArrayList<>();
        for (JsonElement element : notifications) {
            JsonObject n = element.getAsJsonObject();
            Date time = rfc822.parse(n.get("time").getAsString());
            Date until = rfc822.parse(n.get("until").getAsString());
            if (language.equals(n.get("language").getAsString()) && !time.after(now) && until.after(now)) {
                current.add(n);
            }
        }
        current.sort(Comparator.comparingLong(n -> parseQuietly(rfc822, n.get("time").getAsString())));
        JsonArray list = new JsonArray();
        for (JsonObject n : current) {
            JsonObject out = new JsonObject();
            for (String field : new String[]{"id", "language", "category", "message", "time"}) {
                out.add(field, n.get(field));
            }
            list.add(out);
        }
        JsonObject body = new JsonObject();
        body.add("notifications", list);
        return Response.json(body);
    }

    private static long parseQuietly(SimpleDateFormat format, String time) {
        try {
            return format.parse(time).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }
}
