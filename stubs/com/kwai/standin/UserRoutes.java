// Stands in for the game servers' user endpoint: the logged-in player's profile (KwaiGameConstant.getUserInfo).
// Installed by GameServer.start().
package com.kwai.standin;

import static com.kwai.standin.GameServer.isEmpty;
import static com.kwai.standin.GameServer.send;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class UserRoutes {

    /** Game ids of tourist (visitor) accounts; a tourist login adds its game id here. */
    public static final Set<String> VISITORS = ConcurrentHashMap.newKeySet();

    public static void install(HttpServer http) {
        // GET /game/user_info?app_id=&game_id=&game_token=: the profile of that game account.
        http.createContext("/game/user_info", ex -> {
            try {
                GameServer.Req r = new GameServer.Req(ex);
                String appId = r.param("app_id");
                String gameId = r.param("game_id");
                String gameToken = r.param("game_token");
                if (isEmpty(appId) || isEmpty(gameId) || isEmpty(gameToken)) {
                    send(ex, 200, GameServer.fail("app_id, game_id and game_token are required"));
                    return;
                }
                boolean visitor = VISITORS.contains(gameId);
                JsonObject o = new JsonObject();
                o.addProperty("result", 1);
                o.addProperty("game_id", gameId);
                o.addProperty("user_name", (visitor ? "visitor_" : "player_") + gameId);
                o.addProperty("anonymous", visitor);
                o.addProperty("certificated", !visitor);
                o.addProperty("ks_openid", GameServer.digest(appId + ":" + gameId));
                o.add("platform_account", AccountRoutes.platformAccounts(gameId));
                send(ex, 200, o);
            } catch (Exception e) {
                send(ex, 500, GameServer.fail(String.valueOf(e)));
            }
        });
    }

}
