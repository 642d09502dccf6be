package com.kwai.opensdk.phonelogin.pwfree;

import android.app.Activity;

import com.kwai.common.internal.model.PWFreeParam;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.opensdk.phonelogin.pwfree.base.BasePWFree;
import com.kwai.opensdk.phonelogin.pwfree.base.GetPhoneListener;
import com.kwai.opensdk.phonelogin.pwfree.base.GetTokenListener;

/**
 * China Mobile's one-click login. No carrier SDK is part of this build, so every request answers
 * that the carrier cannot be reached, and the login offers the other phone login.
 */
public class CMCCPWFree implements BasePWFree {
    private PWFreeParam mParam;

    @Override
    public void init(Activity activity, PWFreeParam param) {
        mParam = param;
    }

    @Override
    public PWFreeType getType() {
        return PWFreeType.CMCC;
    }

    @Override
    public void getPhoneInfo(GetPhoneListener listener) {
        if (listener != null) {
            listener.onError(getType(), 1, -10016, "carrier one-click login is not available");
        }
    }

    @Override
    public void getToken(GetTokenListener listener) {
        if (listener != null) {
            listener.onError(getType(), -10016, "carrier one-click login is not available");
        }
    }

    @Override
    public PWFreeParam getParam() {
        return mParam;
    }

    @Override
    public void release() {
        mParam = null;
    }
}
