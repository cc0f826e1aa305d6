// Stand-in for Huawei HMS's HmsInstanceId (asks HMS Core for the push token). This machine has no
// HMS Core, so a token request fails with an exception, as it does on a device without HMS.
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {

    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) {
        throw new IllegalStateException("HMS Core is not available on this device");
    }
}
