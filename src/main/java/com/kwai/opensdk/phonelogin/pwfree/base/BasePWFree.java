package com.kwai.opensdk.phonelogin.pwfree.base;

import android.app.Activity;

import com.kwai.common.internal.model.PWFreeParam;
import com.kwai.common.internal.model.PWFreeType;

/** One carrier's one-click login: the masked number of the SIM, then the token to log in with. */
public interface BasePWFree {
    void init(Activity activity, PWFreeParam param);

    PWFreeType getType();

    void getPhoneInfo(GetPhoneListener listener);

    void getToken(GetTokenListener listener);

    PWFreeParam getParam();

    void release();
}
