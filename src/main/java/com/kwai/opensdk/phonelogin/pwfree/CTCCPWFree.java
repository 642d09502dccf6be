/*
 * Wraps the CtAuth SDK's one-tap login for the CTCC operator type behind BasePWFree. init keeps
 * the activity and parameters and initialises CtAuth only when the parameters are valid.
 * getPhoneInfo and getToken both call requestPreLogin and parse the same JSON reply, caching a
 * PWAuthInfo built from gwAuth and accessCode. getToken reuses that cache while it has not
 * expired, so calling getPhoneInfo first can spare getToken a second pre-login. release sets a
 * flag that makes later calls return early and pending callbacks return silently, and clears the
 * activity and cache.
 */
package com.kwai.opensdk.phonelogin.pwfree;

import android.app.Activity;
import android.text.TextUtils;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.ResultListener;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.model.PWFreeParam;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.phonelogin.pwfree.base.BasePWFree;
import com.kwai.opensdk.phonelogin.pwfree.base.GetPhoneListener;
import com.kwai.opensdk.phonelogin.pwfree.base.GetPhoneListenerWrapper;
import com.kwai.opensdk.phonelogin.pwfree.base.GetTokenListener;
import com.kwai.opensdk.phonelogin.pwfree.base.PWAuthInfo;

import org.json.JSONObject;

public class CTCCPWFree implements BasePWFree {

    private static final String TAG = "CTCCPWFree";

    private Activity mActivity;
    private PWFreeParam mPWFreeParam;
    /**
     * Once set by release it is never reset here, so the instance cannot be reused after release.
     */
    private boolean mHasRelease;
    /**
     * Cache shared by both fetch methods; written in either pre-login callback and cleared by
     * release.
     */
    private PWAuthInfo pwAuthInfo = null;

    @Override
    public void init(Activity activity, PWFreeParam param) {
        mActivity = activity;
        mPWFreeParam = param;

        // Invalid parameters are still stored, so later calls fail with -10010 instead of calling
        // an uninitialised CtAuth.
        if (mPWFreeParam == null || mPWFreeParam.isInvalid()) {
            return;
        }

        //电信
        CtAuth.getInstance().init(mActivity, mPWFreeParam.getAppId(), mPWFreeParam.getAppKey(), null);
    }

    @Override
    public PWFreeType getType() {
        return PWFreeType.CTCC;
    }

    @Override
    public PWFreeParam getParam() {
        return mPWFreeParam;
    }

    @Override
    public void getPhoneInfo(final GetPhoneListener listener) {
        final GetPhoneListenerWrapper listenerWrapper = new GetPhoneListenerWrapper(listener);

        if (mHasRelease) {
            if (listener != null && mActivity != null) {
                listenerWrapper.onError(getType(), 0,
                        -10011, ResourceManager.getString(mActivity, "kwai_opensdk_pwfree_has_release"));
            }
            return;
        }

        if (mActivity == null || mPWFreeParam == null || mPWFreeParam.isInvalid()) {
            if (listener != null) {
                listenerWrapper.onError(getType(), 0,
                        -10010, ResourceManager.getString(mActivity, "kwai_opensdk_pwfree_param_invalid"));
            }
            // The log names each missing piece; a null param logs both "appid is null" and "appkey
            // is null".
            Log.e(TAG,
                    " getPhoneInfo error "
                            + (mActivity == null ? "activity is null" : "")
                            + " "
                            + ((mPWFreeParam != null && !TextUtils.isEmpty(mPWFreeParam.getAppId())) ? "" : "  appid is null ")
                            + ""
                            + ((mPWFreeParam != null && !TextUtils.isEmpty(mPWFreeParam.getAppKey())) ? "" : " appkey is null ")
            );
            return;
        }

        // Mobile data switched off is reported as -10017 before any network request is made.
        if (!CtAuth.getInstance().isMobileDataEnabled()) { //移动流量未开启
            if (listener != null) {
                listenerWrapper.onError(getType(), 1, -10017, "移动流量未开启");
                return;
            }
        }

        // With no listener there is nothing to notify, so the pre-login request is skipped.
        if (listener == null) {
            Flog.e(TAG, "getPhoneInfo()=>listener is null");
            return;
        }

        //获取accessCode，用于获取手机号以及获取token
        CtAuth.getInstance().requestPreLogin(null, new ResultListener() {
            @Override
            public void onResult(String jsonString) {

                // Replies arriving after release are dropped, with no listener call and no cache
                // write.
                if (mHasRelease) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // "result" defaults to -1, so a reply without it is an error; success needs
                    // result 0 and a "data" object.
                    int errorCode = jsonObject.optInt("result", -1);
                    String errorMsg = jsonObject.optString("msg", "");
                    JSONObject jsonData = jsonObject.optJSONObject("data");

                    if (errorCode == 0 && jsonData != null) {
                        String accessCode = jsonData.optString("accessCode", "");
                        String operatorType = jsonData.optString("operatorType", "");
                        String phone = jsonData.optString("number", "");
                        String gwAuth = jsonData.optString("gwAuth", "");
                        // The expiry defaults to 60 * 60 when the reply omits it.
                        int expiredTime = jsonData.optInt("expiredTime", 60 * 60);

                        // The cache is refreshed here too, which lets a later getToken skip its
                        // own request.
                        pwAuthInfo = new PWAuthInfo(gwAuth, accessCode);
                        pwAuthInfo.setExpiredTime(expiredTime);

                        if (listener != null) {
                            // Only the phone number reaches the listener; the auth data stays in
                            // the cache.
                            listenerWrapper.onSuccess(getType(), phone);
                        }
                    } else {
                        if (listener != null) {
                            // The operator's result code and msg are passed through unchanged.
                            listenerWrapper.onError(getType(), 1, errorCode, errorMsg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        // A parse or callback exception is reported as -10014 with the exception
                        // message.
                        listenerWrapper.onError(getType(), 0, -10014, "" + e.getMessage());
                    }
                }
            }
        });

    }

    @Override
    public void getToken(final GetTokenListener listener) {
        // Same release and parameter checks as getPhoneInfo, but with no mobile-data check before
        // requesting.
        if (mHasRelease) {
            if (listener != null && mActivity != null) {
                listener.onError(getType(), -10011,
                        ResourceManager.getString(mActivity, "kwai_opensdk_pwfree_has_release"));
            }
            return;
        }

        if (mActivity == null || mPWFreeParam == null || mPWFreeParam.isInvalid()) {
            if (listener != null) {
                listener.onError(getType(), -10010
                        , ResourceManager.getString(mActivity, "kwai_opensdk_pwfree_param_invalid"));
            }
            Log.v(TAG,
                    " getPhoneInfo error "
                            + (mActivity == null ? "activity is null" : "")
                            + " "
                            + ((mPWFreeParam != null && !TextUtils.isEmpty(mPWFreeParam.getAppId())) ? "" : "  appid is null ")
                            + ""
                            + ((mPWFreeParam != null && !TextUtils.isEmpty(mPWFreeParam.getAppKey())) ? "" : " appkey is null ")
            );
            return;
        }

        // A cached, unexpired PWAuthInfo is returned synchronously with no network call.
        if (pwAuthInfo != null && !pwAuthInfo.isDataExpired() && listener != null) { //缓存过的数据没有过期
            listener.onSuccess(getType(), pwAuthInfo);
            return;
        }

        //获取accessCode，用于获取手机号以及获取token
        CtAuth.getInstance().requestPreLogin(null, new ResultListener() {
            @Override
            public void onResult(String jsonString) {
                if (mHasRelease) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int errorCode = jsonObject.optInt("result", -1);
                    String errorMsg = jsonObject.optString("msg", "");
                    JSONObject jsonData = jsonObject.optJSONObject("data");

                    if (errorCode == 0 && jsonData != null) {

                        String accessCode = jsonData.optString("accessCode", "");
                        String operatorType = jsonData.optString("operatorType", "");
                        String phone = jsonData.optString("number", "");
                        String gwAuth = jsonData.optString("gwAuth", "");
                        int expiredTime = jsonData.optInt("expiredTime", 60 * 60);

                        // The new info replaces the cache, so the next getToken within its expiry
                        // reuses it.
                        pwAuthInfo = new PWAuthInfo(gwAuth, accessCode);
                        pwAuthInfo.setExpiredTime(expiredTime);

                        listener.onSuccess(getType(), pwAuthInfo);
                    } else {
                        // A non-zero result or missing data is passed through as the operator's
                        // code and message.
                        listener.onError(getType(), errorCode, errorMsg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        // Exceptions are reported with code 0 and the exception message.
                        listener.onError(getType(), 0, e.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void release() {
        // The parameters are kept; only the flag, activity and cached auth info change.
        mHasRelease = true;
        mActivity = null;
        pwAuthInfo = null;
    }
}
