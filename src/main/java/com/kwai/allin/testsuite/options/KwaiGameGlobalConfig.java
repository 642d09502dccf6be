/*
 * Parses the global configuration JSON string into one public field per setting, all inside the
 * constructor. Each key is read only when present, so an absent key leaves its field at the Java
 * default (false, 0, 0.0 or null), and is_performance_report is the one switch that defaults to
 * true. Nested objects and arrays are not parsed further but kept as their JSON text. If the
 * string is not a JSON object, the JSONException is printed and swallowed, leaving every field at
 * its Java default. OptionDataSource reads the fields one by one to build display rows.
 */
package com.kwai.allin.testsuite.options;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain holder of public mutable fields with no getters; nothing in this class changes a field
 * after the constructor returns, so fresh values need a new instance.
 */
public class KwaiGameGlobalConfig {
    public boolean certRequired;//实名认证窗口是否能主动关闭
    public boolean certForce;//是否弹出实名认证窗口
    public boolean antiAddiction;//是否开启SDK的防沉迷
    public boolean antiAddictionCustomUI;//是否开启自定义防沉迷
    public boolean abTestEnable;//是否开启AbTest
    public boolean feedbackEnable;//是否有feedback入口
    public boolean identityCollect;//是否上报IDFA
    /**
     * Read with optInt, so a non-numeric apple_login value becomes 0, which is the same value an
     * absent key leaves.
     */
    public int siwaType;//是否展示AppleId登录方式
    public String backPasteUrl;//后贴片视频地址
    public boolean enableBackPaste;//是否开启后贴片
    /**
     * Holds the communication_operator object serialized back to JSON text; null when the key is
     * absent, an empty string when the key is present but not an object.
     */
    public String communicationOperatorJson;//运营商数据
    public boolean privacyRemind;//隐私政策开关
    public boolean enableCertActivity;//是否开启实名认证激励查询
    public boolean enableBindPhoneActivity;//是否开启绑定查询
    public String customServicePageUrl;//客服的网页地址
    public String customServiceChatPageUrl;//联系客服的网页地址
    public String customFeedbackPageUrl;//用户反馈的网页地址
    public boolean usePasportForVisitor;//是否使用密码登录 游客账号
    public String communityProvider;//社区启动地址
    public boolean kwaiCommunitySwitch;//RN社区开关
    public boolean deviceManagerSwitch;//设备管理开关
    public boolean hioSwitch;//HIO上报开关
    public boolean trackingIOSwitch;//TrackingIO上报开关
    public String smsType;//短信模版
    public String smsTypeForRebind;//短信模板（换绑用）
    public String passportSid;//短信服务Sid
    /**
     * An int rather than a boolean, taken from uncer_recharge_switch; 0 when absent or not
     * numeric.
     */
    public int forcePayWithCertify;//支付前进行实名认证
    public boolean sfaSwitch;//春节活动上报开关
    /**
     * Holds the game_jump_conf array as JSON text, following the same null versus empty-string
     * rule as communicationOperatorJson.
     */
    public String gameJumpConfJson;//快跳信息
    public String noticeHtmlUrl;//公告跳转Url
    public int gameServerPageSize;//服务器列表每次Fetch数据大小
    public boolean accountDeleteSwitch;//是否有账号注销功能
    public boolean emailBindSwitch;//是否有邮箱绑定功能
    /**
     * Unlike the other switches this one becomes true when its key is absent, but it stays false
     * if the whole string fails to parse, because the default is only applied inside the try
     * block.
     */
    public boolean isPerformanceReport;//性能埋点开关
    /**
     * Filled from sdk_tracking_config without a has() check; stays null when that key is missing
     * or is not an object.
     */
    public String performanceReportConfig;//性能埋点配置
    public boolean sdkOldHttpReport;//旧的网络接口统计是否上报，默认关闭
    public String thinkingAnalyticsUrl;//数数上报服务器地址
    public String sensorsAnalyticsUrl;//神策上报服务器地址
    public String iAPPayVersion;//iOS支付版本
    public int aiHelpSwitch;//是否支持AIhelp
    public String entranceId;//客服参数
    public int liveMode;//直播mode
    public boolean hardwareDecoding;//是否支持硬件解码
    /**
     * optDouble gives NaN for a present but non-numeric value, while an absent key leaves 0.0, so
     * the two cases display differently.
     */
    public double adShowPayRate;//付费回传系数
    public int payUserKSUnified;//是否使用allinsdk 调用支付sdk支付
    public boolean isCouponEnable;//优惠券开关
    public String uploadLog;//上传日志
    /**
     * Each block below checks has() before reading, so a missing key keeps the field default
     * instead of the opt fallback; for strings this matters, because optString would turn a
     * missing key into an empty string while skipping it leaves null.
     */
    public KwaiGameGlobalConfig(String globalConfigJson) {
        try {
            // Throws JSONException for text that is not a JSON object, for example a JSON array,
            // which jumps straight to the catch and skips every assignment below.
            JSONObject globalConfigObject = new JSONObject(globalConfigJson);
            if (globalConfigObject.has("cert_required" )) {
               // optBoolean accepts booleans and the strings true or false; any other value, such
               // as the number 1, reads as false.
               certRequired= globalConfigObject.optBoolean("cert_required");
            }
            if (globalConfigObject.has("cert_force" )) {
               certForce= globalConfigObject.optBoolean("cert_force");
            }
            if (globalConfigObject.has("anti_addiction" )) {

                antiAddiction = globalConfigObject.optBoolean("anti_addiction");
            }
            if (globalConfigObject.has("anti_addiction_custom_ui")) {
                antiAddictionCustomUI = globalConfigObject.optBoolean("anti_addiction_custom_ui");
            }
            if (globalConfigObject.has("abtest_enable")) {
                abTestEnable = globalConfigObject.optBoolean("abtest_enable");
            }
            if (globalConfigObject.has("feedback_enable")) {
                feedbackEnable = globalConfigObject.optBoolean("feedback_enable");
            }
            if (globalConfigObject.has("identifier_collection")) {
                identityCollect = globalConfigObject.optBoolean("identifier_collection");
            }
            if (globalConfigObject.has("apple_login")) {
                siwaType = globalConfigObject.optInt("apple_login");
            }
            if (globalConfigObject.has("share_back_paste_url")) {
                backPasteUrl = globalConfigObject.optString("share_back_paste_url");
            }
            if (globalConfigObject.has("enable_auto_share_back_paste")) {
                enableBackPaste = globalConfigObject.optBoolean("enable_auto_share_back_paste");
            }
            if (globalConfigObject.has("communication_operator")) {
                // has() also matches a key whose value is JSON null; optJSONObject then returns
                // null and the ternary stores an empty string, so the field is null only when the
                // key is missing altogether.
                JSONObject operatorObject = globalConfigObject.optJSONObject("communication_operator");
                communicationOperatorJson = operatorObject == null ? "" : operatorObject.toString();
            }
            if (globalConfigObject.has("privacy_remind")) {
                privacyRemind = globalConfigObject.optBoolean("privacy_remind");
            }
            if (globalConfigObject.has("enable_cert_activity")) {
                enableCertActivity = globalConfigObject.optBoolean("enable_cert_activity");
            }
            if (globalConfigObject.has("enable_bind_phone_activity")) {
                enableBindPhoneActivity = globalConfigObject.optBoolean("enable_bind_phone_activity");
            }
            if (globalConfigObject.has("customer_service_url")) {
                customServicePageUrl = globalConfigObject.optString("customer_service_url");
            }
            if (globalConfigObject.has("customer_service_im_url")) {
                customServiceChatPageUrl = globalConfigObject.optString("customer_service_im_url");
            }
            if (globalConfigObject.has("customer_feedback_url")) {
                customFeedbackPageUrl = globalConfigObject.optString("customer_feedback_url");
            }
            if (globalConfigObject.has("create_account_for_visitor")) {
                usePasportForVisitor = globalConfigObject.optBoolean("create_account_for_visitor");
            }
            if (globalConfigObject.has("community_provider")) {
                communityProvider = globalConfigObject.optString("community_provider");
            }
            if (globalConfigObject.has("game_community_switch")) {
                kwaiCommunitySwitch = globalConfigObject.optBoolean("game_community_switch");
            }
            if (globalConfigObject.has("device_management_switch")) {
                deviceManagerSwitch = globalConfigObject.optBoolean("device_management_switch");
            }
            if (globalConfigObject.has("hio_switch")) {
                hioSwitch = globalConfigObject.optBoolean("hio_switch");
            }
            if (globalConfigObject.has("tracking_io_switch")) {
                trackingIOSwitch = globalConfigObject.optBoolean("tracking_io_switch");
            }
            if (globalConfigObject.has("sms_type")) {
                smsType = globalConfigObject.optString("sms_type");
            }
            if (globalConfigObject.has("change_bind_phone_sms_type")) {
                smsTypeForRebind = globalConfigObject.optString("change_bind_phone_sms_type");
            }
            if (globalConfigObject.has("passport_sid")) {
                passportSid = globalConfigObject.optString("passport_sid");
            }
            if (globalConfigObject.has("uncer_recharge_switch")) {
                forcePayWithCertify = globalConfigObject.optInt("uncer_recharge_switch");
            }
            if (globalConfigObject.has("spring_festival_activity_switch")) {
                sfaSwitch = globalConfigObject.optBoolean("spring_festival_activity_switch");
            }
            if (globalConfigObject.has("game_jump_conf")) {
                // Same pattern for an array: a present key with a non-array value stores an empty
                // string rather than null.
                JSONArray gameJumpConfArr = globalConfigObject.optJSONArray("game_jump_conf");
                gameJumpConfJson = gameJumpConfArr == null ? "" : gameJumpConfArr.toString();
            }
            if (globalConfigObject.has("sdk_notice_html_utl")) {
                noticeHtmlUrl = globalConfigObject.optString("sdk_notice_html_utl");
            }
            if (globalConfigObject.has("game_server_page_size")) {
                // No range check is applied, so zero or a negative page size passes through
                // unchanged.
                gameServerPageSize = globalConfigObject.optInt("game_server_page_size");
            }
            if (globalConfigObject.has("account_delete_switch")) {
                accountDeleteSwitch = globalConfigObject.optBoolean("account_delete_switch");
            }
            if (globalConfigObject.has("email_bind_switch")) {
                emailBindSwitch = globalConfigObject.optBoolean("email_bind_switch");
            }
            if (globalConfigObject.has("is_performance_report")) {
                isPerformanceReport = globalConfigObject.optBoolean("is_performance_report");
            } else {
                // Absent key means reporting on; a present but non-boolean value still reads as
                // false through optBoolean.
                isPerformanceReport = true;
            }
            // optJSONObject returns null both for a missing key and for a non-object value, which
            // is why no separate has() check is used here.
            JSONObject reportObj = globalConfigObject.optJSONObject("sdk_tracking_config");
            if (reportObj != null) {
                performanceReportConfig = reportObj.toString();
            }
            if (globalConfigObject.has("sdk_old_http_report")) {
                sdkOldHttpReport = globalConfigObject.optBoolean("sdk_old_http_report");
            }

            if (globalConfigObject.has("thinking_analytics_host")) {
                thinkingAnalyticsUrl = globalConfigObject.optString("thinking_analytics_host");
            }
            if (globalConfigObject.has("sensors_data_host")) {
                sensorsAnalyticsUrl = globalConfigObject.optString("sensors_data_host");
            }
            if (globalConfigObject.has("iap_pay_version")) {
                iAPPayVersion = globalConfigObject.optString("iap_pay_version");
            }
            if (globalConfigObject.has("ai_help_switch")) {
                aiHelpSwitch = globalConfigObject.optInt("ai_help_switch");
            }
            if (globalConfigObject.has("entrance_id")) {
                entranceId = globalConfigObject.optString("entrance_id");
            }
            if (globalConfigObject.has("live_mode")) {
                liveMode = globalConfigObject.optInt("live_mode");
            }
            if (globalConfigObject.has("hardware_decoding")) {
                hardwareDecoding = globalConfigObject.optBoolean("hardware_decoding");
            }
            if (globalConfigObject.has("ad_show_pay_rate")) {
                adShowPayRate = globalConfigObject.optDouble("ad_show_pay_rate");
            }
            if (globalConfigObject.has("allin_pay_use_ks_unified")) {
                payUserKSUnified = globalConfigObject.optInt("allin_pay_use_ks_unified");
            }
            if (globalConfigObject.has("coupon_switch")) {
                isCouponEnable = globalConfigObject.optBoolean("coupon_switch");
            }
            if (globalConfigObject.has("upload_log")) {
                // Follows the communication_operator rule: null when absent, empty string when
                // present but not an object.
                JSONObject uploadObject = globalConfigObject.optJSONObject("upload_log");
                uploadLog = uploadObject == null ? "" : uploadObject.toString();
            }
        } catch (JSONException e) {
            // Only the JSONObject constructor can throw in this block, so reaching here means no
            // field was assigned and the object still returns normally.
            e.printStackTrace();
        }
    }


}
