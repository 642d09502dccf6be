/*
 * Lifecycle contract for a carrier login: init first, then any number of phone and token requests,
 * answered through listeners, then release, after which requests are refused.
 */
package com.kwai.opensdk.phonelogin.pwfree.base;

import android.app.Activity;

import com.kwai.common.internal.model.PWFreeParam;
import com.kwai.common.internal.model.PWFreeType;

/**
 * One carrier's one-click login: set up with the carrier's params, it asks the carrier for this
 * SIM's (masked) number and for a login token, until released.
 */
public interface BasePWFree {
    void init(Activity activity, PWFreeParam param);

    PWFreeType getType();

    PWFreeParam getParam();

    void getPhoneInfo(GetPhoneListener listener);

    void getToken(GetTokenListener listener);

    void release();
}
