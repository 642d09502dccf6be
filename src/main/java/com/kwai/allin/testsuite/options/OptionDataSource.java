/*
 * Builds the rows for the options dialog by reading the stored global configuration string,
 * parsing it with KwaiGameGlobalConfig and turning each of its 47 fields into an OptionBean. Rows
 * follow the field declaration order, with a readable label as the name and the JSON key plus the
 * parsed value as the detail. Nothing is cached, so every call reads and parses the configuration
 * again and returns a new list.
 */
package com.kwai.allin.testsuite.options;

import com.kwai.common.utils.DataUtil;

import java.util.LinkedList;
import java.util.List;

public class OptionDataSource {

    /**
     * String concatenation turns a null field into the text null, so a key absent from the
     * configuration shows, for example, as share_back_paste_url:null, while a present but empty
     * string shows as share_back_paste_url: with nothing after it.
     */
    public static List<OptionBean> getOptions() {
        List<OptionBean> optionBeanList = new LinkedList<>();
        // DataUtil.getGlobalConfig supplies the raw JSON text; if it is not a JSON object, every
        // row below still appears, showing Java defaults such as false, 0 and null.
        String  globalConfigJson = DataUtil.getGlobalConfig();
        KwaiGameGlobalConfig globalConfig = new KwaiGameGlobalConfig(globalConfigJson);
        // Each detail starts with the JSON key that KwaiGameGlobalConfig reads for that field, so
        // the copied text names its source key next to the value.
        optionBeanList.add(new OptionBean("实名认证窗口是否能主动关闭", "cert_required: " + globalConfig.certRequired));
        optionBeanList.add(new OptionBean("是否弹出实名认证窗口", "cert_force: " + globalConfig.certForce));
        optionBeanList.add(new OptionBean("是否开启防沉迷", "anti_addiction: " + globalConfig.antiAddiction));
        optionBeanList.add(new OptionBean("是否开启防沉迷(自主接入)", "anti_addiction_custom_ui: " + globalConfig.antiAddictionCustomUI));
        optionBeanList.add(new OptionBean("是否开启AB Test", "abtest_enable:" + globalConfig.abTestEnable));
        optionBeanList.add(new OptionBean("是否接入了feedback", "feedback_enable:" + globalConfig.feedbackEnable));
        optionBeanList.add(new OptionBean("是否上报IDFA", "identifier_collection:" + globalConfig.identityCollect));
        optionBeanList.add(new OptionBean("Apple Id展示测录", "apple_login:" + globalConfig.siwaType));
        optionBeanList.add(new OptionBean("后贴片视频地址", "share_back_paste_url:" + globalConfig.backPasteUrl));
        optionBeanList.add(new OptionBean("是否开启后贴片", "enable_auto_share_back_paste: " + globalConfig.enableBackPaste));
        // Shows an empty value when communication_operator was present but not an object, and null
        // when the key was absent.
        optionBeanList.add(new OptionBean("运营商数据", "communication_operator: " + globalConfig.communicationOperatorJson));
        optionBeanList.add(new OptionBean("隐私政策开关", "privacy_remind: " + globalConfig.privacyRemind));
        optionBeanList.add(new OptionBean("是否开启实名认证激励查询", "enable_cert_activity: " + globalConfig.enableCertActivity));
        optionBeanList.add(new OptionBean("是否开启绑定查询", "enable_bind_phone_activity: " + globalConfig.enableBindPhoneActivity));
        optionBeanList.add(new OptionBean("客服的网页地址", "customer_service_url: " + globalConfig.customServicePageUrl));
        optionBeanList.add(new OptionBean("联系客服的网页地址", "customer_service_im_url: " + globalConfig.customServiceChatPageUrl));
        optionBeanList.add(new OptionBean("用户反馈的网页地址", "customer_feedback_url: " + globalConfig.customFeedbackPageUrl));
        optionBeanList.add(new OptionBean("是否使用密码登录游客账号", "create_account_for_visitor: " + globalConfig.usePasportForVisitor));
        optionBeanList.add(new OptionBean("社区启动地址", "community_provider: " + globalConfig.communityProvider));
        optionBeanList.add(new OptionBean("RN社区开关", "game_community_switch: " + globalConfig.kwaiCommunitySwitch));
        optionBeanList.add(new OptionBean("设备管理开关", "device_management_switch: " + globalConfig.deviceManagerSwitch));
        optionBeanList.add(new OptionBean("HIO上报开关", "hio_switch: " + globalConfig.hioSwitch));
        optionBeanList.add(new OptionBean("TrackingIO上报开关", "tracking_io_switch: " + globalConfig.trackingIOSwitch));
        optionBeanList.add(new OptionBean("短信模版", "sms_type: " + globalConfig.smsType));
        optionBeanList.add(new OptionBean("短信模版（换绑）", "change_bind_phone_sms_type: " + globalConfig.smsTypeForRebind));
        optionBeanList.add(new OptionBean("短信服务Sid", "passport_sid: " + globalConfig.passportSid));
        optionBeanList.add(new OptionBean("支付前进行实名认证", "uncer_recharge_switch: " + globalConfig.forcePayWithCertify));
        optionBeanList.add(new OptionBean("春节活动上报开关", "spring_festival_activity_switch: " + globalConfig.sfaSwitch));
        optionBeanList.add(new OptionBean("快跳信息", "game_jump_conf: " + globalConfig.gameJumpConfJson));
        optionBeanList.add(new OptionBean("公告跳转Url", "sdk_notice_html_utl: " + globalConfig.noticeHtmlUrl));
        optionBeanList.add(new OptionBean("服务器列表分页大小", "game_server_page_size: " + globalConfig.gameServerPageSize));
        optionBeanList.add(new OptionBean("是否有账号注销功能", "account_delete_switch: " + globalConfig.accountDeleteSwitch));
        optionBeanList.add(new OptionBean("是否有邮箱绑定功能", "email_bind_switch: " + globalConfig.emailBindSwitch));
        // Shows true when the key is absent because of the default applied during parsing, unlike
        // the other switches, which show false.
        optionBeanList.add(new OptionBean("性能埋点开关", "is_performance_report: " + globalConfig.isPerformanceReport));
        optionBeanList.add(new OptionBean("性能埋点配置", "sdk_tracking_config: " + globalConfig.performanceReportConfig));
        optionBeanList.add(new OptionBean("旧的网络接口统计是否上报，默认关闭", "sdk_old_http_report: " + globalConfig.sdkOldHttpReport));
        optionBeanList.add(new OptionBean("数数上报服务器地址", "thinking_analytics_host: " + globalConfig.thinkingAnalyticsUrl));
        optionBeanList.add(new OptionBean("神策上报服务器地址", "sensors_data_host: " + globalConfig.sensorsAnalyticsUrl));
        optionBeanList.add(new OptionBean("iOS支付版本", "iap_pay_version: " + globalConfig.iAPPayVersion));
        optionBeanList.add(new OptionBean("是否支持AIhelp", "ai_help_switch: " + globalConfig.aiHelpSwitch));
        optionBeanList.add(new OptionBean("客服参数", "entrance_id: " + globalConfig.entranceId));
        optionBeanList.add(new OptionBean("直播mode", "live_mode: " + globalConfig.liveMode));
        optionBeanList.add(new OptionBean("是否支持硬件解码", "hardware_decoding: " + globalConfig.hardwareDecoding));
        // A non-numeric ad_show_pay_rate shows as NaN here and an absent one as 0.0.
        optionBeanList.add(new OptionBean("付费回传系数", "ad_show_pay_rate: " + globalConfig.adShowPayRate));
        optionBeanList.add(new OptionBean("是否使用支付中台SDK支付", "allin_pay_use_ks_unified: " + globalConfig.payUserKSUnified));
        optionBeanList.add(new OptionBean("优惠券开关", "coupon_switch: " + globalConfig.isCouponEnable));
        // The last row; the list is returned with one row per configuration field.
        optionBeanList.add(new OptionBean("上传日志", "upload_log: " + globalConfig.uploadLog));
        return optionBeanList;
    }
}
