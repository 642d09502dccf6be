/*
 * One method, so it can be supplied as a lambda.
 */
package com.kwai.common.user;

/**
 * Hears the outcome of a QR code scan: a result code and a message.
 */
public interface AllinScanQRCodeListener {

    void onResult(int scanResult, String message);
}
