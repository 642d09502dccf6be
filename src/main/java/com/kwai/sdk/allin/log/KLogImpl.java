/*
 * Log-upload plugin that routes SDK event data to the Kanas logging library. onAppCreate wires
 * Kanas's internal logging to Flog and supplies device id and privacy state on demand. It also
 * sets app id and tag, registers an error listener, initializes Kanas and reports the init call.
 * report converts LogData to KanasLogData and forwards it unless the action is blacklisted. Kanas
 * errors reach SDKReport every time, but are printed at most once per five minutes and raised as
 * an internal exception at most once per hour, tracked by two per-instance timestamps.
 */
package com.kwai.sdk.allin.log;

import android.app.Application;
import android.text.TextUtils;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.log.ILog;
import com.kwai.common.internal.log.model.LogData;
import com.kwai.common.internal.report.IReportData;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.report.model.ReportModel;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.MultiGame;
import com.kwai.sdk.allin.base.kanas.IKanasLogger;
import com.kwai.sdk.allin.base.kanas.KanasLogData;
import com.kwai.sdk.allin.base.kanas.KanasLogType;
import com.kwai.sdk.allin.base.kanas.KanasManager;
import com.kwai.sdk.allin.base.kanas.KanasParamConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传日志插件
 */
public class KLogImpl implements ILog {

    private static final String TAG = "KLogImpl";
    /**
     * Actions never forwarded to Kanas; it holds the action reportKanasError uses, so such error
     * reports arriving through report are dropped.
     */
    private static final List<String> BLACK_ACTION_LIST = new ArrayList<>();

    /**
     * Time of the last printed Kanas error; starting at 0 lets the first one print.
     */
    private long startTime = 0;
    /**
     * Time of the last internal exception raised for a Kanas error; starting at 0 lets the first
     * one through.
     */
    private long startExceptionTime = 0;

    {
        // Instance initializer, so each construction appends to the shared static list again;
        // duplicates do not change the contains check.
        BLACK_ACTION_LIST.add("allin_sdk_kanas_error");
    }

    @Override
    public int getMinSupport() {
        return 16;
    }

    @Override
    public void onAppCreate(Application application, String appName) {
        // Kanas's own log lines go to Flog at the same level and with the same tag.
        KanasManager.getInstance().setLogger(new IKanasLogger() {
            @Override
            public void v(String tag, String msg) {
                Flog.v(tag, msg);
            }

            @Override
            public void i(String tag, String msg) {
                Flog.i(tag, msg);
            }

            @Override
            public void d(String tag, String msg) {
                Flog.d(tag, msg);
            }

            @Override
            public void w(String tag, String msg) {
                Flog.w(tag, msg);
            }

            @Override
            public void e(String tag, String msg) {
                Flog.e(tag, msg);
            }
        });
        KanasParamConfig kanasParamConfig = new KanasParamConfig();
        kanasParamConfig.setPrivacyListener(new KanasParamConfig.KanasPrivacyListener() {
            @Override
            public String getDeviceId() {
                // A null or empty device id is reported as "0".
                if (TextUtils.isEmpty(DataUtil.getDeviceId())) {
                    return "0";
                }
                return DataUtil.getDeviceId();
            }

            @Override
            public boolean isAgreePrivacy() {
                return PermissionRemindManager.isPrivacyEnable();
            }
        });

        kanasParamConfig.setAppId(MultiGame.getInstance().getCurrentParasiticAppId());
        kanasParamConfig.setLogTag("All_");
        kanasParamConfig.setNeedInitAzeroth(false);
        kanasParamConfig.setKanasLoggerListener(new KanasParamConfig.KanasLoggerListener() {
            @Override
            public void onError(Throwable throwable) {
                // Each error is turned into text once, then reported and printed, each with its
                // own throttle.
                String errorStack = getStackInfo(throwable);
                reportKanasError(errorStack);
                printKanasThrowable(errorStack);
            }

            @Override
            public void onLogEvent(String s, String s1) {
                Flog.d(TAG, "onLogEvent s:" + s + " s1:" + s1);
            }
        });
        // Init comes after the logger and every config setter, so Kanas starts with its listeners
        // in place; the init call is reported afterward.
        KanasManager.getInstance().init(application, kanasParamConfig, ConfigKanas.getAgent());
        reportInitCall();
    }

    @Override
    public void report(IReportData reportData) {
        // Null or any other IReportData type fails this instanceof test and throws.
        if (!(reportData instanceof LogData)) {
            throw new IllegalArgumentException("report data should be LogData");
        }
        String action = reportData.getAction();
        if (BLACK_ACTION_LIST.contains(action)) {
            Flog.e(TAG, "action:" + action + "[当前action在黑名单，不允许上传]");
            return;
        }
        LogData data = (LogData) reportData;
        // The random id is written into the caller's own params before conversion, so the caller's
        // LogData changes too.
        data.getParams().putString("random_id", DataUtil.getRandomId());
        KanasManager.getInstance().reportData(changeData(data));
    }

    @Override
    public void logException(Thread t, Throwable e) {
        KanasManager.getInstance().unCaughtException(t, e);
    }

    private KanasLogData changeData(LogData kwaiData) {
        KanasLogData kanasLogData = new KanasLogData();
        // Types map one-to-one by name; a type outside these five leaves the Kanas type unset, and
        // a null type throws from the switch.
        switch (kwaiData.getKanasType()) {
            case Element:
                kanasLogData.setKanasLogType(KanasLogType.Element);
                break;
            case TASK:
                kanasLogData.setKanasLogType(KanasLogType.TASK);
                break;
            case PAGE:
                kanasLogData.setKanasLogType(KanasLogType.PAGE);
                break;
            case LAUNCH:
                kanasLogData.setKanasLogType(KanasLogType.LAUNCH);
                break;
            case CUSTOM:
                kanasLogData.setKanasLogType(KanasLogType.CUSTOM);
                break;
        }
        // Remaining fields are copied one by one without conversion.
        kanasLogData.setAction(kwaiData.getAction());
        kanasLogData.setParams(kwaiData.getParams());
        kanasLogData.setDetails(kwaiData.getDetails());

        kanasLogData.setSubBiz(kwaiData.getSubBiz());
        kanasLogData.setRealTime(kwaiData.isRealTime());
        kanasLogData.setType(kwaiData.getType());
        kanasLogData.setStatus(kwaiData.getStatus());
        kanasLogData.setOperationType(kwaiData.getOperationType());
        kanasLogData.setSessionId(kwaiData.getSessionId());
        kanasLogData.setCreateTime(kwaiData.getCreateTime());
        kanasLogData.setName(kwaiData.getName());
        kanasLogData.setActionType(kwaiData.getActionType());
        kanasLogData.setMode(kwaiData.getMode());
        kanasLogData.setSource(kwaiData.getSource());
        return kanasLogData;
    }

    private void reportInitCall() {
        SDKReport.report("allin_sdk_kanas_init_call", null);
    }

    private void printKanasThrowable(String errorStack) {
        // Prints at most once per 300,000 ms. Example: after a print at time T, an error at T+200
        // s is skipped, while one at T+301 s prints and moves startTime.
        if (System.currentTimeMillis() - startTime < 5 * 60 * 1000) {
            return;
        }
        startTime = System.currentTimeMillis();
        Flog.e(TAG, errorStack);
    }


    /**
     * Produces message, localized message, cause and one stack frame per line; a null message or
     * cause appears as "null", and a null throwable gives an empty string.
     */
    private String getStackInfo(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("errorMsg:\n");
        sb.append(throwable.getMessage());
        sb.append("\n");

        sb.append("errorLocalizedMessage:\n");
        sb.append(throwable.getLocalizedMessage());
        sb.append("\n");

        sb.append("errorCause:\n");
        sb.append(throwable.getCause());
        sb.append("\n");

        sb.append("stackTrace:");
        sb.append("\n");
        StackTraceElement[] elements = throwable.getStackTrace();
        for (StackTraceElement stackTraceElement : elements) {
            sb.append(stackTraceElement.toString());
            sb.append("\n");
        }
        return sb.toString();
    }

    private void reportKanasError(String errorStack) {
        // Every error goes to SDKReport. Only after more than 3,600,000 ms since the last one is
        // it also passed to Flog.logException with code 404, the value BlogImpl.logException
        // treats as an SDK-internal event.
        Map<String, String> params = new HashMap<>();
        params.put("errorMsg", errorStack);
        SDKReport.report("allin_sdk_kanas_error", params);
        if (System.currentTimeMillis() - startExceptionTime > 60 * 60 * 1000) {
            Flog.logException(404, "allin_sdk_kanas_error", errorStack, "", params);
            startExceptionTime = System.currentTimeMillis();
        }
    }

    /**
     * Does nothing: Kanas starts in onAppCreate and reads consent through the privacy listener;
     * the ILog hooks below are likewise empty.
     */
    @Override
    public void initSdk(boolean needAgreePrivacy) {

    }

    @Override
    public void onLogin(String loginId) {

    }


    @Override
    public void logCustom(String s, Map<String, String> map) {

    }

    @Override
    public void logLogin(String s, Map<String, String> map) {

    }

    @Override
    public void logPay(String s, Map<String, String> map) {

    }


    @Override
    public void setServerUrl(String s) {

    }

    @Override
    public void reportExtraData(ReportModel reportModel) {

    }
}
