// Stand-in for the ad networks behind the SDK's ad mediation (com.kwai.allin.ad): one plain network
// serving every channel. An app registers with its id and key; an ad "loads" for a placement of a
// registered app, "shows" on show() and "closes" on close(); nothing is fetched or drawn, and the
// network sells nothing, so an impression is worth 0. Answers come on the main thread.
package com.kwai.standin.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class AdNetwork {
    public static final int ERROR_APP_NOT_REGISTERED = 1;
    public static final int ERROR_NO_PLACEMENT = 2;
    public static final int ERROR_NO_ACTIVITY = 3;
    public static final int ERROR_ALREADY_SHOWN = 4;

    private static final Map<String, String> APPS = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface LoadListener {
        void onLoaded(Ad ad);

        void onFailed(int code, String msg);
    }

    public interface ShowListener {
        void onShown(Ad ad);

        void onShowFailed(int code, String msg);

        void onPaid(Ad ad, long valueMicros);

        void onClosed(Ad ad, boolean rewarded);
    }

    public static synchronized void register(String appId, String appKey) {
        APPS.put(appId, appKey);
    }

    private static synchronized boolean isRegistered(String appId) {
        return APPS.containsKey(appId);
    }

    public static void load(final String appId, final String placementId, final boolean rewarded, final LoadListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!isRegistered(appId)) {
                    listener.onFailed(ERROR_APP_NOT_REGISTERED, "app not registered: " + appId);
                } else if (TextUtils.isEmpty(placementId)) {
                    listener.onFailed(ERROR_NO_PLACEMENT, "no placement id");
                } else {
                    listener.onLoaded(new Ad(placementId, rewarded));
                }
            }
        });
    }

    /** One loaded ad; it shows once. */
    public static class Ad {
        public final String placementId;
        private final boolean rewarded;
        private ShowListener listener;
        private boolean closed;

        Ad(String placementId, boolean rewarded) {
            this.placementId = placementId;
            this.rewarded = rewarded;
        }

        /** Where and how big the game wants it drawn; the stand-in draws nothing. */
        public void show(final Activity activity, int gravity, int width, int height, boolean textureView, final ShowListener showListener) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (activity == null || activity.isFinishing()) {
                        showListener.onShowFailed(ERROR_NO_ACTIVITY, "no activity to show the ad on");
                    } else if (listener != null) {
                        showListener.onShowFailed(ERROR_ALREADY_SHOWN, "ad already shown: " + placementId);
                    } else {
                        listener = showListener;
                        showListener.onShown(Ad.this);
                        showListener.onPaid(Ad.this, 0);
                    }
                }
            });
        }

        /** Closes a shown ad; a rewarded one counts as watched to the end. */
        public void close() {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null && !closed) {
                        closed = true;
                        listener.onClosed(Ad.this, rewarded);
                    }
                }
            });
        }
    }
}
