/*
 * Names every feature the dynamic check can record as a pair of a stable id and a display name,
 * which MockDynamicIntercept copies into featureId and featureName. Callers must pass these exact
 * instances, because isRequired compares pairs by reference: an equal pair built elsewhere is
 * never counted as required.
 */
package com.kwai.common.mock.dynamiccheck;

import android.util.Pair;

/**
 * The features the test suite's dynamic check follows, each as (featureId, featureName). The
 * records of one feature are kept under its id.
 */
public class MockDynamicCheckConstant {
    /**
     * The first element keys the records of the feature; the second is only carried along as its
     * name.
     */
    public static final Pair<String, String> FEATURE_PAIR_INIT = Pair.create("init", "初始化");
    public static final Pair<String, String> FEATURE_PAIR_LOGIN = Pair.create("login", "登录");
    public static final Pair<String, String> FEATURE_PAIR_LOGOUT = Pair.create("logout", "登出");
    public static final Pair<String, String> FEATURE_PAIR_LOGOFF_ACCOUNT = Pair.create("logoff_account", "注销账号");
    public static final Pair<String, String> FEATURE_PAIR_SWITCH_ACCOUNT = Pair.create("switch_account", "切换账号");
    public static final Pair<String, String> FEATURE_PAIR_ALLINUSELISTENER = Pair.create("allinuselistener", "账号回调");
    public static final Pair<String, String> FEATURE_PAIR_ACCOUNT_BIND_USER_ACCOUNT = Pair.create("account_bind_user_account", "账号绑定");
    public static final Pair<String, String> FEATURE_PAIR_CERTIFICATION = Pair.create("certification", "实名认证");
    public static final Pair<String, String> FEATURE_PAIR_GET_USER_INFO = Pair.create("get_user_info", "获取用户信息");
    public static final Pair<String, String> FEATURE_PAIR_PAY = Pair.create("pay", "支付");
    public static final Pair<String, String> FEATURE_PAIR_ACTIVITY_SWITCH = Pair.create("activity_switch", "活动开关");
    public static final Pair<String, String> FEATURE_PAIR_CHECK_ACTIVITY_STATUS = Pair.create("check_activity_status", "活动状态");
    public static final Pair<String, String> FEATURE_PAIR_PERMISSION_LISTENER = Pair.create("permission_listener", "权限代理");
    public static final Pair<String, String> FEATURE_PAIR_PERMISSION_TIME_LIMIT = Pair.create("permission_time_limit", "权限申请间隔");
    public static final Pair<String, String> FEATURE_PAIR_PUSH_NOTIFICATION_ENABLE = Pair.create("push_notification_enable", "通知开关查询");
    public static final Pair<String, String> FEATURE_PAIR_PUSH_OPEN_NOTIFICATION = Pair.create("push_open_notification", "打开通知设置");
    public static final Pair<String, String> FEATURE_PAIR_PUSH_SHOWNOTIFY = Pair.create("push_shownotify", "本地通知");
    public static final Pair<String, String> FEATURE_PAIR_SHARE_ADDPARAMS_QQ = Pair.create("share_addparams_qq", "QQ分享参数");
    public static final Pair<String, String> FEATURE_PAIR_SHARE_ADDPARAMS_SINA = Pair.create("share_addparams_sina", "微博分享参数");
    public static final Pair<String, String> FEATURE_PAIR_SHARE_ADDPARAMS_WECHAT = Pair.create("share_addparams_wechat", "微信分享参数");
    public static final Pair<String, String> FEATURE_PAIR_SHOW_FEED_BACK = Pair.create("show_feed_back", "用户反馈");
    public static final Pair<String, String> FEATURE_PAIR_FEEDBACK_SUPPORT = Pair.create("feedback_support", "客服支持查询");
    public static final Pair<String, String> FEATURE_PAIR_SHOW_SERVICE_PAGE = Pair.create("show_service_page", "客服页面");
    public static final Pair<String, String> FEATURE_PAIR_TRANSFORMGAMEIDS = Pair.create("transformgameids", "游戏ID转换");
    public static final Pair<String, String> FEATURE_PAIR_WEB_OPENURL = Pair.create("web_openurl", "打开网页");
    /**
     * A feature added here is recorded as optional unless isRequired also names it.
     */
    public static final Pair<String, String> FEATURE_PAIR_WEB_CLOSE = Pair.create("web_close", "关闭网页");

    /** The features a game must integrate; their records are marked required. */
    static boolean isRequired(Pair<String, String> feature) {
        // This compares references, not equals, so only these three static instances make a record
        // required. For example, FEATURE_PAIR_PAY gives true, while a fresh pair with the same id
        // and name gives false.
        return feature == FEATURE_PAIR_INIT || feature == FEATURE_PAIR_LOGIN || feature == FEATURE_PAIR_PAY;
    }
}
