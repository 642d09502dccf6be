/*
 * Maps the MyCard order-query reply. Here status is a string, where QueryOrderBean uses an int.
 */
package com.kwai.common.pay;

import com.kwai.common.internal.gson.annotations.SerializedName;

/** The pay server's answer to a MyCard order query: result 1 with the order's status. */
public class QueryMycardResponse {
    private int result;
    @SerializedName("error_msg")
    private String errorMsg;
    @SerializedName("out_order_no")
    private String outOrderNo;
    private String status;
}
