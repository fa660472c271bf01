/*
 * Part of the stand-in server (see StandInServer): stands in for the operator backend's recording
 * calls. Per user it holds the recordings made (programme, series flag, auto-delete, favourite)
 * and answers record, update, delete (one or many), favourite, the recording group lists with
 * paging and the storage left/total from them. Programmes to record come from the live-TV area's
 * programme data. Recording needs a valid licence: only users in StandInServer.licensedUsers
 * (filled by tests alone) may record; everyone else is refused.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class RecordingEndpoints {

    /** Recording space of every user. */
    static final long STORAGE_TOTAL_SECONDS = 500 * 3600L;
    /** Days a recording is kept after it was aired. */
    static final int RETENTION_DAYS = 90;
    static final int PAGE_SIZE = 10;
    /** Error code of a record request refused for lack of space. */
    static final int ERROR_NOT_ENOUGH_SPACE = 734;
    static final String API = "api.example";

    private static final Map<StandInServer, RecordingEndpoints> INSTANCES =
            Collections.synchronizedMap(new WeakHashMap<>());

    /** One recording held for a user. Times in epoch seconds, durations in seconds. */
    public static class Recording {
        public String programUid;
        public String title;
        public String description;
        public String thumbnailUrl;
        public int channelId;
        public String channelIconUrl;
        public long startTime;
        public int duration;
        public boolean favorite;
        public boolean continuous;
        public boolean autoDelete;
        public int playbackDuration;
        public int recordingId;

        /** SCHEDULED before the start, RECORDING while on air, RECORDED after. */
        public String status(long now) {
            return now < startTime ? "SCHEDULED" : now < startTime + duration ? "RECORDING" : "RECORDED";
        }

        boolean sameSeries(Recording other) {
            return channelId == other.channelId && title.equals(other.title);
        }
    }

    private final StandInServer server;
    /** Recordings by user, then by programme uid. */
    public final Map<String, Map<String, Recording>> recordings = new ConcurrentHashMap<>();
    /** Group ids by series title, the same for every user. */
    private final Map<String, Integer> groupIds = new ConcurrentHashMap<>();
    private final AtomicInteger nextGroupId = new AtomicInteger(1);
    private final AtomicInteger nextRecordingId = new AtomicInteger(1000);

    private RecordingEndpoints(StandInServer server) {
        this.server = server;
    }

    /** The recording state of a running stand-in. */
    public static RecordingEndpoints of(StandInServer s) {
        return INSTANCES.get(s);
    }

    static void register(StandInServer s) {
        RecordingEndpoints e = new RecordingEndpoints(s);
        INSTANCES.put(s, e);
        // The Retrofit calls, with the app's client credentials.
        s.clientRoute("GET", API, "api/v2/user/([^/]+)/recording/group", e::groups);
        s.clientRoute("GET", API, "api/v2/user/([^/]+)/recording/group/(\\d+)", e::group);
        s.clientRoute("GET", API, "api/user/([^/]+)/recording/storage", e::storage);
        s.clientRoute("PUT", API, "api/user/([^/]+)/recording/favorite", e::favorite);
        // The legacy calls (R.string.path_*recordprogram*, under the backend base of BaseService).
        s.route("POST", API, "api/user/[^/]+/recording", e::record);
        s.route("POST", API, "api/user/[^/]+/recording/delete", e::deleteMany);
        s.route("DELETE", API, "api/user/[^/]+/recording/([^/]+)", e::deleteOne);
        s.route("PUT", API, "api/user/[^/]+/recording/([^/]+)", e::update);
    }

    /** Adds a recording to a user's list, giving it a recording id. */
    public synchronized Recording add(String user, Recording r) {
        r.recordingId = nextRecordingId.incrementAndGet();
        mine(user).put(r.programUid, r);
        return r;
    }

    private Map<String, Recording> mine(String user) {
        return recordings.computeIfAbsent(user, k -> new ConcurrentHashMap<>());
    }

    private int groupId(Recording r) {
        return groupIds.computeIfAbsent(r.title, k -> nextGroupId.getAndIncrement());
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static Response error(int status, int code, String text) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("text", text);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return Response.status(status, body.toString());
    }

    /** The user of a path /user/{user}/, who must be the one the request authenticates as. */
    private String pathUser(Request request) {
        String user = server.userOf(request);
        return user != null && user.equalsIgnoreCase(request.group(1)) ? user : null;
    }

    // ---- Record, update, delete ----

    /** The programme with the uid in the live-TV programme data, as a new recording, or null. */
    private Recording programme(String uid) {
        LiveTvEndpoints.Programme p = LiveTvEndpoints.of(server).programme(uid);
        return p == null ? null : recordingOf(p);
    }

    private Recording recordingOf(LiveTvEndpoints.Programme p) {
        Recording r = new Recording();
        r.programUid = p.uid;
        r.title = p.title;
        r.description = p.description;
        r.channelId = p.channelId;
        r.startTime = p.startTime;
        r.duration = p.duration;
        r.thumbnailUrl = LiveTvEndpoints.of(server).thumbnail(p, "medium");
        r.channelIconUrl = server.baseUrl() + "/images.example/channel/" + p.channelId + ".png";
        return r;
    }

    /** The programmes of first's series (same title and channel) in the guide from first on, first included. */
    private List<Recording> seriesFrom(Recording first) {
        List<Recording> series = new ArrayList<>();
        for (LiveTvEndpoints.Programme p : LiveTvEndpoints.of(server).programmes(first.startTime, Long.MAX_VALUE)) {
            if (p.channelId == first.channelId && p.title.equals(first.title) && p.startTime >= first.startTime) {
                series.add(recordingOf(p));
            }
        }
        return series;
    }

    private synchronized Response record(Request request) {
        String user = server.userOf(request);
        if (user == null) {
            return StandInServer.basicChallenge();
        }
        if (!server.licensedUsers.contains(user)) {
            return error(403, 403, "No valid licence for recording");
        }
        String uid = request.formField("program_uid");
        Recording first = uid == null ? null : programme(uid);
        if (first == null) {
            return error(404, 404, "No such programme");
        }
        if (first.startTime + first.duration <= now()) {
            return error(400, 400, "The programme has ended");
        }
        boolean cont = "true".equals(request.formField("cont"));
        return schedule(user, cont ? seriesFrom(first) : Collections.singletonList(first), cont);
    }

    /** Records those of the programmes not yet held, if the space allows; a series marks all continuous. */
    private Response schedule(String user, List<Recording> wanted, boolean cont) {
        Map<String, Recording> held = mine(user);
        long needed = 0;
        for (Recording r : wanted) {
            if (!held.containsKey(r.programUid)) {
                needed += r.duration;
            }
        }
        if (usedSeconds(user) + needed > STORAGE_TOTAL_SECONDS) {
            return error(400, ERROR_NOT_ENOUGH_SPACE, "Not enough space");
        }
        List<Recording> result = new ArrayList<>();
        for (Recording r : wanted) {
            Recording h = held.containsKey(r.programUid) ? held.get(r.programUid) : add(user, r);
            h.continuous |= cont;
            result.add(h);
        }
        return programList(result, held);
    }

    /** The held recordings of r's series, r included, by start time. */
    private List<Recording> heldSeries(String user, Recording r) {
        List<Recording> series = new ArrayList<>();
        for (Recording other : mine(user).values()) {
            if (other.sameSeries(r)) {
                series.add(other);
            }
        }
        series.sort(Comparator.comparingLong(o -> o.startTime));
        return series;
    }

    private synchronized Response deleteOne(Request request) {
        String user = server.userOf(request);
        if (user == null) {
            return StandInServer.basicChallenge();
        }
        Map<String, Recording> held = mine(user);
        Recording r = held.get(request.group(1));
        if (r == null) {
            return error(404, 404, "No such recording");
        }
        List<Recording> removed = new ArrayList<>();
        // cont=true also ends the series: its recordings not yet made go too.
        boolean cont = "true".equals(request.queryParam("cont"));
        for (Recording other : heldSeries(user, r)) {
            if (other == r || cont && other.continuous && !"RECORDED".equals(other.status(now()))) {
                held.remove(other.programUid);
                removed.add(other);
            }
        }
        return programList(removed, held);
    }

    private synchronized Response deleteMany(Request request) {
        String user = server.userOf(request);
        if (user == null) {
            return StandInServer.basicChallenge();
        }
        Map<String, Recording> held = mine(user);
        List<Recording> removed = new ArrayList<>();
        String uids = request.formField("program_uids");
        for (String uid : uids == null ? new String[0] : uids.split(",")) {
            Recording r = uid.isEmpty() ? null : held.remove(uid);
            if (r != null) {
                removed.add(r);
            }
        }
        return programList(removed, held);
    }

    /** Changes one setting of a recording's series: autodel, or cont (a series on or off). */
    private synchronized Response update(Request request) {
        String user = server.userOf(request);
        if (user == null) {
            return StandInServer.basicChallenge();
        }
        Map<String, Recording> held = mine(user);
        Recording r = held.get(request.group(1));
        if (r == null) {
            return error(404, 404, "No such recording");
        }
        List<Recording> series = heldSeries(user, r);
        String autodel = request.queryParam("autodel");
        String cont = request.queryParam("cont");
        if (autodel != null) {
            for (Recording other : series) {
                if (other == r || other.continuous) {
                    other.autoDelete = Boolean.parseBoolean(autodel);
                }
            }
            return programList(series, held);
        }
        if (cont == null) {
            return error(400, 400, "Nothing to update");
        }
        if (Boolean.parseBoolean(cont)) {
            if (!server.licensedUsers.contains(user)) {
                return error(403, 403, "No valid licence for recording");
            }
            for (Recording other : series) {
                other.continuous = true;
            }
            return schedule(user, seriesFrom(r), true);
        }
        // The series ends: what is not recorded yet is dropped, what is recorded stays.
        for (Recording other : series) {
            other.continuous = false;
            other.autoDelete = false;
            if (!"RECORDED".equals(other.status(now()))) {
                held.remove(other.programUid);
            }
        }
        return programList(series, held);
    }

    // ---- Group lists ----

    /** Recordings of a user inside the request's time window, favourite flag and keyword. */
    private List<Recording> filtered(String user, Request request) {
        String st = request.queryParam("st");
        String et = request.queryParam("et");
        String favorite = request.queryParam("favorite");
        String searchIn = request.queryParam("search_in");
        String keyword = request.queryParam("keyword");
        List<Recording> result = new ArrayList<>();
        for (Recording r : mine(user).values()) {
            if (st != null && r.startTime < Long.parseLong(st)) {
                continue;
            }
            if (et != null && r.startTime >= Long.parseLong(et)) {
                continue;
            }
            if (favorite != null && r.favorite != Boolean.parseBoolean(favorite)) {
                continue;
            }
            if (keyword != null && !keyword.isEmpty() && !matches(r, searchIn, keyword.toLowerCase(Locale.ROOT))) {
                continue;
            }
            result.add(r);
        }
        boolean ascending = "start_date__asc".equals(request.queryParam("sort"));
        Comparator<Recording> byStart = Comparator.comparingLong(r -> r.startTime);
        result.sort(ascending ? byStart : byStart.reversed());
        return result;
    }

    private static boolean matches(Recording r, String searchIn, String keyword) {
        boolean inTitle = searchIn == null || searchIn.contains("title");
        boolean inDescription = searchIn != null && searchIn.contains("description");
        return inTitle && r.title.toLowerCase(Locale.ROOT).contains(keyword)
                || inDescription && r.description != null && r.description.toLowerCase(Locale.ROOT).contains(keyword);
    }

    private synchronized Response groups(Request request) {
        String user = pathUser(request);
        if (user == null) {
            return StandInServer.basicChallenge();
        }
        // Series with more than one recording in the window form a group; the first in the
        // requested order leads it.
        Map<String, List<Recording>> bySeries = new LinkedHashMap<>();
        for (Recording r : filtered(user, request)) {
            bySeries.computeIfAbsent(r.title, k -> new ArrayList<>()).add(r);
        }
        List<JsonObject> groups = new ArrayList<>();
        for (List<Recording> series : bySeries.values()) {
            Recording lead = series.get(0);
            JsonObject group = new JsonObject();
            group.addProperty("id", groupId(lead));
            group.addProperty("type", series.size() > 1 ? "Group" : "Program");
            group.addProperty("title", lead.title);
            group.add("program", programItem(lead));
            groups.add(group);
        }
        JsonObject body = new JsonObject();
        List<JsonObject> page = page(groups, request.queryParam("pg"), body);
        JsonArray array = new JsonArray();
        page.forEach(array::add);
        body.add("recordingGroups", array);
        return Response.json(body);
    }

    private synchronized Response group(Request request) {
        String user = pathUser(request);
        if (user == null) {
            return StandInServer.basicChallenge();
        }
        int id = Integer.parseInt(request.group(2));
        List<JsonObject> programs = new ArrayList<>();
        String title = null;
        for (Recording r : filtered(user, request)) {
            if (groupId(r) == id) {
                programs.add(programItem(r));
                title = r.title;
            }
        }
        JsonObject body = new JsonObject();
        JsonArray array = new JsonArray();
        page(programs, request.queryParam("pg"), body).forEach(array::add);
        JsonObject group = new JsonObject();
        group.addProperty("id", id);
        group.addProperty("type", "Group");
        group.addProperty("title", title);
        group.add("programs", array);
        body.add("recordingGroup", group);
        return Response.json(body);
    }

    /** Page pg (from 1) of the items, all of them without pg; the counters go into body.resultSet. */
    private static <T> List<T> page(List<T> items, String pg, JsonObject body) {
        int totalPages = (items.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        int page = pg == null ? 0 : Integer.parseInt(pg);
        int from = pg == null ? 0 : Math.min(items.size(), (page - 1) * PAGE_SIZE);
        int to = pg == null ? items.size() : Math.min(items.size(), from + PAGE_SIZE);
        JsonObject resultSet = new JsonObject();
        resultSet.addProperty("totalItems", items.size());
        resultSet.addProperty("itemsPerPage", pg == null ? items.size() : PAGE_SIZE);
        resultSet.addProperty("currentPage", page);
        resultSet.addProperty("totalPages", pg == null ? 1 : totalPages);
        resultSet.addProperty("offset", from);
        body.add("resultSet", resultSet);
        return items.subList(from, to);
    }

    // ---- Favourite and storage ----

    private synchronized Response favorite(Request request) {
        String user = pathUser(request);
        if (user == null) {
            return StandInServer.basicChallenge();
        }
        boolean add = request.formField("add") != null;
        String uid = add ? request.formField("add") : request.formField("remove");
        Recording r = uid == null ? null : mine(user).get(uid);
        if (r == null) {
            return error(404, 404, "No such recording");
        }
        r.favorite = add;
        return Response.json(new JsonObject());
    }

    private synchronized long usedSeconds(String user) {
        long used = 0;
        for (Recording r : mine(user).values()) {
            used += r.duration;
        }
        return used;
    }

    private Response storage(Request request) {
        String user = pathUser(request);
        if (user == null) {
            return StandInServer.basicChallenge();
        }
        JsonObject storage = new JsonObject();
        storage.addProperty("left", hours(Math.max(0, STORAGE_TOTAL_SECONDS - usedSeconds(user))));
        storage.addProperty("total", hours(STORAGE_TOTAL_SECONDS));
        JsonObject body = new JsonObject();
        body.add("storage", storage);
        return Response.json(body);
    }

    private static String hours(long seconds) {
        return String.format(Locale.ROOT, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    // ---- JSON of a recording ----

    private static JsonArray recordingsOf(Recording r) {
        JsonArray array = new JsonArray();
        String status = r.status(now());
        if (!"SCHEDULED".equals(status)) {
            JsonObject stream = new JsonObject();
            stream.addProperty("protocol", "https");
            stream.addProperty("bitRate", 2500);
            stream.addProperty("type", "HLS");
            JsonObject recording = new JsonObject();
            recording.addProperty("recording_id", String.valueOf(r.recordingId));
            recording.addProperty("status", status);
            recording.addProperty("recordedDuration", String.valueOf(Math.min(r.duration, Math.max(0, now() - r.startTime))));
            recording.add("stream", stream);
            array.add(recording);
        }
        return array;
    }

    private static void common(Recording r, JsonObject o) {
        o.addProperty("programUid", r.programUid);
        o.addProperty("title", r.title);
        o.addProperty("description", r.description == null ? "" : r.description);
        o.addProperty("thumbnailUrl", r.thumbnailUrl);
        o.addProperty("duration", r.duration);
        o.addProperty("playbackDuration", r.playbackDuration);
        o.addProperty("favorite", r.favorite);
        o.addProperty("continuous", r.continuous);
        o.addProperty("autoDelete", r.autoDelete);
    }

    /** A programme of the recording group calls: epoch start, channelInfo, retention days. */
    static JsonObject programItem(Recording r) {
        JsonObject o = new JsonObject();
        common(r, o);
        JsonObject channelInfo = new JsonObject();
        channelInfo.addProperty("channelId", r.channelId);
        channelInfo.addProperty("thumbnailURL", r.channelIconUrl);
        channelInfo.addProperty("fastForwardPVR", "true");
        o.add("channelInfo", channelInfo);
        o.addProperty("startTime", r.startTime);
        long aired = Math.max(0, now() - r.startTime) / 86400;
        o.addProperty("retentionTime", Math.max(0, RETENTION_DAYS - aired));
        o.add("recordings", recordingsOf(r));
        return o;
    }

    /** A programme of the record/update/delete calls: RFC 822 start and channelId; held says whether it is still recorded. */
    static JsonObject program(Recording r, boolean held) {
        JsonObject o = new JsonObject();
        common(r, o);
        o.addProperty("channelId", r.channelId);
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        rfc822.setTimeZone(TimeZone.getTimeZone("EET"));
        o.addProperty("startTime", rfc822.format(new Date(r.startTime * 1000)));
        if (held) {
            o.add("recordings", recordingsOf(r));
        }
        return o;
    }

    static Response programList(List<Recording> programs, Map<String, Recording> held) {
        JsonArray array = new JsonArray();
        for (Recording r : programs) {
            array.add(program(r, held.get(r.programUid) == r));
        }
        JsonObject list = new JsonObject();
        list.add("programs", array);
        JsonObject body = new JsonObject();
        body.add("programList", list);
        return Response.json(body);
    }
}
