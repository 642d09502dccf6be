/*
 * Holds shared result codes and picks service hosts and page addresses for the current
 * environment. The OAuth, quick login, certification and logoff getters decide between test and
 * online values with CommonConfigManager.isTestEnv(). getUserCenterHost and getLoginHost instead
 * read KwaiGameConstant.isUserTest. The two getter groups follow separate switches, so one group
 * can resolve to test values while the other resolves to online ones.
 */
package com.kwai.opensdk.allin;

import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.config.CommonConfigManager;

public class CommonConstant {



    /**
     * Most hosts are aliases of values held in KwaiGameConstant. The online OAuth host is the only
     * one given here as a literal.
     */
    private static final String KWAI_LOGIN_API_HOST_TEST = KwaiGameConstant.HOST_TEST;
    private static final String KWAI_LOGIN_API_HOST_ONLINE = KwaiGameConstant.HOST_ONLINE;
    private static final String KWAI_OAUTH_API_HOST_ONLINE = "https://open.platform.example";
    private static final String KWAI_OAUTH_API_HOST_TEST = KwaiGameConstant.KWAI_OAUTH_API_HOST_TEST;
    private static final String KWAI_PHONE_QUICK_LOGIN_HOST_TEST = KwaiGameConstant.HOST_QUICK_LOGIN_TEST;
    private static final String KWAI_PHONE_QUICK_LOGIN_HOST_ONLINE = KwaiGameConstant.HOST_QUICK_LOGIN_ONLINE;
    private static final String KWAI_USER_CENTER_HOST_TEST = KwaiGameConstant.HOST_STAGING_TEST;

    /**
     * Certification failures use small negative codes, which keeps them apart from SUCCESS (1) and
     * from the positive server codes further down.
     */
    public static final int CERTIFICATION_FAILD_NOT_LOGIN = -100;
    public static final int CERTIFICATION_FAILD_USER_CANCEL = -101;
    public static final int CERTIFICATION_FAILD_NETWORK_ERROR = -102;
    public static final int CERTIFICATION_FAILD_TOURIST_LOGIN_NOT_SUPPORT = -103;



    /**
     * Unlike these client codes, CODE_HTTP_SERVER_ERROR is 0, so a non-1 result does not by itself
     * mean a network failure.
     */
    public static final int SUCCESS = 1;
    //http请求错误码
    public static final int  CODE_HTTP_SERVER_ERROR = 0;  //服务端返回错误信息
    public static final int  CODE_HTTP_ERROR_NO_NETWORK = -1000; //无网络
    public static final int  CODE_HTTP_ERROR_PARAMETER_ERROR = -1001; //参数错误
    public static final int  CODE_HTTP_NETWORK_TIMEOUT = -10002; //网络请求异常或超时


    /**
     * Large positive codes like these come from the server side. Small negative codes are produced
     * on the client.
     */
    public static final int CODE_ACCOUNT_DELETED = 100230006; //账号已注销
    public static final int CODE_SERVER_INNER_ERROR = 100200500; //服务器内部错误
    /**
     * The bind and token codes continue the negative client range after -1001, at -1003 to -1005.
     */
    public static final int CODE_BIND_CANCEL_NO_TOKEN = -1003; //取消登录
    public static final int CODE_BIND_CANCEL_TOKEN_EXPIRED = -1004; //授权过期
    public static final int CODE_TOKEN_NOT_EXISTENT = -1005; //token不存在
    public static final int  CODE_MULTI_USER_TOKEN = 100110031; //多用户委托 刷新token
    public static final int NOT_REFRESH_TOKEN_AUTHORIZATION = 100201002; //您的授权已不可刷新，请重新授权
    public static final int USER_BANNED = 100201116;

    /**
     * The game cloud account codes are six-digit values, a separate range from the nine-digit
     * server codes above.
     */
    public static final int GAME_CLOUD_USER_NOT_EXISTS = 201113;
    public static final int GAME_CLOUD_USER_PASSWORD_NOT_CORRECT = 201114;

    /**
     * These are full page addresses including the path, unlike the bare hosts above, so callers
     * should not append another path to them.
     */
    private static String USER_CERTIFICATION_URL_ONLINE = "https://game.platform.example/realName/identification";
    private static String USER_CERTIFICATION_URL_TEST = "https://node-dev3.test.platform.example/realName/identification";
    private static String LOGOFF_ACCOUNT_URL_ONLINE = "https://game.platform.example/game-logout/index";
    private static String LOGOFF_ACCOUNT_URL_TEST = "https://sdk-h5.staging.platform.example/game-logout/index";

    /**
     * Returns the test OAuth host when CommonConfigManager reports the test environment, and
     * otherwise the literal online host.
     */
    public static String getOAuth2OnlineHost() {
        if (CommonConfigManager.isTestEnv()) {
            return KWAI_OAUTH_API_HOST_TEST;
        }
        return KWAI_OAUTH_API_HOST_ONLINE;
    }
    /**
     * Uses the same isTestEnv switch as getOAuth2OnlineHost, so both move to test together.
     */
    public static String getPhoneQuickLoginHost() {
        if (CommonConfigManager.isTestEnv()) {
            return KWAI_PHONE_QUICK_LOGIN_HOST_TEST;
        }
        return KWAI_PHONE_QUICK_LOGIN_HOST_ONLINE;
    }
    /**
     * Reads KwaiGameConstant.isUserTest rather than isTestEnv. In test it yields the staging host,
     * and online it returns the same host as getLoginHost.
     */
    public static String getUserCenterHost() {
        return KwaiGameConstant.isUserTest ? KWAI_USER_CENTER_HOST_TEST : KWAI_LOGIN_API_HOST_ONLINE;
    }

    /**
     * Shares the isUserTest switch with getUserCenterHost, so flipping that flag moves both user
     * hosts at once.
     */
    public static String getLoginHost(){
            return KwaiGameConstant.isUserTest ? KWAI_LOGIN_API_HOST_TEST : KWAI_LOGIN_API_HOST_ONLINE;
    }

    /**
     * Follows isTestEnv and returns a complete certification page address, not a host.
     */
    public static String getUserCertificationUrl() {
        if (CommonConfigManager.isTestEnv()) {
            return USER_CERTIFICATION_URL_TEST;
        }
        return USER_CERTIFICATION_URL_ONLINE;
    }
    /**
     * Despite its name, this returns a full logoff page address with path, chosen by isTestEnv.
     */
    public static String getLogoffAccountHost() {
        if (CommonConfigManager.isTestEnv()) {
            return LOGOFF_ACCOUNT_URL_TEST;
        }
        return LOGOFF_ACCOUNT_URL_ONLINE;
    }
}
