/*
 * Part of the stand-in server (see StandInServer): a billing stand-in for the operator's Hybris
 * shop (https://api.example/api/user/<user>/hybris/...). It is not the shop: it serves the
 * catalogue of data/shop-products.json (the app's product list, one product with its
 * sub-products, products by ids), marks what each user holds, and answers the buy and order calls
 * with a 302 whose Location is one of the app's own callback URLs carrying the status.
 * A purchase answers unpaid (the failure URL), unless test code puts the product into
 * paidProducts; then the order is in progress and its status reports success, after which the
 * user holds the product and its parent. Holdings (the Viaplay licence among them) come from such
 * an order or from test code alone. Test code alone can also make catalogue searches fail or a
 * purchase go unanswered.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ShopEndpoints {
    static final String API = "api.example";
    private static final String USER = "api/user/([^/]+)/hybris/";

    private static final Map<StandInServer, ShopEndpoints> INSTANCES =
            Collections.synchronizedMap(new WeakHashMap<>());

    private final StandInServer server;
    /** Top-level products of the catalogue, in the data file's order. */
    private final List<JsonObject> catalogue = new ArrayList<>();
    /** Product ids whose purchase is paid. Empty: every purchase answers unpaid; only tests add. */
    public final Set<String> paidProducts = ConcurrentHashMap.newKeySet();
    /** How many of the next catalogue searches (a product list by query) answer 503; only tests set it. */
    public final AtomicInteger failingSearches = new AtomicInteger();
    /** While set (by tests only), a purchase gets no answer: the connection drops. */
    public volatile boolean purchaseConnectionDrops;
    /** Product ids each user holds, by user. Filled by paid orders, or by tests. */
    public final Map<String, Set<String>> holdings = new ConcurrentHashMap<>();
    /** Open orders: order id to {user, product id}. */
    private final Map<String, String[]> orders = new ConcurrentHashMap<>();
    private final AtomicInteger nextOrderId = new AtomicInteger(5000);

    private ShopEndpoints(StandInServer server) {
        this.server = server;
    }

    /** The shop state of a running stand-in, for tests. */
    public static ShopEndpoints of(StandInServer s) {
        return INSTANCES.get(s);
    }

    static void register(StandInServer s) throws IOException {
        ShopEndpoints e = new ShopEndpoints(s);
        for (JsonElement p : StandInServer.data("shop-products.json").getAsJsonObject().getAsJsonArray("products")) {
            e.catalogue.add(p.getAsJsonObject());
        }
        INSTANCES.put(s, e);
        s.route("GET", API, USER + "product/?", e::productList);
        s.route("GET", API, USER + "product/([^/]+)", e::product);
        s.route("POST", API, USER + "product/([^/]+)/buy/option/\\d+", e::buy);
        s.route("GET", API, USER + "order/([^/]+)", e::order);
    }

    /** Grants a product to a user (a paid order, or a test). */
    public void grant(String user, String productId) {
        holdings.computeIfAbsent(user, k -> ConcurrentHashMap.newKeySet()).add(productId);
    }

    /** The authenticated user when it is the path's user, else null. */
    private String pathUser(Request r) {
        String user = server.userOf(r);
        return user != null && user.equalsIgnoreCase(r.group(1)) ? user : null;
    }

    /**
     * With product_ids: those products in the given order. Otherwise the catalogue filtered by the
     * query's facets (":sort:facet:value..."), sorted by the sort parameter.
     */
    private Response productList(Request r) {
        String user = pathUser(r);
        if (user == null) {
            return StandInServer.basicChallenge();
        }
        List<JsonObject> found = new ArrayList<>();
        if (r.queryParam("product_ids") != null) {
            for (String id : r.queryParam("product_ids").split(",")) {
                JsonObject p = find(id.trim(), catalogue);
                if (p != null && !found.contains(p)) {
                    found.add(p);
                }
            }
        } else {
            if (failingSearches.getAndUpdate(n -> Math.max(n - 1, 0)) > 0) {
                return error(503, "search unavailable");
            }
            String[] query = r.queryParam("query") == null ? new String[0] : r.queryParam("query").split(":");
            for (JsonObject p : catalogue) {
                if (matches(p, query)) {
                    found.add(p);
                }
            }
            String sort = r.queryParam("sort") != null ? r.queryParam("sort") : query.length > 1 ? query[1] : "";
            found.sort(comparator(sort));
        }
        JsonArray products = new JsonArray();
        for (JsonObject p : found) {
            products.add(forUser(p, user));
        }
        JsonObject productList = new JsonObject();
        productList.addProperty("description", "");
        productList.add("products", products);
        JsonObject resultSet = new JsonObject();
        resultSet.addProperty("totalItems", found.size());
        resultSet.addProperty("itemsPerPage", found.size());
        resultSet.addProperty("currentPage", 0);
        resultSet.addProperty("totalPages", 1);
        resultSet.addProperty("offset", 0);
        JsonObject body = new JsonObject();
        body.add("productList", productList);
        body.add("resultSet", resultSet);
        return Response.json(body);
    }

    private Response product(Request r) {
        String user = pathUser(r);
        if (user == null) {
            return StandInServer.basicChallenge();
        }
        JsonObject p = findAny(r.group(2));
        if (p == null) {
            return error(404, "unknown product " + r.group(2));
        }
        JsonObject body = new JsonObject();
        body.add("product", forUser(p, user));
        return Response.json(body);
    }

    /**
     * The PIN (optionData {"pinCode":"nnnn"}) must be four digits. Unpaid: the failure URL. Paid
     * (test code only): an order in progress, the progress URL with its orderId.
     */
    private Response buy(Request r) throws IOException {
        String user = pathUser(r);
        if (user == null) {
            return StandInServer.basicChallenge();
        }
        if (purchaseConnectionDrops) {
            return Response.NO_ANSWER;
        }
        String productId = r.group(2);
        JsonObject parent = parentOf(productId);
        if (parent == null) {
            return error(404, "unknown product " + productId);
        }
        String pin = null;
        try {
            JsonElement option = new JsonParser().parse(r.queryParam("optionData") == null ? "" : r.queryParam("optionData"));
            if (option.isJsonObject() && option.getAsJsonObject().has("pinCode")) {
                pin = option.getAsJsonObject().get("pinCode").getAsString();
            }
        } catch (RuntimeException e) {
            pin = null;
        }
        if (pin == null || !pin.matches("\\d{4}")) {
            return error(400, "invalid PIN code");
        }
        if (r.queryParam("failureUrl") == null || r.queryParam("progressUrl") == null) {
            return error(400, "callback URLs needed");
        }
        if (!paidProducts.contains(productId) && !paidProducts.contains(parent.get("id").getAsString())) {
            return Response.redirect(r.queryParam("failureUrl"));
        }
        String orderId = String.valueOf(nextOrderId.incrementAndGet());
        orders.put(orderId, new String[]{user, productId});
        return Response.redirect(withOrderId(r.queryParam("progressUrl"), orderId));
    }

    /** An open order of the user completes: the user holds the product (and its parent). */
    private Response order(Request r) throws IOException {
        String user = pathUser(r);
        if (user == null) {
            return StandInServer.basicChallenge();
        }
        String orderId = r.group(2);
        String[] order = orders.get(orderId);
        if (order == null || !order[0].equals(user)) {
            return error(404, "unknown order " + orderId);
        }
        if (r.queryParam("successUrl") == null) {
            return error(400, "callback URLs needed");
        }
        JsonObject parent = parentOf(order[1]);
        grant(user, order[1]);
        grant(user, parent.get("id").getAsString());
        return Response.redirect(withOrderId(r.queryParam("successUrl"), orderId));
    }

    private static String withOrderId(String url, String orderId) throws IOException {
        return url + (url.contains("?") ? "&" : "?") + "orderId=" + URLEncoder.encode(orderId, "UTF-8");
    }

    private static boolean matches(JsonObject p, String[] query) {
        // query[0] is empty, query[1] the sort; then facet/value pairs.
        for (int i = 2; i + 1 < query.length; i += 2) {
            if (query[i].equals("category")) {
                JsonArray categories = p.has("categories") ? p.getAsJsonArray("categories") : new JsonArray();
                boolean in = false;
                for (JsonElement c : categories) {
                    in |= c.getAsString().equals(query[i + 1]);
                }
                if (!in) {
                    return false;
                }
            }
        }
        return true;
    }

    private static Comparator<JsonObject> comparator(String sort) {
        Comparator<JsonObject> c = sort.startsWith("price")
                ? Comparator.comparingDouble(p -> p.get("price").getAsDouble())
                : Comparator.comparing(p -> p.get("title").getAsString().toLowerCase());
        return sort.endsWith("-desc") ? c.reversed() : c;
    }

    private static List<JsonObject> children(JsonObject p) {
        List<JsonObject> list = new ArrayList<>();
        if (p.has("products")) {
            for (JsonElement c : p.getAsJsonArray("products")) {
                list.add(c.getAsJsonObject());
            }
        }
        return list;
    }

    private static JsonObject find(String id, List<JsonObject> products) {
        for (JsonObject p : products) {
            if (p.get("id").getAsString().equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** A top-level product or a sub-product. */
    private JsonObject findAny(String id) {
        JsonObject parent = parentOf(id);
        return parent == null || parent.get("id").getAsString().equals(id) ? parent : find(id, children(parent));
    }

    /** The top-level product that is, or holds, the product id; null for an unknown id. */
    private JsonObject parentOf(String id) {
        for (JsonObject p : catalogue) {
            if (p.get("id").getAsString().equals(id) || find(id, children(p)) != null) {
                return p;
            }
        }
        return null;
    }

    /** A copy with isUserAuthorized set for the user, and a products array on every level. */
    private JsonObject forUser(JsonObject p, String user) {
        JsonObject copy = p.deepCopy();
        Set<String> held = holdings.getOrDefault(user, Collections.emptySet());
        copy.addProperty("isUserAuthorized", held.contains(p.get("id").getAsString()));
        JsonArray products = new JsonArray();
        for (JsonObject c : children(p)) {
            products.add(forUser(c, user));
        }
        copy.add("products", products);
        return copy;
    }

    private static Response error(int status, String text) {
        JsonObject error = new JsonObject();
        error.addProperty("code", status);
        error.addProperty("text", text);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return Response.status(status, body.toString());
    }
}
