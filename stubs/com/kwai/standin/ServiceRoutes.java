// Stands in for the game servers' sensitive-word check and the game gateway (zone and server list).
// Installed by GameServer.start().
package com.kwai.standin;

import static com.kwai.standin.GameServer.isEmpty;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceRoutes {

    /** Word lists by check type; a check without types uses them all. */
    public static final Map<String, List<String>> WORDS = new ConcurrentHashMap<>();

    /** The gateway's zones: zone id -> name (from the data file, WebRoutes.load). */
    public static final Map<Long, String> ZONES = new LinkedHashMap<>();
    /** Number of servers per zone, numbered 1..n in opening order; a server id is zoneId * 1000 + n. */
    public static final Map<Long, Integer> SERVER_COUNT = new LinkedHashMap<>();
    /** Zones under maintenance, with the notice shown to players. */
    public static final Map<Long, String> MAINTAIN = new ConcurrentHashMap<>();

    /** device id -> zone it was put in (each new device goes to the zone holding the fewest). */
    private static final Map<String, Long> DEVICE_ZONE = new ConcurrentHashMap<>();

    static {
        WORDS.put("chat", new ArrayList<>(Arrays.asList("cheat", "外挂")));
        WORDS.put("name", new ArrayList<>(Arrays.asList("admin", "gm")));
    }

    public static void install(HttpServer http) {
        // POST /game/sensitive/check {app_id, text, types: JSON array}: the words found and the masked text.
        http.createContext("/game/sensitive/check", ex -> handle(ex, r -> {
            String text = r.param("text");
            if (isEmpty(r.param("app_id")) || text == null) {
                return answer(1, "app_id and text are required");
            }
            List<String> words = new ArrayList<>();
            JsonArray types = isEmpty(r.param("types")) ? new JsonArray() : JsonParser.parseString(r.param("types")).getAsJsonArray();
            if (types.size() == 0) {
                WORDS.values().forEach(words::addAll);
            }
            types.forEach(t -> words.addAll(WORDS.getOrDefault(t.getAsString(), new ArrayList<>())));
            // Each occurrence, in text order, is masked.
            String lower = text.toLowerCase(Locale.ROOT);
            char[] masked = text.toCharArray();
            Map<Integer, String> found = new java.util.TreeMap<>();
            for (String w : words) {
                String lw = w.toLowerCase(Locale.ROOT);
                for (int i = lower.indexOf(lw); i >= 0 && !lw.isEmpty(); i = lower.indexOf(lw, i + 1)) {
                    found.putIfAbsent(i, text.substring(i, i + w.length()));
                    Arrays.fill(masked, i, i + w.length(), '*');
                }
            }
            JsonObject o = answer(0, "ok");
            o.addProperty("isSensitive", !found.isEmpty());
            JsonArray hits = new JsonArray();
            found.values().forEach(hits::add);
            o.add("sensitiveWords", hits);
            o.addProperty("filterMsg", new String(masked));
            return o;
        }));
        // GET /game/gateway/zone?app_id=&device_id=: the zone of that device's player.
        http.createContext("/game/gateway/zone", ex -> handle(ex, r -> {
            String device = r.param("device_id");
            if (isEmpty(r.param("app_id")) || isEmpty(device)) {
                return answer(1, "app_id and device_id are required");
            }
            long zoneId;
            synchronized (DEVICE_ZONE) {
                zoneId = DEVICE_ZONE.computeIfAbsent(device, d -> ZONES.keySet().stream()
                        .min((a, b) -> Long.compare(DEVICE_ZONE.values().stream().filter(a::equals).count(),
                                DEVICE_ZONE.values().stream().filter(b::equals).count())).orElse(0L));
            }
            if (!ZONES.containsKey(zoneId)) {
                return answer(2, "no zone");
            }
            JsonObject data = new JsonObject();
            data.addProperty("zoneId", zoneId);
            data.addProperty("zoneName", ZONES.get(zoneId));
            data.addProperty("zoneStatus", MAINTAIN.containsKey(zoneId) ? "maintain" : "open");
            data.addProperty("maintainText", MAINTAIN.getOrDefault(zoneId, ""));
            data.addProperty("loginHost", "http://127.0.0.1:" + ex.getLocalAddress().getPort() + "/zone/" + zoneId);
            data.addProperty("blackUser", false);
            JsonObject o = answer(0, "ok");
            o.add("data", data);
            return o;
        }));
        // GET /game/gateway/server_list?app_id=&zone_id=: the zone's servers, ten a group, the newest recommended.
        http.createContext("/game/gateway/server_list", ex -> handle(ex, r -> {
            long zoneId = r.param("zone_id") == null ? 0 : Long.parseLong(r.param("zone_id"));
            Integer count = SERVER_COUNT.get(zoneId);
            if (count == null) {
                return answer(3, "unknown zone " + zoneId);
            }
            JsonArray groups = new JsonArray();
            for (int g = 0; g * 10 < count; g++) {
                JsonObject group = new JsonObject();
                group.addProperty("groupId", g + 1);
                group.addProperty("groupName", (g * 10 + 1) + "-" + Math.min(count, g * 10 + 10) + "服");
                JsonArray servers = new JsonArray();
                for (int n = g * 10 + 1; n <= Math.min(count, g * 10 + 10); n++) {
                    servers.add(server(zoneId, n));
                }
                group.add("serverList", servers);
                groups.add(group);
            }
            JsonObject recommend = server(zoneId, count);
            recommend.addProperty("groupId", groups.size());
            JsonObject data = new JsonObject();
            data.addProperty("count", count);
            data.addProperty("pageNumber", 1);
            data.addProperty("pages", 1);
            data.add("recommend", recommend);
            data.add("datas", groups);
            JsonObject o = answer(0, "ok");
            o.add("data", data);
            return o;
        }));
    }

    private static JsonObject server(long zoneId, int n) {
        JsonObject s = new JsonObject();
        s.addProperty("serverId", zoneId * 1000 + n);
        s.addProperty("serverName", n + "服");
        s.addProperty("status", MAINTAIN.containsKey(zoneId) ? "maintain" : "open");
        return s;
    }

    private interface Answer {
        JsonObject answer(GameServer.Req r) throws Exception;
    }

    private static void handle(HttpExchange ex, Answer answer) throws IOException {
        JsonObject o;
        int status = 200;
        try {
            o = answer.answer(new GameServer.Req(ex));
        } catch (Exception e) {
            o = answer(500, String.valueOf(e));
            status = 500;
        }
        byte[] bytes = o.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject answer(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }
}
