// Stand-in for the Meizu (Flyme) push SDK's MzSystemUtils. The brand check reads this device's
// Build.BRAND, so it answers no on any device that is not a Meizu.
package com.meizu.cloud.pushsdk.util;

import android.content.Context;
import android.os.Build;

public class MzSystemUtils {

    private MzSystemUtils() {
    }

    public static boolean isBrandMeizu(Context context) {
        return "meizu".equalsIgnoreCase(Build.BRAND);
    }
}
