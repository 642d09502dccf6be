/*
 * Keeps login state in app-private SharedPreferences across four stores. Phone-login tokens live
 * in one file, each channel's session in a file named from a prefix plus the channel, and the mock
 * login and web-page cache in files reached through GlobalData's context. Tokens are stored as
 * JSON strings and rebuilt field by field on read, and malformed JSON reads back as null. Every
 * write uses apply, so it returns before the disk write, while later reads in the same process
 * already see the new value. Refresh tokens are keyed by game id, in one key format shared by all
 * the game-token methods.
 */
package com.kwai.common.utils;

public class PreferenceUtil {

    /**
     * This file holds only the single key below, and saving a null token removes that key.
     */
    private static final String BLACK_TAG_SP = "kwai_black_tag_login";
    private static final String BLACK_TAG_KEY = "black_tag_token";

    /** Keeps the phone-login tokens as JSON; a null token clears them. A null context does nothing. */
    public static void saveBlackTagToken(android.content.Context context, com.kwai.common.user.login.model.BlackTagLoginToken token) {
        // A null context skips the write without any signal to the caller.
        if (context == null) {
            return;
        }
        android.content.SharedPreferences.Editor editor = context.getSharedPreferences(BLACK_TAG_SP, android.content.Context.MODE_PRIVATE).edit();
        if (token == null) {
            editor.remove(BLACK_TAG_KEY).apply();
            return;
        }
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            json.put("oauth_token", token.getOauthToken());
            json.put("service_token", token.getServiceToken());
            json.put("pass_token", token.getPassToken());
            json.put("user_id", token.getUserId());
        } catch (org.json.JSONException e) {
            // If any put fails the method returns before writing, so the token stored earlier
            // stays in place.
            return;
        }
        editor.putString(BLACK_TAG_KEY, json.toString()).apply();
    }

    /** The stored phone-login tokens, or null when none are stored or the context is null. */
    public static com.kwai.common.user.login.model.BlackTagLoginToken getBlackTagToken(android.content.Context context) {
        if (context == null) {
            return null;
        }
        // The null default tells a never-saved or removed token apart from stored text.
        String text = context.getSharedPreferences(BLACK_TAG_SP, android.content.Context.MODE_PRIVATE).getString(BLACK_TAG_KEY, null);
        if (text == null) {
            return null;
        }
        try {
            org.json.JSONObject json = new org.json.JSONObject(text);
            com.kwai.common.user.login.model.BlackTagLoginToken token = new com.kwai.common.user.login.model.BlackTagLoginToken();
            // optString with a null fallback keeps a missing key as null instead of "", so an
            // absent user_id reads back as null.
            token.setOauthToken(json.optString("oauth_token", null));
            token.setServiceToken(json.optString("service_token", null));
            token.setPassToken(json.optString("pass_token", null));
            token.setUserId(json.optString("user_id", null));
            return token;
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    // ---- Kwai login session of a channel (SharedPreferences "kwai_login_<channel>") ----

    private static final String LOGIN_SP = "kwai_login_";
    private static final String KEY_OPEN_S_TOKEN = "open_s_token";
    private static final String KEY_OPEN_SECRET = "open_secret";
    private static final String KEY_GAME_TOKEN = "game_token";
    private static final String KEY_SCOPE = "scope";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_LOGIN_PLATFORM = "login_platform";
    private static final String KEY_LAST_INPUT_PHONE = "last_input_phone";

    /**
     * Each channel gets its own file named from the prefix plus the channel. A null channel
     * concatenates to "kwai_login_null" and is then a file of its own.
     */
    private static android.content.SharedPreferences loginSp(android.content.Context context, String channel) {
        return context.getSharedPreferences(LOGIN_SP + channel, android.content.Context.MODE_PRIVATE);
    }

    /** Keeps the OAuth service token and secret of the channel. */
    public static void save(android.content.Context context, String channel, String openSToken, String openSecret) {
        if (context == null) {
            return;
        }
        // Both values go through one editor so they are applied together. A null value removes its
        // key, as putString does with null.
        loginSp(context, channel).edit().putString(KEY_OPEN_S_TOKEN, openSToken).putString(KEY_OPEN_SECRET, openSecret).apply();
    }

    public static String getOpenSToken(android.content.Context context, String channel) {
        // Unlike the setters, a null context returns null here instead of doing nothing.
        return context == null ? null : loginSp(context, channel).getString(KEY_OPEN_S_TOKEN, null);
    }

    /** Forgets the channel's whole session (tokens, game token, refresh tokens). */
    public static void clear(android.content.Context context, String channel) {
        if (context == null) {
            return;
        }
        // clear removes every key in this channel's file, including the refresh tokens of all game
        // ids, the login platform and the last typed phone.
        loginSp(context, channel).edit().clear().apply();
    }

    /** Keeps the game token, its scope and its refresh token (by game id). */
    public static void saveGameToken(android.content.Context context, com.kwai.common.login.GameToken token, String channel) {
        if (context == null || token == null) {
            return;
        }
        // The token is stored through its own toJSON, whose keys getGameToken reads back. The
        // scope is kept under a separate key.
        android.content.SharedPreferences.Editor editor = loginSp(context, channel).edit()
                .putString(KEY_GAME_TOKEN, token.toJSON())
                .putString(KEY_SCOPE, token.getScope());
        // An empty refresh token leaves the one already stored for that game id untouched, so
        // saving a token without one never erases an older refresh token.
        if (!android.text.TextUtils.isEmpty(token.getRefreshToken())) {
            // The key is "refresh_token_" plus the game id, so game id "123" gives
            // "refresh_token_123". getRefreshToken and saveRefreshToken build the same form.
            editor.putString(KEY_REFRESH_TOKEN + "_" + token.getGameId(), token.getRefreshToken());
        }
        editor.apply();
    }

    /** The stored game token with its scope and refresh token; null when none is stored. */
    public static com.kwai.common.login.GameToken getGameToken(android.content.Context context, String channel) {
        if (context == null) {
            return null;
        }
        String text = loginSp(context, channel).getString(KEY_GAME_TOKEN, null);
        // Empty text is treated like a missing token and returns null before any parsing.
        if (android.text.TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            org.json.JSONObject json = new org.json.JSONObject(text);
            // Missing JSON keys fall back to "" from optString and false from optBoolean.
            com.kwai.common.login.GameToken token = new com.kwai.common.login.GameToken(json.optString("game_id"),
                    json.optString("game_token"), json.optString("token_sign"), json.optBoolean("tourist"),
                    json.optBoolean("stand_alone"), false, json.optBoolean("new_user"));
            // optInt gives 0 for a missing or non-numeric uid.
            token.setUid(json.optInt("uid"));
            token.setLoginType(json.optString("login_type", null));
            token.setKwaiLoginType(json.optString("kwai_login_type", null));
            // Scope and refresh token are restored from their own keys rather than from the JSON,
            // matching how saveGameToken stores them.
            token.setScope(loginSp(context, channel).getString(KEY_SCOPE, null));
            token.setRefreshToken(getRefreshToken(context, token.getGameId(), channel));
            return token;
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    public static String getRefreshToken(android.content.Context context, String gameId, String channel) {
        // A null game id builds the key "refresh_token_null", the same key a save with a null id
        // would write.
        return context == null ? null : loginSp(context, channel).getString(KEY_REFRESH_TOKEN + "_" + gameId, null);
    }

    /** Keeps the refresh token of a game id. */
    public static void saveRefreshToken(android.content.Context context, String gameId, String refreshToken, String channel) {
        // An empty game id or refresh token is ignored, so this method never removes a stored
        // refresh token.
        if (context == null || android.text.TextUtils.isEmpty(gameId) || android.text.TextUtils.isEmpty(refreshToken)) {
            return;
        }
        loginSp(context, channel).edit().putString(KEY_REFRESH_TOKEN + "_" + gameId, refreshToken).apply();
    }

    /** Keeps the platform (ks, passport, visitor, ...) the last login went through. */
    public static void saveLoginPlatform(android.content.Context context, String platform, String channel) {
        if (context == null) {
            return;
        }
        loginSp(context, channel).edit().putString(KEY_LOGIN_PLATFORM, platform).apply();
    }

    /** The platform of the last login, the channel itself when none is kept. */
    public static String getLoginPlatform(android.content.Context context, String channel) {
        // The channel doubles as the default, so until a platform is saved this returns the
        // channel name itself.
        return context == null ? channel : loginSp(context, channel).getString(KEY_LOGIN_PLATFORM, channel);
    }

    /** Keeps the phone number last typed into the phone login. */
    public static void saveLastInputPhoneNum(android.content.Context context, String channel, String phone) {
        if (context == null) {
            return;
        }
        // A null phone removes the stored number.
        loginSp(context, channel).edit().putString(KEY_LAST_INPUT_PHONE, phone).apply();
    }

    /**
     * Older versions kept one refresh token without its game id; it is moved to the stored game
     * token's id.
     */
    public static void hotfixOldVersionRefreshToken(android.content.Context context, String channel) {
        if (context == null) {
            return;
        }
        android.content.SharedPreferences sp = loginSp(context, channel);
        // The key without a game-id suffix is the single legacy refresh token. When it is absent
        // there is nothing to move, and the method returns without writing.
        String old = sp.getString(KEY_REFRESH_TOKEN, null);
        if (old == null) {
            return;
        }
        com.kwai.common.login.GameToken token = getGameToken(context, channel);
        android.content.SharedPreferences.Editor editor = sp.edit().remove(KEY_REFRESH_TOKEN);
        // The legacy value is copied only when a stored game token exists and has no per-game
        // refresh token yet, so a newer value is never overwritten. The legacy key is removed in
        // every case, so a second call finds nothing left to do.
        if (token != null && getRefreshToken(context, token.getGameId(), channel) == null) {
            editor.putString(KEY_REFRESH_TOKEN + "_" + token.getGameId(), old);
        }
        editor.apply();
    }

    // ---- Mock login (SharedPreferences "kwai_mock_login", the GameLoginBean as JSON) ----

    private static final String MOCK_LOGIN_SP = "kwai_mock_login";
    private static final String KEY_GAME_LOGIN = "game_login";

    /**
     * Returns null until GlobalData has a context, and every mock-login method then does nothing
     * or returns null.
     */
    private static android.content.SharedPreferences mockLoginSp() {
        android.content.Context context = com.kwai.common.GlobalData.getContext();
        return context == null ? null : context.getSharedPreferences(MOCK_LOGIN_SP, android.content.Context.MODE_PRIVATE);
    }

    /** Keeps the mock login; does nothing before the app context is known. */
    public static void saveGameLogin(com.kwai.common.mock.login.bean.GameLoginBean gameLogin) {
        android.content.SharedPreferences sp = mockLoginSp();
        if (sp == null || gameLogin == null) {
            return;
        }
        // Serialized with the internal Gson, and getGameLogin reads it back into the same class.
        sp.edit().putString(KEY_GAME_LOGIN, new com.kwai.common.internal.gson.Gson().toJson(gameLogin)).apply();
    }

    /** The kept mock login, or null when none is kept (or it cannot be read). */
    public static com.kwai.common.mock.login.bean.GameLoginBean getGameLogin() {
        android.content.SharedPreferences sp = mockLoginSp();
        String text = sp == null ? null : sp.getString(KEY_GAME_LOGIN, null);
        if (android.text.TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            // Any failure while parsing, not only a JSON syntax error, returns null.
            return new com.kwai.common.internal.gson.Gson().fromJson(text, com.kwai.common.mock.login.bean.GameLoginBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- Local cache of the web pages (SharedPreferences "kwai_allin_local_cache") ----

    private static final String LOCAL_CACHE_SP = "kwai_allin_local_cache";

    /**
     * Shared by save and get below. Keys are whatever the caller passes, kept in a file separate
     * from the login files.
     */
    private static android.content.SharedPreferences localCacheSp() {
        android.content.Context context = com.kwai.common.GlobalData.getContext();
        return context == null ? null : context.getSharedPreferences(LOCAL_CACHE_SP, android.content.Context.MODE_PRIVATE);
    }

    /** Keeps the value under key; does nothing before the app context is known. */
    public static void save(String key, String value) {
        android.content.SharedPreferences sp = localCacheSp();
        if (sp != null) {
            // A null value removes the key, so get then returns its default.
            sp.edit().putString(key, value).apply();
        }
    }

    /** The value kept under key, or defaultValue when none is kept. */
    public static String get(String key, String defaultValue) {
        android.content.SharedPreferences sp = localCacheSp();
        return sp == null ? defaultValue : sp.getString(key, defaultValue);
    }

    /**
     * Removes only the mock-login key and leaves the rest of that file as it is.
     */
    public static void clearGameLogin() {
        android.content.SharedPreferences sp = mockLoginSp();
        if (sp != null) {
            sp.edit().remove(KEY_GAME_LOGIN).apply();
        }
    }
}
