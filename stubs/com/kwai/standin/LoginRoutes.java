// Stands in for the game's account servers: the passport's SMS codes and code login, the maker's
// H5 authorization page (redirects at once to the app with a code for the passport's session), and the game server's login, refresh token, logout and account deletion.
// Installed by GameServer.start(); accounts, codes and tokens are kept in memory.
package com.kwai.standin;

import static com.kwai.standin.GameServer.route;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LoginRoutes {

    /** Error codes the SDK tells apart. */
    public static final int WRONG_SMS_CODE = 100110001;
    public static final int MULTI_LOGIN = 100201002;
    public static final int BANNED = 100201116;
    public static final int REFRESH_TOKEN_INVALID = 100230006;

    /** The anti-addiction tip every tourist session carries. */
    public static final String TOURIST_TIP = "游客模式每天可体验1小时，绑定账号后不受限制";

    /** The cooling-off of a deletion: seven days. */
    public static final long DELETE_COOLING_MS = 7L * 24 * 3600 * 1000;

    /** One game account: of a passport user, a third-party id or a device's tourist. */
    public static class Account {
        public final String gameId;
        public final String userName;
        public final boolean anonymous;
        volatile String gameToken;
        volatile String refreshToken;
        volatile long deleteAt;
        public volatile boolean loggedIn;

        Account(String gameId, String userName, boolean anonymous) {
            this.gameId = gameId;
            this.userName = userName;
            this.anonymous = anonymous;
        }
    }

    /** mobile -> the last code sent to it. */
    private static final Map<String, String> SMS_CODES = new ConcurrentHashMap<>();
    /** passport service token -> passport user (the phone number). */
    private static final Map<String, String> SERVICE_TOKENS = new ConcurrentHashMap<>();
    /** client address -> the passport user who last logged in from it (the page's session when no cookie reaches it). */
    private static final Map<String, String> SESSIONS_BY_ADDRESS = new ConcurrentHashMap<>();
    /** authorization code -> passport user, each used once. */
    private static final Map<String, String> AUTH_CODES = new ConcurrentHashMap<>();
    /** app_id + ":" + owner (user, platform id or device) -> account. */
    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    /** Game ids barred from logging in. */
    public static final Set<String> BANNED_GAME_IDS = ConcurrentHashMap.newKeySet();

    /** The code the passport sent to that number, null when none was sent. */
    public static String smsCode(String mobile) {
        return SMS_CODES.get(mobile);
    }

    /**
     * A passport session of that number, logged in by the request's client: its service token
     * opens the authorization page, as does the client's address when no cookie reaches the page.
     */
    static String passportSession(GameServer.Req r, String mobile) {
        String serviceToken = "st_" + UUID.randomUUID();
        SERVICE_TOKENS.put(serviceToken, mobile);
        SESSIONS_BY_ADDRESS.put(r.ex.getRemoteAddress().getAddress().getHostAddress(), mobile);
        return serviceToken;
    }

    /** The passport user (phone number) a service token stands for, null when it is unknown. */
    public static String passportUser(String serviceToken) {
        return serviceToken == null ? null : SERVICE_TOKENS.get(serviceToken);
    }

    public static Account account(String gameId) {
        for (Account a : ACCOUNTS.values()) {
            if (a.gameId.equals(gameId)) {
                return a;
            }
        }
        return null;
    }

    /** Marks the account for deletion, as the account-deletion page's request does. */
    public static void requestDeletion(String gameId) {
        Account a = account(gameId);
        if (a != null) {
            a.deleteAt = System.currentTimeMillis() + DELETE_COOLING_MS;
        }
    }

    public static void install(HttpServer http) {
        // The passport: an SMS code to a number (printed, as the phone would show it).
        route(http, "/pass/kuaishou/sms/requestMobileCode", r -> {
            String mobile = r.param("mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                return error(100110002, "手机号格式不正确");
            }
            // The code is computed from the number (the same one each time), so a requests file can type it.
            String code = String.valueOf(100000 + Long.parseLong(GameServer.digest("sms:" + mobile).substring(0, 8), 16) % 900000);
            SMS_CODES.put(mobile, code);
            System.out.println("SMS to " + mobile + ": " + code);
            return ok();
        });
        // The passport: login by the code; the service token opens the authorization page.
        route(http, "/pass/kuaishou/login/mobileCode", r -> {
            String mobile = r.param("mobile");
            String sent = mobile != null ? SMS_CODES.get(mobile) : null;
            if (sent == null || !sent.equals(r.param("smsCode"))) {
                return error(WRONG_SMS_CODE, "验证码错误，请重新输入");
            }
            SMS_CODES.remove(mobile);
            JsonObject o = ok();
            o.addProperty("userId", Long.parseLong(mobile.substring(1)));
            o.addProperty("kuaishou.oauth_st", passportSession(r, mobile));
            return o;
        });
        // The maker's H5 authorization: with the passport's cookie it redirects to the app with a code.
        http.createContext("/oauth2/authorize", ex -> {
            try {
                GameServer.Req r = new GameServer.Req(ex);
                // The passport's cookie names the user; the SDK hands it only to the maker's own
                // domains, so on this machine the device's last passport login is the session.
                String user = SERVICE_TOKENS.get(String.valueOf(r.cookie("kuaishou.oauth_st")));
                if (user == null) {
                    user = SESSIONS_BY_ADDRESS.remove(ex.getRemoteAddress().getAddress().getHostAddress());
                }
                String redirect = r.param("redirect_uri");
                if (user == null || redirect == null) {
                    send(ex, 200, "text/html; charset=utf-8", "<html><body>请先登录</body></html>", null);
                    return;
                }
                String code = "code_" + UUID.randomUUID();
                AUTH_CODES.put(code, user);
                String state = r.param("state") != null ? r.param("state") : "";
                send(ex, 302, "text/html", "", redirect + "?code=" + code + "&state=" + URLEncoder.encode(state, "UTF-8"));
            } catch (Exception e) {
                send(ex, 500, "application/json", GameServer.fail(String.valueOf(e)).toString(), null);
            }
        });
        // The game server: login by authorization code (ks), passport token, tourist device or third party.
        route(http, "/game/login", r -> {
            String appId = r.param("app_id");
            String type = r.param("type");
            if (appId == null || type == null) {
                return error(100200400, "app_id and type are required");
            }
            String owner;
            boolean anonymous = false;
            switch (type) {
                case "ks":
                    owner = r.param("code") != null ? AUTH_CODES.remove(r.param("code")) : null;
                    if (owner == null) {
                        return error(100200401, "授权码无效");
                    }
                    break;
                case "passport":
                    owner = r.param("service_token") != null ? SERVICE_TOKENS.get(r.param("service_token")) : null;
                    if (owner == null) {
                        return error(100200401, "登录凭证无效");
                    }
                    break;
                case "visitor":
                case "stand_alone":
                    owner = type + ":" + r.param("device_id");
                    anonymous = true;
                    break;
                default:
                    String openId = ThirdPartyRoutes.platformUser(type, r);
                    if (openId == null) {
                        return error(100200401, "登录凭证无效");
                    }
                    owner = type + ":" + openId;
            }
            String key = appId + ":" + owner;
            boolean newUser = !ACCOUNTS.containsKey(key);
            String gameId = GameServer.digest(key).substring(0, 16);
            Account account = ACCOUNTS.get(key);
            if (account == null) {
                account = new Account(gameId, (anonymous ? "游客" : "玩家") + gameId.substring(0, 6), anonymous);
                ACCOUNTS.put(key, account);
                if (!anonymous) {
                    // The way the account signed up is its first binding.
                    AccountRoutes.signedUpWith(gameId, type, owner);
                }
            }
            return session(appId, account, newUser, true);
        });
        // The game server: a new session from the account's refresh token.
        route(http, "/game/refresh_token", r -> {
            Account account = account(String.valueOf(r.param("game_id")));
            String refreshToken = r.param("refresh_token");
            if (account == null || refreshToken == null) {
                return error(REFRESH_TOKEN_INVALID, "登录已过期，请重新登录");
            }
            if (!refreshToken.equals(account.refreshToken)) {
                return account.loggedIn ? error(MULTI_LOGIN, "账号已在其他设备登录")
                        : error(REFRESH_TOKEN_INVALID, "登录已过期，请重新登录");
            }
            return session(r.param("app_id"), account, false, false);
        });
        route(http, "/game/logout", r -> {
            Account account = account(String.valueOf(r.param("game_id")));
            if (account == null || !String.valueOf(r.param("game_token")).equals(account.gameToken)) {
                return error(100200401, "game_token invalid");
            }
            account.loggedIn = false;
            account.gameToken = null;
            return ok();
        });
        // The account deletion request (the account centre's page) and its withdrawal during the cooling-off.
        route(http, "/game/account/delete", r -> withSession(r, a -> a.deleteAt = System.currentTimeMillis() + DELETE_COOLING_MS));
        route(http, "/game/account/cancel_delete", r -> withSession(r, a -> a.deleteAt = 0));
    }

    private interface AccountChange {
        void apply(Account account);
    }

    private static JsonObject withSession(GameServer.Req r, AccountChange change) {
        Account account = account(String.valueOf(r.param("game_id")));
        if (account == null || !String.valueOf(r.param("game_token")).equals(account.gameToken)) {
            return error(100200401, "game_token invalid");
        }
        change.apply(account);
        return ok();
    }

    /** A fresh game token for the account; a login (not a refresh) also replaces its refresh token. */
    private static JsonObject session(String appId, Account account, boolean newUser, boolean newRefreshToken) throws Exception {
        if (BANNED_GAME_IDS.contains(account.gameId)) {
            return error(BANNED, "该账号已被禁止登录");
        }
        account.gameToken = "gt_" + UUID.randomUUID();
        if (newRefreshToken || account.refreshToken == null) {
            account.refreshToken = "rt_" + UUID.randomUUID();
        }
        account.loggedIn = true;
        JsonObject o = ok();
        o.addProperty("game_id", account.gameId);
        o.addProperty("game_token", account.gameToken);
        o.addProperty("token_sign", GameServer.digest(appId + account.gameId + account.gameToken));
        o.addProperty("refresh_token", account.refreshToken);
        o.addProperty("user_name", account.userName);
        o.addProperty("new_user", newUser);
        o.addProperty("anonymous", account.anonymous);
        long left = account.deleteAt - System.currentTimeMillis();
        o.addProperty("submit_delete", account.deleteAt > 0);
        o.addProperty("delete_last_time", Math.max(0, left));
        if (account.anonymous) {
            UserRoutes.VISITORS.add(account.gameId);
            JsonObject addiction = new JsonObject();
            addiction.addProperty("status", 1);
            addiction.addProperty("message", TOURIST_TIP);
            addiction.addProperty("can_close", true);
            o.add("addiction", addiction);
        }
        return o;
    }

    // ---- plumbing ----

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        return o;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", code);
        o.addProperty("error_msg", msg);
        return o;
    }

    private static void send(HttpExchange ex, int status, String type, String body, String location) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        if (location != null) {
            ex.getResponseHeaders().set("Location", location);
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
