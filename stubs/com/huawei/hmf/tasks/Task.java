// Stand-in for Huawei's HMS IAP SDK.
package com.huawei.hmf.tasks;

/** A task that is already complete: its listeners are called as they are added. */
public class Task<T> {
    private final T result;
    private final Exception error;

    public Task(T result, Exception error) {
        this.result = result;
        this.error = error;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        if (error == null) listener.onSuccess(result);
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (error != null) listener.onFailure(error);
        return this;
    }
}
