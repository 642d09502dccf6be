/*
 * Declares the public entry contract of the SDK: login in several overloads, binding, token
 * refresh, logoff, payment, sharing through CoreRequest, the floating window, anti-addiction and
 * real-name certification. Most operations return void, and their outcomes are meant to reach the
 * game through listeners added with the register/unregister pairs. handleResponse takes the Intent
 * returned to an Activity and reports with a boolean whether it handled the authorisation or login
 * result. Only the signatures are fixed here, and implementations decide threading and call order.
 */
package com.kwai.opensdk.allin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.live.ILiveListener;
import com.kwai.common.live.IWatchLiveListener;
import com.kwai.common.login.ILoginListener;
import com.kwai.common.pay.model.PayParams;
import com.kwai.opensdk.allin.client.certificaiton.CertificationCallback;
import com.kwai.opensdk.allin.client.certificaiton.GameAntiAddictListener;
import com.kwai.opensdk.allin.client.floatview.FloatViewInitLocation;
import com.kwai.opensdk.allin.internal.CoreRequest;
import com.kwai.opensdk.allin.internal.bind.IBindListener;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.allin.pay.IPayListener;
import com.kwai.opensdk.login.IKwaiOauthErrorListener;

/**
 * SDK 对外接口类
 * 提供平台登录、分享、支付等三方功能能力对接
 *
 */
public interface IKwaiAPI {

    /**
     * 是否自定义切换登录UI
     *
     * @param disable
     */
    void enableCustomUI(boolean disable);

    /**
     * 分享能力,分享相关接口{@link CoreRequest}
     *
     * @param activity
     * @param request         //分享内容，参见{@link CoreRequest}
     */
    boolean sendRequest(Activity activity, CoreRequest request);

    /**
     * 授权登录
     *
     * @param activity
     */
    void login(Activity activity);

    /**
     * 授权登录
     *
     * @param activity
     * @param errorListener 授权错误回调
     */
    void login(Activity activity, String scope, IKwaiOauthErrorListener errorListener);

    /**
     * 授权登录 第三方登录
     *
     * @param platform：调用的第三方code
     */
    void thirdLogin(String platform, Bundle bundle);

    /**
     * Takes no arguments and returns nothing, so a caller gets no direct result from the account
     * logoff request.
     */
    void logoffAccount();

    /**
     * Also void and argument-free, so the adult status it queries cannot be read from the call
     * itself.
     */
    void queryAdult();

    /**
     * 绑定账号
     *
     * @param activity
     */
    void bind(Activity activity);

    /**
     * This bind overload names the third-party platform by a string code instead of by
     * KwaiLoginType.
     */
    void bind(Activity activity, String thirdPlatform);

    /**
     * This is the typed bind overload, taking the same KwaiLoginType enum used by login and
     * switchLogin.
     */
    void bind(Activity activity, KwaiLoginType type);

    /**
     * 切换登陆
     *
     * @param activity
     */
    void switchLogin(Activity activity);

    /**
     * refreshToken
     *
     * @param activity
     */
    void refreshToken(Activity activity);

    /**
     * This is the login overload keyed by KwaiLoginType, beside the Activity-only and
     * scope-with-error-listener versions.
     */
    void login(Activity activity, KwaiLoginType type);


    /**
     * 登陆注销
     */
    void logoff();

    /**
     * This switchLogin overload takes a KwaiLoginType, parallel to the typed login and bind
     * overloads.
     */
    void switchLogin(Activity activity, KwaiLoginType type);

    /**
     * Takes the same Activity-plus-type pair as the typed login. It returns nothing, so new
     * authorisation results have no direct return path.
     */
    void requestNewAuthorize(Activity activity, KwaiLoginType type);


    /**
     * Returns void, so the interface leaves IPayListener, registered through registerPayListener,
     * as its documented way to get pay results.
     */
    void pay(Activity activity, PayParams payParams);


    /**
     * 是否已安装app
     *
     * @return
     */
    boolean isKwaiAppInstalled();


    /**
     * 初始化
     *
     * @param context
     */
    void init(final Context context);


    /**
     * 获取当前sdk 版本。
     *
     * @return sdk版本
     */
    String getSdkVersion();


    /**
     * 注册支付结果回调
     *
     * @param listener
     */
    void registerPayListener(IPayListener listener);

    /**
     * 反注册支付结果回调
     *
     * @param listener
     */
    void unRegisterPayListener(IPayListener listener);

    /**
     * 注册登录结果回调
     *
     * @param listener
     */
    void registerLoginListener(ILoginListener listener);

    /**
     * 反注册登录结果回调
     *
     * @param listener
     */
    void unRegisterLoginListener(ILoginListener listener);

    /**
     * 注册直播结果回调
     *
     * @param listener
     */
    void registerLiveListener(ILiveListener listener);

    /**
     * 反注册直播结果回调
     *
     * @param listener
     */
    void unRegisterLiveListener(ILiveListener listener);

    /**
     * 注册
     *
     * @param listener
     */
    void registerWatchLiveListener(IWatchLiveListener listener);

    /**
     * 反注册
     *
     * @param listener
     */
    void unRegisterWatchLiveListener(IWatchLiveListener listener);

    /**
     * 注册绑定回调
     *
     * @param listener
     */
    void registerBindListener(IBindListener listener);

    /**
     * 反注册绑定回调
     *
     * @param listener
     */
    void unReigsterBindListener(IBindListener listener);

    //处理授权和登录回调
    boolean handleResponse(Intent intent, Activity activity);

    /**
     * Of the listener types here, this one is registered without a matching unregister method in
     * the interface.
     */
    void registerGameAntiAddictListener(GameAntiAddictListener antiAddictListener);

    /**
     * Argument-free and void, like queryAdult, so any status it syncs has to be observed through
     * the anti-addiction listener.
     */
    void syncAntiAddictStatus();

    /**
     * Takes a boolean switch. The companion setAntiAddictResponseIfTakeOver is the member that
     * accepts an AddictionInfo result.
     */
    void takeOverAntiAddictRequest(boolean take);

    /**
     * Accepts the AddictionInfo result as a parameter. Its name ties it to the mode set by
     * takeOverAntiAddictRequest.
     */
    void setAntiAddictResponseIfTakeOver(AddictionInfo result);

    /**
    * 初始化可拖动窗
     * @param floatViewInitLocation
    * */
    void setFloatViewInitLocation(FloatViewInitLocation floatViewInitLocation);

    /**
     * 隐藏悬浮窗
    * */
    boolean hideFloatView(Activity activity);

    /**
     * 显示悬浮窗
     * */
    boolean showFloatView(Activity activity);

    /**
     * 设置红点显示
     * */
    void setFloatViewRedIconStatus(boolean isShowRedIcon);

    /**
     * 是否支持拉起app
    * */
    boolean isKwaiAppSupportAPI();

    /**
     * 是否支持该登录方式
     * @param type
     * @return
     */
    boolean isSupportAPI(KwaiLoginType type);

    /**
     * Unlike most operations here, the certification result comes back through the callback passed
     * in the call rather than a registered listener.
     */
    void startUserCertification(Activity activity, CertificationCallback callback);

    /**
     * Returns an int level, where isKwaiAppSupportAPI only gives a yes-or-no answer.
     */
    int getKwaiAppSupportAPILevel();

    /**
     * Needs an Activity, like the float view calls, and returns nothing.
     */
    void showUserCenter(Activity activity);
}
