// Stand-in for the QQ open SDK (com.tencent.tauth). QQ counts as installed when the device has its
// package (com.tencent.mobileqq). login and shareToQQ/shareToQzone play QQ's part: QQ checks the
// request, the user answers (userAnswer: confirm by default, cancel or error), and the answer comes
// back the way QQ gives it, as the calling activity's onActivityResult, which hands it to
// handleResultData/onActivityResultData. A sign-in answer carries an open id and a token computed
// from the app id and this device.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.kwai.standin.Platforms;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Method;

public class Tencent {
    public static final int ANSWER_CONFIRM = 0;
    public static final int ANSWER_CANCEL = 1;
    public static final int ANSWER_ERROR = 2;

    /** What the user does in QQ with the next request. */
    public static int userAnswer = ANSWER_CONFIRM;

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final int REQUEST_LOGIN = 11101;
    private static final int REQUEST_QQ_SHARE = 10103;
    private static final int REQUEST_QZONE_SHARE = 10104;

    private final String appId;
    private final Context context;
    private String accessToken;
    private String openId;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context.getApplicationContext());
    }

    public boolean isQQInstalled(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public void logout(Context context) {
        accessToken = null;
        openId = null;
    }

    public void releaseResource() {
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (!isQQInstalled(activity) || TextUtils.isEmpty(appId)) {
            listener.onError(new UiError(-6, "QQ is not installed or the app id is empty", null));
            return -1;
        }
        Intent data = null;
        if (userAnswer == ANSWER_CONFIRM) {
            // In this stub, the open id and token are computed in this process from the app id,
            // ANDROID_ID and Platforms.issue. In the QQ SDK they come back from QQ after the user
            // signs in there.
            String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            openId = Integer.toHexString((appId + "|" + device).hashCode()).toUpperCase();
            accessToken = Platforms.issue("qq", "qqtoken-" + Integer.toHexString((openId + "|" + scope + "|" + System.nanoTime()).hashCode()), openId);
            JSONObject response = new JSONObject();
            try {
                response.put("ret", 0).put("openid", openId).put("access_token", accessToken).put("expires_in", 7776000);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            data = new Intent().putExtra("key_response", response.toString());
        } else if (userAnswer == ANSWER_ERROR) {
            data = new Intent().putExtra("key_error_code", -4).putExtra("key_error_msg", "login refused");
        }
        answer(activity, REQUEST_LOGIN, data);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answer(activity, REQUEST_QQ_SHARE, shareAnswer(params));
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer(activity, REQUEST_QZONE_SHARE, shareAnswer(params));
    }

    /** QQ checks what it was given: a link needs its target URL, an image a readable file. */
    private Intent shareAnswer(Bundle params) {
        String problem = null;
        int type = params.getInt("req_type");
        if (!isQQInstalled(context)) {
            problem = "QQ is not installed";
        } else if (type == 1 && TextUtils.isEmpty(params.getString("targetUrl"))) {
            problem = "targetUrl is empty";
        } else if (type == 5) {
            String image = params.getString("imageLocalUrl");
            if (TextUtils.isEmpty(image) || !new File(image).canRead()) {
                problem = "image not readable: " + image;
            }
        } else if (type != 1) {
            problem = "unknown req_type " + type;
        }
        if (problem != null) {
            return new Intent().putExtra("key_error_code", -5).putExtra("key_error_msg", problem);
        }
        if (userAnswer == ANSWER_CANCEL) {
            return null;
        }
        if (userAnswer == ANSWER_ERROR) {
            return new Intent().putExtra("key_error_code", -4).putExtra("key_error_msg", "share refused");
        }
        return new Intent().putExtra("key_response", "{\"ret\":0}");
    }

    /** QQ hands its answer back as the activity's result; none (null) means the user went back. */
    private static void answer(final Activity activity, final int requestCode, final Intent data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onResult.setAccessible(true);
                    onResult.invoke(activity, requestCode, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return true;
        }
        handleResultData(data, listener);
        return true;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
        if (data == null) {
            listener.onCancel();
            return;
        }
        int code = data.getIntExtra("key_error_code", 0);
        if (code != 0) {
            listener.onError(new UiError(code, data.getStringExtra("key_error_msg"), null));
            return;
        }
        try {
            listener.onComplete(new JSONObject(data.getStringExtra("key_response")));
        } catch (Exception e) {
            listener.onError(new UiError(-4, "bad answer from QQ", String.valueOf(e)));
        }
    }
}
