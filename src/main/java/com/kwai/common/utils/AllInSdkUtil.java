/*
 * Static helpers with no shared state, covering process detection, reflective loading of optional
 * classes, manifest meta-data and asset configuration. Failures become null or a default value
 * instead of exceptions. Both asset readers decode UTF-8 and always release their stream through
 * close in a finally block.
 */
package com.kwai.common.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Process, asset and class helpers of the SDK.
 */
public class AllInSdkUtil {
    private static final String TAG = "AllInSdkUtil";

    /**
     * True in the app's own process (named after the package); a null context counts as main.
     */
    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return true;
        }
        String processName = null;
        // Application.getProcessName exists only from API 28; older versions must search the
        // running processes for this pid instead.
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            processName = Application.getProcessName();
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // A missing service or a null process list leaves the name null, and the final check
            // then reports the main process.
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                int pid = android.os.Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        processName = info.processName;
                    }
                }
            }
        }
        // An empty or unknown name counts as main, so only a positively different name returns
        // false; e.g. package "a.b" with process "a.b:remote" gives false.
        return TextUtils.isEmpty(processName) || processName.equals(context.getPackageName());
    }

    /**
     * Creates the named class as an instance of clazz; null when it is absent or of another type.
     */
    public static <T> T getImpl(String className, Class<T> clazz) {
        try {
            // newInstance needs an accessible no-argument constructor. Any failure, including a
            // class that is absent, lands in the Throwable catch and gives null.
            Object impl = Class.forName(className).newInstance();
            // The instance is built before the type is checked. On a mismatch it is dropped, an
            // error is logged and null is returned.
            if (clazz.isInstance(impl)) {
                return clazz.cast(impl);
            }
            Flog.e(TAG, className + " is not a " + clazz.getName());
        } catch (Throwable t) {
            Flog.d(TAG, "no " + className + ": " + t);
        }
        return null;
    }

    /**
     * A meta-data value of the application in the manifest; null when absent.
     */
    public static Object getMetaDataByKey(String key) {
        // Reads through GlobalData's context, so the result is null whenever no context is set
        // yet.
        Context context = GlobalData.getContext();
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Values come back as the Bundle stored them, e.g. Integer or Boolean, so callers must
            // cast them.
            return info.metaData == null ? null : info.metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * A properties file of the assets; null when it cannot be read.
     */
    public static Properties getProperties(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            Properties properties = new Properties();
            // Loading through a UTF-8 reader keeps non-Latin text intact, which Properties.load on
            // a raw stream would read as ISO-8859-1.
            properties.load(new InputStreamReader(in, "UTF-8"));
            return properties;
        } catch (IOException e) {
            Flog.d(TAG, "no asset " + fileName);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * The "key=value" lines of an asset file (blank lines and '#' comments skipped); null when the
     * file cannot be read.
     */
    public static Map<String, String> getAssetConfigLines(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            Map<String, String> lines = new HashMap<>();
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                int eq = line.indexOf('=');
                // eq <= 0 drops lines with no '=' or with an empty key such as "=x"; e.g. " a = b
                // " yields key "a" and value "b".
                if (line.isEmpty() || line.startsWith("#") || eq <= 0) {
                    continue;
                }
                // Only the first '=' splits the line, so "url=a=b" gives value "a=b". A repeated
                // key overwrites the earlier value.
                lines.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
            return lines;
        } catch (IOException e) {
            Flog.d(TAG, "no asset " + fileName);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Close errors are swallowed so they never replace the result the caller already has.
     */
    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
