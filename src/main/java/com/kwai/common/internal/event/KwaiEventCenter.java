/*
 * Dispatches SDK events to handlers through dynamic proxies: post gives a proxy of an event
 * interface, and each method called on it is replayed on every registered handler implementing
 * that interface. Handlers join and leave through KwaiEventHandler. The handler list is the only
 * shared state, guarded by locking on the list itself. Delivery happens on the main thread, at
 * once when the caller is already there and queued otherwise.
 */
package com.kwai.common.internal.event;

import android.os.Handler;
import android.os.Looper;

import com.kwai.common.internal.log.Flog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's in-process event bus. {@code post(Event.class)} returns an object of the event
 * interface; calling one of its methods calls the same method on every registered handler that
 * implements the interface, on the main thread.
 */
public class KwaiEventCenter {

    private static final String TAG = "KwaiEventCenter";
    private static final KwaiEventCenter sInstance = new KwaiEventCenter();

    /**
     * Registration order is dispatch order; every read and write locks on this list.
     */
    private final List<KwaiEventHandler> mHandlers = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private KwaiEventCenter() {
    }

    public static KwaiEventCenter getInstance() {
        return sInstance;
    }

    /**
     * Null and an already registered handler (compared by equals) are ignored, so registering
     * twice still delivers once.
     */
    void register(KwaiEventHandler handler) {
        synchronized (mHandlers) {
            if (handler != null && !mHandlers.contains(handler)) {
                mHandlers.add(handler);
            }
        }
    }

    void unRegister(KwaiEventHandler handler) {
        synchronized (mHandlers) {
            mHandlers.remove(handler);
        }
    }

    @SuppressWarnings("unchecked")
    public <E> E post(final Class<E> event) {
        // A new proxy is built on every post; it keeps no state of its own, so the result may be
        // held and reused.
        return (E) Proxy.newProxyInstance(event.getClassLoader(), new Class<?>[]{event},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, final Method method, final Object[] args) {
                        if (method.getDeclaringClass() == Object.class) {
                            return null;
                        }
                        // Targets are copied under the lock when the event method is called, not
                        // when it runs. A handler unregistered before a queued dispatch runs still
                        // receives this event, and one registered afterwards does not.
                        final List<KwaiEventHandler> targets = new ArrayList<>();
                        synchronized (mHandlers) {
                            for (KwaiEventHandler handler : mHandlers) {
                                if (event.isInstance(handler)) {
                                    targets.add(handler);
                                }
                            }
                        }
                        Runnable dispatch = new Runnable() {
                            @Override
                            public void run() {
                                for (KwaiEventHandler handler : targets) {
                                    try {
                                        // Every target gets the same args array; an exception
                                        // thrown by a handler arrives wrapped in
                                        // InvocationTargetException, is logged, and the remaining
                                        // handlers still run.
                                        method.invoke(handler, args);
                                    } catch (IllegalAccessException | InvocationTargetException e) {
                                        Flog.e(TAG, "dispatch " + method.getName() + " failed: " + e);
                                    }
                                }
                            }
                        };
                        // On the main thread the handlers run before the event call returns; from
                        // any other thread the call returns at once and they run later.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            dispatch.run();
                        } else {
                            mMainHandler.post(dispatch);
                        }
                        return null;
                    }
                });
    }
}
