/*
 * Process-wide Binder singleton: the eager static instance and private constructor mean every bind
 * in this process receives the same object.
 */
package com.kwai.chat.kwailink.service;

import android.os.Binder;

/**
 * The binder clients get when they bind to {@link KwaiLinkService}; one per process.
 */
public class KwaiLinkServiceBinder extends Binder {
    private static final KwaiLinkServiceBinder INSTANCE = new KwaiLinkServiceBinder();

    private KwaiLinkServiceBinder() {
    }

    public static KwaiLinkServiceBinder getInstance() {
        return INSTANCE;
    }
}
