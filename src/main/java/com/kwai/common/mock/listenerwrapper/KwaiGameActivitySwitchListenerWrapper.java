/*
 * Wraps a KwaiGameActivitySwitchListener so the enable flag goes to the wrapped listener, when
 * present. It is then reported to MockDynamicIntercept under the activity-switch feature pair.
 */
package com.kwai.common.mock.listenerwrapper;

import android.util.Pair;

import com.kwai.common.mock.dynamiccheck.MockDynamicCheckConstant;
import com.kwai.common.mock.dynamiccheck.MockDynamicIntercept;
import com.kwai.common.user.gift.KwaiGameActivitySwitchListener;

/*
    对 {@code KwaiGameActivitySwitchListener} 监听进行插裝，完成动态检查拦截回调数据存储。
 */
public class KwaiGameActivitySwitchListenerWrapper implements KwaiGameActivitySwitchListener {
    //原始的KwaiGameActivitySwitchListener回调
    private KwaiGameActivitySwitchListener originListener;

    public KwaiGameActivitySwitchListenerWrapper(KwaiGameActivitySwitchListener listener) {
        originListener = listener;
    }

    @Override
    public void onResult(boolean enable) {
        if (originListener != null) {
            originListener.onResult(enable);
        }
        // The boolean is passed boxed under the name enable; the report is made even when no
        // wrapped listener exists.
        MockDynamicIntercept.getInstance().dynamicCheckCallbackLog(MockDynamicCheckConstant.FEATURE_PAIR_ACTIVITY_SWITCH, "onResult()", Pair.create("enable", enable));
    }
}
