// Stands in for the game's pay servers: the pay server's orders (/api/order...), QR codes, coupons,
// product list, MyCard query and auto-renewal agreements (/api/agreement/..., with the agreement's
// page), and the gateway's merchant config and unified prepay (/pay/trade/...). Orders, coupons and
// agreements live in memory; no order is ever paid unless a test says the
// player paid it (markPaid). Installed by GameServer.start().
package com.kwai.standin;

import static com.kwai.standin.GameServer.isEmpty;
import static com.kwai.standin.GameServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class PayRoutes {

    /** app_id -> how its orders are paid: "unified" (gateway pay SDK, the default) or "pc" (QR code). */
    public static final Map<String, String> PAY_TYPES = new ConcurrentHashMap<>();

    /** game_id -> the player's coupons (coupon_id, name, amount in cents, expire_time, show_time_left; order_id while an order holds it). */
    public static final Map<String, List<JsonObject>> COUPONS = new ConcurrentHashMap<>();

    /** app_id -> products listed by /api/order/queryProductList (productId, productName, productDesc, money, currency). */
    public static final Map<String, List<JsonObject>> PRODUCTS = new ConcurrentHashMap<>();

    /** app_id -> the providers its auto-renewal offers (/api/agreement/config). */
    public static final Map<String, JsonArray> RENEWAL_PROVIDERS = new ConcurrentHashMap<>();

    /** agreement id -> what its page shows of the apply (agreement_no, sales_product_name, agreement_charge_period); never signed. */
    private static final Map<String, JsonObject> AGREEMENTS = new ConcurrentHashMap<>();

    /** order_id -> order (app_id, game_id, merchant_id, biz_content, timestamp, sign, status PAID/UNPAID). */
    public static final Map<String, JsonObject> ORDERS = new ConcurrentHashMap<>();

    private static final AtomicInteger SEQ = new AtomicInteger();

    /** The player paid that order (scanned its QR code and paid on the phone). */
    public static void markPaid(String orderId) {
        ORDERS.get(orderId).addProperty("status", "PAID");
    }

    public static void install(HttpServer http) {
        // POST /api/order: the game's order for a logged-in player; the answer is the gateway order.
        route(http, "/api/order", r -> {
            String appId = r.param("app_id");
            String gameId = r.param("game_id");
            if (isEmpty(appId) || isEmpty(gameId) || isEmpty(r.param("game_token"))) {
                return GameServer.fail("app_id, game_id and game_token are required");
            }
            long price = parse(r.param("price")) * Math.max(1, parse(r.param("product_num")));
            if (price <= 0 || isEmpty(r.param("product_id"))) {
                return GameServer.fail("product_id and a positive price are required");
            }
            String orderId = "o" + GameServer.digest(appId + gameId + r.param("order_id") + SEQ.incrementAndGet()).substring(0, 16);
            String merchantId = merchantOf(appId);
            JsonObject coupon = holdCoupon(gameId, orderId);
            JsonObject biz = new JsonObject();
            biz.addProperty("out_trade_no", orderId);
            biz.addProperty("subject", r.param("product_name"));
            biz.addProperty("total_amount", Math.max(1, price - (coupon == null ? 0 : coupon.get("amount").getAsLong())));
            long timestamp = System.currentTimeMillis();
            JsonObject order = new JsonObject();
            order.addProperty("app_id", appId);
            order.addProperty("game_id", gameId);
            order.addProperty("merchant_id", merchantId);
            order.addProperty("biz_content", biz.toString());
            order.addProperty("timestamp", timestamp);
            order.addProperty("sign", sign(merchantId, biz.toString(), timestamp));
            order.addProperty("status", "UNPAID");
            ORDERS.put(orderId, order);
            JsonObject o = order.deepCopy();
            o.remove("status");
            o.addProperty("result", 1);
            o.addProperty("order_id", orderId);
            o.addProperty("pay_type", PAY_TYPES.getOrDefault(appId, "unified"));
            o.addProperty("version", "1.0");
            o.addProperty("format", "JSON");
            o.addProperty("coupon_info", coupon == null ? "" : withoutOrder(coupon).toString());
            return o;
        });
        // POST /pay/trade/config: the pay methods open to a known merchant (provider -> pay type).
        route(http, "/pay/trade/config", r -> {
            if (!ORDERS.values().stream().anyMatch(o -> o.get("merchant_id").getAsString().equals(r.param("merchant_id")))) {
                return gateway("MERCHANT_NOT_FOUND", "unknown merchant " + r.param("merchant_id"));
            }
            JsonObject providers = new JsonObject();
            providers.addProperty("kspay", "sdk");
            providers.addProperty("qr_pay", "pc");
            JsonObject o = gateway("SUCCESS", "");
            o.addProperty("provider_config", providers.toString());
            return o;
        });
        // POST /pay/trade/prepay/<provider>/<type>: a signed order of that merchant becomes a gateway trade.
        route(http, "/pay/trade/prepay/", r -> {
            String[] path = r.path.substring("/pay/trade/prepay/".length()).split("/");
            String biz = r.param("biz_content");
            String orderId = isEmpty(biz) ? "" : JsonParser.parseString(biz).getAsJsonObject().get("out_trade_no").getAsString();
            JsonObject order = ORDERS.get(orderId);
            if (order == null || !order.get("merchant_id").getAsString().equals(r.param("merchant_id"))) {
                return gateway("ORDER_NOT_FOUND", "no order " + orderId + " of merchant " + r.param("merchant_id"));
            }
            if (!sign(r.param("merchant_id"), biz, parse(r.param("timestamp"))).equals(r.param("sign"))) {
                return gateway("SIGN_ERROR", "bad sign");
            }
            if (path.length != 2 || !"kspay".equals(path[0]) || !"sdk".equals(path[1])) {
                return gateway("PROVIDER_NOT_OPEN", "provider " + String.join("/", path) + " is not open");
            }
            JsonObject o = gateway("SUCCESS", "");
            o.addProperty("out_trade_no", orderId);
            o.addProperty("gateway_trade_no", "gw" + GameServer.digest(orderId).substring(0, 16));
            o.addProperty("referer", r.header("Host"));
            o.addProperty("provider_config", "{}");
            return o;
        });
        // GET /api/order/pay_status?app_id=&allin_trade_no=: whether the order is paid.
        route(http, "/api/order/pay_status", r -> {
            JsonObject order = ORDERS.get(String.valueOf(r.param("allin_trade_no")));
            if (order == null || !order.get("app_id").getAsString().equals(r.param("app_id"))) {
                return GameServer.fail("no order " + r.param("allin_trade_no"));
            }
            JsonObject o = new JsonObject();
            o.addProperty("result", 1);
            o.addProperty("order_id", r.param("allin_trade_no"));
            o.addProperty("status", order.get("status").getAsString());
            return o;
        });
        // POST /api/order/qrcode: the QR code of an unpaid order, served as an image.
        route(http, "/api/order/qrcode", r -> {
            JsonObject order = ORDERS.get(String.valueOf(r.param("order_id")));
            if (order == null || !order.get("merchant_id").getAsString().equals(r.param("merchant_id"))) {
                return gateway("ORDER_NOT_FOUND", "no order " + r.param("order_id"));
            }
            if ("PAID".equals(order.get("status").getAsString())) {
                return gateway("ORDER_PAID", "order already paid");
            }
            JsonObject o = gateway("SUCCESS", "");
            o.addProperty("qrcode_url", "http://" + r.header("Host") + "/pay/qrcode/" + r.param("order_id") + ".png");
            return o;
        });
        // GET /pay/qrcode/<order_id>.png: a 25x25 module code drawn from the order's digest.
        http.createContext("/pay/qrcode/", ex -> {
            String orderId = ex.getRequestURI().getPath().substring("/pay/qrcode/".length()).replace(".png", "");
            try {
                if (!ORDERS.containsKey(orderId)) {
                    send(ex, 404, "application/json", GameServer.fail("no order " + orderId).toString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
                send(ex, 200, "image/png", codeImage(orderId));
            } catch (Exception e) {
                send(ex, 500, "application/json", GameServer.fail(String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        // POST /api/coupon/release: an unpaid order of the player gives its coupon back.
        route(http, "/api/coupon/release", r -> {
            JsonObject order = ORDERS.get(String.valueOf(r.param("order_id")));
            if (order == null || !order.get("game_id").getAsString().equals(r.param("game_id")) || isEmpty(r.param("game_token"))) {
                return GameServer.fail("no order " + r.param("order_id") + " of this player");
            }
            boolean released = false;
            for (JsonObject coupon : COUPONS.getOrDefault(r.param("game_id"), new CopyOnWriteArrayList<>())) {
                if (coupon.has("order_id") && coupon.get("order_id").getAsString().equals(r.param("order_id"))
                        && "UNPAID".equals(order.get("status").getAsString())) {
                    coupon.remove("order_id");
                    released = true;
                }
            }
            return released ? ok() : GameServer.fail("the order holds no coupon");
        });
        // POST /api/order/queryProductList: the app's products, for a logged-in player.
        route(http, "/api/order/queryProductList", r -> {
            JsonObject o = new JsonObject();
            if (isEmpty(r.param("app_id")) || isEmpty(r.param("game_id")) || isEmpty(r.param("game_token"))) {
                o.addProperty("code", 0);
                o.addProperty("message", "app_id, game_id and game_token are required");
                return o;
            }
            JsonArray data = new JsonArray();
            PRODUCTS.getOrDefault(r.param("app_id"), new CopyOnWriteArrayList<>()).forEach(data::add);
            o.addProperty("code", 1);
            o.addProperty("message", "");
            o.add("data", data);
            return o;
        });
        // GET /api/agreement/config?app_id=&timestamp=: the providers the app's auto-renewal offers.
        route(http, "/api/agreement/config", r -> {
            if (isEmpty(r.param("app_id"))) {
                return GameServer.fail("app_id is required");
            }
            JsonObject data = new JsonObject();
            data.add("config", RENEWAL_PROVIDERS.getOrDefault(r.param("app_id"), new JsonArray()).deepCopy());
            JsonObject o = ok();
            o.add("data", data);
            return o;
        });
        // POST /api/agreement/apply: an agreement for a product (agreement_no), of a known player
        // when a game_id is sent (the mock sends it empty when its own login holds none; the apply
        // carries no token); the answer is the page where the player would sign it.
        route(http, "/api/agreement/apply", r -> {
            String gameId = r.param("game_id");
            if (isEmpty(r.param("app_id")) || isEmpty(r.param("agreement_no"))) {
                return GameServer.fail("app_id and agreement_no are required");
            }
            if (!isEmpty(gameId) && LoginRoutes.account(gameId) == null) {
                return GameServer.fail("unknown player " + gameId);
            }
            String agreementId = "ag" + GameServer.digest(r.param("app_id") + gameId + r.param("agreement_no") + SEQ.incrementAndGet()).substring(0, 16);
            JsonObject agreement = new JsonObject();
            for (String key : new String[]{"agreement_no", "sales_product_name", "agreement_charge_period"}) {
                agreement.addProperty(key, String.valueOf(r.param(key)));
            }
            AGREEMENTS.put(agreementId, agreement);
            JsonObject data = new JsonObject();
            data.addProperty("agreement_info", "http://" + r.header("Host") + "/pay/agreement/" + agreementId);
            JsonObject o = ok();
            o.add("data", data);
            return o;
        });
        // GET /pay/agreement/<id>: the agreement's signing page; nothing signs it here.
        http.createContext("/pay/agreement/", ex -> {
            JsonObject a = AGREEMENTS.get(ex.getRequestURI().getPath().substring("/pay/agreement/".length()));
            String page = a == null ? "<p>no such agreement</p>"
                    : "<h3>自动续费协议</h3><p>" + a.get("sales_product_name").getAsString() + " (" + a.get("agreement_no").getAsString() + ")，每 "
                    + a.get("agreement_charge_period").getAsString() + " 天续费</p>";
            send(ex, a == null ? 404 : 200, "text/html; charset=utf-8",
                    ("<!DOCTYPE html><html><head><meta charset=utf-8></head><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8));
        });
        // POST /notify/query/mycard (JSON): the status of an order.
        route(http, "/notify/query/mycard", r -> {
            JsonObject order = ORDERS.get(String.valueOf(r.param("out_order_no")));
            if (order == null || !order.get("app_id").getAsString().equals(r.param("app_id"))) {
                return GameServer.fail("no order " + r.param("out_order_no"));
            }
            JsonObject o = ok();
            o.addProperty("out_order_no", r.param("out_order_no"));
            o.addProperty("status", order.get("status").getAsString());
            return o;
        });
    }

    private static String merchantOf(String appId) throws Exception {
        return "m" + GameServer.digest("merchant:" + appId).substring(0, 12);
    }

    private static String sign(String merchantId, String biz, long timestamp) throws Exception {
        return GameServer.digest(merchantId + "|" + biz + "|" + timestamp);
    }

    /** The player's first coupon no order holds, now held by this order; null when none is free. */
    private static synchronized JsonObject holdCoupon(String gameId, String orderId) {
        for (JsonObject coupon : COUPONS.getOrDefault(gameId, new CopyOnWriteArrayList<>())) {
            if (!coupon.has("order_id") && coupon.get("expire_time").getAsLong() > System.currentTimeMillis()) {
                coupon.addProperty("order_id", orderId);
                return coupon;
            }
        }
        return null;
    }

    private static JsonObject withoutOrder(JsonObject coupon) {
        JsonObject c = coupon.deepCopy();
        c.remove("order_id");
        return c;
    }

    private static byte[] codeImage(String orderId) throws Exception {
        int modules = 25;
        int scale = 8;
        BigInteger bits = new BigInteger(1, java.security.MessageDigest.getInstance("SHA-512")
                .digest((orderId + "|" + orderId).getBytes(StandardCharsets.UTF_8)));
        BufferedImage image = new BufferedImage(modules * scale, modules * scale, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < modules; y++) {
            for (int x = 0; x < modules; x++) {
                boolean dark = bits.testBit((y * modules + x) % 512);
                for (int dy = 0; dy < scale; dy++) {
                    for (int dx = 0; dx < scale; dx++) {
                        image.setRGB(x * scale + dx, y * scale + dy, dark ? 0x000000 : 0xFFFFFF);
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        return o;
    }

    private static JsonObject gateway(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
