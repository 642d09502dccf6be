/*
 * Maps the order reply. SerializedName ties the camel-case fields to the JSON keys error_msg and
 * order_id, while result keeps its own name.
 */
package com.kwai.common.mock.pay.bean;

import com.kwai.common.internal.gson.annotations.SerializedName;

/** The pay server's answer to an order: result 1 on success, with the order id. */
public class OrderBean {
    private int result;
    @SerializedName("error_msg")
    private String errorMsg;
    @SerializedName("order_id")
    private String orderId;
}
