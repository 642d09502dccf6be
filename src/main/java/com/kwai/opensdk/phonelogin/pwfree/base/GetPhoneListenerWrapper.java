/*
 * Decorates a `GetPhoneListener` so that each success or error callback is re-posted to the UI
 * thread through `ThreadUtil.executeUI`. Arguments are captured as finals, and callbacks are
 * silently dropped when the wrapped listener is null.
 */
package com.kwai.opensdk.phonelogin.pwfree.base;

import com.kwai.common.internal.model.PWFreeType;
import com.kwai.common.utils.ThreadUtil;

public class GetPhoneListenerWrapper implements GetPhoneListener {

    GetPhoneListener realListener;

    public GetPhoneListenerWrapper(GetPhoneListener realListener) {
        this.realListener = realListener;
    }

    @Override
    public void onSuccess(final PWFreeType type, final String phone) {
        // The null check runs on the calling thread before posting, so a null listener posts
        // nothing.
        if (realListener != null) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    realListener.onSuccess(type, phone);
                }
            });
        }
    }

    @Override
    public void onError(final PWFreeType type, final int errorStep, final int errorCode, final String errorMsg) {
        if (realListener != null) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    realListener.onError(type, errorStep, errorCode, errorMsg);
                }
            });
        }
    }
}
