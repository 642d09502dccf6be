/*
 * A plain holder for one product's display and price data.
 */
package com.kwai.common.pay.model;

/** One purchasable product as shown to the game: id, title, description and price. */
public class ProductDetail {
    private String productId;
    private String title;
    private String des;
    /**
     * The price as display text, not parsed here. Use micros_price for arithmetic.
     */
    private String price;
    private long micros_price;
    private String price_currency_code;
    private String rawData;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /** The price in millionths of the currency unit. */
    public long getMicros_price() {
        return micros_price;
    }

    public void setMicros_price(long micros_price) {
        this.micros_price = micros_price;
    }

    public String getPrice_currency_code() {
        return price_currency_code;
    }

    public void setPrice_currency_code(String price_currency_code) {
        this.price_currency_code = price_currency_code;
    }

    /** The product as the source (server or store) described it, as JSON. */
    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }
}
