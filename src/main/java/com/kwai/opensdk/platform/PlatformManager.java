/*
 * Loads the optional QQ, WeChat and TapTap login providers by reflection, reads their app IDs from
 * the manifest meta-data, and routes each login request to the provider that matches its type.
 * init must run before isSupport or execute, because every provider field stays null until init
 * fills it, and init clears QQ or WeChat again when its app ID is empty. execute wraps the
 * caller's callback in ProxyLoginResponse. The wrapper passes each outcome on to that callback,
 * sends cancel and fail results to the global login handler, and records an auth-result statistic.
 * The app IDs are static, so getAppID can read them without the instance.
 */
package com.kwai.opensdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.ResultCode;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.login.KwaiLoginType;

import java.util.HashMap;
import java.util.Map;

public class PlatformManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the provider fields.
     */
    private static PlatformManager manager = new PlatformManager();

    public static PlatformManager getInstance() {
        return manager;
    }

    /**
     * Each provider stays null if its class could not be loaded. QQ and WeChat are also set back
     * to null when their app ID is empty.
     */
    private ILoginRequest qq;
    private ILoginRequest wx;
    private ILoginRequest taptap;

    /**
     * Filled by init. The QQ ID is read only while it is still empty, so a later init keeps the
     * first value. The WeChat ID is read again on every init, with the old value as the fallback.
     */
    private static String mQQAppId;
    private static String mWxAppId;

    /**
     * Returns null for any type other than QQ or WeChat, and also before init has stored the IDs.
     */
    public static String getAppID(KwaiLoginType type) {
        if (type == KwaiLoginType.QQ) {
            return mQQAppId;
        }
        if (type == KwaiLoginType.WEIXIN) {
            return mWxAppId;
        }
        return null;
    }

    /**
     * Asks the loaded provider whether its app is installed. It answers false for an unknown type,
     * or when init left that provider null.
     */
    public boolean isSupport(KwaiLoginType type, Context activity) {
        if (type == KwaiLoginType.QQ) {
            if (qq != null) {
                return qq.appInstalled(activity);
            }
            return false;
        } else if (type == KwaiLoginType.WEIXIN) {
            if (wx != null) {
                return wx.appInstalled(activity);
            }
            return false;
        } else if (type == KwaiLoginType.TapTap) {
            if (taptap != null) {
                return taptap.appInstalled(activity);
            }
            return false;
        }
        return false;
    }

    /**
     * Expects init to have loaded the provider for the request's type. It returns the provider's
     * own result, or false for any other login type.
     */
    public boolean execute(ThirdLoginRequest request, ILoginResponse response) {
        if (request.getLoginType() == KwaiLoginType.QQ) {
            return qq.execute(request.getActivity(),
                    request.getScope(),
                    new ProxyLoginResponse(request.getLoginType(), response));
        } else if (request.getLoginType() == KwaiLoginType.WEIXIN) {
            return wx.execute(request.getActivity(),
                    request.getScope(),
                    new ProxyLoginResponse(request.getLoginType(), response));
        } else if (request.getLoginType() == KwaiLoginType.TapTap) {
            return taptap.execute(request.getActivity(),
                    request.getScope(),
                    new ProxyLoginResponse(request.getLoginType(), response));
        }
        return false;
    }

    /**
     * Stands between a provider and the caller's callback, so that SDK-wide reporting happens
     * whatever the caller does.
     */
    public static class ProxyLoginResponse implements ILoginResponse {

        private ILoginResponse response;
        private String channel;

        /**
         * Any login type other than the three handled here leaves channel null.
         */
        ProxyLoginResponse(KwaiLoginType loginType, ILoginResponse response) {
            this.response = response;
            if (KwaiLoginType.QQ == loginType) {
                channel = "qq";
            }
            if (KwaiLoginType.WEIXIN == loginType) {
                channel = "wechat";
            }
            if (KwaiLoginType.TapTap == loginType) {
                channel = "taptap";
            }
        }


        /**
         * Turns a channel string into the "loginType" entry for statistics. An unknown channel
         * adds no entry. It also knows facebook, google and twitter, although this file's
         * constructor only produces qq, wechat or taptap.
         */
        private void setLoginType(String channel, Map<String, String> maps) {
            if (channel.equals("qq")) {
                maps.put("loginType", KwaiLoginType.QQ.value());
            } else if (channel.equals("wechat")) {
                maps.put("loginType", KwaiLoginType.WEIXIN.value());
            } else if (channel.equals("facebook")) {
                maps.put("loginType", KwaiLoginType.FACEBOOK.value());
            } else if (channel.equals("google")) {
                maps.put("loginType", KwaiLoginType.GOOGLE.value());
            } else if (channel.equals("twitter")) {
                maps.put("loginType", KwaiLoginType.TWITTER.value());
            } else if (channel.equals("taptap")) {
                maps.put("loginType", KwaiLoginType.TapTap.value());
            }
        }

        @Override
        public void onCancel(String channel) {
            com.kwai.opensdk.allin.internal.log.Log.d("login-cancel", "");
            GameLoginResponse response = new GameLoginResponse();
            response.setErrorCode(ResultCode.LOGIN_FAIL_CANCEL_BY_USER);
            response.setErrorMsg("login cancel by user");
            response.setChannel(channel);
            if (KwaiAPIFactory.getLoginHandler() != null) {
                KwaiAPIFactory.getLoginHandler().onLoginResponse(response);
            } else {
                com.kwai.opensdk.allin.internal.log.Log.e("Login", "getLoginHandler == null ");
            }
            if (null != this.response) {
                this.response.onCancel(channel);
            }
            HashMap<String, String> maps = new HashMap<>();
            setLoginType(channel, maps);
            // "1002" marks a user cancel. Failures report their raw error code instead, and
            // success reports "1".
            maps.put("result", "1002");
            Statics.logLoginShowOrClick("allin_sdk_login_thirdauth_result", maps);

        }

        @Override
        public void onFailed(int errorCode, String errorMsg) {
            com.kwai.opensdk.allin.internal.log.Log.d("login-fail", errorCode + "-" + errorMsg);
            GameLoginResponse response = new GameLoginResponse();
            response.setChannel(channel);
            response.setErrorCode(errorCode);
            response.setErrorMsg(errorMsg);
            if (KwaiAPIFactory.getLoginHandler() != null) {
                KwaiAPIFactory.getLoginHandler().onLoginResponse(response);
            } else {
                com.kwai.opensdk.allin.internal.log.Log.e("Login", "getLoginHandler == null ");
            }
            if (null != this.response) {
                this.response.onFailed(errorCode, errorMsg);
            }
            HashMap<String, String> maps = new HashMap<>();
            setLoginType(channel, maps);
            maps.put("result", errorCode + "");
            Statics.logLoginShowOrClick("allin_sdk_login_thirdauth_result", maps);
        }

        @Override
        public void onSuccess(String channel, Bundle thirdUserInfo) {
            com.kwai.opensdk.allin.internal.log.Log.d("login-success", thirdUserInfo.toString());

            if (null != this.response) {
                this.response.onSuccess(channel, thirdUserInfo);
            }
            HashMap<String, String> maps = new HashMap<>();
            setLoginType(channel, maps);
            maps.put("result", "1");
            Statics.logLoginShowOrClick("allin_sdk_login_thirdauth_result", maps);
        }
    }

    /**
     * Loads each provider in turn, then applies the meta-data checks. A provider is only usable if
     * its class loaded and, for QQ and WeChat, a non-empty app ID was found.
     */
    public void init(Context context) {
        try {
            // Any failure here, such as the class not being present, is swallowed and leaves qq
            // null.
            qq = (ILoginRequest) Class.forName(CommonConstants.QQ_LOGIN).newInstance();
        } catch (Exception e) {

        }
        if (qq == null) {
            Flog.d("third_login", "qq is not fount");
        }
        try {
            wx = (ILoginRequest) Class.forName(CommonConstants.WX_LOGIN).newInstance();
        } catch (Exception e) {

        }
        if (wx == null) {
            Flog.d("third_login", "wx is not fount");
        }

        try {
            taptap = (ILoginRequest) Class.forName(CommonConstants.TAPTAP_LOGIN).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (taptap == null) {
            Flog.d("third_login", "taptap is not fount");
        }
        // Stays null if the package lookup fails, and then both ID checks are skipped, leaving the
        // providers as loaded.
        Bundle data = null;
        try {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            data = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (null != data) {
            if (TextUtils.isEmpty(mQQAppId)) {
                // Uses get plus string joining rather than getString, so a numeric meta-data value
                // such as 12345 still becomes "12345".
                mQQAppId = data.get("QQ_APP_ID") == null ? "" : data.get("QQ_APP_ID") + "";
                if (TextUtils.isEmpty(mQQAppId)) {
                    qq = null;
                    com.kwai.common.internal.log.Flog.d("third_login", "qq_app_id is null");
                }
            }
        } else {
            Flog.d("platform", "metadata qq is null");
        }

        if (null != data) {
            // If the key is absent, the previous value is kept, so an ID set on an earlier init
            // survives.
            mWxAppId = data.getString("WX_APP_ID", mWxAppId);
            if (TextUtils.isEmpty(mWxAppId)) {
                wx = null;
                com.kwai.common.internal.log.Flog.d("third_login", "wx_app_id is null");
            }
        } else {
            Flog.d("platform", "metadata wx is null");
        }
    }

    /**
     * Runs a ThirdBindRequest directly on the given activity. It does not depend on the providers
     * loaded by init.
     */
    public void thirdBindKwai(Activity activity, String state, IBindResponse response) {
        ThirdBindRequest request = new ThirdBindRequest(state, response);
        request.execute(activity);
    }
}
