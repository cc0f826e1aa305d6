// Stand-in for Huawei HMS Push's HmsMessaging (topic subscription). Where HMS Core is installed
// (HMSPackageManager says ENABLED) a subscription answers with a finished Task without an exception;
// elsewhere the finished Task carries the failure.
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.utils.HMSPackageManager;
import com.huawei.hms.utils.PackageManagerHelper;

public class HmsMessaging {

    private final Context context;

    private HmsMessaging(Context context) {
        this.context = context;
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging(context);
    }

    public Task<Void> subscribe(String topic) {
        if (HMSPackageManager.getInstance(context).getHMSPackageStates() == PackageManagerHelper.PackageStates.ENABLED) {
            return new Task<Void>(null);
        }
        return new Task<Void>(new IllegalStateException("HMS Core is not available on this device; topic " + topic + " not subscribed"));
    }
}
