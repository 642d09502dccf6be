/*
 * Adapts the `UniAuthHelper` one-click login library to the `BasePWFree` interface for the `CUCC`
 * type. `init` stores the activity and params and initialises the shared helper with the app id
 * and key. `getPhoneInfo` asks the helper for an access code and parses the JSON reply into a
 * phone number. `getToken` runs `mobileAuth` and wraps the returned `accessCode` in a
 * `PWAuthInfo`. Both requests first reject a released instance (-10011) and missing or invalid
 * params (-10010), and report JSON parsing failures as -10014. `release` sets the released flag
 * and drops the activity and helper, so later calls take the released branch.
 */
package com.kwai.opensdk.phonelogin.pwfree;

import android.app.Activity;
import android.text.TextUtils;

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
import com.unicom.xiaowo.login.ResultListener;
import com.unicom.xiaowo.login.UniAuthHelper;

import org.json.JSONObject;

public class CUCCPWFree implements BasePWFree {
    /**
     * Passed as the timeout argument to both `getAccessCode` and `mobileAuth`; the library defines
     * how it is interpreted.
     */
    private final static int  TIME_OUT = 10000;
    private static final String TAG = "CUCCPWFree";
    Activity mActivity;
    PWFreeParam mPWFreeParam;
    UniAuthHelper mAuthHelper;

    /**
     * Set only by `release`. It is checked on entry to both requests and again inside the
     * `getPhoneInfo` callback, so a result arriving after release is dropped.
     */
    boolean mHasRelease;

    @Override
    public void init(Activity activity, PWFreeParam param) {
        this.mActivity = activity;
        this.mPWFreeParam = param;
        // The helper is a library singleton. When `param` is null it is left uninitialised, but
        // both requests then stop at the param check before using it.
        mAuthHelper = UniAuthHelper.getInstance();
        if (this.mPWFreeParam != null) {
            mAuthHelper.init(this.mActivity, this.mPWFreeParam.getAppId(), this.mPWFreeParam.getAppKey());
        }
    }

    @Override
    public PWFreeType getType() {
        return PWFreeType.CUCC;
    }

    @Override
    public void getPhoneInfo(final GetPhoneListener listener) {
        // The wrapper posts every callback to the UI thread and ignores them when `listener` is
        // null, so this path never calls a null listener.
        final GetPhoneListener listenerWrapper = new GetPhoneListenerWrapper(listener);

        if(mHasRelease)
        {
            if(mActivity != null)
            {
                listenerWrapper.onError(getType(), 0,
                        -10011,
                        ResourceManager.getString(mActivity, "kwai_opensdk_pwfree_has_release"));
            }
            return;
        }
        // Error step 0 marks failures detected here, before or outside the library. Step 1 is used
        // only when the library itself returns a non-zero `resultCode`.
        if (mActivity == null || mPWFreeParam == null || mPWFreeParam.isInvalid()) {
            listenerWrapper.onError(getType(), 0, -10010,
                    ResourceManager.getString(mActivity, "kwai_opensdk_pwfree_param_invalid"));
            // Builds one log line naming whichever of activity, app id and app key is missing.
            Log.e(TAG, " getPhoneInfo error "+
                    (mActivity == null ? "activity is null" : "") + " " +
                    (mPWFreeParam == null || TextUtils.isEmpty(mPWFreeParam.getAppId()) ? " "
                            + " appid is null "  : "") + ""
                    + ((mPWFreeParam == null || TextUtils.isEmpty(mPWFreeParam.getAppKey())) ? " appkey is null "
                    : ""));
            return;
        }

        ResultListener resultListener = new ResultListener() {
            @Override
            public void onResult(String s) {
                Flog.d(TAG, "getAccessCode:" + s);
                if(mHasRelease)return;
                try {
                    String msg="";
                    JSONObject result = new JSONObject(s);
                    msg = result.optString("resultMsg");
                    int resultCode = result.optInt("resultCode");
                    // `resultData` arrives as a nested JSON string. It is parsed only when
                    // non-empty, so a reply like `{"resultCode":0}` yields `onSuccess` with an
                    // empty phone number rather than an exception.
                    JSONObject resultData = !TextUtils.isEmpty(result.optString("resultData"))?new JSONObject(result.optString("resultData")):null;
                    String phoneNumber = resultData!=null?resultData.optString("mobile"):"";
                    // `optInt` returns 0 when `resultCode` is absent, so a reply without a code is
                    // treated as success.
                    if (resultCode != 0) {
                        if(listenerWrapper!=null){
                            listenerWrapper.onError(getType(), 1, resultCode, msg);
                        }
                    } else {
                        if(listenerWrapper!=null){
                            listenerWrapper.onSuccess(getType(),phoneNumber);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, " s:"+e.getMessage());
                    if(listenerWrapper!=null){
                        listenerWrapper.onError(getType(), 0,
                                -10014,
                                "" + e.getMessage());
                    }
                }
            }
        };
       // The call is asynchronous; the outcome is delivered only through `resultListener`.
       mAuthHelper.getAccessCode(TIME_OUT,resultListener);
    }

    @Override
    public void getToken(final GetTokenListener listener) {
        // Unlike `getPhoneInfo`, the listener is not wrapped here, so its callbacks run on
        // whatever thread the library uses, and each call is guarded by a null check.
        if(mHasRelease)
        {
            if(listener != null && mActivity != null)
            {
                listener.onError(getType(),
                        -10011,
                        ResourceManager.getString(mActivity, "kwai_opensdk_pwfree_has_release"));
            }
            return;
        }
        if (mActivity == null || mPWFreeParam == null || mPWFreeParam.isInvalid()) {
            if(listener!=null){
                listener.onError(getType(), -10010,
                        ResourceManager.getString(mActivity, "kwai_opensdk_pwfree_param_invalid"));
            }
            Log.v(TAG, " getPhoneInfo error "
                    + (mActivity == null ? "activity is null" : "") + " "
                    + ((mPWFreeParam == null || TextUtils.isEmpty(mPWFreeParam.getAppId())) ?   " "
                    + " appid is null " : "") + ""
                    + ((mPWFreeParam == null || TextUtils.isEmpty(mPWFreeParam.getAppKey()))
                    ? " appkey is null " : ""));
            return;
        }
      mAuthHelper.mobileAuth(TIME_OUT, new ResultListener() {
            @Override
            public void onResult(String str) {
                try {
                    Flog.d(TAG, "mobileAuth:" + str);
                    JSONObject result = new JSONObject(str);
                    int resultCode = result.optInt("resultCode");
                    // Here `resultData` is parsed unconditionally. A reply with missing or empty
                    // `resultData` throws and is reported as -10014, even when `resultCode` is
                    // non-zero. No released check is done inside this callback.
                    JSONObject resultData = new JSONObject(result.optString("resultData"));
                    String accessCode = resultData.optString("accessCode");
                    if (resultCode != 0) {
                        if(listener!=null){
                            // Failures carry the library's `resultCode` but an empty message.
                            listener.onError(getType(),resultCode, "");
                        }
                    } else {
                        if(listener!=null){
                            listener.onSuccess(getType(),new PWAuthInfo(accessCode));
                        }
                    }
                } catch (Exception e) {
                    if(listener!=null){
                        listener.onError(getType(), -10014, e.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public PWFreeParam getParam() {
        return mPWFreeParam;
    }

    @Override
    public void release() {
        // Nulling the helper is harmless for later calls only because both requests return on this
        // flag before touching `mAuthHelper`.
        mHasRelease = true;
        mActivity = null;
        mAuthHelper = null;
    }

}
