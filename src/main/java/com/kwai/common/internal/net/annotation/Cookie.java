/*
 * Parameter annotation retained at runtime; its value names the cookie the argument is sent under.
 */
package com.kwai.common.internal.net.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Sends the parameter as the cookie {@code value}=argument in the request's Cookie header.
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Cookie {
    String value();
}
