// Stands in for the three Chinese carriers' one-click login gateways (China Mobile, Unicom,
// Telecom): the SIM's number comes from this device's telephony settings, and each token handed
// out is remembered with that number, so the stand-in game server can tell whose token it gets.
package com.kwai.standin;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Carriers {
    public static final String[] MOBILE = {"46000", "46002", "46004", "46007", "46008"};
    public static final String[] UNICOM = {"46001", "46006", "46009"};
    public static final String[] TELECOM = {"46003", "46005", "46011"};

    private static final Map<String, String> NUMBERS = new ConcurrentHashMap<>();

    private Carriers() {
    }

    /** This SIM's number when the SIM is that carrier's; otherwise an IllegalStateException says why. */
    public static String simNumber(Context context, String[] carrier) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephony == null ? null : telephony.getSimOperator();
        boolean ours = false;
        for (String code : carrier) {
            ours |= code.equals(operator);
        }
        if (!ours) {
            throw new IllegalStateException("SIM operator " + operator + " is not this carrier's");
        }
        if (!telephony.isDataEnabled()) {
            throw new IllegalStateException("mobile data is off");
        }
        String number;
        try {
            number = telephony.getLine1Number();
        } catch (SecurityException e) {
            throw new IllegalStateException("no permission to read the phone state");
        }
        if (TextUtils.isEmpty(number)) {
            throw new IllegalStateException("the SIM has no number");
        }
        number = number.replaceAll("[^0-9]", "");
        return number.length() > 11 ? number.substring(number.length() - 11) : number;
    }

    public static boolean dataEnabled(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony != null && telephony.isDataEnabled();
    }

    /** 13812345678 -> 138****5678, as the carriers show it. */
    public static String mask(String number) {
        return number.length() < 7 ? number : number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }

    /** A one-time token for that app and number. */
    public static String issue(String appId, String number) {
        // Nothing signs the token and it never expires. Only redeem in this same process can turn
        // it back into a number, once, whereas the carriers' gateways check their tokens on their
        // own servers.
        String token = "ct-" + UUID.nameUUIDFromBytes((appId + "|" + number + "|" + System.nanoTime()).getBytes()).toString();
        NUMBERS.put(token, number);
        return token;
    }

    /** The number the token was issued for (the token is used up), null for an unknown token. */
    public static String redeem(String token) {
        return token == null ? null : NUMBERS.remove(token);
    }
}
