/*
 * Reads connectivity through the active NetworkInfo and SIM data through TelephonyManager. Every
 * helper accepts a null context and then returns null, false or "". getNetWorkType sorts the
 * active link by type and subtype. The SIM getters check READ_PHONE_STATE through
 * canReadPhoneState before calling guarded APIs. getISP falls back to getIMSI when the SIM
 * operator is empty, and getIMEIWithoutRequestPermission takes its context from GlobalData.
 */
package com.kwai.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.kwai.common.GlobalData;

/**
 * Network and SIM facts. Telephony values need READ_PHONE_STATE; without it (or without a SIM) they
 * are "".
 */
public class NetworkUtil {

    /**
     * The single source of the active network for the public checks. A missing service or any
     * exception becomes null, which callers read as no connection.
     */
    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean hasNetwork(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // An active network can exist while it is still connecting; only isConnected counts as
        // having a network.
        return info != null && info.isConnected();
    }

    public static boolean isWIFIConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** "wifi", "2g", "3g", "4g", "5g" or "mobile", or null when there is no connection. */
    public static String getNetWorkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return null;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // A link that is neither wifi nor mobile, such as ethernet, returns the system's type name
        // in lower case, for example "ethernet", or "unknown" when there is no name.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return info.getTypeName() == null ? "unknown" : info.getTypeName().toLowerCase();
        }
        // Mobile subtypes are mapped to generations. Any subtype not listed, including an unknown
        // one, falls through to "mobile".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "mobile";
        }
    }

    private static TelephonyManager getTelephony(Context context) {
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * checkCallingOrSelfPermission reports a grant this process already holds and never prompts
     * the user.
     */
    private static boolean canReadPhoneState(Context context) {
        return context != null && context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** The subscriber id of the SIM. */
    public static String getIMSI(Context context) {
        TelephonyManager tm = getTelephony(context);
        // The permission is checked first and "" returned without it. The catch turns any other
        // refusal by the system into "".
        if (tm == null || !canReadPhoneState(context)) {
            return "";
        }
        try {
            String imsi = tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    /** The SIM's operator: a mainland carrier by its MCC+MNC, else the name the SIM gives. */
    public static String getISP(Context context) {
        TelephonyManager tm = getTelephony(context);
        if (tm == null) {
            return "";
        }
        // getSimOperator gives the MCC+MNC code. When it is empty the IMSI is tried instead, since
        // its leading digits carry the same code, so the startsWith tests work for both.
        String operator = tm.getSimOperator();
        if (TextUtils.isEmpty(operator)) {
            operator = getIMSI(context);
        }
        if (!TextUtils.isEmpty(operator)) {
            if (operator.startsWith("46000") || operator.startsWith("46002") || operator.startsWith("46004")
                    || operator.startsWith("46007") || operator.startsWith("46008")) {
                return "中国移动";
            } else if (operator.startsWith("46001") || operator.startsWith("46006") || operator.startsWith("46009")) {
                return "中国联通";
            } else if (operator.startsWith("46003") || operator.startsWith("46005") || operator.startsWith("46011")) {
                return "中国电信";
            }
        }
        // Reached when no code is known or the code matches none of the listed prefixes. The
        // result is the SIM's own operator name, or "" when it has none.
        String name = tm.getSimOperatorName();
        return name == null ? "" : name;
    }

    /** The device IMEI when READ_PHONE_STATE is already granted; never asks for it. */
    public static String getIMEIWithoutRequestPermission() {
        Context context = GlobalData.getContext();
        TelephonyManager tm = getTelephony(context);
        if (tm == null || !canReadPhoneState(context)) {
            return "";
        }
        try {
            // From API 26 getImei replaces getDeviceId. Either may return null, which is turned
            // into "".
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
