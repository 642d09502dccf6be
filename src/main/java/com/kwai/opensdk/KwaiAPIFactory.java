/*
 * Static entry point of the Kwai channel. init stores the application context, debug and tourist
 * flags and the saved open service token, and sets up config, server time and platform managers.
 * After init, createKwaiAPI loads the KwaiAPIV2 implementation by reflection on first use and
 * caches it. The class also keeps login state, weakly held login, bind and live handlers, and
 * listener lists that callers register and other code reads through the getters. Login and logoff
 * calls update the in-memory state and the channel's saved preferences together.
 */
package com.kwai.opensdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.GlobalConfigListener;
import com.kwai.common.GlobalData;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.web.IWebViewClientProxy;
import com.kwai.common.live.ILiveListener;
import com.kwai.common.live.IWatchLiveListener;
import com.kwai.common.login.GameToken;
import com.kwai.common.login.ILoginListener;
import com.kwai.common.login.LoginResponse;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.utils.PreferenceUtil;
import com.kwai.opensdk.allin.IKwaiAPI;
import com.kwai.opensdk.allin.internal.LocalServerTimeManager;
import com.kwai.opensdk.allin.internal.bind.IBindHandler;
import com.kwai.opensdk.allin.internal.bind.IBindListener;
import com.kwai.opensdk.allin.internal.log.ILog;
import com.kwai.opensdk.allin.login.ILoginHandler;
import com.kwai.opensdk.allin.pay.IPayListener;
import com.kwai.opensdk.kwaigame.client.live.ILiveHandler;
import com.kwai.opensdk.manager.KwaiOauthManager;
import com.kwai.opensdk.platform.PlatformManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class KwaiAPIFactory {

    /**
     * Channel key passed to every PreferenceUtil read, write and clear in this class.
     */
    public static final String CHANNEL_NAME = "kwai";

    /**
     * Cached implementation from createKwaiAPI; it stays null when loading fails, so the next call
     * tries again. A later init does not replace or re-initialize it.
     */
    private static IKwaiAPI kwaiAPI;

    //初始化判断
    private static Context context;

    /**
     * Read from preferences in init, replaced by onOauthLogin and set to null by onLogoff.
     */
    private static String openServiceToken;

    public static String sWelcomeMessage = "";

    /**
     * True until init overwrites it with the isDebug argument.
     */
    private static boolean debugEnabled = true;
    //标识是否允许游客模式
    private static boolean touristAllowed;
    //是否登录成功
    private static boolean loggedIn;

    /**
     * Handlers are held weakly, so a handler the caller no longer references can be collected,
     * after which the getters return null.
     */
    private static WeakReference<ILoginHandler> loginHandlerRef;
    private static WeakReference<IBindHandler> bindHandlerRef;
    private static WeakReference<ILiveHandler> liveHandlerRef;

    /**
     * The login list is copy-on-write; the other three are ArrayLists changed through the
     * synchronized register and unregister methods. All four getters return the live list, not a
     * copy.
     */
    private static List<ILoginListener> loginListeners = new CopyOnWriteArrayList<>();
    private static List<IBindListener> bindListeners = new ArrayList<>(1);
    private static List<ILiveListener> liveListeners = new ArrayList<>(1);
    private static List<IWatchLiveListener> watchLiveListeners = new ArrayList<>(1);

    /**
     * No instances; all state and behaviour are static.
     */
    private KwaiAPIFactory() {
    }

    /**
     * context is assigned by init, or by onLogoff as a fallback, so null here means init has not
     * run; methods needing the context call this first and get an IllegalStateException otherwise.
     */
    private static void checkInitialized() {
        if (context == null) { //判断是否调用init
            throw new IllegalStateException("Kwai API must be initialized first when launching the app.");
        }
    }

    /**
     * Requires init. On the first successful call the instance is built and init is called on it
     * with the stored context; afterwards the cached instance is returned as is.
     */
    public static IKwaiAPI createKwaiAPI() {
        checkInitialized();
        if (kwaiAPI == null) {
            try {
                Object api = Class.forName("com.kwai.opensdk.KwaiAPIV2").newInstance();
                // An object that is not an IKwaiAPI is dropped without logging, leaving kwaiAPI
                // null.
                if (api instanceof IKwaiAPI) {
                    kwaiAPI = (IKwaiAPI) api;
                    kwaiAPI.init(context);
                }
            } catch (Exception e) {
                // Class lookup or instantiation failures are logged with their stack trace and
                // null is returned instead of throwing.
                Flog.e("KwaiAPIFactory", Log.getStackTraceString(e));
            }
        }
        return kwaiAPI;
    }

    /**
     * 获取当前应用的appId
     */
    public static String getAppId() {
        return CommonConfig.getInstance().getAppId();
    }

    /**
     * 获取游客绑定的Handler
     */
    public static IBindHandler getBindHandler() {
        // Null when no handler was set, after it was cleared, or once it has been collected.
        return bindHandlerRef != null ? bindHandlerRef.get() : null;
    }

    public static List<IBindListener> getClientBindListenerList() {
        return bindListeners;
    }

    public static List<ILiveListener> getClientLiveListenerList() {
        return liveListeners;
    }

    /**
     * 获取已经注册的登录结果监听器
     */
    public static List<ILoginListener> getClientLoginListenerList() {
        return loginListeners;
    }

    public static List<IWatchLiveListener> getClientWatchListenerList() {
        return watchLiveListeners;
    }

    /**
     * 获取当前上下文，一般为Application对象
     */
    public static Context getContext() {
        return context;
    }

    /**
     * 获取当前登录Token
     */
    public static GameToken getGameToken() {
        // May return null, which is why isTouristLogin checks the token before using it.
        return KwaiUserDispatcher.getInstance().getLoginGameToken();
    }

    /**
     * 获取快手app支持的Api版本
     */
    public static int getKwaiAppSupportAPILevel() {
        checkInitialized();
        // Throws IllegalStateException if init has not run.
        return KwaiOauthManager.getKwaiAppSupportAPILevel(context);
    }

    /**
     * 获取主播身份绑定回调
     */
    public static ILiveHandler getLiveHandler() {
        return liveHandlerRef != null ? liveHandlerRef.get() : null;
    }

    /**
     * 获取登录回调
     */
    public static ILoginHandler getLoginHandler() {
        return loginHandlerRef != null ? loginHandlerRef.get() : null;
    }

    public static String getOpenServiceToken() {
        return openServiceToken;
    }

    /**
     * 获取 sdk 版本号
     */
    public static String getVersion() {
        return "2.4.8";
    }

    /**
     * 当前是否为Debug模式
     */
    public static boolean iSDebug() {
        return debugEnabled;
    }

    /**
     * 快手SDK初始化
     *
     * @param app                  application
     * @param appId                appId
     * @param isAllowTouristUer    是否允许用户游客登录
     * @param isDebug              是否为Debug模式
     * @param globalConfigListener 全局配置回调
     */
    public static void init(Application app, String appId, boolean isAllowTouristUer, boolean isDebug, GlobalConfigListener globalConfigListener) {
        // Delegates with hasChange set to false.
        init(app, appId, isAllowTouristUer, isDebug, false, globalConfigListener);
    }

    public static void init(Application app, String appId, boolean isAllowTouristUer, boolean isDebug, boolean hasChange, GlobalConfigListener globalConfigListener) {
        // Delegates with no app log.
        init(app, appId, isAllowTouristUer, isDebug, hasChange, null, globalConfigListener);
    }

    /**
     * 快手SDK初始化
     *
     * @param app                  application
     * @param appId                appId
     * @param isAllowTouristUer    是否允许用户游客登录
     * @param isDebug              是否为Debug模式
     * @param globalConfigListener 全局配置回调
     * @param log             ILog日志接口，可为null
     */
    public static void init(Application app, String appId, boolean isAllowTouristUer, boolean isDebug, boolean hasChange, ILog log, GlobalConfigListener globalConfigListener) {
        //1.AppLog
        com.kwai.opensdk.allin.internal.log.Log.setAppLog(log);

        // Calling init again overwrites these flags, the context and the token, but leaves
        // listeners, handlers and the cached API untouched.
        debugEnabled = isDebug;
        touristAllowed = isAllowTouristUer;
        // Stores the application context, whose presence is what checkInitialized tests.
        context = app.getApplicationContext();
        // Restores any token saved under the channel key, so a previous session's token is
        // available before a new login.
        openServiceToken = PreferenceUtil.getOpenSToken(context, CHANNEL_NAME);
        CommonConfig.getInstance().setHasChange(hasChange);
        LocalServerTimeManager.getInstance().init(app);
        CommonConfigManager.setGlobalConfigListener(globalConfigListener);
        PreferenceUtil.hotfixOldVersionRefreshToken(context, CHANNEL_NAME);
        PlatformManager.getInstance().init(context);
    }

    /**
     * 检测快手app安装情况
     *
     * @return app是否安装
     */
    public static boolean isKwaiAppInstalled() {
        checkInitialized();
        // Throws IllegalStateException if init has not run.
        return KwaiOauthManager.isKwaiAppInstalled(context);
    }

    /**
     * 获取用户的登录状态
     */
    public static boolean isLogin() {
        // Set only by onLoginSuccessAndReport and cleared by onLogoff; it is not derived from the
        // stored game token.
        return loggedIn;
    }

    /**
     * 是否允许用户游客登录
     */
    public static boolean isTouristAllow() {
        return touristAllowed;
    }

    /**
     * 是否为游客登录
     */
    public static boolean isTouristLogin() {
        // Fetches the token up to three times; true only when a token exists and it is marked
        // tourist or stand-alone.
        return KwaiUserDispatcher.getInstance().getLoginGameToken() != null &&
                (KwaiUserDispatcher.getInstance().getLoginGameToken().isTourist() || KwaiUserDispatcher.getInstance().getLoginGameToken().isStandAlone());
    }

    /**
     * 通过H5登录，获取登录结果
     */
    public static void onGetGameToken(GameToken gameToken) {
        // A null token, or one missing the token string or the game id, is ignored, so nothing
        // reaches the dispatcher or preferences.
        if (gameToken == null || (TextUtils.isEmpty(gameToken.getGameToken()) || TextUtils.isEmpty(gameToken.getGameId()))) {
            return;
        }
        KwaiUserDispatcher.getInstance().handleGameToken(gameToken);
        // The scope comes from CommonConfig's login scope and is set before the token is written
        // to preferences, so the saved copy carries it.
        gameToken.setScope(CommonConfig.getInstance().getLoginScope());
        // 将授权信息存储到本地
        PreferenceUtil.saveGameToken(context, gameToken, CHANNEL_NAME);
    }

    /**
     * 登录成功后标记登录状态
     */
    public static void onLoginSuccessAndReport() {
        // Only sets the login flag; this method does nothing else.
        loggedIn = true;
    }

    /**
     * 登出时session清理
     */
    public static void onLogoff() {
        // Clears in-memory state first, then the dispatcher's user info, then the saved channel
        // preferences.
        loggedIn = false;
        openServiceToken = null;
        KwaiUserDispatcher.getInstance().cleanUserInfoWhenLogoff();
        // If init never ran, falls back to GlobalData's context so the preferences can still be
        // cleared.
        if (context == null) {
            context = GlobalData.getContext();
        }
        PreferenceUtil.clear(context, CHANNEL_NAME);
    }

    /**
     * oauth登录后，存储openSToken和openSecret
     */
    public static void onOauthLogin(LoginResponse loginResponse) {

        // A null response leaves both the in-memory token and preferences unchanged.
        if (loginResponse != null) {
            openServiceToken = loginResponse.getOpenSToken();
            PreferenceUtil.save(context, CHANNEL_NAME, loginResponse.getOpenSToken(), loginResponse.getOpenSecret());
        }
    }

    /**
     * 注册账号绑定结果监听器，可多次注册
     */
    public static synchronized void registerBindListener(IBindListener listener) {
        // Null and duplicate listeners are ignored; contains uses equals, so two equal listeners
        // count as one registration.
        if (listener == null || bindListeners.contains(listener)) {
            return;
        }

        bindListeners.add(listener);
    }

    /**
     * 注册主播身份绑定结果监听器，可多次注册
     */
    public static synchronized void registerLiveListener(ILiveListener listener) {
        // Null and already registered listeners are ignored.
        if (listener == null || liveListeners.contains(listener)) {
            return;
        }

        liveListeners.add(listener);
    }

    /**
     * 注册用户登录结果监听器，可多次注册
     */
    public static synchronized void registerLoginListener(ILoginListener listener) {
        // Null and already registered listeners are ignored; the list tolerates iteration during
        // this change.
        if (listener == null || loginListeners.contains(listener)) {
            return;
        }

        loginListeners.add(listener);
    }

    /**
     * 注册支付结果监听器
     */
    public static synchronized void registerPayListener(IPayListener listener) {
        // Registering forces the API to be created and needs init; if creation fails, the listener
        // is dropped without any error.
        IKwaiAPI kwaiAPI = createKwaiAPI();
        if (kwaiAPI != null) {
            kwaiAPI.registerPayListener(listener);
        }
    }

    /**
     * 注册观看直播监听器，可多次注册
     */
    public static synchronized void registerWatchLiveListener(IWatchLiveListener listener) {
        // Null and already registered listeners are ignored.
        if (listener == null || watchLiveListeners.contains(listener)) {
            return;
        }

        watchLiveListeners.add(listener);
    }

    /**
     * 注册WebViewClient代理
     */
    public static void registerWebViewClientProxy(IWebViewClientProxy proxy) {
        CommonConfigManager.registerWebViewClientProxy(proxy);
    }

    /**
     * 注册游客模式绑定账号的Handler
     */
    public static void setBindHandler(IBindHandler handler) {
        // Null clears the current weak reference rather than replacing it, so the getter then
        // returns null.
        if (handler == null) {
            if (bindHandlerRef != null) {
                bindHandlerRef.clear();
            }
            return;
        }

        // A new reference replaces the old one, so only the last handler set is kept.
        bindHandlerRef = new WeakReference<>(handler);
    }

    /**
     * 注册主播身份绑定的Handler
     */
    public static void setLiveHandler(ILiveHandler handler) {
        if (handler == null) {
            if (liveHandlerRef != null) {
                liveHandlerRef.clear();
            }
            return;
        }

        liveHandlerRef = new WeakReference<>(handler);
    }

    /**
     * 注册登录Handler
     */
    public static void setLoginHandler(ILoginHandler handler) {
        if (handler == null) {
            if (loginHandlerRef != null) {
                loginHandlerRef.clear();
            }
            return;
        }

        loginHandlerRef = new WeakReference<>(handler);
    }

    /**
     * 快手SDK首次登录后欢迎语
     */
    public static void setWelcomeMessage(String message) {
        sWelcomeMessage = message;
    }

    /**
     * 注销账号绑定监听器
     */
    public static synchronized void unRegisterBindListener(IBindListener listener) {
        // Removing a listener that is not registered changes nothing.
        if (listener == null) {
            return;
        }

        bindListeners.remove(listener);
    }

    /**
     * 注销主播身份绑定监听器
     */
    public static synchronized void unRegisterLiveListener(ILiveListener listener) {
        if (listener == null) {
            return;
        }

        liveListeners.remove(listener);
    }

    /**
     * 注销账号登录监听器
     */
    public synchronized static void unRegisterLoginListener(ILoginListener listener) {
        if (listener == null) {
            return;
        }

        loginListeners.remove(listener);
    }

    public static synchronized void unRegisterPayListener(IPayListener listener) {
        // Also creates the API if needed, so unregistering can trigger the first reflective load.
        IKwaiAPI kwaiAPI = createKwaiAPI();
        if (kwaiAPI != null) {
            kwaiAPI.unRegisterPayListener(listener);
        }
    }

    /**
     * 注销观看直播监听器
     */
    public static synchronized void unRegisterWatchLiveListener(IWatchLiveListener listener) {
        if (listener == null) {
            return;
        }

        watchLiveListeners.remove(listener);
    }

    /**
     * 校验app是否合法
     *
     * @return 是否合法
     */
    public static boolean validateApp() {
        // Throws IllegalStateException if init has not run.
        checkInitialized();
        return KwaiOauthManager.validateApp(context);
    }
}
