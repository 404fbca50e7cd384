// Stand-in for Huawei's HMS IAP SDK.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
