/*
 * Keeps a static list of ILog writers and sends each line to all of them. write copies the list
 * under the class lock and calls the writers outside it, so writers never run holding the lock and
 * one registered during a write sees only later lines.
 */
package com.kwai.allin.annotation;

import java.util.ArrayList;
import java.util.List;

/**
 * The integration check log: each step the SDK reaches (init success, ...) is written as one
 * JSON line to every registered writer.
 */
public class Check {

    /** Receives each check line. */
    public interface ILog {
        void writeCheckLog(String log);
    }

    private static final List<ILog> sLogs = new ArrayList<>();

    public static synchronized void register(ILog log) {
        // Null and already-registered writers (by equals) are ignored, so each writer gets a line
        // once.
        if (log != null && !sLogs.contains(log)) {
            sLogs.add(log);
        }
    }

    public static void write(String json) {
        List<ILog> logs;
        synchronized (Check.class) {
            logs = new ArrayList<>(sLogs);
        }
        for (ILog log : logs) {
            log.writeCheckLog(json);
        }
    }
}
