// Stands in for the game's servers (the SDK's API, pay, notice, black-tag and protocol hosts): one loopback HTTP server.
package com.kwai.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * {@code GameServer s = GameServer.start(); GameServer.pointSdkAt(s.baseUrl()); ... s.stop();}
 * Answers are computed from each request; accounts' authorized devices live in memory. Other
 * stand-in routes are added with {@code s.http().createContext(path, handler)}.
 */
public class GameServer {

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /** The switches served by /game/options (keys as the SDK's ConfigTask reads them); the data file adds its own (WebRoutes.load); may be changed. */
    public final Map<String, Object> options = new LinkedHashMap<>();

    /** app_id -> device_id -> device, as listed by /game/device-management/authorized-devices. */
    private final Map<String, Map<String, JsonObject>> devices = new HashMap<>();

    /** Quick-jump configs served by /game/jump: conf_key -> item (conf_key, conf_name, jump_detail{...}); from the data file (WebRoutes.load), may be changed. */
    public final Map<String, JsonObject> quickJumps = new LinkedHashMap<>();

    /** Notices served by /gm/external/SDK/notice[/original]: notice type -> notices (id, title, text, ...); from the data file (WebRoutes.load), may be changed. */
    public final Map<Integer, JsonArray> notices = new HashMap<>();

    /** Split-package files listed by /game/subpackage/list and served by /subpackage/file/<name>: file name -> bytes; from the data file (WebRoutes.load), may be changed. */
    public final Map<String, byte[]> subpackageFiles = new LinkedHashMap<>();

    private GameServer(HttpServer http) {
        this.http = http;
        // These defaults are fixed values, not an app's own settings: the privacy reminder,
        // identifier collection, feedback, account deletion and visitor accounts are on, and email
        // binding is off.
        options.put("privacy_remind", true);
        options.put("identifier_collection", true);
        options.put("feedback_enable", true);
        options.put("account_delete_switch", true);
        options.put("email_bind_switch", false);
        options.put("create_account_for_visitor", true);
        options.put("passport_sid", "kuaishou.oauth");
    }

    public static GameServer start() {
        try {
            GameServer s = new GameServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
            s.install();
            StorageRoutes.install(s.http);
            DeviceRoutes.install(s.http);
            UserRoutes.install(s.http);
            ServiceRoutes.install(s.http);
            UpgradeRoutes.install(s.http);
            TestSuiteRoutes.install(s.http);
            WebRoutes.install(s.http);
            WebRoutes.load(s);
            PayRoutes.install(s.http);
            ThirdPartyRoutes.install(s.http);
            AccountRoutes.install(s.http);
            LoginRoutes.install(s.http);
            s.http.setExecutor(s.executor);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stand-in server", e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public HttpServer http() {
        return http;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Sets every public, non-final host field of KwaiGameConstant (online, test, staging, pay, ...) to baseUrl. */
    public static void pointSdkAt(String baseUrl) {
        try {
            for (Field f : Class.forName("com.kwai.common.KwaiGameConstant").getFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getType() == String.class && f.getName().contains("HOST")) {
                    f.set(null, baseUrl);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Authorizes a device for an app's account, as a login from that device does. */
    public synchronized void authorizeDevice(String appId, String deviceId, String deviceName) {
        JsonObject d = new JsonObject();
        d.addProperty("device_id", deviceId);
        d.addProperty("device_name", deviceName);
        d.addProperty("device_type", "android");
        d.addProperty("latest_login_timestamp", System.currentTimeMillis());
        devices.computeIfAbsent(appId, k -> new LinkedHashMap<>()).put(deviceId, d);
    }

    private void install() {
        // Global config (KwaiGameConstant.getOptionConfigUrl).
        route(http, "/game/options", r -> {
            if (r.param("app_id") == null) {
                return fail("app_id is required");
            }
            JsonObject o = ok();
            synchronized (options) {
                for (Map.Entry<String, Object> e : options.entrySet()) {
                    o.add(e.getKey(), new com.google.gson.Gson().toJsonTree(e.getValue()));
                }
            }
            return o;
        });
        // Privacy-protocol text (KwaiGameConstant.getProtocolHost() + "/game-sdk-tips?"): URL-encoded HTML.
        http.createContext("/game-sdk-tips", ex -> {
            Req r = new Req(ex);
            boolean en = "en".equalsIgnoreCase(r.param("language"));
            String app = r.param("appid") == null ? "" : r.param("appid");
            String html = en
                    ? "<font color=#666666>Privacy terms of app " + app + ": the game uses the network, storage and the device identifier.</font><br>"
                    : "<font color=#666666>应用 " + app + " 隐私协议：游戏需要使用网络、存储和设备识别码。</font><br>";
            // Every app gets the same one-line notice, which changes only with the app id and the
            // language; it is not the app's own privacy terms.
            send(ex, 200, "text/html; charset=utf-8", URLEncoder.encode(html, "UTF-8"));
        });
        // Passport of a logged-in game account: game id and token as headers (v1) or cookies (v2).
        route(http, "/game/passport/token", r -> {
            boolean v2 = r.path.endsWith("/game_id/v2");
            String gameId = v2 ? r.cookie("game_id") : r.header("game_id");
            String gameToken = v2 ? r.cookie("game_token") : r.header("game_token");
            if (r.param("app_id") == null || gameId == null || gameToken == null) {
                return fail("app_id, game_id and game_token are required");
            }
            JsonObject o = ok();
            o.addProperty("uid", gameId);
            o.addProperty("sid", "kuaishou.oauth");
            // The game id and token are not checked against any login, so any values get a
            // passport. Its service_token is a digest of the app id, game id and token, and its
            // sid is fixed, whereas the real server answers only for a logged-in account.
            o.addProperty("service_token", digest(r.param("app_id") + ":" + gameId + ":" + gameToken));
            o.addProperty("ssecurity", digest(gameToken).substring(0, 16));
            return o;
        });
        route(http, "/game/device-management/authorized-devices", r -> {
            JsonObject o = ok();
            JsonArray list = new JsonArray();
            synchronized (this) {
                // The list is kept per app only, so every account of an app sees the same devices,
                // and no check is made of who asks.
                for (JsonObject d : devices.getOrDefault(String.valueOf(r.param("app_id")), new HashMap<>()).values()) {
                    list.add(d);
                }
            }
            o.add("data", list);
            return o;
        });
        route(http, "/game/device-management/cancel-authorized", r -> {
            synchronized (this) {
                Map<String, JsonObject> app = devices.get(String.valueOf(r.param("app_id")));
                if (app == null || app.remove(String.valueOf(r.param("device_id"))) == null) {
                    return fail("device " + r.param("device_id") + " is not authorized");
                }
            }
            JsonObject o = ok();
            o.addProperty("data", r.param("device_id"));
            return o;
        });
        // Log upload (KwaiGameConstant.getLogSaveUrl): the device's log record, marked with the game's flag.
        route(http, "/game/log", r -> {
            if (!"/game/log".equals(r.path)) {
                return null;
            }
            if (r.param("app_id") == null || r.param("app_id").isEmpty() || r.param("device_id") == null) {
                return fail("app_id and device_id are required");
            }
            JsonObject o = ok();
            // The log is not stored. log_id is only a digest of the app id, device id and flag, so
            // the same three values always get the same id.
            o.addProperty("log_id", digest(r.param("app_id") + ":" + r.param("device_id") + ":" + r.param("flag")));
            return o;
        });
        // Quick-jump config (QuickJumpConfigRequest, USER host).
        route(http, "/game/jump", r -> {
            if (r.param("app_id") == null) {
                return fail("app_id is required");
            }
            JsonObject o = ok();
            JsonArray list = new JsonArray();
            synchronized (quickJumps) {
                for (JsonObject item : quickJumps.values()) {
                    list.add(item);
                }
            }
            o.add("game_jump_conf", list);
            return o;
        });
        // A quick-jump picture: a PNG of the size asked for (?w=&h=).
        http.createContext("/game/jump/image", ex -> {
            Req r = new Req(ex);
            int w = r.param("w") == null ? 160 : Integer.parseInt(r.param("w"));
            int h = r.param("h") == null ? 90 : Integer.parseInt(r.param("h"));
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            // The picture is blank: a freshly made image of the requested size, all black,
            // whatever quick jump it belongs to.
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
            byte[] bytes = png.toByteArray();
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        // Game notices (OriginalGameNoticeRequest on the notice host, H5GameNoticeRequest on the API host).
        route(http, "/gm/external/SDK/notice", r -> {
            JsonObject o = new JsonObject();
            if (r.param("appId") == null || r.param("appId").isEmpty() || r.param("noticeType") == null) {
                o.addProperty("code", -1);
                o.addProperty("msg", "appId and noticeType are required");
                return o;
            }
            o.addProperty("code", 0);
            o.addProperty("msg", "success");
            synchronized (notices) {
                JsonArray list = notices.get(Integer.parseInt(r.param("noticeType")));
                o.add("data", list == null ? new JsonArray() : list.deepCopy());
            }
            return o;
        });
        // Split-package file list (IKwaiAssetsDownloaderRequest, USER host): name, URL, MD5 and size of each file.
        route(http, "/game/subpackage/list", r -> {
            if (r.param("app_id") == null || r.param("asset_package_id") == null || r.param("asset_package_id").isEmpty()) {
                return fail("app_id and asset_package_id are required");
            }
            JsonObject o = ok();
            JsonArray list = new JsonArray();
            synchronized (subpackageFiles) {
                for (Map.Entry<String, byte[]> e : subpackageFiles.entrySet()) {
                    JsonObject f = new JsonObject();
                    StringBuilder md5 = new StringBuilder();
                    for (byte b : MessageDigest.getInstance("MD5").digest(e.getValue())) {
                        md5.append(String.format("%02x", b));
                    }
                    f.addProperty("filename", e.getKey());
                    // Download URLs point back at this server's own /subpackage/file/ route rather
                    // than at a separate file host.
                    f.addProperty("downloadUrl", baseUrl() + "/subpackage/file/" + URLEncoder.encode(e.getKey(), "UTF-8"));
                    f.addProperty("md5", md5.toString());
                    f.addProperty("fileSize", e.getValue().length);
                    f.addProperty("fileIndex", list.size());
                    list.add(f);
                }
            }
            o.add("data", list);
            return o;
        });
        http.createContext("/subpackage/file/", ex -> {
            byte[] bytes;
            synchronized (subpackageFiles) {
                bytes = subpackageFiles.get(URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/subpackage/file/".length()), "UTF-8"));
            }
            if (bytes == null) {
                send(ex, 404, "text/plain", "no such file");
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        // Anything else is unknown here.
        route(http, "/", r -> null);
    }

    // ---- plumbing ----

    interface Route {
        JsonObject answer(Req r) throws Exception;
    }

    /** Answers path with the route's JSON; 404 when it gives none, 500 with the exception. */
    static void route(HttpServer http, String path, Route route) {
        http.createContext(path, ex -> {
            try {
                JsonObject o = route.answer(new Req(ex));
                if (o == null) {
                    send(ex, 404, "application/json", fail("no endpoint " + ex.getRequestURI().getPath()).toString());
                } else {
                    send(ex, 200, o);
                }
            } catch (Exception e) {
                send(ex, 500, "application/json", fail(String.valueOf(e)).toString());
            }
        });
    }

    static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toString());
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        return o;
    }

    static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", 0);
        o.addProperty("error_msg", msg);
        return o;
    }

    static String digest(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.substring(0, 32);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** True for null or "". */
    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** One request: query, form or JSON body parameters (merged), cookies and headers. */
    static class Req {
        final String path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, String> cookies = new HashMap<>();
        final HttpExchange ex;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            path = ex.getRequestURI().getPath();
            parseForm(ex.getRequestURI().getRawQuery());
            String body = read(ex.getRequestBody());
            if (body.trim().startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                    params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            } else {
                parseForm(body);
            }
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                for (String pair : cookie.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                    }
                }
            }
        }

        String param(String name) {
            return params.get(name);
        }

        String cookie(String name) {
            return cookies.get(name);
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        private void parseForm(String s) throws IOException {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }

        private static String read(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
