// Stand-in for Huawei's HMS IAP SDK.
package com.huawei.hms.common;

import com.huawei.hms.support.api.client.Status;

public class ApiException extends Exception {
    protected final Status status;

    public ApiException(int statusCode, String message) {
        super(message);
        this.status = new Status(statusCode, null);
    }

    public int getStatusCode() { return status.getStatusCode(); }
}
