/*
 * Collects the public int result codes that integrators compare against to tell outcomes apart.
 * They are grouped by login, payment, live streaming, watching live, binding and unbinding. Most
 * sit in a sequence from 1001 upward, while the login gating codes at the end use large positive
 * or negative values.
 */
package com.kwai.opensdk.allin;

/**
 * 错误码对外提供,给接入方识别调用结果
 *
 */
public class ResultCode {
    //登录失败错误码
    //没有activity传入
    public static final int LOGIN_FAIL_NO_ACTIVITY = 1001;
    //取消登录-取消或拉起app失败
    public static final int LOGIN_FAIL_CANCEL_BY_USER = 1002;
    //取消登录-app未安装或不支持
    public static final int LOGIN_FAIL_CANCEL_APP_NO_INSTALL_OR_NOT_SUPPORT = 1003;
    //刷新token异常
    public static final int LOGIN_FAIL_REFRESH_TOKEN = 1004;

    //授权scope填写错误
    public static final int LOGIN_FAIL_SCOPE_ERROR = 1013;


    //支付失败错误码
    //没有activity传入
    public static final int PAY_FAIL_NO_ACTIVITY = 1005;
    //错误码-取消支付-取消或拉起app失败
    public static final int PAY_FAIL_CANCEL_BY_USER = 1006;



    //直播失败错误码
    //错误码-gametoken为空
    public static final int LIVE_FAIL_NO_GAMETOKEN = 1007;
    //取消直播-取消或拉起app失败
    public static final int LIVE_FAIL_CANCEL_BY_USER = 1008;
    //没有activity传入
    public static final int LIVE_FAIL_NO_ACTIVITY = 1009;


    //观看直播失败错误码
    //错误码-gametoken为空
    public static final int WATCH_LIVE_FAIL_NO_GAMETOKEN = 1010;
    //取消观看直播-取消或拉起app失败
    public static final int WATCH_LIVE_FAIL_CANCEL_BY_USER = 1011;
    //没有activity传入
    public static final int WATCH_LIVE_FAIL_NO_ACTIVITY = 1012;

    //绑定异常
    public static final int BIND_FAIL_NO_NET = 1013;
    /**
     * Bind outcomes keep numbering upward, and BIND_SUCCESS sits among the failure codes, so
     * callers must compare exact values rather than ranges.
     */
    public static final int BIND_FAIL_CANCEL_BY_USER= 1014;
    public static final int BIND_FAIL_RESPONSE_FAIL= 1015;
    public static final int BIND_FAIL_DEFAULT= 1016;
    public static final int BIND_SUCCESS= 1017;
    public static final int BIND_FAIL_HAS_BEAN_BIND= 1018;
    public static final int BIND_FAIL_CHANNEL_UNSUPPORTED= 1019;
    /**
     * 10191 breaks the sequence after 1019, so a range check such as "below 1020 means bind" would
     * miss it.
     */
    public static final int BIND_FAIL_APP_UNINSTALL = 10191;


    //解绑恢复异常
    public static final int UNBIND_SUCCESS= 1020;
    /**
     * Unbind outcomes follow, with success at 1020 before the failure codes.
     */
    public static final int UNBIND_FAIL_DEFAULT= 1021;
    public static final int UNBIND_FAIL_RESPONSE_FAIL= 1022;
    /**
     * Backup account success is numbered inside the unbind block, between its failure codes.
     */
    public static final int BACKUP_ACCOUNT_SUCCESS = 1023;
    public static final int UNBIND_FAIL_CHANNEL_UNBIND = 1024;

    /**
     * This code has the same nine-digit shape as the server codes in CommonConstant, not the small
     * client numbering above.
     */
    public static final int LOGIN_FAIL_SWITCH_OFF = 100202110;
    /**
     * Large negative codes mark the anti-addiction and real-name certification login gates, apart
     * from every positive code.
     */
    public static final int LOGIN_FAIL_ANTI_ADDICT = -100300100; //未认证用户安全应急兜底
    public static final int LOGIN_FAIL_CERTIFICATION = -100300101; //向用户弹实名认证
    public static final int LOGIN_FAIL_CLOUD_TOKEN_IS_EMPTY = -100300102; //提示游客模式已上限



}
