package com.kwai.opensdk.phonelogin.phonecode;

/** The answer of an SMS code request; the same shape as the phone-bind screen's listener. */
public interface PhoneCodeListener extends com.kwai.opensdk.allin.channelphonebind.smscode.listener.PhoneCodeListener {
}
