/*
 * Drives the phone-login authorization UI on top of an Activity. init supplies the Activity,
 * gotoLogin stores the request code and listener, and showAuthWebView parses a server response to
 * open the H5 authorization view, open a multi-user picker, or log an error. UI work is posted to
 * a main-looper Handler, while the token fetch that follows a user pick runs on AsyncTask's
 * executor and returns through runOnMainThread. The listener gets onShowThirdView when either view
 * is shown and onHideThirdView on a matching activity result or when the picker flow fails. After
 * release, the handler is null and every later post is silently dropped.
 */
package com.kwai.opensdk.phonelogin;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.login.KwaiH5LoginView;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.CommonConstant;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.common.Constant;
import com.kwai.allin.ad.view.LoadingView;
import com.kwai.opensdk.manager.GameTokenManager;
import com.kwai.opensdk.view.MultiUserSelectView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BasePhoneLoginManager {

    /**
     * Set by init and cleared by release. Views built after release receive a null Activity.
     */
    protected Activity mActivity;

    /**
     * Written and cleared only inside runnables posted to the main handler, so access to it stays
     * on one thread.
     */
    private LoadingView mLoadingView;
    /**
     * Compared in onActivityResult. It stays 0 until gotoLogin sets it.
     */
    protected int mRequestCode;
    /**
     * Set to null by release, which is what turns runOnMainThread into a no-op afterwards.
     */
    private Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    private PhoneLoginListener mLoginListener;

    protected boolean showLoadView = true;

    private static final String TAG = "BasePhoneLoginManager";

    public void init(Activity context) {
        mActivity = context;
    }

    public boolean isShowLoadView() {
        return showLoadView;
    }

    public void setShowLoadView(boolean showLoadView) {
        this.showLoadView = showLoadView;
    }

    /**
     * The loading view is captured before the queue is cleared. removeCallbacksAndMessages also
     * discards the dismiss runnable just posted, so a fresh post made after clearing removes the
     * captured view. Nulling the fields afterwards cannot affect that post, because it holds its
     * own reference.
     */
    public void release() {
        dismissLoadingView();
        final LoadingView loadingView = mLoadingView;
        mActivity = null;
        if (mMainThreadHandler != null) {
            mMainThreadHandler.removeCallbacksAndMessages(null);
            if (loadingView != null) {
                mMainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.removeSelf();
                    }
                });
            }
        }
        mMainThreadHandler = null;
        mLoadingView = null;
        mLoginListener = null;
    }

    /**
     * Only records the listener and request code that later callbacks use; nothing is started
     * here.
     */
    public void gotoLogin(int requestCode, PhoneLoginListener listener) {
        mLoginListener = listener;
        mRequestCode = requestCode;
    }

    /**
     * Results for any other request code are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == mRequestCode) {
            dismissLoadingView();
            if (mLoginListener != null) {
                mLoginListener.onHideThirdView();
            }
        }
    }

    /**
     * The runnable is always posted, never run inline, even when the caller is already on the main
     * thread.
     */
    protected void runOnMainThread(Runnable run) {
        if (mMainThreadHandler == null) {
            return;
        }
        mMainThreadHandler.post(run);
    }

    protected void showLoadingView() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // mActivity is read when the runnable runs, not when showLoadingView is called.
                mLoadingView = LoadingView.show(mActivity, false);
            }
        });
    }

    protected void dismissLoadingView() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingView != null) {
                    mLoadingView.removeSelf();
                    mLoadingView = null;
                }
            }
        });
    }


    /**
     * Only logs the code and message; nothing is shown to the user.
     */
    protected void showErrorTip(final int result, final String errorMsg) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, " showErrorTip " + result + "  " + errorMsg);
            }
        });
    }

    /**
     * 自己构建h5授权界面
     */
    public void showAuthWebView(final KwaiLoginType kwaiLoginType, final int requestCode, final String scope, String temResponse) {
        // The response is parsed later, on the main thread, inside the posted runnable.
        final String response = temResponse;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A result of 1 opens the H5 view and the multi-user code opens the picker.
                    // Anything else goes to the error path, including a missing "result", which
                    // optInt reads as 0.
                    if (jsonObject.optInt("result") == 1) {//正常url跳转
                        showH5AuthView(kwaiLoginType, requestCode, scope, jsonObject);
                    } else if (jsonObject.optInt("result") == CommonConstant.CODE_MULTI_USER_TOKEN) {
                        //多用户
                        dismissLoadingView();
                        showMultiUserSelectView(kwaiLoginType, requestCode, scope, jsonObject);
                    } else {//错误码返回
                        dismissLoadingView();
                        showErrorTip(jsonObject.optInt("result"), jsonObject.optString("error_msg"));
                    }
                } catch (Exception e) {
                    // Any exception, including a null or malformed response, dismisses the loading
                    // view and is logged with code 0.
                    e.printStackTrace();
                    dismissLoadingView();
                    showErrorTip(0, "" + e.getMessage());
                }
            }
        });
    }

    /**
     * 多用户选择界面
     */
    protected void showMultiUserSelectView(final KwaiLoginType kwaiLoginType, final int requestCode, final String scope, JSONObject result) {
        if (mLoginListener != null) {
            mLoginListener.onShowThirdView();
        }

        List<MultiUserSelectView.MultiUserInfo> mInfoList = new ArrayList<>();
        //多用户选择界面
        try {
            // optString returns an empty string for absent keys, so a missing countryCode, token
            // or phone is passed on as "".
            final String countryCode = result.optString("countryCode");
            final String multiUserToken = result.optString("multiUserToken");
            final String phone = result.optString("phone");

            // getJSONArray throws if "userInfos" is missing or is not an array. That lands in the
            // outer catch, which only logs.
            JSONArray userInfos = result.getJSONArray("userInfos");
            for (int i = 0; i < userInfos.length(); i++) {
                JSONObject item = userInfos.getJSONObject(i);
                if (item != null) {
                    mInfoList.add(new MultiUserSelectView.MultiUserInfo(item.optString("name"),
                            item.optString("headUrl"), item.optString("userId")));
                }
            }

            // A non-null selection fetches a token for that user id, while a null selection just
            // notifies onHideThirdView.
            MultiUserSelectView multiUserSelectView = new MultiUserSelectView(mActivity, new MultiUserSelectView.UserSelectListener() {
                @Override
                public void onSelected(final MultiUserSelectView.MultiUserInfo userInfo) {
                    if (userInfo != null) {
                        showLoadingView();

                        // getTokenByTargetId returns its result directly, so it runs on
                        // AsyncTask's shared executor, and every UI step afterwards is posted back
                        // to the main thread.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                String tokenResult = GameTokenManager.getTokenByTargetId(mActivity, countryCode, phone, multiUserToken, userInfo.userId);

                                // Dismissed before the result is checked, so the loading view goes
                                // away on both success and failure.
                                dismissLoadingView();
                                // A null or empty token result is reported as
                                // CODE_HTTP_NETWORK_TIMEOUT, and the listener is told to hide.
                                if (TextUtils.isEmpty(tokenResult)) {
                                    showErrorTip(CommonConstant.CODE_HTTP_NETWORK_TIMEOUT, "");
                                    runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mLoginListener != null) {
                                                mLoginListener.onHideThirdView();
                                            }
                                        }
                                    });
                                } else {
                                    try {
                                        // The token JSON is parsed on the worker thread, but the
                                        // H5 view is built on the main thread.
                                        final JSONObject tokenObject = new JSONObject(tokenResult);
                                        runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showH5AuthView(kwaiLoginType, requestCode, scope, tokenObject);
                                            }
                                        });
                                    } catch (Exception e) {
                                        Log.e(TAG, "" + e.getMessage());
                                        showErrorTip(0, "" + e.getMessage());
                                        runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mLoginListener != null) {
                                                    mLoginListener.onHideThirdView();
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        });


                    } else {
                        if (mLoginListener != null) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The listener is read again when the posted runnable runs, so
                                    // it is checked again at that point.
                                    if (mLoginListener != null) {
                                        mLoginListener.onHideThirdView();
                                    }
                                }
                            });
                        }
                    }
                }
            }, mInfoList);
            // Reuses the current FrameViewContainer or creates one on mActivity; the same pattern
            // is used in showH5AuthView.
            FrameViewContainer frameViewContainer = FrameViewContainer.getCurrent();
            if (frameViewContainer == null) {
                frameViewContainer = FrameViewContainer.newInstance(mActivity);
            }
            frameViewContainer.addFrame(multiUserSelectView);

        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            showErrorTip(0, "" + e.getMessage());
        }
    }

    /**
     * 弹出授权界面
     */
    protected void showH5AuthView(KwaiLoginType kwaiLoginType, int requestCode, String scope, JSONObject result) {
        if (mLoginListener != null) {
            mLoginListener.onShowThirdView();
        }
        // Dismissed here as well, because this method is also reached from the picker flow after a
        // fresh showLoadingView.
        dismissLoadingView();
        Bundle bundle = new Bundle();
        // The URL comes from the configured app id and the caller's scope. The server response
        // only feeds the cookie.
        bundle.putString("extra_url", Constant.getWebLoginUrl(CommonConfigManager.getAppId(), "code", "1234", scope, KwaiAPIFactory.getContext()));
        bundle.putInt("extra_request_code", requestCode);
        bundle.putString("extra_cookie", getCookie(result));
        bundle.putBoolean("extra_is_authorization_h5_page", true);
        String kwaiLoginTypeValue = "";
        // A null login type is sent as an empty string.
        if (kwaiLoginType != null) {
            kwaiLoginTypeValue = kwaiLoginType.value();
        }
        bundle.putString("extra_kwai_login_type", kwaiLoginTypeValue);
        KwaiH5LoginView kwaiH5LoginView = new KwaiH5LoginView(mActivity, bundle);
        kwaiH5LoginView.setRequest(requestCode);
        FrameViewContainer frameViewContainer = FrameViewContainer.getCurrent();
        if (frameViewContainer == null) {
            frameViewContainer = FrameViewContainer.newInstance(mActivity);
        }
        frameViewContainer.addFrame(kwaiH5LoginView);
    }


    /**
     * Builds "kuaishou.oauth_st=<st>;userId=<id>;did=<device id>". For example, st "abc" and
     * userId "42" give "kuaishou.oauth_st=abc;userId=42;did=" followed by the device id taken from
     * mActivity. Missing keys leave their values empty.
     */
    private String getCookie(JSONObject object) {
        String st = object.optString("kuaishou.oauth_st");
        String userId = object.optString("userId");
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("kuaishou.oauth_st=" + st);
        stringBuffer.append(";");
        stringBuffer.append("userId=" + userId);
        stringBuffer.append(";");
        stringBuffer.append("did=" + CommonConfigManager.getDeviceId(mActivity));
        return stringBuffer.toString();

    }
}
