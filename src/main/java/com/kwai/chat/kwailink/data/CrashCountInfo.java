/*
 * A mutable day-and-count pair: today formats the current date as yyyyMMdd in the default time
 * zone, and isToday compares the stored date with it, so a count from an earlier day can be told
 * apart.
 */
package com.kwai.chat.kwailink.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The number of link-service crashes on one day (date as yyyyMMdd).
 */
public class CrashCountInfo {
    /**
     * An empty date never equals today(), so a default instance is not today's until
     * setDateAsToday.
     */
    private String date = "";
    private int count = 0;

    public CrashCountInfo() {
    }

    public CrashCountInfo(String date, int count) {
        this.date = date;
        this.count = count;
    }

    public static String today() {
        // Locale.US keeps ASCII digits whatever the device locale; the time zone is the default
        // one.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public void setDateAsToday() {
        date = today();
    }

    public boolean isToday() {
        return today().equals(date);
    }

    public void addCrashCount() {
        count++;
    }

    public int getCount() {
        return count;
    }

    public String getDate() {
        return date;
    }
}
