/*
 * Holds a fixed allow-list of report action names and answers whether a given action is on it. The
 * list is filled once in the static initializer, and actionAllow only reads it afterwards. The
 * entries mix constants from SDKReport with plain literals, so an action added to SDKReport is not
 * covered unless it is also added here.
 */
package com.kwai.common.internal.report;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ActionWhiteList {
    /**
     * Filled only by the static block below and never changed elsewhere in this class, so reads
     * from several threads see the same fixed contents.
     */
    private static final List<String> ACTION_WHITE_LIST = new ArrayList<>();

    static {
        // Constants must keep the same text as the literals they sit beside, because matching is
        // on the exact string.
        ACTION_WHITE_LIST.add(SDKReport.ALLIN_SDK_LAUNCH);
        ACTION_WHITE_LIST.add("allin_sdk_init_options_result");
        ACTION_WHITE_LIST.add("allin_sdk_init_call");
        ACTION_WHITE_LIST.add(SDKReport.ALLIN_SDK_INIT);
        ACTION_WHITE_LIST.add("allin_sdk_privacy_policy_show");
        ACTION_WHITE_LIST.add("allin_sdk_privacy_policy_agree");
        ACTION_WHITE_LIST.add("allin_sdk_privacy_policy_disagree");
        ACTION_WHITE_LIST.add("allin_sdk_privacy_policy_agree_sync");
        ACTION_WHITE_LIST.add("allin_sdk_privacy_permission_result");
        ACTION_WHITE_LIST.add("allin_sdk_gate_getpublic_call");
        ACTION_WHITE_LIST.add("allin_sdk_gate_getpublic_result");
        ACTION_WHITE_LIST.add(SDKReport.ALLIN_SDK_CLICK_LOGIN);
        ACTION_WHITE_LIST.add("allin_sdk_login_local_result");
        ACTION_WHITE_LIST.add("allin_sdk_auto_login");
        ACTION_WHITE_LIST.add("allin_sdk_login_type_result");
        ACTION_WHITE_LIST.add("allin_sdk_login_popup_show");
        ACTION_WHITE_LIST.add("allin_sdk_login_popup_cancel_click");
        ACTION_WHITE_LIST.add("allin_sdk_login_loginchanel_click");
        ACTION_WHITE_LIST.add(SDKReport.ALLIN_SDK_LOGIN);
        ACTION_WHITE_LIST.add("allin_sdk_kanas_init_call");
        ACTION_WHITE_LIST.add("allin_sdk_firebase_init_call");
        ACTION_WHITE_LIST.add("allin_sdk_appsflyer_init_call");
        ACTION_WHITE_LIST.add("allin_sdk_kanas_error");
        ACTION_WHITE_LIST.add("allin_sdk_appsflyer_error");
        ACTION_WHITE_LIST.add("allin_sdk_set_paid_event");
    }

    public static boolean actionAllow(String action) {
        // A null or empty action is rejected before the list is searched.
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        // Linear, case-sensitive equals match: "allin_sdk_login" is allowed, but "ALLIN_SDK_LOGIN"
        // or "allin_sdk_login " is not.
        return ACTION_WHITE_LIST.contains(action);
    }
}
