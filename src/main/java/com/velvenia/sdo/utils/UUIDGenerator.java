/*
 * Makes a random UUID's 36-character text into 32 hex digits by stripping its four dashes.
 */
package com.velvenia.sdo.utils;

import java.util.UUID;

/** Random ids for uploaded files. */
public class UUIDGenerator {
    /** A random UUID as 32 hex digits, without the dashes. */
    public static String getUUID32() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
