package com.meta.android.mpg.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in server part: the files the SDK downloads (a game's update APK, archives). Files are kept
 * in memory by name under download/v1/file/. A GET gets the whole file with its Content-Length
 * (200), or with "Range: bytes=S-E" (E inclusive; "bytes=S-" runs to the end) just those bytes
 * (206). An update published for a game is offered in that game's init config as gameUpdate.
 */
public final class DownloadRoutes {
    static final String PREFIX = "download/v1/file/";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    private DownloadRoutes() {
    }

    static void install(BackendServer server) {
        server.raw(PREFIX, exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1 + PREFIX.length());
            byte[] data = FILES.get(name);
            if (data == null) {
                BackendServer.send(exchange, 404, "text/plain", "no such file: " + name);
            } else {
                send(exchange, data);
            }
        });
    }

    /** Serves these bytes under the name from now on; returns their URL. */
    public static String put(String name, byte[] data) {
        FILES.put(name, data);
        return BackendServer.get().host() + PREFIX + name;
    }

    /**
     * Serves the APK of a new game version and offers it in the game's init config; mode is the
     * config's regenerationMode ("mandatoryUpdate", "notUpdate" or another, optional, mode).
     * Returns the APK's URL.
     */
    public static String publishUpdate(String appKey, String versionName, long versionCode, String mode, byte[] apk) {
        String url = put(appKey + "_" + versionCode + ".apk", apk);
        JsonObject update = new JsonObject();
        update.addProperty("updateUrl", url);
        update.addProperty("gameVersionName", versionName);
        update.addProperty("gameVersionCode", versionCode);
        update.addProperty("fileSize", apk.length);
        update.addProperty("regenerationMode", mode);
        update.addProperty("updateIntro", "版本 " + versionName);
        update.addProperty("updateTime", System.currentTimeMillis());
        InitRoutes.game(appKey).add("gameUpdate", update);
        return url;
    }

    /** Answers the whole of data, or the byte range the request's Range header asks for. */
    public static void send(HttpExchange exchange, byte[] data) throws IOException {
        int start = 0;
        int end = data.length - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null) {
            Matcher m = RANGE.matcher(range.trim());
            if (!m.matches() || Long.parseLong(m.group(1)) >= data.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                BackendServer.send(exchange, 416, "text/plain", "bad range: " + range);
                return;
            }
            start = Integer.parseInt(m.group(1));
            if (!m.group(2).isEmpty()) {
                end = (int) Math.min(Long.parseLong(m.group(2)), data.length - 1);
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        }
        int length = end + 1 - start;
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.sendResponseHeaders(status, length > 0 ? length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data, start, length);
        } catch (IOException e) {
            // the client stopped reading (a download reads only the segment it needs)
        }
    }
}
