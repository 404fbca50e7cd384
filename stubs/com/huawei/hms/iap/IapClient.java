// Stand-in for Huawei's HMS IAP SDK and its store: it starts empty and answers unpaid;
// only a test's own call adds a product or an owned purchase.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.entity.*;
import com.huawei.hms.support.api.client.Status;

import java.util.*;

public class IapClient {
    public interface PriceType {
        int IN_APP_NONCONSUMABLE = 1;
    }

    private record Owned(int priceType, String purchaseData) {}

    private final Map<String, String> products = new LinkedHashMap<>();
    private final Map<String, Owned> owned = new LinkedHashMap<>();

    public void addProduct(String productId, String price) {
        products.put(productId, price);
    }

    public void addOwnedPurchase(String purchaseToken, String purchaseData, int priceType) {
        owned.put(purchaseToken, new Owned(priceType, purchaseData));
    }

    public void reset() {
        products.clear();
        owned.clear();
    }

    /**
     * This stub never reads the request's price type, so a listed product is found under any type.
     * HMS looks up products of the requested price type only.
     */
    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> found = new ArrayList<>();
        for (String productId : req.getProductIds()) {
            if (products.containsKey(productId)) found.add(new ProductInfo(products.get(productId)));
        }
        return new Task<>(new ProductInfoResult(found), null);
    }

    // The payment screen answers with returnCode and errMsg extras.
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        if (!products.containsKey(req.getProductId())) {
            return new Task<>(null, new IapApiException(60001, "product not found: " + req.getProductId()));
        }
        Intent payment = new Intent().putExtra("productId", req.getProductId());
        return new Task<>(new PurchaseIntentResult(new Status(0, payment)), null);
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(data.getIntExtra("returnCode", 60000), data.getStringExtra("errMsg"));
    }

    public Task<Void> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        if (owned.remove(req.getPurchaseToken()) == null) {
            return new Task<>(null, new ApiException(60051, "purchase not owned: " + req.getPurchaseToken()));
        }
        return new Task<>(null, null);
    }

    // Not signed: each signature is empty.
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        for (Owned purchase : owned.values()) {
            if (purchase.priceType() == req.getPriceType()) {
                data.add(purchase.purchaseData());
                signatures.add("");
            }
        }
        return new Task<>(new OwnedPurchasesResult(data, signatures), null);
    }
}
