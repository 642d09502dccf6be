/*
 * Lets a payment end in exactly one of two ways: finish with a PayResultModel, or onError with a
 * code and message.
 */
package com.kwai.common.pay;

import com.kwai.common.pay.model.PayResultModel;

/** Receives the end of a payment: finish with the result, or an error code and message. */
public interface AllInPayListener {
    void finish(PayResultModel payResultModel);

    void onError(int code, String msg);
}
