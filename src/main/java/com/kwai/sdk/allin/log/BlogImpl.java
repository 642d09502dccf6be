/*
 * Crash-reporting plugin built on Tencent Bugly. At app creation it chooses the assets properties
 * file (bugly.properties if present, otherwise the SDK developer config) and loads the app key,
 * debug flag and delay flag into static fields. It also forwards crash-report parameters to Bugly
 * user data. initSdk registers Bugly at once when consent is given or not needed and no delay is
 * configured, and installs a consent listener that registers it on agreement. CrashCallBack relays
 * crashes to SDKReport; logException and crashLog feed caught events and log lines to Bugly, while
 * several other ILog hooks do nothing.
 */
package com.kwai.sdk.allin.log;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.log.ILog;
import com.kwai.common.internal.log.KwaiCrashReportParamsListener;
import com.kwai.common.internal.report.IReportData;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.report.model.ReportModel;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.utils.AllInSdkUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取 Bugly 中的 appkey
 * 1. 优先从 GlobalData 配置获取
 * 2. 如果 1 获取不到 就从 bugly.properties 获取（assets 中没有 bugly.properties 时使用 allin_developer_config.properties），都没有则使用默认值
 */
public class BlogImpl implements ILog {
    private static String TAG = "BlogImpl";
    public static boolean debug = false;
    /**
     * Resolved in onAppCreate; registerBulgy throws while it is empty.
     */
    public static String appKey = "";
    private static final String ALLIN_SDK_FILENAME = "allin_developer_config.properties";
    private static final String DEFAULT_FILENAME = "bugly.properties";
    /**
     * Read by getAppKey, getDebug and getDelay, so setFileName must run before any of them to
     * switch to the developer config when bugly.properties is missing.
     */
    private static String PROPERTIES_FILENAME = DEFAULT_FILENAME;
    /**
     * When true, initSdk skips immediate registration and Bugly starts only through the consent
     * listener.
     */
    public static boolean need_delay;

    @Override
    public void onAppCreate(Application application, String channel) {
        // The file name is settled first because the three getters below all read
        // PROPERTIES_FILENAME.
        setFileName(application);
        Flog.d(TAG, "当前文件名：" + PROPERTIES_FILENAME);
        appKey = getAppKey();
        debug = getDebug();
        need_delay = getDelay();
        Flog.d(TAG, "appKey：" + appKey);
        // Each parameter the SDK client adds for crash reports is written to Bugly user data
        // against the global context.
        AllInSDKClient.registerCrashReportParamsListener(new KwaiCrashReportParamsListener() {
            @Override
            public void addReportParam(final String key, String value) {
                Flog.d(TAG, "addReportParam: key: " + key + " value: " + value);
                CrashReport.putUserData(GlobalData.getContext(), key, value);
            }
        });
    }

    @Override
    public void initSdk(boolean needAgreePrivacy) {
        Log.d("xcb", "initSdk: ");
        // Both conditions must hold: consent already given or not required, and no delay. Example:
        // needAgreePrivacy true with consent pending skips this call, and the listener below
        // registers on agreement.
        if ((PermissionRemindManager.getInstance().getPrivacyAgreeState() || !needAgreePrivacy) && !need_delay) {
            registerBulgy(null, debug);
        }
        PermissionRemindManager.getInstance().setPrivacyAgreeListener(new PermissionRemindManager.PermissionAgreeClickListener() {
            @Override
            public void onAgree() {
                registerBulgy(null, debug);
            }
        });
    }

    /**
     * 注册崩溃收集
     */
    public static void registerBulgy(Activity context, Boolean debug) {
        // A null activity falls back to the global context; the ContextWrapper type holds either.
        ContextWrapper ctx = context;
        // Since getAppKey otherwise returns a fallback, this trips when onAppCreate has not run or
        // the properties file maps key_bugly to an empty value.
        if (TextUtils.isEmpty(appKey)) {
            throw new RuntimeException("key_bugly is null");
        }
        if (context == null) {
            ctx = GlobalData.getContext();
        }

        String packageName = GlobalData.getContext().getPackageName();
        String processName = getProcessName(android.os.Process.myPid());

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(ctx);
        // Upload is enabled only where the process name equals the package name, or where the name
        // could not be read (null). Example: ":remote" suffixed process name differs from the
        // package name, so that process does not upload.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        strategy.setCrashHandleCallback(new CrashCallBack());
        CrashReport.initCrashReport(ctx, appKey, debug, strategy);
        // SDK version, channel SDK version and channel are attached after init as user data and
        // app channel.
        CrashReport.putUserData(ctx, "allinSdkVersion", AllInSDKClient.getVersion());
        CrashReport.putUserData(ctx, "channelSdkVersion", AllInSDKClient.getChannelSdkVersion());
        CrashReport.setAppChannel(ctx, AllInSDKClient.getChannel());
        Log.e("All_Bugly", "bugly register");
    }

    private boolean getDelay() {
        // A missing file or key means no delay; Boolean.valueOf gives true only for a
        // case-insensitive "true", so any other value is false.
        Map<String, String> configMap = AllInSdkUtil.getAssetConfigLines(GlobalData.getContext(), PROPERTIES_FILENAME);
        if (configMap == null) {
            return false;
        }
        if (configMap.containsKey("key_need_delay")) {
            return Boolean.valueOf(configMap.get("key_need_delay"));
        }
        return false;
    }

    /**
     * Only the top level of assets is scanned; if listing throws IOException or bugly.properties
     * is absent, the developer config is used. A null application keeps the default name.
     */
    private void setFileName(Application application) {
        if (application == null) {
            return;
        }
        AssetManager assetManager = application.getAssets();
        boolean hasBuglyConfig = false;
        try {
            String[] fileList = assetManager.list("");
            for (String fileName : fileList) {
                if (fileName.equals(DEFAULT_FILENAME)) {
                    Flog.d(TAG, "have bugly.properties file");
                    hasBuglyConfig = true;
                    break;
                }
            }
        } catch (IOException e) {
            Flog.e(TAG, e.getMessage());
            e.printStackTrace();
        }
        if (!hasBuglyConfig) {
            PROPERTIES_FILENAME = ALLIN_SDK_FILENAME;
        }
    }

    @Override
    public int getMinSupport() {
        return 0;
    }


    /**
     * Code 404 marks an SDK-internal event: name, message, trace and the optional map are packed
     * into one text and posted to Bugly as a caught exception on the current thread. Other codes
     * below 4, or above 6 except 8, only leave a verbose Bugly line with the code, so 7 is logged
     * while 4, 5, 6 and 8 leave nothing. KLogImpl passes 404 to Flog.logException for Kanas
     * errors.
     */
    public void logException(int pt, String type, String message, String stackTrace, Map<String, String> map) {
        if (pt == 404) {
            Flog.e(TAG, "AllIn sdk bugly 内部需要上传的事件：" + type);
            StringBuilder sb = new StringBuilder();
            sb.append("[errorName]:" + type + "\n");
            sb.append("[errorMessage]:" + message + "\n");
            sb.append("[errorTrace]:" + stackTrace + "\n");
            if (map != null) {
                sb.append("[map:" + map.toString() + "]");
            }
            CrashReport.postCatchedException(new Throwable(sb.toString()), Thread.currentThread());
        } else if (pt < 4 || (pt > 6 && pt != 8)) {
            BuglyLog.v("", "platform:" + pt);
        }
    }

    public void crashLog(ILog.LogLevel logLevel, String text) {
        // Each level maps to the matching Bugly call with an empty tag; ASSERT shares the error
        // call, and a null or unlisted level writes nothing.
        if (ILog.LogLevel.VERSION == logLevel) {
            BuglyLog.v("", text);
        } else if (ILog.LogLevel.INFO == logLevel) {
            BuglyLog.i("", text);
        } else if (ILog.LogLevel.DEBUG == logLevel) {
            BuglyLog.d("", text);
        } else if (ILog.LogLevel.WARN == logLevel) {
            BuglyLog.w("", text);
        } else if (ILog.LogLevel.ERROR == logLevel) {
            BuglyLog.e("", text);
        } else if (ILog.LogLevel.ASSERT == logLevel) {
            BuglyLog.e("", text);
        }
    }


    private boolean getDebug() {
        Map<String, String> configMap = AllInSdkUtil.getAssetConfigLines(GlobalData.getContext(), PROPERTIES_FILENAME);
        if (configMap == null) {
            return false;
        }
        if (configMap.containsKey("key_bugly_debug")) {
            return Boolean.valueOf(configMap.get("key_bugly_debug"));
        }
        return false;
    }

    private String getAppKey() {
        // Lookup order: the GlobalData property, then key_bugly in the chosen assets file, then a
        // fixed fallback. An empty key_bugly found in the file is returned as is.
        String key = GlobalData.getPropertieByKey("key_bugly", "");
        if (TextUtils.isEmpty(key)) {
            Map<String, String> configMap = AllInSdkUtil.getAssetConfigLines(GlobalData.getContext(), PROPERTIES_FILENAME);
            if (configMap != null) {
                if (configMap.containsKey("key_bugly")) {
                    return configMap.get("key_bugly");
                }
            }
            return "YOUR_BUGLY_APP_ID";
        }
        return key;
    }

    /**
     * The first line of /proc/<pid>/cmdline holds the process name padded with NUL bytes, which
     * trim removes since they fall below space. Any failure closes the reader and returns null,
     * and an empty file also yields null.
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            String processName = "";
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/" + "cmdline"));
            processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * These three trigger Bugly's built-in Java, ANR and native test crashes.
     */
    public void testJava() {
        CrashReport.testJavaCrash();
    }

    public void testANR() {
        CrashReport.testANRCrash();
    }

    public void testNative() {
        CrashReport.testNativeCrash();
    }

    /**
     * bugly 崩溃回调，转发到 SDKReport
     */
    public static class CrashCallBack extends CrashReport.CrashHandleCallback {

        /**
         * Bugly crash types 0 to 6 map to names; any other number becomes "unknown-" plus the
         * number, e.g. 7 gives "unknown-7".
         */
        private static String getType(int crashType) {
            if (crashType == 0) {
                return "CRASHTYPE_JAVA";
            } else if (crashType == 1) {
                return "CRASHTYPE_JAVA_CATCH";
            } else if (crashType == 2) {
                return "CRASHTYPE_NATIVE";
            } else if (crashType == 3) {
                return "CRASHTYPE_U3D";
            } else if (crashType == 4) {
                return "CRASHTYPE_ANR";
            } else if (crashType == 5) {
                return "CRASHTYPE_COCOS2DX_JS";
            } else if (crashType == 6) {
                return "CRASHTYPE_COCOS2DX_LUA";
            } else {
                return "unknown-" + crashType;
            }
        }

        /**
         * Any exception from SDKReport is swallowed so relaying cannot disturb Bugly's own crash
         * handling; the returned map is empty.
         */
        @Override
        public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
            try {
                SDKReport.onBuglyCallBack(getType(crashType), errorType, errorMessage, errorStack);
            } catch (Exception e) {
                // ignore error
            }
            return new HashMap<>();
        }

        @Override
        public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
            // No extra binary data is attached to crash reports.
            return null;
        }
    }

    @Override
    public void report(IReportData data) {

    }

    @Override
    public void logCustom(String s, Map<String, String> map) {

    }

    @Override
    public void logException(Thread thread, Throwable e) {

    }

    @Override
    public void logLogin(String s, Map<String, String> map) {

    }

    @Override
    public void logPay(String s, Map<String, String> map) {

    }

    /**
     * Null or empty ids become an empty string before being set as Bugly's user id.
     */
    @Override
    public void onLogin(String loginId) {
        if (TextUtils.isEmpty(loginId)) {
            loginId = "";
        }
        CrashReport.setUserId(loginId);
    }

    @Override
    public void setServerUrl(String s) {

    }

    @Override
    public void reportExtraData(ReportModel reportModel) {

    }

}
