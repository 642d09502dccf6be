package com.kwai.opensdk.phonelogin.pwfree.base;

import com.kwai.common.internal.model.PWFreeType;

/** The answer of a carrier's login token request. */
public interface GetTokenListener {
    void onSuccess(PWFreeType type, PWAuthInfo info);

    void onError(PWFreeType type, int errorCode, String message);
}
