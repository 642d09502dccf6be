/*
 * Callback reporting an outcome: success passes a BlackTagSMSCodeLogin object, while failure
 * passes nothing.
 */
package com.kwai.opensdk.allin.channelphonebind.smscode.listener;

import com.kwai.opensdk.allin.channelphonebind.bean.BlackTagSMSCodeLogin;

public interface PhoneCodeInvalidListener {

    void onSuccess(BlackTagSMSCodeLogin smsCodeLogin);

    void onFailure();
}
