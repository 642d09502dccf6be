/*
 * Samples FPS, frame time, app memory, CPU usage and battery current on a dedicated handler thread
 * and periodically prints or reports them as comma-joined strings. Once the thread's looper is
 * ready, startScene queues a collect message that reschedules itself every second, along with four
 * self-rescheduling print and report messages. Each sample list keeps growing until its report
 * fires, which sends the data and clears those lists 200 ms later. quite() flushes any report
 * still pending, cancels every scheduled message and stops FPS sampling. All scheduling goes
 * through mWorkHandler, which exists only after the thread has started and its looper is prepared.
 */
package com.kwai.common.performance;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.performance.batteryinfo.BatteryInfo;
import com.kwai.common.performance.cpuinfo.CpuUtil;
import com.kwai.common.performance.fpsinfo.FpsUtil;
import com.kwai.common.performance.gpuinfo.RendererUtil;
import com.kwai.common.utils.DataUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs as its own thread and handles its own messages: every message code is dispatched from
 * handleMessage on this thread's looper.
 */
public class PerformanceReportTask extends HandlerThread implements Handler.Callback {

    private final int MSG_REPORT_FPS = 1; // 上报FPS
    private final int MSG_REPORT_PERFORMANCE_INFO = 2; // 上报Performance
    private final int MSG_COLLECT_PERFORMANCE = 3; // 收集性能数据
    private final int MSG_PRINT_FPS = 4; // 打印FPS
    private final int MSG_PRINT_PERFORMANCE_INFO = 5; // 打印Performance

    /**
     * Stays null until onLooperPrepared runs, so call start() and let the looper come up before
     * startScene, or no collect, print or report messages are queued.
     */
    private Handler mWorkHandler;

    private AtomicBoolean isStart;
    private int INTERVAL_FPS_PRINT_MS = 10 * 1000; // fps数据打印频率
    private int INTERVAL_FPS_REPORT_MS = 2 * 60 * 1000; // fps数据上报频率
    private int INTERVAL_PERFORMANCE_INFO_PRINT_MS = 20 * 1000; // 其他performance数据打印频率
    /**
     * The four intervals are in milliseconds and are read only when a message is next scheduled,
     * so changing one does not move a message that is already queued.
     */
    private int INTERVAL_PERFORMANCE_INFO_REPORT_MS = 5 * 60 * 1000; // 其他performance的上报频率

    public static final String REPORT_EVENT_NAME_FPS = "allin_sdk_fps"; // 上报fps类型eventName
    public static final String REPORT_EVENT_NAME_PERFORMANCE_INFO = "allin_sdk_performanceInfo"; // 上报其他类型性能数据eventName

    public PerformanceReportTask() {
        super("kwai_performance_report");
        isStart = new AtomicBoolean(false);
    }

    @Override
    protected void onLooperPrepared() {
        // Binds the handler to this thread's looper with this class as the callback, so every
        // sendEmptyMessage call below ends up in handleMessage on this thread.
        mWorkHandler = new Handler(getLooper(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REPORT_FPS:
                reportFPS();
                break;
            case MSG_REPORT_PERFORMANCE_INFO:
                reportPerformanceInfo();
                break;
            case MSG_COLLECT_PERFORMANCE:
                collectPerformanceInfo();
                break;
            case MSG_PRINT_FPS:
                printFPS();
                break;
            case MSG_PRINT_PERFORMANCE_INFO:
                printPerformanceInfo();
                break;
            default:
                break;
        }
        // Returns true for every code, including unknown ones, which marks the message as handled.
        return true;
    }

    /**
     * Takes seconds and ignores zero or negative values; for example, 30 becomes 30000 ms for the
     * next FPS report scheduling.
     */
    public void setFPSReportInterval(int second) {
        PerformanceReportManager.get().log(String.format("FPS上报间隔：%sm", second));
        if (second > 0) {
            INTERVAL_FPS_REPORT_MS = second * 1000;
        }
    }

    public void setFPSPrintInterval(int second) {
        PerformanceReportManager.get().log(String.format("FPS打印间隔：%sm", second));
        if (second > 0) {
            INTERVAL_FPS_PRINT_MS = second * 1000;
        }
    }

    public void setPerformanceReportInterval(int second) {
        PerformanceReportManager.get().log(String.format("Performance上报间隔：%sm", second));
        if (second > 0) {
            INTERVAL_PERFORMANCE_INFO_REPORT_MS = second * 1000;
        }
    }

    public void setPerformancePrintInterval(int second) {
        PerformanceReportManager.get().log(String.format("Performance打印间隔：%sm", second));
        if (second > 0) {
            INTERVAL_PERFORMANCE_INFO_PRINT_MS = second * 1000;
        }
    }

    public boolean isStart() {
        return isStart.get();
    }

    /**
     * The GPU model is rendered only when none is known yet. Collection starts at once, while each
     * print or report fires first after its interval, for example the first FPS report after the
     * default 120000 ms.
     */
    public void startScene() {
        if (!isStart.get()) {
            isStart.set(true);
        }
        if (TextUtils.isEmpty(RendererUtil.get().getGpuModel())) {
            RendererUtil.get().render();
        }
        if (mWorkHandler != null) {
            mWorkHandler.sendEmptyMessage(MSG_COLLECT_PERFORMANCE);
            mWorkHandler.sendEmptyMessageDelayed(MSG_REPORT_FPS, INTERVAL_FPS_REPORT_MS);
            mWorkHandler.sendEmptyMessageDelayed(MSG_PRINT_FPS, INTERVAL_FPS_PRINT_MS);
            mWorkHandler.sendEmptyMessageDelayed(MSG_REPORT_PERFORMANCE_INFO, INTERVAL_PERFORMANCE_INFO_REPORT_MS);
            mWorkHandler.sendEmptyMessageDelayed(MSG_PRINT_PERFORMANCE_INFO, INTERVAL_PERFORMANCE_INFO_PRINT_MS);
        }
        FpsUtil.startFPS();
    }

    /**
     * Any report still queued is sent immediately on the caller's thread, so data gathered since
     * the last report goes out before all message codes are removed. The delayed list-clearing
     * Runnables posted by those reports still run, because removeMessages matches only the five
     * message codes.
     */
    public void quite() {
        if (mWorkHandler != null) {
            if (mWorkHandler.hasMessages(MSG_REPORT_FPS)) {
                reportFPS();
            }
            if (mWorkHandler.hasMessages(MSG_REPORT_PERFORMANCE_INFO)) {
                reportPerformanceInfo();
            }
            mWorkHandler.removeMessages(MSG_REPORT_FPS);
            mWorkHandler.removeMessages(MSG_PRINT_FPS);
            mWorkHandler.removeMessages(MSG_REPORT_PERFORMANCE_INFO);
            mWorkHandler.removeMessages(MSG_PRINT_PERFORMANCE_INFO);
            mWorkHandler.removeMessages(MSG_COLLECT_PERFORMANCE);
        }
        FpsUtil.quiteFPS();
        if (isStart.get()) {
            isStart.set(false);
        }
    }

    /**
     * Printing does not clear any list, so each FPS print shows every sample gathered since the
     * last FPS report.
     */
    private void printFPS() {
        PerformanceReportManager.get().printLog(REPORT_EVENT_NAME_FPS + ": " + getFPSMap().toString());
        if (mWorkHandler != null) {
            mWorkHandler.removeMessages(MSG_PRINT_FPS);
            mWorkHandler.sendEmptyMessageDelayed(MSG_PRINT_FPS, INTERVAL_FPS_PRINT_MS);
        }
    }

    private void printPerformanceInfo() {
        PerformanceReportManager.get().printLog(REPORT_EVENT_NAME_PERFORMANCE_INFO + ": " + getPerformanceInfoMap().toString());
        if (mWorkHandler != null) {
            mWorkHandler.removeMessages(MSG_PRINT_PERFORMANCE_INFO);
            mWorkHandler.sendEmptyMessageDelayed(MSG_PRINT_PERFORMANCE_INFO, INTERVAL_PERFORMANCE_INFO_PRINT_MS);
        }
    }

    /**
     * The lists are cleared 200 ms after the report instead of at once. The remove-then-send pair
     * keeps a single pending FPS report, even when this runs from quite() instead of from the
     * queue.
     */
    private void reportFPS() {
        SDKReport.report(REPORT_EVENT_NAME_FPS, getFPSMap());
        PerformanceReportManager.get().log("reportFPS: " + PerformanceReportManager.get().getSceneName());
        if (mWorkHandler != null) {
            mWorkHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFpsList.clear();
                    mFrameTimeList.clear();
                }
            }, 200);
            mWorkHandler.removeMessages(MSG_REPORT_FPS);
            mWorkHandler.sendEmptyMessageDelayed(MSG_REPORT_FPS, INTERVAL_FPS_REPORT_MS);
        }
    }

    /**
     * Memory, CPU and current samples are cleared together after this report, and FPS data is left
     * alone. This uses the same delayed clearing and single-pending rescheduling as reportFPS.
     */
    private void reportPerformanceInfo() {
        PerformanceReportManager.get().log("reportPerformanceInfo: " + PerformanceReportManager.get().getSceneName());
        SDKReport.report(REPORT_EVENT_NAME_PERFORMANCE_INFO, getPerformanceInfoMap());
        if (mWorkHandler != null) {
            mWorkHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAppMemoryList.clear();
                    mCpuUsageList.clear();
                    mElectricCurrentList.clear();
                }
            }, 200);
            mWorkHandler.removeMessages(MSG_REPORT_PERFORMANCE_INFO);
            mWorkHandler.sendEmptyMessageDelayed(MSG_REPORT_PERFORMANCE_INFO, INTERVAL_PERFORMANCE_INFO_REPORT_MS);
        }
    }

    /**
     * The next poll is queued before sampling, so the one-second tick continues at a steady rate
     * while the collectors run. Each collector compares this tick's timestamp with its own last
     * sample time to decide whether to sample on this tick.
     */
    private void collectPerformanceInfo() {
        if (mWorkHandler != null) {
            mWorkHandler.removeMessages(MSG_COLLECT_PERFORMANCE);
            // 每秒轮询一次，各项数据按各自的间隔采集
            mWorkHandler.sendEmptyMessageDelayed(MSG_COLLECT_PERFORMANCE, 1000);
        }
        long timestamp = System.currentTimeMillis();
        collectFps(timestamp);
        collectFrameTime(timestamp);
        collectAppMemory(timestamp);
        collectCpuUsage(timestamp);
        collectElectricCurrent(timestamp);
    }

    private long lastCollectFPSTimestamp;
    private List<Integer> mFpsList = new LinkedList<>(); // 帧率集合

    /**
     * The last-sample time starts at 0, so the first tick always samples. With the one-second
     * poll, FPS is normally taken on every tick.
     */
    private void collectFps(long timestamp) {
        if (timestamp - lastCollectFPSTimestamp >= 1000) {
            int fps = FpsUtil.getFPS();
            if (fps != 0) {
                mFpsList.add(fps);
            } else {
                // A zero reading is retried once after 200 ms, and the retried value is stored
                // even if it is zero again. The last-sample time is still updated, so the next
                // sample waits for the next gated tick.
                mWorkHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 取值为0时，延迟后再取一次
                        mFpsList.add(FpsUtil.getFPS());
                    }
                }, 200);
            }
            lastCollectFPSTimestamp = timestamp;
        }

    }

    private long lastCollectFrameTimestamp;
    private List<Float> mFrameTimeList = new LinkedList<>(); // 帧耗时集合

    private void collectFrameTime(long timestamp) {
        // Follows the same one-second gate and single delayed retry on zero as collectFps, using
        // frame time.
        if (timestamp - lastCollectFrameTimestamp >= 1000) {
            float frameTime = FpsUtil.getFrameTime();
            if (frameTime != 0) {
                mFrameTimeList.add(frameTime);
            } else {
                mWorkHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 取值为0时，延迟后再取一次
                        mFrameTimeList.add(FpsUtil.getFrameTime());
                    }
                }, 200);
            }
            lastCollectFrameTimestamp = timestamp;
        }

    }

    private long lastCollectAppMemoryTimestamp;
    private List<Long> mAppMemoryList = new LinkedList<>();

    private void collectAppMemory(long timestamp) {
        // Memory is sampled at most once every 10 s, so a 5-minute report window holds about 30
        // values.
        if (timestamp - lastCollectAppMemoryTimestamp >= 10 * 1000) {
            mAppMemoryList.add(DataUtil.getAppMemory());
            lastCollectAppMemoryTimestamp = timestamp;
        }
    }

    private long lastCollectCpuUsageTimestamp;
    private List<Float> mCpuUsageList = new LinkedList<>();

    private void collectCpuUsage(long timestamp) {
        // CPU usage is sampled at most once every 2 s, so a 5-minute window holds about 150
        // values.
        if (timestamp - lastCollectCpuUsageTimestamp >= 2 * 1000) {
            mCpuUsageList.add(CpuUtil.getCpuUsage());
            lastCollectCpuUsageTimestamp = timestamp;
        }
    }

    private long lastCollectElectricCurrentTimestamp;
    private List<Float> mElectricCurrentList = new LinkedList<>();

    private void collectElectricCurrent(long timestamp) {
        if (timestamp - lastCollectElectricCurrentTimestamp >= 5 * 1000) {
            float electricCurrent = BatteryInfo.getElectricCurrent(GlobalData.getContext());
            // A zero current reading is dropped without a retry, but it still resets the 5 s
            // timer, so an hour of zero readings yields an empty list.
            if (electricCurrent != 0) {
                mElectricCurrentList.add(electricCurrent);
            }
            lastCollectElectricCurrentTimestamp = timestamp;
        }
    }

    /**
     * Joins each list in insertion order with commas and no trailing comma, so the samples [60,
     * 58, 59] become "60,58,59". An empty list gives an empty string rather than omitting the key.
     */
    public HashMap<String, String> getFPSMap() {
        HashMap<String, String> map = new HashMap<>();
        StringBuilder fpsBuilder = new StringBuilder();
        int i = 0;
        if (mFpsList.size() > 0) {
            for (i = 0; i < mFpsList.size(); i++) {
                fpsBuilder.append(mFpsList.get(i));
                if (i != mFpsList.size() - 1) {
                    fpsBuilder.append(",");
                }
            }
        }

        i = 0;
        StringBuilder frameTimeBuilder = new StringBuilder();
        if (mFrameTimeList.size() > 0) {
            for (i = 0; i < mFrameTimeList.size(); i++) {
                frameTimeBuilder.append(mFrameTimeList.get(i));
                if (i != mFrameTimeList.size() - 1) {
                    frameTimeBuilder.append(",");
                }
            }
        }
        map.put("allinFps", fpsBuilder.toString());
        map.put("allinFrameTime", frameTimeBuilder.toString());
        // The timestamp records when the map was built, not when the samples were taken.
        map.put("allinReportTimestamp", System.currentTimeMillis() + "");
        map.put(PerformanceReportManager.KEY_SCENE, PerformanceReportManager.get().getSceneName());
        return map;
    }


    /**
     * Builds the non-FPS payload by the same join rule, where an empty list becomes "".
     * allinPowerConsumption is always sent as an empty string.
     */
    public HashMap<String, String> getPerformanceInfoMap() {
        HashMap<String, String> map = new HashMap<>();
        int i = 0;
        StringBuilder memoryBuilder = new StringBuilder();
        for (i = 0; i < mAppMemoryList.size(); i++) {
            memoryBuilder.append(mAppMemoryList.get(i));
            if (i != mAppMemoryList.size() - 1) {
                memoryBuilder.append(",");
            }
        }
        i = 0;
        StringBuilder cpuBuilder = new StringBuilder();
        for (i = 0; i < mCpuUsageList.size(); i++) {
            cpuBuilder.append(mCpuUsageList.get(i));
            if (i != mCpuUsageList.size() - 1) {
                cpuBuilder.append(",");
            }
        }
        i = 0;
        StringBuilder electricCurrentBuilder = new StringBuilder();
        for (i = 0; i < mElectricCurrentList.size(); i++) {
            electricCurrentBuilder.append(mElectricCurrentList.get(i));
            if (i != mElectricCurrentList.size() - 1) {
                electricCurrentBuilder.append(",");
            }
        }
        map.put("allinAppMemory", memoryBuilder.toString());
        map.put("allinElectricCurrent", electricCurrentBuilder.toString());
        map.put("allinCpuUsage", cpuBuilder.toString());
        map.put("allinPowerConsumption", "");
        map.put("allinReportTimestamp", System.currentTimeMillis() + "");
        map.put(PerformanceReportManager.KEY_SCENE, PerformanceReportManager.get().getSceneName());
        return map;
    }
}
