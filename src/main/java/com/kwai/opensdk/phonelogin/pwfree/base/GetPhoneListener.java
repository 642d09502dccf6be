/*
 * Carries the masked number on success, or the source, code and message of a failure.
 */
package com.kwai.opensdk.phonelogin.pwfree.base;

import com.kwai.common.internal.model.PWFreeType;

/** The answer of a carrier's masked phone number lookup; from 0 is the SDK's own check, 1 the carrier's. */
public interface GetPhoneListener {
    void onSuccess(PWFreeType type, String phone);

    void onError(PWFreeType type, int from, int errorCode, String message);
}
