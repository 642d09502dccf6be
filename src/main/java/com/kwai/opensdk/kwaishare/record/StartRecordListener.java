/*
 * Callbacks for a start request: one for success, one with an error code and message, and one for
 * a cancel.
 */
package com.kwai.opensdk.kwaishare.record;

/** Outcome of a start-recording request. */
public interface StartRecordListener {
    void onRecordStart();

    void onRecordError(int errorCode, String errorMsg);

    void onRecordCancel();
}
