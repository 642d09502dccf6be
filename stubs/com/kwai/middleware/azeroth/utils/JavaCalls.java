// Stand-in for the Azeroth middleware's reflection helper.
package com.kwai.middleware.azeroth.utils;

import java.lang.reflect.Field;

public final class JavaCalls {
    private JavaCalls() {
    }

    /** The value of the class's static field of that name; throws when there is none. */
    public static Object getStaticFieldOrThrow(Class<?> clazz, String name) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
