// Stand-in for Huawei's HMS IAP SDK.
package com.huawei.hms.iap;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;

public class IapApiException extends ApiException {
    public IapApiException(int statusCode, String message) { super(statusCode, message); }
    public Status getStatus() { return status; }
}
