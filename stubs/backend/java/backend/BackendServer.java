/*
 * Stand-in for the app's backend server, which can't be had here. A small HTTP server on this
 * machine, seeded from stubs/backend/data.json: a GET answers the data stored under its path,
 * and what the app sends is kept, by path, for the data and for tests to read. Calls with
 * rules of their own have their handlers below.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.zip.GZIPInputStream;

public class BackendServer {
    public static final int PORT = 8765;
    private static final String DATA_FILE = "stubs/backend/data.json";
    /** Files served as they are under /files/, such as sticker icons. */
    private static final String FILES = "stubs/backend/files";
    private static BackendServer sInstance;

    private final HttpServer mServer;
    /** The data, keyed by path below /api. */
    public JsonObject data;
    /** What each call was sent: "METHOD /path" to bodies. */
    public final Map<String, List<JsonElement>> received = new HashMap<>();
    /** Paths, or beginnings of paths, that answer 500, for tests of failures. */
    public final Set<String> failing = new HashSet<>();
    /** Calls with rules of their own: "METHOD /path" to what answers the call and body sent. */
    private final Map<String, BiFunction<HttpExchange, JsonElement, JsonElement>> mHandlers = new HashMap<>();

    /** Thrown by a handler to answer with an error status. */
    private static class Status extends RuntimeException {
        final int mCode;

        Status(int code) {
            mCode = code;
        }
    }

    private BackendServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        mServer.createContext("/", this::handle);
        mHandlers.put("POST /pois/corridor", (exchange, sent) -> corridorSearch(sent));
        mHandlers.put("GET /weather", (exchange, sent) -> weather(sent));
        mHandlers.put("GET /apps/platform/config", (exchange, sent) -> {
            if (!data.getAsJsonArray("clients").contains(new JsonPrimitive(
                    String.valueOf(exchange.getRequestHeaders().getFirst("X-Client-Key"))))) {
                throw new Status(400);
            }
            return data.get("appConfig");
        });
        mHandlers.put("POST /auth/login", (exchange, sent) -> {
            JsonObject user = user("username", sent.getAsJsonObject().get("username"));
            if (user == null || !user.remove("password").equals(sent.getAsJsonObject().get("password"))) {
                throw new Status(401);
            }
            return user;
        });
        mHandlers.put("POST /auth/verify", (exchange, sent) -> session(sent, false));
        mHandlers.put("POST /driveaxle/authenticate", (exchange, sent) -> session(sent, true));
        mHandlers.put("POST /driveaxle/verify", (exchange, sent) -> session(sent, true));
        mServer.start();
        reset();
    }

    /**
     * The running server, started on first use.
     */
    public static synchronized BackendServer get() {
        if (sInstance == null) {
            try {
                sInstance = new BackendServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sInstance;
    }

    /**
     * Seeds the data again from the data file and forgets what was sent.
     */
    public synchronized void reset() {
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        received.clear();
        failing.clear();
    }

    public synchronized List<JsonElement> received(String call) {
        return received.getOrDefault(call, new ArrayList<>());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().replaceFirst("^/api", "");
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
                body = in.readAllBytes();
            } catch (IOException e) {
                body = "{".getBytes(StandardCharsets.UTF_8);
            }
        }
        if (path.startsWith("/files/")) {
            byte[] file = Files.readAllBytes(Paths.get(FILES, path.substring("/files/".length())));
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(file);
            }
            return;
        }
        int status = 200;
        JsonElement answer;
        synchronized (this) {
            JsonElement sent = method.equals("GET") ? query(exchange.getRequestURI().getQuery())
                : parse(new String(body, StandardCharsets.UTF_8));
            String call = method + " " + path;
            received.computeIfAbsent(call, k -> new ArrayList<>()).add(sent == null ? JsonNull.INSTANCE : sent);
            if (failing.stream().anyMatch(path::startsWith)) {
                status = 500;
                answer = new JsonObject();
            } else if (sent == null) {
                status = 422;
                answer = new JsonObject();
            } else {
                if (mHandlers.containsKey(call)) {
                    try {
                        answer = mHandlers.get(call).apply(exchange, sent);
                    } catch (Status e) {
                        status = e.mCode;
                        answer = new JsonObject();
                    }
                } else if (method.equals("GET")) {
                    answer = data.get(path);
                    if (answer == null) {
                        status = 404;
                        answer = new JsonObject();
                    }
                } else {
                    answer = new JsonObject();
                    answer.getAsJsonObject().addProperty("id", received.get(method + " " + path).size());
                }
            }
        }
        byte[] out = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * The user whose field has the value, without the password; null when none has.
     */
    private JsonObject user(String field, JsonElement value) {
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("users").entrySet()) {
            JsonObject user = entry.getValue().getAsJsonObject();
            if (user.get(field).equals(value)) {
                return user.deepCopy();
            }
        }
        return null;
    }

    /**
     * The user of the token sent, DriveAxle's session open where asked; 401 for an unknown token.
     */
    private JsonElement session(JsonElement sent, boolean driveAxle) {
        JsonObject user = user("token", sent.getAsJsonObject().get("token"));
        if (user == null) {
            throw new Status(401);
        }
        user.remove("password");
        if (driveAxle) {
            user.addProperty("driveAxleAuthenticated", true);
        }
        return user;
    }

    /**
     * A GET's query parameters, as a JSON object of strings.
     */
    private static JsonObject query(String query) {
        JsonObject parameters = new JsonObject();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] parts = pair.split("=", 2);
            parameters.addProperty(parts[0], parts.length > 1 ? parts[1] : "");
        }
        return parameters;
    }

    /**
     * The forecast of the data's place nearest to lat and lng.
     */
    private JsonElement weather(JsonElement sent) {
        double lat = sent.getAsJsonObject().get("lat").getAsDouble(), lng = sent.getAsJsonObject().get("lng").getAsDouble();
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement element : data.getAsJsonArray("weather")) {
            JsonObject place = element.getAsJsonObject();
            double distance = distanceToSegment(lat, lng, place.get("lat").getAsDouble(), place.get("lng").getAsDouble(),
                place.get("lat").getAsDouble(), place.get("lng").getAsDouble());
            if (distance < best) {
                best = distance;
                nearest = place;
            }
        }
        return nearest;
    }

    /**
     * JsonNull for an empty body, null for one that isn't JSON.
     */
    private static JsonElement parse(String text) {
        try {
            return text.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The POIs of the chosen layers within the radius (miles) of the path's segments.
     */
    private JsonElement corridorSearch(JsonElement sent) {
        JsonObject request = sent.getAsJsonObject();
        double radius = request.get("radius").getAsDouble() * 1609.344;
        JsonArray path = request.getAsJsonArray("path");
        JsonArray found = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("pois")) {
            JsonObject poi = element.getAsJsonObject();
            if (!request.getAsJsonArray("layers").contains(poi.get("layer"))) {
                continue;
            }
            double lat = poi.get("lat").getAsDouble(), lng = poi.get("lng").getAsDouble();
            for (int i = 1; i < path.size(); i++) {
                JsonArray a = path.get(i - 1).getAsJsonArray(), b = path.get(i).getAsJsonArray();
                if (distanceToSegment(lat, lng, a.get(0).getAsDouble(), a.get(1).getAsDouble(),
                        b.get(0).getAsDouble(), b.get(1).getAsDouble()) <= radius) {
                    found.add(poi);
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Metres from the point to the segment, on a flat projection round the point.
     */
    static double distanceToSegment(double lat, double lng, double lat1, double lng1, double lat2, double lng2) {
        double k = Math.cos(Math.toRadians(lat)) * 111320, m = 110540;
        double ax = (lng1 - lng) * k, ay = (lat1 - lat) * m, bx = (lng2 - lng) * k, by = (lat2 - lat) * m;
        double dx = bx - ax, dy = by - ay;
        double t = dx == 0 && dy == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / (dx * dx + dy * dy)));
        return Math.hypot(ax + t * dx, ay + t * dy);
    }
}
