/*
 * Registers the mock plugins as the fallback source for PluginsManager. The static block creates
 * one instance of each mock when the class loads. inject installs a creator that answers a plugin
 * lookup with the first listed instance of the requested type, or with null when none match.
 */
package com.kwai.common.mock;

import com.kwai.common.mock.push.KwaiMockPushImpl;
import com.kwai.common.mock.share.KwaiMockShareImpl;
import com.kwai.common.plugins.PluginsManager;

import java.util.ArrayList;
import java.util.List;

public class KwaiMockDataRegistry {

    private static List<Object> sMockDataPlugins = new ArrayList<>();

    static {
        sMockDataPlugins.add(new KwaiMockUser());
        sMockDataPlugins.add(new KwaiMockPay());
        sMockDataPlugins.add(new KwaiMockSDK());
        sMockDataPlugins.add(new KwaiMockAddicted());
        sMockDataPlugins.add(new KwaiMockAutoRenewal());
        sMockDataPlugins.add(new KwaiMockShare());
        sMockDataPlugins.add(new KwaiMockShareImpl());
        sMockDataPlugins.add(new KwaiMockPushImpl());
    }

    public static void inject() {
        PluginsManager.getInstance().setDefaultPluginCreator(new PluginsManager.DefaultPluginCreator() {
            @Override
            public Object getPlugin(Class clazz) {
                // Every lookup returns the same shared instance. If two entries match the
                // requested type, the earlier one in the list wins.
                for (Object plugin : sMockDataPlugins) {
                    if (clazz.isInstance(plugin)) {
                        return plugin;
                    }
                }
                return null;
            }
        });
    }
}
