/*
 * Method annotation retained at runtime, with the URL built as host.getUrl() followed by path as
 * for GET. paramToJson defaults to false, so a method that leaves it out sends a form body.
 */
package com.kwai.common.internal.net.annotation;

import com.kwai.common.internal.net.KwaiHttpHost;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a request-interface method as an HTTP POST to {@code host} + {@code path}. The path may hold
 * %1$s.. placeholders, filled in order by the parameters marked inPath.
 * paramToJson sends the other parameters as a JSON body, otherwise as a form.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface POST {
    KwaiHttpHost host();

    String path();

    boolean paramToJson() default false;
}
