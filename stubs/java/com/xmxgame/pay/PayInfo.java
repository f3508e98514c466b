// Stand-in for the TV billing SDK's order (billing is not rebuilt here): what PayActivity
// fills in, and the order id that billing gives back.
package com.xmxgame.pay;

import org.json.JSONObject;

public class PayInfo {
    private JSONObject customData;
    private String notifyUrl;
    private String name;
    private int quantity;
    float price;
    String callbackOrderID;

    public void setCustomData(JSONObject customData) {
        this.customData = customData;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getCallbackOrderID() {
        return callbackOrderID;
    }

    @Override
    public String toString() {
        return "name=" + name + " quantity=" + quantity + " price=" + price + " notifyUrl=" + notifyUrl
                + " customData=" + customData + " callbackOrderID=" + callbackOrderID;
    }
}
