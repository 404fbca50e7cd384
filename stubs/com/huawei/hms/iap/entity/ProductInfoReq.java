// Stand-in for Huawei's HMS IAP SDK.
package com.huawei.hms.iap.entity;

import java.util.List;

public class ProductInfoReq {
    private List<String> productIds;
    private int priceType;

    public List<String> getProductIds() { return productIds; }
    public void setProductIds(List<String> productIds) { this.productIds = productIds; }
    public void setPriceType(int priceType) { this.priceType = priceType; }
}
