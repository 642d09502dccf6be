// Stand-in for China Telecom's one-click login SDK. The pre-login answers on a worker thread
// with this device's SIM number (masked) and an access code for it, when the SIM is Telecom's and
// mobile data is on; otherwise with an error (see com.kwai.standin.Carriers).
package cn.com.chinatelecom.account.api;

import android.content.Context;
import android.text.TextUtils;

import com.kwai.standin.Carriers;

import org.json.JSONObject;

public class CtAuth {
    private static final CtAuth INSTANCE = new CtAuth();

    private Context context;
    private String appId;

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appSecret, CtSetting setting) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    public boolean isMobileDataEnabled() {
        return context != null && Carriers.dataEnabled(context);
    }

    public void requestPreLogin(CtSetting setting, final ResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = new JSONObject();
                try {
                    if (context == null || TextUtils.isEmpty(appId)) {
                        answer.put("result", 80001).put("msg", "sdk not initialised");
                    } else {
                        try {
                            String number = Carriers.simNumber(context, Carriers.TELECOM);
                            String accessCode = Carriers.issue(appId, number);
                            answer.put("result", 0).put("msg", "success").put("data", new JSONObject()
                                    .put("accessCode", accessCode).put("operatorType", "CT").put("number", Carriers.mask(number))
                                    .put("gwAuth", Carriers.issue(appId, number)).put("expiredTime", 3600));
                        } catch (IllegalStateException e) {
                            answer.put("result", 80005).put("msg", e.getMessage());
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
