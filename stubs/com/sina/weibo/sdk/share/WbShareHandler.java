// Stand-in for the Weibo SDK. shareMessage plays Weibo's part: Weibo checks the message (the app
// registered with WbSdk.install, Weibo installed, a link or an image), the user answers
// (userAnswer: share by default, cancel or fail), and the answer comes back the way Weibo gives it,
// as the sharing activity's onActivityResult, which hands it to doResultIntent.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

import java.lang.reflect.Method;

public class WbShareHandler {
    public static final int ANSWER_SHARE = 0;
    public static final int ANSWER_CANCEL = 1;
    public static final int ANSWER_FAIL = 2;

    /** What the user does in Weibo with the next share. */
    public static int userAnswer = ANSWER_SHARE;

    private static final String KEY_ERRCODE = "_weibo_resp_errcode";
    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = WbSdk.getAuthInfo() != null;
        return registered;
    }

    /**
     * clientOnly is ignored here, so a share with no Weibo app always fails; the Weibo SDK falls
     * back to sharing through the web when clientOnly is false.
     */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        int code;
        if (!registered || !WbSdk.isWbInstall(activity) || message == null || !message.checkArgs()) {
            code = ANSWER_FAIL;
        } else {
            code = userAnswer;
        }
        final Intent data = new Intent().putExtra(KEY_ERRCODE, code);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onResult.setAccessible(true);
                    onResult.invoke(activity, 765, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    /** Reads Weibo's answer from the intent; an intent without one is left alone. */
    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || callback == null || !intent.hasExtra(KEY_ERRCODE)) {
            return;
        }
        switch (intent.getIntExtra(KEY_ERRCODE, ANSWER_FAIL)) {
            case ANSWER_SHARE:
                callback.onWbShareSuccess();
                break;
            case ANSWER_CANCEL:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }
}
