// Stand-in for Huawei's HMS IAP SDK.
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseReq {
    private String purchaseToken;

    public String getPurchaseToken() { return purchaseToken; }
    public void setPurchaseToken(String purchaseToken) { this.purchaseToken = purchaseToken; }
}
