/*
 * Stand-in for the Ruutu navigation and components API (api.ruutu.example), the Nelonen content API
 * (api.nelonen.example: channels, broadcasts by day, series, seasons, episodes, videos, live
 * streams, promos) and the operator's Ruutu licence and session endpoints (api.example). Part of
 * the stand-in server (see StandInServer). Every answer is computed from data/ruutu-catalogue.json,
 * the request's parameters and the clock. Licences answer unpaid: only test code adds to
 * ruutuLicenses.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

public class RuutuEndpoints {
    static final String RUUTU = "api.ruutu.example";
    static final String NELONEN = "api.nelonen.example";
    static final String OPERATOR = "api.example";

    /** The Ruutu package ids each user holds, by e-mail. Empty: only tests add to it. */
    public static final Map<String, Set<String>> ruutuLicenses = new ConcurrentHashMap<>();
    /** The session token issued to each user, by e-mail. */
    public static final Map<String, String> sessionTokens = new ConcurrentHashMap<>();

    private final JsonObject catalogue;

    private RuutuEndpoints() throws IOException {
        catalogue = StandInServer.data("ruutu-catalogue.json").getAsJsonObject();
    }

    static void register(StandInServer s) throws IOException {
        RuutuEndpoints e = new RuutuEndpoints();
        s.route("GET", RUUTU, "api/navigation/?", r -> e.navigation());
        s.route("GET", RUUTU, "api/components/v2", e::components);
        s.route("GET", NELONEN, "cos/channels/2/?", e::channels);
        s.route("GET", NELONEN, "cos/broadcasts/2/?", e::broadcasts);
        s.route("GET", NELONEN, "cos/series/2/?", e::series);
        s.route("GET", NELONEN, "cos/season/2/?", e::seasons);
        s.route("GET", NELONEN, "cos/episode/2/?", e::episodes);
        s.route("GET", NELONEN, "cos/videos/2/?", e::videos);
        s.route("GET", NELONEN, "cos/video_streams/2/?", e::streams);
        s.route("GET", NELONEN, "cos/promo/2/?", e::promos);
        s.route("POST", OPERATOR, "api/ruutu/user-license", r -> e.licenses(s, r));
        s.route("POST", OPERATOR, "api/ruutu/session", r -> e.session(s, r));
    }

    private Response navigation() {
        JsonArray items = new JsonArray();
        for (JsonElement el : catalogue.getAsJsonArray("navigation")) {
            JsonObject entry = el.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("title", entry.get("title").getAsString());
            JsonObject action = new JsonObject();
            action.add("page_id", entry.get("page_id"));
            item.add("action", action);
            items.add(item);
        }
        JsonObject menu = new JsonObject();
        menu.add("items", items);
        JsonObject wrapper = new JsonObject();
        wrapper.add("menu_items", menu);
        return Response.json(wrapper);
    }

    /** A whole page (page_id) or one component found anywhere in the pages (id). */
    private Response components(Request r) {
        String client = r.queryParam("clients");
        JsonArray found = new JsonArray();
        JsonObject pages = catalogue.getAsJsonObject("pages");
        for (Map.Entry<String, JsonElement> page : pages.entrySet()) {
            if (r.queryParam("page_id") != null) {
                if (page.getKey().equals(r.queryParam("page_id"))) {
                    for (JsonElement c : page.getValue().getAsJsonArray()) {
                        addForClient(found, c.getAsJsonObject(), Long.parseLong(page.getKey()), client);
                    }
                }
            } else if (r.queryParam("id") != null) {
                JsonObject c = find(page.getValue().getAsJsonArray(), Long.parseLong(r.queryParam("id")));
                if (c != null) {
                    addForClient(found, c, Long.parseLong(page.getKey()), client);
                }
            }
        }
        JsonObject list = new JsonObject();
        list.add("components", found);
        JsonObject wrapper = new JsonObject();
        wrapper.add("components", list);
        return Response.json(wrapper);
    }

    private static JsonObject find(JsonArray components, long id) {
        for (JsonElement el : components) {
            JsonObject c = el.getAsJsonObject();
            if (c.get("id").getAsLong() == id) {
                return c;
            }
            if (c.has("components")) {
                JsonObject child = find(c.getAsJsonArray("components"), id);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    private static void addForClient(JsonArray out, JsonObject component, long pageId, String client) {
        boolean shown = client == null;
        for (JsonElement c : component.getAsJsonArray("clients")) {
            shown |= c.getAsString().equals(client);
        }
        if (shown) {
            JsonObject copy = component.deepCopy();
            copy.addProperty("page_id", pageId);
            out.add(copy);
        }
    }

    private Response channels(Request r) {
        JsonArray out = new JsonArray();
        for (JsonElement el : catalogue.getAsJsonArray("channels")) {
            JsonObject c = el.getAsJsonObject();
            if ("1".equals(r.queryParam("show_in_app")) && !c.get("show_in_app").getAsBoolean()) {
                continue;
            }
            JsonObject channel = new JsonObject();
            channel.add("id", c.get("id"));
            channel.add("name", c.get("name"));
            channel.add("media", media());
            channel.add("belongs_to_products", c.get("products"));
            channel.add("mxmlc_nid", c.get("mxmlc_nid"));
            channel.add("ruutu_list_link_mode", c.get("mode"));
            channel.add("ruutu_list_weight", c.get("weight"));
            out.add(channel);
        }
        return wrap("channels", out);
    }

    /** The channel's day (tvdate, yyyy-MM-dd) from midnight to midnight, its programmes in turn. */
    private Response broadcasts(Request r) throws Exception {
        JsonObject c = byId("channels", Long.parseLong(r.queryParam("channel")));
        JsonArray out = new JsonArray();
        if (c != null) {
            Date day = new SimpleDateFormat("yyyy-MM-dd").parse(r.queryParam("tvdate"));
            long slot = TimeUnit.MINUTES.toMillis(c.get("slot_minutes").getAsInt());
            JsonArray names = c.getAsJsonArray("programmes");
            long end = day.getTime() + TimeUnit.DAYS.toMillis(1);
            int i = 0;
            // The day is cut into equal slots of slot_minutes with the programme names repeating
            // in turn, a generated grid rather than a broadcaster's schedule. With 90-minute
            // slots, channel 5 gets 16 broadcasts with ids 5000 to 5015 and videos 80500 to 80515.
            // A slot that would pass midnight is cut short there.
            for (long start = day.getTime(); start < end; start += slot, i++) {
                JsonObject b = new JsonObject();
                b.addProperty("id", c.get("id").getAsInt() * 1000 + i);
                b.add("channel", c.get("id"));
                b.addProperty("name", names.get(i % names.size()).getAsString());
                b.addProperty("description", "");
                b.addProperty("starttime", format(new Date(start)));
                b.addProperty("endtime", format(new Date(Math.min(start + slot, end))));
                b.addProperty("tvdate", r.queryParam("tvdate"));
                b.addProperty("duration", (Math.min(start + slot, end) - start) / 1000);
                b.addProperty("video", 80000 + c.get("id").getAsInt() * 100 + i);
                b.add("media", media());
                b.add("online_rights", rights(c.getAsJsonArray("products").size() > 0
                        ? c.getAsJsonArray("products").get(0).getAsString() : null));
                out.add(b);
            }
        }
        return wrap("broadcasts", out);
    }

    private Response series(Request r) {
        List<JsonObject> list = select("series", s -> matches(r, "id", s.get("id"))
                && matches(r, "internalclass", s.get("internalclass")));
        JsonArray out = new JsonArray();
        for (JsonObject s : limit(r, list)) {
            JsonObject copy = s.deepCopy();
            copy.add("media", media());
            out.add(copy);
        }
        return wrap("series", out);
    }

    private Response seasons(Request r) {
        JsonArray out = new JsonArray();
        for (JsonObject s : select("seasons", s -> matches(r, "series", s.get("of_series")))) {
            JsonObject copy = s.deepCopy();
            copy.add("media", media());
            out.add(copy);
        }
        return wrap("seasons", out);
    }

    /** A season's episodes, highest episode number first; ready_video is the episode's video. */
    private Response episodes(Request r) {
        List<JsonObject> list = select("videos", v -> v.has("season_id")
                && matches(r, "series_id", v.get("series")) && matches(r, "season_id", v.get("season_id")));
        list.sort(Comparator.comparingInt(v -> -v.get("episode").getAsInt()));
        JsonArray out = new JsonArray();
        for (JsonObject v : limit(r, list)) {
            JsonObject e = new JsonObject();
            e.addProperty("id", 100000 + v.get("id").getAsInt());
            e.add("ready_video", v.get("id"));
            e.add("episode_number", v.get("episode"));
            e.add("season_id", v.get("season_id"));
            e.add("name", v.get("episode_name"));
            e.add("title", v.get("name"));
            e.add("description", v.get("description"));
            out.add(e);
        }
        return Response.json(wrap(out.size(), "episodes", out));
    }

    private Response videos(Request r) {
        List<JsonObject> list = select("videos", v -> matches(r, "id", v.get("id"))
                && matches(r, "media_type", v.get("media_type")) && matches(r, "series", v.get("series")));
        if ("airtime".equals(r.queryParam("orderby"))) {
            list.sort(Comparator.comparingInt(v -> -v.get("airtime_days").getAsInt()));
        }
        JsonArray out = new JsonArray();
        for (JsonObject v : limit(r, list)) {
            JsonObject video = new JsonObject();
            video.add("id", v.get("id"));
            video.add("name", v.get("name"));
            video.add("description", v.get("description"));
            video.add("media", media());
            video.add("media_type", v.get("media_type"));
            video.add("premium", v.get("premium"));
            video.add("online_rights", rights(v.has("product") ? v.get("product").getAsString() : null));
            if (v.has("season_id")) {
                video.add("season", byId("seasons", v.get("season_id").getAsLong()).get("number"));
                video.add("episode", v.get("episode"));
                video.add("episode_name", v.get("episode_name"));
            }
            // Airtime is the current time shifted by airtime_days, so it moves with the clock
            // instead of being a fixed broadcast date.
            video.addProperty("airtime", format(new Date(System.currentTimeMillis()
                    + TimeUnit.DAYS.toMillis(v.get("airtime_days").getAsInt()))));
            video.add("runtime", v.get("runtime"));
            video.addProperty("runtime_formatted", v.get("runtime").getAsInt() / 60 + " min");
            out.add(video);
        }
        return wrap("videos", out);
    }

    /** Live streams in start order, starting at the given hour from now. */
    private Response streams(Request r) {
        List<JsonObject> list = select("video_streams", v -> matches(r, "sport", v.get("sport"))
                && matches(r, "series_id", v.get("series")));
        list.sort(Comparator.comparingInt(v -> v.get("start_hours").getAsInt()));
        Calendar hour = Calendar.getInstance();
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        JsonArray out = new JsonArray();
        for (JsonObject v : limit(r, list)) {
            JsonObject stream = new JsonObject();
            stream.add("id", v.get("id"));
            stream.add("title", v.get("title"));
            stream.add("description", v.get("description"));
            stream.add("images", new JsonArray());
            stream.addProperty("content_start", format(new Date(hour.getTimeInMillis()
                    + TimeUnit.HOURS.toMillis(v.get("start_hours").getAsInt()))));
            stream.addProperty("ready_video_id", v.get("ready_video").getAsString());
            stream.add("online_rights", rights(v.has("product") ? v.get("product").getAsString() : null));
            out.add(stream);
        }
        return wrap("video_streams", out);
    }

    private Response promos(Request r) {
        JsonArray out = new JsonArray();
        for (JsonObject p : select("promo_items", p -> matches(r, "page", p.get("page")))) {
            JsonObject promo = new JsonObject();
            for (String key : Arrays.asList("id", "title", "description_short", "description_long", "product")) {
                promo.add(key, p.get(key));
            }
            promo.addProperty("series_id", p.get("series_id").getAsString());
            JsonObject images = new JsonObject();
            images.add("1.78", new JsonArray());
            JsonObject media = new JsonObject();
            media.add("images", images);
            promo.add("media", media);
            JsonObject action = new JsonObject();
            action.add("series_id", p.get("series_id"));
            action.add("media_id", p.get("media_id"));
            JsonObject link = new JsonObject();
            link.add("action", action);
            JsonObject links = new JsonObject();
            links.add("default", link);
            promo.add("links", links);
            out.add(promo);
        }
        return Response.json(wrap(out.size(), "promo_items", out));
    }

    /** The licences of the logged-in user that the form names; none unless a test granted them. */
    private Response licenses(StandInServer s, Request r) {
        String user = s.userOf(r);
        if (user == null || !user.equalsIgnoreCase(r.formField("userEmail"))) {
            return Response.status(403, "{\"error\":{\"code\":403,\"text\":\"Not allowed\"}}");
        }
        JsonArray out = new JsonArray();
        for (String product : ruutuLicenses.getOrDefault(user, new HashSet<>())) {
            JsonObject license = new JsonObject();
            license.addProperty("productId", Long.parseLong(product));
            license.add("productTitle", catalogue.getAsJsonObject("products").get(product));
            // Package items always come back empty; only the product id and the catalogue's title
            // are filled in.
            license.add("productItems", new JsonArray());
            out.add(license);
        }
        return Response.json(out);
    }

    /** The logged-in user's Ruutu session token, made on the user's first request. */
    private Response session(StandInServer s, Request r) {
        String user = s.userOf(r);
        if (user == null || !user.equalsIgnoreCase(r.formField("userEmail"))) {
            return Response.status(403, "{\"error\":{\"code\":403,\"text\":\"Not allowed\"}}");
        }
        JsonObject token = new JsonObject();
        token.addProperty("token", sessionTokens.computeIfAbsent(user, u -> UUID.randomUUID().toString()));
        return Response.json(token);
    }

    /**
     * Whether the item's value is one of the comma-separated values of the query parameter. A
     * parameter that is not sent matches everything; one that is sent empty matches nothing.
     */
    private static boolean matches(Request r, String param, JsonElement value) {
        String wanted = r.queryParam(param);
        if (wanted == null) {
            return true;
        }
        return value != null && Arrays.asList(wanted.split(",")).contains(value.getAsString());
    }

    private static List<JsonObject> limit(Request r, List<JsonObject> list) {
        int limit = r.queryParam("limit") == null ? list.size() : Math.min(list.size(), Integer.parseInt(r.queryParam("limit")));
        return list.subList(0, limit);
    }

    private List<JsonObject> select(String key, Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement el : catalogue.getAsJsonArray(key)) {
            if (filter.test(el.getAsJsonObject())) {
                out.add(el.getAsJsonObject());
            }
        }
        return out;
    }

    private JsonObject byId(String key, long id) {
        List<JsonObject> found = select(key, o -> o.get("id").getAsLong() == id);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Rights to the product from a month ago to a month ahead, or none for a free item. */
    private static JsonArray rights(String product) {
        JsonArray rights = new JsonArray();
        if (product != null && !product.isEmpty()) {
            JsonObject right = new JsonObject();
            right.addProperty("product", product);
            // Every paid item gets the same generated window, 30 days before now to 30 days after,
            // with empty type fields and a zero right_tid, rather than rights read from the
            // catalogue data.
            right.addProperty("from", format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30))));
            right.addProperty("to", format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30))));
            right.addProperty("type", "");
            right.addProperty("right_tid", 0);
            right.addProperty("right_type", "");
            rights.add(right);
        }
        return rights;
    }

    private static JsonObject media() {
        JsonObject media = new JsonObject();
        media.add("images", new JsonArray());
        return media;
    }

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
    }

    private static Response wrap(String key, JsonArray items) {
        JsonObject wrapper = new JsonObject();
        wrapper.add(key, items);
        return Response.json(wrapper);
    }

    private static JsonObject wrap(int hits, String key, JsonArray items) {
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty("hits", hits);
        wrapper.add(key, items);
        return wrapper;
    }
}
