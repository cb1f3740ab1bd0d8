package com.meta.android.mpg.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in server part: the SDK's event collection (single events and cached batches, kept once
 * per kind_event_id however often they are resent), its device info upload and its log collector.
 * Each keeps what it received, in order.
 */
public final class AnalyticsRoutes {
    private static final Map<String, JsonObject> EVENTS = Collections.synchronizedMap(new LinkedHashMap<String, JsonObject>());
    private static final Map<String, Integer> DELIVERIES = new ConcurrentHashMap<>();
    private static final List<JsonObject> DEVICES = Collections.synchronizedList(new ArrayList<JsonObject>());
    private static final List<JsonObject> LOGS = Collections.synchronizedList(new ArrayList<JsonObject>());

    private AnalyticsRoutes() {
    }

    static void install(BackendServer server) {
        server.route("event/v1/report", request -> {
            if (request.header("X-MCS-AppKey") == null) {
                throw new BackendServer.Failure(403, "no app key");
            }
            JsonElement log = request.json().get("log");
            if (log == null || !(log.isJsonObject() || log.isJsonArray())) {
                throw new BackendServer.Failure(400, "no log");
            }
            JsonArray batch = log.isJsonArray() ? log.getAsJsonArray() : new JsonArray();
            if (log.isJsonObject()) {
                batch.add(log);
            }
            int added = 0;
            for (JsonElement element : batch) {
                JsonObject event = element.getAsJsonObject();
                JsonElement id = event.get("kind_event_id");
                if (id == null) {
                    continue;
                }
                DELIVERIES.merge(id.getAsString(), 1, Integer::sum);
                if (EVENTS.putIfAbsent(id.getAsString(), event) == null) {
                    added++;
                }
            }
            return added;
        });
        server.route("user/v1/device/upload", request -> {
            JsonObject device = request.json().deepCopy();
            if (!device.has("onlyid")) {
                throw new BackendServer.Failure(400, "no device id");
            }
            // The session headers that came with it, as the server would tie the device to them.
            device.addProperty("header_uuid", request.header("uuid"));
            DEVICES.add(device);
            return null;
        });
        server.route("log/v1/collect", request -> {
            String error = request.param("error");
            if (error == null) {
                throw new BackendServer.Failure(400, "no log content");
            }
            LOGS.add(request.json().deepCopy());
            return LOGS.size();
        });
    }

    /** The events received of this kind, each once, in arrival order. */
    public static List<JsonObject> events(String kind) {
        List<JsonObject> list = new ArrayList<>();
        synchronized (EVENTS) {
            for (JsonObject event : EVENTS.values()) {
                if (kind.equals(event.get("kind").getAsString())) {
                    list.add(event);
                }
            }
        }
        return list;
    }

    /** How many times the event with this kind_event_id was sent. */
    public static int deliveries(JsonObject event) {
        Integer count = DELIVERIES.get(event.get("kind_event_id").getAsString());
        return count == null ? 0 : count;
    }

    public static List<JsonObject> devices() {
        synchronized (DEVICES) {
            return new ArrayList<>(DEVICES);
        }
    }

    public static List<JsonObject> logs() {
        synchronized (LOGS) {
            return new ArrayList<>(LOGS);
        }
    }
}
