package com.meta.android.mpg.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in server part: the game's init config and its H5 links. Each app key that asks is
 * registered as a game with its own id and a plain config; a test or the example changes a game's
 * config through {@link #game(String)} (maintenance, an update, the floating ball, ...).
 */
public final class InitRoutes {
    private static final Map<String, JsonObject> GAMES = new ConcurrentHashMap<>();

    private InitRoutes() {
    }

    static void install(final BackendServer server) {
        server.route("game/v1/init/config", request -> game(appKey(request)));
        server.route("game/v1/h5/config", request -> {
            JsonObject game = game(appKey(request));
            JsonArray links = game.getAsJsonArray("h5Links");
            return links != null ? links : new JsonArray();
        });
    }

    /** The config the server answers for this app key, created on first use. */
    public static synchronized JsonObject game(String appKey) {
        JsonObject game = GAMES.get(appKey);
        if (game == null) {
            game = new JsonObject();
            game.addProperty("gameId", String.valueOf(1000 + GAMES.size() + 1));
            game.addProperty("gameName", "game-" + appKey);
            game.addProperty("online", true);
            game.addProperty("status", true);
            game.addProperty("needBindPhone", 0);
            game.addProperty("floatingBallToggle", false);
            String host = BackendServer.get().host();
            JsonObject protocol = new JsonObject();
            protocol.addProperty("gameUserProtocol", host + "page/protocol/user.html");
            protocol.addProperty("gamePrivateProtocol", host + "page/protocol/game-privacy.html");
            protocol.addProperty("sdkPrivateProtocol", host + "page/protocol/sdk-privacy.html");
            game.add("protocol", protocol);
            GAMES.put(appKey, game);
        }
        return game;
    }

    private static String appKey(BackendServer.Request request) {
        String appKey = request.header("appKey");
        if (appKey == null || appKey.isEmpty() || "null".equals(appKey)) {
            throw new BackendServer.Failure(403, "unknown app key");
        }
        return appKey;
    }
}
