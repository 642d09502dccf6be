// Stands in for China Unicom's one-click login SDK. Its gateway needs a mobile data connection,
// which this machine has not: each request answers that error.
package com.unicom.xiaowo.login;

import android.content.Context;

public class UniAuthHelper {
    private static final UniAuthHelper INSTANCE = new UniAuthHelper();
    private String mAppId;

    public static UniAuthHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appKey) {
        mAppId = appId;
    }

    public void getAccessCode(int timeout, ResultListener listener) {
        answer(listener);
    }

    public void mobileAuth(int timeout, ResultListener listener) {
        answer(listener);
    }

    private void answer(ResultListener listener) {
        if (listener != null) {
            listener.onResult(mAppId == null
                    ? "{\"resultCode\":1,\"resultMsg\":\"not initialised\",\"resultData\":\"\"}"
                    : "{\"resultCode\":2,\"resultMsg\":\"no mobile data connection\",\"resultData\":\"\"}");
        }
    }
}
