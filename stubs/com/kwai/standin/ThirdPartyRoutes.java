// Stands in for the game servers' third-party and social endpoints: the open ids of a game's
// players (KwaiSocialAPI.transformGameIds) and the black-tag passport's carrier one-click login,
// which takes a token issued by a carrier stand-in (Carriers) and logs in the account of that
// phone number (created on its first login, kept in memory). Installed by GameServer.start().
package com.kwai.standin;

import static com.kwai.standin.GameServer.isEmpty;
import static com.kwai.standin.GameServer.route;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ThirdPartyRoutes {

    /** Phone number -> user id of the accounts made by carrier one-click login. */
    public static final Map<String, String> PHONE_ACCOUNTS = new ConcurrentHashMap<>();

    public static void install(HttpServer http) {
        // GET /game/relation/openid?app_id=&game_ids=a,b (headers game_id, game_token): each game
        // id's open id in this app, as /game/user_info gives it (ks_openid).
        route(http, "/game/relation/openid", r -> {
            String appId = r.param("app_id");
            String ids = r.param("game_ids");
            if (isEmpty(appId) || isEmpty(r.header("game_token")) || isEmpty(r.header("game_id"))) {
                return GameServer.fail("app_id, game_id and game_token are required");
            }
            JsonObject map = new JsonObject();
            for (String id : ids == null ? new String[0] : ids.split(",")) {
                if (!id.trim().isEmpty()) {
                    map.addProperty(id.trim(), GameServer.digest(appId + ":" + id.trim()));
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("result", 1);
            o.add("id_map", map);
            return o;
        });

        // POST /pass/kuaishou/login/quickLogin sid, appId, operator, token: the carrier token's
        // number gets a passport session ("<sid>_st", userId) for the authorization page.
        route(http, "/pass/kuaishou/login/quickLogin", ThirdPartyRoutes::passportQuickLogin);

        // POST /pass/gamezt/login/mobileQuick sid, appId, type, token, accessCode (cookie did): the
        // carrier's access code names the phone number; the answer carries the account's user id,
        // pass token, and "<sid>_st" / "<sid>.at" tokens.
        route(http, "/pass/gamezt/login/mobileQuick", r -> {
            String sid = r.param("sid");
            if (isEmpty(sid) || isEmpty(r.param("appId")) || isEmpty(r.cookie("did"))) {
                return GameServer.fail("sid, appId and did are required");
            }
            String number = Carriers.redeem(r.param("accessCode"));
            if (number == null) {
                return GameServer.fail("the carrier token is invalid or used");
            }
            String userId = PHONE_ACCOUNTS.computeIfAbsent(number, n -> String.valueOf(1000000 + PHONE_ACCOUNTS.size()));
            String seed = userId + ":" + r.cookie("did") + ":" + System.nanoTime();
            JsonObject o = new JsonObject();
            o.addProperty("result", 1);
            o.addProperty("userId", userId);
            o.addProperty("passToken", "pt-" + GameServer.digest("pass:" + seed));
            o.addProperty(sid + "_st", "st-" + GameServer.digest("st:" + seed));
            o.addProperty(sid + ".at", "at-" + GameServer.digest("at:" + seed));
            return o;
        });
    }

    /** The carrier token's number logs in at the passport, as a code login does. */
    private static JsonObject passportQuickLogin(GameServer.Req r) throws Exception {
        String sid = r.param("sid");
        if (isEmpty(sid) || isEmpty(r.param("appId"))) {
            return GameServer.fail("sid and appId are required");
        }
        String number = Carriers.redeem(r.param("token"));
        if (number == null) {
            return GameServer.fail("the carrier token is invalid or used");
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.addProperty("userId", Long.parseLong(number.substring(1)));
        o.addProperty(sid + "_st", LoginRoutes.passportSession(r, number));
        return o;
    }

    /**
     * The third-party user a /game/login request names, as the platform's server tells it: the
     * WeChat auth code (used once), the QQ access token with its open id, the TapTap access token
     * with its user id; else the request's open_id or code as given. Null when the platform does not
     * know the code or token.
     */
    static String platformUser(String type, GameServer.Req r) {
        if ("wechat".equals(type) && r.param("auth_code") != null) {
            return Platforms.redeem("wechat", r.param("auth_code"));
        }
        if ("qq".equals(type) && r.param("access_token") != null) {
            String user = Platforms.user("qq", r.param("access_token"));
            return user != null && user.equals(r.param("openid")) ? user : null;
        }
        if ("taptap".equals(type) && r.param("access_token") != null) {
            String user = Platforms.user("taptap", r.param("access_token"));
            return user != null && user.equals(r.param("user_id")) ? user : null;
        }
        return r.param("open_id") != null ? r.param("open_id") : r.param("code");
    }

}
