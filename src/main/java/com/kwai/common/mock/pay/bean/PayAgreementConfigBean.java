/*
 * Maps the agreement-config reply. Success is result 1, and the provider numbers in data.config
 * are what AllInPaySupportProviderListener hands on.
 */
package com.kwai.common.mock.pay.bean;

import java.util.List;

/** The pay server's auto-renewal config: result 1 on success; data.config lists the providers. */
public class PayAgreementConfigBean {
    private int result;
    private String error_msg;
    private DataBean data;

    public boolean isSuccess() {
        return result == 1;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Both data and its config list stay null when the reply leaves them out, so callers check
     * each level.
     */
    public static class DataBean {
        private List<Integer> config;

        public List<Integer> getConfig() {
            return config;
        }
    }
}
