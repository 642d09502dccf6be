/*
 * OkHttp interceptor that, at BASIC, writes a line before proceeding and another after, timing the
 * call with nanoTime; at NONE it passes the request straight through. All text goes to the Logger,
 * so whoever builds it decides where the lines go.
 */
package com.kwai.opensdk.allin.internal.task;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs the middleware's API requests: at BASIC, one line for each request and its answer (code,
 * time); a failed request or an unsuccessful answer goes to logError.
 */
class AzerothLogInterceptor implements Interceptor {

    interface Logger {
        void log(String msg);

        void logError(String msg);
    }

    enum Level {
        NONE, BASIC
    }

    private final Logger logger;
    /**
     * Volatile and NONE by default, so logging is off until setLevel is called, and a change
     * applies to the next request on any thread.
     */
    private volatile Level level = Level.NONE;

    AzerothLogInterceptor(Logger logger) {
        this.logger = logger;
    }

    void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        logger.log("--> " + request.method() + " " + request.url());
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            logger.logError("<-- HTTP FAILED " + request.url() + ": " + e);
            // Rethrown so the caller still sees the failure; the interceptor only observes it.
            throw e;
        }
        // The nanoTime difference divided by 1,000,000 gives whole milliseconds, truncated:
        // 2,499,999 ns logs as 2ms.
        long ms = (System.nanoTime() - start) / 1000000;
        String line = "<-- " + response.code() + " " + request.url() + " (" + ms + "ms)";
        if (response.isSuccessful()) {
            logger.log(line);
        } else {
            logger.logError(line);
        }
        return response;
    }
}
