// Stand-in for China Mobile's one-click login SDK. getPhoneInfo answers with this device's SIM
// number (masked), mobileAuth with a token for it, on a worker thread, when the SIM is China
// Mobile's and mobile data is on ("103000" means success); otherwise with an error (see
// com.kwai.standin.Carriers).
package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.text.TextUtils;

import com.kwai.standin.Carriers;

import org.json.JSONObject;

public class AuthnHelper {
    private static AuthnHelper instance;

    private Context context;

    private AuthnHelper(Context context) {
        this.context = context;
    }

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper(context.getApplicationContext());
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void getPhoneInfo(String appId, String appKey, TokenListener listener) {
        answer(appId, appKey, false, listener);
    }

    public void mobileAuth(String appId, String appKey, TokenListener listener) {
        answer(appId, appKey, true, listener);
    }

    /**
     * The number comes from the device's SIM here, and appId and appKey are checked only for being
     * empty; China Mobile's SDK gets the masked number and token from its gateway over mobile data
     * and checks the app's credentials there.
     */
    private void answer(final String appId, final String appKey, final boolean token, final TokenListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = new JSONObject();
                try {
                    if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                        answer.put("resultCode", "102203").put("desc", "appid or appkey is empty");
                    } else {
                        try {
                            String number = Carriers.simNumber(context, Carriers.MOBILE);
                            answer.put("resultCode", "103000").put("desc", "success");
                            if (token) {
                                answer.put("token", Carriers.issue(appId, number));
                            } else {
                                answer.put("securityphone", Carriers.mask(number));
                            }
                        } catch (IllegalStateException e) {
                            answer.put("resultCode", "200072").put("desc", e.getMessage());
                        }
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                listener.onGetTokenComplete(answer);
            }
        }).start();
    }
}
