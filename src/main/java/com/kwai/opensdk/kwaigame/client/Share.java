/*
 * Finds one Share implementation on first use and forwards sharing and platform checks to it.
 * getShare prefers the plugin. Otherwise it loads the implementation class by name so that class's
 * static block can fill mShare. It then caches and initialises whichever one it found. A lookup
 * that finds none caches nothing and is tried again on the next call.
 */
package com.kwai.opensdk.kwaigame.client;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.share.AllInShareListener;
import com.kwai.opensdk.kwaigame.client.model.ShareModel;

/**
 * Front door of sharing. The share module ({@link #SHARE_IMPL}, loaded by name, whose static
 * block publishes itself in {@link #mShare}) or the Share PluginsManager gives (the mock in mock
 * mode) does the work, initialised once on first use. Without one, a share answers 6004.
 */
public abstract class Share {
    private static final String TAG = "Share";
    private static final String SHARE_IMPL = "com.kwai.sdk.share.ShareImpl";

    protected static Share mShare;
    /**
     * Set once an implementation is found; later getShare calls return it at once, so init runs
     * only once per found implementation.
     */
    private static Share sInitialised;

    public abstract void init();

    public abstract void shareImpl(ShareModel shareModel, AllInShareListener listener, int shareType);

    public abstract boolean checkSharePlatformEnableImpl(int shareType);

    private static synchronized Share getShare() {
        if (sInitialised != null) {
            return sInitialised;
        }
        Share share = PluginsManager.getInstance().getPluginInstance(Share.class);
        if (share == null) {
            try {
                // Loading the class runs its static initialiser. A failure is only logged, and
                // mShare then keeps whatever value it had.
                Class.forName(SHARE_IMPL);
            } catch (Throwable t) {
                Flog.e(TAG, "no share implementation: " + t);
            }
            share = mShare;
        }
        if (share != null) {
            sInitialised = share;
            // A plugin found first also becomes mShare, so both fields name the implementation in
            // use.
            mShare = share;
            share.init();
        }
        return share;
    }

    public static void share(ShareModel shareModel, AllInShareListener listener, int shareType) {
        Share share = getShare();
        if (share == null) {
            listener.onResult(6004, "share not supported");
            return;
        }
        share.shareImpl(shareModel, listener, shareType);
    }

    public static boolean checkSharePlatformEnable(int shareType) {
        Share share = getShare();
        // With no implementation, every platform counts as disabled.
        return share != null && share.checkSharePlatformEnableImpl(shareType);
    }
}
