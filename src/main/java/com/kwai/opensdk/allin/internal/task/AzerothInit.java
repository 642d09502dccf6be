/*
 * Starts the Azeroth middleware once per process from the Application and gives it network
 * settings, common device and account parameters, empty camera parameters and a logcat factory.
 * The anonymous InitParams callbacks read live SDK state whenever Azeroth calls them rather than
 * copying it at init: push ids, game id, multi-game state, privacy consent and locale. Static
 * fields shared with those callbacks hold the cached debug flag, the last user id seen and the
 * LiveInfo set through setAccountInfo. Errors logged by the network interceptor are also sent to
 * SDKReport, and all Azeroth logcat output is gated on the All_ debug log tag.
 */
package com.kwai.opensdk.allin.internal.task;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.live.LiveInfo;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.push.MyPushManager;
import com.kwai.common.utils.AllInSdkUtil;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.NoneUtil;
import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.middleware.azeroth.configs.InitCameraSdkParams;
import com.kwai.middleware.azeroth.configs.InitCommonParams;
import com.kwai.middleware.azeroth.configs.InitParams;
import com.kwai.middleware.azeroth.logcat.IKwaiLogcat;
import com.kwai.middleware.azeroth.logcat.ILogcatFactory;
import com.kwai.middleware.azeroth.network.BaseApiParams;
import com.kwai.middleware.azeroth.network.InitApiRequesterParams;
import com.kwai.middleware.azeroth.utils.ArrayUtils;
import com.kwai.opensdk.MultiGame;
import com.kwai.opensdk.allin.client.AllInSDKClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class AzerothInit {
    private static final String TAG = "AzerothInit";
    /**
     * The flag is never reset, so this class initialises Azeroth at most once per process.
     */
    private static boolean isAzerothInit;

    /**
     * This is stored only by the first onAppCreate call, so getApplication returns null until that
     * call has run.
     */
    private static Application mApplication;

    public static Application getApplication() {
        return mApplication;
    }

    public static void onAppCreate(final Application application) {
        Flog.d(TAG, "begin base init Azeroth...");
        if (isAzerothInit) {
            Flog.d(TAG, "Azeroth has init");
            return;
        }
        // The flag is set before Azeroth.init runs, so any nested or repeated onAppCreate call
        // made during init returns early instead of initialising twice.
        isAzerothInit = true;
        mApplication = application;
        // Azeroth pulls every value below through these callbacks, so each getter must be cheap
        // and must cope with SDK state that is not ready yet.
        Azeroth.get()
                .init(new InitParams() {
                    @Override
                    public InitApiRequesterParams getApiRequesterParams() {
                        return new InitApiRequesterParams() {
                            @Override
                            public BaseApiParams getApiParams() {
                                return new BaseApiParams();
                            }

                            @Override
                            public List<Interceptor> getCustomApiInterceptors() {
                                List<Interceptor> interceptors = new ArrayList<>();
                                // Ordinary lines go only to Flog, while error lines are logged
                                // with an "error:" prefix and also reported through
                                // reportAzerothError.
                                AzerothLogInterceptor logInterceptor = new AzerothLogInterceptor(new AzerothLogInterceptor.Logger() {
                                    @Override
                                    public void log(String msg) {
                                        Flog.d(TAG, msg);
                                    }

                                    @Override
                                    public void logError(String msg) {
                                        Flog.e(TAG, "error:" + msg);
                                        reportAzerothError(msg);
                                    }
                                });
                                // BASIC sets how much of each request the interceptor writes out.
                                logInterceptor.setLevel(AzerothLogInterceptor.Level.BASIC);
                                interceptors.add(logInterceptor);
                                return interceptors;
                            }

                            // The builder is left unchanged, so the client keeps Azeroth's own
                            // defaults.
                            @Override
                            public void reprocessOkHttpClientBuilder(OkHttpClient.Builder builder) {

                            }

                            @Override
                            public List<String> getHosts() {
                                return ArrayUtils.asArrayList(new String[]{"api.primary.example", "api.secondary.example"});
                            }

                            @Override
                            public boolean useHttps() {
                                return true;
                            }

                            @Override
                            public boolean enableSecuritySig3() {
                                return false;
                            }

                            @Override
                            public boolean useStandardSSLSocketFactory() {
                                // The standard SSL socket factory is turned off whenever Azeroth
                                // reports debug mode.
                                return !Azeroth.get().isDebugMode();
                            }

                            @Override
                            public String apiTraceContext() {
                                return null;
                            }
                        };
                    }

                    @Override
                    public InitCommonParams getCommonParams() {
                        return new InitCommonParams() {
                            @Override
                            public Application getContext() {
                                return application;
                            }

                            @Override
                            public boolean isDebugMode() {
                                // When the All_ tag is loggable at DEBUG, the key_debug_mode entry
                                // in the kanas.properties asset decides the result and is cached
                                // in mIsDebug for the rest of the process. A missing entry parses
                                // as false. When the tag is not loggable, the result is false. For
                                // example, with the tag loggable and "true" in the asset, the
                                // result is true.
                                if (Log.isLoggable("All_", Log.DEBUG)) {
                                    if (mIsDebug == null) {
                                        Map config = AllInSdkUtil
                                                .getAssetConfigLines(GlobalData.getContext(),
                                                        "kanas.properties");
                                        mIsDebug = Boolean
                                                .valueOf((String) config.get("key_debug_mode"));
                                    }
                                    return mIsDebug;
                                } else {
                                    // This branch runs only when the check above failed, so it
                                    // always yields false.
                                    return Log.isLoggable("All_", Log.DEBUG);
                                }
                            }

                            @Override
                            public String getVersion() {
                                return DataUtil.getAppVersionCode() + "";
                            }

                            @Override
                            public String getUserId() {
                                // The push uid is preferred, and the game id is used when the uid
                                // is empty. A parasitic game's id overrides both.
                                String userId = null;
                                if (!TextUtils.isEmpty(MyPushManager.getInstance().getZTPushUid())) {
                                    userId = MyPushManager.getInstance().getZTPushUid();
                                } else {
                                    userId = AllInSDKClient.getGameId();
                                }
                                if (MultiGame.getInstance().isInParasiticGame()) {
                                    userId = MultiGame.getInstance()
                                            .getCurrentParasiticGameId();
                                }
                                // Three outcomes are possible. A valid id is cached and returned.
                                // An invalid id with no cached id returns whatever was stored
                                // last. An invalid id while an id is cached means the user is
                                // gone, so the cache is cleared, an empty string is stored and
                                // returned. Example: the uid is empty and the game id is "g1", so
                                // "g1" is cached, saved and returned. On a later call the game id
                                // is empty, so the cache is cleared and "" is returned.
                                if (NoneUtil.isValidString(userId)) {
                                    // The local userId hides the static field, so the static field
                                    // is reached by its full class name.
                                    if (!userId.equals(com.kwai.opensdk.allin.internal.task.AzerothInit.userId)) {
                                        com.kwai.opensdk.allin.internal.task.AzerothInit.userId = userId;
                                        if (!MultiGame.getInstance().isInParasiticGame()) {
                                            // The id is stored only outside a parasitic game, so a
                                            // guest game's id never replaces the stored host id.
                                            DataUtil.saveSPValue(ALLIN_GAME_ID,
                                                    com.kwai.opensdk.allin.internal.task.AzerothInit.userId);
                                        }
                                    }
                                } else if (!NoneUtil
                                        .isValidString(com.kwai.opensdk.allin.internal.task.AzerothInit.userId)) {
                                    // This returns the persisted id directly and leaves the cache
                                    // empty, so the stored value is read again on every call until
                                    // a valid id appears.
                                    return DataUtil.getSPValue(ALLIN_GAME_ID);
                                } else {
                                    com.kwai.opensdk.allin.internal.task.AzerothInit.userId = null;
                                    DataUtil.saveSPValue(ALLIN_GAME_ID, "");
                                    userId = "";
                                }
                                return userId;
                            }

                            @Override
                            public boolean isLogined() {
                                // Login is judged only by a non-empty game id, even though
                                // getUserId may use the push uid instead.
                                return !TextUtils.isEmpty(AllInSDKClient.getGameId());
                            }

                            @Override
                            public String getPassportServiceToken() {
                                // An empty token becomes "", so Azeroth never receives null here.
                                if (!TextUtils
                                        .isEmpty(MyPushManager.getInstance().getZTPushServiceToken())) {
                                    return MyPushManager.getInstance().getZTPushServiceToken();
                                } else {
                                    return "";
                                }
                            }

                            @Override
                            public String getPassportServiceID() {
                                // Like the token, an empty service id becomes "".
                                if (!TextUtils
                                        .isEmpty(MyPushManager.getInstance().getZTPushSid())) {
                                    return MyPushManager.getInstance().getZTPushSid();
                                } else {
                                    return "";
                                }
                            }

                            @Override
                            public String getPassportPassToken() {
                                // The pass token and service security are always empty strings.
                                return "";
                            }

                            @Override
                            public String getPassportServiceSecurity() {
                                return "";
                            }

                            @Override
                            public String getGlobalId() {
                                return DataUtil.getGlobalId();
                            }

                            @Override
                            public String getChannel() {
                                return AllInSDKClient.getChannel();
                            }

                            @Override
                            public double getLongitude() {
                                // Location is never supplied, so both coordinates are always 0.
                                return 0;
                            }

                            @Override
                            public double getLatitude() {
                                return 0;
                            }

                            @Override
                            public String getMcc() {
                                return null;
                            }

                            @Override
                            public String getCountryIso() {
                                // This is the country of the default locale, for example "US", or
                                // "" when the locale has no country.
                                return Locale.getDefault().getCountry();
                            }

                            @Override
                            public String getLanguage() {
                                Locale locale = Locale.getDefault();
                                // For a default locale of en_US this gives "en-US". For a locale
                                // with no country it gives "en-", with a trailing dash.
                                return locale.getLanguage() + "-" + locale.getCountry();
                            }

                            @Override
                            public String getDeviceId() {
                                // In the overseas environment the real device id is given only
                                // after the privacy state allows it, and "0" is returned
                                // otherwise. Elsewhere the id is always returned.
                                if (GlobalData.isOverseaEnv()) {
                                    boolean iscanUse = PermissionRemindManager.getInstance()
                                            .getOverseaPrivacyState(application);
                                    return iscanUse ? DataUtil.getDeviceId() : "0";
                                } else {
                                    return DataUtil.getDeviceId();
                                }
                            }

                            @Override
                            public String getManufacturerAndModel() {
                                // This produces a string such as "Maker(Model)" from the build
                                // fields.
                                return Build.MANUFACTURER + "(" + Build.MODEL + ")";
                            }

                            @Override
                            public String getPlatform() {
                                return "android";
                            }

                            @Override
                            public String getOaid() {
                                return DataUtil.getOaId();
                            }

                            @Override
                            public String getAppVersion() {
                                return DataUtil.getAppVersionName();
                            }

                            @Override
                            public SharedPreferences getSharedPreferences(String name, int mode) {
                                // Preferences come from GlobalData's context rather than the
                                // stored application, so GlobalData must be set before Azeroth
                                // asks for them.
                                return GlobalData.getContext().getSharedPreferences(name, mode);
                            }

                            @Override
                            public String getProductName() {
                                // The certificate package name from the LiveInfo set through
                                // setAccountInfo is used while one is set. Otherwise the current
                                // parasitic app id is used. Because it is read on every call, the
                                // result changes as soon as setAccountInfo is called.
                                if (liveInfo != null) {
                                    return liveInfo.getCertificateKpn();
                                } else {
                                    return MultiGame.getInstance().getCurrentParasiticAppId();
                                }
                            }

                            @Override
                            public String getSysRelease() {
                                // For an Android 13 device this gives "ANDROID_13".
                                return "ANDROID_" + Build.VERSION.RELEASE;
                            }

                            @Override
                            public boolean isSensitiveParamsEncrypted() {
                                return false;
                            }

                            @Override
                            public boolean isLowPhone() {
                                return false;
                            }

                            @Override
                            public String getHotFixPatchVersion() {
                                return "";
                            }

                            // Privacy consent is read live, so Azeroth sees a change as soon as
                            // PermissionRemindManager records it.
                            @Override
                            public boolean isAgreePrivacy() {
                                return PermissionRemindManager.getInstance().getPrivacyAgreeState();
                            }

                            @Override
                            public boolean enableSyncConfig() {
                                return false;
                            }

                            @Override
                            public boolean isTestMode() {
                                return false;
                            }

                            // No URI routing is provided, and both overloads return null.
                            @Override
                            public Intent createIntentWithAnyUri(Context packageContext,
                                                                 Uri uri) {
                                return null;
                            }

                            @Override
                            public Intent createIntentWithAnyUri(Context packageContext, Uri uri,
                                                                 boolean isLoginedOnly,
                                                                 boolean isForceOhterAlm) {
                                return null;
                            }
                        };
                    }

                    @Override
                    public InitCameraSdkParams getCameraSdkParams() {
                        // Camera hardware data is never collected. Every boxed value is null and
                        // every numeric value is 0.
                        return new InitCameraSdkParams() {
                            @Override
                            public Boolean isHardwareEncodeTestResult() {
                                return null;
                            }

                            @Override
                            public Boolean isHardwareEncodeCrashHappened() {
                                return null;
                            }

                            @Override
                            public Long getHardwareEncodeTestSuccessAverageCostTime() {
                                return null;
                            }

                            @Override
                            public Integer getHardwareEncodeTestSuccessResolution() {
                                return null;
                            }

                            @Override
                            public int getCpuCoreCount() {
                                return 0;
                            }

                            @Override
                            public int getCpuMaxFrequency() {
                                return 0;
                            }

                            @Override
                            public String getSocName() {
                                return null;
                            }

                            @Override
                            public String getBoardPlatform() {
                                return null;
                            }

                            @Override
                            public int getScreenWidth() {
                                return 0;
                            }

                            @Override
                            public int getScreenHeight() {
                                return 0;
                            }

                            @Override
                            public long getMemoryAvailableSize() {
                                return 0;
                            }

                            @Override
                            public long getMemoryTotalSize() {
                                return 0;
                            }

                            @Override
                            public long getRomAvailableSize() {
                                return 0;
                            }

                            @Override
                            public long getRomTotalSize() {
                                return 0;
                            }
                        };
                    }

                    @Override
                    public long sdkConfigRequestBkgIntervalMs() {
                        return 0;
                    }
                });

        // Both factory methods return a fresh CustomLogger and ignore the tag, so every Azeroth
        // component logs through the same gate.
        Azeroth.get().setKwaiLogcatFactory(new ILogcatFactory() {
            @Override
            public IKwaiLogcat create() {
                return new CustomLogger();
            }

            @Override
            public IKwaiLogcat create(String tag) {
                return new CustomLogger();
            }
        });
    }

    /**
     * This sends an allin_sdk_kanas_error event with the type set to "Azeroth" and the message as
     * received from the interceptor.
     */
    private static void reportAzerothError(String msg) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "Azeroth");
        params.put("errorMsg", msg);
        SDKReport.report("allin_sdk_kanas_error", params);
    }

    /**
     * Each method returns at once unless the All_ tag is loggable at DEBUG. Only then is the
     * message passed to the platform Log at the matching level, under the caller's tag.
     */
    static class CustomLogger implements IKwaiLogcat {

        @Override
        public void d(String tag, String msg, Throwable tr) {
            if (!Log.isLoggable("All_", Log.DEBUG)) {
                return;
            }
            // When the throwable has a message, that message is logged instead of msg, so msg is
            // dropped in that case. A throwable without a message falls back to msg.
            if (tr != null && tr.getMessage() != null) {
                Log.d(tag, tr.getMessage());
            } else {
                Log.d(tag, msg);
            }
        }

        @Override
        public void e(String tag, String msg, Throwable tr) {
            if (!Log.isLoggable("All_", Log.DEBUG)) {
                return;
            }
            if (tr != null && tr.getMessage() != null) {
                Log.e(tag, tr.getMessage());
            } else {
                Log.e(tag, msg);
            }
        }

        @Override
        public void i(String tag, String msg, Throwable tr) {
            if (!Log.isLoggable("All_", Log.DEBUG)) {
                return;
            }
            if (tr != null && tr.getMessage() != null) {
                Log.i(tag, tr.getMessage());
            } else {
                Log.i(tag, msg);
            }
        }

        @Override
        public void v(String tag, String msg, Throwable tr) {
            if (!Log.isLoggable("All_", Log.DEBUG)) {
                return;
            }
            if (tr != null && tr.getMessage() != null) {
                Log.v(tag, tr.getMessage());
            } else {
                Log.v(tag, msg);
            }
        }

        @Override
        public void w(String tag, String msg, Throwable tr) {
            if (!Log.isLoggable("All_", Log.DEBUG)) {
                return;
            }
            if (tr != null && tr.getMessage() != null) {
                Log.w(tag, tr.getMessage());
            } else {
                Log.w(tag, msg);
            }
        }

        /**
         * The overloads without a throwable apply the same gate and always log msg.
         */
        @Override
        public void d(String tag, String msg) {
            if (!Log.isLoggable("All_", Log.DEBUG)) {
                return;
            }
            Log.d(tag, msg);
        }

        @Override
        public void e(String tag, String msg) {
            if (!Log.isLoggable("All_", Log.DEBUG)) {
                return;
            }
            Log.e(tag, msg);
        }

        @Override
        public void i(String tag, String msg) {
            if (!Log.isLoggable("All_", Log.DEBUG)) {
                return;
            }
            Log.i(tag, msg);
        }

        @Override
        public void v(String tag, String msg) {
            if (!Log.isLoggable("All_", Log.DEBUG)) {
                return;
            }
            Log.v(tag, msg);
        }

        @Override
        public void w(String tag, String msg) {
            if (!Log.isLoggable("All_", Log.DEBUG)) {
                return;
            }
            Log.w(tag, msg);
        }
    }

    /**
     * This caches the parsed debug flag. It stays null until isDebugMode runs with the All_ tag
     * loggable.
     */
    private static Boolean mIsDebug;
    /**
     * This holds the last valid user id seen by getUserId and is compared against it to avoid
     * writing to storage on every call.
     */
    private static String userId;
    /**
     * This is the shared-preference key under which getUserId persists the id.
     */
    private static final String ALLIN_GAME_ID = "ALLIN_GAME_ID";
    /**
     * This is set through setAccountInfo and read by getProductName. It is null until then.
     */
    private static LiveInfo liveInfo;

    /**
     * This may be called before or after onAppCreate, because the value is read each time the
     * product name is requested.
     */
    public static void setAccountInfo(LiveInfo info) {
        liveInfo = info;
    }
}
