/*
 * Activity that wires the store flow into Android's lifecycle. onCreate stores itself and a new
 * HuaweiIAPManager in static fields that other code reads. Each resume asks the manager to recheck
 * unconsumed purchases, and each activity result is passed to the manager. UnityCallBack delivers
 * a product id to the game's HuaweiIAP object.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    // 游戏中接收商品ID的对象和方法
    private static final String GAME_OBJECT = "HuaweiIAP";
    private static final String CALLBACK_METHOD = "OnPurchaseSuccess";
    public static Activity mActivity;
    public static HuaweiIAPManager mIAPManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mIAPManager = new HuaweiIAPManager(this);
    }

    @Override
    protected void onResume() {
        // mIAPManager is set in onCreate, which Android runs before the first onResume, so this
        // call never sees a null manager.
        super.onResume();
        // 启动时和支付页面返回时处理未消耗的订单
        mIAPManager.checkUnconsumedPurchases();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mIAPManager.handlePurchaseResult(requestCode, resultCode, data);
    }

    public static void UnityCallBack(String productId) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, CALLBACK_METHOD, productId);
    }
}
