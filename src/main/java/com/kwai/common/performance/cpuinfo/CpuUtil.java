/*
 * Measures this process's CPU usage as a percentage rounded to two decimals, and returns 0 while
 * privacy is not enabled. From Android O on, it runs one top snapshot, takes the CPU column from
 * the header row, and divides this process's value by the core count. Earlier versions instead
 * compare kernel tick counters from /proc/stat and this process's stat file against the previous
 * call. That older path keeps its open files and last counters in static fields, so its first
 * successful call only records a baseline and returns 0.
 */
package com.kwai.common.performance.cpuinfo;

import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.kwai.common.permission.PermissionRemindManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

public class CpuUtil {
    /**
     * Kept open across calls and rewound with seek, so each sample re-reads the current counters
     * without reopening the file.
     */
    private static RandomAccessFile mProcStatFile;
    private static RandomAccessFile mAppStatFile;
    /**
     * Null until the first successful sample, so null marks that no baseline exists yet.
     */
    private static Long mLastCpuTime;
    private static Long mLastAppCpuTime;

    /**
     * 读取 /proc 下的 stat 文件计算
     *
     * @return cpu使用率
     */
    private static float getCPUData() {
        long cpuTime;
        long appTime;
        float value = 0.0f;

        try {
            if (null == mProcStatFile || null == mAppStatFile) {
                mProcStatFile = new RandomAccessFile("/proc/stat", "r");
                mAppStatFile = new RandomAccessFile("/proc/" + Process.myPid() + "/stat", "r");
            } else {
                mProcStatFile.seek(0L);
                mAppStatFile.seek(0L);
            }

            String procStatString = mProcStatFile.readLine();
            String appStatString = mAppStatFile.readLine();

            // The first line of /proc/stat is "cpu" followed by two spaces, so index 1 is empty
            // and indices 2–8 hold the user, nice, system, idle, iowait, irq and softirq ticks.
            String[] procStats = procStatString.split(" ");
            String[] appStats = appStatString.split(" ");

            cpuTime = Long.parseLong(procStats[2]) + Long.parseLong(procStats[3]) + Long.parseLong(procStats[4])
                    + Long.parseLong(procStats[5]) + Long.parseLong(procStats[6]) + Long.parseLong(procStats[7])
                    + Long.parseLong(procStats[8]);
            // Fields 14 and 15 of the process stat line (indices 13 and 14) are its user and
            // system ticks.
            appTime = Long.parseLong(appStats[13]) + Long.parseLong(appStats[14]);

            if (mLastCpuTime == null && mLastAppCpuTime == null) {
                mLastCpuTime = cpuTime;
                mLastAppCpuTime = appTime;
                return value;
            }

            // Example: if the app used 50 ticks while the whole CPU advanced 1000, the result is
            // 5.0.
            value = ((float) (appTime - mLastAppCpuTime) / (float) (cpuTime - mLastCpuTime)) * 100.f;
            mLastCpuTime = cpuTime;
            mLastAppCpuTime = appTime;
        } catch (Exception e) {
            // A missing file or an unparsable line leaves value at 0 and does not move the
            // baseline.
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Returns the row index of the CPU column named in a header line, or -1 for any other line.
     */
    private static int getCPUIndex(String cpuInfo) {
        if (cpuInfo.contains("CPU")) {
            String[] cpuInfoArray = cpuInfo.split("\\s+");
            for (
                    int i = 0;
                    i < cpuInfoArray.length; i++) {
                if (cpuInfoArray[i].contains("CPU")) {
                    // A header token such as "S[%CPU]" joins the state and CPU columns, which are
                    // separate tokens in the process rows.
                    return cpuInfoArray[i].startsWith("S[") ? i + 1 : i;
                }
            }
        }
        return -1;
    }

    /**
     * 8.0版本之后使用top命令方式
     */
    private static float getCpuDataForO() {
        java.lang.Process process = null;
        try {
            // top -n 1 prints a single snapshot, which the loop reads line by line.
            process = Runtime.getRuntime().exec("top -n 1");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            int cpuIndex = -1;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                int tempIndex = getCPUIndex(line);
                if (tempIndex != -1) {
                    cpuIndex = tempIndex;
                    continue;
                }
                // Rows are matched by their leading PID, and a row seen before any header is
                // skipped.
                if (line.startsWith(String.valueOf(Process.myPid()))) {
                    if (cpuIndex == -1) {
                        continue;
                    }
                    String[] param = line.split("\\s+");
                    if (param.length <= cpuIndex) {
                        continue;
                    }
                    String cpu = param[cpuIndex];
                    if (cpu.endsWith("%")) {
                        cpu = cpu.substring(0, cpu.lastIndexOf("%"));
                    }
                    // top's CPU figure can exceed 100 on multi-core devices; for example, 80 on 8
                    // cores gives 10.
                    float rate = Float.parseFloat(cpu) / Runtime.getRuntime().availableProcessors();
                    return rate;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Destroying the process in finally also stops top when the method returned early
            // after finding the row.
            if (null != process) {
                process.destroy();
            }
        }

        return 0;
    }

    /**
     * 得到当前CPU使用率
     */
    public static float getCpuUsage() {
        if (!PermissionRemindManager.isPrivacyEnable()) {//隐私未开启时返回0
            return 0;
        }
        float useage = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            useage = getCpuDataForO();
        } else {
            useage = getCPUData();
        }
        // Example: 12.3456 ×100 is 1234.56, which rounds to 1235 and returns 12.35.
        return (float) (Math.round(useage * 100)) / 100;
    }
}
