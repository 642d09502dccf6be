/*
 * Keeps one eagerly built OkHttpClient with 15-second connect, read and write timeouts; clients
 * made from it with newBuilder, as OkHttpManager does, keep these timeouts and share its
 * connection pool.
 */
package com.kwai.common.internal.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttpClient the SDK's requests share (connection pool and threads).
 */
public class KwaiOKHttpManager {

    private static final KwaiOKHttpManager sInstance = new KwaiOKHttpManager();

    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build();

    public static KwaiOKHttpManager ins() {
        return sInstance;
    }

    public OkHttpClient getDefaultOKHttpClient() {
        return mClient;
    }
}
