package com.kwai.common.task;

/**
 * Listener handed to a background task (e.g. a badge change) for its outcome.
 */
public interface AllInTaskListener {
}
