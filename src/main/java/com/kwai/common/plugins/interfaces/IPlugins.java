/*
 * Lets callers check a front door by api name before calling through it.
 */
package com.kwai.common.plugins.interfaces;

/** A front door to a plugin that can tell which of the plugin's methods it serves. */
public interface IPlugins {
    boolean isSupport(String api);
}
