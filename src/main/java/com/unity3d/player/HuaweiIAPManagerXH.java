/*
 * Declares a two-outcome callback: success, or failure with an error string.
 */
package com.unity3d.player;

public class HuaweiIAPManagerXH {
    // 订单验证结果回调
    public interface VerifyCallback {
        void onSuccess();

        void onFailure(String error);
    }
}
