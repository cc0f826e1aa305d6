// Stand-in for Huawei HMS Push's HmsMessaging (topic subscription). This machine has no HMS Core,
// so a subscription answers with a finished Task that carries the failure.
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;

public class HmsMessaging {

    private HmsMessaging() {
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging();
    }

    public Task<Void> subscribe(String topic) {
        return new Task<Void>(new IllegalStateException("HMS Core is not available on this device; topic " + topic + " not subscribed"));
    }
}
