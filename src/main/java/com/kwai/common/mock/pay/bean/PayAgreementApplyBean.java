/*
 * Maps the agreement-apply reply, whose fields keep the server's snake_case names. isSuccess is
 * true only for result 1, so a missing result (0) is a failure.
 */
package com.kwai.common.mock.pay.bean;

/**
 * The pay server's answer to an agreement apply: result 1 on success; data.agreement_info is the
 * URI that opens the provider's signing page.
 */
public class PayAgreementApplyBean {
    private int result;
    private String error_msg;
    private DataBean data;

    public boolean isSuccess() {
        return result == 1;
    }

    /**
     * Null when the reply has no data object, so check it before calling getAgreement_info.
     */
    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String agreement_info;

        public String getAgreement_info() {
            return agreement_info;
        }
    }
}
