package com.kwai.common.plugins.interfaces;

import android.app.Application;

/**
 * A plugin named in the plugin list (KwaiGameConstant.PLUGINS), created at app start.
 */
public interface IPlugin {
    /** Called when the app starts (after privacy is agreed when start-up is delayed). */
    void onAppCreate(Application application);

    /** Called when the game inits the SDK. */
    void onInitWithActivity();

    /** True while the plugin's feature (a live or a call, say) is in use. */
    boolean isRuning();
}
