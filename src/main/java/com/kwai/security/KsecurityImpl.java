/*
 * Runs as an SDK plugin task that starts the security component only after privacy consent and a
 * device id exist, and sends device identifiers to two backend endpoints. Dispatcher lifecycle
 * callbacks drive everything. onAppCreate loads key overrides, registers gid and oaid listeners,
 * then registers this task. onAppStartMainProcess or onConfigSync runs retryTask, which passes
 * initTask to AllInSDKClient.retry on a worker; initTask calls KSecurity.Initialize. Each gid or
 * oaid arrival schedules a delayed device report whose reply yields a retention event, and several
 * callbacks call uploadOaId to post hashed IMEI and OAID until DataUtil records success.
 */
package com.kwai.security;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.kuaishou.android.security.KSecurity;
import com.kuaishou.android.security.base.exception.KSException;
import com.kuaishou.android.security.base.log.KSecuritySdkILog;
import com.kuaishou.android.security.internal.common.KSecurityContext;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.event.KwaiEventCenter;
import com.kwai.common.internal.event.event.RetentionReportEvent;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.log.KwaiSDKlog;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.plugins.interfaces.IPlugin;
import com.kwai.common.utils.AllInSdkUtil;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.MD5Utils;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.MultiGame;
import com.kwai.opensdk.allin.client.AllInSDKClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class KsecurityImpl extends TaskDespatchManager.Task implements IPlugin {

    /**
     * Log tag, also passed as the tag of the OkHttpCallBack wrapper in report().
     */
    private static final String TAG = "Sec";

    /**
     * Static keys handed to KSecurity.Initialize; onAppCreate overwrites both from
     * ks_security_config.properties when that file leaves at least one non-empty entry.
     */
    private static String key1 = "YOUR_KSECURITY_KEY_1";
    private static String key2 = "YOUR_KSECURITY_KEY_2";

    /**
     * Written on a ThreadUtil worker inside retryTask and read by onConfigSync, hence volatile;
     * once true it is never reset, so onConfigSync will not start initialization again.
     */
    private volatile boolean isRetryTaskInvoke = false;
    /**
     * Non-null means the OAID upload listener is already registered, so uploadOaId registers with
     * KsSecurityManager at most once per instance.
     */
    private KsSecurityManager.OnSecurityCallBack securityCallBack;

    /**
     * Main-looper handler used only to debounce uploadTask.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Delay in milliseconds before report() runs after a gid or oaid arrives.
     */
    private static final long DELAY_UPLOAD_TIME = 3000;
    /**
     * Kept as one instance so removeCallbacks can cancel a pending post before the next one is
     * queued.
     */
    private Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            report();
        }
    };


    /**
     * Static flag set by onInitSuccess; onConfigSync checks it to skip uploadOaId when
     * onInitSuccess has already triggered it.
     */
    private static boolean mInitSuccess;

    @Override
    public boolean isRuning() {
        // Always reports not running.
        return false;
    }

    @Override
    public void onInitWithActivity() {
    }

    @Override
    public void onAppCreate(Application application) {
        Flog.d(TAG, "onAppCreate start");
        // Secondary processes return here, so they load no keys, register no listeners and never
        // register this task.
        if (!AllInSdkUtil.isMainProcess(application)) {
            Log.d(TAG, "onAppCreate 只在主进程初始化.... ");
            return;
        }
        getProperties();
        if (null != sProperties && sProperties.size() > 0) {
            key1 = sProperties.getProperty("kwai_security_key_1");
            key2 = sProperties.getProperty("kwai_security_key_2");
        }
        registerRequestGidAndOaid();
        // Registered last, after keys are loaded and listeners are in place.
        TaskDespatchManager.registerTask(this);
    }

    @Override
    public void onInitSuccess() {
        super.onInitSuccess();
        mInitSuccess = true;
        uploadOaId();
    }

    @Override
    public void onConfigSync() {
        super.onConfigSync();
        Flog.d(TAG, "onConfigSync isRetryTaskInvoke: " + isRetryTaskInvoke + " isShowPrivacyDialog："
                + ConfigTask.isShowPrivacyDialog());
        // Starts security init here only if no earlier start happened and no privacy dialog is
        // pending; otherwise onAppStartMainProcess or the privacy-agree listener starts it.
        if (!isRetryTaskInvoke && !ConfigTask.isShowPrivacyDialog()) {
            retryTask.run();
        }
        KsSecurityManager.onConfigSync();
        if (!mInitSuccess) {
            uploadOaId();
        }
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        uploadOaId();
    }

    @Override
    public void onForeground() {
        super.onForeground();
        uploadOaId();
    }

    @Override
    public void onPrivacyAgree() {
        super.onPrivacyAgree();
        uploadOaId();
    }

    @Override
    public void onAppStartMainProcess() {
        super.onAppStartMainProcess();
        // If privacy is already accepted, init starts now; otherwise it is deferred until the user
        // taps agree.
        if (PermissionRemindManager.getInstance().getPrivacyAgreeState()) {
            retryTask.run();
        } else {
            //确保ks sec初始化已经在隐私同意后初始化
            PermissionRemindManager.getInstance().setPrivacyAgreeListener(new PermissionRemindManager.PermissionAgreeClickListener() {
                @Override
                public void onAgree() {
                    retryTask.run();
                }
            });
        }
    }

    @Override
    public void onNetworkConnectMaiProcess() {
        super.onNetworkConnectMaiProcess();
        // On reconnect, gid is requested again only when none is stored; both callbacks merely
        // log.
        if (TextUtils.isEmpty(DataUtil.getGlobalId())) {
            KsSecurityManager.registerAndRequestGid(new KsSecurityManager.OnSecurityCallBack() {
                @Override
                public void onSuccess(String gid) {
                    Flog.v(TAG, "网络发送变化，尝试获取gid成功" + gid);

                }

                @Override
                public void onError(int code, String msg) {
                    Flog.v(TAG, "网络发送变化，尝试获取gid失败" + code + " msg:" + msg);
                }
            });
        }
        uploadOaId();
    }

    private void registerRequestGidAndOaid() {
        KsSecurityManager.registerAndRequestGid(new KsSecurityManager.OnSecurityCallBack() {
            @Override
            public void onSuccess(String gId) {
                // Removing before posting collapses bursts: a gid at t=0 and an oaid at t=1s give
                // a single report() at t=4s.
                mainHandler.removeCallbacks(uploadTask);
                mainHandler.postDelayed(uploadTask, DELAY_UPLOAD_TIME);
                KwaiSDKlog.v(TAG, "upload with gid");
            }

            @Override
            public void onError(int code, String msg) {
            }
        });


        // Same debounce as the gid listener, sharing uploadTask, so gid and oaid arrivals together
        // trigger one report.
        KsSecurityManager.registerAndRequestOa(new KsSecurityManager.OnSecurityCallBack() {
            @Override
            public void onSuccess(String oaId) {
                mainHandler.removeCallbacks(uploadTask);
                mainHandler.postDelayed(uploadTask, DELAY_UPLOAD_TIME);
                KwaiSDKlog.v(TAG, "upload with oaid");

            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    /**
     * Hops onto a ThreadUtil worker; also re-entered from initTask through a one-second UI delay
     * while the device id is still empty.
     */
    private Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    // Set before the retry call so a concurrent onConfigSync sees it and does not
                    // start a second attempt.
                    isRetryTaskInvoke = true;
                    AllInSDKClient.retry(initTask);
                }
            });
        }
    };

    private void uploadOaId() {
        Flog.v(TAG, " call uploadOAID");
        // DataUtil's flag ends all further work once an upload has succeeded.
        if (DataUtil.hasUploadOAID()) {
            Flog.v(TAG, " cancel uploadOaid :" + DataUtil.hasUploadOAID());

            return;
        }
        // Only the first call creates and registers the listener; later calls before the OAID
        // arrives do nothing more.
        if (securityCallBack == null) {
            // Reports result 105 (upload started) once, at registration.
            logUploadOAIDStart();
            securityCallBack = new KsSecurityManager.OnSecurityCallBack() {
                @Override
                public void onSuccess(final String oaid) {
                    Flog.v(TAG, "upload oaid onSuccess");
                    // Checked again because the flag may have been set between registration and
                    // this callback.
                    if (DataUtil.hasUploadOAID()) {
                        Flog.v(TAG, " cancel uploadOaid :" + DataUtil.hasUploadOAID());
                        return;
                    }
                    if (TextUtils.isEmpty(oaid)) {
                        Flog.v(TAG, " cancel uploadOaid oaid is null");
                        return;
                    }
                    // doActiveRequest blocks on call.execute(), so it must run off the callback
                    // thread.
                    ThreadUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            Flog.v(TAG, "upload with oaid:" + oaid);
                            String imei = NetworkUtil.getIMEIWithoutRequestPermission();
                            boolean success = doActiveRequest(imei, oaid);
                            if (success) {
                                // Flag is set only on a 2xx; after a failure it stays clear, but
                                // securityCallBack remains set, so uploadOaId does not register a
                                // new listener.
                                DataUtil.markUploadOAIDSuccess();
                            }
                        }
                    });
                }

                @Override
                public void onError(int code, String msg) {
                    Flog.v(TAG, "upload oaid fail" + code + " " + msg);
                    // Reports result 103 when the OAID could not be obtained.
                    logOaidLoadFail();
                }
            };
            KsSecurityManager.registerAndRequestOa(securityCallBack);
        }
    }

    /**
     * Posts MD5 digests of the given IMEI and OAID as JSON to the active URL with app_id in the
     * query, executing synchronously; returns true only when OkHttp reports a 2xx status.
     */
    private boolean doActiveRequest(String imei, String oaid) {
        String baseUrl = KwaiGameConstant.getActiveUrl();
        String appId = GlobalData.getPropertieByKey("kwai_app_id", "");
        String url = baseUrl + "?app_id=" + appId;
        MediaType mediaType = MediaType.parse("application/json");
        JSONObject object = new JSONObject();
        // If a digest throws, the body keeps only the fields already put; failing on imei yields
        // an empty JSON object.
        try {
            object.put("imei", MD5Utils.getMd5Digest(imei));
            object.put("oaid", MD5Utils.getMd5Digest(oaid));
        } catch (Exception e) {
            Flog.e(TAG, "" + e.getMessage());
        }
        final RequestBody requestBody = RequestBody.create(mediaType, object.toString());
        Request.Builder builder = OkHttpManager.getDefaultRequestBuild();
        String ua = DataUtil.getUserAgent(GlobalData.getContext());
        Flog.d(TAG, "user-agent: " + ua + Thread.currentThread().getName());
        // Replaces the default user-agent header only when DataUtil supplies a non-empty one.
        if (!TextUtils.isEmpty(ua)) {
            builder.removeHeader("user-agent");
            builder.get().addHeader("user-agent", ua);
        }
        builder.post(requestBody).url(url);
        Map headers = OkHttpManager.getDefaultHeaders();
        // Header values use the stored IMEI and OAID from DataUtil, not the arguments hashed into
        // the body.
        headers.put("device-imei", MD5Utils.getMd5Digest(DataUtil.getIMEI()));
        headers.put("device-oaid", MD5Utils.getMd5Digest(DataUtil.getOaId()));
        Flog.d("app/ad/active", "request url=" + url + "\nheader" + new JSONObject(headers).toString() + "\nbody=" + object.toString());
        boolean success = false;
        try {
            Request request = builder.build();
            Call call = OkHttpManager.getOkHttpClient(null).newCall(request);
            Response response = call.execute();
            // Any non-2xx is reported with its HTTP status as the result code.
            if (response != null && response.isSuccessful()) {
                Flog.v(TAG, "upload success");
                success = true;
                logUploadImeiSuccess();
            } else {
                logUploadImeiFail(response);
            }
            Flog.d("app/ad/active", "response=" + response.toString());
            // string() reads the whole body, so it can throw IOException after the status was
            // already judged.
            ResponseBody body = response.body();
            if (body != null) {
                Flog.d("app/ad/active", "response body=" + body.string());
            }
        } catch (IOException e) {
            Flog.v(TAG, "upload fail with net error");
            Flog.e(TAG, e.getMessage());
            Flog.logException(e);
            logUploadImeiFail(null);
        }
        return success;
    }

    /**
     * All four reporters share the event name allin_sdk_deviceid and differ by result: 105 start,
     * 103 OAID load failure, 1 success, and 101 or an HTTP status for failure.
     */
    private void logUploadOAIDStart() {
        Map<String, String> params = new HashMap<>();
        params.put("result", "105");
        params.put("http_deviceid", DataUtil.getDeviceId());
        params.put("http_oaid", DataUtil.getOaId());
        params.put("system_deviceid", NetworkUtil.getIMEIWithoutRequestPermission());
        SDKReport.report("allin_sdk_deviceid", params);
    }

    /**
     * Null response means a network error and gives result 101; otherwise the status is used, e.g.
     * a 404 reply reports "404" with its message.
     */
    private void logUploadImeiFail(Response response) {
        Map<String, String> params = new HashMap<>();
        if (response == null) {
            params.put("result", "101");
        } else {
            params.put("result", String.valueOf(response.code()));
        }
        params.put("http_deviceid", DataUtil.getDeviceId());
        params.put("http_oaid", DataUtil.getOaId());
        params.put("system_deviceid", NetworkUtil.getIMEIWithoutRequestPermission());
        params.put("error_msg", ((response != null && response.message() != null) ? response.message() : ""));
        SDKReport.report("allin_sdk_deviceid", params);
    }

    private void logUploadImeiSuccess() {
        Map<String, String> params = new HashMap<>();
        params.put("result", "1");
        params.put("http_oaid", DataUtil.getOaId());
        params.put("http_deviceid", DataUtil.getDeviceId());
        params.put("system_deviceid", NetworkUtil.getIMEIWithoutRequestPermission());
        SDKReport.report("allin_sdk_deviceid", params);
    }

    private void logOaidLoadFail() {
        Map<String, String> params = new HashMap<>();
        params.put("result", "103");
        params.put("http_deviceid", DataUtil.getDeviceId());
        params.put("http_oaid", DataUtil.getOaId());
        params.put("system_deviceid", NetworkUtil.getIMEIWithoutRequestPermission());
        SDKReport.report("allin_sdk_deviceid", params);
    }

    /**
     * Loops until a device id exists: empty id schedules retryTask after 1000 ms on the UI thread,
     * which returns to a worker and retries this task.
     */
    private Runnable initTask = new Runnable() {
        @Override
        public void run() {
            // Device id not ready yet: retry later
            if (TextUtils.isEmpty(DataUtil.getDeviceId())) {
                ThreadUtil.executeUIDelay(retryTask, 1 * 1000);
                return;
            }
            try {
                // SYNC mode is passed to the SDK; its outcome arrives through the log callbacks
                // below.
                KSecurity.Initialize(GlobalData.getContext(),
                        key1,
                        key2,
                        CommonConfigManager.getAppId(),
                        DataUtil.getDeviceId(),
                        log,
                        KSecurityContext.Mode.SYNC);
            } catch (KSException e) {
                // Init exceptions go through the same error callback the SDK uses, so
                // KsSecurityManager learns of failure either way.
                log.onSeucrityError(e);
                e.printStackTrace();
            }
        }
    };


    /**
     * Static bridge: SDK report strings are only logged, while success and error are forwarded to
     * KsSecurityManager.
     */
    private static KSecuritySdkILog log = new KSecuritySdkILog() {
        @Override
        public void report(String s, String s1) {
            Flog.d(TAG, "S:" + s + " s1:" + s1);
        }

        @Override
        public void onSecuriySuccess() {
            KsSecurityManager.onSecuritySuccess();
        }

        @Override
        public void onSeucrityError(KSException e) {
            KsSecurityManager.onSecurityError(e);
        }

    };

    /**
     * Cached after the first getProperties call, including the empty fallback.
     */
    private static Properties sProperties;

    /**
     * Loads the config file once, removes entries whose value is an empty string, and always
     * returns a non-null object; if the file yields null, an empty Properties is cached and the
     * file is not read again.
     */
    public static Properties getProperties() {
        if (sProperties == null) {
            Properties properties = AllInSdkUtil.getProperties(GlobalData.getContext(), "ks_security_config.properties");
            sProperties = properties;
            if (properties != null) {
                Iterator<Map.Entry<Object, Object>> iterator = properties.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Object, Object> entry = iterator.next();
                    if (entry.getValue() instanceof String) {
                        if (TextUtils.isEmpty((String) entry.getValue())) {
                            // Removing through the iterator avoids ConcurrentModificationException
                            // while walking entrySet.
                            iterator.remove();
                            Flog.d("properties", entry.getKey() + "=" + entry.getValue());
                        }
                    }
                }
            }
        }
        if (sProperties == null) {
            sProperties = new Properties();
        }
        return sProperties;
    }

    /**
     * Posts an empty JSON object to the device report URL for the current parasitic app id,
     * asynchronously via enqueue.
     */
    private void report() {
        String url = KwaiGameConstant.getDeviceReport() + "?app_id=" + MultiGame.getInstance().getCurrentParasiticAppId();

        MediaType mediaType = MediaType.parse("application/json");
        final RequestBody requestBody = RequestBody.create(mediaType, new JSONObject().toString());
        Request.Builder builder = OkHttpManager.getDefaultRequestBuild();

        builder.post(requestBody).url(url);
        OkHttpManager.getOkHttpClient(null).newCall(builder.build())
                .enqueue(new OkHttpManager.OkHttpCallBack(TAG, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Flog.e(TAG, " report fail" + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Failed statuses are only logged; nothing is retried.
                        if (response.isSuccessful()) {
                            Flog.d(TAG, "report success");
                            final ResponseBody responseBody = response.body();
                            // Null or empty bodies end silently with no retention event.
                            if (responseBody == null) {
                                return;
                            }
                            final String sResponse = responseBody.string();
                            if (TextUtils.isEmpty(sResponse)) {
                                return;
                            }
                            // Parsing and the event post run on the main looper, so
                            // RetentionReportEvent receivers are called on the main thread.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(sResponse);
                                        // optInt yields 0 when the retention key is missing or not
                                        // numeric, and that 0 is still posted.
                                        int retention = jsonObject.optInt("retention");
                                        KwaiEventCenter.getInstance()
                                                .post(RetentionReportEvent.class)
                                                .onReceiveRetention(retention);
                                    } catch (JSONException e) {
                                        Flog.e(TAG, Log.getStackTraceString(e));
                                    }
                                }
                            });
                        } else {
                            Flog.e(TAG, " report fail" + response.code());
                        }
                    }
                }));
    }
}
