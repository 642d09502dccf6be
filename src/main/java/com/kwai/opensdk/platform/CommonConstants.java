/*
 * Holds shared constants for third-party login: result bundle keys, login request class names,
 * OAuth scopes, app-id keys, channel names and error codes. The class-name strings are loaded by
 * reflection in `OverseaPlatformManager`, so they must match real class names exactly or that
 * login type is skipped.
 */
package com.kwai.opensdk.platform;

public class CommonConstants {
    /**
     * Key names for error code and message entries.
     */
    public final static String ERROR_CODE = "errCode";
    public final static String ERROR_MESSAGE = "errMsg";
    /**
     * Keys under which a successful login result carries its token, auth code and user id.
     */
    public final static String ACCESS_TOKEN = "access_token";//---所有平台登录成功accesstoken字段
    public final static String AUTH_CODE = "auth_code";//---所有平台登录成功auth_code字段
    public final static String USER_ID = "user_id";//---所有平台登录成功user_id字段
    public final static String QQ_OPENID = "openid";//---QQ 登录成功 openid字段
    public final static String SCOPE = "scope";//--- tx 登录所有平台的scope都返回这个字段

    /**
     * These names and scopes are non-final statics, so they can be reassigned at runtime, unlike
     * the final constants around them.
     */
    public static String WX_LOGIN = "com.kwai.opensdk.login.wx.WeChatLoginRequest";
    public static String QQ_LOGIN = "com.kwai.opensdk.login.qq.QQLoginRequest";
    /**
     * Comma-separated list of QQ permission scopes requested at login.
     */
    public static String QQ_SCOPE = "get_simple_userinfo,get_info,get_user_profile";
    public static String TAPTAP_LOGIN = "com.kwai.opensdk.login.taptap.TapTapLoginRequest";

    public static String WECHAT_SCOPE = "snsapi_userinfo";
    public static String TAPTAP_SCOPE = "login";
    public static String TAPTAP_LOGOUT_SCOPE = "logout";

    /**
     * Key names used to look up each platform's app id, not the ids themselves.
     */
    public final static String APP_ID_WX = "WX_APP_ID";
    public final static String APP_ID_QQ = "QQ_APP_ID";
    public final static String GOOGLE_SERVER_CLIENT_ID = "GOOGLE_SERVER_CLIENT_ID";

    /**
     * 没安装微信的错误码
     */
    public final static int CODE_WECHAT_NOT_INSTALL = -4001;
    public final static String MESSAGE_WECHAT_NOT_INSTALL = "not install WeChat";
    /**
     * app没有注册wechat
     */
    public final static int CODE_APP_NOT_REGISTER = -4002;
    public final static String MESSAGE_APP_NOT_REGISTER = "app not register in WeChat";

    /**
     * Channel strings stored on login responses; `ProxyLoginResponse` assigns `CHANNEL_FACEBOOK`
     * for Facebook logins.
     */
    public final static String CHANNEL_FACEBOOK = "facebook";
    public final static String CHANNEL_TWITTER = "twitter";
    public final static String CHANNEL_GOOGLE = "google";
    public final static String CHANNEL_VISITOR = "visitor";
    public final static String CHANNEL_KS = "ks";
    public final static String CHANNEL_EMAIL = "email";
    public final static String CHANNEL_QQ = "qq";
    public final static String CHANNEL_PASSPORT = "passport";
    public final static String CHANNEL_WECHAT = "wechat";
    public final static String CHANNEL_TAPTAP = "taptap";
    public final static String CHANNEL_TEST = "test";
    /**
     * 游客账号
     */
    public final static String CHANNEL_VISITOR_ACCOUNT = "ks_game_cloud";

    public final static String TWITTER_LOGIN = "com.kwai.sdk.twitter.TwitterLoginRequest";
    /**
     * Same class name as `TWITTER_LOGIN`, so `TEST` and `TWITTER` are registered as two separate
     * instances of one class.
     */
    public final static String TEST_LOGIN = "com.kwai.sdk.twitter.TwitterLoginRequest";
    public final static String FACEBOOK_LOGIN = "com.kwai.sdk.facebook.FacebookLoginRequest";
    public final static String GOOGLE_LOGIN = "com.kwai.sdk.google.GoogleLoginRequest";

    /**
     * 海外登录错误码＝－－－》 登录失败
     */
    public final static int OVERSEA_THIRD_LOGIN_FAIL = -5001;
    public final static int CODE_GOOGLE_NOT_INSTALL = -5010;

    /**
     * 海外登录错误码＝－－－》 登录取消
     */
    public final static int OVERSEA_THIRD_LOGIN_CANCEL = -5002;


}
