/*
 * Matches lower-case substrings of the build's manufacturer and brand through one helper, isMaker.
 * Each vendor check passes its own names, and the last one also looks at the display id.
 */
package com.kwai.common.utils;

import android.os.Build;

import java.util.Locale;

/**
 * Tells which vendor ROM the device runs, from the maker and brand the build reports, so the
 * matching vendor push channel can be picked.
 */
public class RomUtils {

    private static boolean isMaker(String... names) {
        // Both fields are lowered with Locale.ROOT so the match does not depend on the device
        // language; a Turkish locale, for example, would lower "I" to a dotless i. Null fields
        // become "" and never match.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.ROOT);
        for (String name : names) {
            // The test is a substring match, not equality, so a brand reported with a suffix, such
            // as "name-global", still matches "name". Either field matching is enough.
            if (manufacturer.contains(name) || brand.contains(name)) {
                return true;
            }
        }
        return false;
    }

    /** Xiaomi's MIUI (Xiaomi, Redmi). */
    public static boolean isMiui() {
        return isMaker("xiaomi", "redmi");
    }

    /** Huawei's EMUI (Huawei, Honor). */
    public static boolean isEmui() {
        return isMaker("huawei", "honor");
    }

    public static boolean isVivo() {
        return isMaker("vivo");
    }

    public static boolean isOppo() {
        return isMaker("oppo");
    }

    /** Meizu's Flyme, which also names itself in the build's display id. */
    public static boolean isFlyme() {
        return isMaker("meizu") || (Build.DISPLAY != null && Build.DISPLAY.toLowerCase(Locale.ROOT).contains("flyme"));
    }
}
