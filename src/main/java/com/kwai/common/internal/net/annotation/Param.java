/*
 * Runtime-retained annotation for method parameters that gives each a name and three flags,
 * notToString, encoded and inPath, which default to false.
 */
package com.kwai.common.internal.net.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Param {
    String value();

    boolean notToString() default false;

    boolean encoded() default false;

    boolean inPath() default false;
}
