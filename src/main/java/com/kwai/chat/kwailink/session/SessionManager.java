/*
 * Lazy singleton with double-checked locking: the volatile field lets the unlocked first check see
 * a fully built instance, and the lock lets only one thread create it.
 */
package com.kwai.chat.kwailink.session;

/**
 * Holds the link's session state; the service creates it on start.
 */
public class SessionManager {
    private static volatile SessionManager sInstance;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        if (sInstance == null) {
            synchronized (SessionManager.class) {
                if (sInstance == null) {
                    sInstance = new SessionManager();
                }
            }
        }
        return sInstance;
    }
}
