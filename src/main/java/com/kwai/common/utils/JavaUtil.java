/*
 * Answers, by name only, whether a class can be loaded and whether it has a method or field of a
 * given name. Both member checks first load the class through getJavaClass, so an unknown class
 * gives false.
 */
package com.kwai.common.utils;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Looks up Java classes and their members by name, for the game to test what the native side
 * offers. Inherited public members count as well as the class's own ones.
 */
public class JavaUtil {

    /** The class of that name, or null when the name is empty or no such class can be loaded. */
    public static Class getJavaClass(String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        try {
            // Class.forName also initializes the class and runs its static initializers. Catching
            // Throwable covers LinkageError and ExceptionInInitializerError as well as
            // ClassNotFoundException.
            return Class.forName(className);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * True when the class declares a method of that name with any access, or has a public one of
     * that name, inherited ones included. Parameter lists and overloads are not considered.
     */
    public static boolean hasFunctionInJavaClass(String className, String functionName) {
        Class clz = getJavaClass(className);
        if (clz == null || TextUtils.isEmpty(functionName)) {
            return false;
        }
        // getDeclaredMethods covers only this class's own methods, private and protected included.
        // getMethods below adds the public ones from superclasses and interfaces.
        for (Method method : clz.getDeclaredMethods()) {
            if (functionName.equals(method.getName())) {
                return true;
            }
        }
        for (Method method : clz.getMethods()) {
            if (functionName.equals(method.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The same two-pass lookup as for methods, over fields: first every declared field, then the
     * public fields, inherited ones included.
     */
    public static boolean hasPropertyInJavaClass(String className, String propertyName) {
        Class clz = getJavaClass(className);
        if (clz == null || TextUtils.isEmpty(propertyName)) {
            return false;
        }
        for (Field field : clz.getDeclaredFields()) {
            if (propertyName.equals(field.getName())) {
                return true;
            }
        }
        for (Field field : clz.getFields()) {
            if (propertyName.equals(field.getName())) {
                return true;
            }
        }
        return false;
    }
}
