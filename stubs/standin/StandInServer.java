/*
 * Stand-in for the outside servers that the app talks to (the operator's backend, its shop, the
 * HTML5 library pages, the C More content API, the Ruutu and Nelonen APIs). It is not any of those
 * servers: a small program on 127.0.0.1 that computes each answer from the request, its own data
 * files (stubs/standin/data) and its state (accounts created, recordings made, favourites set).
 * Each area registers its routes from its own *Endpoints class. The app reaches it through the
 * host setting (com.valtavo.matkatv.util.ServerHost): the original host is the first path segment.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static class Route {
        final String method;
        final String host;
        final Pattern path;
        final Handler handler;

        Route(String method, String host, String path, Handler handler) {
            this.method = method;
            this.host = host;
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    private final List<Route> routes = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    /** Accounts by e-mail: the password that logs in. */
    public final Map<String, String> accounts = new ConcurrentHashMap<>();
    /**
     * Users whose operator licence (recording, licence status) is valid. Empty: the stand-in answers
     * "not valid"; only test code adds to it.
     */
    public final Set<String> licensedUsers = ConcurrentHashMap.newKeySet();
    /** Set by AccountEndpoints.register. */
    AccountEndpoints accountEndpoints;
    /** Checks the app's client credentials (digest auth) on clientRoute routes. */
    public final Digest digest = new Digest();
    /** Logged-in sessions: usid cookie value to e-mail. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts the server on the port (0: any free port) with every area's routes. */
    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(port);
        // Each area's routes, one line each.
        AccountEndpoints.register(s);
        RuutuEndpoints.register(s);
        RecordingEndpoints.register(s);
        VodEndpoints.register(s);
        ShopEndpoints.register(s);
        CMoreEndpoints.register(s);
        LiveTvEndpoints.register(s);
        PlayerEndpoints.register(s);
        s.server.start();
        return s;
    }

    /** A data file of the stand-in, parsed as JSON. */
    public static JsonElement data(String name) throws IOException {
        String dir = System.getProperty("standin.data", "stubs/standin/data");
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(dir, name)), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** path is a regular expression for the whole path after the host, without the leading slash. */
    public void route(String method, String host, String path, Handler handler) {
        routes.add(new Route(method, host, path, handler));
    }

    /**
     * A route whose requests must carry HTTP digest auth with the app's client credentials, as the
     * app's Retrofit client (okhttp-digest) sends it; without it the answer is the digest challenge.
     */
    public void clientRoute(String method, String host, String path, Handler handler) {
        route(method, host, path, request -> digest.authorized(request) ? handler.handle(request) : digest.challenge());
    }

    /**
     * The e-mail of the user that the request authenticates as (Basic auth or usid cookie), or null.
     * The app puts the user into the URI's user info, so the Basic credentials come percent-encoded.
     */
    public String userOf(Request request) {
        String[] basic = request.basicAuth();
        if (basic != null) {
            String user = percentDecode(basic[0]).toLowerCase();
            if (percentDecode(basic[1]).equals(accounts.get(user))) {
                return user;
            }
        }
        String usid = request.cookie("usid");
        return usid == null ? null : sessions.get(usid);
    }

    /** The 401 that makes the app send its user's credentials (Basic). */
    public static Response basicChallenge() {
        return Response.status(401, "{\"error\":{\"code\":401,\"text\":\"unauthorized\"}}")
                .header("WWW-Authenticate", "Basic realm=\"matkatv\"");
    }

    /** Only %XX escapes (URI user info keeps '+' as it is). */
    static String percentDecode(String s) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == '%' && i + 2 < bytes.length) {
                out.write(Integer.parseInt(new String(bytes, i + 1, 2, StandardCharsets.US_ASCII), 16));
                i += 2;
            } else {
                out.write(bytes[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = new Request(exchange);
            response = dispatch(request);
        } catch (Exception e) {
            e.printStackTrace();
            response = Response.status(500, "{\"error\":{\"code\":500,\"text\":\"" + e + "\"}}");
        }
        if (response == Response.NO_ANSWER) {
            exchange.close();
            return;
        }
        for (Map.Entry<String, List<String>> h : response.headers.entrySet()) {
            for (String v : h.getValue()) {
                exchange.getResponseHeaders().add(h.getKey(), v);
            }
        }
        byte[] body = response.body;
        exchange.sendResponseHeaders(response.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private Response dispatch(Request request) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            if (!route.host.equals(request.host)) {
                continue;
            }
            Matcher m = route.path.matcher(request.path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (route.method.equals(request.method)) {
                request.match = m;
                return route.handler.handle(request);
            }
        }
        return pathKnown ? Response.status(405, "") : Response.status(404, "");
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
    }
}
