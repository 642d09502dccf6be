/*
 * Every public method here ends in send, so the names only sort the call sites; none of them
 * changes how an event is sent.
 */
package com.kwai.common.internal.report;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's named analytics events (login page, pay page, privacy dialog, ...), each sent through
 * SDKReport with its parameters; a null map sends the event without parameters.
 */
public class Statics {

    public static void logLoginShowOrClick(String eventId) {
        logLoginShowOrClick(eventId, null);
    }

    public static void logLoginShowOrClick(String eventId, Map<String, String> params) {
        send(eventId, params);
    }

    public static void logAllinLoginShowOrClickEvent(String eventId, Map<String, String> params) {
        send(eventId, params);
    }

    public static void logAllinEvent(String eventId, Map<String, String> params) {
        send(eventId, params);
    }

    public static void logPayEvent(String eventId, Map<String, String> params) {
        send(eventId, params);
    }

    public static void privacyDialogEvent(String eventId, Map<String, String> params) {
        send(eventId, params);
    }

    private static void send(String eventId, Map<String, String> params) {
        // Copies the caller's map, so SDKReport always gets a non-null map it can change without
        // touching the caller's, and later changes by the caller don't reach the report.
        SDKReport.report(eventId, params == null ? new HashMap<String, String>() : new HashMap<>(params));
    }
}
