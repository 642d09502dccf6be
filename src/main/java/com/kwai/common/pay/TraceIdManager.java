/*
 * Keeps two trace ids in one process-wide singleton. Generating an id replaces the previous one,
 * and every later getter call returns the new value until the next generate. All four methods lock
 * the same instance, so a getter never sees a half-written id and always sees the latest generated
 * one.
 */
package com.kwai.common.pay;

import java.util.UUID;

/**
 * Hands out the trace ids that tie the reports of one flow together: one for the current login
 * flow and one for the current account-deletion flow. Each is "" until first generated.
 */
public class TraceIdManager {

    private static final TraceIdManager sInstance = new TraceIdManager();

    /**
     * Starts empty, so getTraceId returns "" if it is called before generateLoginTraceId.
     */
    private String mTraceId = "";
    private String mLogoffAccountTraceId = "";

    private TraceIdManager() {
    }

    public static TraceIdManager getInstance() {
        return sInstance;
    }

    public synchronized String generateLoginTraceId() {
        // A random UUID in its usual 36-character hyphenated text form.
        mTraceId = UUID.randomUUID().toString();
        return mTraceId;
    }

    public synchronized String getTraceId() {
        return mTraceId;
    }

    /**
     * Independent of the login id: generating one leaves the other unchanged.
     */
    public synchronized String generateLogoffAccountTraceId() {
        mLogoffAccountTraceId = UUID.randomUUID().toString();
        return mLogoffAccountTraceId;
    }

    public synchronized String getLogoffAccountTraceId() {
        return mLogoffAccountTraceId;
    }
}
