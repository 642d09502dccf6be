/*
 * Wraps an AllInInitListener so both init callbacks go first to the wrapped listener, when
 * present. Each is then reported to MockDynamicIntercept under the init feature pair, with the
 * callback name and its arguments.
 */
package com.kwai.common.mock.listenerwrapper;

import android.util.Pair;

import com.kwai.common.internal.config.AllInInitListener;
import com.kwai.common.mock.dynamiccheck.MockDynamicCheckConstant;
import com.kwai.common.mock.dynamiccheck.MockDynamicIntercept;

/**
 * 用于动态拦截{@code AllInInitListener}的回调调试拦截。
 */
public class AllinInitListenerWrapper implements AllInInitListener {
    //原始的AllInInitListener回调
    private AllInInitListener originListener;

    public AllinInitListenerWrapper(AllInInitListener listener) {
        originListener = listener;
    }

    @Override
    public void onError(int code, String msg) {
        if (originListener != null) {
            originListener.onError(code, msg);
        }
        // The int code is passed as a boxed value, not as text, and msg is passed unchanged even
        // when null.
        MockDynamicIntercept.getInstance().dynamicCheckCallbackLog(MockDynamicCheckConstant.FEATURE_PAIR_INIT, "onError()",
                Pair.create("code", code),
                Pair.create("msg", msg));
    }

    @Override
    public void onSuccess(String channel) {
        if (originListener != null) {
            originListener.onSuccess(channel);
        }
        // The channel is passed unchanged, so a null channel is reported as null.
        MockDynamicIntercept.getInstance().dynamicCheckCallbackLog(MockDynamicCheckConstant.FEATURE_PAIR_INIT, "onSuccess()",
                Pair.create("channel", channel));
    }
}
