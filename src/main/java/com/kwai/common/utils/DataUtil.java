/*
 * Gathers device, network and app facts and keeps the SDK's persistent values in one private
 * preferences file. Most readers go through GlobalData's context and turn failures into "", 0 or
 * null. Two static fields cache the IMEI and the last cell signal level, so getSignalLevel only
 * reflects updateSignalLevel's last successful read. Ids that must survive restarts are created
 * lazily and saved at once, and their synchronized makers keep concurrent first calls in this
 * process from creating different values.
 */
package com.kwai.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.kwai.common.GlobalData;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class DataUtil {

    // ---- device facts ----

    private static String sImei = "";
    /**
     * -1 means "not read yet"; a failed update keeps the previous value.
     */
    private static int sSignalLevel = -1;

    /** The IMEI read once READ_PHONE_STATE was granted; "" until then. */
    public static String getIMEI() {
        // An empty cache triggers a fresh read, so every call retries until a non-empty IMEI has
        // been cached.
        if (TextUtils.isEmpty(sImei)) {
            sImei = NetworkUtil.getIMEIWithoutRequestPermission();
        }
        return sImei;
    }

    /** Reads the IMEI again, after READ_PHONE_STATE has just been granted. */
    public static void saveIMEI() {
        // Unlike getIMEI, this overwrites the cache without looking at it first.
        sImei = NetworkUtil.getIMEIWithoutRequestPermission();
    }

    /** Total bytes of the data partition. */
    public static long getAllDisk() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Uses long arithmetic throughout; e.g. 1,000,000 blocks of 4096 bytes gives
        // 4,096,000,000, which is beyond int range.
        return statFs.getBlockCountLong() * statFs.getBlockSizeLong();
    }

    /** Free bytes of the data partition that the app may use. */
    public static long getResidueDisk() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Available blocks leave out the space the system reserves, so this can be less than the
        // free block count.
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
    }

    /** Total system memory in bytes. */
    public static long getAllMemory() {
        ActivityManager am = (ActivityManager) GlobalData.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }

    /** Memory the app uses in bytes: its proportional set size, or its Java heap when unknown. */
    public static long getAppMemory() {
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        Debug.getMemoryInfo(info);
        // getTotalPss is in kilobytes, and multiplying by 1024L converts it to bytes in long
        // arithmetic; e.g. 51200 kB becomes 52,428,800 bytes.
        long pss = info.getTotalPss() * 1024L;
        if (pss > 0) {
            return pss;
        }
        Runtime runtime = Runtime.getRuntime();
        // The fallback is the JVM heap in use: the allocated heap minus its free part.
        return runtime.totalMemory() - runtime.freeMemory();
    }

    /** The CPU's name from /proc/cpuinfo ("Hardware", else "model name"), else Build.HARDWARE. */
    public static String getCpuModel() {
        String hardware = null;
        String modelName = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            // Lines look like "Hardware : X". Only the first value of each key is kept, because
            // some kernels repeat "model name" once per core.
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                if (hardware == null && "Hardware".equals(key)) {
                    hardware = value;
                } else if (modelName == null && "model name".equals(key)) {
                    modelName = value;
                }
            }
        } catch (Exception e) {
            // unreadable: fall through to Build
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Hardware wins over model name even when it appears later in the file. Build.HARDWARE is
        // used only when both are empty.
        if (!TextUtils.isEmpty(hardware)) {
            return hardware;
        }
        if (!TextUtils.isEmpty(modelName)) {
            return modelName;
        }
        return Build.HARDWARE;
    }

    public static int getCpuCore() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** Highest frequency of cpu0 in kHz; 0 when unknown. */
    public static long getCpuFreq() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            // The file holds one number in kHz, e.g. "2841600" for 2.84 GHz. An empty file makes
            // readLine return null; the resulting exception is caught and gives 0, like a parse
            // failure.
            return Long.parseLong(reader.readLine().trim());
        } catch (Exception e) {
            return 0;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Uses the application context for the Wi-Fi service. Any failure gives null, and callers turn
     * that into "" or 0.
     */
    private static WifiInfo getWifiInfo() {
        try {
            WifiManager wm = (WifiManager) GlobalData.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wm == null ? null : wm.getConnectionInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getMacAddress() {
        WifiInfo info = getWifiInfo();
        // Both the WifiInfo and its address are checked, so neither being missing ever yields
        // null.
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    /** Strength of the Wi-Fi signal in dBm. */
    public static int getWifiRssi() {
        WifiInfo info = getWifiInfo();
        // 0 stands for no Wi-Fi info; real readings are negative dBm, e.g. -55.
        return info == null ? 0 : info.getRssi();
    }

    /** Cell signal level 0-4 as last read by updateSignalLevel, -1 before that. */
    public static int getSignalLevel() {
        return sSignalLevel;
    }

    public static void updateSignalLevel() {
        try {
            TelephonyManager tm = (TelephonyManager) GlobalData.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // getSignalStrength exists only from API 28, so on older devices the level stays -1.
            if (tm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                SignalStrength strength = tm.getSignalStrength();
                if (strength != null) {
                    sSignalLevel = strength.getLevel();
                }
            }
        } catch (Exception e) {
            // no telephony or no permission: keep the last level
        }
    }

    /** Whether traffic goes through an HTTP proxy. */
    public static boolean getProxyState() {
        try {
            ConnectivityManager cm = (ConnectivityManager) GlobalData.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // A default proxy from the connectivity service decides first; if there is none, or
            // the lookup throws, the JVM's http.proxyHost property is checked.
            if (cm != null && cm.getDefaultProxy() != null) {
                return true;
            }
        } catch (Exception e) {
            // fall through to the system properties
        }
        return !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
    }

    /** The DNS servers of the active network, comma separated. */
    public static String getLDNS() {
        try {
            ConnectivityManager cm = (ConnectivityManager) GlobalData.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Any exception in this lookup, including a missing service, is caught and gives "".
            LinkProperties properties = cm.getLinkProperties(cm.getActiveNetwork());
            if (properties == null) {
                return "";
            }
            List<String> servers = new ArrayList<>();
            for (InetAddress address : properties.getDnsServers()) {
                servers.add(address.getHostAddress());
            }
            // Addresses are joined with commas and no spaces; an empty list gives "".
            return TextUtils.join(",", servers);
        } catch (Exception e) {
            return "";
        }
    }

    // ---- SDK storage and config ----

    private static final String SP_NAME = "allin_sdk_data";
    /**
     * Every key in this class shares the one SP_NAME file, so key names must stay distinct across
     * all sections.
     */
    private static final String KEY_GLOBAL_CONFIG = "allin_global_config";
    private static final String KEY_DEVICE_ID = "allin_device_id";

    /** A value the SDK keeps across starts; "" when absent. */
    public static String getSPValue(String key) {
        Context context = GlobalData.getContext();
        if (context == null) {
            return "";
        }
        // Private mode. A missing key and a call with no context both read as "".
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveSPValue(String key, String value) {
        Context context = GlobalData.getContext();
        if (context == null) {
            return;
        }
        // apply writes to disk in the background, but reads in the same process see the new value
        // at once.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** The JSON of the last options config fetched at init; "" before the first one. */
    public static String getGlobalConfig() {
        return getSPValue(KEY_GLOBAL_CONFIG);
    }

    public static void saveGlobalConfig(String json) {
        saveSPValue(KEY_GLOBAL_CONFIG, json);
    }

    public static String getChannel() {
        return com.kwai.common.internal.config.CommonConfig.getInstance().getChannel();
    }

    public static String getAppId() {
        return com.kwai.common.internal.config.CommonConfig.getInstance().getAppId();
    }

    public static String getSDKVersion() {
        return com.kwai.common.KwaiGameConstant.VERSION;
    }

    /** A byte count as people read it: 512B, 1.50KB, 12.34MB, 1.02GB. */
    public static String getFileSizeStr(long size) {
        // Counts below 1024 are shown as whole bytes with no decimals.
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        // Each pass divides by 1024 and moves up one unit, stopping below 1024 or at TB. E.g.
        // 1,572,864 bytes becomes 1536.0 KB, then 1.5 MB, printed as "1.50MB".
        do {
            value /= 1024;
            unit++;
        } while (value >= 1024 && unit < units.length - 1);
        // Locale.US keeps a dot as the decimal separator on every device.
        return String.format(java.util.Locale.US, "%.2f%s", value, units[unit]);
    }

    /** The app's package name; "" before the SDK has a context. */
    public static String getPackageName() {
        Context context = GlobalData.getContext();
        return context == null ? "" : context.getPackageName();
    }

    /** The folder mock mode keeps its files in (allin_mock under the app's external, else internal, files), created when missing. */
    public static String getMockRootDir() {
        Context context = GlobalData.getContext();
        // getExternalFilesDir returns null when external storage is unavailable, which is why the
        // internal files directory serves as the fallback.
        java.io.File base = context.getExternalFilesDir(null);
        java.io.File dir = new java.io.File(base == null ? context.getFilesDir() : base, "allin_mock");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** The SDK's log directory (files/kwai_sdk_log under the app's data), created when missing. */
    public static java.io.File getSDKLogDir(Context context) {
        java.io.File dir = new java.io.File(context.getFilesDir(), "kwai_sdk_log");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The game app's versionName from its package info; "" when it cannot be read. */
    public static String getAppVersionName() {
        try {
            Context context = GlobalData.getContext();
            // A null versionName is turned into "", so callers never see null.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /** The game app's versionCode from its package info; 0 when it cannot be read. */
    public static int getAppVersionCode() {
        try {
            Context context = GlobalData.getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The device's id for the SDK: made once from ANDROID_ID (a random UUID when there is none)
     * and kept, so it stays the same across starts.
     */
    public static synchronized String getDeviceId() {
        // A stored value always wins, so once it is saved the id stays fixed even if ANDROID_ID
        // later changes.
        String deviceId = getSPValue(KEY_DEVICE_ID);
        if (TextUtils.isEmpty(deviceId)) {
            Context context = GlobalData.getContext();
            String androidId = context == null ? null
                    : android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            // ANDROID_ID gets an "ANDROID_" prefix, while the fallback UUID loses its dashes (32
            // hex digits), so the prefix shows which source was used.
            deviceId = TextUtils.isEmpty(androidId) ? java.util.UUID.randomUUID().toString().replace("-", "") : "ANDROID_" + androidId;
            saveSPValue(KEY_DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    // ---- security ids (KsecurityImpl, KsSecurityManager) ----

    private static final String KEY_GLOBAL_ID = "allin_global_id";
    private static final String KEY_OAID = "allin_oaid";
    private static final String KEY_UPLOAD_OAID = "allin_upload_oaid";

    private static final String KEY_RANDOM_ID = "allin_random_id";

    /** The device's ANDROID_ID as the system gives it; "" when there is none. */
    public static String getKwaiAndroidId() {
        Context context = GlobalData.getContext();
        String androidId = context == null ? null
                : android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // Unlike getDeviceId, nothing is stored or prefixed here; each call reads the system
        // again.
        return androidId == null ? "" : androidId;
    }

    /** A random id of this install, made once and kept, that analytics records carry. */
    public static synchronized String getRandomId() {
        String randomId = getSPValue(KEY_RANDOM_ID);
        if (TextUtils.isEmpty(randomId)) {
            // Keeps its dashes, unlike the getDeviceId fallback, so the value is 36 characters
            // long.
            randomId = java.util.UUID.randomUUID().toString();
            saveSPValue(KEY_RANDOM_ID, randomId);
        }
        return randomId;
    }

    /** The global device id given by the security SDK; "" until it is known. */
    public static String getGlobalId() {
        return getSPValue(KEY_GLOBAL_ID);
    }

    public static void setGlobalId(String globalId) {
        saveSPValue(KEY_GLOBAL_ID, globalId);
    }

    /** The device's advertising id (OAID) once a provider has stored it; "" otherwise. */
    public static String getOaId() {
        return getSPValue(KEY_OAID);
    }

    /** True once the imei/oaid activation upload was accepted by the server. */
    public static boolean hasUploadOAID() {
        // Only the exact string "true" counts; "" or anything else reads as false.
        return "true".equals(getSPValue(KEY_UPLOAD_OAID));
    }

    public static void markUploadOAIDSuccess() {
        // A one-way marker: nothing in this class clears it.
        saveSPValue(KEY_UPLOAD_OAID, "true");
    }

    // ---- attribution ids (AppsFlyerBridge), stored by the attribution SDK once it has them ----

    private static final String KEY_AF_ID = "allin_af_id";
    private static final String KEY_GA_ID = "allin_ga_id";
    private static final String KEY_AF_DATA = "allin_af_data";

    /** The attribution (AppsFlyer) id of this install; "" until the attribution SDK has stored it. */
    public static String getAfId() {
        return getSPValue(KEY_AF_ID);
    }

    /** The Google advertising id; "" until it has been stored. */
    public static String getGaId() {
        return getSPValue(KEY_GA_ID);
    }

    /** The attribution (conversion) data stored as a JSON object; null when there is none. */
    public static java.util.Map<String, String> getAfMap() {
        // An empty stored value means there is no data and gives null.
        String json = getSPValue(KEY_AF_DATA);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            org.json.JSONObject object = new org.json.JSONObject(json);
            java.util.Map<String, String> map = new java.util.HashMap<>();
            java.util.Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns every value into text, so numbers and nested objects come back
                // in their string form.
                map.put(key, object.optString(key));
            }
            return map;
        } catch (org.json.JSONException e) {
            // Malformed JSON also gives null, the same result as no data.
            return null;
        }
    }

    /** The WebView user agent of this device, or the system http agent when it cannot be read. */
    public static String getUserAgent(Context context) {
        try {
            if (context != null) {
                // getDefaultUserAgent can throw when the WebView provider is missing, which is why
                // Throwable is caught.
                return android.webkit.WebSettings.getDefaultUserAgent(context);
            }
        } catch (Throwable t) {
            // No WebView on this device.
        }
        // A null context and a failed lookup both fall back to the JVM's http.agent property, or
        // "" when that is unset.
        return System.getProperty("http.agent", "");
    }
}
