/*
 * Records a generic type through an anonymous subclass, reading the type argument of its direct
 * superclass at construction.
 */
package com.kwai.common.internal.gson.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a generic type: {@code new TypeToken<List<X>>(){}.getType()} gives {@code List<X>}.
 */
public class TypeToken<T> {

    private final Type type;

    protected TypeToken() {
        // Needs a direct subclass with a concrete type argument; otherwise this cast fails.
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
