// Stand-in for the HeyTap (Oppo) push SDK's package helper com.heytap.mcssdk.f.g, as the push
// library uses it: checks of the push service app against this device's PackageManager (installed,
// its version code, a boolean meta-data flag), answering no / 0 where it is missing. a(int[]) does
// not decode the character codes it is given: it hands them back as written, which names no
// installed package.
package com.heytap.mcssdk.f;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;

public class g {

    private g() {
    }

    /** The codes as they are written, not decoded. */
    public static String a(int[] codes) {
        return Arrays.toString(codes);
    }

    /** Whether the package is installed. */
    public static boolean a(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The package's version code, 0 when it is not installed. */
    public static int b(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The package's boolean meta-data value under key, false when absent or not installed. */
    public static boolean a(Context context, String packageName, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return info.metaData != null && info.metaData.getBoolean(key, false);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
