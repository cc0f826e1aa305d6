// Stand-in for Huawei HMS's HmsInstanceId (asks HMS Core for the push token). Where HMS Core is not
// installed (HMSPackageManager) a token request fails with an exception, as it does on a device
// without HMS; otherwise it returns the token HMS would issue, worked out from the app id, the
// scope, the app's package and the device's ANDROID_ID, the same on every call.
package com.huawei.hms.aaid;

import android.content.Context;
import android.provider.Settings;

import com.huawei.hms.utils.HMSPackageManager;
import com.huawei.hms.utils.PackageManagerHelper;

import java.util.UUID;

public class HmsInstanceId {

    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) {
        if (HMSPackageManager.getInstance(context).getHMSPackageStates() != PackageManagerHelper.PackageStates.ENABLED) {
            throw new IllegalStateException("HMS Core is not available on this device");
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes((appId + "/" + scope + "/" + context.getPackageName() + "/" + device).getBytes()).toString();
    }
}
