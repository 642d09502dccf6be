/*
 * Runs a WeChat authorization through a short-lived activity and reports the result to one
 * ILoginResponse held in a static field. start saves the callback and scope, then checks that
 * WeChat is installed and that the app id registers before it launches the activity. onCreate
 * registers wxEntry with WxManager so WeChat's reply can reach it, then login sends one SendAuth
 * request after a delay. wxEntry maps the reply to success with the auth code, to cancel or to
 * failure, and then finishes. onResume and onDestroy turn a sent request that got no answer into a
 * cancel.
 */
package com.kwai.opensdk.login.wx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.kwaigame.client.face.IWXHandler;
import com.kwai.opensdk.kwaigame.internal.manager.WxManager;
import com.kwai.opensdk.platform.ILoginResponse;
import com.kwai.opensdk.platform.PlatformManager;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatSSOActivity extends Activity {

    public static final String KEY_SUPPRESS_TOAST = "suppressToast";
    private static final String REQ_STATE = "wechat_login";
    private static ILoginResponse response;
    private static String scope;
    private static IWXAPI api;
    boolean mSendingWXReq;
    String mTransaction;
    private boolean mCallFinish;

    boolean mSuppressToast;

    public static boolean start(Activity activity, String scope, ILoginResponse response) {
        WeChatSSOActivity.response = response;
        WeChatSSOActivity.scope = scope;
        api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), PlatformManager.getAppID(KwaiLoginType.WEIXIN), true);
        if (api.isWXAppInstalled()) {
            if (api.registerApp(PlatformManager.getAppID(KwaiLoginType.WEIXIN))) {
                activity.startActivity(new Intent(activity, WeChatSSOActivity.class));
                return true;
            } else {
                // Codes -4002 and -4001 go straight to the callback before any activity starts,
                // and the caller also gets false.
                callFail(-4002, "app not register in WeChat");
            }
        } else {
            callFail(-4001, "not install WeChat");
        }
        return false;
    }

    private IWXHandler wxEntry = new IWXHandler() {

        @Override
        public void onResp(Activity activity, Object resp) {
            if (resp instanceof SendAuth.Resp) {
                SendAuth.Resp authResp = (SendAuth.Resp) resp;
                // An errCode of 0 means success. User cancel and denied authorization count as
                // cancel, and any other code goes to onFailed with WeChat's error string.
                if (authResp.errCode == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("auth_code", authResp.code);
                    callSuccess(bundle);
                } else {
                    if (authResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL || authResp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                        callCancel();
                    } else {
                        callFail(authResp.errCode, authResp.errStr);
                    }
                }
            } else {
                callCancel();
            }
            // mCallFinish tells onDestroy that a result was already delivered, so onDestroy adds
            // no cancel.
            mCallFinish = true;
            WeChatSSOActivity.this.finish();
        }

        @Override
        public void onReq(Activity activity, Object resp) {
        }

        @Override
        public void onActivityCreate(Activity activity) {

        }
    };

    private static void callFail(int errorCode, String errorMsg) {
        if (response != null) {
            response.onFailed(errorCode, errorMsg);
        }
    }

    private static void callCancel() {
        if (response != null) {
            // Only cancel clears the callback; callFail and callSuccess leave it set.
            response.onCancel("wechat");
            response = null;
        }
    }

    private static void callSuccess(Bundle bundle) {
        if (response != null) {
            response.onSuccess("wechat", bundle);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            WxManager.getManager().register(wxEntry);
            login();
            mSuppressToast = getIntent().getBooleanExtra(KEY_SUPPRESS_TOAST, false);
        } catch (Throwable t) {
            // Any failure during setup closes the activity without notifying the callback.
            setIntent(null);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The resume that follows onCreate normally comes before the 500 ms delay ends, so it does
        // nothing. A resume after the request was sent reports a cancel and closes the activity.
        if (mSendingWXReq && mTransaction != null) {
            Log.d("WX_Login", "send request fail" + mTransaction);
            callCancel();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers the activity being destroyed after the request went out but before wxEntry
        // handled a reply.
        if (mSendingWXReq && mTransaction != null && !mCallFinish) {
            callCancel();
        }
    }

    private static final long SDK_DELAY_INTERVAL = 500L;

    private void login() {
        // The request is posted on the main looper 500 ms after onCreate. The guards prevent a
        // second send and skip sending once the activity is finishing.
        Handler delayedHandler = new Handler(Looper.getMainLooper());
        delayedHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mSendingWXReq) {
                            return;
                        }
                        if (isFinishing()) {
                            return;
                        }
                        mSendingWXReq = true;
                        mTransaction = sendAuthReq();
                    }
                });
            }
        }, SDK_DELAY_INTERVAL);
    }

    String sendAuthReq() {
        SendAuth.Req req = new SendAuth.Req();
        // The transaction is the current time in milliseconds. Its non-null return value is what
        // marks the request as sent for onResume and onDestroy.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.scope = scope;
        req.state = REQ_STATE;

        api.sendReq(req);
        return req.transaction;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PushAutoTrackHelper.onNewIntent(this, intent);
    }
}
