/* Part of the stand-in server (see StandInServer): one answer. */
package standin;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Response {
    private static final Gson GSON = new Gson();

    public final int status;
    public final byte[] body;
    public final Map<String, List<String>> headers = new LinkedHashMap<>();

    /** No answer at all: the server closes the connection, as when the network drops. */
    public static final Response NO_ANSWER = new Response(0, new byte[0], null);

    public Response(int status, byte[] body, String contentType) {
        this.status = status;
        this.body = body;
        if (contentType != null) {
            header("Content-Type", contentType);
        }
    }

    /** 200 with the object (maps, lists, Gson trees or plain objects) as JSON. */
    public static Response json(Object o) {
        return status(200, o instanceof String ? (String) o : GSON.toJson(o));
    }

    public static Response status(int status, String json) {
        return new Response(status, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    public static Response html(String html) {
        return new Response(200, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    public static Response redirect(String location) {
        return new Response(302, new byte[0], null).header("Location", location);
    }

    public Response header(String name, String value) {
        headers.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        return this;
    }
}
