// Stand-in for Huawei's HMS IAP SDK.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    private final JSONObject json;

    public InAppPurchaseData(String purchaseData) throws JSONException { this.json = new JSONObject(purchaseData); }
    public int getPurchaseState() { return json.optInt("purchaseState", -1); }
    public String getProductId() { return json.optString("productId"); }
}
