/*
 * Collects device, network, scene, picture quality and frame rate data and sends each as a named
 * event through SDKReport, most events carrying the current scene name. One instance exists, built
 * on the first get(). Its constructor starts a PerformanceReportTask and registers SDK callbacks:
 * init success replays cached events and then sends device info, config sync loads switches and
 * intervals, and login resends device info. When the main activity is destroyed, unsent FPS and
 * performance maps are cached in shared preferences for the next init. Each public report method
 * returns early while isReportEnable is false.
 */
package com.kwai.common.performance;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.ActivityLifeCycleListenerImpl;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.gson.Gson;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.performance.gpuinfo.RendererUtil;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.SystemUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class PerformanceReportManager {
    public final static String TAG = "PerformanceReportManager";

    /**
     * The holder class builds the instance on the first get() call, so the task thread starts and
     * the callbacks are registered only then.
     */
    public static PerformanceReportManager get() {
        return PerformanceManagerHolder.instance;
    }

    private static class PerformanceManagerHolder {
        private static PerformanceReportManager instance = new PerformanceReportManager();
    }

    /**
     * Starts true and stays so until config sync or setIsReportEnable changes it.
     */
    private boolean isReportEnable = true;

    private PerformanceReportTask mHandlerThread;

    // 帧率上报
    private String mTargetFps = "";

    // 画质上报
    private String mPictureQuality = "";

    // 场景上报
    private static final String DEFAULT_SCENE_NAME = "0";
    /**
     * "0" marks that no scene has been reported yet; reportScene compares against it.
     */
    private String mSceneName = DEFAULT_SCENE_NAME;

    public static String KEY_SCENE = "allinScene";

    private static String SP_CACHE_REPORT = "kwai_performance_cache_report";

    private PerformanceReportManager() {
        // The task is started here, before taskConfig or reportScene can call its setters,
        // startScene() or quite().
        mHandlerThread = new PerformanceReportTask();
        mHandlerThread.start();

        TaskDespatchManager.registerTask(new TaskDespatchManager.Task() {

            @Override
            public void onInitSuccess() {
                // Cached events are replayed before the fresh device info is sent.
                reportCacheData();
                reportDeviceInfo();
            }

            @Override
            public void onConfigSync() {
                taskConfig();
            }

            @Override
            public void onLoginSuccess() {
                reportDeviceInfo();
            }
        });

        KwaiGameSDK.addActivityLifeCycleListener(new ActivityLifeCycleListenerImpl() {
            @Override
            public void onDestroy(Activity activity) {
                // Only the main activity's destroy saves the cache; other activities are ignored.
                if (GlobalData.getMainActivity() != activity) {
                    return;
                }
                saveCacheReportData();
            }
        });
    }

    public void log(String logInfo) {
        // Prints only when the "All_" tag is loggable at DEBUG.
        if (Log.isLoggable("All_", Log.DEBUG)) {
            Flog.d(TAG, logInfo);
        }
    }

    /**
     * Same gate as log(), but writes through android.util.Log instead of Flog.
     */
    public void printLog(String logInfo) {
        if (Log.isLoggable("All_", Log.DEBUG)) {
            Log.d(TAG, logInfo);
        }
    }

    /**
     * Reads the global config JSON, and an empty config changes nothing. A missing
     * is_performance_report key counts as true, and missing interval keys fall back to 10, 120, 20
     * and 300. A parse error is printed and the remaining settings are skipped.
     */
    private void taskConfig() {
        String ccData = DataUtil.getGlobalConfig();
        if (TextUtils.isEmpty(ccData)) {
            return;
        }

        try {
            JSONObject configJson = new JSONObject(ccData);
            boolean isReportEnable = configJson.optBoolean("is_performance_report", true);
            setIsReportEnable(isReportEnable);

            // 上报设置
            JSONObject sdkTrackingConfig = configJson.optJSONObject("sdk_tracking_config");
            // Intervals are set only when sdk_tracking_config is present; otherwise the task keeps
            // its current values.
            if (sdkTrackingConfig != null) {
                mHandlerThread.setFPSPrintInterval(sdkTrackingConfig.optInt("fps_print_rate", 10));
                mHandlerThread.setFPSReportInterval(sdkTrackingConfig.optInt("fps_report_rate", 120));
                mHandlerThread.setPerformancePrintInterval(sdkTrackingConfig.optInt("performanceInfo_print_rate", 20));
                mHandlerThread.setPerformanceReportInterval(sdkTrackingConfig.optInt("performanceInfo_report_rate", 300));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 1. 设备硬件信息上报
    public void reportDeviceInfo() {
        if (!isReportEnable) {
            log("reportDeviceInfo 日志上报开关未打开");
            return;
        }
        log(String.format("reportDeviceInfo"));
        // Numbers become strings by appending "". The event also carries the last picture quality,
        // target FPS and scene, so it is resent whenever those change.
        HashMap<String, String> data = new HashMap<>();
        data.put("allinCpuModel", DataUtil.getCpuModel());
        data.put("allinGpuModel", RendererUtil.get().getGpuModel());
        data.put("allinCpuCore", DataUtil.getCpuCore() + "");
        data.put("allinCpuFreq", DataUtil.getCpuFreq() + "");
        data.put("allinOpenGLESVersion", SystemUtil.getGLESVersion(GlobalData.getContext()));
        data.put("allinMacAddress", DataUtil.getMacAddress());
        data.put("allinAllMemory", DataUtil.getAllMemory() + "");
        data.put("allinAllDisk", DataUtil.getAllDisk() + "");
        data.put("allinResidueDisk", DataUtil.getResidueDisk() + "");
        data.put("pictureQuality", mPictureQuality);
        data.put("targetFps", mTargetFps);
        data.put(KEY_SCENE, mSceneName);

        SDKReport.report("allin_sdk_deviceInfo", data);
    }

    // 2. 游戏扩展信息上报
    public void reportGameExpandInfo(HashMap<String, String> data) {
        if (!isReportEnable) {
            log("reportGameExpandInfo 日志上报开关未打开");
            return;
        }
        log("reportGameExpandInfo");
        // A null map is replaced. A non-null map is changed in place, so the caller's map gains
        // the scene key.
        if (data == null) {
            data = new HashMap<>();
        }
        data.put(KEY_SCENE, mSceneName);
        SDKReport.report("allin_sdk_performance_expand", data);
    }

    // 3. 网络延时上报
    public void reportGameNetworkWithDelayTime(String delayTime, String netAddress, String port, String pingType) {
        if (!isReportEnable) {
            log("reportGameNetworkWithDelayTime 日志上报开关未打开");
            return;
        }
        log(
                String.format(
                        "reportGameNetworkWithDelayTime: delayTime=%s netAddress=%s port=%s pingType=%s",
                        delayTime, netAddress, port, pingType));
        HashMap<String, String> data = new HashMap<>();

        // 延时检测基础数据
        data.put("delayTime", delayTime);
        data.put("netAddress", netAddress);
        data.put("port", port);
        data.put("pingType", pingType);

        // 其它网络信息
        data.put("allinWifiRssi", DataUtil.getWifiRssi() + "");
        data.put("allinSignalLevel", DataUtil.getSignalLevel() + "");
        data.put("allinProxy", DataUtil.getProxyState() + "");
        data.put("allinIdns", DataUtil.getLDNS());
        data.put(KEY_SCENE, mSceneName);

        SDKReport.report("allin_sdk_network", data);
    }

    // 4. 游戏画质上报
    public void reportGamePictureQuality(String pictureQuality) {
        if (!isReportEnable) {
            log("reportGamePictureQuality 日志上报开关未打开");
            return;
        }
        log(String.format("reportGamePictureQuality: pictureQuality=%s", pictureQuality));
        // The value is stored only when reporting is on, and is then sent as part of a new device
        // info event.
        this.mPictureQuality = pictureQuality;

        // 更新画质参数保存
        reportDeviceInfo();
    }

    // 5. 游戏帧率上报
    public void reportGameTargetFPS(int targetFPS) {
        if (!isReportEnable) {
            log("reportGameTargetFPS 日志上报开关未打开");
            return;
        }
        log(String.format("reportGameTargetFPS: targetFPS=%s", targetFPS));
        // For example 60 becomes "60" and appears as targetFps in the device info event.
        this.mTargetFps = targetFPS + "";

        // 更新帧率参数保存
        reportDeviceInfo();
    }

    // 6.游戏场景上报
    public void reportScene(String sceneName, String action) {
        if (!isReportEnable) {
            log("reportScene 日志上报开关未打开");
            return;
        }
        log(String.format("reportScene: sceneName=%s action=%s", sceneName, action));
        HashMap<String, String> data = new HashMap<>();

        // Uses the passed scene name, not mSceneName, since mSceneName still holds the previous
        // scene here.
        data.put(KEY_SCENE, sceneName);
        data.put("allinSceneAction", action);
        SDKReport.report("allin_sdk_scene", data);

        // 开始记录fps
        if (KwaiGamePerformanceConstant.KwaiGamePerformanceReportSceneActionEnter.equals(action)) {
            if (!DEFAULT_SCENE_NAME.equals(mSceneName)) {  // 上次的场景没清空，加一次强制清空数据
                // 退出场景
                if (!mSceneName.equals(sceneName)) {
                    mHandlerThread.quite();
                }
            }
            mHandlerThread.startScene();
        }
        // Quit stops the task; the loaded action triggers nothing beyond the scene event.
        if (KwaiGamePerformanceConstant.KwaiGamePerformanceReportSceneActionQuit.equals(action)) {
            mHandlerThread.quite();
        }
        // Set after the checks so they compare against the previous scene; after a quit it holds
        // the quit scene's name, not "0".
        mSceneName = sceneName;
    }

    /**
     * The cache is a JSON object mapping event names to JSON strings of maps. Each non-empty entry
     * is parsed with Gson and reported under its name. The cache is cleared only after the loop
     * ends, so a thrown exception leaves it in place for the next init.
     */
    private void reportCacheData() {
        final String cacheLogJson = DataUtil.getSPValue(SP_CACHE_REPORT);
        if (!TextUtils.isEmpty(cacheLogJson)) {
            try {
                JSONObject json = new JSONObject(cacheLogJson);
                Iterator iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    String value = json.optString(key);
                    if (!TextUtils.isEmpty(value)) {
                        HashMap<String, String> data = new Gson().fromJson(value, HashMap.class);
                        SDKReport.report(key, data);
                    }
                }

                log("上传保存的打点数据......");
                DataUtil.saveSPValue(SP_CACHE_REPORT, "");
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    // 主 Activity 销毁时保存未上报的数据
    public void saveCacheReportData() {
        try {
            // Nothing is saved while reporting is off or the task has not started.
            if (!isReportEnable || !mHandlerThread.isStart()) {
                return;
            }

            JSONObject json = new JSONObject();

            // FPS 缓存的数据
            HashMap<String, String> fpsLastMap = mHandlerThread.getFPSMap();
            // Each map is stored as a JSON string under its event name, the shape reportCacheData
            // reads back. This overwrites any earlier cache.
            json.put("allin_sdk_fps", new Gson().toJson(fpsLastMap));

            // 性能数据
            HashMap<String, String> performanceInfoLastMap = mHandlerThread.getPerformanceInfoMap();
            json.put("allin_sdk_performanceInfo", new Gson().toJson(performanceInfoLastMap));

            DataUtil.saveSPValue(SP_CACHE_REPORT, json.toString());
            log("保存未上报的打点数据......");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turning reporting off stops the task through quite(). Turning it on does not restart it; the
     * task starts again on the next scene enter.
     */
    public void setIsReportEnable(boolean isReportEnable) {
        this.isReportEnable = isReportEnable;
        log(String.format("上报是否开启：%s", isReportEnable));
        if (!isReportEnable) {
            mHandlerThread.quite();
        }
    }

    /**
     * Returns "0" until a scene is reported.
     */
    public String getSceneName() {
        return mSceneName;
    }
}
