/*
 * A single shared instance that drives startup in two stages. onApplicationCreate sets up global
 * state, then runs three phases (plugins, app-start events, API factory) at once or through
 * privacy-agree listeners. init registers the game's listener and picks mock mode; agreeing to
 * privacy requests the options config, and its success reaches onInitFinished through the
 * factory's config listener. onInitFinished may hold back the channel SDK's init until
 * onRequestPermissionsResult sees the phone-state answer. The class also routes exit, server time,
 * account, phone-bind and share calls to helper classes and plugins.
 */
package com.kwai.opensdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.kwai.allin.annotation.Check;
import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.GlobalConfigListener;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.testsuite.TestSuiteManager;
import com.kwai.common.testsuite.TestSuiteTask;
import com.kwai.common.internal.config.AllInInitListener;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.mock.KwaiMockDataRegistry;
import com.kwai.common.mock.listenerwrapper.AllinInitListenerWrapper;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.plugins.interfaces.ISdk;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.EnvSpUtil;
import com.kwai.common.utils.PermissionUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.internal.task.AzerothInit;
import com.liulishuo.filedownloader.FileDownloader;

/**
 * The SDK's start: the app start (GlobalData, activity tracking, then, once privacy is agreed when
 * the app's config delays it, plugins, app-start events and the API factory) and the game's init
 * (mode, privacy dialog, options config, plugins' init, result to the game).
 */
public class AllInSDKClientImpl {
    private static final String TAG = "AllInSDKClient";
    /** Key of the app's config that turns on mock mode (the base build without a channel SDK). */
    private static final String KEY_MOCK = "allin_mock";

    private static final AllInSDKClientImpl INSTANCE = new AllInSDKClientImpl();

    private Application application;
    private AllInInitListener initListener;
    /** The privacy dialog was agreed during this init, so the phone-state request is under way. */
    private boolean privacyAgreedNow;
    /**
     * Set by onInitFinished when the channel SDK's init waits for the phone-state answer;
     * onRequestPermissionsResult clears it and acts on it once.
     */
    private boolean sdkInitPending;
    /**
     * Registered with Check on each init.
     */
    private final CheckLogWriter checkLogWriter = new CheckLogWriter(this);
    /**
     * Bound to the main looper, so the deferred channel init started from
     * onRequestPermissionsResult runs on the main thread.
     */
    private final PostPermissionInitHandler postPermissionInitHandler = new PostPermissionInitHandler(this, Looper.getMainLooper());

    private AllInSDKClientImpl() {
    }

    public static AllInSDKClientImpl getInstance() {
        return INSTANCE;
    }

    /**
     * App start. The plugin, app-start and API phases wait for the privacy agreement when the
     * app's config sets delay_app_create and privacy is not agreed yet.
     */
    public synchronized void onApplicationCreate(Application application) {
        // A second call with the same application returns here, so the init fallback cannot set
        // things up twice; synchronized lets two first calls race safely.
        if (this.application == application) {
            return;
        }
        this.application = application;
        GlobalData.init(application);
        // The assets downloader's transfers run on FileDownloader, which needs the app's context.
        FileDownloader.setup(application);
        KwaiGameConstant.setEnv(EnvSpUtil.getAllInEnv(application));
        ActivityLifeCycleManager.getInstance().init(application);
        // Login changes re-run the test suite's whitelist check.
        TaskDespatchManager.registerTask(new TestSuiteTask());
        PermissionRemindManager permission = PermissionRemindManager.getInstance();
        // The phases run now when privacy is already agreed or the config does not delay them.
        // Otherwise one listener per phase is registered, in the same load, startup, init order.
        if (PermissionRemindManager.isPrivacyEnable() || !permission.isDelayAppCreate()) {
            loadAfterAgree(application);
            startupAfterAgree(application);
            initAfterAgree(application);
        } else {
            Flog.d(TAG, "app start waits for the privacy agreement");
            permission.setPrivacyAgreeListener(new PermissionAgreeLoadListener(this, application));
            permission.setPrivacyAgreeListener(new PermissionAgreeStartupListener(this, application));
            permission.setPrivacyAgreeListener(new PermissionAgreeInitListener(this, application));
        }
    }

    /** Starts the middleware (Azeroth), then creates the listed plugins and starts them. */
    void loadAfterAgree(Application application) {
        // Package-private so the privacy-agree listeners in this package can run the phase later.
        AzerothInit.onAppCreate(application);
        PluginsManager.getInstance().loadPlugins(application);
        PluginsManager.getInstance().onAppCreate(application);
    }

    /** Connectivity tracking and the app-start event. */
    void startupAfterAgree(Application application) {
        TaskDespatchManager.registerNetworkStateReceiver(application);
        TaskDespatchManager.onAppStart();
    }

    /** The API factory, whose config listener hears the options config. */
    void initAfterAgree(Application application) {
        // The tourist flag is true only for a "true" property in any case; a missing property
        // gives null, and "true".equalsIgnoreCase(null) is false.
        KwaiAPIFactory.init(application, DataUtil.getAppId(),
                "true".equalsIgnoreCase(GlobalData.getProperties().getProperty("kwai_tourist_allow")),
                KwaiGameConstant.isUserTest, new GlobalConfigListener() {
                    @Override
                    public void onSuccess(String globalConfig) {
                        // The config sync event is sent before onInitFinished reports success to
                        // the game.
                        TaskDespatchManager.onConfigSync();
                        onInitFinished();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // An error that comes before init has set initListener is dropped; the
                        // field is read once into a local.
                        AllInInitListener listener = initListener;
                        if (listener != null) {
                            listener.onError(code, msg);
                        }
                    }
                });
    }

    /**
     * The game's init: mode from the app's config, the privacy dialog until agreed, then the
     * options config; the listener hears the channel or the error.
     */
    public void init(AllInInitListener listener) {
        Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        // When the app start never ran but an activity is tracked, that activity's application
        // runs it now.
        if (GlobalData.getContext() == null && activity != null) {
            onApplicationCreate(activity.getApplication());
        }
        // An existing main activity is kept; the last activity only fills an empty slot.
        if (GlobalData.getMainActivity() == null && activity != null) {
            GlobalData.setMainActivity(activity);
        }
        Check.register(checkLogWriter);
        // The same wrapper is stored in GlobalData, which is how showProfile's 1004 error reaches
        // the game.
        initListener = new AllinInitListenerWrapper(listener);
        GlobalData.setAllInSdkListener(initListener);

        // Mock mode needs the property to be "true" in any case; a missing key falls back to
        // "false".
        AllInSDKClient.isMock = "true".equalsIgnoreCase(GlobalData.getPropertieByKey(KEY_MOCK, "false"));
        if (AllInSDKClient.isMock) {
            KwaiMockDataRegistry.inject();
        }
        Flog.d(TAG, "init, mock " + AllInSDKClient.isMock);
        // The test suite: the mock float at once, or the whitelist check once privacy is agreed.
        TestSuiteManager.getInstance().init(GlobalData.getContext());

        final PermissionRemindManager permission = PermissionRemindManager.getInstance();
        // Taken before the listener is set: true when privacy is not yet agreed, so a dialog is
        // due. onAgree copies it, so privacyAgreedNow is true only when the agreement came during
        // this init, not on an earlier launch.
        final boolean dialogShown = !PermissionRemindManager.isPrivacyEnable();
        permission.setAllinPrivacyAgreeListener(new PermissionRemindManager.PermissionAgreeClickListener() {
            @Override
            public void onAgree() {
                privacyAgreedNow = dialogShown;
                // The result comes back through the GlobalConfigListener passed to the factory in
                // initAfterAgree.
                ConfigTask.requestGlobalConfig();
            }
        });
        permission.setSdkIsInit(true);
    }

    /** After the options config: plugins' init, the channel SDK's init, the result. */
    private void onInitFinished() {
        PluginsManager.getInstance().onInitWithActivity();
        // The channel init waits only when all three hold. Example: on a first launch the player
        // agrees and phone state is not granted, so it waits. On a later launch privacy was agreed
        // before, so onInit runs at once.
        if (privacyAgreedNow && !PermissionUtil.checkPermission(Manifest.permission.READ_PHONE_STATE)
                && !"true".equalsIgnoreCase(GlobalData.getPropertieByKey("skip_privacy_permission", "false"))) {
            // The phone-state request that follows the agreement is open; the channel SDK inits
            // once it is answered.
            sdkInitPending = true;
        } else {
            // With no channel plugin loaded, this step is skipped.
            ISdk sdk = PluginsManager.getInstance().getPluginInstance(ISdk.class);
            if (sdk != null) {
                sdk.onInit();
            }
        }
        // The game hears success with the channel even while the channel SDK's init is still
        // waiting.
        AllInInitListener listener = initListener;
        if (listener != null) {
            listener.onSuccess(DataUtil.getChannel());
        }
        TaskDespatchManager.onInitSuccess();
    }

    /** Asks the player to confirm leaving the game; the listener hears 4001 (confirm) or 4002 (cancel). */
    public void exit(com.kwai.common.AllInExitListener listener) {
        // The dialog is posted to the main thread, so exit can be called from any thread.
        com.kwai.common.utils.ThreadUtil.executeUI(new ExitDialogRunnable(this, listener));
    }

    /** The game server's time for this app; the listener hears its text and timestamp, or the failure. */
    public void getServerTime(com.kwai.common.user.TimeConvertListener listener) {
        // The request carries the app id; TimeConvertCallback turns the answer into the listener's
        // call.
        com.kwai.common.internal.net.KwaiHttp.ins().create(com.kwai.common.mock.login.request.ServerTimeRequest.class)
                .requestServerTime(DataUtil.getAppId())
                .subscribe(new TimeConvertCallback(this, listener));
    }

    /**
     * The account centre of the logged-in account (its bindings, bind, unbind, logoff); with a
     * user type ("KS", "WEIXIN", "QQ", "TapTap", "PHONE", "PHONE_CUSTOMUI") and operate type
     * ("bind"/"unbind") it runs that one operation without its screen. The game's user listener
     * hears each bind and unbind result.
     */
    public void showAccountManager(String userType, String operateType) {
        // The route always carries the current game id and token from the user dispatcher.
        com.kwai.common.internal.router.KwaiRouter.RouterOperator operator = com.kwai.common.internal.router.KwaiRouter.getInstance()
                .get(com.kwai.common.internal.router.KwaiRouterCatalog.VIEW_ACCOUNT_MANAGER)
                .with("game_id", KwaiUserDispatcher.getInstance().getGameId())
                .with("game_token", KwaiUserDispatcher.getInstance().getGameToken());
        // operateType is sent only together with userType; with a null userType it is ignored and
        // the full screen opens.
        if (userType != null) {
            operator.with("user_type", userType).with("operate_type", operateType);
        }
        operator.request(new BindResultRouterResponse(this));
    }

    /**
     * The channel's phone bind page (sends a code, binds the number to the game account); the
     * game's user listener hears the result as a bind result on channel PHONE.
     */
    public void bindChannelPhone() {
        com.kwai.common.internal.router.KwaiRouter.getInstance()
                .get(com.kwai.common.internal.router.KwaiRouterCatalog.VIEW_CHANNEL_PHONE_BIND)
                .request(new BindResultRouterResponseCopy(this));
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // The result goes to the lifecycle manager, the permission manager and the user dispatcher
        // in turn, then may start the deferred channel init.
        ActivityLifeCycleManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        PermissionRemindManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        KwaiUserDispatcher.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        // Only the phone-state request code counts, and only while waiting. The flag is cleared
        // before the message is sent, so a repeated result does not start the init twice.
        if (sdkInitPending && requestCode == PermissionUtil.PermissionType.READ_PHONE_STATE.getRequestCode()) {
            sdkInitPending = false;
            postPermissionInitHandler.sendEmptyMessage(100);
        }
    }

    /** The game's Kwai share listeners; each hears every file-share result. */
    private final java.util.List<com.kwai.common.plugins.IKwaiShareCallback> kwaiShareListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * The one callback handed to the plugin, which fans each result out to every share listener.
     * The copy-on-write list lets listeners be added while a result is being handed out.
     */
    private final com.kwai.common.plugins.IKwaiShareCallback kwaiShareCallback = new com.kwai.common.plugins.IKwaiShareCallback() {
        @Override
        public void onShareResponse(int errorCode, String errorMsg) {
            for (com.kwai.common.plugins.IKwaiShareCallback listener : kwaiShareListeners) {
                listener.onShareResponse(errorCode, errorMsg);
            }
        }
    };

    public void addKwaiShareListener(com.kwai.common.plugins.IKwaiShareCallback listener) {
        // Null is ignored; a listener added twice hears each result twice.
        if (listener != null) {
            kwaiShareListeners.add(listener);
        }
    }

    private com.kwai.common.plugins.interfaces.IKwaiShare getKwaiShare() {
        // Looked up on every call, so a plugin loaded after this instance was made is still found.
        return PluginsManager.getInstance().getPluginInstance(com.kwai.common.plugins.interfaces.IKwaiShare.class);
    }

    /** Without the Kwai share plugin the game's init listener hears 1004 (not supported). */
    public void showProfile(Activity activity, String targetOpenId) {
        com.kwai.common.plugins.interfaces.IKwaiShare share = getKwaiShare();
        if (share == null) {
            Flog.d(TAG, "showProfile: no Kwai share plugin");
            GlobalData.getAllInSdkListener().onError(1004, "This method does not support");
            return;
        }
        share.showProfile(activity, targetOpenId);
    }

    /** False when the Kwai share plugin is absent or did not save the file. */
    public boolean save(Activity activity, java.io.File file) {
        com.kwai.common.plugins.interfaces.IKwaiShare share = getKwaiShare();
        if (share == null) {
            Flog.d(TAG, "save: no Kwai share plugin");
            return false;
        }
        return share.save(activity, file);
    }

    /** The result reaches the share listeners; 1004 (not supported) without the Kwai share plugin. */
    public void share(Activity activity, java.io.File file, String exParams, String tag) {
        com.kwai.common.plugins.interfaces.IKwaiShare share = getKwaiShare();
        if (share == null) {
            Flog.d(TAG, "share: no Kwai share plugin");
            // A missing plugin is reported through the same fan-out, so share listeners hear 1004
            // the way they hear any share result.
            kwaiShareCallback.onShareResponse(1004, "This method does not support");
            return;
        }
        share.share(activity, file, exParams, tag, kwaiShareCallback);
    }

    /**
     * Loads the image on a worker thread, then shares the message card. The friend's open id goes
     * in the target slot and the user's own open id in the app-name slot.
     */
    public void shareMessage(Activity activity, String openId, String targetOpenId, String url, String title, String description, String image) {
        // The image is loaded on the worker pool, off the main thread.
        com.kwai.common.utils.ThreadUtil.execute(new ShareImageLoadRunnable(this, image, activity, title, description, url, targetOpenId, openId));
    }

    void shareMessageToBuddy(Activity activity, String title, String content, String linkUrl, String targetUrl, String appName, byte[] imageData) {
        // Posts the card share to the main thread, so this can be called from the worker that
        // loaded the image data.
        com.kwai.common.utils.ThreadUtil.executeUI(new ShareMessageRunnable(this, activity, title, content, linkUrl, targetUrl, appName, imageData));
    }
}
