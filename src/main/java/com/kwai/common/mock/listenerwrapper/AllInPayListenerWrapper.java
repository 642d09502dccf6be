/*
 * Wraps an AllInPayListener so each pay callback first reaches the wrapped listener, if there is
 * one. The callback is then reported to MockDynamicIntercept under the pay feature pair, with its
 * arguments as name/value pairs.
 */
package com.kwai.common.mock.listenerwrapper;

import android.util.Pair;

import com.kwai.common.mock.dynamiccheck.MockDynamicCheckConstant;
import com.kwai.common.mock.dynamiccheck.MockDynamicIntercept;
import com.kwai.common.pay.AllInPayListener;
import com.kwai.common.pay.model.PayResultModel;

/*
    对 {@code AllInPayListener} 监听进行插裝，完成动态检查拦截回调数据存储。
 */
public class AllInPayListenerWrapper implements AllInPayListener {
    //原始的AllInPayListener回调
    private AllInPayListener originListener;

    /**
     * A null listener is accepted; the callbacks then only produce the report.
     */
    public AllInPayListenerWrapper(AllInPayListener listener) {
        originListener = listener;
    }

    @Override
    public void finish(PayResultModel payResultModel) {
        if (originListener != null) {
            originListener.finish(payResultModel);
        }
        // The report comes after forwarding, so an exception from the wrapped listener skips it. A
        // null result is reported as the text null instead of calling toJSON on it.
        MockDynamicIntercept.getInstance().dynamicCheckCallbackLog(MockDynamicCheckConstant.FEATURE_PAIR_PAY, "finish()",
                Pair.create("payResultModel", payResultModel == null ? "null" : payResultModel.toJSON()));
    }

    @Override
    public void onError(int i, String s) {
        if (originListener != null) {
            originListener.onError(i, s);
        }
        MockDynamicIntercept.getInstance().dynamicCheckCallbackLog(MockDynamicCheckConstant.FEATURE_PAIR_PAY, "onError()",
                Pair.create("code", i),
                Pair.create("msg", s));
    }
}
