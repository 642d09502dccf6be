/*
 * Static entry points into the account plugin held by KwaiUserDispatcher.
 */
package com.kwai.sdk;

import com.kwai.common.plugins.interfaces.IUser;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.utils.ThreadUtil;

/** The SDK's account calls made from its own screens. */
public class KwaiSDK {

    /** Asks the account plugin to delete (log off) the logged-in account; nothing without a plugin. */
    public static void logoffAccount() {
        final IUser user = KwaiUserDispatcher.getInstance().getPlugin();
        if (user == null) {
            return;
        }
        // The plugin is fetched on the caller's thread, but its logoffAccount runs through
        // ThreadUtil.executeUI.
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                user.logoffAccount();
            }
        });
    }
}
