// Stand-in for China Unicom's one-click login SDK. getAccessCode answers with this device's SIM
// number (masked), mobileAuth with an access code for it, on a worker thread, when the SIM is
// Unicom's and mobile data is on; otherwise with an error (see com.kwai.standin.Carriers).
package com.unicom.xiaowo.login;

import android.content.Context;
import android.text.TextUtils;

import com.kwai.standin.Carriers;

import org.json.JSONObject;

public class UniAuthHelper {
    private static final UniAuthHelper INSTANCE = new UniAuthHelper();

    private Context context;
    private String appId;

    public static UniAuthHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appSecret) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    public void getAccessCode(int timeout, ResultListener listener) {
        answer(false, listener);
    }

    public void mobileAuth(int timeout, ResultListener listener) {
        answer(true, listener);
    }

    private void answer(final boolean token, final ResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = new JSONObject();
                try {
                    if (context == null || TextUtils.isEmpty(appId)) {
                        answer.put("resultCode", 1).put("resultMsg", "sdk not initialised");
                    } else {
                        try {
                            String number = Carriers.simNumber(context, Carriers.UNICOM);
                            JSONObject data = token ? new JSONObject().put("accessCode", Carriers.issue(appId, number))
                                    : new JSONObject().put("mobile", Carriers.mask(number));
                            answer.put("resultCode", 0).put("resultMsg", "").put("resultData", data.toString());
                        } catch (IllegalStateException e) {
                            answer.put("resultCode", 2).put("resultMsg", e.getMessage());
                        }
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                listener.onResult(answer.toString());
            }
        }).start();
    }
}
