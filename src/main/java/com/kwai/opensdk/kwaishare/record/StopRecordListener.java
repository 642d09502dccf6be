/*
 * Callbacks for a stop request: either the recording ended, or it failed with a code and message.
 */
package com.kwai.opensdk.kwaishare.record;

/** Outcome of a stop-recording request. */
public interface StopRecordListener {
    void onRecordEnd();

    void onRecordEndError(int errorCode, String errorMsg);
}
