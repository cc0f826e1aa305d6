// Stand-in for Huawei HMS's HMSPackageManager (state of the HMS Core app on the device): ENABLED
// when HMS Core (package com.huawei.hwid) is installed in this device's PackageManager, else
// NOT_INSTALLED.
package com.huawei.hms.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class HMSPackageManager {

    private final Context context;

    private HMSPackageManager(Context context) {
        this.context = context;
    }

    public static HMSPackageManager getInstance(Context context) {
        return new HMSPackageManager(context);
    }

    public PackageManagerHelper.PackageStates getHMSPackageStates() {
        try {
            context.getPackageManager().getPackageInfo("com.huawei.hwid", 0);
            return PackageManagerHelper.PackageStates.ENABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return PackageManagerHelper.PackageStates.NOT_INSTALLED;
        }
    }
}
