/*
 * Part of the stand-in server (see StandInServer): stands in for the operator backend's channel
 * and programme-guide calls. Channels and their daily schedules come from data/livetv-channels.json;
 * every programme is computed from a schedule for the day it falls on (local time), so the guide is
 * always current. It answers the channel list (with each user's favourite channels), the EPG v3
 * by time window and page, search in titles and descriptions, the Top 20 lists, the programme
 * categories and their programmes, the favourite tag of a channel and the streams of a channel.
 * Channel authorisation stays unpaid: no user is authorised for any channel (isUserAuthorized
 * false, the streams call refused) unless test code adds the user to paidUsers.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * register() builds one instance per server and keeps it in a weak, synchronized map so that of()
 * can find it, then binds every path. The legacy paths go through route() and the others through
 * clientRoute(). programmes() rebuilds every programme on each call from the schedule slots for
 * the days from DAYS_BEFORE before today to DAYS_AFTER after it, so programme(uid) rescans the
 * whole range. Each uid is the channel, the date and the slot time. The handlers filter and sort
 * that list, then render it either as v3 pages grouped by channel or as v2 lists. favorites and
 * paidUsers are per-instance concurrent sets: tag() changes favorites, and test code fills
 * paidUsers.
 */
public class LiveTvEndpoints {

    static final String API = "api.example";
    /** Programmes in one page of the EPG v3. */
    static final int EPG_PAGE_SIZE = 40;
    static final int TOP_COUNT = 20;
    /** How far ahead a category lists its programmes. */
    static final int CATEGORY_DAYS = 2;
    /** Days before and after today that the schedules are laid out for. */
    static final int DAYS_BEFORE = 1;
    static final int DAYS_AFTER = 8;
    static final String FEATURED = "Top 20";

    private static final Map<StandInServer, LiveTvEndpoints> INSTANCES =
            Collections.synchronizedMap(new WeakHashMap<>());

    /** One programme on one day. Times in epoch seconds, duration in seconds. */
    public static class Programme {
        public String uid;
        public int channelId;
        public String title;
        public String description;
        public String category;
        public int rating;
        public long startTime;
        public int duration;

        public long endTime() {
            return startTime + duration;
        }
    }

    private final StandInServer server;
    private final JsonArray channels;
    /** Favourite channel ids by user. */
    public final Map<String, Set<Integer>> favorites = new ConcurrentHashMap<>();
    /**
     * Users authorised for every channel. Empty: every channel answers unpaid; only test code adds
     * to it.
     */
    public final Set<String> paidUsers = ConcurrentHashMap.newKeySet();

    private LiveTvEndpoints(StandInServer server, JsonArray channels) {
        this.server = server;
        this.channels = channels;
    }

    /** The live-TV state of a running stand-in. */
    public static LiveTvEndpoints of(StandInServer s) {
        return INSTANCES.get(s);
    }

    static void register(StandInServer s) throws IOException {
        LiveTvEndpoints e = new LiveTvEndpoints(s,
                StandInServer.data("livetv-channels.json").getAsJsonObject().getAsJsonArray("channels"));
        INSTANCES.put(s, e);
        // The legacy channel list and categories (BaseService paths), service auth.
        s.route("GET", API, "api/channel", e::channelList);
        s.route("GET", API, "api/epg/categories", e::categories);
        s.route("GET", API, "api/epg/category/([^/]+)", e::category);
        // The Retrofit calls, with the app's client credentials.
        s.clientRoute("GET", API, "api/v3/epg", e::epg);
        s.clientRoute("GET", API, "api/epg/top/20/(today|nextweek)", e::top);
        s.clientRoute("PUT", API, "api/user/([^/]+)/channel/(\\d+)/tag", e::tag);
        s.clientRoute("GET", API, "api/v1/channels/(\\d+)/relationships/streams", e::streams);
    }

    // ---- Programmes, computed from the schedules ----

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Local midnight of today plus the given days, in epoch seconds. */
    private static long dayStart(int days) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_YEAR, days);
        return c.getTimeInMillis() / 1000;
    }

    private JsonObject channel(int id) {
        for (JsonElement c : channels) {
            if (c.getAsJsonObject().get("id").getAsInt() == id) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** Every programme of every channel that ends after from and starts before to, by channel rank and start. */
    public List<Programme> programmes(long from, long to) {
        List<Programme> result = new ArrayList<>();
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        for (JsonElement c : channels) {
            JsonObject channel = c.getAsJsonObject();
            for (int d = -DAYS_BEFORE; d <= DAYS_AFTER; d++) {
                long midnight = dayStart(d);
                String date = day.format(new java.util.Date(midnight * 1000));
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(midnight * 1000);
                for (JsonElement s : channel.getAsJsonArray("schedule")) {
                    JsonArray slot = s.getAsJsonArray();
                    String[] hm = slot.get(0).getAsString().split(":");
                    Calendar start = (Calendar) calendar.clone();
                    start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
                    start.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
                    Programme p = new Programme();
                    p.channelId = channel.get("id").getAsInt();
                    p.uid = p.channelId + "-" + date + "-" + hm[0] + hm[1];
                    p.startTime = start.getTimeInMillis() / 1000;
                    p.duration = slot.get(1).getAsInt() * 60;
                    p.title = slot.get(2).getAsString();
                    p.category = slot.get(4).getAsString();
                    p.description = slot.get(3).getAsString();
                    if ("Series".equals(p.category)) {
                        p.description += " Episode " + calendar.get(Calendar.DAY_OF_YEAR) + ".";
                    }
                    p.rating = slot.get(5).getAsInt();
                    if (p.endTime() > from && p.startTime < to) {
                        result.add(p);
                    }
                }
            }
        }
        return result;
    }

    /** The programme with the uid, or null. */
    public Programme programme(String uid) {
        for (Programme p : programmes(dayStart(-DAYS_BEFORE), dayStart(DAYS_AFTER + 1))) {
            if (p.uid.equals(uid)) {
                return p;
            }
        }
        return null;
    }

    String thumbnail(Programme p, String size) {
        return server.baseUrl() + "/images.example/epg/" + p.uid + "-" + size + ".jpg";
    }

    /** A programme in the EPG v3 form. */
    private JsonObject v3(Programme p) {
        JsonObject o = new JsonObject();
        o.addProperty("programUId", p.uid);
        o.addProperty("title", p.title);
        o.addProperty("description", p.description);
        o.addProperty("startTime", p.startTime);
        o.addProperty("duration", p.duration);
        JsonArray categories = new JsonArray();
        categories.add(p.category);
        o.add("categories", categories);
        JsonArray thumbnails = new JsonArray();
        for (String size : new String[]{"small", "medium", "large"}) {
            JsonObject t = new JsonObject();
            t.addProperty("url", thumbnail(p, size));
            thumbnails.add(t);
        }
        o.add("thumbnails", thumbnails);
        return o;
    }

    /** A programme in the older (v2, category list) form; startTime as an RFC 822 date. */
    private JsonObject v2(Programme p) {
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        rfc822.setTimeZone(TimeZone.getTimeZone("EET"));
        JsonObject o = new JsonObject();
        o.addProperty("programUid", p.uid);
        o.addProperty("channelId", p.channelId);
        o.addProperty("title", p.title);
        o.addProperty("description", p.description);
        o.addProperty("startTime", rfc822.format(new java.util.Date(p.startTime * 1000)));
        o.addProperty("duration", p.duration);
        o.addProperty("category", p.category);
        JsonArray categories = new JsonArray();
        categories.add(p.category);
        o.add("categories", categories);
        o.addProperty("thumbnailUrl", thumbnail(p, "medium"));
        o.addProperty("recordable", "true");
        return o;
    }

    private static JsonObject resultSet(int total, int perPage, int page) {
        JsonObject r = new JsonObject();
        r.addProperty("totalItems", total);
        r.addProperty("itemsPerPage", perPage);
        r.addProperty("currentPage", page);
        r.addProperty("totalPages", Math.max(1, (total + perPage - 1) / perPage));
        r.addProperty("offset", page * perPage);
        return r;
    }

    /** The EPG v3 answer: one page of the programmes, grouped by channel. */
    private JsonObject v3Page(List<Programme> all, int perPage, int page) {
        JsonObject body = new JsonObject();
        body.add("resultSet", resultSet(all.size(), perPage, page));
        Map<Integer, JsonArray> byChannel = new LinkedHashMap<>();
        for (Programme p : all.subList(Math.min(all.size(), page * perPage), Math.min(all.size(), (page + 1) * perPage))) {
            byChannel.computeIfAbsent(p.channelId, k -> new JsonArray()).add(v3(p));
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, JsonArray> e : byChannel.entrySet()) {
            JsonObject c = new JsonObject();
            c.addProperty("id", String.valueOf(e.getKey()));
            c.addProperty("title", channel(e.getKey()).get("title").getAsString());
            c.add("programs", e.getValue());
            list.add(c);
        }
        body.add("channels", list);
        return body;
    }

    /** The v2 answer {epg: {resultSet, description, programList: {programs}}}. */
    private JsonObject v2List(List<Programme> programmes, String description) {
        JsonArray list = new JsonArray();
        for (Programme p : programmes) {
            list.add(v2(p));
        }
        JsonObject programList = new JsonObject();
        programList.add("programs", list);
        JsonObject epg = new JsonObject();
        epg.add("resultSet", resultSet(programmes.size(), Math.max(1, programmes.size()), 0));
        epg.addProperty("description", description);
        epg.add("programList", programList);
        JsonObject body = new JsonObject();
        body.add("epg", epg);
        return body;
    }

    private static long longParam(Request r, String name, long fallback) {
        String v = r.queryParam(name);
        return v == null || v.isEmpty() ? fallback : Long.parseLong(v);
    }

    private static Response badRequest(String text) {
        return Response.status(400, "{\"error\":{\"code\":400,\"text\":\"" + text + "\"}}");
    }

    // ---- EPG, search, Top 20 ----

    /**
     * GET api/v3/epg: with st/et the programmes starting in that window, paged by pg; with keyword
     * a search (search_in title and/or description, from st on, ipp per page, by start time).
     */
    private Response epg(Request r) {
        int page = (int) longParam(r, "pg", 0);
        String keyword = r.queryParam("keyword");
        if (keyword != null) {
            return search(r, keyword.trim().toLowerCase(Locale.ROOT), page);
        }
        if (r.queryParam("st") == null || r.queryParam("et") == null) {
            return badRequest("st and et are required");
        }
        long st = longParam(r, "st", 0);
        long et = longParam(r, "et", 0);
        List<Programme> inWindow = new ArrayList<>();
        for (Programme p : programmes(st, et)) {
            if (p.startTime >= st) {
                inWindow.add(p);
            }
        }
        return Response.json(v3Page(inWindow, EPG_PAGE_SIZE, page));
    }

    private Response search(Request r, String keyword, int page) {
        String searchIn = r.queryParam("search_in") == null ? "" : r.queryParam("search_in");
        boolean inTitle = searchIn.contains("title");
        boolean inDescription = searchIn.contains("description");
        if (keyword.isEmpty() || !(inTitle || inDescription)) {
            return badRequest("keyword and search_in are required");
        }
        long st = longParam(r, "st", now());
        int perPage = (int) longParam(r, "ipp", EPG_PAGE_SIZE);
        List<Programme> found = new ArrayList<>();
        for (Programme p : programmes(st, dayStart(DAYS_AFTER + 1))) {
            if ((inTitle && p.title.toLowerCase(Locale.ROOT).contains(keyword))
                    || (inDescription && p.description.toLowerCase(Locale.ROOT).contains(keyword))) {
                found.add(p);
            }
        }
        found.sort(Comparator.comparingLong((Programme p) -> p.startTime).thenComparingInt(p -> p.channelId));
        return Response.json(v3Page(found, perPage, page));
    }

    /** The most watched programmes (by rating) of the rest of today or of the next seven days, one per title. */
    public List<Programme> top(String period) {
        List<Programme> window = "today".equals(period)
                ? programmes(now(), dayStart(1))
                : programmes(dayStart(1), dayStart(8));
        window.sort(Comparator.comparingInt((Programme p) -> -p.rating).thenComparingLong(p -> p.startTime));
        Set<String> titles = new LinkedHashSet<>();
        List<Programme> top = new ArrayList<>();
        for (Programme p : window) {
            if (top.size() < TOP_COUNT && titles.add(p.title)) {
                top.add(p);
            }
        }
        return top;
    }

    private Response top(Request r) {
        String period = r.group(1);
        return Response.json(v2List(top(period), FEATURED + " " + period));
    }

    // ---- Categories ----

    private static String categoryId(String title) {
        return title.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
    }

    /** GET api/epg/categories: the categories that the programmes have, then the featured Top 20. */
    private Response categories(Request r) {
        Set<String> titles = new TreeSet<>();
        for (JsonElement c : channels) {
            for (JsonElement s : c.getAsJsonObject().getAsJsonArray("schedule")) {
                titles.add(s.getAsJsonArray().get(4).getAsString());
            }
        }
        JsonArray list = new JsonArray();
        int id = 1;
        for (String title : titles) {
            JsonObject c = new JsonObject();
            c.addProperty("type", "normal");
            c.addProperty("id", id++);
            c.addProperty("title", title);
            c.addProperty("thumbnailUrl", server.baseUrl() + "/images.example/category/" + categoryId(title) + ".jpg");
            c.addProperty("detailUrl", "https://" + API + "/api/epg/category/" + categoryId(title) + "?service=dnaclient");
            list.add(c);
        }
        JsonObject featured = new JsonObject();
        featured.addProperty("type", "featured");
        featured.addProperty("id", id);
        featured.addProperty("title", FEATURED);
        featured.addProperty("detailUrl", "https://" + API + "/api/epg/top/20/today?service=dnaclient");
        list.add(featured);
        JsonObject body = new JsonObject();
        body.add("categories", list);
        return Response.json(body);
    }

    /** GET api/epg/category/{id}: the category's programmes on air or starting in the next two days. */
    private Response category(Request r) {
        String id = r.group(1);
        List<Programme> found = new ArrayList<>();
        String title = null;
        for (Programme p : programmes(now(), now() + CATEGORY_DAYS * 24 * 3600L)) {
            if (categoryId(p.category).equals(id)) {
                found.add(p);
                title = p.category;
            }
        }
        if (title == null) {
            return Response.status(404, "{\"error\":{\"code\":404,\"text\":\"no such category\"}}");
        }
        found.sort(Comparator.comparingLong((Programme p) -> p.startTime).thenComparingInt(p -> p.channelId));
        return Response.json(v2List(found, title));
    }

    // ---- Channels ----

    /** GET api/channel: every channel with its products and live streams; favourites of the session's user. */
    private Response channelList(Request r) {
        String user = server.userOf(r);
        Set<Integer> mine = user == null ? Collections.emptySet() : favorites.getOrDefault(user, Collections.emptySet());
        boolean paid = user != null && paidUsers.contains(user);
        JsonArray list = new JsonArray();
        for (JsonElement c : channels) {
            JsonObject data = c.getAsJsonObject();
            int id = data.get("id").getAsInt();
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("rank", data.get("rank").getAsInt());
            o.addProperty("title", data.get("title").getAsString());
            o.addProperty("thumbnailUrl", server.baseUrl() + "/images.example/channel/" + id + ".png");
            o.addProperty("isUserAuthorized", paid);
            o.addProperty("favorite", mine.contains(id));
            JsonArray categories = new JsonArray();
            for (JsonElement p : data.getAsJsonArray("products")) {
                JsonObject product = p.getAsJsonObject();
                JsonObject category = new JsonObject();
                category.addProperty("type", "product");
                category.addProperty("id", product.get("id").getAsInt());
                category.addProperty("title", product.get("title").getAsString());
                category.addProperty("hybrisId", product.get("hybrisId").getAsString());
                category.addProperty("isUserAuthorized", paid);
                category.addProperty("visible", true);
                categories.add(category);
            }
            o.add("categories", categories);
            JsonArray services = new JsonArray();
            for (JsonElement s : data.getAsJsonArray("streams")) {
                JsonObject stream = new JsonObject();
                stream.addProperty("type", "hls");
                stream.addProperty("protocol", "http");
                stream.addProperty("streamUrl", streamUrl(id, s.getAsJsonObject()));
                stream.addProperty("bitrate", s.getAsJsonObject().get("bitrate").getAsInt());
                stream.addProperty("streamProtection", protection(s.getAsJsonObject()));
                JsonObject service = new JsonObject();
                service.addProperty("id", s.getAsJsonObject().get("serviceId").getAsInt());
                service.add("stream", stream);
                services.add(service);
            }
            JsonObject live = new JsonObject();
            live.addProperty("commercial", data.getAsJsonArray("products").size() > 0);
            live.add("services", services);
            o.add("liveService", live);
            JsonObject recording = new JsonObject();
            recording.addProperty("commercial", true);
            o.add("recordingService", recording);
            list.add(o);
        }
        JsonObject channelList = new JsonObject();
        channelList.add("channels", list);
        JsonObject body = new JsonObject();
        body.add("channelList", channelList);
        return Response.json(body);
    }

    /** The stream's DRM system from the data, "none" for a clear stream. */
    private static String protection(JsonObject stream) {
        return stream.has("protection") ? stream.get("protection").getAsString() : "none";
    }

    private String streamUrl(int channelId, JsonObject stream) {
        return server.baseUrl() + "/stream.example/live/" + channelId + "/" + stream.get("bitrate").getAsInt() + "/index.m3u8";
    }

    /** PUT api/user/{user}/channel/{id}/tag?favorite=: the session's user tags a channel. */
    private Response tag(Request r) {
        String user = server.userOf(r);
        if (user == null || !user.equalsIgnoreCase(r.group(1))) {
            return StandInServer.basicChallenge();
        }
        int id = Integer.parseInt(r.group(2));
        if (channel(id) == null) {
            return Response.status(404, "{\"error\":{\"code\":404,\"text\":\"no such channel\"}}");
        }
        Set<Integer> mine = favorites.computeIfAbsent(user, k -> ConcurrentHashMap.newKeySet());
        if (Boolean.parseBoolean(r.queryParam("favorite"))) {
            mine.add(id);
        } else {
            mine.remove(id);
        }
        return Response.json("{}");
    }

    /** GET api/v1/channels/{id}/relationships/streams: the playable streams, for an authorised user only. */
    private Response streams(Request r) {
        JsonObject data = channel(Integer.parseInt(r.group(1)));
        if (data == null) {
            return Response.status(404, "{\"errors\":[{\"status\":\"404\",\"title\":\"no such channel\"}]}");
        }
        String user = server.userOf(r);
        if (user == null || !paidUsers.contains(user)) {
            return Response.status(403, "{\"errors\":[{\"status\":\"403\",\"title\":\"not authorised for the channel\"}]}");
        }
        JsonArray list = new JsonArray();
        for (JsonElement s : data.getAsJsonArray("streams")) {
            JsonObject stream = s.getAsJsonObject();
            JsonObject attributes = new JsonObject();
            attributes.addProperty("bitrate", stream.get("bitrate").getAsInt());
            attributes.addProperty("transport_protocol", "http");
            attributes.addProperty("stream_url", streamUrl(data.get("id").getAsInt(), stream));
            JsonArray protocols = new JsonArray();
            protocols.add("hls");
            attributes.add("streaming_protocols", protocols);
            JsonArray protection = new JsonArray();
            protection.add(protection(stream));
            attributes.add("protection_types", protection);
            JsonObject item = new JsonObject();
            item.addProperty("id", String.valueOf(stream.get("serviceId").getAsInt()));
            item.addProperty("type", "PlayableStream");
            item.add("attributes", attributes);
            list.add(item);
        }
        JsonObject body = new JsonObject();
        body.add("data", list);
        return Response.json(body);
    }
}
