/*
 * Runs in-app purchases through an IAP client tied to one Activity and reports delivered products
 * back to Unity. Each step is an asynchronous Task whose success listener starts the next step. A
 * product lookup that returns at least one product starts a purchase intent, and that intent's
 * status resolution opens the payment page under request code 1001. Owned consumables found by
 * checkUnconsumedPurchases pass through verifyAndConsume and consumePurchase, and the product is
 * granted only after a successful consume. HWOwnedPurchasesReq instead grants every owned
 * non-consumable without consuming it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiIAPManager {
    private static final String TAG = "zzzzzzzzzzzzzzzzz";
    /**
     * Built once in the constructor from the same activity; every request except
     * HWOwnedPurchasesReq goes through this client.
     */
    private IapClient mIapClient;
    /**
     * Host activity that launches the payment page, so its onActivityResult receives the payment
     * outcome.
     */
    private Activity mActivity;
    /**
     * Tags the payment-page launch so handlePurchaseResult can tell its result apart, for example
     * a result arriving with code 1002 is ignored.
     */
    private static final int REQUEST_CODE_PURCHASE = 1001;

    public HuaweiIAPManager(Activity activity) {
        this.mActivity = activity;
        this.mIapClient = Iap.getIapClient(activity);
    }

    // 查询商品信息
    public void queryProductInfo(String productId,int priceType) {
        Log.e(TAG, "queryProductInfo: " +productId);
        // 商品ID列表
        List<String> productIdList = new ArrayList<>();
            // Single-entry list, so both the lookup and the purchase that follows concern only
            // this ID.
            productIdList.add(productId);
        Log.e(TAG, "queryProductInfo: 1" +productIdList);
        ProductInfoReq req = new ProductInfoReq();
        req.setProductIds(productIdList);
        Log.e(TAG, "queryProductInfo2: "+req );
        // The same price type is later passed to startPurchase, so the lookup and the purchase
        // agree on the product kind.
        req.setPriceType(priceType);
        // Returns at once; exactly one of the two listeners runs when the lookup task completes.
        mIapClient.obtainProductInfo(req)
                .addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
                    @Override
                    public void onSuccess(ProductInfoResult result) {
                        Log.e(TAG, "onSuccess: 3"+result );
                        // A purchase starts only when the lookup returns at least one product;
                        // with a null or empty list nothing further happens.
                        if (result.getProductInfoList()!=null&&!result.getProductInfoList().isEmpty()){
                            Log.e(TAG, "商品价格: " + result.getProductInfoList().get(0).getPrice());
                            // Purchases with the caller's own arguments rather than the returned
                            // product info; the price read above is only logged.
                            startPurchase(productId,priceType);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, "查询商品失败: " + e.getMessage());
                    }
                });

    }

    // 启动支付流程
    public void startPurchase(String productId,int priceType) {
        Log.e(TAG, "startPurchase: " );
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(priceType);
        req.setDeveloperPayload("your_custom_data");

        mIapClient.createPurchaseIntent(req)
                .addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
                    @Override
                    public void onSuccess(PurchaseIntentResult result) {
                        Log.e(TAG, "onSuccess: "+ result);
                        // The result's status carries the resolution that opens the payment page.
                        handlePurchaseIntentResult(result);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, "发起支付失败: " + e.getMessage());
                    }
                });

    }

    // 处理支付结果
    private void handlePurchaseIntentResult(PurchaseIntentResult result) {
        Log.e(TAG, "handlePurchaseIntentResult: "+result );
        Status status = result.getStatus();
        Log.e(TAG, "handlePurchaseIntentResult: "+status );
        // Only a status with a resolution can open the payment UI; without one, the code is logged
        // and the purchase ends here.
        if (status.hasResolution()) {
            try {
                Log.e(TAG, "handlePurchaseIntentResult: "+status);
                // Starts the payment page for a result on mActivity, so the outcome comes back to
                // that activity's onActivityResult with REQUEST_CODE_PURCHASE.
                status.startResolutionForResult(mActivity, REQUEST_CODE_PURCHASE);
            } catch (IntentSender.SendIntentException e) {
                Log.e(TAG, "调起支付页面失败: " + e.getMessage());
            }
        } else {
            Log.e(TAG, "支付状态异常: " + status.getStatusCode());
        }
    }
    // 在 Activity 的 onActivityResult 中调用此方法
    public void handlePurchaseResult(int requestCode, int resultCode, Intent data) {
        // Results with a different request code or without a data Intent are ignored entirely.
        if (requestCode ==REQUEST_CODE_PURCHASE && data != null) {
            PurchaseResultInfo resultInfo = mIapClient.parsePurchaseResultInfoFromIntent(data);
            // No branch grants or consumes the product. Delivery goes only through
            // grantUserRewards, which is reached from consumePurchase or HWOwnedPurchasesReq.
            switch (resultInfo.getReturnCode()) {
                case 0: // 支付成功
                    break;
                case 60000: // 用户取消
                    Log.i(TAG, "用户取消支付");
                    break;
                case -1: // 支付失败
                    Log.e(TAG, "支付失败: " + resultInfo.getErrMsg());
                    break;
                default:
                    Log.e(TAG, "未知支付状态: " + resultInfo.getReturnCode());
                    break;
            }
        }
    }

    // 仅记录订单验证Token
    private void verifyPurchaseWithServer(String orderInfo) {
        Log.i(TAG, "订单验证Token: " + orderInfo);
    }
    // 未做服务器校验，直接视为验证成功
    private void verifyWithServer(String purchaseToken,HuaweiIAPManagerXH.VerifyCallback callback) {
        // The callback runs synchronously on the caller's thread, so consumePurchase is issued
        // before verifyAndConsume returns.
        callback.onSuccess();
    }
    /**
     * Called for each unconsumed order. Consumption is started only from the callback's onSuccess,
     * so the onFailure path leaves the order owned.
     */
    public void verifyAndConsume(String purchaseToken,String productId) {
        verifyWithServer(purchaseToken, new HuaweiIAPManagerXH.VerifyCallback() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 验证并消耗商品"+productId+"            "+purchaseToken);
                // 验证成功后才调用消耗接口
                consumePurchase(purchaseToken,productId);

            }

            @Override
            public void onFailure(String error) {
                Log.e(TAG, "订单验证失败: " + error);
            }
        });
    }

    private void grantUserRewards(String productId) {
        Log.e(TAG, "发放商品成功");
        // Passes the product ID to the static Unity bridge; both a successful consume and the
        // non-consumable query end here.
        UnityPlayerActivity.UnityCallBack(productId);
    }
    public void consumePurchase(String purchaseToken,String productId) {
        // 检查 purchaseToken 是否有效
        if (purchaseToken == null || purchaseToken.isEmpty()) {
            // A null or empty token is rejected before any request is made, so nothing is consumed
            // or granted for it.
            Log.e(TAG, "错误：purchaseToken 为空");
            return;
        }

        // The request carries only the token; productId stays in this method for the reward step
        // after the consume succeeds.
        ConsumeOwnedPurchaseReq consumeReq = new ConsumeOwnedPurchaseReq();
        consumeReq.setPurchaseToken(purchaseToken);

        mIapClient.consumeOwnedPurchase(consumeReq)
                .addOnSuccessListener(result -> {
                    Log.i(TAG, "消耗成功");
                    // The reward is granted only after the consume succeeds. If the consume fails,
                    // the order stays owned and checkUnconsumedPurchases can find it again.
                    grantUserRewards(productId);
                })
                .addOnFailureListener(e -> {
                    // Only ApiException failures are logged; other exception types produce no log
                    // at all.
                    if (e instanceof ApiException) {
                        ApiException apiException = (ApiException) e;
                        Log.e(TAG, "错误码: " + apiException.getStatusCode() +
                                ", 错误信息: " + e.getMessage());

                        // 常见错误码处理
                        if (apiException.getStatusCode() == 60001) {
                            Log.e(TAG, "参数错误，请检查 purchaseToken 和 PriceType");
                        }
                    }
                });
    }

    public void checkUnconsumedPurchases() {
        Log.e(TAG, "checkUnconsumedPurchases: 查询未消耗的订单" );
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(0); // 消耗型商品

        mIapClient.obtainOwnedPurchases(req).addOnSuccessListener(result -> {
            List<String> purchaseList = result.getInAppPurchaseDataList();
            Log.e(TAG, "checkUnconsumedPurchases: "+purchaseList );
            if (!purchaseList.isEmpty()) {
                Log.e(TAG, "存在未消耗的订单，自动处理...");
                for (String purchaseData : purchaseList) {

                    Log.e(TAG, "存在未消耗的订单"+purchaseData);
                    try {
                        // Each entry is a JSON string whose purchaseToken and productId fields
                        // feed verifyAndConsume. An entry missing either field is logged and
                        // skipped, and the loop goes on to the next one.
                        JSONObject purchase = new JSONObject(purchaseData);
                        String purchaseToken = purchase.getString("purchaseToken");
                        String productId = purchase.getString("productId");
                        // 验证订单并消耗
                        verifyAndConsume(purchaseToken,productId);
                    } catch (JSONException e) {
                        Log.e(TAG, "JSON 解析失败", e);
                    }
                }
            }
        });
    }
    /**
     * Queries owned non-consumables through a client built from UnityPlayerActivity.mActivity
     * instead of mIapClient. It grants every product returned, again on each call, and never
     * consumes them.
     */
    public void HWOwnedPurchasesReq() {

        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        ownedPurchasesReq.setPriceType(IapClient.PriceType.IN_APP_NONCONSUMABLE);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(UnityPlayerActivity.mActivity)
                .obtainOwnedPurchases(ownedPurchasesReq);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                //获取结果
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    // The data list and the signature list are read at the same index i, so entry
                    // i of one pairs with entry i of the other.
                    for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                        String inAppPurchaseDataStr = result.getInAppPurchaseDataList().get(i);
                        String inAppSignature = result.getInAppSignature().get(i);
                        try {
                            //解析获取的数据
                            InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(inAppPurchaseDataStr);
                            inAppPurchaseData.getPurchaseState();
                            //发放对应权益
                            String productId = inAppPurchaseData.getProductId();
                            // Qualified with HuaweiIAPManager.this because the call sits inside an
                            // anonymous listener. An entry whose JSON fails to parse is skipped,
                            // and the loop moves on to the next index.
                            HuaweiIAPManager.this.grantUserRewards(productId);
                        } catch (JSONException e) {
                        }
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException iapApiException = (IapApiException) e;
                    Status status = iapApiException.getStatus();
                    int returnCode = iapApiException.getStatusCode();
                }
            }
        });
    }

}
