// Stand-in for Huawei's HMS IAP SDK.
package com.huawei.hms.iap;

import android.app.Activity;

public class Iap {
    /**
     * One client for all callers, unlike HMS, which makes one per call.
     */
    private static final IapClient CLIENT = new IapClient();

    /** Every caller sees the one store. */
    public static IapClient getIapClient(Activity activity) { return CLIENT; }
}
