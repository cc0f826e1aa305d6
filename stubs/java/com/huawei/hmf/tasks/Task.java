// Stand-in for Huawei hmf's Task: the result of an HMS call. Here every task is already finished
// when it is returned, failed or not, so a listener is told at once.
package com.huawei.hmf.tasks;

public class Task<T> {

    private final Exception exception;

    public Task(Exception exception) {
        this.exception = exception;
    }

    /** The failure, or null when the call succeeded. */
    public Exception getException() {
        return exception;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
