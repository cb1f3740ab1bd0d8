package com.meta.android.mpg.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the SDK's backend server (a sign-in, billing and game service that can't be had
 * here). A small HTTP server on 127.0.0.1 that answers the paths the SDK builds with
 * ApiPathBuilder, in the envelope {code, message, data}. Every answer is computed from the request
 * and the state the server keeps in memory; each area's paths are registered by its Routes class.
 * Starting it points the SDK's server setting (the system property mpg.server) at it.
 */
public final class BackendServer {

    /** Answers one path: returns the envelope's data, or throws {@link Failure} for an error code. */
    public interface Route {
        Object handle(Request request);
    }

    /** An error answer: its code and message go into the envelope. */
    public static final class Failure extends RuntimeException {
        public final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request as received: headers (lower-case names), query, and the body as sent. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new HashMap<>();
        public final Map<String, String> query;
        public final String body;
        private JsonObject json;
        private Map<String, String> form;

        Request(String method, String path, Map<String, String> query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        /** The body as a JSON object; the SDK sends JSON without a Content-Type, so none is needed. */
        public JsonObject json() {
            if (json == null) {
                JsonElement element = null;
                try {
                    element = body.isEmpty() ? null : JsonParser.parseString(body);
                } catch (RuntimeException ignored) {
                    // a form body
                }
                json = element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            }
            return json;
        }

        /** A parameter from the JSON body, the form body or the query, in that order. */
        public String param(String name) {
            JsonElement value = json().get(name);
            if (value != null && !value.isJsonNull()) {
                return value.isJsonPrimitive() ? value.getAsString() : value.toString();
            }
            if (form == null) {
                form = parseQuery(json().size() == 0 ? body : "");
            }
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }
    }

    private static BackendServer instance;

    private final Gson gson = new Gson();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, HttpHandler> raw = new ConcurrentHashMap<>();
    /** Every request received, in order. */
    public final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());
    private HttpServer http;
    private int port;

    private BackendServer() {
        InitRoutes.install(this);
        WebRoutes.install(this);
        DownloadRoutes.install(this);
        AnalyticsRoutes.install(this);
        RealNameRoutes.install(this);
        PayRoutes.install(this);
        AccountRoutes.install(this);
        AssistantRoutes.install(this);
    }

    /** The one server of this process, started on first use; points mpg.server at it. */
    public static synchronized BackendServer get() {
        if (instance == null) {
            instance = new BackendServer();
            instance.start();
        }
        return instance;
    }

    /** The base URL, ending in "/" as ApiPathBuilder needs. */
    public String host() {
        return "http://127.0.0.1:" + port + "/";
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Serves every path under the prefix with the handler as it is (files, pages). */
    public void raw(String prefix, HttpHandler handler) {
        raw.put(prefix, handler);
    }

    /** Starts listening, again on the same port after {@link #stop()}. */
    public synchronized void start() {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        port = http.getAddress().getPort();
        System.setProperty("mpg.server", host());
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        for (Map.Entry<String, HttpHandler> entry : raw.entrySet()) {
            if (path.startsWith(entry.getKey())) {
                entry.getValue().handle(exchange);
                return;
            }
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Request request = new Request(exchange.getRequestMethod(), path, parseQuery(exchange.getRequestURI().getRawQuery()), body);
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            request.headers.put(header.getKey().toLowerCase(Locale.ROOT), header.getValue().get(0));
        }
        received.add(request);
        Route route = routes.get(path);
        Map<String, Object> envelope = new LinkedHashMap<>();
        if (route == null) {
            send(exchange, 404, "text/plain", "no such path: " + path);
            return;
        }
        try {
            Object data = route.handle(request);
            envelope.put("code", 200);
            envelope.put("message", "ok");
            envelope.put("data", data);
        } catch (Failure failure) {
            envelope.put("code", failure.code);
            envelope.put("message", failure.getMessage());
            envelope.put("data", null);
        }
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(envelope));
    }

    /** Writes a whole answer. */
    public static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
