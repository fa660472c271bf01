/*
 * Part of the stand-in server (see StandInServer): HTTP digest auth (RFC 2617, MD5, qop=auth) for
 * the app's client credentials, which the operator's backend asks of the app's Retrofit client.
 * The known clients come from data/core-accounts.json.
 */
package standin;

import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each nonce that challenge() hands out is kept in a set, and authorized() accepts only a nonce
 * from that set. authorized() reads the Authorization parameters with a regex, quoted or bare, and
 * looks up the client's password loaded in the constructor. It also requires the uri parameter to
 * equal the request's raw path and query. It then recomputes the MD5 response, in the qop form
 * when qop is sent and the plain form otherwise, and compares it and the realm.
 */
public class Digest {
    static final String REALM = "api.example";
    private static final Pattern PARAM = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))");

    private final Map<String, String> clients = new ConcurrentHashMap<>();
    private final Set<String> nonces = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    Digest() {
        try {
            for (JsonElement c : StandInServer.data("core-accounts.json").getAsJsonObject().getAsJsonArray("clients")) {
                clients.put(c.getAsJsonObject().get("name").getAsString(), c.getAsJsonObject().get("password").getAsString());
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("No client list", e);
        }
    }

    /** A 401 with a new nonce. */
    Response challenge() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String nonce = hex(bytes);
        nonces.add(nonce);
        return Response.status(401, "{\"error\":{\"code\":401,\"text\":\"client not authorized\"}}")
                .header("WWW-Authenticate", "Digest realm=\"" + REALM + "\", qop=\"auth\", nonce=\"" + nonce
                        + "\", opaque=\"" + hex(REALM.getBytes(StandardCharsets.UTF_8)) + "\", algorithm=MD5");
    }

    /** Whether the request's Authorization answers one of our nonces with a known client's password. */
    boolean authorized(Request request) {
        String auth = request.header("Authorization");
        if (auth == null || !auth.startsWith("Digest ")) {
            return false;
        }
        Map<String, String> p = new LinkedHashMap<>();
        Matcher m = PARAM.matcher(auth.substring(7));
        while (m.find()) {
            p.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        }
        String password = clients.get(p.get("username"));
        String nonce = p.get("nonce");
        String uri = p.get("uri");
        if (password == null || nonce == null || uri == null || !nonces.contains(nonce)
                || !uri.equals(request.exchange.getRequestURI().getRawPath()
                        + (request.exchange.getRequestURI().getRawQuery() == null ? "" : "?" + request.exchange.getRequestURI().getRawQuery()))) {
            return false;
        }
        String ha1 = md5(p.get("username") + ":" + p.get("realm") + ":" + password);
        String ha2 = md5(request.method + ":" + uri);
        String expected = p.get("qop") == null
                ? md5(ha1 + ":" + nonce + ":" + ha2)
                : md5(ha1 + ":" + nonce + ":" + p.get("nc") + ":" + p.get("cnonce") + ":" + p.get("qop") + ":" + ha2);
        return REALM.equals(p.get("realm")) && expected.equals(p.get("response"));
    }

    private static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
