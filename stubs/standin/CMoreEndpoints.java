/*
 * Stand-in for the C More content API (www.katsomo.fi: config, navigation tree, paths, pages,
 * assets, categories, events and the channels' guide) and the operator's C More product-mapping
 * and licence-token endpoints (api.example). Part of the stand-in server (see StandInServer).
 * Every answer is computed from data/cmore-catalogue.json, the request and the clock; the URLs it
 * hands out point back at this server. Licences answer unpaid: a user holds a C More product only
 * when test code has added it to cmoreLicenses.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class CMoreEndpoints {
    static final String CONTENT = "www.katsomo.fi";
    static final String OPERATOR = "api.example";
    static final String STATIC = "mb/v3/static/svod/dna";
    static final String DYNAMIC = "mb/v3/dynamic/svod/dna";
    /** The C More provider as the operator's API names it. */
    static final String PROVIDER = "cmore";

    /** The C More product group ids each user holds, by e-mail. Empty: only tests add to it. */
    public static final Map<String, Set<Long>> cmoreLicenses = new ConcurrentHashMap<>();
    /** Licence tokens issued: token to "e-mail product-group-id". */
    public static final Map<String, String> issuedTokens = new ConcurrentHashMap<>();
    /** While set, the operator's licence calls fail (503), as when its backend is down. Only tests set it. */
    public static volatile boolean licencesUnavailable;

    private final StandInServer server;
    private final JsonObject catalogue;

    private CMoreEndpoints(StandInServer server) throws IOException {
        this.server = server;
        catalogue = StandInServer.data("cmore-catalogue.json").getAsJsonObject();
    }

    static void register(StandInServer s) throws IOException {
        CMoreEndpoints e = new CMoreEndpoints(s);
        s.route("GET", CONTENT, STATIC + "/config/android", r -> e.config());
        s.route("GET", CONTENT, STATIC + "/tree", r -> e.tree());
        s.route("GET", CONTENT, STATIC + "/paths", r -> e.paths());
        s.route("GET", CONTENT, STATIC + "/page/(\\w+)", e::page);
        s.route("GET", CONTENT, DYNAMIC + "/assets", r -> e.list(r, "assets"));
        s.route("GET", CONTENT, DYNAMIC + "/categories", r -> e.list(r, "categories"));
        s.route("GET", CONTENT, DYNAMIC + "/asset/(\\d+)", r -> e.program(r, "assets"));
        s.route("GET", CONTENT, DYNAMIC + "/category/(\\d+)", r -> e.program(r, "categories"));
        s.route("GET", CONTENT, DYNAMIC + "/category/(\\d+)/assets", e::episodes);
        s.route("GET", CONTENT, DYNAMIC + "/event/(\\d+)", e::event);
        s.route("GET", CONTENT, DYNAMIC + "/channel/(\\d+)/epg", e::epg);
        s.clientRoute("GET", OPERATOR, "api/v1/products/external_mapping", e::mapping);
        s.clientRoute("POST", OPERATOR, "api/v1/vod/license_tokens", e::token);
    }

    private String url(String path) {
        return server.baseUrl() + "/" + CONTENT + "/" + path;
    }

    private Response config() {
        JsonObject config = new JsonObject();
        config.addProperty("staticMbApiUrl", url(STATIC));
        config.addProperty("dynamicMbApiUrl", url(DYNAMIC));
        return Response.json(config);
    }

    /** The navigation entries; sub-items carry the title of the path they name. */
    private Response tree() {
        JsonArray out = new JsonArray();
        for (JsonElement el : catalogue.getAsJsonArray("navigation")) {
            JsonObject entry = el.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("main", entry.has("main") && entry.get("main").getAsBoolean());
            item.add("title", entry.get("title"));
            item.add("path", entry.get("path"));
            if (entry.has("subs")) {
                JsonArray subs = new JsonArray();
                for (JsonElement sub : entry.getAsJsonArray("subs")) {
                    subs.add(titlePath(sub.getAsString(), find("paths", "path", sub.getAsString()).get("title").getAsString()));
                }
                item.add("subs", subs);
            }
            out.add(item);
        }
        return Response.json(out);
    }

    /** Each path with the URL of its data: a page, a filtered list or an event. */
    private Response paths() {
        JsonArray out = new JsonArray();
        for (JsonElement el : catalogue.getAsJsonArray("paths")) {
            JsonObject entry = el.getAsJsonObject();
            JsonObject path = new JsonObject();
            path.add("path", entry.get("path"));
            path.add("visibleUrl", entry.get("path"));
            path.add("type", entry.get("type"));
            String dataUrl = entry.has("page") ? url(STATIC + "/page/" + entry.get("page").getAsString())
                    : entry.has("assets") ? url(DYNAMIC + "/assets?" + entry.get("assets").getAsString())
                    : entry.has("categories") ? url(DYNAMIC + "/categories?" + entry.get("categories").getAsString())
                    : url(DYNAMIC + "/event/" + entry.get("event").getAsString());
            path.addProperty("dataUrl", dataUrl);
            out.add(path);
        }
        return Response.json(out);
    }

    /** A page's components with their items written out in full. */
    private Response page(Request r) {
        JsonArray components = catalogue.getAsJsonObject("pages").getAsJsonArray(r.group(1));
        if (components == null) {
            return Response.status(404, "{\"error\":\"no such page\"}");
        }
        JsonArray out = new JsonArray();
        int index = 0;
        for (JsonElement el : components) {
            JsonObject entry = el.getAsJsonObject();
            JsonObject component = new JsonObject();
            component.addProperty("id", r.group(1) + "-" + index++);
            component.add("component", entry.get("component"));
            component.add("title", entry.get("title"));
            component.add("target", entry.has("target") ? titlePath(entry.get("target").getAsString(), entry.get("title").getAsString()) : JsonNull.INSTANCE);
            if (entry.has("targets")) {
                JsonArray targets = new JsonArray();
                for (JsonElement target : entry.getAsJsonArray("targets")) {
                    targets.add(titlePath(target.getAsString(), ""));
                }
                component.add("targets", targets);
            }
            if (entry.has("items")) {
                JsonArray items = new JsonArray();
                for (JsonElement ref : entry.getAsJsonArray("items")) {
                    items.add(item(ref.getAsJsonObject()));
                }
                component.add("items", items);
            }
            out.add(component);
        }
        return Response.json(out);
    }

    private JsonObject item(JsonObject ref) {
        JsonObject item = new JsonObject();
        JsonObject content;
        if (ref.has("channel")) {
            JsonObject channel = find("channels", "id", ref.get("channel").getAsString());
            content = new JsonObject();
            content.add("id", channel.get("id"));
            content.addProperty("type", "channel");
            content.add("title", channel.get("title"));
            content.add("description", channel.get("description"));
            content.addProperty("epgUrl", url(DYNAMIC + "/channel/" + channel.get("id").getAsString() + "/epg"));
            content.add("images", images("channel", channel.get("id").getAsLong()));
            content.add("productGroups", productGroups(channel));
            item.add("channel", content);
        } else {
            boolean asset = ref.has("asset");
            content = program(asset ? "assets" : "categories", (asset ? ref.get("asset") : ref.get("category")).getAsString());
            item.add(asset ? "asset" : "category", content);
        }
        item.add("title", content.get("title"));
        item.add("subtitle", content.get("subtitle"));
        return item;
    }

    /** The programs or categories whose fields equal every query parameter, e.g. type=movie&genre=draama. */
    private Response list(Request r, String kind) {
        JsonArray result = new JsonArray();
        for (JsonElement el : catalogue.getAsJsonArray(kind)) {
            JsonObject entry = el.getAsJsonObject();
            boolean matches = entry.has("type");
            for (Map.Entry<String, java.util.List<String>> q : r.query.entrySet()) {
                matches &= entry.has(q.getKey()) && entry.get(q.getKey()).getAsString().equals(q.getValue().get(0));
            }
            if (matches) {
                result.add(program(kind, entry.get("id").getAsString()));
            }
        }
        JsonObject out = new JsonObject();
        out.add("result", result);
        return Response.json(out);
    }

    private Response program(Request r, String kind) {
        JsonObject program = find(kind, "id", r.group(1)) == null ? null : program(kind, r.group(1));
        return program == null ? Response.status(404, "{\"error\":\"no such id\"}") : Response.json(program);
    }

    /** A program or category in the shape that both the program and the category answers share. */
    private JsonObject program(String kind, String id) {
        JsonObject entry = find(kind, "id", id);
        JsonObject program = new JsonObject();
        program.add("id", entry.get("id"));
        program.add("type", entry.get("type"));
        JsonElement title = entry.has("title") ? entry.get("title") : entry.get("subtitle");
        program.add("title", title);
        program.add("subtitle", entry.has("subtitle") ? entry.get("subtitle") : title);
        program.add("description", entry.get("description"));
        program.add("images", images(kind, entry.get("id").getAsLong()));
        program.add("productGroups", productGroups(entry));
        for (String field : new String[]{"productionYear", "duration", "director", "actors", "isChildren", "audioLanguage"}) {
            if (entry.has(field)) {
                program.add(field, entry.get(field));
            }
        }
        program.addProperty("parentalRating", entry.has("parentalRating") ? entry.get("parentalRating").getAsString() : "");
        if (entry.has("startHours")) {
            Date start = hoursFromNow(entry.get("startHours").getAsInt());
            program.addProperty("liveBroadcastTime", date(start));
            program.addProperty("live", start.before(new Date()) && entry.get("duration").getAsLong() * 1000 + start.getTime() > System.currentTimeMillis());
        }
        return program;
    }

    /** The episodes of a series, a sport or a group: those in the category or in its sub-categories. */
    private Response episodes(Request r) {
        Set<String> categories = new HashSet<>();
        categories.add(r.group(1));
        for (JsonElement el : catalogue.getAsJsonArray("categories")) {
            JsonObject c = el.getAsJsonObject();
            if (c.has("parent") && c.get("parent").getAsString().equals(r.group(1))) {
                categories.add(c.get("id").getAsString());
            }
        }
        JsonArray result = new JsonArray();
        for (JsonElement el : catalogue.getAsJsonArray("assets")) {
            JsonObject asset = el.getAsJsonObject();
            if (asset.has("categoryId") && categories.contains(asset.get("categoryId").getAsString())) {
                result.add(episode(asset));
            }
        }
        JsonObject out = new JsonObject();
        out.add("result", result);
        return Response.json(out);
    }

    private JsonObject episode(JsonObject asset) {
        JsonObject episode = new JsonObject();
        for (String field : new String[]{"id", "categoryId", "type", "description", "subtitle", "duration"}) {
            episode.add(field, asset.get(field));
        }
        episode.add("title", asset.has("title") ? asset.get("title") : asset.get("subtitle"));
        episode.addProperty("season", asset.has("season") ? asset.get("season").getAsInt() : 0);
        episode.addProperty("episode", asset.has("episode") ? asset.get("episode").getAsInt() : 0);
        Date start = hoursFromNow(asset.get("startHours").getAsInt());
        episode.addProperty("epgLiveBroadcastTime", date(start));
        if (asset.has("expireDays")) {
            episode.addProperty("expireDate", date(new Date(start.getTime() + TimeUnit.DAYS.toMillis(asset.get("expireDays").getAsInt()))));
        }
        episode.add("productGroups", productGroups(asset));
        episode.add("images", images("assets", asset.get("id").getAsLong()));
        return episode;
    }

    /** An event: its category with its groups, and a counter to the next episode that has not started. */
    private Response event(Request r) {
        JsonObject category = find("categories", "id", r.group(1));
        if (category == null || !category.has("groups")) {
            return Response.status(404, "{\"error\":\"no such event\"}");
        }
        JsonObject eventCategory = program("categories", r.group(1));
        JsonArray groups = new JsonArray();
        Set<String> groupIds = new HashSet<>();
        for (JsonElement id : category.getAsJsonArray("groups")) {
            JsonObject group = find("categories", "id", id.getAsString());
            JsonObject out = new JsonObject();
            out.add("id", group.get("id"));
            out.add("title", group.get("title"));
            out.add("productGroups", productGroups(category));
            groups.add(out);
            groupIds.add(id.getAsString());
        }
        eventCategory.add("groups", groups);
        JsonObject next = null;
        for (JsonElement el : catalogue.getAsJsonArray("assets")) {
            JsonObject asset = el.getAsJsonObject();
            if (asset.has("categoryId") && groupIds.contains(asset.get("categoryId").getAsString())
                    && asset.get("startHours").getAsInt() > 0
                    && (next == null || asset.get("startHours").getAsInt() < next.get("startHours").getAsInt())) {
                next = asset;
            }
        }
        JsonObject counter = new JsonObject();
        counter.addProperty("title", next == null ? "" : next.get("subtitle").getAsString());
        counter.addProperty("datetime", next == null ? "" : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(hoursFromNow(next.get("startHours").getAsInt())));
        JsonObject hero = new JsonObject();
        hero.add("counter", counter);
        JsonObject out = new JsonObject();
        out.add("category", eventCategory);
        out.add("hero", hero);
        out.add("items", new JsonArray());
        return Response.json(out);
    }

    /** The channel's schedule repeated from yesterday's midnight to tomorrow's end. */
    private Response epg(Request r) {
        JsonObject channel = find("channels", "id", r.group(1));
        if (channel == null) {
            return Response.status(404, "{\"error\":\"no such channel\"}");
        }
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 0);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        time.add(Calendar.DAY_OF_MONTH, -1);
        long end = time.getTimeInMillis() + TimeUnit.DAYS.toMillis(3);
        JsonArray schedule = channel.getAsJsonArray("schedule");
        JsonArray out = new JsonArray();
        for (int i = 0; time.getTimeInMillis() < end; i++) {
            JsonObject slot = schedule.get(i % schedule.size()).getAsJsonObject();
            JsonObject epg = new JsonObject();
            epg.addProperty("id", channel.get("id").getAsLong() * 10000 + i);
            epg.addProperty("categoryId", 0);
            epg.add("title", slot.get("title"));
            epg.add("description", channel.get("description"));
            epg.addProperty("epgLiveBroadcastTime", date(time.getTime()));
            time.add(Calendar.MINUTE, slot.get("minutes").getAsInt());
            epg.addProperty("epgLiveBroadcastEndTime", date(time.getTime()));
            // Every other entry has no images of its own, so the channel's images show.
            epg.add("images", i % 2 == 0 ? images("epg", channel.get("id").getAsLong() * 10000 + i) : JsonNull.INSTANCE);
            out.add(epg);
        }
        return Response.json(out);
    }

    /** The paid C More products the user holds, mapped to the operator's products. */
    private Response mapping(Request r) {
        if (licencesUnavailable) {
            return Response.status(503, "{\"error\":{\"code\":503,\"text\":\"Service unavailable\"}}");
        }
        String user = server.userOf(r);
        JsonArray data = new JsonArray();
        if (user != null && PROVIDER.equals(r.queryParam("vod_provider"))) {
            for (JsonElement el : catalogue.getAsJsonArray("productGroups")) {
                JsonObject group = el.getAsJsonObject();
                if (held(user, group.get("id").getAsLong())) {
                    JsonObject attributes = new JsonObject();
                    attributes.add("product_id", group.get("product"));
                    attributes.addProperty("external_product_id", group.get("id").getAsString());
                    attributes.add("external_product_name", group.get("name"));
                    JsonObject item = new JsonObject();
                    item.addProperty("id", user + "-" + group.get("id").getAsString());
                    item.addProperty("type", "external_mapping");
                    item.add("attributes", attributes);
                    data.add(item);
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        return Response.json(out);
    }

    /** A new licence token for a product the user holds; refused otherwise. */
    private Response token(Request r) {
        String user = server.userOf(r);
        String product = r.formField("external_product_id");
        if (user == null) {
            return Response.status(401, "{\"error\":{\"code\":401,\"text\":\"Unauthorized\"}}");
        }
        if (!PROVIDER.equals(r.formField("provider_id")) || product == null || !product.matches("\\d+") || !held(user, Long.parseLong(product))) {
            return Response.status(403, "{\"error\":{\"code\":403,\"text\":\"No licence for the product\"}}");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        issuedTokens.put(token, user + " " + product);
        JsonObject attributes = new JsonObject();
        attributes.addProperty("token", token);
        attributes.addProperty("type", "JWT");
        JsonObject data = new JsonObject();
        data.addProperty("id", token.substring(0, 8));
        data.addProperty("type", "license_token");
        data.add("attributes", attributes);
        JsonObject out = new JsonObject();
        out.add("data", data);
        return Response.json(out);
    }

    private boolean held(String user, long productGroup) {
        return cmoreLicenses.getOrDefault(user, new HashSet<>()).contains(productGroup)
                && "PAID".equals(find("productGroups", "id", String.valueOf(productGroup)).get("accessType").getAsString());
    }

    private JsonArray productGroups(JsonObject entry) {
        JsonArray out = new JsonArray();
        if (entry.has("productGroups")) {
            for (JsonElement id : entry.getAsJsonArray("productGroups")) {
                JsonObject group = find("productGroups", "id", id.getAsString());
                JsonObject item = new JsonObject();
                item.add("id", group.get("id"));
                item.add("accessType", group.get("accessType"));
                out.add(item);
            }
        }
        return out;
    }

    /** One portrait and three landscape sizes, at image URLs named after the item. */
    private JsonObject images(String kind, long id) {
        JsonObject images = new JsonObject();
        JsonArray portrait = new JsonArray();
        portrait.add(image(kind + "-" + id + "-portrait", 400, 600));
        JsonArray landscape = new JsonArray();
        for (int width : new int[]{320, 640, 1280}) {
            landscape.add(image(kind + "-" + id + "-" + width, width, width * 9 / 16));
        }
        images.add("portrait", portrait);
        images.add("landscape", landscape);
        return images;
    }

    private JsonObject image(String name, int width, int height) {
        JsonObject image = new JsonObject();
        image.addProperty("url", url("img/" + name + ".jpg"));
        image.addProperty("width", width);
        image.addProperty("height", height);
        return image;
    }

    private static JsonObject titlePath(String path, String title) {
        JsonObject out = new JsonObject();
        out.addProperty("path", path);
        out.addProperty("title", title);
        return out;
    }

    private JsonObject find(String kind, String field, String value) {
        for (JsonElement el : catalogue.getAsJsonArray(kind)) {
            if (el.getAsJsonObject().get(field).getAsString().equals(value)) {
                return el.getAsJsonObject();
            }
        }
        return null;
    }

    private static Date hoursFromNow(int hours) {
        return new Date(System.currentTimeMillis() + TimeUnit.HOURS.toMillis(hours));
    }

    private static String date(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(date);
    }
}
