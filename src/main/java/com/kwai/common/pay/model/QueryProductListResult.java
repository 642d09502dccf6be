/*
 * Maps the product-list reply from the pay server: a result code, a message and a list of product
 * records. isSuccess() treats code 1 as success. getData() and getMessage() turn missing values
 * into an empty list and an empty string, so callers need not null-check them. Each DataBean
 * describes one product with its IDs, type, status, timestamps and three price and currency pairs.
 */
package com.kwai.common.pay.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class QueryProductListResult {

    private int code;
    private String message;
    /**
     * May be null when the reply has no data field; read it through getData().
     */
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * When data is null this returns a new empty list on each call, so items added to that list
     * are not kept in this object. Otherwise it returns the stored list itself.
     */
    public List<DataBean> getData() {
        return data == null ? new ArrayList<QueryProductListResult.DataBean>() : data;
    }

    /**
     * 保存的产品信息
     */
    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * 错误返回信息
     */
    public String getMessage() {
        // Returns "" for both null and empty messages.
        return TextUtils.isEmpty(message) ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * One product record; every field is plain storage with a getter and setter and no checks.
     */
    public static class DataBean {

        private int id;
        private String appId;
        private String channelId;
        private String channelProductId;
        private String productId;
        private int systemOs;
        private int productType;
        private String productName;
        private String productDesc;
        private long createTime;
        private long updateTime;
        private String operator;
        private String payChannel;
        /**
         * money, moneyChannel and moneyWhite each pair with the currency field of the same suffix.
         */
        private int money;
        private String currency;
        private int moneyChannel;
        private String currencyChannel;
        private int moneyWhite;
        private String currencyWhite;
        private int productStatus;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getChannelId() {
            return channelId;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public String getChannelProductId() {
            return channelProductId;
        }

        public void setChannelProductId(String channelProductId) {
            this.channelProductId = channelProductId;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getCurrencyChannel() {
            return currencyChannel;
        }

        public void setCurrencyChannel(String currencyChannel) {
            this.currencyChannel = currencyChannel;
        }

        public String getCurrencyWhite() {
            return currencyWhite;
        }

        public void setCurrencyWhite(String currencyWhite) {
            this.currencyWhite = currencyWhite;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getMoney() {
            return money;
        }

        public void setMoney(int money) {
            this.money = money;
        }

        public int getMoneyChannel() {
            return moneyChannel;
        }

        public void setMoneyChannel(int moneyChannel) {
            this.moneyChannel = moneyChannel;
        }

        public int getMoneyWhite() {
            return moneyWhite;
        }

        public void setMoneyWhite(int moneyWhite) {
            this.moneyWhite = moneyWhite;
        }

        public String getOperator() {
            return operator;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public String getPayChannel() {
            return payChannel;
        }

        public void setPayChannel(String payChannel) {
            this.payChannel = payChannel;
        }

        public String getProductDesc() {
            return productDesc;
        }

        public void setProductDesc(String productDesc) {
            this.productDesc = productDesc;
        }

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public int getProductStatus() {
            return productStatus;
        }

        public void setProductStatus(int productStatus) {
            this.productStatus = productStatus;
        }

        public int getProductType() {
            return productType;
        }

        public void setProductType(int productType) {
            this.productType = productType;
        }

        public int getSystemOs() {
            return systemOs;
        }

        public void setSystemOs(int systemOs) {
            this.systemOs = systemOs;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }
    }

    /**
     * Only code 1 counts as success; any other code, including the default 0, is a failure.
     */
    public boolean isSuccess() {
        return code == 1;
    }
}
