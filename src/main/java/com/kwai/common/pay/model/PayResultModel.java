/*
 * Holds the three values a finished payment reports and turns them into a JSON string.
 */
package com.kwai.common.pay.model;

import org.json.JSONException;
import org.json.JSONObject;

/** What a finished payment reports to the game: the product and the channel's extension text. */
public class PayResultModel {
    /**
     * Only extension has a setter here, so productID and productName stay null unless set another
     * way.
     */
    private String productID;
    private String productName;
    private String extension;

    public String getProductID() {
        return productID;
    }

    public String getProductName() {
        return productName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /** {"productId":..,"productName":..,"extension":..}; null fields are left out. */
    public String toJSON() {
        // org.json drops a key whose value is null, so a result with only extension set gives
        // {"extension":...}.
        JSONObject json = new JSONObject();
        try {
            json.put("productId", productID);
            json.put("productName", productName);
            json.put("extension", extension);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
