/*
 * Stand-in for the app's backend server, which can't be had here. A small HTTP server on this
 * machine, seeded from stubs/backend/data.json: a GET answers the data stored under its path,
 * and what the app sends is kept, by path, for the data and for tests to read. Calls with
 * rules of their own have their handlers below.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
    /** Paths that answer 500, for tests of failures. */
    public final Set<String> failing = new HashSet<>();

    private BackendServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        mServer.createContext("/", this::handle);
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
            if (failing.contains(path)) {
                status = 500;
                answer = new JsonObject();
            } else {
                JsonElement sent = parse(new String(body, StandardCharsets.UTF_8));
                received.computeIfAbsent(method + " " + path, k -> new ArrayList<>()).add(sent);
                if (method.equals("GET")) {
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

    private static JsonElement parse(String text) {
        try {
            return text.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return JsonNull.INSTANCE;
        }
    }
}
