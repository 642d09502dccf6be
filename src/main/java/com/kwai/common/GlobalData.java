/*
 * Static holder shared across the SDK: init stores the Application, clears the main activity and
 * the config cache, and loads the config. ActivityLifeCycleManager sets the main activity, and the
 * getters read the cached Properties, with an empty set as fallback. Both kinds of listener live
 * in static fields, so they outlive any activity.
 */
package com.kwai.common;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.kwai.common.internal.config.AllInInitListener;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.utils.AllInSdkUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide state of the SDK: the application, the game's main activity, the app's config
 * (asset {@link KwaiGameConstant#ChannelConfig}), the game's init listener and the activity
 * lifecycle listeners.
 */
public class GlobalData {
    private static final String TAG = "GlobalData";

    private static Application sContext;
    /**
     * Weak so the SDK does not keep a destroyed activity alive; getMainActivity returns null once
     * it is collected.
     */
    private static WeakReference<Activity> sMainActivity;
    private static Properties sProperties;
    private static AllInInitListener sAllInSdkListener;
    /**
     * Copy-on-write so ActivityLifeCycleManager can loop over it while listeners are added or
     * removed on other threads or inside a callback.
     */
    private static final List<ActivityLifeCycleListener> sLifeCycleListeners = new CopyOnWriteArrayList<>();

    /**
     * Called at app start, before anything reads the context or the app's config; the main
     * activity is the first one created after it.
     */
    public static synchronized void init(Application application) {
        // Clearing the cache before getProperties forces the config to be read again for this
        // Application.
        sContext = application;
        sMainActivity = null;
        sProperties = null;
        getProperties();
    }

    public static Application getContext() {
        return sContext;
    }

    public static void setMainActivity(Activity activity) {
        sMainActivity = activity == null ? null : new WeakReference<>(activity);
    }

    public static Activity getMainActivity() {
        return sMainActivity == null ? null : sMainActivity.get();
    }

    /**
     * The app's config, loaded from the assets on first use; an absent file gives an empty set.
     */
    public static synchronized Properties getProperties() {
        if (sProperties == null) {
            // A null result from AllInSdkUtil.getProperties is handled like an absent file: it is
            // logged and replaced by an empty set. Once a context exists that set is cached, so
            // the file is not read again until init runs.
            Properties properties = sContext == null ? null : AllInSdkUtil.getProperties(sContext, KwaiGameConstant.ChannelConfig);
            if (properties == null) {
                Flog.e(TAG, "no " + KwaiGameConstant.ChannelConfig);
                properties = new Properties();
            }
            // Not cached before the context is known, so a later call still reads the file.
            if (sContext == null) {
                return properties;
            }
            sProperties = properties;
        }
        return sProperties;
    }

    public static String getPropertieByKey(String key, String defaultValue) {
        return getProperties().getProperty(key, defaultValue);
    }

    /**
     * Oversea when the app's config names an oversea environment (heavy or casual).
     */
    public static boolean isOverseaEnv() {
        // Any non-empty value under the OVERSEA_ENV key counts; the value itself is not checked
        // here.
        return !TextUtils.isEmpty(getPropertieByKey(KwaiGameConstant.OVERSEA_ENV, ""));
    }

    public static String getAppName() {
        // Empty before init, or when no label is found.
        if (sContext == null) {
            return "";
        }
        ApplicationInfo info = sContext.getApplicationInfo();
        CharSequence label = sContext.getPackageManager().getApplicationLabel(info);
        return label == null ? "" : label.toString();
    }

    /**
     * The market (distribution channel) the package was published to, from the app's config.
     */
    public static String getPublishAppMarket() {
        return getPropertieByKey(KwaiGameConstant.PUBLISH_APP_MARKET, "");
    }

    public static void setAllInSdkListener(AllInInitListener listener) {
        sAllInSdkListener = listener;
    }

    /**
     * The game's init listener, which also receives errors of calls that have no listener of
     * their own. Before init it only logs.
     */
    public static AllInInitListener getAllInSdkListener() {
        // The fallback is a new logging object on each call and is never stored, so a later
        // setAllInSdkListener takes effect for later calls.
        if (sAllInSdkListener == null) {
            return new AllInInitListener() {
                @Override
                public void onSuccess(String channel) {
                    Flog.d(TAG, "no init listener, onSuccess " + channel);
                }

                @Override
                public void onError(int code, String msg) {
                    Flog.e(TAG, "no init listener, onError " + code + " " + msg);
                }
            };
        }
        return sAllInSdkListener;
    }

    public static void addActivityLifeCycleListener(ActivityLifeCycleListener listener) {
        // Null is ignored but duplicates are not, so a listener added twice receives each event
        // twice; AppForegroundStatusTracker checks for this, KwaiGameSDK does not.
        if (listener != null) {
            sLifeCycleListeners.add(listener);
        }
    }

    public static void removeActivityLifeCycleListener(ActivityLifeCycleListener listener) {
        sLifeCycleListeners.remove(listener);
    }

    public static List<ActivityLifeCycleListener> getActivityLifeCycleListener() {
        // The live list is returned, not a copy, so callers can change it directly.
        return sLifeCycleListeners;
    }
}
