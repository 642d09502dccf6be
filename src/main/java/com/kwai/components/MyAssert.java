/*
 * Throws an AssertionError with the message whenever the condition is false, whether or not the
 * JVM has assertions turned on.
 */
package com.kwai.components;

/**
 * Assertions that hold in every build type, unlike the Java assert keyword.
 */
public class MyAssert {
    public static void forceAssert(boolean condition, String message) {
        if (!condition) {
            throw new AssertionError(message);
        }
    }
}
