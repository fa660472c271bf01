/*
 * Part of the stand-in server (see StandInServer): the account side of the operator's backend
 * (https://api.example/api/...): log in and out, licence status, create an account, change it,
 * ask for a password reset. Known accounts come from data/core-accounts.json; accounts created
 * here log in afterwards. The licence is never valid unless a test adds the user to
 * StandInServer.licensedUsers.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccountEndpoints {
    static final String API = "api.example";
    private static final String USER = "api/user/([^/]+)/";

    private final StandInServer server;
    /** E-mail addresses a password-reset message was sent to, in order. */
    public final List<String> resetRequests = new CopyOnWriteArrayList<>();

    private AccountEndpoints(StandInServer server) {
        this.server = server;
    }

    /** The endpoints object of the server, for tests. */
    public static AccountEndpoints of(StandInServer server) {
        return server.accountEndpoints;
    }

    static void register(StandInServer s) throws IOException {
        for (JsonElement a : StandInServer.data("core-accounts.json").getAsJsonObject().getAsJsonArray("accounts")) {
            JsonObject account = a.getAsJsonObject();
            s.accounts.put(account.get("email").getAsString(), account.get("password").getAsString());
        }
        AccountEndpoints e = new AccountEndpoints(s);
        s.accountEndpoints = e;
        s.route("POST", API, "api/user/login", e::login);
        s.route("POST", API, USER + "logout", e::logout);
        s.route("GET", API, USER + "license/status", e::licenseStatus);
        s.route("POST", API, "api/user/create", e::create);
        s.route("POST", API, USER + "update", e::update);
        s.route("GET", API, USER + "password/reset", e::passwordReset);
    }

    private Response login(Request r) {
        String email = r.formField("email") == null ? "" : r.formField("email").toLowerCase();
        String password = r.formField("password");
        if (password == null || !password.equals(server.accounts.get(email))) {
            return Response.status(401, "{\"error\":{\"code\":101,\"text\":\"wrong e-mail or password\"}}");
        }
        String usid = UUID.randomUUID().toString();
        server.sessions.put(usid, email);
        JsonObject user = new JsonObject();
        user.addProperty("email", email);
        JsonObject body = new JsonObject();
        body.add("user", user);
        return Response.json(body).header("Set-Cookie", "usid=" + usid + "; Path=/");
    }

    /** The authenticated user when it is the path's user, else null. */
    private String pathUser(Request r) {
        String user = server.userOf(r);
        return user != null && user.equals(r.group(1).toLowerCase()) ? user : null;
    }

    private Response logout(Request r) {
        String user = pathUser(r);
        if (user == null) {
            return StandInServer.basicChallenge();
        }
        String usid = r.cookie("usid");
        if (usid != null) {
            server.sessions.remove(usid);
        }
        return Response.json("{}");
    }

    private Response licenseStatus(Request r) {
        String user = pathUser(r);
        if (user == null) {
            return StandInServer.basicChallenge();
        }
        JsonObject license = new JsonObject();
        license.addProperty("status", server.licensedUsers.contains(user) ? "valid" : "not_valid");
        JsonObject body = new JsonObject();
        body.add("license", license);
        return Response.json(body);
    }

    private Response create(Request r) {
        String email = r.formField("email") == null ? "" : r.formField("email").toLowerCase();
        String password = r.formField("password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password == null || password.isEmpty()) {
            return Response.status(400, "{\"error\":{\"code\":400,\"text\":\"e-mail and password needed\"}}");
        }
        if (server.accounts.putIfAbsent(email, password) != null) {
            return Response.status(409, "{\"error\":{\"code\":409,\"text\":\"account exists\"}}");
        }
        return Response.json("{}");
    }

    /** A new password, and a new e-mail when one is given; the old password stops working. */
    private Response update(Request r) {
        String user = pathUser(r);
        if (user == null) {
            return StandInServer.basicChallenge();
        }
        String password = r.formField("password");
        if (password == null || password.isEmpty()) {
            return Response.status(400, "{\"error\":{\"code\":400,\"text\":\"password needed\"}}");
        }
        String email = r.formField("email") == null || r.formField("email").isEmpty() ? user : r.formField("email").toLowerCase();
        if (!email.equals(user)) {
            if (server.accounts.putIfAbsent(email, password) != null) {
                return Response.status(409, "{\"error\":{\"code\":409,\"text\":\"account exists\"}}");
            }
            server.accounts.remove(user);
            server.sessions.replaceAll((usid, owner) -> owner.equals(user) ? email : owner);
        } else {
            server.accounts.put(user, password);
        }
        return Response.json("{}");
    }

    private Response passwordReset(Request r) {
        String email = r.group(1).toLowerCase();
        if (!server.accounts.containsKey(email)) {
            return Response.status(404, "{\"error\":{\"code\":404,\"text\":\"no such account\"}}");
        }
        resetRequests.add(email);
        return Response.json("{}");
    }
}
