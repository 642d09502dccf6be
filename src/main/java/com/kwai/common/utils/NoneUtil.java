/*
 * Null-safe validity checks for strings and activities; null always gives false.
 */
package com.kwai.common.utils;

import android.app.Activity;

/** Null and emptiness checks. */
public class NoneUtil {

    /** True for a non-null string with at least one non-blank character. */
    public static boolean isValidString(String value) {
        // trim strips leading and trailing characters up to a space, so "  " and "\t" are both
        // invalid.
        return value != null && value.trim().length() > 0;
    }

    /** True for an Activity that exists and is not finishing. */
    public static boolean isValidActivity(Activity activity) {
        return activity != null && !activity.isFinishing();
    }
}
