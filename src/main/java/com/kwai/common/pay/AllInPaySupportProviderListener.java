/*
 * Reports the provider numbers from PayAgreementConfigBean's data.config.
 */
package com.kwai.common.pay;

import java.util.List;

/** Receives the pay providers the server's agreement config offers for auto-renewal. */
public interface AllInPaySupportProviderListener {
    void onHandlePaySupportProviders(List<Integer> providers);
}
