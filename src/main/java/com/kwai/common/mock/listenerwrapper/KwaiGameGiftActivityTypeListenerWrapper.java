/*
 * Wraps a KwaiGameGiftActivityTypeListener so the activity-status result goes to the wrapped
 * listener, if one is set. It is then reported to MockDynamicIntercept under the
 * check-activity-status feature pair.
 */
package com.kwai.common.mock.listenerwrapper;

import android.util.Pair;

import com.kwai.common.mock.dynamiccheck.MockDynamicCheckConstant;
import com.kwai.common.mock.dynamiccheck.MockDynamicIntercept;
import com.kwai.common.user.gift.KwaiGameGiftActivityTypeListener;

/*
    对 {@code KwaiGameGiftActivityTypeListener} 监听进行插裝，完成动态检查拦截回调数据存储。
 */
public class KwaiGameGiftActivityTypeListenerWrapper implements KwaiGameGiftActivityTypeListener {
    //原始的KwaiGameGiftActivityTypeListener回调
    private KwaiGameGiftActivityTypeListener originListener;

    public KwaiGameGiftActivityTypeListenerWrapper(KwaiGameGiftActivityTypeListener listener) {
        originListener = listener;
    }

    @Override
    public void onResult(int code, String msg, boolean result) {
        if (originListener != null) {
            originListener.onResult(code, msg, result);
        }
        // All three arguments are reported in call order as code, msg and result, and msg is
        // passed unchanged even when null.
        MockDynamicIntercept.getInstance().dynamicCheckCallbackLog(MockDynamicCheckConstant.FEATURE_PAIR_CHECK_ACTIVITY_STATUS, "onResult()",
                Pair.create("code", code),
                Pair.create("msg", msg),
                Pair.create("result", result));
    }
}
