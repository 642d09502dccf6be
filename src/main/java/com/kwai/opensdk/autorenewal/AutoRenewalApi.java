/*
 * Eager singleton that looks up the IAutoRenewal plugin on every call instead of caching it, so a
 * plugin registered later is still found. Each entry point forwards to the plugin when one is
 * present; otherwise it falls back to notSupport or an empty list.
 */
package com.kwai.opensdk.autorenewal;

import android.app.Activity;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.plugins.interfaces.IAutoRenewal;
import com.kwai.common.renewal.RenewalModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Front door to the channel's auto-renewal plugin. Without one, a renewal is answered as
 * unsupported (1004) through the game's init listener and no provider is supported.
 */
public class AutoRenewalApi {
    private static final String TAG = "AutoRenewalApi";
    private static final AutoRenewalApi INSTANCE = new AutoRenewalApi();

    public static AutoRenewalApi getInstance() {
        return INSTANCE;
    }

    private IAutoRenewal getPlugin() {
        // Every caller treats a null result as meaning there is no plugin.
        return PluginsManager.getInstance().getPluginInstance(IAutoRenewal.class);
    }

    public void renewalWithUI(Activity activity, RenewalModel model) {
        IAutoRenewal plugin = getPlugin();
        if (plugin == null) {
            notSupport("renewalWithUI");
            return;
        }
        plugin.renewalWithUI(activity, model);
    }

    public void renewal(Activity activity, RenewalModel model) {
        IAutoRenewal plugin = getPlugin();
        if (plugin == null) {
            notSupport("renewal");
            return;
        }
        plugin.renewal(activity, model);
    }

    public List<Integer> getSupportProvider() {
        IAutoRenewal plugin = getPlugin();
        if (plugin == null) {
            Flog.d(TAG, "getSupportProvider: no auto-renewal plugin");
            // A new mutable empty list on each call, so a caller that adds to it does not affect
            // later calls.
            return new ArrayList<>();
        }
        return plugin.getSupportProvider();
    }

    private void notSupport(String method) {
        Flog.d(TAG, method + ": no auto-renewal plugin");
        // The error goes through the game's global SDK listener instead of a return value, so
        // renewal callers get no direct signal.
        GlobalData.getAllInSdkListener().onError(1004, "This method does not support");
    }
}
