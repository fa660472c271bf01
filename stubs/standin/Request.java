/* Part of the stand-in server (see StandInServer): one parsed request. */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class Request {
    public final String method;
    /** The original host, taken from the first path segment. */
    public final String host;
    /** The path after the host, without the leading slash. */
    public final String path;
    public final Map<String, List<String>> query;
    /** Form fields of an application/x-www-form-urlencoded body. */
    public final Map<String, List<String>> form;
    public final String body;
    public final HttpExchange exchange;
    /** The route's match, for its groups. */
    public Matcher match;

    Request(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        method = exchange.getRequestMethod();
        String raw = exchange.getRequestURI().getRawPath().substring(1);
        int slash = raw.indexOf('/');
        // The host comes from the first path segment rather than from the Host header a real
        // request carries: a raw path of /api.example/api/ruutu/session gives host api.example and
        // path api/ruutu/session.
        host = slash < 0 ? raw : raw.substring(0, slash);
        path = slash < 0 ? "" : decode(raw.substring(slash + 1));
        query = parse(exchange.getRequestURI().getRawQuery());
        body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        form = type != null && type.startsWith("application/x-www-form-urlencoded")
                ? parse(body) : new LinkedHashMap<>();
    }

    public String group(int i) {
        return match.group(i);
    }

    /** The first value of a query parameter, or null. */
    public String queryParam(String name) {
        List<String> v = query.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    /** The first value of a form field, or null. */
    public String formField(String name) {
        List<String> v = form.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public String cookie(String name) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return null;
        }
        for (String header : headers) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    /** User name and password of a Basic Authorization header, or null. */
    public String[] basicAuth() {
        String auth = header("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            return null;
        }
        String decoded = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = decoded.indexOf(':');
        return colon < 0 ? null : new String[]{decoded.substring(0, colon), decoded.substring(colon + 1)};
    }

    private static Map<String, List<String>> parse(String raw) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.computeIfAbsent(decode(kv[0]), k -> new ArrayList<>()).add(kv.length > 1 ? decode(kv[1]) : "");
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
