package com.kwai.opensdk.kwaishare.record;

/** States of the screen recorder. */
public enum RecordStatus {
    /**
     * Idle, init, recording and pause, in that declared order.
     */
    STATUS_IDLE, STATUS_INIT, STATUS_RECODING, STATUS_PAUSE
}
