/*
 * Keeps a singleton registry that maps each `KwaiLoginType` to an `ILoginRequest` created by
 * reflection from the class names in `CommonConstants`. `init` must run before `execute` or
 * `isSupport`; a type whose class cannot be loaded is logged and left out, so it reads as
 * unsupported. `execute` finds the request for the login type and wraps the caller's response in a
 * `ProxyLoginResponse`. The proxy forwards cancel and failure to the global login handler from
 * `KwaiAPIFactory` and then to the caller, while success goes only to the caller.
 */
package com.kwai.opensdk.platform;

import android.content.Context;
import android.os.Bundle;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.ResultCode;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.login.KwaiLoginType;

import java.util.HashMap;

/**
 * 第三方登录管理
 */
public class OverseaPlatformManager {

    private final static String TAG = "OverseaPlatformManager";
    /**
     * A plain, unsynchronised map with initial capacity 2; `init` fills it with up to four
     * entries.
     */
    private HashMap<KwaiLoginType, ILoginRequest> loginMap = new HashMap<>(2);

    /**
     * Declared `volatile` so the double-checked locking in `getInstance` publishes a fully
     * constructed instance.
     */
    private static volatile OverseaPlatformManager instance = null;

    private OverseaPlatformManager() {
    }

    private void addLoginType(KwaiLoginType kwaiLoginType, String clsName) {
        ILoginRequest request = null;
        try {
            // Needs a public no-argument constructor. A missing class, a failed construction or a
            // failed cast leaves `request` null and is only logged.
            request = (ILoginRequest) Class.forName(clsName).newInstance();
        } catch (Exception e) {
            Flog.e(TAG, e.getMessage());
        }
        if (request == null) {
            Flog.e(TAG, kwaiLoginType + " is not found");
            return;
        }
        // Calling `init` again replaces each entry with a fresh instance.
        loginMap.put(kwaiLoginType, request);
    }

    public static OverseaPlatformManager getInstance() {
        if (instance == null) {
            synchronized (OverseaPlatformManager.class) {
                if (instance == null) {
                    instance = new OverseaPlatformManager();
                }
            }
        }
        return instance;
    }

    public boolean execute(ThirdLoginRequest thirdLoginRequest, ILoginResponse response) {
        // An unregistered type returns false without calling `response`, so the caller must handle
        // that case itself.
        ILoginRequest loginRequest = loginMap.get(thirdLoginRequest.getLoginType());
        if (loginRequest != null) {
            return loginRequest.execute(thirdLoginRequest.getActivity(),
                    thirdLoginRequest.getScope(), new ProxyLoginResponse(thirdLoginRequest.getLoginType(), response));
        }
        return false;
    }

    /**
     * `context` is not used here.
     */
    public void init(Context context) {
        addLoginType(KwaiLoginType.FACEBOOK, CommonConstants.FACEBOOK_LOGIN);
        addLoginType(KwaiLoginType.GOOGLE, CommonConstants.GOOGLE_LOGIN);
        addLoginType(KwaiLoginType.TWITTER, CommonConstants.TWITTER_LOGIN);
        addLoginType(KwaiLoginType.TEST, CommonConstants.TEST_LOGIN);
    }

    public boolean isSupport(KwaiLoginType kwaiLoginType) {
        return loginMap.get(kwaiLoginType) != null;
    }

    /**
     * Also requires the platform app to be installed, as reported by the request itself.
     */
    public boolean isSupport(KwaiLoginType kwaiLoginType, Context context) {
        ILoginRequest request = loginMap.get(kwaiLoginType);
        return request != null && request.appInstalled(context);
    }

    public static class ProxyLoginResponse implements ILoginResponse {

        private final ILoginResponse response;
        /**
         * Set only for `FACEBOOK`; for other types it stays null, and `onFailed` reports a null
         * channel.
         */
        private String channel;

        ProxyLoginResponse(KwaiLoginType loginType, ILoginResponse response) {
            this.response = response;
            if (loginType == KwaiLoginType.FACEBOOK) {
                channel = CommonConstants.CHANNEL_FACEBOOK;
            }
        }

        @Override
        public void onCancel(String channel) {
            // Uses the `channel` parameter, which shadows the field, so the channel reported on
            // cancel comes from the caller.
            Log.d(TAG, channel + " login cancel");

            GameLoginResponse resp = new GameLoginResponse();
            resp.setErrorCode(ResultCode.LOGIN_FAIL_CANCEL_BY_USER);
            resp.setErrorMsg("login cancel by user");
            resp.setChannel(channel);
            // The global handler is notified before the caller's `response`, and a missing handler
            // is only logged.
            if (KwaiAPIFactory.getLoginHandler() != null) {
                KwaiAPIFactory.getLoginHandler().onLoginResponse(resp);
            } else {
                Log.e("Login", "getLoginHandler == null ");
            }

            if (response != null) {
                response.onCancel(channel);
            }
        }

        @Override
        public void onFailed(int errorCode, String message) {
            Log.e(TAG, channel + " login fail:" + errorCode + "-" + message);
            GameLoginResponse resp = new GameLoginResponse();
            resp.setChannel(this.channel);
            resp.setErrorCode(errorCode);
            resp.setErrorMsg(message);
            if (KwaiAPIFactory.getLoginHandler() != null) {
                KwaiAPIFactory.getLoginHandler().onLoginResponse(resp);
            } else {
                Log.e("Login", "getLoginHandler == null ");
            }

            if (response != null) {
                response.onFailed(errorCode, message);
            }
        }

        @Override
        public void onSuccess(String channel, Bundle bundle) {
            // Success is forwarded only to the caller's `response`, not to the global login
            // handler.
            Log.d(TAG, channel + " login success:" + bundle.toString());
            if (response != null) {
                response.onSuccess(channel, bundle);
            }
        }
    }
}
