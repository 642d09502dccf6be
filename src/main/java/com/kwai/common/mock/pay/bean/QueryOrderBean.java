/*
 * Maps the order-query reply. Success is result 1, and status is the order's state as an int.
 */
package com.kwai.common.mock.pay.bean;

import com.kwai.common.internal.gson.annotations.SerializedName;

/** The pay server's answer to an order query: result 1 on success, with the order's status. */
public class QueryOrderBean {
    private int result;
    @SerializedName("error_msg")
    private String errorMsg;
    private int status;
}
