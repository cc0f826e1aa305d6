// Stand-in for Huawei HMS's HMSPackageManager (state of the HMS Core app on the device). This
// machine has no HMS Core, so its state is NOT_INSTALLED.
package com.huawei.hms.utils;

import android.content.Context;

public class HMSPackageManager {

    private HMSPackageManager() {
    }

    public static HMSPackageManager getInstance(Context context) {
        return new HMSPackageManager();
    }

    public PackageManagerHelper.PackageStates getHMSPackageStates() {
        return PackageManagerHelper.PackageStates.NOT_INSTALLED;
    }
}
