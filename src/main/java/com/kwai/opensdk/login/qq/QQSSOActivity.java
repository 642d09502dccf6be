/*
 * Runs a QQ login inside a short-lived activity and reports the outcome to one ILoginResponse.
 * start keeps the Tencent instance, scope and callback in static fields, then launches the
 * activity. onCreate either reuses a valid session token or calls tencent.login with the shared
 * listener, which maps QQ's result to callSuccess, callFail or callCancel. onActivityResult feeds
 * the returned intent to that listener and finishes, and finish clears all three statics. Because
 * callCancel and finish both drop the callback, a later cancel from the timer or from onDestroy
 * reaches nobody once a result was handled.
 */
package com.kwai.opensdk.login.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.platform.ILoginResponse;
import com.kwai.opensdk.platform.PlatformManager;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQSSOActivity extends Activity {

    private static Tencent tencent;
    private static ILoginResponse response;
    private static String scope;

    private Handler mUiHandler;

    /**
     * The activity is launched whether or not QQ is present; the return value only reports whether
     * a Tencent instance exists and QQ is installed.
     */
    public static boolean start(final Activity activity, String params, ILoginResponse response) {
        tencent = Tencent.createInstance(PlatformManager.getAppID(KwaiLoginType.QQ), activity.getApplicationContext());
        scope = params;
        QQSSOActivity.response = response;
        Intent intent = new Intent(activity, QQSSOActivity.class);
        activity.startActivity(intent);
        return tencent != null && tencent.isQQInstalled(activity);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUiHandler = new Handler();

        // tencent is null after a previous finish cleared it, so it is rebuilt from the configured
        // QQ app id.
        if (tencent == null) {
            tencent = Tencent.createInstance(PlatformManager.getAppID(KwaiLoginType.QQ), getApplicationContext());
        }

        if (!tencent.isSessionValid()) {
            requestLogin();
        } else {
            final String token = tencent.getAccessToken();
            // A session reported as valid but holding an empty token is logged out and sent
            // through a fresh login.
            if (TextUtils.isEmpty(token)) {
                tencent.logout(getApplicationContext());
                requestLogin();
            } else {
                // On this path the token goes out through setResult and to response before
                // finish() clears it, so the later callCancel in onDestroy notifies nobody.
                Intent data = new Intent();
                data.putExtra("access_token", token);
                setResult(Activity.RESULT_OK, data);
                Bundle bundle = new Bundle();
                bundle.putString("access_token", token);
                String openId = tencent.getOpenId();
                if (!TextUtils.isEmpty(openId)) {
                    bundle.putString("openid", openId);
                }
                callSuccess(bundle);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming after a pause gives onActivityResult one second to finish the activity. If the
        // activity is still not finishing by then, cancelTask reports a cancel.
        if (mIsPause) {
            mUiHandler.postDelayed(cancelTask, 1000);
        }
        mIsPause = false;
    }

    private boolean mIsPause;

    @Override
    protected void onPause() {
        super.onPause();
        mIsPause = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // finish has usually cleared response already, so this only sends a cancel when the
        // activity is destroyed without finish running first.
        callCancel();
    }

    private Runnable cancelTask = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) {
                callCancel();
            }
        }
    };

    private void callCancel() {
        if (response != null) {
            response.onCancel("qq");
        }
        // Clearing the callback makes cancel one-shot. callFail and callSuccess leave the callback
        // in place.
        response = null;
    }

    private void callFail(int errorCode, String errorMsg) {
        if (response != null) {
            response.onFailed(errorCode, errorMsg);
        }
    }

    private void callSuccess(Bundle bundle) {
        if (response != null) {
            response.onSuccess("qq", bundle);
        }
    }

    private void requestLogin() {
        tencent.login(this, scope, listener);
    }

    private IUiListener listener = new IUiListener() {

        @Override
        public void onComplete(Object result) {
            Bundle bundle = new Bundle();
            try {
                JSONObject obj = null;
                if (result instanceof JSONObject) {
                    obj = (JSONObject) result;
                } else if (result instanceof String) {
                    obj = new JSONObject((String) result);
                }
                // optString gives an empty string for a missing token, which falls through to
                // cancel. A present token without openid makes getString throw, and the catch also
                // ends in cancel. A result that is neither a JSONObject nor a String leaves obj
                // null, which lands in the catch too.
                String token = obj.optString("access_token");
                if (!TextUtils.isEmpty(token)) {
                    bundle.putString("access_token", token);
                    String openId = obj.getString("openid");
                    if (!TextUtils.isEmpty(openId)) {
                        bundle.putString("openid", openId);
                    }
                    callSuccess(bundle);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("QQ", "login complete:" + result);
            callCancel();
        }

        @Override
        public void onError(UiError error) {
            callFail(error.errorCode, error.errorMessage);
        }

        @Override
        public void onCancel() {
            setResult(RESULT_CANCELED);
            callCancel();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK routes the returned data to listener before finish clears the statics that the
        // listener's callbacks read.
        Tencent.handleResultData(data, listener);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        tencent = null;
        scope = null;
        response = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PushAutoTrackHelper.onNewIntent(this, intent);
    }
}
