// Stand-in for Huawei's HMS IAP SDK.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
