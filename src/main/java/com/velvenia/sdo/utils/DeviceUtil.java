/*
 * Static helpers that report device and process facts: Build fields, process IDs, memory, screen
 * size, CPU core count, frequency and name. Several helpers read Linux files under /proc and /sys.
 * parseFileForValue and extractValue form a small parser shared by the memory and CPU-frequency
 * lookups. getCPUMaxFreqKHz depends on getNumberOfCPUCores for how many cpuN directories to probe.
 * Failures map to -1 (DEVICEINFO_UNKNOWN), an empty string, or "0GB".
 */
package com.velvenia.sdo.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;

public class DeviceUtil {
    public static final int DEVICEINFO_UNKNOWN = -1;

    /**
     * Accepts names made of "cpu" followed only by digits, such as cpu0 or cpu12, and rejects
     * cpufreq or cpuidle. The bare name "cpu" also passes, because no characters after it are
     * checked.
     */
    private static final FileFilter CPU_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String path = pathname.getName();
            if (path.startsWith("cpu")) {
                for (int i = 3; i < path.length(); i++) {
                    if (!Character.isDigit(path.charAt(i))) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Reads the stream looking for a line that starts with the specified key
     * and returns the number that follows it on that line.
     *
     * @param textToMatch
     *            - Text found at the start of the line but before the number
     * @param fStream
     *            - File to read
     * @return - A numerical value following textToMatch or -1 for unknown
     */
    private static int parseFileForValue(String textToMatch, FileInputStream fStream) {

        // Only a single read of up to 1024 bytes is examined, so a key that appears later in the
        // file is not found.
        byte[] buffer = new byte[1024];

        int length;
        try {
            length = fStream.read(buffer);
            for (int i = 0; i < length; i++) {
                // Matching starts at the buffer start and just after each newline, comparing bytes
                // against textToMatch one at a time. On a full match, the number is taken from
                // that position; for "MemTotal:  3801234 kB" the result is 3801234.
                if (buffer[i] == '\n' || i == 0) {
                    if (buffer[i] == '\n')
                        i++;
                    for (int j = i, k = 0; j < length; j++, k++) {
                        if (buffer[j] != textToMatch.charAt(k)) {
                            break;
                        }
                        if (k == textToMatch.length() - 1) {
                            return extractValue(buffer, j);
                        }
                    }
                }
            }
        } catch (IOException | NumberFormatException ex) {
        }
        // Returned when no line matches or reading or parsing fails.
        return -1;
    }

    /**
     * Scans forward from index, staying on the current line, to the first digit, then parses the
     * run of digits that follows. "cpu MHz : 1800.000" yields 1800, because the run stops at the
     * dot. A line with no digit gives -1.
     */
    private static int extractValue(byte[] buffer, int index) {
        //skip ahead to the first digit
        while (index < buffer.length && buffer[index] != '\n') {
            if (Character.isDigit(buffer[index])) {
                int start = index;
                index++;
                while (index < buffer.length && Character.isDigit(buffer[index])) {
                    index++;
                }
                return Integer.parseInt(new String(buffer, 0, start, index - start));
            }
            index++;
        }
        return DEVICEINFO_UNKNOWN;
    }

    public static String getDevice() {
        return android.os.Build.DEVICE;
    }

    /**
     * Returns the total memory of the system in bytes, or -1 if unknown
     * @return memory in bytes
     */
    public static long getTotalMemory() {
        return getTotalMemory(UnityPlayer.currentActivity);
    }

    /**
     * On Jelly Bean and later, the total comes straight from ActivityManager in bytes. Earlier
     * versions parse MemTotal, which is in kB, and multiply by 1024, so 3801234 becomes
     * 3892463616.
     */
    public static long getTotalMemory(Context context) {
        if(context == null) {
            return DEVICEINFO_UNKNOWN;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            ActivityManager ac = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            ac.getMemoryInfo(memInfo);
            return memInfo.totalMem;
        } else {
            long totalMem = DEVICEINFO_UNKNOWN;
            try {
                FileInputStream stream = new FileInputStream("/proc/meminfo");
                try {
                    totalMem = parseFileForValue("MemTotal", stream);
                    totalMem *= 1024;
                } finally {
                    stream.close();
                }
            } catch(IOException e) {
            }
            return totalMem;
        }
    }

    /**
     * Takes the second whitespace-separated token of the first /proc/meminfo line, in kB, and
     * divides it by 1024*1024 to get GB, rounding up. For example, 3801234 kB gives 3.625 and then
     * "4GB". If reading fails, the result is "0GB".
     */
    public static String getTotalRam() {
        BufferedReader reader;
        String load = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
            load = reader.readLine().split("\\s+")[1];
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        float mem = load == null? 0:Float.valueOf(load) / (1024.0f * 1024.0f);
        return (int)Math.ceil(new Float(mem)) + "GB";
    }

    // 返回值0表示真机，1表示模拟器，-1表示异常
    public static int isSimulator() {
        try {
            String serial = Build.SERIAL;
            // A serial of "unknown" or "android", compared ignoring case, is the only test used
            // here for an emulator.
            if (serial.equalsIgnoreCase("unknown") || serial.equalsIgnoreCase("android")) {
                // 该设备是模拟器
                return 1;
            } else {
                // 该设备不是模拟器
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns the screens size in pixels, first component being width, second being height
     * @return int[] - an int array containing: width, height
     */
    public static int[] getMetrics() {
        // Width and height in pixels, as Display.getSize reports them for the default display of
        // the current activity.
        int[] metrics = new int[2];

        WindowManager wm = (WindowManager)UnityPlayer.currentActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        metrics[0] = size.x;
        metrics[1] = size.y;

        return metrics;
    }

    public static int getNumberOfCPUCores() {
        // API 10 and below are treated as single core.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            return 1;
        }
        int cores = -1;
        try {
            // Counts the entries accepted by CPU_FILTER. If listFiles returns null, the caught
            // NullPointerException leaves the result at -1.
            cores = new File("/sys/devices/system/cpu/").listFiles(CPU_FILTER).length;
        } catch (SecurityException e) {
        } catch (NullPointerException e) {
        }
        return cores;
    }

    /**
     * Returns the largest cpuinfo_max_freq value in kHz across the probed cpuN directories. If
     * none is found, it falls back to "cpu MHz" from /proc/cpuinfo times 1000, so 1800 becomes
     * 1800000. The core count is recomputed on each loop test, and a count of -1 skips the loop.
     * An IOException leaves the maximum found so far.
     */
    public static int getCPUMaxFreqKHz() {
        int maxFreq = -1;
        try {
            for (int i = 0; i < getNumberOfCPUCores(); i++) {
                String filename =
                        "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
                File cpuInfoMaxFreqFile = new File(filename);
                if (cpuInfoMaxFreqFile.exists()) {
                    byte[] buffer = new byte[128];
                    FileInputStream stream = new FileInputStream(cpuInfoMaxFreqFile);
                    try {
                        stream.read(buffer);

                        // Keeps only the leading digits, so a file holding "1804800\n" parses as
                        // 1804800.
                        int endIndex = 0;
                        //Trim the first number out of the byte buffer.
                        while (Character.isDigit(buffer[endIndex]) && endIndex < buffer.length)
                            endIndex++;
                        String str = new String(buffer, 0, endIndex);
                        Integer freqBound = Integer.parseInt(str);
                        if (freqBound > maxFreq)
                            maxFreq = freqBound;

                    } catch (NumberFormatException e) {
                        //Fall through and use /proc/cpuinfo.
                    } finally {
                        stream.close();
                    }
                }
            }
            if (maxFreq == -1) {
                FileInputStream stream = new FileInputStream("/proc/cpuinfo");
                try {
                    int freqBound = parseFileForValue("cpu MHz", stream);
                    freqBound *= 1000; //MHz -> kHz
                    if (freqBound > maxFreq)
                        maxFreq = freqBound;
                } finally {
                    stream.close();
                }
            }
        } catch (IOException e) {
        }
        return maxFreq;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getManufature() {
        return android.os.Build.MANUFACTURER;
    }

    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Returns the text after the first ':' on the first line containing "Hardware", leading space
     * included. It returns "" when no such line exists or reading fails.
     */
    public static String getCpuName(){
        String cpuInfoPath = "/proc/cpuinfo";
        String line = "";
        try {
            FileReader fr = new FileReader(cpuInfoPath);
            BufferedReader localBufferedReader = new BufferedReader(fr);
            while ((line = localBufferedReader.readLine()) != null) {
                if(line.contains("Hardware")){
                    String[] arrayOfString = line.split(":");
                    return arrayOfString[1];
                }
            }
            localBufferedReader.close();
        } catch (IOException e) {
        }

        return "";
    }

    public static String getCpuHardware(){
        return Build.HARDWARE;
    }

    public static int getThreadPid(){
        return android.os.Process.myPid();
    }

    public static int getThreadUid(){
        return android.os.Process.myUid();
    }

    public static int getThreadTid(){
        return android.os.Process.myTid();
    }

    /**
     * Exceptions, such as a SecurityException when the phone-state permission is missing, are
     * logged and leave the result as "".
     */
    public static String getDeviceId(){
        String deviceId = "";
        try{
            TelephonyManager tm = (TelephonyManager) (UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE));
            if(tm != null)
                deviceId = tm.getDeviceId();
        }catch (Exception e){
            e.printStackTrace();
        }
        return deviceId;
    }

    public static String getBoard() {
        return Build.BOARD;
    }

}
