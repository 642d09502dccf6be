/*
 * Turns one log event into a single text line made of a level letter, a millisecond timestamp, the
 * process id, the thread name and id, an optional tag, the message and optional argument text. The
 * thread-taking overload pulls the thread's name and id and delegates to the full formatter. The
 * static helpers map level bit values to letters and format timestamps. The time helper appends
 * into a caller-supplied builder, so formatTrace builds the line in one builder.
 */
package com.kwai.components;

import android.text.TextUtils;
import android.text.format.Time;

public class TraceFormat {
    public static final String TRACE_TIME_FORMAT = "%Y-%m-%d %H:%M:%S";

    public static final String NOT_AVALIBLE = "N/A";
    public static final String STR_UNKNOWN = "-";
    public static final String STR_VERBOSE = "V";
    public static final String STR_DEBUG = "D";
    public static final String STR_INFO = "I";
    public static final String STR_WARN = "W";
    public static final String STR_ERROR = "E";
    public static final String STR_ASSERT = "A";

    public static final TraceFormat DEFAULT = new TraceFormat();

    public TraceFormat() {

    }

    /**
     * Builds the shape "L/time [pid][thread:id][tag] message\n", with the tag bracket omitted when
     * the tag is empty. When logArguments is non-empty, a "****Log Arguments" header line and the
     * arguments follow.
     */
    public String formatTrace(int level, String threadName, long threadId, long timestamp, String tag, String message,
            String logArguments) {
        try {
            final char TAG_LEFT_SEPARATOR = '[';
            final char TAG_RIGHT_SEPARATOR = ']';

            // The builder comes from a per-thread holder rather than being allocated for each
            // call.
            StringBuilder sb = StringBuilderHolder.getLocal();

            sb.append(getLevelPrefix(level));
            sb.append('/');

            // The returned string is ignored here; only the appended text matters.
            appendTraceTimeFormatString(sb, timestamp);
            sb.append(' ');

            sb.append("[");
            sb.append(android.os.Process.myPid());
            sb.append("]");

            sb.append(TAG_LEFT_SEPARATOR);
            // An empty or null thread name prints "N/A" without an id.
            if (TextUtils.isEmpty(threadName)) {
                sb.append(NOT_AVALIBLE);
            } else {
                sb.append(threadName);
                sb.append(":");
                sb.append(threadId);
            }

            if (TextUtils.isEmpty(tag)) {
                sb.append(TAG_RIGHT_SEPARATOR);
                sb.append(' ');

                sb.append(message);
                sb.append('\n');
            } else {
                sb.append(TAG_RIGHT_SEPARATOR);
                sb.append(TAG_LEFT_SEPARATOR);
                sb.append(tag);
                sb.append(TAG_RIGHT_SEPARATOR);
                sb.append(' ');

                sb.append(message);
                sb.append('\n');
            }

            if (!TextUtils.isEmpty(logArguments)) {
                sb.append("****Log Arguments : \n");
                sb.append(logArguments);
                sb.append('\n');
            }

            return sb.toString();
        } catch (OutOfMemoryError e) {
        }
        return "";
    }

    public String formatTrace(int level, Thread thread, long timestamp, String tag, String message,
            String logArguments) {
        // A null thread becomes a null name and id -1, which then takes the "N/A" branch.
        return formatTrace(level, thread != null ? thread.getName() : null, thread != null ? thread.getId() : -1,
                timestamp,
                tag, message, logArguments);
    }

    /**
     * Level values are single bits 1 to 32; any other value, including combinations such as 3,
     * gives "-".
     */
    public static final String getLevelPrefix(int level) {
        switch (level) {
            case 1:
                return STR_VERBOSE;
            case 2:
                return STR_DEBUG;
            case 4:
                return STR_INFO;
            case 8:
                return STR_WARN;
            case 16:
                return STR_ERROR;
            case 32:
                return STR_ASSERT;
            default:
                return STR_UNKNOWN;
        }
    }

    /**
     * 格式化时间戳字符串
     *
     * @param timestamp
     * @return
     */
    public static String getTraceTimeFormatString(long timestamp) {
        // Starts from a fresh 32-char builder, so the result is only the time text.
        return appendTraceTimeFormatString(new StringBuilder(32), timestamp);

    }

    /**
     * 格式化时间戳字符串
     *
     * @param timestamp
     * @return
     */
    public static String appendTraceTimeFormatString(StringBuilder stringBuilder, long timestamp) {
        // The milliseconds are padded to three digits; for example 7 gives ".007" and 45 gives
        // ".045".
        long ms = timestamp % 1000;
        Time componentTime = new Time();
        componentTime.set(timestamp);
        stringBuilder.append(componentTime.format(TRACE_TIME_FORMAT));
        stringBuilder.append('.');
        if (ms < 10) {
            stringBuilder.append("00");
        } else if (ms < 100) {
            stringBuilder.append('0');
        }
        stringBuilder.append(ms);
        // Returns the builder's whole content, including anything appended before the time.
        return stringBuilder.toString();
    }

}
