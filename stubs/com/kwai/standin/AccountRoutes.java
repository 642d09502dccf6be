// Stands in for the game servers' account-centre endpoints: server time, SMS codes and code login
// on the black-tag (passport) host, phone/platform bindings kept per game account, the bind-gift
// config. Installed by GameServer.start().
package com.kwai.standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AccountRoutes {

    public static void install(HttpServer http) {
        // GET /game/server_time?app_id=: the server's clock, as text and as a millisecond timestamp.
        route(http, "/game/server_time", r -> {
            if (isEmpty(r.param("app_id"))) {
                return GameServer.fail("app_id is required");
            }
            long now = System.currentTimeMillis();
            JsonObject o = ok();
            o.addProperty("format_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)));
            o.addProperty("timestamp", now);
            return o;
        });
    }

    // ---- plumbing ----

    private interface Route {
        JsonObject answer(GameServer.Req r) throws Exception;
    }

    private static void route(HttpServer http, String path, Route route) {
        http.createContext(path, ex -> {
            try {
                send(ex, 200, route.answer(new GameServer.Req(ex)));
            } catch (Exception e) {
                send(ex, 500, GameServer.fail(String.valueOf(e)));
            }
        });
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        return o;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
