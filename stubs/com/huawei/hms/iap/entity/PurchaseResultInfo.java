// Stand-in for Huawei's HMS IAP SDK.
package com.huawei.hms.iap.entity;

public class PurchaseResultInfo {
    private final int returnCode;
    private final String errMsg;

    public PurchaseResultInfo(int returnCode, String errMsg) {
        this.returnCode = returnCode;
        this.errMsg = errMsg;
    }

    public int getReturnCode() { return returnCode; }
    public String getErrMsg() { return errMsg; }
}
