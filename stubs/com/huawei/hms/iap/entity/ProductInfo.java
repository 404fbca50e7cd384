// Stand-in for Huawei's HMS IAP SDK.
package com.huawei.hms.iap.entity;

public class ProductInfo {
    private final String price;

    public ProductInfo(String price) { this.price = price; }
    public String getPrice() { return price; }
}
