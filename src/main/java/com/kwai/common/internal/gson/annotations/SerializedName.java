/*
 * Marks a field's JSON key; it is retained at runtime because the naming strategy reads it by
 * reflection while serializing or parsing.
 */
package com.kwai.common.internal.gson.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The JSON name of a field, read by {@link com.kwai.common.internal.gson.Gson}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SerializedName {
    String value();
}
