// Stands in for China Telecom's one-click login SDK. The carrier's gateway is reached only over a
// mobile data connection; without one (always the case on this machine) a pre-login answers an error.
package cn.com.chinatelecom.account.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CtAuth {
    private static final CtAuth INSTANCE = new CtAuth();
    private Context mContext;

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appSecret, Object logger) {
        mContext = context.getApplicationContext();
    }

    /** Whether the active network is the mobile one. */
    public boolean isMobileDataEnabled() {
        if (mContext == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public void requestPreLogin(Object config, ResultListener listener) {
        if (listener != null) {
            listener.onResult(isMobileDataEnabled()
                    ? "{\"result\":-8100,\"msg\":\"carrier gateway unreachable\"}"
                    : "{\"result\":-8001,\"msg\":\"no mobile data connection\"}");
        }
    }
}
