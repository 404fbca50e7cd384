/*
 * Robolectric tests that drive UnityPlayerActivity and its HuaweiIAPManager against the in-memory
 * store stub. Each test fills the store with products or owned purchases, launches the activity,
 * and then calls the manager or replays payment-screen results. Success is read back from the log.
 * Lines under the "Unity" tag are the product ids the game received. Lines under the manager's tag
 * are its status messages.
 */
package com.unity3d.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HuaweiIAPManagerTest {
    /**
     * Iap hands every caller the same static client, so the test and the activity share one store.
     * setUp empties it because its contents would otherwise carry over between tests.
     */
    private final IapClient store = Iap.getIapClient(null);
    private ActivityController<UnityPlayerActivity> controller;
    private HuaweiIAPManager iap;

    @Before
    public void setUp() {
        store.reset();
    }

    private void launch() {
        // setup() runs create, start and resume, so the resume-time check of unconsumed purchases
        // has already run when this returns.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        iap = UnityPlayerActivity.mIAPManager;
    }

    private void own(String token, String productId, int priceType) {
        // purchaseState 0 marks the purchase as paid, for example
        // {"purchaseToken":"t1","productId":"gems","purchaseState":0}.
        String data = "{\"purchaseToken\":\"" + token + "\",\"productId\":\"" + productId + "\",\"purchaseState\":0}";
        store.addOwnedPurchase(token, data, priceType);
    }

    /** The product ids that the game has received. */
    private static List<String> granted() {
        List<String> ids = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Strips the UnityPlayer stub's wrapper, so "HuaweiIAP.OnPurchaseSuccess(gems)"
            // becomes "gems".
            ids.add(item.msg.replace("HuaweiIAP.OnPurchaseSuccess(", "").replace(")", ""));
        }
        return ids;
    }

    private static boolean logged(String msg) {
        // True when any line logged under this tag equals msg exactly.
        return ShadowLog.getLogsForTag("zzzzzzzzzzzzzzzzz").stream().anyMatch(item -> item.msg.equals(msg));
    }

    @Test
    public void startGrantsConsumableOwnedBeforeLaunch() {
        own("t1", "gems", 0);
        launch();
        assertSame(controller.get(), UnityPlayerActivity.mActivity);
        // The purchase was owned before launch, so only the check in the first onResume can have
        // delivered it.
        assertEquals(List.of("gems"), granted());
    }

    @Test
    public void buyOpensPaymentScreenForKnownProductOnly() {
        launch();
        store.addProduct("gems", "6.00");
        iap.queryProductInfo("gems", 0);
        ShadowActivity.IntentForResult payment = shadowOf(controller.get()).getNextStartedActivityForResult();
        // 1001 is the request code the manager passes to startResolutionForResult.
        // onActivityResult later hands it back to the manager.
        assertEquals(1001, payment.requestCode);
        // The stub puts the requested product id on the payment intent, which shows that the
        // manager asked for "gems".
        assertEquals("gems", payment.intent.getStringExtra("productId"));

        // The stub's createPurchaseIntent fails for a product it does not list, so no payment
        // screen is started.
        iap.queryProductInfo("unknown", 0);
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
    }

    @Test
    public void paymentResultIsHandedOnAndPaidConsumableGrantedOnResume() {
        launch();
        store.addProduct("gems", "6.00");
        iap.queryProductInfo("gems", 0);
        ShadowActivity screen = shadowOf(controller.get());
        Intent payment = screen.getNextStartedActivityForResult().intent;

        // Pausing first follows Android's order, in which onActivityResult arrives while paused
        // and onResume follows.
        controller.pause();
        screen.receiveResult(payment, Activity.RESULT_CANCELED, new Intent());
        controller.resume();
        assertTrue(logged("用户取消支付"));
        assertEquals(List.of(), granted());

        controller.pause();
        own("t1", "gems", 0);
        // The purchase is added before the result arrives, so the onResume check that follows
        // finds it owned.
        screen.receiveResult(payment, Activity.RESULT_OK, new Intent().putExtra("returnCode", 0));
        // This resumes twice, which runs the check twice. The single grant expected relies on the
        // first check consuming t1, because the stub's consume removes the token.
        controller.resume().pause().resume();
        assertEquals(List.of("gems"), granted());

        // A resultCode of 0 is Activity.RESULT_CANCELED. These cases differ from the earlier
        // cancel only by returnCode: that intent carried none, so the stub parsed it as 60000.
        screen.receiveResult(payment, 0, new Intent().putExtra("returnCode", -1).putExtra("errMsg", "declined"));
        screen.receiveResult(payment, 0, new Intent().putExtra("returnCode", 7));
        assertTrue(logged("支付失败: declined"));
        assertTrue(logged("未知支付状态: 7"));
    }

    @Test
    public void consumeGrantsOnceAndRefusesEmptyOrUnownedToken() {
        launch();
        own("t1", "gems", 0);
        // The empty token is stored as a real key, so refusing it must come from the manager, not
        // the store.
        own("", "coins", 0);
        iap.verifyAndConsume("t1", "gems");
        // The first call removed t1 from the store, so this second consume fails and must not
        // grant again.
        iap.verifyAndConsume("t1", "gems");
        iap.consumePurchase("", "coins");
        // t2 was never owned, so the stub's consume fails and nothing is granted.
        iap.consumePurchase("t2", "coins");
        assertEquals(List.of("gems"), granted());
    }

    @Test
    public void redeliverGrantsOwnedConsumablesAndSkipsDataThatIsNotJson() {
        launch();
        own("t1", "gems", 0);
        // This data is not JSON. The check must skip it and still go on to t3.
        store.addOwnedPurchase("t2", "not json", 0);
        own("t3", "coins", 0);
        // priceType 1 is IN_APP_NONCONSUMABLE, which is outside the consumable check, so "plane"
        // is not expected there.
        own("t4", "plane", 1);
        iap.checkUnconsumedPurchases();
        assertEquals(List.of("gems", "coins"), granted());
    }

    @Test
    public void restoreGrantsOwnedNonConsumablesOnly() {
        launch();
        own("t1", "gems", 0);
        own("t2", "plane", 1);
        // This restore queries only non-consumables, so the owned consumable "gems" stays
        // ungranted.
        iap.HWOwnedPurchasesReq();
        assertEquals(List.of("plane"), granted());
    }
}
