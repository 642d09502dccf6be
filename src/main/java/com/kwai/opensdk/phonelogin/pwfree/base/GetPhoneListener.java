package com.kwai.opensdk.phonelogin.pwfree.base;

import com.kwai.common.internal.model.PWFreeType;

/**
 * Hears the carrier's answer to "which number is this SIM": the (masked) number, or the error and
 * the step it came from (0 local, 1 the carrier).
 * Minimal copy (owned by the login area): only the members the carrier login calls.
 */
public interface GetPhoneListener {
    void onSuccess(PWFreeType type, String phone);

    void onError(PWFreeType type, int errorStep, int errorCode, String errorMsg);
}
