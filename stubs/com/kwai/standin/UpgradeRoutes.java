// Stands in for the game servers' APK version check (KwaiGameConstant.getAppVersionUrl) and the
// download of the APK it points at. Installed by GameServer.start().
package com.kwai.standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UpgradeRoutes {

    /** A version of the game's APK published on a channel. */
    public static class Published {
        final String version;
        final long versionCode;
        final boolean force;
        final byte[] apk;

        Published(String version, long versionCode, boolean force, byte[] apk) {
            this.version = version;
            this.versionCode = versionCode;
            this.force = force;
            this.apk = apk;
        }
    }

    /** app_id + "/" + channel -> the version published there. */
    public static final Map<String, Published> PUBLISHED = new ConcurrentHashMap<>();

    /** Publishes an APK for an app on a channel, replacing what was published there before. */
    public static void publish(String appId, String channel, String version, long versionCode, boolean force, byte[] apk) {
        PUBLISHED.put(appId + "/" + channel, new Published(version, versionCode, force, apk));
    }

    public static void install(HttpServer http) {
        // GET /app/channel/version?app_id=&channel=&version_code=: the published version when it is
        // newer than the installed one, with the URL its APK is downloaded from.
        http.createContext("/app/channel/version", ex -> {
            GameServer.Req r = new GameServer.Req(ex);
            String appId = r.param("app_id");
            String channel = r.param("channel");
            if (appId == null || appId.isEmpty() || channel == null) {
                send(ex, 400, GameServer.fail("app_id and channel are required").toString().getBytes(StandardCharsets.UTF_8), "application/json");
                return;
            }
            long installed = parse(r.param("version_code"));
            Published p = PUBLISHED.get(appId + "/" + channel);
            JsonObject o = new JsonObject();
            o.addProperty("result", 1);
            if (p != null && p.versionCode > installed) {
                JsonObject data = new JsonObject();
                data.addProperty("version", p.version);
                data.addProperty("version_code", p.versionCode);
                data.addProperty("url", "http://" + r.header("Host") + "/app/channel/apk/" + appId + "/" + channel + "/" + p.versionCode + ".apk");
                data.addProperty("size", p.apk.length);
                data.addProperty("force", p.force);
                o.add("data", data);
            }
            send(ex, 200, o.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        });
        // GET /app/channel/apk/<app_id>/<channel>/<version_code>.apk: the published APK's bytes.
        http.createContext("/app/channel/apk/", ex -> {
            String[] parts = ex.getRequestURI().getPath().substring("/app/channel/apk/".length()).split("/");
            Published p = parts.length == 3 ? PUBLISHED.get(parts[0] + "/" + parts[1]) : null;
            if (p == null || !(p.versionCode + ".apk").equals(parts[2])) {
                send(ex, 404, new byte[0], "application/octet-stream");
                return;
            }
            send(ex, 200, p.apk, "application/vnd.android.package-archive");
        });
    }

    private static long parse(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void send(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
