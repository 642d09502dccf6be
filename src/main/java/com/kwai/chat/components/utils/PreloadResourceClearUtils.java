/*
 * Empties the static preloaded-resource caches named in FIELDS through reflection, first on
 * Resources and then on ResourcesImpl when that class exists. Each field is read as a static value
 * and cleared recursively. Every lookup failure is swallowed, so fields absent on a given platform
 * level are skipped.
 */
package com.kwai.chat.components.utils;

import android.content.res.Resources;
import android.util.LongSparseArray;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

/**
 * Frees the drawables the system preloads into every process; a process with no UI (the link
 * service's) never uses them.
 */
public class PreloadResourceClearUtils {
    private static final String[] FIELDS = {"sPreloadedDrawables", "sPreloadedColorDrawables",
            "sPreloadedComplexColors"};

    public static void clearResources() {
        clear(Resources.class);
        try {
            // Looked up by name because the class is not present on every platform level; when it
            // is missing the Throwable is ignored.
            clear(Class.forName("android.content.res.ResourcesImpl"));
        } catch (Throwable ignored) {
        }
    }

    private static void clear(Class<?> clazz) {
        for (String name : FIELDS) {
            try {
                Field field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                // field.get(null) works only for static fields; a non-static match throws and is
                // ignored.
                clearValue(field.get(null));
            } catch (Throwable ignored) {
            }
        }
    }

    private static void clearValue(Object value) {
        // Clears a LongSparseArray or arrays of them nested to any depth; other values and null
        // elements are left alone.
        if (value instanceof LongSparseArray) {
            ((LongSparseArray<?>) value).clear();
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                clearValue(Array.get(value, i));
            }
        }
    }
}
