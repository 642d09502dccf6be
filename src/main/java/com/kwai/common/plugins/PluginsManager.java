/*
 * Reads the plugin list from the asset once, creates each listed class by reflection, and keeps
 * the plugins and their types in two parallel lists. Lifecycle calls go to a copy of the list, so
 * plugin code runs without the manager's lock. Lookups search the listed plugins in list order.
 * getPluginInstance alone falls back to the default creator. loadPlugins must run before any
 * lookup; until then every search finds nothing.
 */
package com.kwai.common.plugins;

import android.app.Application;
import android.content.Context;
import android.util.Xml;

import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.log.ILog;
import com.kwai.common.internal.log.LogImpl;
import com.kwai.common.plugins.interfaces.IPlugin;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates the plugins the asset {@link KwaiGameConstant#PLUGINS} lists
 * ({@code <plugin type="N" class="..."/>}) and finds plugins by type or interface; a type no
 * listed plugin has is asked of the default creator (the mock registry in mock mode).
 */
public class PluginsManager {
    private static final String TAG = "PluginsManager";
    private static final PluginsManager INSTANCE = new PluginsManager();

    /**
     * Parallel to types: the entry at index i of types is the type of the plugin at the same
     * index. Both lists change only together, under the lock.
     */
    private final List<Object> plugins = new ArrayList<>();
    private final List<Integer> types = new ArrayList<>();
    private boolean loaded;
    /**
     * Not synchronized. getPluginInstance reads it once into a local, so a concurrent setter
     * cannot change it between the null check and the call.
     */
    private DefaultPluginCreator defaultPluginCreator;

    /**
     * Answers lookups that no listed plugin answers.
     */
    public interface DefaultPluginCreator {
        Object getPlugin(Class clazz);
    }

    private PluginsManager() {
    }

    public static PluginsManager getInstance() {
        return INSTANCE;
    }

    public void setDefaultPluginCreator(DefaultPluginCreator creator) {
        this.defaultPluginCreator = creator;
    }

    /**
     * Reads the plugin list and creates each plugin once; a class that is absent is skipped.
     */
    public synchronized void loadPlugins(Context context) {
        if (loaded) {
            return;
        }
        // Set before reading, so a missing asset or a parse error still marks the list loaded, and
        // later calls never retry.
        loaded = true;
        InputStream in = null;
        try {
            in = context.getAssets().open(KwaiGameConstant.PLUGINS);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only start tags named plugin count; any other element, and the nesting around
                // it, is skipped.
                if (event != XmlPullParser.START_TAG || !"plugin".equals(parser.getName())) {
                    continue;
                }
                String className = parser.getAttributeValue(null, "class");
                // A missing or non-numeric type becomes -1. The plugin is still created and is
                // then found only by getPlugin(-1).
                int type = parseType(parser.getAttributeValue(null, "type"));
                try {
                    // The class needs a public no-argument constructor. A missing class attribute
                    // makes Class.forName(null) throw NullPointerException. Catching Throwable
                    // also covers linkage and initializer errors, so one bad entry never stops the
                    // rest.
                    Object plugin = Class.forName(className).newInstance();
                    // The plugin and its type are added in the same step, which keeps the two
                    // lists aligned.
                    plugins.add(plugin);
                    types.add(type);
                    Flog.d(TAG, "plugin " + type + " " + className);
                } catch (Throwable t) {
                    Flog.e(TAG, "cannot create plugin " + className + ": " + t);
                }
            }
        } catch (Exception e) {
            Flog.e(TAG, "cannot read " + KwaiGameConstant.PLUGINS + ": " + e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * For example, "3" gives 3, while null or "x" gives -1, because Integer.parseInt throws
     * NumberFormatException for both.
     */
    private static int parseType(String type) {
        try {
            return Integer.parseInt(type);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * A plugin that is both ILog and IPlugin gets both calls, the log one first. Each failure is
     * logged and the loop goes on to the next plugin.
     */
    public void onAppCreate(Application application) {
        for (Object plugin : snapshot()) {
            if (plugin instanceof ILog) {
                try {
                    LogImpl.getInstance().onAppCreate(application, (ILog) plugin);
                } catch (Throwable t) {
                    Flog.e(TAG, plugin.getClass().getName() + " onAppCreate: " + t);
                }
            }
            if (plugin instanceof IPlugin) {
                try {
                    ((IPlugin) plugin).onAppCreate(application);
                } catch (Throwable t) {
                    Flog.e(TAG, plugin.getClass().getName() + " onAppCreate: " + t);
                }
            }
        }
    }

    public void onInitWithActivity() {
        for (Object plugin : snapshot()) {
            if (plugin instanceof IPlugin) {
                try {
                    ((IPlugin) plugin).onInitWithActivity();
                } catch (Throwable t) {
                    Flog.e(TAG, plugin.getClass().getName() + " onInitWithActivity: " + t);
                }
            }
        }
    }

    /**
     * Copies the list under the lock, so iterating callers neither hold the lock while plugin code
     * runs nor see loadPlugins change the list mid-loop.
     */
    private synchronized List<Object> snapshot() {
        return new ArrayList<>(plugins);
    }

    /**
     * Whether a listed plugin has that simple class name.
     */
    public boolean hasPlugin(String simpleName) {
        for (Object plugin : snapshot()) {
            // Compares simple names only, so classes with the same name in different packages both
            // match.
            if (plugin.getClass().getSimpleName().equals(simpleName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The listed plugin of that type, null when none is listed.
     */
    public synchronized IPlugin getPlugin(int type) {
        // Returns the first match in asset order. An entry of that type that is not an IPlugin is
        // skipped, and the default creator is never consulted here.
        for (int i = 0; i < plugins.size(); i++) {
            if (types.get(i) == type && plugins.get(i) instanceof IPlugin) {
                return (IPlugin) plugins.get(i);
            }
        }
        return null;
    }

    /**
     * The first listed plugin that is a clazz, else the default creator's answer, else null.
     */
    public <T> T getPluginInstance(Class<T> clazz) {
        // Listed plugins win over the default creator, and the first one in asset order is
        // returned.
        for (Object plugin : snapshot()) {
            if (clazz.isInstance(plugin)) {
                return clazz.cast(plugin);
            }
        }
        DefaultPluginCreator creator = defaultPluginCreator;
        if (creator != null) {
            Object plugin = creator.getPlugin(clazz);
            // The creator's answer is checked too, so a null or wrongly typed object yields null
            // instead of a ClassCastException.
            if (clazz.isInstance(plugin)) {
                return clazz.cast(plugin);
            }
        }
        return null;
    }
}
