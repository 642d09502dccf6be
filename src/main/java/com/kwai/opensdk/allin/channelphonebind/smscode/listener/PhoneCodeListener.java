/*
 * Callback for a send result, where only failure reports an error code and message.
 */
package com.kwai.opensdk.allin.channelphonebind.smscode.listener;

public interface PhoneCodeListener {

    void onSendSuccess();

    void onSendFailure(int errorCode, String msg);
}
