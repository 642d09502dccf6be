// Stands in for the game servers' device endpoints: the device report (KwaiGameConstant.getDeviceReport)
// and the ad activation upload (KwaiGameConstant.getActiveUrl). Installed by GameServer.start().
package com.kwai.standin;

import static com.kwai.standin.GameServer.isEmpty;
import static com.kwai.standin.GameServer.send;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class DeviceRoutes {

    /** app_id + device -> the time of its first report. */
    private static final Map<String, Long> FIRST_SEEN = new ConcurrentHashMap<>();
    /** app_id -> "imei|oaid" digests of the activations received. */
    public static final Map<String, String> ACTIVATIONS = new ConcurrentHashMap<>();

    public static void install(HttpServer http) {
        // POST {} to /game/report?app_id=: the device's retention, in whole days since its first report.
        http.createContext("/game/report", ex -> {
            GameServer.Req r = new GameServer.Req(ex);
            String appId = r.param("app_id");
            if (appId == null || appId.isEmpty()) {
                send(ex, 400, fail("app_id is required"));
                return;
            }
            String device = first(r.header("device-oaid"), r.header("device-imei"), r.header("user-agent"),
                    ex.getRemoteAddress().getAddress().getHostAddress());
            // First reports live only in memory, so a restart starts every device again at
            // retention 0. The device is the first non-empty of the OAID header, the IMEI header,
            // the user agent and the caller's address.
            long first = FIRST_SEEN.computeIfAbsent(appId + "/" + device, k -> System.currentTimeMillis());
            JsonObject o = new JsonObject();
            o.addProperty("result", 1);
            o.addProperty("retention", TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - first));
            send(ex, 200, o);
        });
        // POST {"imei":md5,"oaid":md5} to /app/ad/active?app_id=: records the activation.
        http.createContext("/app/ad/active", ex -> {
            GameServer.Req r = new GameServer.Req(ex);
            String appId = r.param("app_id");
            String imei = r.param("imei");
            String oaid = r.param("oaid");
            if (appId == null || appId.isEmpty() || (isEmpty(imei) && isEmpty(oaid))) {
                send(ex, 400, fail("app_id and imei or oaid are required"));
                return;
            }
            ACTIVATIONS.put(appId, (imei == null ? "" : imei) + "|" + (oaid == null ? "" : oaid));
            JsonObject o = new JsonObject();
            o.addProperty("result", 1);
            send(ex, 200, o);
        });
    }

    private static String first(String... values) {
        for (String v : values) {
            if (!isEmpty(v)) {
                return v;
            }
        }
        return "";
    }

    private static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", 0);
        o.addProperty("error_msg", msg);
        return o;
    }

}
