// Stands in for the game's web pages (protocol pages, customer service, feedback, the notice page,
// the community, multi-device login) and loads the stand-in server's data file (notices, quick-jump items, zones,
// and the tables of the pay, account, test-suite and upgrade routes).
// Installed by GameServer.start().
package com.kwai.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebRoutes {

    /** The data file, relative to the project's directory. */
    public static final String DATA_FILE = "stubs/com/kwai/standin/standin-data.json";

    /** Feedback sent from the feedback page, newest last. */
    public static final List<Map<String, String>> FEEDBACK = new ArrayList<>();

    private static final Map<String, String> PROTOCOLS = new LinkedHashMap<>();

    static {
        PROTOCOLS.put("policy", "用户协议|User agreement");
        PROTOCOLS.put("privacy", "隐私政策|Privacy policy");
        PROTOCOLS.put("privacy_child", "儿童隐私保护指引|Children's privacy");
        PROTOCOLS.put("third_part", "第三方信息共享清单|Third-party sharing");
    }

    /**
     * Fills the server's notices, quick-jump items, split-package files and option switches, the
     * gateway's zones, and the products, pay types, coupons, gifts, developer whitelists, renewal
     * providers and published versions from the data file (replacing what an earlier server left),
     * and points the web page switches of /game/options at this server's pages.
     */
    public static void load(GameServer server) {
        JsonObject data;
        try {
            File file = new File(System.getProperty("basedir", System.getProperty("user.dir")), DATA_FILE);
            data = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the stand-in data " + DATA_FILE, e);
        }
        String base = server.baseUrl();
        synchronized (server.notices) {
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("notices").entrySet()) {
                server.notices.put(Integer.parseInt(e.getKey()), e.getValue().getAsJsonArray());
            }
        }
        synchronized (server.quickJumps) {
            for (JsonElement e : data.getAsJsonArray("quickJumps")) {
                JsonObject item = JsonParser.parseString(e.toString().replace("{base}", base)).getAsJsonObject();
                server.quickJumps.put(item.get("conf_key").getAsString(), item);
            }
        }
        synchronized (ServiceRoutes.ZONES) {
            ServiceRoutes.ZONES.clear();
            ServiceRoutes.SERVER_COUNT.clear();
            for (JsonElement e : data.getAsJsonArray("zones")) {
                JsonObject zone = e.getAsJsonObject();
                ServiceRoutes.ZONES.put(zone.get("zoneId").getAsLong(), zone.get("zoneName").getAsString());
                ServiceRoutes.SERVER_COUNT.put(zone.get("zoneId").getAsLong(), zone.get("servers").getAsInt());
            }
        }
        synchronized (server.subpackageFiles) {
            server.subpackageFiles.clear();
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("subpackageFiles").entrySet()) {
                server.subpackageFiles.put(e.getKey(), e.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
            }
        }
        PayRoutes.PRODUCTS.clear();
        PayRoutes.PAY_TYPES.clear();
        PayRoutes.COUPONS.clear();
        PayRoutes.RENEWAL_PROVIDERS.clear();
        AccountRoutes.GIFTS.clear();
        TestSuiteRoutes.WHITE_LISTS.clear();
        UpgradeRoutes.PUBLISHED.clear();
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("products").entrySet()) {
            PayRoutes.PRODUCTS.put(e.getKey(), objects(e.getValue()));
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("payTypes").entrySet()) {
            PayRoutes.PAY_TYPES.put(e.getKey(), e.getValue().getAsString());
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("coupons").entrySet()) {
            PayRoutes.COUPONS.put(e.getKey(), objects(e.getValue()));
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("renewalProviders").entrySet()) {
            PayRoutes.RENEWAL_PROVIDERS.put(e.getKey(), e.getValue().getAsJsonArray());
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("gifts").entrySet()) {
            AccountRoutes.GIFTS.put(e.getKey(), JsonParser.parseString(e.getValue().toString().replace("{base}", base)).getAsJsonArray());
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("developerWhitelist").entrySet()) {
            for (JsonElement id : e.getValue().getAsJsonArray()) {
                TestSuiteRoutes.addDeveloper(e.getKey(), id.getAsString());
            }
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("published").entrySet()) {
            JsonObject p = e.getValue().getAsJsonObject();
            String[] appAndChannel = e.getKey().split("/", 2);
            UpgradeRoutes.publish(appAndChannel[0], appAndChannel[1], p.get("version").getAsString(), p.get("versionCode").getAsLong(),
                    p.get("force").getAsBoolean(), new byte[p.get("apkSize").getAsInt()]);
        }
        synchronized (server.options) {
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("options").entrySet()) {
                server.options.put(e.getKey(), e.getValue());
            }
            server.options.put("customer_service_url", base + "/customer-service");
            server.options.put("customer_feedback_url", base + "/feedback");
            server.options.put("sdk_notice_html_utl", base + "/game-proclamation/index");
            server.options.put("community_provider", base + "/community");
        }
    }

    /** The data file's array of objects as a list the routes may change (a coupon held by an order). */
    private static List<JsonObject> objects(JsonElement array) {
        List<JsonObject> list = new CopyOnWriteArrayList<>();
        for (JsonElement e : array.getAsJsonArray()) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    public static void install(HttpServer http) {
        // Protocol pages (KwaiGameConstant.getProtocolHost() + "/<name>"), in the page's language
        // cookie, for the app named by its appid cookie.
        for (String name : new String[]{"/policy", "/privacy", "/third_part"}) {
            http.createContext(name, ex -> {
                GameServer.Req r = new GameServer.Req(ex);
                String title = PROTOCOLS.get(r.path.substring(1));
                if (title == null) {
                    page(ex, 404, "未找到", "<p>no protocol " + esc(r.path) + "</p>");
                    return;
                }
                boolean en = "en".equalsIgnoreCase(r.cookie("language"));
                String app = r.cookie("appid") == null ? "" : r.cookie("appid");
                String name2 = title.split("\\|")[en ? 1 : 0];
                page(ex, 200, name2, en
                        ? "<p>" + esc(name2) + " of app " + esc(app) + ".</p>"
                        : "<p>应用 " + esc(app) + " 的" + esc(name2) + "。</p>");
            });
        }
        // Customer service (options customer_service_url): the player it serves, from the passport
        // in the query or the game_id cookie.
        http.createContext("/customer-service", ex -> {
            GameServer.Req r = new GameServer.Req(ex);
            String player = r.param("userId") != null ? r.param("userId") : r.cookie("game_id");
            page(ex, 200, "客服中心", "<p>玩家：" + esc(player == null ? "未登录" : player) + "</p>"
                    + (r.param("sessionId") == null ? "" : "<p>会话：" + esc(r.param("sessionId")) + "</p>"));
        });
        // Feedback (options customer_feedback_url): a form carrying the query's values; POST keeps it.
        http.createContext("/feedback", ex -> {
            GameServer.Req r = new GameServer.Req(ex);
            if ("POST".equals(ex.getRequestMethod())) {
                if (r.param("content") == null || r.param("content").trim().isEmpty()) {
                    page(ex, 400, "反馈", "<p>请填写反馈内容</p>");
                    return;
                }
                synchronized (FEEDBACK) {
                    FEEDBACK.add(new LinkedHashMap<>(r.params));
                    page(ex, 200, "反馈", "<p>已收到第 " + FEEDBACK.size() + " 条反馈</p>");
                }
                return;
            }
            StringBuilder hidden = new StringBuilder();
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                hidden.append("<input type=hidden name=\"").append(esc(e.getKey())).append("\" value=\"").append(esc(e.getValue())).append("\">");
            }
            page(ex, 200, "意见反馈", "<form method=post action=\"/feedback\">" + hidden
                    + "<textarea name=content></textarea><button type=submit>提交</button></form>");
        });
        // The notice page (options sdk_notice_html_utl): asks the SDK's getGameNotice bridge for the
        // notices and lists them; a notice click reports it, the close button closes the dialog.
        http.createContext("/game-proclamation/index", ex -> page(ex, 200, "公告",
                "<div id=list></div><button onclick=\"go('com.kwai.game.sdk://closeH5?close=true')\">关闭</button>"
                        + "<script>function go(u){var f=document.createElement('iframe');f.style.display='none';f.src=u;document.body.appendChild(f);}"
                        + "function onNotice(r){var res=JSON.parse(r.result);var l=document.getElementById('list');l.innerHTML='';"
                        + "if(res.code!==0||!res.data||!res.data.length){l.textContent='暂无公告';return;}"
                        + "res.data.forEach(function(n){var d=document.createElement('div');d.innerHTML='<h3></h3><p></p>';"
                        + "d.firstChild.textContent=n.title;d.lastChild.textContent=n.text;"
                        + "d.onclick=function(){go('com.kwai.game.sdk://reportAction?noticeId='+n.id);};l.appendChild(d);});}"
                        + "go('kwai://getGameNotice?callback=onNotice');</script>"));
        // The community (options community_provider) at the route the SDK asks for.
        http.createContext("/community", ex -> {
            GameServer.Req r = new GameServer.Req(ex);
            page(ex, 200, "游戏社区", "<p>route: " + esc(String.valueOf(r.param("route"))) + "</p><p>params: "
                    + esc(String.valueOf(r.param("params"))) + "</p>");
        });
        // The multi-device login page (KwaiGameConstant.getMultiLoginManagerUrl): lists the account's
        // authorized devices through the SDK's getMultiLoginServer bridge; a tap cancels one.
        http.createContext("/web/app/user/device_manage", ex -> page(ex, 200, "多端登录管理",
                "<div id=list></div><script>function go(u){var f=document.createElement('iframe');f.style.display='none';f.src=u;document.body.appendChild(f);}"
                        + "function onDevices(r){var res=JSON.parse(r.result);var l=document.getElementById('list');l.innerHTML='';"
                        + "(res.data||[]).forEach(function(d){var p=document.createElement('p');p.textContent=d.device_name;"
                        + "p.onclick=function(){go('kwai://getMultiLoginServer?method=cancelAuth&deviceId='+encodeURIComponent(d.device_id)+'&callback=onCancel');};l.appendChild(p);});}"
                        + "function onCancel(r){go('kwai://getMultiLoginServer?method=getDevices&callback=onDevices');}"
                        + "go('kwai://getMultiLoginServer?method=getDevices&callback=onDevices');</script>"));
        // Where the data file's quick-jump item leads.
        http.createContext("/welfare", ex -> page(ex, 200, "福利中心", "<p>每日福利</p>"));
    }

    private static void page(HttpExchange ex, int status, String title, String body) throws IOException {
        byte[] bytes = ("<!DOCTYPE html><html><head><meta charset=utf-8><title>" + esc(title) + "</title></head><body>"
                + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
