/*
 * Method annotation retained at runtime. The URL is host.getUrl() followed by path, so path starts
 * with "/": USER with "/x" gives the user host plus "/game/x".
 */
package com.kwai.common.internal.net.annotation;

import com.kwai.common.internal.net.KwaiHttpHost;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a request-interface method as an HTTP GET to {@code host} + {@code path}. The path may hold
 * %1$s.. placeholders, filled in order by the parameters marked inPath.
 * The other parameters go in the query string.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface GET {
    KwaiHttpHost host();

    String path();
}
