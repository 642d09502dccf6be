/*
 * Decides, before login goes on, whether a newer APK has to be installed. checkUpdateWithTimeOut
 * starts a UI-thread timer and a background request at the same moment. Whichever finishes first
 * wins a shared AtomicBoolean, so the timer and the answer handler never both act.
 * requestVersionInfo makes the blocking HTTP call off the main thread, and its result is judged
 * back on the UI thread. With no listener, the SDK dialogs take over. A forced version is stored
 * and handed to the listener while next is held back. Anything else lets next run.
 */
package com.kwai.common.internal.upgrade;

import android.content.Context;
import android.text.TextUtils;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.internal.upgrade.model.VersionInfo;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.ThreadUtil;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Checks the channel's published APK version before login. A forced upgrade holds the login back
 * and is handed to the game's upgrade listener; otherwise, or when the check fails or takes longer
 * than {@link #CHECK_TIME_OUT} ms, the login goes on. When the game gave no listener, any newer
 * version goes to the SDK's own upgrade dialogs.
 */
public class UpdateManager {

    private static final String TAG = "UpdateManager";
    /**
     * Milliseconds the login waits for the answer. After this the login goes on, and a later
     * answer is dropped.
     */
    static final long CHECK_TIME_OUT = 3000;
    /**
     * Created eagerly, so the listener and the last found version outlive each single check.
     */
    private static final UpdateManager sInstance = new UpdateManager();

    /**
     * Read when the answer is handled, not when the check starts, so a listener set during the
     * request still counts.
     */
    private AllInApkUpgradeListener mUpgradeListener;
    /** The forced version the last check found, downloaded and installed on the game's answer. */
    private volatile VersionInfo mVersionInfo;

    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        return sInstance;
    }

    public void setApkUpgradeListener(AllInApkUpgradeListener listener) {
        mUpgradeListener = listener;
    }

    public AllInApkUpgradeListener getApkUpgradeListener() {
        return mUpgradeListener;
    }

    public VersionInfo getVersionInfo() {
        return mVersionInfo;
    }

    /** Runs {@code next} on the main thread once the check allows it, or when it times out. */
    public void checkUpdateWithTimeOut(final Runnable next) {
        // Flipped from false to true by the timer or by the answer handler, whichever comes first;
        // the other one then does nothing.
        final AtomicBoolean done = new AtomicBoolean(false);
        // Posted before the request starts, so a request that hangs still releases the login after
        // 3000 ms.
        ThreadUtil.executeUIDelay(new Runnable() {
            @Override
            public void run() {
                if (done.compareAndSet(false, true)) {
                    Flog.d(TAG, "check update time out");
                    next.run();
                }
            }
        }, CHECK_TIME_OUT);
        // The request runs on a worker thread because requestVersionInfo blocks on the network.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                final VersionInfo versionInfo = requestVersionInfo();
                // Back on the UI thread, because the listener, the dialogs and next all touch the
                // UI.
                ThreadUtil.executeUI(new Runnable() {
                    @Override
                    public void run() {
                        // The timeout already ran next, so a late answer is ignored here, even a
                        // forced one.
                        if (!done.compareAndSet(false, true)) {
                            return;
                        }
                        AllInApkUpgradeListener listener = mUpgradeListener;
                        if (versionInfo != null && listener == null) {
                            // The game draws no upgrade UI: the SDK's own dialogs take the player
                            // through it, and the login goes on when an optional one is declined.
                            mVersionInfo = versionInfo;
                            new DefaultUpgradeDialogs(ActivityLifeCycleManager.getInstance().getLastActivity(), versionInfo, next).start();
                            return;
                        }
                        // next is not run on this path: the login stays held until the game acts
                        // on onApkNeedDownload.
                        if (versionInfo != null && versionInfo.isForce()) {
                            Flog.d(TAG, "force upgrade to " + versionInfo.getVersion());
                            mVersionInfo = versionInfo;
                            if (listener != null) {
                                listener.onApkNeedDownload(versionInfo);
                            }
                            return;
                        }
                        // Covers no newer version, a failed check, and an optional version when a
                        // listener is set. The game hears that nothing is forced, and the login
                        // goes on.
                        if (listener != null) {
                            listener.onWithoutForceUpgrade();
                        }
                        next.run();
                    }
                });
            }
        });
    }

    /**
     * Asks the app host for the version published for this app, sending the installed version
     * code. Null when there is no newer version or the check fails.
     */
    private VersionInfo requestVersionInfo() {
        try {
            Context context = GlobalData.getContext();
            // Stays 0 when there is no context, so any published version_code above 0 then counts
            // as newer.
            long versionCode = 0;
            if (context != null) {
                // The int versionCode is widened to long so it can be compared with the server's
                // optLong value.
                versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            }
            // The query starts with app_id, right after getAppVersionUrl, with no separator added
            // in between.
            String url = KwaiGameConstant.getAppVersionUrl() + "app_id=" + DataUtil.getAppId()
                    + "&channel=" + DataUtil.getChannel() + "&version_code=" + versionCode;
            Request request = OkHttpManager.getDefaultRequestBuild().get().url(url).build();
            // The synchronous execute is why this method must never run on the UI thread.
            Response response = OkHttpManager.getOkHttpClient(null).newCall(request).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return null;
            }
            String text = body.string();
            if (TextUtils.isEmpty(text)) {
                return null;
            }
            JSONObject json = new JSONObject(text);
            JSONObject data = json.optJSONObject("data");
            // For example, with 120 installed, a published 121 is returned, while 120 or a missing
            // version_code (optLong gives 0) gives null. Any result other than 1 also gives null.
            if (json.optInt("result") != 1 || data == null || data.optLong("version_code") <= versionCode) {
                return null;
            }
            return new VersionInfo(data.optString("version"), data.optString("url"),
                    data.optLong("size"), data.optBoolean("force"));
        } catch (Exception e) {
            // Any failure, such as an unknown package, an I/O error or bad JSON, ends up as null,
            // which the caller treats like no update.
            Flog.e(TAG, "check update failed: " + e);
            return null;
        }
    }
}
