// Stands in for the sign-in servers of WeChat, QQ and TapTap: each auth code or access token a
// platform stand-in hands the app is remembered with the platform user it stands for, so the
// stand-in game server can ask "whose is this" as the game's server asks the platform.
package com.kwai.standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Platforms {
    private static final Map<String, String> USERS = new ConcurrentHashMap<>();

    private Platforms() {
    }

    /** Remembers that the code or token stands for that platform user. */
    public static String issue(String platform, String codeOrToken, String user) {
        USERS.put(platform + ":" + codeOrToken, user);
        return codeOrToken;
    }

    /** The platform user the code or token stands for, null when the platform never issued it. */
    public static String user(String platform, String codeOrToken) {
        return codeOrToken == null ? null : USERS.get(platform + ":" + codeOrToken);
    }

    /** Like user(), for one-time codes: the code is used up. */
    public static String redeem(String platform, String code) {
        // Nothing here ever expires, whereas a real WeChat auth code lapses five minutes after
        // issue even when unused.
        return code == null ? null : USERS.remove(platform + ":" + code);
    }
}
