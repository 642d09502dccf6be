package com.kwai.common.internal.log;

/** A log plugin of the SDK, and the levels the game logs at. */
public interface ILog {
    enum LogLevel {
        DEBUG, INFO, WARN, ERROR
    }
}
