/*
 * Each request ends in one of these two calls, tagged with the carrier type.
 */
package com.kwai.opensdk.phonelogin.pwfree.base;

import com.kwai.common.internal.model.PWFreeType;

/**
 * Hears the carrier's login token (in a PWAuthInfo) or its error.
 */
public interface GetTokenListener {
    void onSuccess(PWFreeType type, PWAuthInfo info);

    void onError(PWFreeType type, int code, String message);
}
