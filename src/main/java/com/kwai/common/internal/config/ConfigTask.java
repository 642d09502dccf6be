/*
 * Pairs one network call with a set of readers. requestGlobalConfig sends the app id, channel and
 * SDK version and reports the result code as an allin_sdk_init_options_result event. On success it
 * saves the JSON, updates the privacy-remind flag and tells the GlobalConfigListener. Every getter
 * then parses the saved JSON again through config(). The listener is looked up when the answer
 * arrives, so a listener set after the request was sent still hears it.
 */
package com.kwai.common.internal.config;

import android.text.TextUtils;

import com.kwai.common.GlobalConfigListener;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.option.GlobalOptionBean;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.utils.DataUtil;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Fetches the options config at init and stores its JSON (DataUtil.getGlobalConfig); the static
 * getters read the stored switches, so they hold the last config fetched, also across starts.
 */
public class ConfigTask {
    private static final String TAG = "ConfigTask";

    /**
     * Asks the server for the app's options. A result other than 1 or a failed request keeps the
     * stored config; the GlobalConfigListener hears the outcome.
     */
    public static void requestGlobalConfig() {
        KwaiHttp.ins().create(OptionConfigRequest.class)
                .requestOptions(CommonConfig.getInstance().getAppId(), CommonConfig.getInstance().getChannel(), DataUtil.getSDKVersion())
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<GlobalOptionBean>() {
                    @Override
                    public void onResponse(GlobalOptionBean bean) {
                        // Reported before the success check, so every answer, good or bad, is
                        // counted with its result code.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("result", String.valueOf(bean.getResult()));
                        SDKReport.report("allin_sdk_init_options_result", params);
                        GlobalConfigListener listener = CommonConfigManager.getGlobalConfigListener();
                        // A failure also leaves PermissionRemindManager's privacy flag untouched,
                        // so the getters keep returning the previous values.
                        if (!bean.isSuccess()) {
                            // The message comes from error_msg in the raw JSON; it is "" when that
                            // key is absent or the JSON cannot be parsed.
                            String msg = errorMessage(bean.getJson());
                            Flog.e(TAG, "options result " + bean.getResult() + " " + msg);
                            if (listener != null) {
                                listener.onError(bean.getResult(), msg);
                            }
                            return;
                        }
                        // Saved before the listener is told, so a listener that calls the getters
                        // already sees the new switches.
                        DataUtil.saveGlobalConfig(bean.getJson());
                        // The privacy-remind value reaches PermissionRemindManager only on
                        // success.
                        PermissionRemindManager.getInstance().setPrivacyRemind(bean.isPrivacy_remind());
                        if (listener != null) {
                            listener.onSuccess(bean.getJson());
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Flog.e(TAG, "options failed: " + e.getMessage());
                        HashMap<String, String> params = new HashMap<>();
                        // -1 stands for a transport failure, both in the report and for the
                        // listener.
                        params.put("result", "-1");
                        params.put("error_msg", String.valueOf(e.getMessage()));
                        SDKReport.report("allin_sdk_init_options_result", params);
                        GlobalConfigListener listener = CommonConfigManager.getGlobalConfigListener();
                        if (listener != null) {
                            listener.onError(-1, String.valueOf(e.getMessage()));
                        }
                    }
                });
    }

    private static String errorMessage(String json) {
        try {
            // Any parse problem is caught and gives "", so building the error message never
            // throws.
            return new JSONObject(json).optString("error_msg");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns an empty object instead of null when nothing is saved or the JSON fails to parse, so
     * each getter yields false or "" without a null check. Example: a saved text of "{" logs an
     * error, and every switch then reads false.
     */
    private static JSONObject config() {
        String json = DataUtil.getGlobalConfig();
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json);
            } catch (Exception e) {
                Flog.e(TAG, "bad global config: " + e.getMessage());
            }
        }
        return new JSONObject();
    }

    /**
     * Each call parses the saved JSON again, so the value follows the latest save and there is no
     * cache to reset.
     */
    public static boolean getAccountDeleteSwitch() {
        return config().optBoolean("account_delete_switch");
    }

    public static boolean getEmailBindSwitch() {
        return config().optBoolean("email_bind_switch");
    }

    /**
     * optString gives "" for a missing key, so an absent URL reads as empty, never null.
     */
    public static String getCustomServiceUrl() {
        return config().optString("customer_service_url");
    }

    public static String getCustomServiceIMUrl() {
        return config().optString("customer_service_im_url");
    }

    public static String getFeedbackUrl() {
        return config().optString("customer_feedback_url");
    }

    public static String getPassportSID() {
        return config().optString("passport_sid");
    }

    public static String getSMSType() {
        return config().optString("sms_type");
    }

    public static boolean isBindPhoneActivityEnable() {
        return config().optBoolean("enable_bind_phone_activity");
    }

    public static boolean isCommunityEnable() {
        return config().optBoolean("game_community_switch");
    }

    public static boolean isCouponEnable() {
        return config().optBoolean("coupon_switch");
    }

    public static boolean isCreateAccountForVisitor() {
        return config().optBoolean("create_account_for_visitor");
    }

    /**
     * Uses the same key and the same parse rules as CommonConfigManager.isFeedBackEnable, which
     * reads it through globalSwitch, so the two always agree.
     */
    public static boolean isFeedBackEnable() {
        return config().optBoolean("feedback_enable");
    }

    public static boolean isShowPrivacyDialog() {
        return config().optBoolean("privacy_remind");
    }
}
