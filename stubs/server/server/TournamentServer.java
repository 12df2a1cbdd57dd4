/*
 * Serves HTTP requests against a shared in-memory JSON tree: start() seeds the tree, and
 * dispatch() routes each request. Requests to /oauth/token mint random access and refresh tokens
 * mapped to a user id. Any /v1/user or /v1/users/ request without a known access token gets 401,
 * and /v1/user is rewritten to that user's own path. After the generic lookup, POST and PATCH
 * branch into match logic: joining creates a match with the caller seated, posting to a match's
 * players seats the caller, and patching a player scores it and ranks every player once the match
 * is full and all seats have finished. dispatch and stored are synchronized, so reads through
 * stored never interleave with a request being handled.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stands in for the tournament server (test code): a mockwebserver on 127.0.0.1 over an in-memory
 * JSON store seeded from stubs/server/data/store.json, keyed by path. A path resolves through its
 * longest stored key, then object keys and array element ids. GET returns what is stored (arrays
 * take category, starting_after and limit), POST adds with a new id, PATCH merges, DELETE removes.
 * Every /art/ address answers with one placeholder image, stubs/server/data/art.png.
 * Seeded sign-in: username "demo", password "demo1234" (user id "1").
 */
public class TournamentServer extends Dispatcher {
    private static final Pattern SEATS = Pattern.compile("(/v1/users/[^/]+/matches/[^/]+)/players(/[^/]+)?");

    private static final Logger QUIET = Logger.getLogger(MockWebServer.class.getName());
    private final MockWebServer server = new MockWebServer();
    private final Map<String, JsonElement> store = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private JsonArray credentials;
    private byte[] art;
    private int nextId = 1000;

    public static TournamentServer start() {
        QUIET.setLevel(Level.WARNING);
        TournamentServer s = new TournamentServer();
        try {
            s.server.setDispatcher(s);
            s.server.start(InetAddress.getByName("127.0.0.1"), 0);
            s.art = Files.readAllBytes(Paths.get("stubs/server/data/art.png"));
            // The seed's art addresses name this server as ${server}.
            String text = new String(Files.readAllBytes(Paths.get("stubs/server/data/store.json")), StandardCharsets.UTF_8);
            JsonObject seed = JsonParser.parseString(text.replace("${server}", s.url())).getAsJsonObject();
            s.credentials = seed.getAsJsonArray("credentials");
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("store").entrySet()) {
                s.store.put(e.getKey(), e.getValue());
            }
            // The flat tournament collection shares the objects listed per category.
            JsonArray all = new JsonArray();
            for (JsonElement c : s.store.get("/v1/tournament_categories").getAsJsonArray()) {
                all.addAll(c.getAsJsonObject().getAsJsonArray("tournaments"));
            }
            s.store.put("/v1/tournaments", all);
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** What is stored at a path, for a test to read what the SDK sent. */
    public synchronized JsonElement stored(String path) {
        return find(path);
    }

    public void shutdown() {
        try {
            server.shutdown();
        } catch (IOException ignored) {
        }
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest req) {
        HttpUrl url = req.getRequestUrl();
        String path = url.encodedPath();
        JsonObject body = parse(req.getBody().readUtf8());
        if (path.equals("/oauth/token")) {
            return token(body);
        } else if (path.startsWith("/art/")) {
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(art));
        }
        String uid = null;
        if (path.equals("/v1/user") || path.startsWith("/v1/users/")) {
            String auth = req.getHeader("Authorization");
            uid = auth == null ? null : accessTokens.get(auth.substring(auth.indexOf(' ') + 1));
            if (uid == null) {
                return error(401, "UNAUTHORIZED");
            }
            path = path.equals("/v1/user") ? "/v1/users/" + uid : path;
        }
        JsonElement e = find(path);
        Matcher seats = SEATS.matcher(path);
        JsonElement match = seats.matches() ? find(seats.group(1)) : null;
        if (e == null && !req.getMethod().equals("POST")) {
            return error(404, "NOT_FOUND");
        }
        switch (req.getMethod()) {
            case "GET":
                return json(200, e.isJsonArray() ? page(e.getAsJsonArray(), url) : e);
            case "POST":
                if (body == null) {
                    return error(400, "BAD_REQUEST");
                } else if (path.matches("/v1/users/[^/]+/matches")) {
                    return join(path, uid, body);
                } else if (match != null && seats.group(2) == null) {
                    return json(200, seat(match.getAsJsonObject(), uid));
                } else if (path.endsWith("/ticketz_claims")) {
                    MockResponse refused = claim(uid, body);
                    if (refused != null) {
                        return refused;
                    }
                } else if (path.endsWith("/support_tickets")) {
                    body.addProperty("status", "open");
                }
                return add(path, body);
            case "PATCH":
                if (body == null || !e.isJsonObject()) {
                    return error(400, "BAD_REQUEST");
                } else if (match != null) {
                    return json(200, score(match.getAsJsonObject(), e.getAsJsonObject(), body));
                }
                for (Map.Entry<String, JsonElement> m : body.entrySet()) {
                    e.getAsJsonObject().add(m.getKey(), m.getValue());
                }
                return json(200, e);
            case "DELETE":
                JsonElement parent = find(path.substring(0, path.lastIndexOf('/')));
                if (store.remove(path) == null && parent.isJsonArray()) {
                    parent.getAsJsonArray().remove(e);
                } else if (parent != null && parent.isJsonObject()) {
                    parent.getAsJsonObject().remove(path.substring(path.lastIndexOf('/') + 1));
                }
                return new MockResponse().setResponseCode(204);
            default:
                return error(405, "METHOD_NOT_ALLOWED");
        }
    }

    /** Password or refresh-token grant; issues new random tokens. */
    private MockResponse token(JsonObject req) {
        String type = str(req, "grant_type"), uid = null;
        for (JsonElement c : credentials) {
            if ("password".equals(type) && str(c, "username").equals(str(req, "username"))
                    && str(c, "password").equals(str(req, "password"))) {
                uid = str(c, "user_id");
            }
        }
        if ("refresh_token".equals(type)) {
            uid = refreshTokens.get(str(req, "refresh_token"));
        }
        if (uid == null) {
            return error(400, "INVALID_GRANT");
        }
        JsonObject grant = new JsonObject();
        grant.addProperty("access_token", UUID.randomUUID().toString());
        grant.addProperty("refresh_token", UUID.randomUUID().toString());
        grant.addProperty("token_type", "Bearer");
        accessTokens.put(str(grant, "access_token"), uid);
        refreshTokens.put(str(grant, "refresh_token"), uid);
        return json(200, grant);
    }

    /** Joining a tournament: a new match of it with the user seated. */
    private MockResponse join(String path, String uid, JsonObject req) {
        JsonElement t = child(store.get("/v1/tournaments"), str(req, "tournament"));
        if (t == null) {
            return error(404, "NOT_FOUND");
        }
        JsonObject m = new JsonObject();
        m.addProperty("name", str(t, "name"));
        m.addProperty("tournament_id", str(t, "id"));
        m.addProperty("is_rematch", "true".equals(str(req, "is_rematch")));
        m.addProperty("live_event", t.getAsJsonObject().has("live_event"));
        m.addProperty("created_at", now());
        m.add("players", new JsonArray());
        return add(path, seat(m, uid));
    }

    /** Seats the user (their existing seat or a new one) as STARTED: the match is theirs to play. */
    private JsonObject seat(JsonObject m, String uid) {
        JsonObject user = find("/v1/users/" + uid).getAsJsonObject(), p = null;
        for (JsonElement x : m.getAsJsonArray("players")) {
            p = uid.equals(str(x, "user_id")) ? x.getAsJsonObject() : p;
        }
        if (p == null) {
            p = new JsonObject();
            p.addProperty("id", String.valueOf(nextId++));
            p.addProperty("user_id", uid);
            p.add("name", user.get("username"));
            p.add("avatar_url", user.get("avatar_url"));
            p.add("flag_url", user.get("flag_url"));
            p.addProperty("score", 0);
            m.getAsJsonArray("players").add(p);
        }
        p.addProperty("state", "STARTED");
        m.addProperty("category", "YOUR_TURN");
        m.add("rules", tournament(m).get("rules"));
        return m;
    }

    /** Finishes or aborts a player; once every seat has finished the match completes with positions. */
    private JsonObject score(JsonObject m, JsonObject p, JsonObject req) {
        if ("ABORTED".equals(str(req, "state"))) {
            p.addProperty("state", "ABORTED");
            m.addProperty("category", "CANCELED");
            return m;
        }
        if (req.has("score")) {
            p.add("score", req.get("score"));
        }
        p.addProperty("state", "FINISHED");
        JsonArray players = m.getAsJsonArray("players");
        boolean done = players.size() >= tournament(m).get("max_players").getAsInt();
        for (JsonElement x : players) {
            done &= "FINISHED".equals(str(x, "state"));
        }
        m.addProperty("category", done ? "COMPLETED" : "PENDING");
        if (done) {
            m.addProperty("finished_at", now());
            for (JsonElement x : players) {
                int above = 0, same = 0;
                for (JsonElement y : players) {
                    int c = Double.compare(score(y), score(x));
                    above += c > 0 ? 1 : 0;
                    same += c == 0 ? 1 : 0;
                }
                x.getAsJsonObject().addProperty("position", above + 1);
                x.getAsJsonObject().addProperty("tie", same > 1);
            }
        }
        return m;
    }

    /** A ticketz claim costs the prize's ticketz; the refusal, or null once the balance paid it. */
    private MockResponse claim(String uid, JsonObject req) {
        JsonElement prize = child(store.get("/v1/ticketz_prizes"), str(req, "prize_id"));
        JsonObject info = find("/v1/users/" + uid).getAsJsonObject().getAsJsonObject("ticketz_info");
        if (prize == null) {
            return error(404, "NOT_FOUND");
        }
        long balance = info.get("balance").getAsLong(), cost = prize.getAsJsonObject().get("ticketz_cost").getAsLong();
        if (cost > balance) {
            return error(422, "INSUFFICIENT_TICKETZ");
        }
        info.addProperty("balance", balance - cost);
        return null;
    }

    private MockResponse add(String path, JsonObject item) {
        JsonElement collection = find(path);
        if (collection == null) {
            store.put(path, collection = new JsonArray());
        }
        if (!collection.isJsonArray()) {
            return error(405, "METHOD_NOT_ALLOWED");
        }
        item.addProperty("id", String.valueOf(nextId++));
        collection.getAsJsonArray().add(item);
        return json(200, item);
    }

    private JsonObject tournament(JsonObject m) {
        return child(store.get("/v1/tournaments"), str(m, "tournament_id")).getAsJsonObject();
    }

    private JsonElement find(String path) {
        String key = path;
        while (!store.containsKey(key)) {
            if (key.lastIndexOf('/') <= 0) {
                return null;
            }
            key = key.substring(0, key.lastIndexOf('/'));
        }
        JsonElement e = store.get(key);
        for (String seg : path.substring(key.length()).split("/")) {
            e = e == null || seg.isEmpty() ? e : child(e, seg);
        }
        return e;
    }

    private static JsonElement child(JsonElement e, String seg) {
        if (e.isJsonObject()) {
            return e.getAsJsonObject().get(seg);
        }
        for (JsonElement x : e.isJsonArray() ? e.getAsJsonArray() : new JsonArray()) {
            if (seg.equals(str(x, "id"))) {
                return x;
            }
        }
        return null;
    }

    /** The items of the category, after the starting_after id when it is found, at most limit. */
    private static JsonArray page(JsonArray all, HttpUrl url) {
        String category = url.queryParameter("category"), after = url.queryParameter("starting_after");
        JsonArray out = new JsonArray();
        for (JsonElement x : all) {
            if (after != null && after.equals(str(x, "id"))) {
                out = new JsonArray();
            } else if (category == null || category.equalsIgnoreCase(str(x, "category"))) {
                out.add(x);
            }
        }
        String limit = url.queryParameter("limit");
        while (limit != null && out.size() > Integer.parseInt(limit)) {
            out.remove(out.size() - 1);
        }
        return out;
    }

    private static double score(JsonElement player) {
        return player.getAsJsonObject().get("score").getAsDouble();
    }

    private static String str(JsonElement e, String key) {
        JsonElement v = e != null && e.isJsonObject() ? e.getAsJsonObject().get(key) : null;
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    private static JsonObject parse(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static MockResponse json(int code, Object body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private static MockResponse error(int code, String name) {
        return json(code, "{\"name\":\"" + name + "\"}");
    }
}
