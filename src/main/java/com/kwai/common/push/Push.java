/*
 * Abstract push front door whose static methods find one implementation lazily and forward to it.
 * getPush tries an implementation that already set mPush, then the PluginsManager instance, then
 * loading PushImpl by name so its static block can set mPush. It then runs initOnAppCreate once
 * per distinct implementation. Without any implementation, registration fails through the listener
 * and the other calls do nothing.
 */
package com.kwai.common.push;

import android.app.Application;
import android.content.Context;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.task.AllInTaskListener;

import java.util.Locale;

/**
 * Front door of push. The implementation publishes itself in {@link #mPush} from its static
 * block; when none has, the one PluginsManager gives (the mock in mock mode) is used, else
 * {@link #PUSH_IMPL} is loaded by name. It is initialised with the application on first use.
 */
public abstract class Push {
    private static final String TAG = "Push";
    private static final String PUSH_IMPL = "com.kwai.common.push.PushImpl";

    /**
     * Protected so an implementation's static block can assign itself; getPush reads and sets it
     * under the class lock.
     */
    protected static Push mPush;
    /**
     * Holds the implementation initOnAppCreate last ran on; comparing references makes init run
     * once per implementation, and again if mPush is replaced.
     */
    private static Push sInitialised;

    /** A clicked notification brings the app to the front. */
    protected boolean mAutoForeGround = true;

    public abstract void initOnAppCreate(Application context);

    public abstract void registerPushListenerImpl(AllInPushListener listener);

    public abstract void unRegisterPushCallListenerImpl();

    public abstract void subscribeTopicImpl(Context context, String topic);

    public abstract void unsubscribeTopicImpl(Context context, String topic);

    protected abstract boolean changeBadgeImpl(int count, AllInTaskListener listener);

    protected abstract boolean isSupportBadgeImpl();

    private static synchronized Push getPush() {
        if (mPush == null) {
            Push plugin = PluginsManager.getInstance().getPluginInstance(Push.class);
            if (plugin != null) {
                mPush = plugin;
            } else {
                try {
                    // Class.forName initialises the class and runs its static block; success shows
                    // only as mPush becoming set, and if the class does not set it the result
                    // stays null.
                    Class.forName(PUSH_IMPL);
                } catch (Throwable t) {
                    // Catches Throwable rather than just ClassNotFoundException, so a failing
                    // static block (ExceptionInInitializerError) is also only logged.
                    Flog.e(TAG, "no push implementation: " + t);
                }
            }
        }
        Push push = mPush;
        // Runs inside the synchronized method, so concurrent first calls cannot both run
        // initOnAppCreate.
        if (push != null && sInitialised != push) {
            sInitialised = push;
            // Initialised with GlobalData's context at the first push call, not at app start.
            push.initOnAppCreate(GlobalData.getContext());
        }
        return push;
    }

    /**
     * Registers with the push channels; without a push implementation the listener is told the
     * registration failed (code -1).
     */
    public static void registerPush(AllInPushListener listener) {
        Push push = getPush();
        if (push == null) {
            if (listener != null) {
                // An empty channel name, false and code -1 mark the no-implementation case; no
                // other callback follows.
                listener.onRegisterResult("", false, -1);
            }
            return;
        }
        push.registerPushListenerImpl(listener);
    }

    public static void unRegisterPush() {
        Push push = getPush();
        if (push != null) {
            push.unRegisterPushCallListenerImpl();
        }
    }

    /** The language the push server writes messages in, e.g. "zh". */
    public String getPushLanguage() {
        // Gives only the language part of the default locale, so zh_CN yields zh; an
        // implementation may override this.
        return Locale.getDefault().getLanguage();
    }
}
