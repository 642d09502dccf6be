// Stand-in for the Bugly crash reporter's log (com.tencent.bugly.crashreport.BuglyLog): the lines
// that would go with a crash report are kept in memory (lines()) and written to logcat.
package com.tencent.bugly.crashreport;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BuglyLog {
    private static final List<String> LINES = new CopyOnWriteArrayList<>();

    private BuglyLog() {
    }

    public static List<String> lines() {
        return LINES;
    }

    public static void v(String tag, String msg) {
        LINES.add("V " + msg);
        Log.v("Bugly" + tag, msg);
    }

    public static void d(String tag, String msg) {
        LINES.add("D " + msg);
        Log.d("Bugly" + tag, msg);
    }

    public static void i(String tag, String msg) {
        LINES.add("I " + msg);
        Log.i("Bugly" + tag, msg);
    }

    public static void w(String tag, String msg) {
        LINES.add("W " + msg);
        Log.w("Bugly" + tag, msg);
    }

    public static void e(String tag, String msg) {
        LINES.add("E " + msg);
        Log.e("Bugly" + tag, msg);
    }
}
