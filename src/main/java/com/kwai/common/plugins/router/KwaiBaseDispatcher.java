/*
 * Gives each front door typed access to its plugin by reading the subclass's generic type argument
 * once at construction and querying PluginsManager with that class.
 */
package com.kwai.common.plugins.router;

import com.kwai.common.plugins.PluginsManager;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Base of the plugin front doors. The plugin type is the type argument the subclass gives
 * ({@code extends KwaiBaseDispatcher<IUser>}); the plugin is looked up in PluginsManager on each
 * call, so a plugin loaded or injected later is found.
 */
public class KwaiBaseDispatcher<T> {

    private final Class<T> mPluginClass;

    @SuppressWarnings("unchecked")
    public KwaiBaseDispatcher() {
        Type type = getClass().getGenericSuperclass();
        // Requires the direct superclass to be parameterized with a class, as in extends
        // KwaiBaseDispatcher<IPay>; otherwise the cast fails at construction.
        mPluginClass = (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
    }

    /** The plugin, or null when none is loaded. */
    public T getPlugin() {
        return PluginsManager.getInstance().getPluginInstance(mPluginClass);
    }
}
