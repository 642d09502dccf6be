// Stand-in for the Kwai app (package com.smile.gifmaker), the app the ks channel's share plugin hands
// its requests to. It counts as installed when the device has its package; open() plays the app's
// part for a request (a kwai://<job> intent: "message" a link card to a friend, "profile" a user's
// page, "save" a file to keep, "share" a file to post): it keeps what it was sent (received), prints
// it, checks it, and hands back what the user does there (userAnswer: agree by default, or cancel)
// to the caller's Answer on the main looper, as an activity result code with a message.
package com.smile.gifmaker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

public final class KwaiApp {
    static final String PACKAGE = "com.smile.gifmaker";

    /**
     * What the user does in the app with the next request: Activity.RESULT_OK (agree), or
     * RESULT_CANCELED, also set for a run with -Dkwai.answer=cancel.
     */
    public static int userAnswer = "cancel".equals(System.getProperty("kwai.answer")) ? Activity.RESULT_CANCELED : Activity.RESULT_OK;

    /** Every request the app was sent, oldest first. */
    public static final List<Intent> received = new CopyOnWriteArrayList<>();

    /** Hears the app's answer: an activity result code (RESULT_FIRST_USER for a request it cannot do) and a message. */
    public interface Answer {
        void onAnswer(int resultCode, String message);
    }

    private KwaiApp() {
    }

    public static void open(Context context, Intent request, final Answer answer) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
        } catch (Exception e) {
            throw new ActivityNotFoundException("no app " + PACKAGE);
        }
        received.add(request);
        String job = request.getData() == null ? "" : request.getData().getHost();
        String file = request.getStringExtra("file");
        StringBuilder shown = new StringBuilder("Kwai app " + job);
        for (String key : new TreeSet<>(request.getExtras().keySet())) {
            Object value = request.getExtras().get(key);
            shown.append(' ').append(key).append('=').append(value instanceof byte[] ? ((byte[]) value).length + " bytes" : value);
        }
        System.out.println(shown);
        String problem = null;
        if (("save".equals(job) || "share".equals(job)) && (file == null || !new File(file).canRead())) {
            problem = "cannot read " + file;
        } else if ("message".equals(job) && TextUtils.isEmpty(request.getStringExtra("url"))) {
            problem = "no link";
        } else if (!"save".equals(job) && !"share".equals(job) && !"message".equals(job) && !"profile".equals(job)) {
            problem = "unknown request " + request.getData();
        }
        final int code = problem != null ? Activity.RESULT_FIRST_USER : userAnswer;
        final String message = problem != null ? problem : code == Activity.RESULT_OK ? "ok" : "cancel";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answer.onAnswer(code, message);
            }
        });
    }
}
