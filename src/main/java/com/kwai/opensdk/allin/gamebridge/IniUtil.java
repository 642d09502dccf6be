/*
 * Loads the developer config into GlobalData when the SDK first sees the application, and logs how
 * many entries the config holds.
 */
package com.kwai.opensdk.allin.gamebridge;

import android.app.Application;

import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.log.Flog;

/**
 * Gives the SDK the app's developer config (asset {@link KwaiGameConstant#ChannelConfig}), which
 * GlobalData loads once it knows the application.
 */
public class IniUtil {
    private static final String TAG = "IniUtil";

    public static void setProperties(Application application) {
        // GlobalData is only initialised when it has no context yet, so repeated calls keep the
        // first initialisation.
        if (GlobalData.getContext() == null) {
            GlobalData.init(application);
        }
        Flog.d(TAG, KwaiGameConstant.ChannelConfig + ": " + GlobalData.getProperties().size() + " entries");
    }
}
