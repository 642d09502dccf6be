/*
 * Reads and writes one crash record, a date string and a count, under two keys of a private
 * preferences file. Both methods quietly do nothing while KwaiLinkGlobal has no context, so the
 * context must be set first.
 */
package com.kwai.chat.kwailink.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.kwai.chat.kwailink.base.KwaiLinkGlobal;
import com.kwai.chat.kwailink.data.CrashCountInfo;

/**
 * Keeps the day's crash count in SharedPreferences, so it survives the crashed process.
 */
public class CrashCountUtils {
    private static final String PREF_NAME = "kwailink_crash_count";
    private static final String KEY_DATE = "date";
    private static final String KEY_COUNT = "count";

    /**
     * The stored record if it is today's, else null.
     */
    public static CrashCountInfo getTodayCrashInfo() {
        SharedPreferences sp = prefs();
        if (sp == null) {
            return null;
        }
        // Missing keys give an empty date and a zero count, and CrashCountInfo.isToday decides
        // whether the record counts. A record from another day reads as null; it is not reset
        // here.
        CrashCountInfo info = new CrashCountInfo(sp.getString(KEY_DATE, ""), sp.getInt(KEY_COUNT, 0));
        return info.isToday() ? info : null;
    }

    /**
     * Written synchronously: it is called from the crash handler just before the process dies.
     */
    public static void saveCrashCountInfo(CrashCountInfo info) {
        SharedPreferences sp = prefs();
        if (sp == null || info == null) {
            return;
        }
        sp.edit().putString(KEY_DATE, info.getDate()).putInt(KEY_COUNT, info.getCount()).commit();
    }

    private static SharedPreferences prefs() {
        Context context = KwaiLinkGlobal.getContext();
        return context == null ? null : context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
