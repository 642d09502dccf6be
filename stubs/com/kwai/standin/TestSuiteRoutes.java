// Stands in for the game servers' developer whitelist that the test suite asks about
// (TestSuiteRequest.getWhiteList). Installed by GameServer.start().
package com.kwai.standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TestSuiteRoutes {

    /** app_id + "/" + config_key -> the device ids and game ids on that list. */
    public static final Map<String, Set<String>> WHITE_LISTS = new ConcurrentHashMap<>();

    /** Puts a device id or game id on an app's developer whitelist. */
    public static void addDeveloper(String appId, String id) {
        WHITE_LISTS.computeIfAbsent(appId + "/DEVELOPER_WHITE_LIST", k -> ConcurrentHashMap.newKeySet()).add(id);
    }

    public static void install(HttpServer http) {
        // GET /game/whitelist/developer?app_id=&config_key=&game_id=: status tells whether the id is listed.
        http.createContext("/game/whitelist/developer", ex -> {
            GameServer.Req r = new GameServer.Req(ex);
            String appId = r.param("app_id");
            String id = r.param("game_id");
            JsonObject o;
            if (appId == null || appId.isEmpty() || id == null || id.isEmpty()) {
                o = GameServer.fail("app_id and game_id are required");
            } else {
                Set<String> ids = WHITE_LISTS.get(appId + "/" + r.param("config_key"));
                o = new JsonObject();
                o.addProperty("result", 1);
                o.addProperty("status", ids != null && ids.contains(id));
            }
            byte[] bytes = o.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
    }
}
