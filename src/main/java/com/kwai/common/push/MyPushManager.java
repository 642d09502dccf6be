/*
 * Singleton that fans each push operation out to every added channel in insertion order, and owns
 * the callbacks channels report to and the ZT push passport. addPush builds the channel list,
 * after which register, unregister and the topic calls loop over it. The callbacks are plain
 * fields read when an event arrives, so setting one later does not replay earlier events.
 * resetZTPushToken rewires the token listener to the push callback and fetches uid, sid and
 * service token asynchronously, which the getters expose once the request succeeds.
 */
package com.kwai.common.push;

import android.app.Application;
import android.content.Context;

import com.kwai.android.common.bean.Channel;
import com.kwai.android.register.TokenManager;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.mock.login.bean.PassportInfoBean;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.push.face.IPush;
import com.kwai.common.push.face.IPushCallback;
import com.kwai.common.push.face.IPushMessageCallback;
import com.kwai.common.utils.DataUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the push channels in use and runs each operation on all of them. Results and messages
 * from the channels go to the one push callback and message callback set here.
 */
public class MyPushManager {
    private static final String TAG = "MyPushManager";
    private static final MyPushManager INSTANCE = new MyPushManager();

    /**
     * CopyOnWriteArrayList lets the loops iterate while another thread adds or clears channels;
     * each loop sees the list as it stood when it began.
     */
    private final List<IPush> mPushList = new CopyOnWriteArrayList<>();
    /**
     * The token listener set in resetZTPushToken reads this field each time a token arrives, so a
     * callback set after the reset still gets later tokens.
     */
    private IPushCallback mPushCallback;
    private IPushMessageCallback mPushMessageCallback;
    /**
     * Only controls whether log writes to Flog; it changes no push behaviour.
     */
    private boolean mDebug;
    /**
     * Volatile because the HTTP response callback writes these fields while other threads call the
     * getters; they stay null until a passport request succeeds.
     */
    private volatile String mZTPushUid;
    private volatile String mZTPushSid;
    private volatile String mZTPushServiceToken;

    public static MyPushManager getInstance() {
        return INSTANCE;
    }

    private MyPushManager() {
    }

    /**
     * Only empties the list; the channels are not unregistered here.
     */
    public void removeAllPush() {
        mPushList.clear();
    }

    /**
     * A null channel (none found) is skipped, and a channel already added is not added twice.
     */
    public void addPush(IPush push) {
        // contains compares with equals, so duplicates are judged by the channel's own equals,
        // which is identity unless overridden.
        if (push != null && !mPushList.contains(push)) {
            mPushList.add(push);
        }
    }

    public void register(Context context) {
        // IPush.register takes an Application, so any Context passed in, an Activity included, is
        // reduced to the app before reaching the channels.
        Application app = (Application) context.getApplicationContext();
        for (IPush push : mPushList) {
            log("register " + push);
            push.register(app);
        }
    }

    public void unregister(Context context) {
        for (IPush push : mPushList) {
            log("unregister " + push);
            // Unlike register, the context is passed through as given.
            push.unregister(context);
        }
    }

    /**
     * The same topic goes to every channel; with no channels added the call does nothing.
     */
    public void subscribeTopic(Context context, String topic) {
        for (IPush push : mPushList) {
            log("subscribeTopic " + topic + " on " + push);
            push.subscribeTopic(context, topic);
        }
    }

    public void unsubscribeTopic(Context context, String topic) {
        for (IPush push : mPushList) {
            log("unsubscribeTopic " + topic + " on " + push);
            push.unsubscribeTopic(context, topic);
        }
    }

    /** With debug on, every operation on the channels is logged. */
    public void setPushDebug(boolean debug) {
        mDebug = debug;
    }

    public void setPushCallback(IPushCallback callback) {
        mPushCallback = callback;
    }

    public void setPushMessageCallback(IPushMessageCallback callback) {
        mPushMessageCallback = callback;
    }

    /**
     * Hands a clicked notification's payload to the message callback.
     *
     * @return false when no message callback is set yet (push not started in this process)
     */
    public boolean onNotificationMessageClicked(String pushChannel, String content) {
        // The local copy keeps the null check and the call on one reference even if the field is
        // replaced in between.
        IPushMessageCallback callback = mPushMessageCallback;
        if (callback == null) {
            return false;
        }
        callback.onNotificationMessageClicked(pushChannel, content);
        return true;
    }

    /**
     * Starts ZT push's token and passport afresh: the tokens it kept are forgotten, so the next one
     * it issues reaches the push callback as that channel's token even when unchanged; and the
     * passport (uid, sid, service token) is dropped and, for a logged-in game account, asked anew.
     */
    public void resetZTPushToken() {
        TokenManager.reset();
        TokenManager.setTokenListener(new TokenManager.TokenListener() {
            @Override
            public void onToken(Channel channel, String token) {
                IPushCallback callback = mPushCallback;
                if (callback != null) {
                    // The channel's enum name is what the callback receives as the push channel
                    // name.
                    callback.onTokenAvaliable(channel.name(), token);
                }
            }
        });
        // Cleared before the login check, so without a logged-in game account the getters return
        // null until a later reset finds one.
        mZTPushUid = null;
        mZTPushSid = null;
        mZTPushServiceToken = null;
        String gameId = KwaiUserDispatcher.getInstance().getGameId();
        String gameToken = KwaiUserDispatcher.getInstance().getGameToken();
        // Both id and token must be non-null and non-empty; if either is missing, the reset ends
        // with the passport left null and no request sent.
        if (gameId == null || gameId.isEmpty() || gameToken == null || gameToken.isEmpty()) {
            return;
        }
        // Asynchronous: the method returns before the response, so getters called right after it
        // still return null.
        KwaiHttp.ins()
                .create(PushPassportRequest.class)
                .requestPassportInfo(gameId, gameToken, DataUtil.getAppId())
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<PassportInfoBean>() {
                    @Override
                    public void onResponse(PassportInfoBean res) {
                        // A null or unsuccessful response leaves all three null; on success they
                        // are written one after another, so a reader racing the response may
                        // briefly see some set and others still null.
                        if (res != null && res.isSuccess()) {
                            mZTPushUid = res.getUid();
                            mZTPushSid = res.getSid();
                            mZTPushServiceToken = res.getService_token();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // Failures are only logged, and only with debug on; the passport fields
                        // stay null.
                        log("ZT push passport failed: " + e);
                    }
                });
    }

    public String getZTPushUid() {
        return mZTPushUid;
    }

    public String getZTPushSid() {
        return mZTPushSid;
    }

    public String getZTPushServiceToken() {
        return mZTPushServiceToken;
    }

    private void log(String msg) {
        if (mDebug) {
            Flog.d(TAG, msg);
        }
    }
}
