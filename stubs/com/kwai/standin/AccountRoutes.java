// Stands in for the game servers' account-centre endpoints: server time, SMS codes and code login
// on the black-tag (passport) host, phone/platform bindings kept per game account, the bind-gift
// config. Installed by GameServer.start().
package com.kwai.standin;

import static com.kwai.standin.GameServer.isEmpty;
import static com.kwai.standin.GameServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountRoutes {

    /** The last SMS code sent to each number ("+86" + phone -> code), until it is used. */
    private static final Map<String, String> SENT_CODES = new ConcurrentHashMap<>();

    /** Passport service tokens handed out by code logins: token -> number ("+86" + phone). */
    private static final Map<String, String> PASSPORT_TOKENS = new ConcurrentHashMap<>();

    /**
     * Each game account's bindings: game_id -> platform (passport, wechat, qq, ks, taptap) -> the
     * bound account {platform, account, nickname}; passport accounts are "+86" + phone.
     */
    public static final Map<String, Map<String, JsonObject>> BINDINGS = new ConcurrentHashMap<>();

    /** Gift activities by "app_id:activity_type" (2: phone binding) -> gifts {name, icon, worth}; from the data file (WebRoutes.load), may be changed. */
    public static final Map<String, JsonArray> GIFTS = new ConcurrentHashMap<>();

    private static final SecureRandom RANDOM = new SecureRandom();

    /** The code the stand-in "sent" to that number, as the player reads it from the SMS; null when none is pending. */
    public static String sentCode(String countryCode, String phone) {
        return SENT_CODES.get(countryCode + phone);
    }

    public static void install(HttpServer http) {
        // Like the login routes' accounts, the bindings outlive a restart of the server; the gift
        // config comes from the data file at each start (WebRoutes.load).
        // POST /pass/gamezt/sms/code (sid, type, phone, countryCode; cookie did): sends a new 6-digit code.
        route(http, "/pass/gamezt/sms/code", r -> {
            String phone = r.param("phone");
            if (isEmpty(r.param("sid")) || isEmpty(r.cookie("did"))) {
                return GameServer.fail("sid and did are required");
            }
            if (phone == null || !phone.matches("1\\d{10}")) {
                return GameServer.fail("手机号格式不正确");
            }
            // No SMS is sent. The code is only kept in SENT_CODES, and a test reads it back
            // through sentCode, whereas the real passport service delivers it to the phone.
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            SENT_CODES.put(countryCode(r) + phone, code);
            return ok();
        });
        // POST /pass/gamezt/login/mobileCode (sid, phone, countryCode, smsCode; cookie did): the
        // number's passport tokens, named after the sid ("<sid>_st", "<sid>.at").
        route(http, "/pass/gamezt/login/mobileCode", r -> {
            String sid = r.param("sid");
            String number = countryCode(r) + r.param("phone");
            String code = r.param("smsCode");
            if (isEmpty(sid) || isEmpty(r.cookie("did"))) {
                return GameServer.fail("sid and did are required");
            }
            if (code == null || !code.equals(SENT_CODES.get(number))) {
                return GameServer.fail("验证码错误");
            }
            SENT_CODES.remove(number);
            String st = GameServer.digest(sid + ":" + number + ":" + System.nanoTime());
            PASSPORT_TOKENS.put(st, number);
            JsonObject o = ok();
            o.addProperty("userId", GameServer.digest(number).substring(0, 10));
            o.addProperty(sid + "_st", st);
            o.addProperty(sid + ".at", GameServer.digest(st));
            return o;
        });
        // POST /game/bind?platform=&app_id=&game_id=&game_token= with the platform's credential
        // (passport: service_token; ks: code; wechat: extras.auth_code; qq/taptap: extras.openid
        // or extras.code): binds that account to the game account.
        route(http, "/game/bind", r -> {
            String platform = String.valueOf(r.param("platform"));
            String gameId = r.param("game_id");
            if (!loggedIn(r)) {
                return GameServer.fail("请先登录游戏账号");
            }
            String account;
            if ("passport".equals(platform)) {
                account = passportNumber(r.param("service_token"));
                if (account == null) {
                    return GameServer.fail("手机号验证已失效，请重新获取验证码");
                }
            } else {
                String credential = credential(r);
                if (isEmpty(credential)) {
                    return GameServer.fail("缺少" + platform + "授权信息");
                }
                // The credential is never taken to the platform to learn whose it is. The account
                // is a digest of the credential itself, so each fresh one-time code binds as a
                // different account, where the real server resolves it to the platform's user.
                account = GameServer.digest(platform + ":" + credential).substring(0, 12);
            }
            return bind(gameId, platform, account);
        });
        // POST /game/unbind?platform=&app_id=&game_id=&game_token=: removes that platform's
        // account, unless it is the account's last way to sign in.
        route(http, "/game/unbind", r -> {
            if (!loggedIn(r)) {
                return GameServer.fail("请先登录游戏账号");
            }
            synchronized (AccountRoutes.class) {
                Map<String, JsonObject> bound = BINDINGS.get(r.param("game_id"));
                if (bound == null || !bound.containsKey(String.valueOf(r.param("platform")))) {
                    return GameServer.fail("该账号未绑定" + r.param("platform"));
                }
                if (bound.size() == 1) {
                    return GameServer.fail("至少保留一种登录方式，无法解除绑定");
                }
                bound.remove(String.valueOf(r.param("platform")));
            }
            return withAccounts(ok(), r.param("game_id"));
        });
        // POST /game/change_phone?app_id=&game_id=&game_token= (service_token of the new number's
        // code login): moves the account's phone binding to the new number.
        route(http, "/game/change_phone", r -> {
            if (!loggedIn(r)) {
                return GameServer.fail("请先登录游戏账号");
            }
            String number = passportNumber(r.param("service_token"));
            if (number == null) {
                return GameServer.fail("手机号验证已失效，请重新获取验证码");
            }
            synchronized (AccountRoutes.class) {
                Map<String, JsonObject> bound = BINDINGS.get(r.param("game_id"));
                JsonObject old = bound == null ? null : bound.get("passport");
                if (old == null) {
                    return GameServer.fail("该账号未绑定手机号");
                }
                if (number.equals(old.get("account").getAsString())) {
                    return GameServer.fail("新手机号与当前绑定的手机号相同");
                }
                bound.remove("passport");
                JsonObject o = bind(r.param("game_id"), "passport", number);
                if (o.get("result").getAsInt() != 1) {
                    bound.put("passport", old);
                }
                return o;
            }
        });
        // GET /game/gift-pack/config?app_id=&activity_type=: the gifts of that gift activity.
        route(http, "/game/gift-pack/config", r -> {
            if (isEmpty(r.param("app_id")) || isEmpty(r.param("activity_type"))) {
                return GameServer.fail("app_id and activity_type are required");
            }
            JsonArray gifts = GIFTS.get(r.param("app_id") + ":" + r.param("activity_type"));
            JsonObject o = ok();
            o.add("cert_activity_config", gifts == null ? new JsonArray() : gifts.deepCopy());
            return o;
        });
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

    /** The accounts bound to the game account, as user_info and bind answers list them. */
    public static JsonArray platformAccounts(String gameId) {
        JsonArray list = new JsonArray();
        Map<String, JsonObject> bound = gameId == null ? null : BINDINGS.get(gameId);
        if (bound != null) {
            for (JsonObject account : bound.values()) {
                JsonObject a = new JsonObject();
                a.add("platform", account.get("platform"));
                a.add("nickname", account.get("nickname"));
                list.add(a);
            }
        }
        return list;
    }

    /** Records how a new game account signed up (ks, passport or a third party's id) as its first binding. */
    public static void signedUpWith(String gameId, String type, String owner) {
        String platform = "weixin".equals(type) ? "wechat" : type;
        String account = "passport".equals(platform) || "ks".equals(platform) && owner.matches("1\\d{10}")
                ? "+86" + owner : owner;
        bind(gameId, platform, account);
    }

    /** The number a passport service token stands for, from this server's or the login's code logins. */
    private static String passportNumber(String serviceToken) {
        String number = PASSPORT_TOKENS.get(String.valueOf(serviceToken));
        if (number == null && LoginRoutes.passportUser(serviceToken) != null) {
            number = "+86" + LoginRoutes.passportUser(serviceToken);
        }
        return number;
    }

    /** Binds account on platform to the game account, unless either side is bound already. */
    private static synchronized JsonObject bind(String gameId, String platform, String account) {
        for (Map.Entry<String, Map<String, JsonObject>> e : BINDINGS.entrySet()) {
            JsonObject other = e.getValue().get(platform);
            if (!e.getKey().equals(gameId) && other != null && account.equals(other.get("account").getAsString())) {
                return GameServer.fail("该账号已绑定其他游戏账号");
            }
        }
        Map<String, JsonObject> bound = BINDINGS.computeIfAbsent(gameId, k -> new ConcurrentHashMap<>());
        if (bound.containsKey(platform)) {
            return GameServer.fail("该游戏账号已绑定" + platform);
        }
        JsonObject a = new JsonObject();
        a.addProperty("platform", platform);
        a.addProperty("account", account);
        a.addProperty("nickname", account.startsWith("+86")
                ? account.substring(3, 6) + "****" + account.substring(account.length() - 4)
                : platform + "_" + account.substring(0, Math.min(6, account.length())));
        bound.put(platform, a);
        return withAccounts(ok(), gameId);
    }

    private static JsonObject withAccounts(JsonObject o, String gameId) {
        o.add("platform_account", platformAccounts(gameId));
        return o;
    }

    /** A third party's login answer as the SDK hands it on: its code, or the extras it returned. */
    private static String credential(GameServer.Req r) {
        if (!isEmpty(r.param("code"))) {
            return r.param("code");
        }
        String extras = r.param("extras");
        if (isEmpty(extras) || !extras.startsWith("{")) {
            return null;
        }
        JsonObject o = com.google.gson.JsonParser.parseString(extras).getAsJsonObject();
        for (String key : new String[]{"openid", "auth_code", "code", "access_token"}) {
            if (o.has(key) && !o.get(key).isJsonNull() && !o.get(key).getAsString().isEmpty()) {
                return o.get(key).getAsString();
            }
        }
        return null;
    }

    /**
     * Only the presence of app_id, game_id and game_token is checked, so any token passes, unlike
     * a real game server, which acts only for a valid login.
     */
    private static boolean loggedIn(GameServer.Req r) {
        return !isEmpty(r.param("app_id")) && !isEmpty(r.param("game_id")) && !isEmpty(r.param("game_token"));
    }

    private static String countryCode(GameServer.Req r) {
        return isEmpty(r.param("countryCode")) ? "+86" : r.param("countryCode");
    }

    // ---- plumbing ----

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        return o;
    }

}
