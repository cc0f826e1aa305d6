// Stand-in for Huawei HMS's Util (device and app checks for HMS). This machine is not a Huawei
// device: it does not run EMUI and carries no HMS library, and no HMS app id is configured.
package com.huawei.hms.utils;

import android.content.Context;

public class Util {

    private Util() {
    }

    public static boolean isEMUI() {
        return false;
    }

    public static boolean isAvailableLibExist(Context context) {
        return false;
    }

    public static String getAppId(Context context) {
        return null;
    }
}
