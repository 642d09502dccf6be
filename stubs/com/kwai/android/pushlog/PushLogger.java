// Stand-in for the Kwai push SDK's (ZT push) event logger: each event is written as a log line and
// kept in memory (events()); nothing is sent.
package com.kwai.android.pushlog;

import android.util.Log;

import com.kwai.android.common.bean.Channel;
import com.kwai.android.common.bean.PushData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Pair;

public final class PushLogger {
    private static final String TAG = "PushLogger";
    private static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    public static final ActionEvent actionEvent = new ActionEvent();
    public static final InternalEvent internalEvent = new InternalEvent();

    private PushLogger() {
    }

    public static ActionEvent getActionEvent() {
        return actionEvent;
    }

    public static InternalEvent getInternalEvent() {
        return internalEvent;
    }

    /** The events logged so far, one line each: "name channel pushId detail". */
    public static List<String> events() {
        return EVENTS;
    }

    private static void log(String line) {
        EVENTS.add(line);
        Log.i(TAG, line);
    }

    private static String id(PushData data) {
        return data == null ? null : data.pushId;
    }

    public static final class ActionEvent {
        public void onParseDataMsgFailed(String data, Throwable error, Channel channel) {
            log("parse_failed " + channel + " " + data + " " + error);
        }

        public void onShowNotifyCancel(Channel channel, PushData data, String reason, int code) {
            log("show_cancel " + channel + " " + id(data) + " " + code + " " + reason);
        }

        public void onShowNotifyFailed(Channel channel, PushData data, String reason, int code) {
            log("show_failed " + channel + " " + id(data) + " " + code + " " + reason);
        }

        public void onShowNotifySuccess(Channel channel, PushData data) {
            log("show_success " + channel + " " + id(data));
        }

        public void onNotifyClick(Channel channel, PushData data) {
            log("click " + channel + " " + id(data));
        }
    }

    public static final class InternalEvent {
        @SafeVarargs
        public final void logSdkInternalError(String tag, String msg, Throwable error, Pair<String, String>... extras) {
            StringBuilder line = new StringBuilder("internal_error " + tag + " " + msg + " " + error);
            for (Pair<String, String> extra : extras) {
                line.append(' ').append(extra.getFirst()).append('=').append(extra.getSecond());
            }
            log(line.toString());
        }
    }
}
