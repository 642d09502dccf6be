// Stand-in for the TapTap login SDK. TapTap counts as installed when the device has its package
// (com.taptap). startTapLogin plays TapTap's part: the user answers (userAnswer: authorize by
// default, cancel or error) and the registered callback hears it on the main thread; an
// authorization carries an access token and an open id computed from the client id and this device.
package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.kwai.standin.Platforms;

public class TapLoginHelper {
    public static final int ANSWER_AUTHORIZE = 0;
    public static final int ANSWER_CANCEL = 1;
    public static final int ANSWER_ERROR = 2;

    /** What the user does in TapTap with the next login. */
    public static int userAnswer = ANSWER_AUTHORIZE;

    /** An authorization: the token and the user's open id for this client. */
    public static class AccessToken {
        public final String accessToken;
        public final String openId;

        AccessToken(String accessToken, String openId) {
            this.accessToken = accessToken;
            this.openId = openId;
        }
    }

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken token);

        void onLoginCancel();

        void onLoginError(int code, String message);
    }

    private static String clientId;
    private static TapLoginResultCallback callback;

    public static void init(Context context, String id) {
        clientId = id;
    }

    public static boolean isTapTapInstalled(Context context) {
        try {
            return context.getPackageManager().getPackageInfo("com.taptap", 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static void registerLoginCallback(TapLoginResultCallback resultCallback) {
        callback = resultCallback;
    }

    /**
     * The permissions are ignored here, unlike the TapTap SDK, which asks the user for those
     * scopes.
     */
    public static void startTapLogin(final Activity activity, final String... permissions) {
        final TapLoginResultCallback target = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target == null) {
                    return;
                }
                // There is no web login here, so without the TapTap app the login always fails;
                // the TapTap SDK falls back to logging in through a web page.
                if (TextUtils.isEmpty(clientId) || !isTapTapInstalled(activity)) {
                    target.onLoginError(-1, "TapTap is not installed or the client id is empty");
                } else if (userAnswer == ANSWER_CANCEL) {
                    target.onLoginCancel();
                } else if (userAnswer == ANSWER_ERROR) {
                    target.onLoginError(-2, "authorization refused");
                } else {
                    String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                    String openId = "tap-" + Integer.toHexString((clientId + "|" + device).hashCode());
                    String token = Platforms.issue("taptap", "taptoken-" + Integer.toHexString((openId + "|" + System.nanoTime()).hashCode()), openId);
                    target.onLoginSuccess(new AccessToken(token, openId));
                }
            }
        });
    }
}
