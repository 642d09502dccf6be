/*
 * Reads the login result from the returned intent's "result" extra and splits it into a code or an
 * error message.
 */
package com.kwai.opensdk.kwaigame.client.login.kwailogin.h5login;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/** The H5 authorization's answer: the redirect {@code <package>://login/result?code=...} it ended on. */
public class H5LoginResponse {
    private String code;
    private String errorMsg;

    public H5LoginResponse(Intent data) {
        String result = data != null ? data.getStringExtra("result") : null;
        if (TextUtils.isEmpty(result)) {
            errorMsg = "no authorization result";
            return;
        }
        Uri uri = Uri.parse(result);
        code = uri.getQueryParameter("code");
        // Without a code, error_msg is preferred over error. For example, a redirect ending in
        // ?error=denied gives errorMsg "denied" and no code.
        if (TextUtils.isEmpty(code)) {
            errorMsg = uri.getQueryParameter("error_msg") != null ? uri.getQueryParameter("error_msg") : uri.getQueryParameter("error");
        }
    }

    public String getCode() {
        return code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
