// Stand-in for Huawei HMS's Util (device and app checks for HMS), worked out from this device:
// EMUI when Build.MANUFACTURER is Huawei; the HMS library exists when HMS Core, which carries it,
// is installed (HMSPackageManager). No HMS app id is configured (no agconnect-services.json), so
// getAppId answers null.
package com.huawei.hms.utils;

import android.content.Context;
import android.os.Build;

public class Util {

    private Util() {
    }

    public static boolean isEMUI() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isAvailableLibExist(Context context) {
        return HMSPackageManager.getInstance(context).getHMSPackageStates() == PackageManagerHelper.PackageStates.ENABLED;
    }

    public static String getAppId(Context context) {
        return null;
    }
}
