/*
 * Holds the SDK's backend host table, the endpoint URL builders and the shared key names used for
 * configuration and reporting. Mutable static flags such as isUserTest, isPayTest and isPushTest
 * pick a test or online host inside each getter, and the getters read them every time they are
 * called. setEnv and setOverseaEnv set those flags and overwrite the mutable test host fields, so
 * they must run before URLs are built, because a URL built earlier keeps the host it was built
 * with. Some getters instead consult GlobalData.isOverseaEnv() or CommonConfigManager.isTestEnv(),
 * which the flags do not affect.
 */
package com.kwai.common;

import android.content.Context;
import android.util.Log;

import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.utils.EnvSpUtil;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Every member is static, so the environment state here is shared by the whole process.
 */
public class KwaiGameConstant {
    public static String HOST_ONLINE = "https://gamecloud-api.gamed.vendor.example";
    /**
     * Reassigned by setEnv(STAGING_TEST) to HOST_STAGING_TEST and by setOverseaEnv(STAGING_TEST)
     * to OVERSEA_HOST_STAGING_TEST, and whichever runs last decides the value. Getters that read
     * it pick up the change on their next call.
     */
    public static String HOST_TEST = "https://gamecloud-api.test.vendor-test.example";
    public static String HOST_STAGING_H5_PAGE_TEST = "https://sdk-h5.staging.vendor.example";
    public static String HOST_STAGING_TEST = "https://gamecloud-api.staging.vendor.example";
    public static String HOST_PAY_ONLINE = "https://allin.vendorpay.example";
    public static String HOST_PAY_TEST = "https://allin.test.vendor-test.example";
    public static String HOST_PAY_STAGING_TEST = "https://gamecloud-pay.staging.vendor.example";
    public static String HOST_PAY_GATEWAY_ONLINE = "https://www.vendorpay.example";
    public static String HOST_PAY_GATEWAY_TEST = "https://gw-test.vendorpay.example";
    public static String HOST_PAY_GATEWAY_STAGING_TEST = "https://pay-staging.test.vendor-test.example";
    public static String HOST_QUICK_LOGIN_ONLINE = "https://id.vendor.example";
    public static String HOST_QUICK_LOGIN_TEST = "http://id.test.vendor-test.example";
    public static String HOST_QUICK_LOGIN_STAGING_TEST = "https://id-staging.corp.vendor.example";
    public static String HOST_BLACK_TAG_ONLINE = "https://id.vendor.example";
    public static String HOST_BLACK_TAG_TEST = "https://game-platform.test.vendor-test.example";
    public static String HOST_BLACK_TAG_STAGING_TEST = "https://game-platform.staging.vendor.example";
    public static String KWAI_OAUTH_API_HOST_TEST = "https://open.test.vendor-test.example";
    /**
     * These final copies take the values HOST_TEST and HOST_ONLINE hold at class initialisation. A
     * later reassignment of HOST_TEST by setEnv or setOverseaEnv therefore never reaches
     * getLoginHost, which keeps the initial test host.
     */
    private static final String KWAI_LOGIN_API_HOST_TEST = HOST_TEST;
    private static final String KWAI_LOGIN_API_HOST_ONLINE = HOST_ONLINE;

    public static String KWAI_OAUTH_API_HOST_ONLINE = "https://open.vendor.example";
    public static final String KWAI_OAUTH_API_HOST_STATING_TEST = "https://oauth-api.staging.vendor.example";

    /**
     * Values appended as the last path segment by getPushUrl, so each selects a different push
     * endpoint on the same host.
     */
    public static final String PUSH_ARRIVE = "ack_arrive";
    public static final String PUSH_CLICK = "ack_click";
    public static final String PUSH_REGISTER = "register";


    public static final String HOST_GET_USER_IP = "https://center-api.game.vendor.example/rest/w/game/center/pay/ip";

    /**
     * Copies HOST_TEST's initial value once and does not follow later changes to HOST_TEST. Only
     * setOverseaEnv(STAGING_TEST) replaces it, with OVERSEA_H5_TEST_NEW_HOST.
     */
    public static String HOST_GAME_NOTICE_TEST = HOST_TEST;

    public static final String OVERSEA_CASUAL_HOST = "https://game-api-casual.globalgames.example";
    public static final String OVERSEA_HEAVY_HOST = "https://game-api-heavy.globalgames.example";
    public static final String OVERSEA_PAY_HEAVY_HOST = "https://game-pay-heavy.globalgames.example";
    public static final String OVERSEA_PAY_CASUAL_HOST = "https://game-pay-casual.globalgames.example";

    public static String OVERSEA_HOST_STAGING_TEST = "https://gamecloud-api-oversea.staging.vendor.example";

    public static String OVERSEA_HOST_PAY_STAGING_TEST = "https://gamecloud-pay-oversea.staging.vendor.example";
    public static final String OVERSEA_H5_ONLINE_HOST = "https://globalgames.example";
    public static final String OVERSEA_H5_TEST_HOST = "https://sogame-dev1.staging.vendor.example";
    public static final String OVERSEA_H5_TEST_NEW_HOST = "https://sdk-h5-oversea.staging.vendor.example";

    private static final String HOST_CUSTOM_SERVICE_ONLINE = "https://csc-turing.test.vendor-test.example";
    private static final String HOST_CUSTOM_SERVICE_TEST = "https://csc-turing.test.vendor-test.example";
    private static final String URL_CUSTOM_SERVICE = "/help/index.html?enableWK=1&hyId=kuaishou_csc#/?entranceId=1";

    private static final String HOST_QRCODE_LOGIN_ONLINE = "https://sogame.vendor.example/game-login-pc";
    private static final String HOST_QRCODE_LOGIN_TEST = "https://sdk-h5.staging.vendor.example/game-login-pc";

    /**
     * 控制测试环境
     */
    public static boolean isPayTest = false;
    /**
     * Each flag, when true, makes the getters that read it return the test variant. setEnv writes
     * all seven flags to the same value.
     */
    public static boolean isLiveTest = false;
    public static boolean isMonitorTestEnv = false;

    public static boolean isUserTest = false;
    public static boolean isPushTest = false;
    public static boolean isFilter = false;
    public static boolean isMonitor = false;


    public static final String ChannelConfig = "allin_developer_config.properties";

    public static final String OVERSEA_ENV = "oversea_env";
    public static final String OVERSEA_ENV_HEAVY = "heavy";
    public static final String OVERSEA_ENV_CASUAL = "casual";

    public static final String VERSION = "2.4.8";

    public static final String KEY_APP_ID = "kwai_app_id";

    public static final String KEY_LIVE_ID = "kwai_live_id";

    public static final String KEY_LIVE_APP_NAME = "live_app_name";

    public static final String KEY_KWAI_ACCOUNT_SWITCH = "is_show_kwai_quick_login";

    public static final String KEY_BLACK_TAG_ACCOUNT_SWITCH = "is_show_black_tag_login";

    public static final String KEY_CHECK_PRIVACY = "kwai_check_privacy";

    public static boolean DEBUG = false;

    public static boolean ChannelDebug = false;

    public static final int SUCCESS = 1;

    public static final int PUSH_ID_MAX = 20;

    public static final String PACKAGE_NAME_KWAI = "com.smile.gifmaker";

    public static final String PACKAGE_NAME_NEBULA = "com.kuaishou.nebula";

    public static final String APP_SCHEME_KWAI = "kwai://authorization";

    public static final String APP_SCHEME_NEBULA = "ksnebula://authorization";

    public static final String ALLIN_SDK_NAME = "allin_sdk_name";

    public static final String ALLIN_SDK_VERSION = "allin_sdk_version";

    public static final String CHANNEL_SDK_VERSION = "channel_sdk_version";

    public static final String GAME_EXTENSION = "game_extension";

    public static final String GLOBAL_ID = "gid";

    public static final String KWAI_OAID = "oaid";

    public static final String KEY_LOCAL_OAID = "allin_sdk_oaid";

    public static final String KWAI_IMEI = "imei";

    public static final String KWAI_ANDROID_ID = "kwai_device_id";

    public static final String KWAI_MAC_ADDRESS = "macAddress";

    public static final String KWAI_CPU_MODE = "cpuModel";

    public static final String KWAI_CPU_CORE = "cpuCore";

    public static final String KWAI_CPU_FREQ = "cpuFreq";

    public static final String KWAI_ALL_DISK = "allDisk";

    public static final String KWAI_ALL_MEMORY = "allMemory";

    public static final String KWAI_RESIDUE_DISK = "residueDisk";

    public static final String KWAI_APP_MEMORY = "appMemory";

    public static final String KWAI_LOCATION = "location";

    public static final String KWAI_SIGNAL_LEVEL = "signalLevel";

    public static final String KWAI_WIFI_RSSI = "wifiRssi";

    public static final String KWAI_LDNS = "ldns";

    public static final String KWAI_PROXY = "proxy";

    public static final String PUBLISH_APP_MARKET = "distribution-channels";

    public static final String ALLIN_SDK_APP_PRODUCT_NAME = "allin_header_app_product_name";

    public static final String ALLIN_SDK_DEVICE_ID = "allin_header_identity_device_id";

    public static final String ALLIN_SDK_USER_ID = "allin_header_identity_user_id";

    public static final String ALLIN_SDK_SIGN = "allin_header_sign";

    /**
     * Shared prefix of the allin_header_* keys above, so code can match or build any of them from
     * the prefix.
     */
    public static final String ALLIN_SDK_REPORT_PARMA_PRE = "allin_header_";

    public static final String ALLIN_SDK_ACTION_PRE = "allin_sdk_";

    public static final String GAME_ACCOUNT_ID = "game_account_id";

    public static final String PLUGINS = "allin_plugin_config.xml";

    public static final String KEY_TAG_TYPE = "tagType";

    public static final String KEY_MONITORS = "kwai_monitors";

    /**
     * The counter starts at 1000. getAndIncrement hands out 1000, then 1001, and so on, and each
     * concurrent caller gets a distinct value without locking.
     */
    private static AtomicInteger sRequestCodeId = new AtomicInteger(1000);

    public static int getUniqueRequestCodeId() {
        return sRequestCodeId.getAndIncrement();
    }

    public static String HOST_PROTOCOL_TEST = "https://sogame-dev1.staging.vendor.example/gamewebsite/ksyxgw";
    public static String HOST_PROTOCOL_ONLINE = "https://www.gamesite.example";
    public static String HOST_PROTOCOL_OVERSEA_ONLINE = "https://globalgames.example/gamewebsite/ksyxgw";

    /**
     * isUserTest takes priority over the oversea check. In a test environment the test protocol
     * host is returned even when GlobalData reports an oversea environment, and only online builds
     * choose between the oversea and domestic hosts.
     */
    public static String getProtocolHost() {
        return isUserTest ? HOST_PROTOCOL_TEST : (GlobalData.isOverseaEnv() ? HOST_PROTOCOL_OVERSEA_ONLINE : HOST_PROTOCOL_ONLINE);
    }

    /**
     * The trailing slash lets callers append relative paths with no leading slash. For example,
     * with isUserTest false, getIDIPUrl gives HOST_ONLINE + "/game/gift-pack/idip/record".
     */
    public static String getUserHost() {
        return (isUserTest ? HOST_TEST : HOST_ONLINE) + "/game/";
    }

    /**
     * Pay getters read isPayTest rather than isUserTest, so pay and user hosts can differ if the
     * flags are set separately. After setEnv they always agree.
     */
    public static String getPayApi() {
        return (isPayTest ? HOST_PAY_TEST : HOST_PAY_ONLINE) + "/api/";
    }

    public static String getAppHost() {
        return (isUserTest ? HOST_TEST : HOST_ONLINE) + "/app/";
    }

    /**
     * Common base for the subscription agreement calls. getAgreementApply and getAgreementConfig
     * append "/apply" or "/config" to it.
     */
    private static String getAutoRenewalUrl() {
        return (isPayTest ? HOST_PAY_TEST : HOST_PAY_ONLINE) + "/api/agreement";
    }

    public static String getAgreementApply() {
        return getAutoRenewalUrl() + "/apply";
    }

    public static String getAgreementConfig() {
        return getAutoRenewalUrl() + "/config";
    }

    public static String getIDIPUrl() {
        return getUserHost() + "gift-pack/idip/record";
    }

    public static String getCDKeyUrl() {
        return getUserHost() + "gift-pack/cdkey/exchange";
    }

    /**
     * Two independent switches decide the result: isUserTest picks staging or online, then
     * GlobalData.isOverseaEnv() picks the oversea or domestic page. Domestic staging builds on
     * HOST_STAGING_TEST directly, not on HOST_TEST.
     */
    public static String getDefaultGameNoticeUrl() {
        return isUserTest ? getStagingDefaultGameNoticeUrl() : getOnLineDefaultGameNoticeUrl();
    }

    private static String getOnLineDefaultGameNoticeUrl() {
        return GlobalData.isOverseaEnv() ? "https://www.globalgames.example/game-proclamation/index" : "https://sogame.vendor.example/game-proclamation/index";
    }

    private static String getStagingDefaultGameNoticeUrl() {
        return GlobalData.isOverseaEnv() ? "https://sdk-h5-oversea.staging.vendor.example/game-proclamation/index" : HOST_STAGING_TEST + "/game-proclamation/index";
    }

    public static String getAgreementQuery() {
        return (isPayTest ? HOST_PAY_TEST : HOST_PAY_ONLINE) + "/api/subscribe/query";
    }

    /**
     * The trailing "?" means callers append the query string directly, for example "a=1&b=2". The
     * same holds for the other builders that end in "?".
     */
    public static String getOrderUrl() {
        return (isPayTest ? HOST_PAY_TEST : HOST_PAY_ONLINE) + "/api/order?";
    }

    public static String getKPayUrl() {
        return (isPayTest ? HOST_PAY_TEST : HOST_PAY_ONLINE) + "/api/kpay";
    }

    public static String getOrderQueryUrl() {
        return (isPayTest ? HOST_PAY_TEST : HOST_PAY_ONLINE) + "/api/order/query";
    }

    public static String getPassportInfoUrl() {
        return getUserHost() + "passport/token";
    }

    public static String getLogSaveUrl() {
        return getUserHost() + "log?";
    }

    /**
     * Any one of the five flags routes monitor reports to the fixed test address. Because setEnv
     * sets them together, every non-ONLINE environment reports there.
     */
    public static String getMonitorUrl() {
        //如果强制开启了测试环境，或者是本地调试环境，都可以上报
        boolean isTestMonitor = isMonitor || isUserTest || isPayTest || isPushTest || isFilter;

        return (isTestMonitor ? "https://10.60.255.16:8015" : HOST_ONLINE) + "/rest/gamecloud/gw/monitor";
    }

    public static String getLoginUrl() {
        return getUserHost() + "login?";
    }

    /**
     * Push receipt and token endpoints; type is PUSH_ARRIVE, PUSH_CLICK or PUSH_REGISTER.
     */
    public static String getPushUrl(String type) {
        // Reads isPushTest only. type is concatenated unchecked, so PUSH_CLICK on an online build
        // yields HOST_ONLINE + "/game/push/ack_click", and any other string produces some other
        // path.
        return (isPushTest ? HOST_TEST : HOST_ONLINE) + "/game/push/" + type;
    }

    public static String getUserInfo() {
        return getUserHost() + "user_info";
    }

    public static String getFriend() {
        return getUserHost() + "relation/friends";
    }

    public static String getFollow() {
        return getUserHost() + "relation/following";
    }

    public static String getLogDeviceSaveUrl() {
        return getUserHost() + "log/device?";
    }

    public static String getUploadUrl() {
        return getUserHost() + "upload?";
    }

    /**
     * Built on getUserHost, so it follows isUserTest, and callers append the query after the
     * trailing "?".
     */
    public static String getABUrl() {
        return getUserHost() + "abtest/client_conf/all?";
    }

    public static String getDeviceReport() {
        return getUserHost() + "report";
    }

    /**
     * The ad reporting endpoints build on getAppHost, which uses the same isUserTest switch as
     * getUserHost but the "/app/" prefix.
     */
    public static String getAdDift() {
        return getAppHost() + "ad/drift";
    }

    public static String getActiveUrl() {
        return getAppHost() + "ad/active";
    }

    public static String getPayReport() {
        return getAppHost() + "ad/action/pay";
    }

    public static String getVoipUrl() {
        return getUserHost() + "chat-room/";
    }

    public static String getOpenUrl() {
        return getUserHost() + "relation/openid";
    }

    public static String getAppVersionUrl() {
        return getAppHost() + "channel/version?";
    }

    public static String getOptionConfigUrl() {
        return getUserHost() + "options?";
    }

    public static String getKsPhoto() {
        return getUserHost() + "ksphoto";
    }

    public static String getEncrypt() {
        return getUserHost() + "data/encrypt";
    }


    public static String getKsPhotos() {
        return getUserHost() + "ksphotos";
    }


    /**
     * The choice here comes from CommonConfigManager.isTestEnv(), not from the flags setEnv
     * writes, so the user center can stay online while isUserTest is true, or the reverse. The
     * online side uses the final copy of HOST_ONLINE.
     */
    public static String getUserCenterHost() {
        return CommonConfigManager.isTestEnv() ? HOST_STAGING_TEST : KWAI_LOGIN_API_HOST_ONLINE;
    }

    public static String getUserCenterUrl(int hasChange) {
        return getUserCenterHost() + "/web/app/user/center?hasChange=" + hasChange;
    }

    /**
     * The hasChange value is read from the "kwai_tourist_allow" property at call time. If the
     * property is absent, getProperty returns null and string concatenation inserts the text
     * "null".
     */
    public static String getKsUserCenterUrl() {
        return getUserCenterHost() + "/web/app/user/center?hasChange=" + GlobalData.getProperties().getProperty("kwai_tourist_allow");

    }

    public static String getUserFeedBackUrl() {
        return isUserTest ? "https://node-sogame-dev5.test.vendor-test.example/feedback/center" : "https://sogame.vendor.example/feedback/center";
    }

    public static String getHasNewReplayUrl() {
        return getUserHost() + "feedback/has-new?";
    }

    /**
     * Uses the final copies captured at class initialisation, so neither setEnv nor setOverseaEnv
     * changes the host returned here.
     */
    public static String getLoginHost() {
        return CommonConfigManager.isTestEnv() ? KWAI_LOGIN_API_HOST_TEST : KWAI_LOGIN_API_HOST_ONLINE;
    }

    /**
     * The arguments are inserted without URL encoding. A value that contains "&" or "=" therefore
     * splits into extra query parameters, so callers must pass values that are already encoded.
     */
    public static String getGameRedirectUrl(String appId, String gameId, String gameToken, String redirect) {
        return getLoginHost() + "/game/redirect?app_id=" + appId + "&game_id=" + gameId + "&game_token=" + gameToken + "&redirect_uri=" + redirect;
    }

    public static String getMultiLoginManagerUrl() {
        return (isUserTest ? HOST_STAGING_TEST : HOST_ONLINE) + "/web/app/user/device_manage";
    }

    public static String getOverseaMultiLoginManagerUrl() {
        return (isUserTest ? OVERSEA_H5_TEST_NEW_HOST : OVERSEA_H5_ONLINE_HOST) + "/game-global/device_manage";
    }

    public static String getOverseaUserCenterUrl() {
        return (isUserTest ? OVERSEA_H5_TEST_NEW_HOST : OVERSEA_H5_ONLINE_HOST) + "/game-global/userCenter";
    }

    /**
     * The OAuth host follows isUserTest. Once setEnv(STAGING_TEST) has run, the test side is the
     * staging OAuth host. redirect_uri comes from the app's package name through
     * getLoginRedirectUrl, so context must not be null.
     */
    public static String getWebLoginUrl(String appId, String responseType, String state, String scope, Context context) {
        return (isUserTest ? KWAI_OAUTH_API_HOST_TEST : KWAI_OAUTH_API_HOST_ONLINE) + "/oauth2/authorize?app_id=" + appId + "&response_type=" + responseType + "&state=" + state + "&scope=" + scope + "&redirect_uri=" + getLoginRedirectUrl(context);
    }

    /**
     * The returned target depends only on the oversea flag and ignores every test flag.
     */
    public static String getPingIP() {
        if (GlobalData.isOverseaEnv()) {
            //google的公共dns
            return "8.8.8.8";
        }
        return "www.baidu.com";
    }

    public static String getOverseaLogoffUrl() {
        return (isUserTest ? OVERSEA_H5_TEST_NEW_HOST : OVERSEA_H5_ONLINE_HOST) + "/game-logout/index";
    }

    /**
     * The choice comes from CommonConfigManager.isTestEnv(), like getUserCenterHost, and not from
     * isUserTest.
     */
    public static String getQRCodeLoginUrl() {
        if (CommonConfigManager.isTestEnv()) {
            return "https://sdk-h5.staging.vendor.example/game-login-pc";
        }
        return "https://sogame.vendor.example/game-login-pc";
    }


    /**
     * Any value other than ONLINE sets all seven flags true, and ONLINE sets them false. Only
     * STAGING_TEST also redirects the six test host fields to their staging hosts. The swap is
     * one-way: a later setEnv(ONLINE) clears the flags but leaves those fields pointing at
     * staging.
     */
    public static void setEnv(EnvSpUtil.AllInEnv allInEnv) {
        final boolean isDebug = allInEnv != EnvSpUtil.AllInEnv.ONLINE;
        isUserTest = isDebug;//用户
        isPushTest = isDebug;//推送
        isPayTest = isDebug;//支付
        isLiveTest = isDebug;//直播SDK
        isFilter = isDebug;//流水
        isMonitor = isDebug;//监控
        isMonitorTestEnv = isDebug;//锁屏监控埋点的环境
        // Done after the flags are written so that getters read the staging hosts on their next
        // call. A plain test environment keeps whatever the fields already hold.
        if (allInEnv == EnvSpUtil.AllInEnv.STAGING_TEST) {
            HOST_TEST = HOST_STAGING_TEST;
            HOST_PAY_TEST = HOST_PAY_STAGING_TEST;
            HOST_PAY_GATEWAY_TEST = HOST_PAY_GATEWAY_STAGING_TEST;
            HOST_QUICK_LOGIN_TEST = HOST_QUICK_LOGIN_STAGING_TEST;
            HOST_BLACK_TAG_TEST = HOST_BLACK_TAG_STAGING_TEST;
            KWAI_OAUTH_API_HOST_TEST = KWAI_OAUTH_API_HOST_STATING_TEST;
        }

        Log.e("All_", "当前环境：" + (isDebug ? (allInEnv == EnvSpUtil.AllInEnv.STAGING_TEST ? "staging测试环境" : "测试环境") : "线上环境"));
    }

    /**
     * Changes no flags and only rewrites hosts for STAGING_TEST. It should run after setEnv,
     * because a later setEnv(STAGING_TEST) would set HOST_TEST back to the domestic staging host.
     */
    public static void setOverseaEnv(EnvSpUtil.AllInEnv allInEnv) {
        if (allInEnv == EnvSpUtil.AllInEnv.STAGING_TEST) {
            HOST_TEST = OVERSEA_HOST_STAGING_TEST;
            HOST_PAY_TEST = OVERSEA_HOST_PAY_STAGING_TEST;

            HOST_GAME_NOTICE_TEST = OVERSEA_H5_TEST_NEW_HOST;
        }
        Log.e("All_", "海外HOST_TEST：" + HOST_TEST);
    }

    public static String getLoginRedirectUrl(Context context) {
        return context.getPackageName() + "://login/result";
    }

    /**
     * Fixed callback URIs share the com.kwai.game.sdk scheme and differ only in the host part,
     * which tells each callback apart.
     */
    public static String getSwitchAccountRedirectUrl() {
        return "com.kwai.game.sdk://login";
    }

    public static String getLoginManageRedirectUrl() {
        return "com.kwai.game.sdk://multiLogin";
    }

    public static String getH5TitleRedirectUrl() {
        return "com.kwai.game.sdk://setTitle";
    }

    /**
     * Uses the same scheme as the other fixed callbacks, with "closeH5" as the host part.
     */
    public static String getClosetH5Url() {
        return "com.kwai.game.sdk://closeH5";
    }

    public static String getQrPayRedirectUrl() {
        return "com.kwai.game.sdk://qrPay";
    }

    public static String getLogoutAccountRedirectUrl() {
        return "com.kwai.game.sdk://logoutAccount";
    }

    public static String getAccountCancellationRedirectUrl() {
        return "com.kwai.game.sdk://accountCancellation";
    }

    /**
     * Also a fixed callback URI, "reportAction", and it does not depend on any environment flag.
     */
    public static String getReportActionUrl() {
        return "com.kwai.game.sdk://reportAction";
    }

    public static String getLogoffAccountRedirectUrl() {
        return "com.kwai.game.sdk://logoffAccount";
    }

    public static String getBackUpAccountRedirectUrl() {
        return "com.kwai.game.sdk://backupAccount";
    }

    public static String getBindRedirectUrl() {
        return "com.kwai.game.sdk://bind";
    }

}
