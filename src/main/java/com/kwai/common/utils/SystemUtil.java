/*
 * Static probes of the device; each reads the system on every call and keeps no cached state.
 * Emulator detection combines build-property heuristics with marker files and records each brand
 * once through add, and isEmulator only tests whether that list is empty. The CPU load takes two
 * /proc/stat samples through readCpuStat and blocks the calling thread for about 100 ms. Root
 * detection checks the build tags and known su locations, and the remaining methods read Build,
 * Locale, ActivityManager or resources directly.
 */
package com.kwai.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.kwai.common.internal.model.PWFreeType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Facts about the device and its system: memory, CPU load, root, ABI, emulator, locale.
 */
public class SystemUtil {

    /** Marker files left by the common emulators, with the brand each one names. */
    private static final String[][] EMULATOR_FILES = {
            {"/system/bin/nox-prop", "nox"},
            {"/system/bin/nox", "nox"},
            {"/system/bin/ldinit", "ldplayer"},
            {"/system/bin/ldmountsf", "ldplayer"},
            {"/system/lib/libnemuVMprop.so", "mumu"},
            {"/system/bin/microvirt-prop", "memu"},
            {"/system/bin/bstfolderd", "bluestacks"},
            {"/data/.bluestacks.prop", "bluestacks"},
            {"/system/lib/libdroid4x.so", "droid4x"},
            {"/system/bin/ttVM-prop", "tiantian"},
            {"/dev/socket/genyd", "genymotion"},
            {"/dev/socket/qemud", "android_sdk"},
            {"/dev/qemu_pipe", "android_sdk"},
    };

    /**
     * Places where an su binary or a superuser app is commonly installed; if any one of them
     * exists, the device counts as rooted.
     */
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/su/bin/su", "/system/app/Superuser.apk",
    };

    /** Available system memory in bytes. */
    public static long getFreeMemory(Context context) {
        // A missing service gives 0.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // availMem is the memory available to the whole system, not this process's usage.
        return info.availMem;
    }

    /** Brands of the emulators the device looks like, comma separated; "" on a real device. */
    public static String getEmulatorBrands() {
        List<String> brands = new ArrayList<>();
        // Every build string is lowered through lower(), which maps null to "", so contains and
        // startsWith never see null.
        String hardware = lower(Build.HARDWARE);
        String product = lower(Build.PRODUCT);
        String model = lower(Build.MODEL);
        String manufacturer = lower(Build.MANUFACTURER);
        String fingerprint = lower(Build.FINGERPRINT);
        // The build-property heuristics run first, and several can match, giving for example
        // "android_sdk,genymotion".
        if (hardware.contains("goldfish") || hardware.contains("ranchu") || product.startsWith("sdk")
                || product.contains("google_sdk") || model.contains("android sdk built for")
                || model.contains("emulator") || fingerprint.startsWith("generic")) {
            add(brands, "android_sdk");
        }
        if (manufacturer.contains("genymotion") || hardware.contains("vbox86") || product.contains("vbox86")) {
            add(brands, "genymotion");
        }
        if (hardware.contains("nox") || product.contains("nox") || model.contains("nox")) {
            add(brands, "nox");
        }
        if (model.contains("bluestacks") || manufacturer.contains("bluestacks")) {
            add(brands, "bluestacks");
        }
        if (model.contains("mumu") || product.contains("mumu")) {
            add(brands, "mumu");
        }
        // Marker files then add brands the properties missed. add keeps duplicates out, so a brand
        // with two marker files present is listed only once.
        for (String[] marker : EMULATOR_FILES) {
            if (new File(marker[0]).exists()) {
                add(brands, marker[1]);
            }
        }
        // Brands keep the order they were found in: property matches first, then files in table
        // order.
        return TextUtils.join(",", brands);
    }

    public static boolean isEmulator() {
        return !TextUtils.isEmpty(getEmulatorBrands());
    }

    /**
     * Whole-device CPU load in percent, from two samples of /proc/stat 100 ms apart; 0 when the
     * file cannot be read (apps may not read it since Android 8).
     */
    public static float getCPUUsage() {
        long[] first = readCpuStat();
        if (first == null) {
            return 0;
        }
        try {
            // The pause is the sampling window. An interrupt ends it early, and the interrupt flag
            // is restored so the caller still sees it.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        long[] second = readCpuStat();
        if (second == null) {
            return 0;
        }
        // For example, totals of 1000 then 1200 and idle values of 800 then 950 give a span of 200
        // with 150 idle, so the load is (200 - 150) * 100 / 200 = 25.
        long total = second[0] - first[0];
        long idle = second[1] - first[1];
        // A zero or negative span, when the counters did not move or were reset, returns 0 instead
        // of dividing by zero.
        if (total <= 0) {
            return 0;
        }
        return (total - idle) * 100f / total;
    }

    /** {total, idle} jiffies of the "cpu" line of /proc/stat. */
    private static long[] readCpuStat() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/stat"));
            String line = reader.readLine();
            // The first line is the total over all CPUs, in the form "cpu  user nice system idle
            // iowait ...".
            if (line == null || !line.startsWith("cpu")) {
                return null;
            }
            String[] parts = line.trim().split("\\s+");
            long total = 0;
            // Index 0 is the "cpu" label, so the sum starts at 1 and counts every other column.
            // parts[4] is the idle column and parts[5] is iowait.
            for (int i = 1; i < parts.length; i++) {
                total += Long.parseLong(parts[i]);
            }
            // idle + iowait
            long idle = Long.parseLong(parts[4]) + (parts.length > 5 ? Long.parseLong(parts[5]) : 0);
            return new long[]{total, idle};
        } catch (Exception e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static boolean isDeviceRooted() {
        // "test-keys" in the build tags means the system image was signed with test keys rather
        // than release keys.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** The device's preferred ABI, e.g. "arm64-v8a" or "x86_64". */
    public static String getDeviceArch() {
        // SUPPORTED_ABIS lists ABIs in order of preference, so index 0 is the primary one. CPU_ABI
        // is the older single-value field used as a fallback.
        if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
            return Build.SUPPORTED_ABIS[0];
        }
        return Build.CPU_ABI;
    }

    public static boolean is64bitArch() {
        // Any 64-bit ABI counts, even when the primary ABI is 32-bit.
        return Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    public static boolean isX86Arch() {
        String arch = getDeviceArch();
        // Matches both "x86" and "x86_64".
        return arch != null && arch.startsWith("x86");
    }

    /** The system language, as "zh-CN" with the country or "zh" without. */
    public static String getAcceptLanguage(boolean withCountry) {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // A locale without a country, such as plain "en", returns "en" even when withCountry is
        // true.
        if (withCountry && !TextUtils.isEmpty(locale.getCountry())) {
            return language + "-" + locale.getCountry();
        }
        return language;
    }

    /** The OpenGL ES version the device supports, e.g. "3.2". */
    public static String getGLESVersion(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ConfigurationInfo info = am.getDeviceConfigurationInfo();
            // getGlEsVersion formats reqGlEsVersion as major.minor. Any failure, including a null
            // service, gives "".
            return info.getGlEsVersion();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getStatusBarHeight(Activity activity) {
        // This looks up the system's own dimen in the "android" package. When it is absent the id
        // is 0 and the height returned is 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    private static void add(List<String> list, String brand) {
        // Keeps each brand once, at the position where it was first found.
        if (!list.contains(brand)) {
            list.add(brand);
        }
    }

    /**
     * The Chinese carrier of the SIM (by its MCC+MNC), null for none or another one.
     */
    public static PWFreeType getChineseOperator(Activity activity) {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephony == null ? null : telephony.getSimOperator();
        // Unlike NetworkUtil.getISP there is no IMSI fallback here, so an empty SIM operator
        // returns null.
        if (TextUtils.isEmpty(operator)) {
            return null;
        }
        // Exact match on the five-digit MCC+MNC code; any other code, including a longer one,
        // gives null.
        switch (operator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return PWFreeType.CMCC;
            case "46001":
            case "46006":
            case "46009":
                return PWFreeType.CUCC;
            case "46003":
            case "46005":
            case "46011":
                return PWFreeType.CTCC;
            default:
                return null;
        }
    }
}
