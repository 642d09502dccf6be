/*
 * Singleton that mixes two kinds of settings. The property-backed ones (app id, channel, live
 * values, login switches) are read from GlobalData on every call and never cached. The login
 * scopes, the change flag and the Agent role data live in memory and are set by the game. The
 * scope list starts as the single default and is replaced only by a non-empty list, and
 * getLoginScope joins it for the login request.
 */
package com.kwai.common.internal.config;

import android.text.TextUtils;

import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's settings: app id, channel and market from the app's config, the login scopes and the
 * game's role data that reports carry (set by the game through Launcher.setConfig and
 * Report.setCommonReportParam).
 */
public class CommonConfig {
    /** OAuth state and response type sent with a Kwai login request. */
    public static final String STATE = "allin_login";
    public static final String TYPE = "code";

    private static final String KEY_CHANNEL = "channel";
    private static final String DEFAULT_CHANNEL = "ks";
    private static final String DEFAULT_SCOPE = "user_info";

    private static final CommonConfig INSTANCE = new CommonConfig();

    /**
     * Guarded by the instance lock through the synchronized scope methods. It is never empty,
     * because it starts with DEFAULT_SCOPE and setScope ignores empty lists.
     */
    private final List<String> scope = new ArrayList<>();
    private String tempScope = "";
    private boolean hasChange;
    /**
     * There is a single shared Agent. getKanasAgent hands out this instance, not a copy, so later
     * setter calls show through a reference that was already handed out.
     */
    private final Agent agent = new Agent();

    private CommonConfig() {
        scope.add(DEFAULT_SCOPE);
    }

    public static CommonConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Read each time, so Launcher.setAppId (which rewrites the app's config) takes effect at once.
     */
    public String getAppId() {
        return GlobalData.getPropertieByKey(KwaiGameConstant.KEY_APP_ID, "");
    }

    public String getChannel() {
        // Falls back to "ks" when the config names no channel.
        return GlobalData.getPropertieByKey(KEY_CHANNEL, DEFAULT_CHANNEL);
    }

    public String getChannelSdkVersion() {
        // Without the key, the SDK's own VERSION is reported.
        return GlobalData.getPropertieByKey(KwaiGameConstant.CHANNEL_SDK_VERSION, KwaiGameConstant.VERSION);
    }

    public String getPublishAppMarket() {
        return getPublishAppMarketFromProfile();
    }

    /**
     * The market named in the app's config (profile).
     */
    public static String getPublishAppMarketFromProfile() {
        return GlobalData.getPublishAppMarket();
    }

    public String getLiveAppName() {
        return GlobalData.getPropertieByKey(KwaiGameConstant.KEY_LIVE_APP_NAME, "");
    }

    public int getLiveId() {
        try {
            // trim tolerates spaces around the number. A missing key gives "0", and text that is
            // not a number, such as "abc", also falls back to 0.
            return Integer.parseInt(GlobalData.getPropertieByKey(KwaiGameConstant.KEY_LIVE_ID, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setHasChange(boolean hasChange) {
        this.hasChange = hasChange;
    }

    public int getHasChange() {
        return hasChange ? 1 : 0;
    }

    public boolean isShowKwaiLogin() {
        // The defaults differ: the Kwai login shows unless it is disabled, while the black-tag
        // login stays hidden unless it is enabled. Only "true", in any letter case, counts as
        // true, so "yes" or "1" means false.
        return "true".equalsIgnoreCase(GlobalData.getPropertieByKey(KwaiGameConstant.KEY_KWAI_ACCOUNT_SWITCH, "true"));
    }

    public boolean isShowBlackTagLogin() {
        return "true".equalsIgnoreCase(GlobalData.getPropertieByKey(KwaiGameConstant.KEY_BLACK_TAG_ACCOUNT_SWITCH, "false"));
    }

    /**
     * A black-tag build logs in through the black-tag account only.
     */
    public boolean isBlackTag() {
        // Example: with both switches true this gives false, because the Kwai login is still
        // offered. With black-tag "true" and Kwai "false" it gives true.
        return isShowBlackTagLogin() && !isShowKwaiLogin();
    }

    /**
     * The scopes of the next login, joined with commas.
     */
    public synchronized String getLoginScope() {
        // Example: the default list yields "user_info"; after setScope(["user_info", "friends"])
        // it yields "user_info,friends".
        return TextUtils.join(",", scope);
    }

    /**
     * The scopes the game set since start, "" when it set none.
     */
    public synchronized String getTempScope() {
        return tempScope;
    }

    public synchronized List<String> getScope() {
        // Returns a copy, so callers can change the list only through setScope.
        return new ArrayList<>(scope);
    }

    public synchronized void setScope(List<String> scopes) {
        // A null or empty list is ignored rather than clearing the scopes, so a login always asks
        // for at least one scope.
        if (scopes == null || scopes.isEmpty()) {
            return;
        }
        scope.clear();
        scope.addAll(scopes);
        tempScope = TextUtils.join(",", scopes);
    }

    public void setUserId(String userId) {
        agent.userId = userId;
    }

    public void setZoneId(String zoneId) {
        agent.zoneId = zoneId;
    }

    public void setServerId(String serverId) {
        agent.serverId = serverId;
    }

    public void setScenes(String scenes) {
        agent.scenes = scenes;
    }

    public void setExtension(String extension) {
        agent.extension = extension;
    }

    public void setLevel(String level) {
        agent.level = level;
    }

    public Agent getKanasAgent() {
        return agent;
    }

    /**
     * The game's role data that reports carry.
     */
    public static class Agent {
        /**
         * The defaults are "", so reports carry empty values rather than null until the game sets
         * them.
         */
        private String userId = "";
        private String zoneId = "";
        private String serverId = "";
        private String scenes = "";
        private String level = "";
        public String extension = "";

        public String userId() {
            return userId;
        }

        public String gameZoneId() {
            return zoneId;
        }

        public String gameServerId() {
            return serverId;
        }

        public String getScenes() {
            return scenes;
        }
    }
}
