/*
 * Contract that KwaiPayDispatcher calls into; pay returns nothing, so the result has to come back
 * another way.
 */
package com.kwai.common.plugins.interfaces;

import com.kwai.common.pay.model.PayModel;

import java.util.Map;

/** The channel's pay plugin. */
public interface IPay {
    void pay(PayModel payModel);

    boolean isMethodSupport(String methodName);

    /** Channel data the game may need alongside payments; may be null. */
    Map<String, String> getExtraData();
}
