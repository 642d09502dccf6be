/*
 * Defines a one-method callback through which a value of type T is handed back to the game.
 */
package com.velvenia.sdo.utils;

/** A callback the game hands to Java (a Unity AndroidJavaProxy). */
public interface CallbackListener<T> {
    void callback(T value);
}
