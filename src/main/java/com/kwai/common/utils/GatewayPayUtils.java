package com.kwai.common.utils;

import java.math.BigDecimal;

/** Helpers of the gateway (cashier) payment. */
public class GatewayPayUtils {

    /** An amount in cents as yuan with two decimals, e.g. 1990 gives "19.90" and 5 gives "0.05". */
    public static String getMoneyStrWithTwoDecimal(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }
}
