/*
 * Picks the password-free phone-login operator that matches the device's carrier and runs two
 * login flows on top of it. init compares the carrier from SystemUtil with the configured operator
 * list and parameter map, and creates and initialises at most one BasePWFree; support() reports
 * whether one was created. getPhoneNum fetches the number on a background thread, while
 * gotoBlackTagLogin and gotoKwaiLogin each get an operator token, exchange it for login
 * credentials and report one final-result event. Both login flows send token errors through
 * getTokenFailed. release frees the operator before the base class.
 */
package com.kwai.opensdk.phonelogin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.model.PWFreeParam;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.pay.TraceIdManager;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.login.model.BlackTagLoginToken;
import com.kwai.common.utils.PermissionUtil;
import com.kwai.common.utils.SystemUtil;
import com.kwai.opensdk.allin.CommonConstant;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.bind.KwaiBindView;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginView;
import com.kwai.opensdk.kwaigame.client.login.model.BlackTagLoginModel;
import com.kwai.opensdk.kwaigame.client.login.requests.bean.BlackTagPhoneQuickLoginResult;
import com.kwai.opensdk.manager.GameTokenManager;
import com.kwai.opensdk.phonelogin.pwfree.CMCCPWFree;
import com.kwai.opensdk.phonelogin.pwfree.CTCCPWFree;
import com.kwai.opensdk.phonelogin.pwfree.CUCCPWFree;
import com.kwai.opensdk.phonelogin.pwfree.base.BasePWFree;
import com.kwai.opensdk.phonelogin.pwfree.base.GetPhoneListener;
import com.kwai.opensdk.phonelogin.pwfree.base.GetTokenListener;
import com.kwai.opensdk.phonelogin.pwfree.base.PWAuthInfo;
import com.kwai.opensdk.view.BlackTagPhoneBindView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 免密登录
 */
public class PhonePWFreeLoginManager extends BasePhoneLoginManager {

    private static final String TAG = "PhonePWFreeManager";

    /**
     * Stays null until init finds a configured match, and support() depends only on that. A
     * non-null operator does not prove its parameters are valid; the operator's own calls report
     * invalid parameters.
     */
    private BasePWFree mPWFreeOperator;

    @Override
    public void init(final Activity activity) {
        super.init(activity);

        // With no recognised carrier, init returns early, so no operator exists and support()
        // stays false.
        PWFreeType operator = SystemUtil.getChineseOperator(activity);
        if (operator == null) {
            Log.d(TAG, " getChineseOperator is null");
            return;
        } else {
            Log.d(TAG, " getChineseOperator is " + operator);
        }

        PWFreeType[] configPWFree = CommonConfigManager.getPWFreeOperators();
        Map<PWFreeType, PWFreeParam> paramMap = CommonConfigManager.getPWFreeParams();
        // Either config missing means no operator at all, same as an unknown carrier.
        if (configPWFree == null || paramMap == null) {
            return;
        }
        // Only the first configured entry equal to the carrier counts, and the break below ends
        // the loop whether or not its parameters exist. Example: config [CUCC, CMCC] on a CMCC
        // device skips CUCC, and if paramMap has CMCC it builds CMCCPWFree and stops.
        for (PWFreeType pwFreeType : configPWFree) {
            if (pwFreeType.equals(operator)) {    //当前运营商
                if (paramMap.containsKey(pwFreeType)) {
                    Log.d(TAG, " paramMap container " + pwFreeType);
                    switch (pwFreeType) {
                        case CMCC://移动
                            mPWFreeOperator = new CMCCPWFree();
                            break;
                        case CUCC://联通
                            mPWFreeOperator = new CUCCPWFree();
                            break;
                        case CTCC://电信
                            mPWFreeOperator = new CTCCPWFree();
                            break;
                    }
                    // The switch has no default branch, so a type outside the three cases leaves
                    // the field as it was.
                    if (mPWFreeOperator != null) {
                        mPWFreeOperator.init(activity, paramMap.get(pwFreeType));
                    }
                }
                break;
            }
        }
    }

    public boolean support() {
        return mPWFreeOperator != null;
    }

    /**
     * Callers may call this without checking support() first, because the no-operator case is
     * answered here.
     */
    public void getPhoneNum(final GetPhoneListener listener) {
        if (!support()) {
            if (listener != null) {
                // Without an operator, the listener gets -10015 with an empty message at once, on
                // the caller's thread.
                listener.onError(null, 0, -10015, "");
            }
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        // The permission check only feeds the report ("1" granted, "0" not) and does not block the
        // fetch below.
        boolean hasPermission = PermissionUtil.checkPermission(mActivity, Manifest.permission.READ_PHONE_STATE);
        // A fresh login trace id is generated on every call and sent with this report.
        String traceId = TraceIdManager.getInstance().generateLoginTraceId();
        map.put("traceId", traceId);
        map.put("result", hasPermission ? "1" : "0");
        SDKReport.report("allin_sdk_mobile_quick_login_state_check", map);

        // The operator lookup runs on AsyncTask's shared executor, so the listener may be called
        // on a thread other than the caller's.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                mPWFreeOperator.getPhoneInfo(listener);
            }
        });
    }


    /**
     * 黑名单登录
     *
     * @param requestCode
     * @param scope
     * @param listener
     */
    public void gotoBlackTagLogin(int requestCode, String scope, final PhoneLoginListener listener) {
        // Base-class gotoLogin bookkeeping runs first, then the loading view is shown; each later
        // branch dismisses it.
        super.gotoLogin(requestCode, listener);
        showLoadingView();

        // Needs support() to be true, since mPWFreeOperator is used here without a check.
        mPWFreeOperator.getToken(new GetTokenListener() {
            @Override
            public void onSuccess(final PWFreeType type, final PWAuthInfo info) {

                // The passport app id comes from the operator's configured parameters, not from
                // the token result.
                final String appId = mPWFreeOperator.getParam().getPassportAPPID();
                // Sends the operator type value, the token and the access code from the operator
                // step to the server.
                BlackTagLoginModel.getInstance()
                        .phoneQuickLogin(appId
                                , type.getValue()
                                , info.getToken()
                                , info.getAccessCode())
                        .subscribe(new KwaiHttp.KwaiHttpSubscriber<BlackTagPhoneQuickLoginResult>() {
                            @Override
                            public void onResponse(BlackTagPhoneQuickLoginResult result) {
                                dismissLoadingView();

                                if (result.isSuccess()) {
                                    String json = result.getJson();

                                    // An empty json skips storing tokens and notifying any frame,
                                    // but the success event below is still reported with result
                                    // "1".
                                    if (!TextUtils.isEmpty(json)) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(json);
                                            // Keys are built from the passport SID: "<sid>_st"
                                            // holds the service token and "<sid>.at" the OAuth
                                            // token; optString yields "" when a key is absent.
                                            String serviceToken = jsonObject.optString(ConfigTask.getPassportSID() + "_st");
                                            BlackTagLoginModel.getInstance().setServiceToken(serviceToken);

                                            String oauth = jsonObject.optString(ConfigTask.getPassportSID() + ".at");
                                            BlackTagLoginModel.getInstance().setOauthToken(oauth);

                                            // The token cached in the dispatcher joins both JSON
                                            // tokens with the pass token and user id from the
                                            // response.
                                            BlackTagLoginToken token = new BlackTagLoginToken();
                                            token.setOauthToken(oauth);
                                            token.setServiceToken(serviceToken);
                                            token.setPassToken(result.getPassToken());
                                            token.setUserId(result.getUserId());
                                            KwaiUserDispatcher.getInstance().cacheBlackTagToken(token);

                                            FrameView currentFrame = FrameViewContainer.getCurrent().getTopFrame();

                                            Intent intent = new Intent();
                                            intent.putExtra("SERVICE_TOKEN", serviceToken);
                                            intent.putExtra("LOGIN_TYPE", KwaiLoginType.BLACK_TAG_QUICK_LOGIN.value());

                                            // With no top frame, the tokens are still stored and
                                            // cached but no frame receives the intent.
                                            if (currentFrame != null) {
                                                //登录、绑定页面直接分发结果
                                                if (currentFrame instanceof KwaiLoginView || currentFrame instanceof KwaiBindView || currentFrame instanceof BlackTagPhoneBindView) {
                                                    // Login and bind views stay open and get the result
                                                    // directly through onActivityResult with request
                                                    // code 1000 and RESULT_OK.
                                                    currentFrame.onActivityResult(1000, Activity.RESULT_OK, intent);
                                                } else { //其他页面设置结果后关闭
                                                    // Any other frame has the request code and result
                                                    // set and is then finished, so the result travels
                                                    // back through its closing.
                                                    currentFrame.setRequest(1000);
                                                    currentFrame.setResult(Activity.RESULT_OK, intent);
                                                    currentFrame.finish();
                                                }
                                            }

                                        } catch (Exception e) {
                                            // A JSON or frame error is only logged; the success
                                            // event below is still reported.
                                            Flog.e(TAG, android.util.Log.getStackTraceString(e));
                                        }
                                    }

                                    // mobile_login_type "1" marks this black-tag flow; the Kwai
                                    // flow reports "0".
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    if (type != null) {
                                        map.put("operator", "" + type.getValue());
                                    }
                                    map.put("result", "1");
                                    map.put("mobile_login_type", "1");
                                    Statics.logLoginShowOrClick("allin_sdk_mobile_quick_login_final_result", map);
                                } else {
                                    // The server's own result code and message are shown and
                                    // reported unchanged.
                                    showErrorTip(result.getResult(), result.getErrorMsg());

                                    HashMap<String, String> map = new HashMap<String, String>();
                                    if (type != null) {
                                        map.put("operator", "" + type.getValue());
                                    }
                                    map.put("result", "" + result.getResult());
                                    map.put("errorMsg", result.getErrorMsg());
                                    map.put("mobile_login_type", "1");
                                    Statics.logLoginShowOrClick("allin_sdk_mobile_quick_login_final_result", map);
                                }

                            }

                            @Override
                            public void onFailure(Exception e) {
                                // A transport failure is shown as CODE_HTTP_NETWORK_TIMEOUT and
                                // reported as result -10002.
                                dismissLoadingView();
                                showErrorTip(CommonConstant.CODE_HTTP_NETWORK_TIMEOUT, "");

                                HashMap<String, String> map = new HashMap<String, String>();
                                if (type != null) {
                                    map.put("operator", "" + type.getValue());
                                }
                                map.put("result", "-10002");
                                map.put("errorMsg", "http request time out");
                                map.put("mobile_login_type", "1");
                                Statics.logLoginShowOrClick("allin_sdk_mobile_quick_login_final_result", map);
                            }
                        });
            }

            @Override
            public void onError(PWFreeType type, int code, String message) {
                // BLACK_TAG makes getTokenFailed report mobile_login_type "1".
                getTokenFailed(type, code, message, KwaiLoginType.BLACK_TAG);
            }
        });
    }


    /**
     * Same precondition as gotoBlackTagLogin: support() must be true.
     */
    public void gotoKwaiLogin(final int requestCode, final String scope, final PhoneLoginListener listener) {
        super.gotoLogin(requestCode, listener);
        showLoadingView();

        mPWFreeOperator.getToken(new GetTokenListener() {
            //不能再主线程做http请求
            @Override
            public void onSuccess(final PWFreeType type, final PWAuthInfo pwAuthInfo) {
                // GameTokenManager.phoneQuickLogin does its HTTP work synchronously, so it runs on
                // a background thread.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        String phoneToken = GameTokenManager.phoneQuickLogin(mActivity,
                                pwAuthInfo,
                                mPWFreeOperator.getParam().getPassportAPPID(),
                                type);
                        // A null or empty phone token is treated the same as a network timeout.
                        if (TextUtils.isEmpty(phoneToken)) {
                            dismissLoadingView();
                            showErrorTip(CommonConstant.CODE_HTTP_NETWORK_TIMEOUT, "");

                            HashMap<String, String> map = new HashMap<String, String>();
                            if (type != null) {
                                map.put("operator", "" + type.getValue());
                            }
                            map.put("result", "-10002");
                            map.put("errorMsg", "http request time out");
                            map.put("mobile_login_type", "0");
                            Statics.logLoginShowOrClick("allin_sdk_mobile_quick_login_final_result", map);
                        } else {
                            // A non-empty token opens the auth web view as PHONE_QUICK, passing
                            // the caller's request code and scope.
                            showAuthWebView(KwaiLoginType.PHONE_QUICK, requestCode, scope, phoneToken);

                            HashMap<String, String> map = new HashMap<String, String>();
                            if (type != null) {
                                map.put("operator", "" + type.getValue());
                            }
                            map.put("result", "1");
                            map.put("mobile_login_type", "0");
                            Statics.logLoginShowOrClick("allin_sdk_mobile_quick_login_final_result", map);
                        }
                    }
                });
            }

            @Override
            public void onError(PWFreeType type, int code, String message) {
                // PHONE is not BLACK_TAG, so getTokenFailed reports mobile_login_type "0".
                getTokenFailed(type, code, message, KwaiLoginType.PHONE);
            }
        });
    }

    /**
     * Shared failure path for both flows. The operator's code and message are shown and reported
     * unchanged. loginType only sets mobile_login_type: BLACK_TAG gives "1", anything else "0".
     */
    private void getTokenFailed(PWFreeType type, final int code, final String message, KwaiLoginType loginType) {
        dismissLoadingView();
        showErrorTip(code, message);

        HashMap<String, String> map = new HashMap<String, String>();
        if (type != null) {
            map.put("operator", "" + type.getValue());
        }
        // The operator code is reported as text, so code -10010 becomes "-10010".
        map.put("result", "" + code);
        map.put("errorMsg", message);
        map.put("mobile_login_type", loginType == KwaiLoginType.BLACK_TAG ? "1" : "0");
        Statics.logLoginShowOrClick("allin_sdk_mobile_quick_login_final_result", map);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Adds nothing to the base handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void release() {
        // The operator is released only if one was created, and before the base class releases its
        // own state.
        if (support()) {
            mPWFreeOperator.release();
        }
        super.release();
    }
}
