// Stand-in for Huawei hmf's OnCompleteListener: told when a Task has finished.
package com.huawei.hmf.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
